/*
 * A dialog whose body holds an invite-friends button that opens MyCircleActivity, dismisses the
 * dialog and finishes the activity that showed it.
 */
package com.bravafen.engagement.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;

public class MyCircleNotStartedDialog extends BaseTiffanyDialog {
    public MyCircleNotStartedDialog(final Activity activity) {
        super(activity);

        setContentView(R.layout.dialog_mycircle_not_started);

        // getBody is non-null here because setContentView above inflated a custom layout into the
        // body.
        TextView btnInviteFriends = (TextView) getBody().findViewById(R.id.dlgmyns_btn_invite_friends);
        btnInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCircleActivity.start(activity);
                dismiss();
                activity.finish();
            }
        });
    }
}
