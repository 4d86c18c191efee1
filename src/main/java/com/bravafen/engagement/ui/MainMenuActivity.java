/*
 * Full-screen main menu with the same navigation as the home screen. Each handle method logs a
 * menu analytics event and opens one destination, and the close handler finishes the activity. On
 * creation it repeats the data health check and rebuild, hides the shopping bag entry when
 * commerce is off, and hides the header's own menu button. Enter and exit animations are
 * registered with the application object in onStart and finish.
 */
package com.bravafen.engagement.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.EngagementApp;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.SignInDialogListener;
import com.bravafen.engagement.model.ProductGroup;
import com.bravafen.engagement.ui.appointments.ScheduleApptActivity;
import com.bravafen.engagement.ui.displayrings.RingBrowseActivity;
import com.bravafen.engagement.ui.displayrings.web.CartActivity;
import com.bravafen.engagement.ui.mycircle.MyCircleActivity;
import com.bravafen.engagement.ui.savedrings.SavedRingsActivity;
import com.bravafen.engagement.ui.tiffanydifference.TiffanyDifferenceActivity;

public class MainMenuActivity extends BaseFragmentActivity implements SignInDialogListener
{
    private static final String TAG = MainMenuActivity.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg)
    {
        if (DEBUG)
        {
            Log.d(TAG, msg);
        }
    }

    public static void start(Context ctx) 
    {
        ctx.startActivity(new Intent(ctx, MainMenuActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.main_menu_activity);

        if (getCtrl().isAppHealthy())
        {
            logd("App is healthy!");
        }
        else
        {
            // Data is missing; rebuild the data structure.
            Log.w(TAG, "App is not healthy!  Initiate reloading data");
            // Same recovery as the home screen: language setup, then a full download and rebuild
            // of the data structure.
            AppUtils.configureLanguage();
            getCtrl().downloadAndBuildDataStructure();
        }
        if (!getCtrl().isEcomEnabled())
        {
            // Both views are used without null checks, so main_menu_activity must contain them.
            View shoppingBagDivider = findViewById(R.id.menu_shopping_bag_divider);
            TextView titleTextView = (TextView) findViewById(R.id.menu_shopping_bag_text);
            shoppingBagDivider.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
        }
        
        // The lookup must find the fragment, because the result is used without a null check.
        // setMenuVisible(false) also hides the divider, since this screen is the menu itself.
        HeaderFragment hdrfrag = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.hdrfrag);
        hdrfrag.setMenuVisible(false);
    }
    
    @Override
    protected void onStart()
    {
        // Set the transition used when the menu appears
        EngagementApp.instance().setNextInTransition(R.anim.filter_select_anim_show);
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A menu page view is recorded on every resume.
        super.trackingSendView("/menu");
    }
    
    @Override
    public void finish()
    {
        // Set the transition used when the menu closes
        EngagementApp.instance().setNextOutTransition(R.anim.filter_select_anim_hide);
        super.finish();
    }
    
    /**
     * Public handlers taking a View, matching what android:onClick needs. The event labels differ
     * from the home screen's, but the destinations are the same.
     */
    public void handleRingPairingsClicked(View vw) 
    {
        super.trackingSendEvent("menu", "ring pairings", "", 0);
        RingBrowseActivity.start(this, ProductGroup.ProductType.Pairing);
    }
    
    public void handleEngagementRingsClicked(View vw) 
    {
        super.trackingSendEvent("menu", "engagement rings", "", 0);
        RingBrowseActivity.start(this, ProductGroup.ProductType.Engagement);
    }
    
    public void handleWeddingRingsClicked(View vw) 
    {
        super.trackingSendEvent("menu", "wedding bands", "", 0);
        RingBrowseActivity.start(this, ProductGroup.ProductType.Wedding);
    }
    
    public void handleSavedRingsClicked(View vw) 
    {
        super.trackingSendEvent("menu", "saved rings", "", 0);
        SavedRingsActivity.start(this);
    }
    
    public void handleScheduleApptClicked(View vw) 
    {
        super.trackingSendEvent("menu", "make an appointment", "", 0);
        ScheduleApptActivity.start(this);
    }
    
    public void handleTiffanyDifferenceClicked(View vw) 
    {
        super.trackingSendEvent("menu", "about tiffany diamonds", "", 0);
        TiffanyDifferenceActivity.start(this);
    }
    
    public void handleMyCircleClicked(View vw) 
    {
        super.trackingSendEvent("menu", "your circle of friends", "", 0);
        MyCircleActivity.start(this);
    }
    
    public void handleSettingsClicked(View vw) 
    {
        super.trackingSendEvent("menu", "settings", "", 0);
        SettingsActivity.start(this, false);
    }
    
    public void handleShoppingBag(View vw)
    {
        super.trackingSendEvent("menu", "shopping bag", "", 0);

        Intent intent = new Intent(this, CartActivity.class);
        startActivity(intent);
    }
    
    /**
     * Goes through the overridden finish, so the exit animation is set as well.
     */
    public void handleCloseClicked(View vw)
    {
        super.trackingSendEvent("menu", "x button", "", 0);
        finish();
    }
    
    @Override
    public void handleSignedIn()
    {
    	// Opens saved rings after a successful sign-in; a cancel leaves the menu as it is.
    	SavedRingsActivity.start(this);
    }
    
    @Override
    public void handleSignInCanceled()
    {
    	// Do nothing
    }
}
