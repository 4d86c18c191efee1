/*
 * A dialog with no window title, centred at a fixed width, whose base layout can show a header, a
 * divider, a title and a message in one of four modes. The full constructor inflates the base
 * layout, sizes the window, wires the close and OK buttons, then calls init to show or hide views
 * for the mode. Subclasses may later call setContentView with their own layout, which is inflated
 * inside the base layout's body container. Registered click listeners are called by either button
 * just before the dialog is dismissed.
 */
package com.bravafen.engagement.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;

import java.util.ArrayList;

/**
 * Base class for various types of dialogs
 */
public class BaseTiffanyDialog extends Dialog {

    public static final int THEME_STANDARD = R.style.My_New_Dialog;
    public static final int THEME_TRANSPARENT = R.style.My_New_Dialog;

    /**
     * Modes passed to the full constructor and read once by init; any other value leaves every
     * view as the layout declares it.
     */
    public static final int MODE_TITLE_AND_BODY = 0;
    public static final int MODE_HEADER_NO_LINE = 1;
    public static final int MODE_LINE_ONLY = 2;
    public static final int MODE_NO_TITLE_NO_LINE = 3;

    private static final int DIALOG_LAYOUT = R.layout.dialog_base;

    private ArrayList<DialogOnClickListener> listeners = new ArrayList<>();
    private String mTitleStr, mBodyStr;
    private TextView mBodyTitle, mBodyMsg;
    private ViewGroup mBody;
    private View mDivider;
    TextView mHeaderTxt;
    private int mode = MODE_LINE_ONLY;

    public BaseTiffanyDialog(Context context) {
        this(context, THEME_STANDARD, MODE_LINE_ONLY, 0, null, null);
    }

    public BaseTiffanyDialog(Context context, int theme) {
        this(context, theme, MODE_LINE_ONLY, 0, null, null);
    }

    public BaseTiffanyDialog(Context context, String header) {
        this(context, THEME_STANDARD, MODE_HEADER_NO_LINE, 0, header, null);
    }

    public BaseTiffanyDialog(Context context, String title, String body) {
        this(context, THEME_STANDARD, MODE_TITLE_AND_BODY, 0, title, body);
    }

    /**
     * A minWidthDp of 0 takes the width from the dialog_width dimension; any other value is
     * converted from dp to pixels, as with the 300 that ListDialog passes. A null or empty title
     * or msg is stored as an empty string.
     */
    public BaseTiffanyDialog(Context context, int theme, int mode, int minWidthDp, String title, String msg) {
        super(context, theme);
        // Must come before setContentView, since a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int desiredWidth = (minWidthDp == 0) ? context.getResources().getDimensionPixelSize(R.dimen.dialog_width) : AppUtils.dpToPx(context, minWidthDp);

        // Goes through the override below, which finds the header, title, message and divider
        // views that init needs.
        setContentView(DIALOG_LAYOUT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Window window = getWindow();
        lp.width = desiredWidth;
        lp.gravity = Gravity.CENTER;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);

        this.mode = mode;

        View vw = findViewById(R.id.pw_btn_close);
        if (vw != null) {
            vw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Listeners run in the order added, then the dialog is dismissed and the list
                    // emptied, so each registration fires at most once.
                    for (DialogOnClickListener listener : listeners) {
                        listener.onDialogClick();
                    }

                    dismiss();
                    listeners.clear();
                }
            });
        }

        View okBtn = findViewById(R.id.dlgsie_txvw_ok);
        if (okBtn != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Behaves the same as the close button.
                    for (DialogOnClickListener listener : listeners) {
                        listener.onDialogClick();
                    }

                    dismiss();
                    listeners.clear();
                }
            });

        }

        mTitleStr = TextUtils.isEmpty(title) ? "" : title;
        mBodyStr = TextUtils.isEmpty(msg) ? "" : msg;

        // init runs last because it needs both the views found in setContentView and the title and
        // message strings.
        init();
    }

    public void addListener(DialogOnClickListener listener) {
        listeners.add(listener);
    }

    /**
     * Only DIALOG_LAYOUT replaces the dialog's content; any other layout is inflated as the sole
     * child of the dialog_body container, clearing what was there, and the title and message
     * references are dropped.
     */
    @Override
    public void setContentView(final int layoutResID) {
        if (layoutResID == DIALOG_LAYOUT) {
            super.setContentView(layoutResID);

            mBodyTitle = (TextView) findViewById(R.id.dlg_base_title);
            mBodyMsg = (TextView) findViewById(R.id.dlg_base_msg);
            mHeaderTxt = (TextView) findViewById(R.id.dlg_base_header);

            mDivider = findViewById(R.id.rba_double_lines);
        }
        else {
            // mBody is set only on this path, so getBody returns null until a subclass supplies
            // its own layout.
            mBody = (ViewGroup) findViewById(R.id.dialog_body);
            if (mBody != null && getContext() != null) {
                mBody.removeAllViews();
                LayoutInflater.from(getContext()).inflate(layoutResID, mBody, true);
            }

            mBodyTitle = null;
            mBodyMsg = null;
        }
    }

    private void init() {

        switch (mode) {
            case MODE_TITLE_AND_BODY:
                mHeaderTxt.setVisibility(View.GONE);
                mDivider.setVisibility(View.VISIBLE);
                mBodyTitle.setVisibility(View.VISIBLE);
                mBodyMsg.setVisibility(View.VISIBLE);
                mBodyTitle.setText(mTitleStr);
                mBodyMsg.setText(mBodyStr);
                break;

            case MODE_HEADER_NO_LINE:
                mHeaderTxt.setVisibility(View.VISIBLE);
                mHeaderTxt.setText(mTitleStr);
                mDivider.setVisibility(View.GONE);
                mBodyTitle.setVisibility(View.GONE);
                mBodyMsg.setVisibility(View.GONE);
                break;

            case MODE_LINE_ONLY:
                mHeaderTxt.setVisibility(View.GONE);
                mDivider.setVisibility(View.VISIBLE);
                mBodyTitle.setVisibility(View.GONE);
                mBodyMsg.setVisibility(View.GONE);
                // Text is filled even though both views are hidden in this mode.
                mBodyTitle.setText(mTitleStr);
                mBodyMsg.setText(mBodyStr);
                break;

            case MODE_NO_TITLE_NO_LINE:
                mHeaderTxt.setVisibility(View.GONE);
                mDivider.setVisibility(View.GONE);
                mBodyTitle.setVisibility(View.GONE);
                mBodyMsg.setVisibility(View.GONE);
                break;
        }


    }

    /**
     * Only the stored string changes; init has already run in the constructor, so the shown text
     * is not updated by this call.
     */
    public void setTitle(String title) {
        mTitleStr = title;
    }

    public void setMsg(String msg) {
        mBodyStr = msg;
    }

    public ViewGroup getBody() {
        return mBody;
    }

    public interface DialogOnClickListener {
        public void onDialogClick();
    }
}
