/*
 * Shows the intro screen for inviting friends in a tablet or phone layout and forwards the start
 * button to the host activity through MyCircleIntroFragmentHelper. onAttach binds the host as
 * helper and sends a tracking view, failing at once if the host lacks the interface. onCreateView
 * hides the global menu when the host is MyCircleActivity and wires an optional menu icon, and
 * onResume hides the helper's header view when there is one.
 */
package com.bravafen.engagement.ui.mycircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ui.BaseFragment;

public class MyCircleIntroFragment extends BaseFragment {
	private MyCircleIntroFragmentHelper helper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is picked by the device check, so one fragment serves both form factors.
		int layoutId = 
				AppUtils.isDeviceATablet() ? R.layout.my_circle_intro_fragment_tablet :
					R.layout.my_circle_intro_fragment_phone;
		
		View vw = inflater.inflate(layoutId, container, false);
		
		Activity parent = getActivity();
		
		// Only a MyCircleActivity host hides its global menu; other hosts keep theirs.
		if (parent instanceof MyCircleActivity) {
			((MyCircleActivity)parent).hideGlobalMenu();
		}
		
		setOnClick(vw,R.id.mcif_txvw_start, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				helper.handleInviteFriendsClicked();
			}
		});
		
		// The menu icon is optional in the inflated layout; when present it opens the main menu.
		View menu = vw.findViewById(R.id.img_menu);
		if (menu != null) {
			menu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtils.gotoMainMenu(getActivity());
				}
			});
		}

		return vw;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			helper = (MyCircleIntroFragmentHelper) activity;
            // The tracking view is sent only after the cast succeeds.
            super.trackingSendView("/share-rings");
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must define MyCircleIntroFragmentHelper");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The header is optional; when the helper returns one it is hidden on every resume.
		if (helper.getHeaderFragment() != null) {
			helper.getHeaderFragment().setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}

	/**
	 * Defines the helper for the Friends intro fragment
	 * 
	 */
	public interface MyCircleIntroFragmentHelper extends BaseFragmentHelper {

		/**
		 * Called when the user clicks the start button to invite friends
		 * 
		 */ 
		void handleInviteFriendsClicked();
	}

}
