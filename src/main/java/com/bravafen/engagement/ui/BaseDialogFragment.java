package com.bravafen.engagement.ui;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.bravafen.engagement.AppController;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.ViewDelegate;

/**
 * BaseFragment's counterpart for dialog fragments: the same delegation to the host
 * BaseFragmentActivity (see BaseFragment.host).
 */
public class BaseDialogFragment extends DialogFragment implements ViewDelegate {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        BaseFragment.setHost(activity);
    }

    protected AppController getCtrl() {
        return BaseFragment.host(this).getCtrl(this);
    }

    /**
     * Hook for results of requests made through getCtrl(). Called for every response while the
     * fragment is added, including null.
     */
    protected void updateView(Response response) {
        // do nothing, subclasses can override
    }

    @Override
    public void handleResponse(Response response) {
        if (isAdded()) {
            updateView(response);
        }
    }

    @Override
    public void handleTaskError(Response response) {
        // The host activity shows the error dialog.
        hideProgressDialog();
    }

    protected void setOnClick(View root, int viewId, View.OnClickListener listener) {
        root.findViewById(viewId).setOnClickListener(listener);
    }

    protected void showProgressDialog(String message) {
        BaseFragment.host(this).showProgressDialog(message);
    }

    protected void hideProgressDialog() {
        BaseFragment.host(this).hideProgressDialog();
    }

    public void trackingSendEvent(String category, String action, String label, long value) {
        BaseFragment.host(this).trackingSendEvent(category, action, label, value);
    }

    public void trackingSetCustomDimension(int dimension, String value) {
        BaseFragment.host(this).trackingSetCustomDimension(dimension, value);
    }

    public void trackingSendView(String screenName) {
        BaseFragment.host(this).trackingSendView(screenName);
    }
}
