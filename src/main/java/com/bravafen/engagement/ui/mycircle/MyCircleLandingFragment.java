/*
 * Shows the landing screen with two entries, managing friends and friends' rings, and a banner
 * image loaded from the cloud resource server. The fragment is itself the click listener for both
 * entries and forwards each click to the host activity when that host implements
 * MyCircleLandingHelper.
 */
package com.bravafen.engagement.ui.mycircle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravafen.engagement.ImgCacheHelper;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.ui.BaseFragment;

public class MyCircleLandingFragment extends BaseFragment implements View.OnClickListener {

	private MyCircleLandingHelper mHelper;

	public interface MyCircleLandingHelper extends BaseFragmentHelper {
		public void handleFriendsRingsClicked();
		public void handleManageFriendsClicked();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The helper is bound only if the host implements the interface; otherwise mHelper stays
		// null and clicks are ignored.
		if (getActivity() instanceof MyCircleLandingHelper) {
			mHelper = (MyCircleLandingHelper) this.getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.my_circle_landing, container, false);

		// Both entries are optional in the layout; each one present routes its clicks to onClick
		// below.
		View manage_friends = v.findViewById(R.id.mcof_manage_friends);
		if (manage_friends != null) {
			manage_friends.setOnClickListener(this);
		}

		View friend_rings = v.findViewById(R.id.mcof_friend_rings);
		if (friend_rings != null) {
			friend_rings.setOnClickListener(this);
		}

		ImageView img = (ImageView) v.findViewById(R.id.mcof_imgvw);
		if (img != null) {
			// The banner URL is the cloud server base plus a fixed image path, loaded through the
			// image cache helper.
			ResourcesURLHelper urlHelper = new ResourcesURLHelper();
			ImgCacheHelper.displayImage(urlHelper.getCloudfrontServerURL()
					+ "/graphics/share_tablet2.jpg", img);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any other id does nothing.
		switch (v.getId()) {

		case R.id.mcof_manage_friends:
			if (mHelper != null) {
				mHelper.handleManageFriendsClicked();
			}
			break;

		case R.id.mcof_friend_rings:
			if (mHelper != null) {
				mHelper.handleFriendsRingsClicked();
			}
			break;

		}
	}

}
