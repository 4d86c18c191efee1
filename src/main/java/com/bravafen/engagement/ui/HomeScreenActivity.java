/*
 * Landing screen. On creation it checks the controller's data health; when data is missing it runs
 * language setup and a full data download. It then adapts the layout to the device type and to
 * whether commerce is available. Each public handle method records a homepage analytics event and
 * opens one destination, such as ring browsing by product type, saved rings, appointments or the
 * cart. As a sign-in listener, a successful sign-in opens saved rings and a cancel does nothing.
 */
package com.bravafen.engagement.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.SignInDialogListener;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.ui.appointments.ScheduleApptActivity;
import com.bravafen.engagement.ui.displayrings.RingBrowseActivity;
import com.bravafen.engagement.ui.displayrings.web.CartActivity;
import com.bravafen.engagement.ui.engaged.GotEngagedActivity;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;
import com.bravafen.engagement.ui.savedrings.SavedRingsActivity;
import com.bravafen.engagement.ui.tiffanydifference.TiffanyDifferenceActivity;

public class HomeScreenActivity extends BaseFragmentActivity implements SignInDialogListener
{
    private static final String TAG = HomeScreenActivity.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg)
    {
        if (DEBUG)
        {
            Log.d(TAG, msg);
        }
    }

    /**
     * Starts the screen from any Context with a plain explicit intent and no flags.
     */
    public static void start(Context ctx)
    {
        ctx.startActivity(new Intent(ctx, HomeScreenActivity.class));
    }

    /**
     * Null when the layout has no view with this id; it is only used in onCreate.
     */
    private ImageView hamburger_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen_activity);
        
        super.trackingSendView("/homepage");

        if (getCtrl().isAppHealthy())
        {
            logd("App is healthy!");
        }
        else
        {
            // Data is missing; rebuild the data structure.
            Log.w(TAG, "App is not healthy!  Initiate reloading data");
            // Recovery runs language setup first, then the download and rebuild of the data
            // structure.
            AppUtils.configureLanguage();
            getCtrl().downloadAndBuildDataStructure();
        }
        
        // Get a reference to the hamburger menu, for potential click area expansion.
        hamburger_menu = (ImageView)findViewById(R.id.hamburger_menu);
        // On tablets the menu button is made invisible rather than gone, so it keeps its space in
        // the layout; handleMainMenuClicked also ignores taps there.
        if (AppUtils.isDeviceATablet())
        {
            //hide hamburger menu
            hamburger_menu.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (hamburger_menu == null)
            {
                // Do nothing
            }
            else
            {
                hamburger_menu.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
                {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        // Runs on the first layout pass in which the button has a parent. It
                        // widens the touch area inside that parent by 100, then unregisters itself
                        // so this happens only once.
                        if (v != null && v.getParent() != null)
                        {
                            AppUtils.expandTouchArea((View)hamburger_menu.getParent(), hamburger_menu, 100);
                            hamburger_menu.removeOnLayoutChangeListener(this);
                        }
                    }
                });
            }
        }
        // Without e-commerce the shopping bag label is hidden; the null check allows layouts that
        // lack it.
        if (!getCtrl().isEcomEnabled())
        {
            TextView titleTextView = (TextView) findViewById(R.id.home_screen_shopping_bag_text);
            if (titleTextView != null)
            {
                titleTextView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // A page view is sent on every resume, including returns from the screens opened below.
        super.trackingSendView("/homepage");
    }
    
    /**
     * The handlers are public and take a single View, the signature that a layout's
     * android:onClick attribute requires. Each one sends its event before starting the next
     * screen.
     */
    public void handleMainMenuClicked(View vw) 
    {
        if(!AppUtils.isDeviceATablet())
        {
            super.trackingSendEvent("homepage", "main menu", "", 0);
            MainMenuActivity.start(this);
        }
    }
    
    /**
     * The product type selects which ring category the browse screen shows.
     */
    public void handleRingPairingsClicked(View vw) 
    {
        super.trackingSendEvent("homepage", "browse ring pairings", "", 0);
        RingBrowseActivity.start(this, ProductGroup.ProductType.Pairing);
    }
    
    public void handleEngagementRingsClicked(View vw) 
    {
        super.trackingSendEvent("homepage", "browse engagement rings", "", 0);
        RingBrowseActivity.start(this, ProductGroup.ProductType.Engagement);
    }
    
    public void handleWeddingRingsClicked(View vw) 
    {
        super.trackingSendEvent("homepage", "browse wedding bands", "", 0);
        RingBrowseActivity.start(this, ProductGroup.ProductType.Wedding);
    }
    
    public void handleSavedRingsClicked(View vw) 
    {
        super.trackingSendEvent("homepage", "save rings", "", 0);
        SavedRingsActivity.start(this);
    }
    
    public void handleScheduleApptClicked(View vw) 
    {
        super.trackingSendEvent("homepage", "browse appointment", "", 0);
        ScheduleApptActivity.start(this);
    }
    
    public void handleTiffanyDifferenceClicked(View vw) 
    {
        super.trackingSendEvent("homepage", "browse about", "", 0);
        TiffanyDifferenceActivity.start(this);
    }
    
    public void handleMyCircleClicked(View vw) 
    {
        super.trackingSendEvent("homepage", "browse circle of friends", "", 0);
        MyCircleActivity.start(this);
    }
    
    public void handleSettingsClicked(View vw) 
    {
        super.trackingSendEvent("homepage", "browse setting", "", 0);
        SettingsActivity.start(this, false);
    }

    /**
     * Opens its screen without sending a tracking event.
     */
    public void handleGotEngagedClicked(View vw)
    {
        GotEngagedActivity.start(this);
    }

    public void handleShoppingBag(View vw)
    {
        super.trackingSendEvent("homepage", "browse shopping bag", "", 0);

        // The cart is opened with an explicit intent rather than a static start helper.
        Intent intent = new Intent(this, CartActivity.class);
        startActivity(intent);
    }
    
    /**
     * SignInDialogListener callback, reached once sign-in succeeds.
     */
    @Override
    public void handleSignedIn()
    {
        SavedRingsActivity.start(this);
    }
    
    @Override
    public void handleSignInCanceled()
    {
        // Do nothing
    }
}
