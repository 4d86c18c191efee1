/*
 * Shows a bridal promotion over a background image loaded from the CloudFront base URL, and offers
 * three controls that close the screen. The OK control first opens the bridalUrl extra in an
 * external viewer when one was supplied.
 */
package com.bravafen.engagement.ui.savedrings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.URLHelper;
import com.bravafen.engagement.ui.BaseFragmentActivity;
import com.bravafen.engagement.ui.widget.TCOTextView;

public class SavedRingsBridalActivity extends BaseFragmentActivity {

    String bridalUrl;

    /**
     * Starts the screen without a bridalUrl extra, so its OK button only closes it.
     */
    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, SavedRingsBridalActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.saved_rings_bridal_window);

        URLHelper urlHelper = new ResourcesURLHelper();
        String base = urlHelper.getURL(URLHelper.URLType.CLOUDFRONT);
        // The launching intent may omit extras. Missing extras or a missing "bridalUrl" yield
        // null.
        bridalUrl = getIntent().getStringExtra("bridalUrl");

        ImageView brialBackgroud = (ImageView) findViewById(R.id.brial_backgroud);
        String imageUrl;
        // Tablets load a separate image file from the same base URL as phones.
        if (AppUtils.isDeviceATablet()) {
            imageUrl = base + "/graphics/bridaljewelry_tablet.jpg";
        } else {
            imageUrl = base + "/graphics/bridaljewelry.jpg";
        }
        loadImage(brialBackgroud, imageUrl);


        TCOTextView cancelButton = (TCOTextView) findViewById(R.id.bridal_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TCOTextView okButton = (TCOTextView) findViewById(R.id.brial_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the URL, when there is one, in whichever app handles ACTION_VIEW, then
                // closes this screen. startActivity throws ActivityNotFoundException if no app can
                // handle it.
                if (bridalUrl != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bridalUrl));
                    startActivity(intent);
                }
                finish();
            }
        });

        // The close icon behaves like the cancel text and just finishes the activity.
        ImageButton closeButton = (ImageButton) findViewById(R.id.pw_btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
