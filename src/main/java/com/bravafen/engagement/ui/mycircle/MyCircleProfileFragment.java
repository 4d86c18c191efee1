/*
 * Shows the signed-in user's own circle: name, partner name when the circle is live, avatar, and
 * one list that mixes the user's invited members with the circles the user helps. onAttach binds
 * the host activity as the helper, and onCreateView pulls circle data from it and requests user
 * settings. The FETCH_USER_SETTINGS response in updateView then refreshes the invite views and
 * turns on avatar changing for non-Facebook accounts. The Edit link in the list header flips
 * removeEnabled to show per-member remove widgets. A widget click comes back through
 * handleRemoveMemberClicked, which asks the controller to remove the member, returns one invite
 * locally and drops the row.
 */
package com.bravafen.engagement.ui.mycircle;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.core.Response;
import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.model.CircleContainer;
import com.bravafen.engagement.model.CircleMember;
import com.bravafen.engagement.model.UserSettings;
import com.bravafen.engagement.ui.BaseFragment;
import com.bravafen.engagement.ui.ImageWrapper;
import com.bravafen.engagement.ui.widget.DataLoadingImageView;

import java.util.ArrayList;

public class MyCircleProfileFragment extends BaseFragment implements RemoveMemberWidget.RemoveMemberWidgetHelper {
    /**
     * Must be implemented by the host activity, which onAttach enforces; it supplies the circle
     * data and receives every click this screen produces.
     */
    public interface MyCircleProfileFragmentHelper {
        CircleContainer getCircleInformation();
        void handleViewFriendSavedRingsClicked();
        void handleShareYourRingsClicked();
        void handleYourHelpingCircleChosen(int forId);
        void changeUserAvatarImage() ;
        void handleSendMoreInvitationsClicked();
    }
    private static final boolean DEBUG = true;
    private static final String TAG = MyCircleProfileFragment.class.getName();
    private static void logd(String msg) { Log.d(TAG, msg); }
    
    private TextView txvwMyName, txvwPartnerName, txvwLookingFor, btnShareYourRings;
    private DataLoadingImageView imgvwAvatar;
	private View vwPartnerNameUnderline;
	private ImageView imgvwSetAvatar;
    private MyCircleProfileFragmentHelper helper;
    /**
     * Assigned only by loadCircleInformation with non-null data; updateInivtes, the list header
     * row and handleRemoveMemberClicked all read the user's own circle through it.
     */
    private CircleContainer circleCntr;
    private ListView listvw;
    private ProfileAdapter adapter;
    /**
     * Created only when the layout contains the avatar view, so loadMyAvatarImage returns early
     * without it.
     */
    private AvatarImageWrapper mAvatarWrapper;
    
