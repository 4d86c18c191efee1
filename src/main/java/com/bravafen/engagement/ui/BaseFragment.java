package com.bravafen.engagement.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.bravafen.engagement.AppController;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.core.ViewDelegate;
import com.bravafen.engagement.precache.ImgHandler;
import com.bravafen.engagement.ui.widget.PhoneNbrWidget;

/**
 * Base for the app's fragments. Controller access, the progress dialog, tracking and image loading
 * are delegated to the host BaseFragmentActivity. Registering through getCtrl() makes the host relay
 * controller responses to this fragment's updateView.
 */
public class BaseFragment extends Fragment implements ViewDelegate, ImageLoader {

    /**
     * What a fragment needs from its host activity. BaseFragmentActivity implements it.
     */
    public interface BaseFragmentHelper extends ImageLoader {
        HeaderFragment getHeaderFragment();
        void displayScreenTitle(int screenTitleResId);
        void displayScreenTitle(String screenTitle);
        void hideScreenTitle();
        void handleAuthTokenError();
        AppController getCtrl(ViewDelegate viewDelegate);
        void trackingSendEvent(String category, String action, String label, long value);
        void trackingSetCustomDimension(int dimension, String value);
        void trackingSendView(String screenName);
    }

    /**
     * The activity that most recently attached a fragment (BaseFragment or BaseDialogFragment).
     */
    private static BaseFragmentActivity lastHost;

    public static BaseFragmentHelper getHelper() {
        return lastHost;
    }

    /**
     * The fragment's own activity while attached, otherwise the last stored host. Shared with
     * BaseDialogFragment.
     */
    static BaseFragmentActivity host(Fragment fragment) {
        Activity activity = fragment.getActivity();
        return (activity != null) ? (BaseFragmentActivity) activity : lastHost;
    }

    static void setHost(Activity activity) {
        lastHost = (BaseFragmentActivity) activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHost(activity);
    }

    protected AppController getCtrl() {
        return host(this).getCtrl(this);
    }

    /**
     * Hook for results of requests made through getCtrl(). Only called with non-null responses.
     */
    protected void updateView(Response response) {
        // do nothing, subclasses can override
    }

    @Override
    public void handleResponse(Response response) {
        if (isAdded() && response != null) {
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

    protected void formatPhoneNumber(PhoneNbrWidget phoneNbrWidget) {
        phoneNbrWidget.setPhoneNbr(getCtrl().getTiffanyContactNumber());
    }

    protected void showProgressDialog(String message) {
        host(this).showProgressDialog(message);
    }

    protected void showProgressDialog(int resId) {
        host(this).showProgressDialog(resId);
    }

    protected void hideProgressDialog() {
        host(this).hideProgressDialog();
    }

    public void trackingSendEvent(String category, String action, String label, long value) {
        host(this).trackingSendEvent(category, action, label, value);
    }

    public void trackingSendView(String screenName) {
        host(this).trackingSendView(screenName);
    }

    @Override
    public void loadImage(ImageView imgvw, String imgPath) {
        host(this).loadImage(imgvw, imgPath);
    }

    @Override
    public void loadImage(ImgHandler imgHandler, String imgPath) {
        host(this).loadImage(imgHandler, imgPath);
    }
}
