/*
 * Feeds the onboarding pages to a view pager. Each position gets a new OnboardingFragment for that
 * index, sharing the same page array and height. The page count is the array's length. As a
 * FragmentStatePagerAdapter it lets off-screen pages be destroyed and rebuilt, which is why each
 * fragment carries its data in arguments.
 */
package com.bravafen.engagement.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bravafen.engagement.model.Onboarding;
import com.viewpagerindicator.IconPagerAdapter;

public class OnboardingPagerAdapter extends FragmentStatePagerAdapter implements IconPagerAdapter {

	private Context context;
	private Onboarding[] onboardingList;
	private float height; 
	
	public OnboardingPagerAdapter(FragmentManager fm, 
			Context context, Onboarding[] onboardingList, float height) {
		super(fm);
		this.context = context;
		this.onboardingList = onboardingList;
		this.height = height;
	}

	@Override
	public Fragment getItem(int index) {
		OnboardingFragment fragment = new OnboardingFragment(index, onboardingList, height);
		return fragment;
	}

	@Override
	public int getCount() {
		return onboardingList.length;
	}

	@Override
	public int getIconResId(int index) {
		// No page has an icon, so 0 is returned for every index.
		return 0;
	}

}