    /**
     * One listener shared by the avatar image and the small set-avatar icon;
     * setCanChangeAvatarImage attaches it to both.
     */
    private View.OnClickListener handleChangeAvatar = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		helper.changeUserAvatarImage();
    	}
    };
    /**
     * When true, member rows show their remove widget; toggleRemove flips it from the Edit link,
     * and onPause resets it.
     */
    private boolean removeEnabled = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, 
            ViewGroup container, 
            Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.my_circle_profile_fragment, container, false);
        
        Activity parent = getActivity();
        // Only a MyCircleActivity host gets its global menu shown; any other host skips this.
        if (parent instanceof MyCircleActivity) {
            logd("ProfileOnCreateView isAdded():" + isAdded() + 
                    " isVisible()" + isVisible());
            MyCircleActivity activity = (MyCircleActivity) parent;
            activity.displayGlobalMenu();
        }

        txvwMyName = (TextView) vw.findViewById(R.id.mcpf_txvw_myname);
        
        txvwPartnerName = (TextView) vw.findViewById(R.id.mcpf_txvw_partnername);
        txvwLookingFor = (TextView) vw.findViewById(R.id.mcpf_txvw_lookingfor);
        vwPartnerNameUnderline = vw.findViewById(R.id.mcpf_vw_partnername_underline);
        imgvwAvatar = (DataLoadingImageView) vw.findViewById(R.id.mcpf_imgvw_avatar);
        if (imgvwAvatar != null) {
            // The wrapper starts with an empty path and is seeded with the layout's current
            // drawable, which must be a BitmapDrawable or the cast throws ClassCastException.
            mAvatarWrapper = new AvatarImageWrapper(getActivity(), imgvwAvatar, "");
            mAvatarWrapper.handleBitmap(((BitmapDrawable)imgvwAvatar.getDrawable()).getBitmap());
        }
        imgvwSetAvatar = (ImageView)vw.findViewById(R.id.mcpf_imgvw_set_avatar);
        btnShareYourRings = (TextView) vw.findViewById(R.id.mcpf_btn_share_rings);
        btnShareYourRings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                helper.handleShareYourRingsClicked();
            }
            
        });
        listvw = (ListView) vw.findViewById(R.id.mcpf_listvw);
        // The helper is usable here because onAttach runs before onCreateView in the fragment
        // lifecycle.
        loadCircleInformation(helper.getCircleInformation());
        
        super.trackingSendView("/share-rings/home");
        // The settings arrive later in updateView as FETCH_USER_SETTINGS, and only then are the
        // invite views and avatar-change controls set.
        getCtrl().fetchUserSettings();
        return vw;
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            helper = (MyCircleProfileFragmentHelper)activity;
        } catch (ClassCastException e) {
            // Rethrows with a clearer message so a host without the helper interface fails at
            // attach time rather than on a later click.
            throw new ClassCastException("Activity must define MyCircleProfileFragmentHelper");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends remove mode, so member rows bind with hidden remove widgets when
        // the list next redraws.
        removeEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        logd("onResume");
        Activity parent = getActivity();
        if (parent instanceof MyCircleActivity) {
            MyCircleActivity activity = (MyCircleActivity) parent;
            // Set on every resume so the shared header shows this screen's title after returning
            // from another fragment.
            activity.getHeaderFragment().displayScreenTitle(R.string.mycircle_screen_title);
        }
    }

    @Override
    protected void updateView(Response response) {
        switch (response.getTaskKey()) {
            case FETCH_USER_SETTINGS: {
                UserSettings userSettings = (UserSettings)response.getData();
                updateInivtes();
                // Avatar changing is only ever switched on; passing false, as for Facebook
                // accounts, leaves the views untouched.
                setCanChangeAvatarImage(!userSettings.isFacebook());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the invite views from the fragment root, so getView() must be non-null. With 2
     * remaining invites, the title gets the formatted text for 2 and the send-more link is shown
     * and wired to the helper. With 0 or fewer, the text is still set but the link is removed with
     * GONE.
     */
    private void updateInivtes() {
        TextView invitesLeft = (TextView) getView().findViewById(R.id.mcpf_txvw_invites_left);
        View sendMoreInvites = getView().findViewById(R.id.mcpf_txvw_send_invites);
        if (invitesLeft == null || sendMoreInvites == null) {
            // layout has no invitation views
            return;
        }
        int remainingInvites = this.circleCntr.getMyCircle().getRemainingInvites();
        String invites = getString(R.string.mycircle_profile_invites_left, remainingInvites);
        invitesLeft.setText(invites);
        if (remainingInvites <= 0) {
            sendMoreInvites.setVisibility(View.GONE);
        } else {
            sendMoreInvites.setVisibility(View.VISIBLE);
            sendMoreInvites.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    helper.handleSendMoreInvitationsClicked();
                }
                
            });
        }
    }

    /**
     * Drops the membership row whose circle user id equals circleId; it needs the adapter built by
     * loadCircleInformation.
     */
    public void leftCircle(int circleId) {
    	adapter.leaveCircle(circleId);
    }

    public void loadMyAvatarImage(String path) {
        // Null or empty paths are ignored, which also keeps whatever image the avatar view already
        // shows.
        if (TextUtils.isEmpty(path) || mAvatarWrapper == null) { return; }
        // The path is stored on the wrapper before loadImage is called.
        mAvatarWrapper.setImagePath(path);
        loadImage(mAvatarWrapper, path);
    }

	/**
	 * Only enables: the click listeners go on both views and the set-avatar icon becomes visible.
	 */
	public void setCanChangeAvatarImage(boolean canChange) {
		if (canChange == true) {
			imgvwAvatar.setOnClickListener(handleChangeAvatar);
			imgvwSetAvatar.setVisibility(View.VISIBLE);
			imgvwSetAvatar.setOnClickListener(handleChangeAvatar);
		}
	}

	/**
	 * Only flags the avatar view as loading; the drawable itself is not touched here.
	 */
	public void clearMyAvatarImage() {
	    imgvwAvatar.setLoading(true);
    }

	/**
	 * On null input it only logs, leaving circleCntr, the adapter and the list unset. Otherwise
	 * the adapter is rebuilt from scratch as the friends header, one row per member, then a
	 * "helping" header and one row per membership when any exist. For example, 3 members and 2
	 * memberships give 1 + 3 + 1 + 2 = 7 rows.
	 */
	private void loadCircleInformation(CircleContainer circleInfo) {
        if (circleInfo == null) { 
            logd("invalid argument");
        } else {
            this.circleCntr = circleInfo;
            Circle myCircle = this.circleCntr.getMyCircle();
            logd("Loading information for userId/circleId " + myCircle.getUserId());
            txvwMyName.setText(myCircle.getUserName());
            // A live circle shows the partner name, label and underline and hides the share
            // button; a circle that is not live does the reverse.
            if (circleInfo.isMyCircleLive()) { 
            	txvwPartnerName.setVisibility(View.VISIBLE);
            	txvwLookingFor.setVisibility(View.VISIBLE);
            	vwPartnerNameUnderline.setVisibility(View.VISIBLE);
            	btnShareYourRings.setVisibility(View.GONE);
            	txvwPartnerName.setText(myCircle.getForName());
            } else {
            	txvwPartnerName.setVisibility(View.GONE);
            	txvwLookingFor.setVisibility(View.GONE);
            	vwPartnerNameUnderline.setVisibility(View.GONE);
            	btnShareYourRings.setVisibility(View.VISIBLE);
            }
            loadMyAvatarImage(myCircle.getAvatar());
            adapter = new ProfileAdapter(getActivity());
            adapter.addYourFriendsHeader();
            // Member count decides the Edit link: zero hides it in the header row.
            adapter.setInvitationCount(myCircle.getMembers().length);
            for (CircleMember member : myCircle.getMembers()) {
                adapter.addMyCircleMember(member);
            }
            if (circleCntr.getCircleMembershipCount() > 0) {
            	adapter.addHeader(getString(R.string.mycircle_helping));
            	for (Circle circle : circleCntr.getCircleMemberships()) {
            		adapter.addCircleMembership(circle);
            	}
            }
            listvw.setAdapter(adapter);
            // Only membership rows react, and the chosen circle's user id goes to the helper;
            // other rows are also disabled by isEnabled.
            listvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View vw, int pos, long id) {
                    ListItem selected = adapter.getItem(pos);
                    if (selected instanceof CircleMembershipItem) {
                        CircleMembershipItem item = (CircleMembershipItem)selected;
                        helper.handleYourHelpingCircleChosen(item.circle.getUserId());
                    }
                }
                
            });
        }
    }

    /**
     * Marker type for list rows; getView tells the row kinds apart with instanceof.
     */
    interface ListItem {}
    static class CircleMembershipItem implements ListItem {
        Circle circle;
        private CircleMembershipItem(Circle circle) { this.circle = circle; }

    }
    static class CircleMemberItem implements ListItem {
        CircleMember member;
        private CircleMemberItem(CircleMember member) { this.member = member; }
        public String toString() {
            return member.getName();
        }
    }

    static class YourFriendsHeaderItem implements ListItem { }
    static class HeaderItem implements ListItem {
        String hdrTxt;
        private HeaderItem(String hdrTxt) { this.hdrTxt = hdrTxt; }
    }
    /**
     * Keeps rows in its own items list instead of ArrayAdapter's storage, so getCount and getItem
     * are overridden to read it. getView inflates each row's layout itself.
     */
    class ProfileAdapter extends ArrayAdapter<ListItem> {
        private ArrayList<ListItem> items = new ArrayList<ListItem>();
        /**
         * Same string as Context.LAYOUT_INFLATER_SERVICE.
         */
        private static final String INFLATER_SVC = "layout_inflater";
        private LayoutInflater inflater;
        /**
         * Starts as the member count and is set to 0 by remove once no member row is left; it only
         * controls the Edit link.
         */
        private int invitationCount;
        public ProfileAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            inflater = (LayoutInflater) context.getSystemService(INFLATER_SVC);
        }
        public void setInvitationCount(int count) { this.invitationCount = count; }
        public void addYourFriendsHeader() { items.add(new YourFriendsHeaderItem()); }
        public void addHeader(String hdr) { items.add(new HeaderItem(hdr)); }
        public void addMyCircleMember(CircleMember member) {
            items.add(new CircleMemberItem(member));
        }
        public void addCircleMembership(Circle circle) {
            items.add(new CircleMembershipItem(circle));
        }
        /**
         * Scans every row and keeps the last matching membership. Only that one row is removed.
         * With no match, the list and display stay unchanged.
         */
        public void leaveCircle(int circleId) {
            ListItem itemToDelete = null;
            for (ListItem item : items) {
                if (item instanceof CircleMembershipItem) {
                    CircleMembershipItem membership = (CircleMembershipItem) item;
                    if (membership.circle.getUserId() == circleId) {
                    	itemToDelete = item;
                    }
                }
            }
            if (itemToDelete != null) {
            	items.remove(itemToDelete);
            	notifyDataSetChanged();
            }
        }
        /**
         * If no member row is left after the removal, invitationCount becomes 0 and the Edit link
         * hides on the next bind.
         */
        public void remove(int idx) {
        	// ArrayList.remove(int) removes by position. idx is the adapter position the widget
        	// captured at bind time, headers included, so row 0 is the friends header.
        	items.remove(idx);
        	boolean hasMember = false;
        	for (ListItem item : items) {
        		if (item instanceof CircleMemberItem) {
        			hasMember = true;
        		}
        	}
        	if (!hasMember) {
        		invitationCount = 0;
        	}
        	notifyDataSetChanged();
        }
        public int getCount() { return items.size(); }
        public ListItem getItem(int position) { return items.get(position); }
        public boolean isEnabled(int position) {
            // Only membership rows are clickable; header and member rows are disabled.
            return (getItem(position) instanceof CircleMembershipItem) ? true : false;
        }

        /**
         * Each branch reuses the recycled view only if its tag holds that row type's holder;
         * otherwise it inflates the row layout with no parent and caches a new holder in the tag.
         */
        public View getView(int position, View vw, ViewGroup parent) {
            ListItem item = getItem(position);

            // YourFriendsHeader
            if (item instanceof YourFriendsHeaderItem) { 
                YourFriendsHeaderHolder holder;
                if (vw != null && vw.getTag() instanceof YourFriendsHeaderHolder) {
                    holder = (YourFriendsHeaderHolder) vw.getTag(); 
                } else {
                    vw = inflater.inflate(R.layout.my_circle_profile_your_friends_header_list_item, null);
                    holder = new YourFriendsHeaderHolder();
                    holder.txvwSendMoreInvitations = (TextView) vw.findViewById(R.id.mcpyfhli_txvw_send_more_invitations);
                    holder.txvwInvitesLeft = (TextView) vw.findViewById(R.id.mcpyfhli_txvw_title);
                    holder.txvwEdit = (TextView) vw.findViewById(R.id.mcpyfhli_txvw_edit);
                    vw.setTag(holder);
                }
                // Phones fill the header row with the invite count and send-more link; tablets
                // skip this block. At zero or fewer invites only the link is hidden, with
                // INVISIBLE keeping its space, and the title text is left as it was.
                if (!AppUtils.isDeviceATablet()) {
                    int remainingInvites = circleCntr.getMyCircle().getRemainingInvites();
                    if (remainingInvites <= 0) { 
                        holder.txvwSendMoreInvitations.setVisibility(View.INVISIBLE);
                    } else {
                        String invitesLeft = getString(R.string.mycircle_profile_invites_left, remainingInvites);
                        holder.txvwInvitesLeft.setText(invitesLeft);
                        holder.txvwSendMoreInvitations.setVisibility(View.VISIBLE);
                        holder.txvwSendMoreInvitations.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                helper.handleSendMoreInvitationsClicked();
                            }
                        
                        });
                    }
                }
                // The listener flips remove mode and then rebinds all rows so every member row
                // shows or hides its remove widget.
                if (invitationCount == 0) {
                	holder.txvwEdit.setVisibility(View.GONE);
                } else {
                	holder.txvwEdit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toggleRemove();
							notifyDataSetChanged();
						} 
                	});
                }
            // A header divider to separate circle members
            // and circle memberships
            } else if (item instanceof HeaderItem) {
                HeaderItem hdr = (HeaderItem) item;
                HeaderHolder holder;
                if (vw != null && vw.getTag() instanceof HeaderHolder) {
                    holder = (HeaderHolder) vw.getTag();
                } else {
                    vw = inflater.inflate(R.layout.my_circle_profile_header_list_item, null);
                    holder = new HeaderHolder();
                    holder.txvwHeader = (TextView) vw.findViewById(R.id.mcphli_txvw_hdr);
                    vw.setTag(holder);
                }
                holder.txvwHeader.setText(hdr.hdrTxt);

            // a circle member - may have not accepted yet
            } else if (item instanceof CircleMemberItem) {
                CircleMemberItem member = (CircleMemberItem) item;
                CircleMemberHolder holder;
                if (vw != null && vw.getTag() instanceof CircleMemberHolder) {
                    holder = (CircleMemberHolder) vw.getTag();
                } else {
                    vw = inflater.inflate(R.layout.my_circle_profile_circle_member_list_item, null);
                    holder = new CircleMemberHolder();
                    holder.imgvwAvatar = (ImageView) vw.findViewById(R.id.mcpcmli_imgvw_avatar);
                    holder.txvwName = (TextView) vw.findViewById(R.id.mcpcmli_txvw_name);
                    holder.txvwInvitationState = (TextView) vw.findViewById(R.id.mcpcmli_txvw_state);
                    holder.txvwRemoveMember = (RemoveMemberWidget) vw.findViewById(R.id.mcpcmli_txvw_remove_member);
                    vw.setTag(holder);
                }
                Log.d(TAG, "avatar image source:" +member.member.getAvatar());

                // Members without an avatar path skip the image load and show no image.
                if (!TextUtils.isEmpty(member.member.getAvatar())) {
                    // A fresh wrapper is made on every bind, tying the load to the holder's
                    // current image view.
                    ImageWrapper wrapper = new AvatarImageWrapper(getActivity(), holder.imgvwAvatar, member.member.getAvatar());
                    loadImage(wrapper, member.member.getAvatar());
                } else {
                    holder.imgvwAvatar.setImageDrawable(null);
                }
                holder.txvwName.setText(member.member.getName());
                // Only the MEMBER state reads as joined in tiffany blue; every other state reads
                // as invited in black.
                if (member.member.getState() == CircleMember.MemberState.MEMBER) { 
                    holder.txvwInvitationState.setText(getString(R.string.mycircle_profile_state_joined));
                    holder.txvwInvitationState.setTextColor(getContext().getResources().getColor(R.color.tiffany_blue));
                } else {
                    holder.txvwInvitationState.setText(getString(R.string.mycircle_profile_state_invited));
                    holder.txvwInvitationState.setTextColor(getContext().getResources().getColor(R.color.black));
                }
                // Helper, position and member are reset on every bind, so a recycled widget
                // reports the row it now shows, not the one it was made for.
                holder.txvwRemoveMember.setRemoveMemberWidgetHelper(MyCircleProfileFragment.this);
                holder.txvwRemoveMember.setListIdx(position);
                holder.txvwRemoveMember.setCircleMember(member.member);
                // INVISIBLE, rather than GONE, keeps the row's layout width the same in and out of
                // remove mode.
                if (removeEnabled == true) {
                	holder.txvwRemoveMember.setVisibility(View.VISIBLE);
                } else {
                	holder.txvwRemoveMember.setVisibility(View.INVISIBLE);
                }
                
            // Another personal circle member for which I am sharing these rings
            } else if (item instanceof CircleMembershipItem) {
                CircleMembershipItem circle = (CircleMembershipItem) item;
                CircleMembershipHolder holder;
                if (vw != null && vw.getTag() instanceof CircleMembershipHolder) {
                    holder = (CircleMembershipHolder) vw.getTag();
                } else {
                    vw = inflater.inflate(R.layout.my_circle_profile_circle_membership_list_item, null);
                    holder = new CircleMembershipHolder();
                    holder.txvwName = (TextView) vw.findViewById(R.id.mcpcmsli_txvw_name);
                    holder.imgvwAvatar = (ImageView) vw.findViewById(R.id.mcpcmsli_imgvw_avatar);
                    vw.setTag(holder);
                }
                ImageWrapper wrapper = new AvatarImageWrapper(getActivity(), holder.imgvwAvatar, circle.circle.getAvatar());
                loadImage(wrapper, circle.circle.getAvatar());
                // Puts the circle's user name and its for-name into one formatted string.
                holder.txvwName.setText(getString(R.string.mycircle_a_for_b, circle.circle.getUserName(), circle.circle.getForName()));
            }
            return vw;
        }
    }

// ============================================================================
//  EVENT & HELPER HANDLERS
// ============================================================================
    public void toggleRemove() {
    	removeEnabled = !removeEnabled;
    }

    @Override
    public void handleRemoveMemberClicked(int listIdx, CircleMember member) {
    	getCtrl().removeMemberFromMyCircle(circleCntr.getMyCircle().getUserId(), member);
    	circleCntr.getMyCircle().incrementRemainingInvites();
    	adapter.remove(listIdx);
        super.trackingSendEvent("univite - share rings", "", "", 0L);
    }
    
    
// ============================================================================
//  ViewHolders
// ============================================================================
    static class YourFriendsHeaderHolder {
        TextView txvwSendMoreInvitations;
        TextView txvwInvitesLeft;
        TextView txvwEdit;
    }
    static class HeaderHolder {
        TextView txvwHeader;
    }
    static class CircleMemberHolder {
        ImageView imgvwAvatar;
        TextView txvwName;
        TextView txvwInvitationState;
        RemoveMemberWidget txvwRemoveMember;
    }
    static class CircleMembershipHolder {
        ImageView imgvwAvatar;
        TextView txvwName;
    }
}
