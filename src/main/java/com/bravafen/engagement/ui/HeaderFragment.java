/*
 * Shared screen header: it inflates a bar with a menu button, a divider, a close view, a screen
 * title and a developer-mode link, and lets the hosting screen toggle each piece. onCreateView
 * caches the views, wires the listeners and applies the controller's developer-mode flag. The
 * public setters only change the visibility, text or color of those cached views, so they must not
 * be called before the view is created. The menu button's touch target is widened once, after its
 * first real layout.
 */
package com.bravafen.engagement.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.dev.DevModeActivity;

public class HeaderFragment extends BaseFragment
{
    private static final String TAG = HeaderFragment.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg)
    {
        Log.d(TAG, msg);
    }

    /**
     * These references are filled in onCreateView, and every setter below uses them afterwards.
     */
    private View mRoot;
    private View mDivider;
    private ImageView mMenu;
    private View mCloseTv;
    private TextView mScreenTitleTv;
    private TextView mDevModeTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View vw = inflater.inflate(R.layout.header_fragment, container, false);
        
        mRoot = vw.findViewById(R.id.hdrfrag);
        mDivider = vw.findViewById(R.id.hdrfrag_vw_horzline);
        mMenu = (ImageView) vw.findViewById(R.id.hdrfrag_txvw_menu);
        mCloseTv = vw.findViewById(R.id.hdrfrag_txvw_close);
        mScreenTitleTv = (TextView) vw.findViewById(R.id.hdrfrag_txvw_screen_title);
        mDevModeTv = (TextView) vw.findViewById(R.id.hdrfrag_txvw_devmode);
        
        mDevModeTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DevModeActivity.start(getActivity());
            }
        });

        // Navigation fires on ACTION_DOWN rather than on a full click, and only that event is
        // reported as consumed.
        mMenu.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean consumed = false;
        
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    AppUtils.gotoMainMenu(getActivity());
                    consumed = true;
                }
                
                return consumed;
            }
        });
        
        mMenu.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // Expanding the touch area needs measured bounds, so this waits until the button
                // is attached and has a nonzero width. The listener then removes itself so the
                // expansion happens only once.
                if (v != null && v.getParent() != null && v.getWidth() > 0)
                {
                    mMenu.removeOnLayoutChangeListener(this);
                    // The extra 100 dp is converted to pixels for the current screen density.
                    AppUtils.expandTouchArea((View)mMenu.getParent(), mMenu, AppUtils.dpToPx(getActivity(), 100));
                }
            }
        });

        // Sets the link's visibility from the controller flag at creation. activateDevMode can be
        // called again later to change it.
        activateDevMode(getCtrl().isDevModeEnabled());
        
        return vw;
    }
    
    public void activateDevMode(boolean enabled)
    {
        if (enabled)
        {
            mDevModeTv.setVisibility(View.VISIBLE);
        }
        else
        {
            mDevModeTv.setVisibility(View.GONE);
        }
    }
    
    public void setBackgroundColor(int colorResId) 
    {
        mRoot.setBackgroundColor(getResources().getColor(colorResId));
    }

    /**
     * Toggles the divider together with the menu, so calling this after setHorizontalLineVisible
     * overrides the divider state it set.
     */
    public void setMenuVisible(boolean b)
    {
        if (b)
        {
            mMenu.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            mMenu.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
    }
    
    public void setHorizontalLineVisible(boolean visible)
    {
        if (visible)
        {
            mDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            mDivider.setVisibility(View.GONE);
        }        
    }
    
    public void setCloseVisible(boolean visible)
    {
        if (visible)
        {
            mCloseTv.setVisibility(View.VISIBLE);
        }
        else
        {
            mCloseTv.setVisibility(View.GONE);
        }        
    }
    
    /**
     * The string resource is resolved through the activity, which is null while the fragment is
     * detached.
     */
    public void displayScreenTitle(int stringResId) 
    {
        displayScreenTitle(getActivity().getString(stringResId));
    }

    public void displayScreenTitle(String title) 
    {
        mScreenTitleTv.setVisibility(View.VISIBLE);
        mScreenTitleTv.setText(title);
    }
    
    public void hideScreenTitle() 
    {
        mScreenTitleTv.setVisibility(View.GONE);
    }

    /**
     * Only the root view changes; the fragment itself stays attached.
     */
    public void setVisibility(int visible)
    {
        mRoot.setVisibility(visible);
    }
}
