/*
 * A title-less translucent dialog whose image view is put in its loading state; a touch outside
 * does not dismiss it.
 */
package com.bravafen.engagement.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;

public class LoadingDialog extends Dialog
{
    public LoadingDialog(Context context)
    {
        super(context, R.style.Theme_Dialog_Translucent_No_Dim);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        DataLoadingImageView vw = (DataLoadingImageView)findViewById(R.id.dlgdl_imgvw_loading);
        // The loading state is switched on as soon as the dialog is built, before it is shown.
        vw.setLoading(true);
    }
}
