/*
 * Hosts the Tiffany difference screen. It shows a vertical fragment on tablets and a horizontal
 * pager fragment elsewhere, and keeps the chosen fragment as its data handler. On each resume it
 * asks the controller for the data. When the FETCH_TIFFANY_DIFFERENCE response arrives through
 * updateView, it passes the data to that handler.
 */
package com.bravafen.engagement.ui.tiffanydifference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.JsonResultTiffanyDifference;
import com.bravafen.engagement.ui.BaseFragmentActivity;

public class TiffanyDifferenceActivity extends BaseFragmentActivity {
    private static final String TAG = TiffanyDifferenceActivity.class.getName();
    private static final boolean DEBUG = true;
    private static void logd(String msg) {
        Log.d(TAG, msg);
    }

    private static final int FRAGMENT_VW = R.id.tda_frag;

    /**
     * Whichever fragment onCreate chose; updateView sends fetched data here, which is why both
     * fragments implement the interface.
     */
    private TiffanyDifferenceDataHandler dataHandler;

    /**
     * Set only on non-tablet devices; on tablets it stays null.
     */
    private TiffanyDifferenceHorizontalScrollFragment tdhsf;

    public static void start(Context ctx) {
        Intent i = new Intent(ctx, TiffanyDifferenceActivity.class);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class inflates the given layout, which holds the tda_frag container the
        // fragment is placed in.
        super.onCreate(savedInstanceState, R.layout.tiffany_difference_activity);

        if (AppUtils.isDeviceATablet()) {
            TiffanyDifferenceVerticalScrollFragment frag = new TiffanyDifferenceVerticalScrollFragment();
            dataHandler = frag;
            super.displayFragment(FRAGMENT_VW, frag);
        } else {
            tdhsf = new TiffanyDifferenceHorizontalScrollFragment();
            dataHandler = tdhsf;
            super.displayFragment(FRAGMENT_VW, tdhsf);
        }
        super.displayScreenTitle(R.string.tiffany_difference);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only at creation, so coming back to the screen requests the
        // data again and each reply reloads the handler.
        super.getCtrl().fetchTiffanyDifference();
    }

    @Override
    protected void updateView(Response response) {
        switch(response.getTaskKey()) {
            case FETCH_TIFFANY_DIFFERENCE:
                // Guards against a response arriving before onCreate has picked a fragment.
                if (dataHandler != null) {
                    dataHandler.loadData((JsonResultTiffanyDifference) response.getData());
                }
                break;
            default:
                break;
        }
    }
}
