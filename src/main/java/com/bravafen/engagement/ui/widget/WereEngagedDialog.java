package com.bravafen.engagement.ui.widget;

import android.content.Context;
import android.view.View;

import com.bravafen.engagement.R;

/**
 * Asks whether to tell the user's circle about the engagement. Confirming calls the helper, then
 * dismisses.
 */
public class WereEngagedDialog extends BaseTiffanyDialog {

    public interface WereEngagedDialogHelper {
        void handleWereEngagedConfirmed();
    }

    public WereEngagedDialog(Context context, final WereEngagedDialogHelper helper) {
        super(context);
        setContentView(R.layout.dialog_were_engaged);

        getBody().findViewById(R.id.dlgwe_txvw_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.handleWereEngagedConfirmed();
                dismiss();
            }
        });
    }
}
