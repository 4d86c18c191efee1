/*
 * Tutorial carousel. onResume asks the controller for onboarding slides when none are held, and
 * updateView receives the FETCH_ONBOARDING result. A null or empty result goes straight to the
 * home screen. Otherwise render builds the pager, sizes and colors the page indicator, and tracks
 * page changes. The user leaves through the skip link or by dragging past the last slide; both
 * finish this activity and start the home screen.
 */
package com.bravafen.engagement.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.Onboarding;
import com.viewpagerindicator.CirclePageIndicator;

public class OnboardingActivity extends BaseFragmentActivity
{

    // Static Variables
	private static final String TAG = OnboardingActivity.class.getName();
	
	public static void start(Context ctx)
	{
	    Intent intent = new Intent(ctx, OnboardingActivity.class);
	    // NEW_TASK with CLEAR_TASK clears any existing task, so onboarding becomes the only
	    // activity in it.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    ctx.startActivity(intent);
	}
	
	private ViewPager viewPager;
	private OnboardingPagerAdapter pagerAdapter;
	private Onboarding[] onboardingList;
	private CirclePageIndicator pageIndicator;
	private TextView skipTutorial;
	/**
	 * Last selected page, read by the skip handler; it stays 0 until a page change occurs.
	 */
	private int mySelectedPage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    // Call super and set content view.
		super.onCreate(savedInstanceState, R.layout.onboarding_activity);
		super.trackingSendView("/onboard");

		viewPager = (ViewPager) findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.page_indicator);
		skipTutorial = (TextView) findViewById(R.id.skip_tutorial);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Check if we need to download onboarding data and perform the download if necessary.
        if (onboardingList == null || onboardingList.length == 0)
        {
            getCtrl().fetchOnboarding();
        }
	}

	@Override
	protected void updateView(Response response)
	{
	    switch (response.getTaskKey())
	    {
            case FETCH_ONBOARDING:
                onboardingList = (Onboarding[]) response.getData();
     
                // With no slides there is nothing to show, so the tutorial is bypassed.
                if (onboardingList == null || onboardingList.length == 0) 
                {
					finish();
					HomeScreenActivity.start(this);
					return;
                }
                render(0);
                break;
            default:
                break;
	    }
	}

	private void render(int pageIndex)
	{
	    pagerAdapter = new OnboardingPagerAdapter(getSupportFragmentManager(), getApplicationContext(), onboardingList, AppUtils.getScreenHeightInDP() * AppUtils.getScreenDensityInPixels());

		// Set the adapter and the current page
	    viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pageIndex);
        
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Resource values are scaled by xdpi / 160 (float division) to get pixels. For example, a
        // radius of 5 at 320 xdpi gives 5 × 2 = 10.
        int radius = Math.round(getResources().getInteger(R.integer.carousel_radius) * (displayMetrics.xdpi / 160));
        int padding = Math.round(getResources().getInteger(R.integer.carousel_padding) * (displayMetrics.xdpi / 160));
        // The left padding grows with the slide count. For example, 4 slides at radius 10 give 40
        // plus padding, shifting the dots right by that amount.
        int centerPage = Math.round( onboardingList.length * radius );
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setRadius(radius);
        pageIndicator.setStrokeWidth(0);
        pageIndicator.setFillColor(getResources().getColor(R.color.carousel_fill_color));
        pageIndicator.setPageColor(getResources().getColor(R.color.carousel_page_color));
        pageIndicator.setPadding(centerPage + padding, padding, padding, padding);
        pageIndicator.setCurrentItem(pageIndex);
        // The indicator is bound to the pager above, so page events reach this listener through
        // the indicator.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
    	{
    	    private int lastSlide;
    	    private int selectedPage;
    	    private boolean endReached;
    	    private int pageScrollChanged;
        	
        	{
        		lastSlide = onboardingList.length - 1;
        		selectedPage = 0;
        		pageScrollChanged = 0;
        	}
        	
    		@Override
    		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
    		{
    			// Leaving by swipe: on the last slide nothing can scroll further, so a drag there
    			// reports zero offset. With endReached set and the state DRAGGING, this triggers
    			// the exit. endReached is cleared first so repeated scroll callbacks do not start
    			// the home screen twice.
    			if (selectedPage == lastSlide && positionOffset == 0 && positionOffsetPixels == 0 && endReached && pageScrollChanged == ViewPager.SCROLL_STATE_DRAGGING) 
    			{
    				endReached = false;
    				finish();
    				Context cxt = OnboardingActivity.this;
    			    Intent intent = new Intent(OnboardingActivity.this, HomeScreenActivity.class);
    			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			    cxt.startActivity(intent);
    			}
    		}

    		@Override
    		public void onPageSelected(int position) 
    		{
    			selectedPage = position;
    			mySelectedPage = position;
    			Onboarding onboarding = onboardingList[position];
    			
    			if (AppUtils.isDeviceATablet()) {
        			// Tablets tint the skip link with the slide's color string, which must be
        			// valid for Color.parseColor or the call throws.
        			skipTutorial.setTextColor(Color.parseColor(onboarding.getColor()));
    			}
    			
    			// The last slide switches the skip text to its end wording and arms endReached for
    			// onPageScrolled.
    			if (position == lastSlide)
    			{
    				endReached = true;
    				skipTutorial.setText(R.string.onboarding_skip_tutorial_end);
    			}
    			else
    			{
    				endReached = false;
    				skipTutorial.setText(R.string.onboarding_skip_tutorial);
    			}
    		}

    		@Override
    		public void onPageScrollStateChanged(int state) 
    		{
				pageScrollChanged = state;
    		}
    	});

        skipTutorial.setOnClickListener(new View.OnClickListener() 
        {
			
			@Override
			public void onClick(View arg0) 
			{
			    // The current slide's header becomes the tracking label for the skip event.
			    String pageName = onboardingList[mySelectedPage].getHeader();
			    trackingSendEvent("onboard", "skip", pageName, 0);
        		finish();

        		Context cxt = OnboardingActivity.this;
                Intent intent = new Intent(OnboardingActivity.this, HomeScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cxt.startActivity(intent);
			}
	    });
	}

}
