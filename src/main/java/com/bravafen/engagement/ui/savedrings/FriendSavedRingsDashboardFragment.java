/*
 * Shows the saved rings dashboard as a grid of friends' ring circles, or an empty-state text when
 * there are none. onAttach takes the host activity as SavedRingsDashboardFragmentHelper and
 * records a view event. onCreateView builds the grid and asks the helper to fetch the dashboard.
 * Data arrives through loadSavedRingsInformation or loadFriendSavedRings. loadFriendSavedRings is
 * held back through needsToLoadFriends until the views exist. Taps on grid items travel from
 * FriendsRingsAdapter through this fragment's RingClickHelper methods to the helper.
 */
package com.bravafen.engagement.ui.savedrings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.ui.BaseFragment;

public class FriendSavedRingsDashboardFragment extends BaseFragment implements 
FriendsRingsAdapter.RingClickHelper {

    private static final String TAG = FriendSavedRingsDashboardFragment.class.getName();
    private static final boolean DEBUG = true;

    private static void logd(String msg) {
	if(DEBUG)
	    Log.d(TAG, msg);
    }
    
    /**
     * circleInfo is static, so every instance of this fragment shares it. Each onCreateView
     * replaces the recycler view.
     */
    private FriendsRingsAdapter adapter;
    private RecyclerView recyclerView;
    private static CircleContainer circleInfo;

    private SavedRingsDashboardFragmentHelper helper;
    private TextView txvwNoRings;

    /**
     * Set when friend rings arrive before the views exist; onViewCreated then loads the stored
     * circleInfo and clears the flag.
     */
    private boolean needsToLoadFriends;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.saved_rings_dashboard_fragment, container, false);

	// The grid has two columns on phones and three on tablets.
	int columnCount = 2;
	if(AppUtils.isDeviceATablet()) columnCount = 3;
	
	recyclerView = (RecyclerView)view.findViewById(R.id.srdf_listvw);
	recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));

	txvwNoRings = (TextView)view.findViewById(R.id.srdf_txvw_no_rings);

	// The fetch is requested only after the recycler view and the empty-state text are set up.
	helper.fetchSavedRingsDashboard();

	return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// friend rings that arrived before the views existed are loaded now
	if(needsToLoadFriends) {
	    needsToLoadFriends = false;
	    loadFriendSavedRings(circleInfo);
	}
    }

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	try {
	    helper = (SavedRingsDashboardFragmentHelper)activity;
	    super.trackingSendView("/saved-rings");

	} catch(ClassCastException e) {
	    throw new ClassCastException("Activity must define SavedRingsDashboardFragmentHelper");
	}

    }

    /**
     * Must run after onCreateView, because the new adapter is set on recyclerView; the fragment
     * serves as both the click helper and the image loader of the adapter.
     */
    public void loadSavedRingsInformation(CircleContainer circleContainer) {
	circleInfo = circleContainer;

	adapter = new FriendsRingsAdapter(getActivity(), circleInfo.getMyCircle(), this, this);
	setMyCircle(circleInfo);

	recyclerView.setAdapter(adapter);
    }

    private void setMyCircle(CircleContainer circleCntr) {
	// Clears any earlier empty state before deciding what to show.
	resetToDefaultVisibility();
	
	Circle circle = circleCntr.getMyCircle();
	circle.getDisplayRingImg();

	int savedRingCnt = circleCntr.getCircleMembershipCount();
	// With zero memberships outside SavedRingsActivity, nothing on screen changes.
	if(savedRingCnt == 0) {
	    // leave the screen if the user came back to it, otherwise show the empty state
	    if (getActivity() instanceof SavedRingsActivity) {
		SavedRingsActivity activity = (SavedRingsActivity) getActivity();

		if (activity.backPressed) {
		    activity.finish();
		} else {
		    displayEmptyFriendsRings();
		}
	    }
	} else {
	    // With at least one membership, the friends title is set and the memberships fill the
	    // grid.
	    this.getHelper().displayScreenTitle(R.string.your_rings_your_friends_rings);
	    if(circleInfo.getCircleMembershipCount() > 0) 
		loadFriends(circleInfo.getCircleMemberships());
	    
	    else
		displayEmptyFriendsRings();
	}
    }
    
    /**
     * The null checks let these visibility helpers run before the views are created.
     */
    private void displayEmptyFriendsRings() {
	if(txvwNoRings != null)
		txvwNoRings.setVisibility(View.VISIBLE);
	if(recyclerView != null)
		recyclerView.setVisibility(View.INVISIBLE);
    }
    
    private void resetToDefaultVisibility() {
	if(txvwNoRings != null)
		txvwNoRings.setVisibility(View.GONE);
	if(recyclerView != null)
		recyclerView.setVisibility(View.VISIBLE);	
    }


    /**
     * Replaces the grid contents; the adapter's own mutators don't notify, so notifyDataSetChanged
     * is needed here.
     */
    private void loadFriends(Circle[] friends) {
	adapter.clear();
	adapter.addCircles(friends);

	adapter.notifyDataSetChanged();
    }

    public void loadFriendSavedRings(CircleContainer circleInfo) {
	// if the page hasn't been viewed yet, then we will need
	// to load it up later (else we get an exception for uninitialized views)
	this.circleInfo = circleInfo;
	// Without an attached activity or created views, the data is only stored and flagged for
	// onViewCreated to load.
	if(getActivity() == null || recyclerView == null) {
	    needsToLoadFriends = true;
	    return;
	}
	this.getHelper().displayScreenTitle(R.string.your_rings_your_friends_rings);
	
	// The adapter is created once, then reused and emptied before each load.
	if (adapter == null) {
	    adapter = new FriendsRingsAdapter(getActivity(), circleInfo.getMyCircle(), this, this);
	}
	adapter.clear();
	if(recyclerView != null)
	    recyclerView.setAdapter(adapter);

	loadFriends(circleInfo.getCircleMemberships());
    }

    /**
     * Both click callbacks pass their arguments unchanged to the activity helper.
     */
    @Override
    public void handleYourRingClicked(int circleId, String pickedRingSku) {
	helper.handleMyRingsClicked(circleId, pickedRingSku);
    }

    @Override
    public void handleFriendsRingClicked(int circleId, String name, String pickedRingSku) {
	helper.handleFriendsRingsClicked(circleId, name, pickedRingSku);
    }
    

    public interface SavedRingsDashboardFragmentHelper extends BaseFragmentHelper {
	public void fetchSavedRingsDashboard();
	public void handleMyRingsClicked(int circleId, String pickedRingSku);
	public void handleFriendsRingsClicked(int circleId, String name, String pickedRingSku);
    }


}
