/*
 * Builds a translucent dialog that shows the price information text, a close button that dismisses
 * it, and an optional phone-number widget whose label depends on whether the call is for a diamond
 * expert and, if so, on whether the device is a tablet.
 */
package com.bravafen.engagement.ui.displayrings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.widget.BaseTiffanyDialog;
import com.bravafen.engagement.ui.widget.PhoneNbrWidget;

public class PriceInfoDialog extends BaseTiffanyDialog {	 
	public PriceInfoDialog(Context context, String region, String phoneNbr, boolean isDiamondExpert) {
		super(context, R.style.Theme_Dialog_Translucent);
		
		setContentView(R.layout.dialog_price_info);

		TextView txvw = (TextView)findViewById(R.id.dlgpi_txvw_content);
	    // region must be non-null, and only the exact value ja_JP shrinks the text to size 13.
	    if (region.equals("ja_JP")){
	    	txvw.setTextSize(13); 
	    }
	    txvw.setText(R.string.price_info);
	    
	    View vw = findViewById(R.id.pw_btn_close);
        vw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		PhoneNbrWidget txvwPhone = (PhoneNbrWidget)findViewById(R.id.dlgpi_phone_nbr); 
        // A null number hides the phone widget entirely, so no label or section name is set on it.
        if(phoneNbr != null){
            if(isDiamondExpert){
                txvwPhone.setPhoneNbr(phoneNbr, AppUtils.isDeviceATablet() ? R.string.call_diamond_experts_tablet : R.string.call_diamond_experts);
            }
            else{ 
            	txvwPhone.setPhoneNbr(phoneNbr, R.string.for_details_call);
            }
            txvwPhone.setSectionName("RingPDP popup");
        }
        else{
			txvwPhone.setVisibility(View.GONE);
			
		}
	}
	

}
