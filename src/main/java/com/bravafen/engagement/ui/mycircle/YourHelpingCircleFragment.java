/*
 * Shows one helping circle that the user belongs to: a header naming the circle's owner and who it
 * is for, a list of members with avatars that can't be clicked, and a footer button for leaving
 * the circle. The host activity must implement YourHelpingCircleFragmentHelper. onAttach casts the
 * activity and fetches the circle by the id stored in the arguments, so the circle is ready when
 * onCreateView builds the screen. Clicking the footer passes the owner's user id and the current
 * user's circle token back to the helper, which does the actual leaving.
 */
package com.bravafen.engagement.ui.mycircle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.engagement.R;
import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.model.CircleMember;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.ImageLoader;
import com.bravafen.engagement.ui.ImageWrapper;

public class YourHelpingCircleFragment extends BaseFragment {

	/**
	 * Bundle key under which newInstance stores the circle id that getCircleId reads back.
	 */
	private static final String CIRCLE_ID = "circle-id";
	
	private ListView listvw;
	private Circle helpingCircle;
	private CircleAdapter adapter;
	/**
	 * Circle token of the member flagged as the current user; filled in onCreateView and sent with
	 * the leave request.
	 */
	private String meCircleToken;
	
	private YourHelpingCircleFragmentHelper helper;
	
	
	/**
	 * Keeps the circle id in the arguments bundle so it survives fragment re-creation; onAttach
	 * needs it to look up the circle.
	 */
	public static YourHelpingCircleFragment newInstance(int circleId) {
		YourHelpingCircleFragment fragment = new YourHelpingCircleFragment();
		Bundle args = new Bundle();
		args.putInt(CIRCLE_ID, circleId);
		fragment.setArguments(args);
		return fragment;
	}
	
	private int getCircleId() {
		return getArguments().getInt(CIRCLE_ID);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.your_helping_circle_fragment, container, false);
		
		listvw = (ListView)view.findViewById(R.id.yhcf_listvw);
		// A null circle from the helper leaves an empty list: no header text, footer or adapter is
		// set up.
		if(helpingCircle != null) {
			TextView hdr = (TextView)view.findViewById(R.id.yhcf_txvw_header);
			hdr.setText(getString(R.string.mycircle_a_for_b, helpingCircle.getUserName(), helpingCircle.getForName()));
			
			// If several members are flagged as me, the last one's token wins; if none is, the
			// token stays null.
			for(CircleMember member : helpingCircle.getMembers()) {
				if(member.isMe()) {
					meCircleToken = member.getCircleToken();
				}
			}
			
			// The footer reuses the list header widget layout, relabelled as the leave button.
			LayoutInflater _inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerVw = _inflater.inflate(R.layout.your_helping_circle_list_hdr_widget, null, false);
			TextView ftr = (TextView)footerVw.findViewById(R.id.yhclhw_btn);
			ftr.setText(R.string.mycircle_btn_leave_circle);
			ftr.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					helper.leaveCircle(helpingCircle.getUserId(), meCircleToken);	
				}
			});
			// The footer is added before setAdapter, because ListView on older platform releases
			// only accepts footers added before an adapter is set.
			listvw.addFooterView(footerVw);
			
			// The fragment itself is passed as the ImageLoader that fetches member avatars.
			adapter = new CircleAdapter(getActivity(), helpingCircle.getMembers(), this);
			listvw.setAdapter(adapter);
		}
		
		return view;
	}
	
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onAttach runs before onCreateView, so helper and helpingCircle are set by the time
			// the views are built; any other activity type gets a ClassCastException that names
			// the required interface.
			helper = (YourHelpingCircleFragmentHelper)activity;
			helpingCircle = helper.getHelpingCircle(getCircleId());
		}
		catch(ClassCastException e) {
			throw new ClassCastException("Activity must define YourHelpingCircleFragmentHelper");
		}
	}
	
	public interface YourHelpingCircleFragmentHelper {
		public Circle getHelpingCircle(int id);
		public void leaveCircle(int userId, String circleToken);
	}
	
	private static class CircleAdapter extends ArrayAdapter<CircleMember> {
		
		private static final String INFLATER_SVC = Context.LAYOUT_INFLATER_SERVICE;
		
		private LayoutInflater inflater;
		private ImageLoader imgLoader;
		private Activity context;
		
		public CircleAdapter(Activity activity, CircleMember[] members, ImageLoader imgLdr) {
			super(activity, R.layout.my_circle_profile_circle_member_list_item, members);
			inflater = (LayoutInflater)activity.getSystemService(INFLATER_SVC);
			imgLoader = imgLdr;
			context = activity;
		}
		
		/**
		 * Every row reports disabled, so members can't be selected or clicked.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		
		public View getView(final int position, View listVw, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag and skip the inflate and the
			// view lookups.
			if(listVw == null) {
				listVw = inflater.inflate(R.layout.my_circle_profile_circle_membership_list_item, null);
				
				holder = new ViewHolder();
				holder.imgvwAvatar = (ImageView)listVw.findViewById(R.id.mcpcmsli_imgvw_avatar);
				holder.txvwName = (TextView)listVw.findViewById(R.id.mcpcmsli_txvw_name);
				holder.arrow = listVw.findViewById(R.id.mcpcmsli_imgvw_arrow);
					
				listVw.setTag(holder);
			} 
			else {
				holder = (ViewHolder)listVw.getTag();
			}
			
			CircleMember memberInfo = getItem(position);
			
			// The current user's row gets the localized me label appended after a space.
			if(memberInfo.isMe()) {
				holder.txvwName.setText(memberInfo.getName() + " " + getContext().getString(R.string.mycircle_me));
			}
			else {
				holder.txvwName.setText(memberInfo.getName());
			}
			
			// A new wrapper is built on each bind, so the avatar loads into whichever row now
			// shows this member.
			ImageWrapper imgW = new AvatarImageWrapper(context, holder.imgvwAvatar, memberInfo.getAvatar());
			imgLoader.loadImage(imgW, memberInfo.getAvatar());
			
			// The arrow in the shared item layout is hidden on every bind, because rows here are
			// never clickable.
			holder.arrow.setVisibility(View.GONE);
		
			return listVw;
		}
	}
	
	/**
	 * Caches a row's child views, kept as the row view's tag.
	 */
	private static class ViewHolder {
		ImageView imgvwAvatar;
		TextView txvwName;
		View arrow;
	}
	
}
