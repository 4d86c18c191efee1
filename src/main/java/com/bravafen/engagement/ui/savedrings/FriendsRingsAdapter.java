/*
 * Feeds a RecyclerView grid with ring items, each either a friend's circle or a single
 * no-saved-rings placeholder. The item's type picks the layout in onCreateViewHolder and the
 * branch in onBindViewHolder. Only friend items are bound: they show the friend's name with a
 * saved ring count and load the friend's avatar. Callers fill the list through addCircles,
 * addItem, indicateNoRingsSaved and clear. None of these notify the RecyclerView, so the caller
 * must call notifyDataSetChanged afterwards. Taps on an avatar go through handleFriendSelected to
 * the RingClickHelper.
 */
package com.bravafen.engagement.ui.savedrings;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.R;
import com.bravafen.engagement.model.Circle;
import com.bravafen.engagement.ui.ImageLoader;
import com.bravafen.engagement.ui.ImageWrapper;
import com.bravafen.engagement.ui.mycircle.AvatarImageWrapper;
import com.bravafen.engagement.ui.widget.TCOTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Grid adapter showing the saved rings circles of friends.
 */
public class FriendsRingsAdapter extends RecyclerView.Adapter<FriendsRingsAdapter.ViewHolder> 
	implements FriendsRingWidget.FriendsRingWidgetHelper {

    private static final String TAG = FriendsRingsAdapter.class.getName();
    private static final boolean DEBUG = true; 
    
    private static void logd(String msg) {
	if(DEBUG) {
	    Log.d(TAG, msg);
	}
    }

    public interface RingClickHelper {
	public void handleYourRingClicked(int circleId, String pickedRingSku);
	public void handleFriendsRingClicked(int circleId, String name, String pickedRingSku);
    }

    /**
     * Held weakly so the adapter doesn't keep the activity alive; get returns null once the
     * activity is collected.
     */
    private final WeakReference<Activity> activityRef;
    private RingClickHelper clickHelper;
    private ImageLoader imageLoader;

    /**
     * Backing list; a grid position is the index in this list.
     */
    private ArrayList<RingItem> items = new ArrayList<RingItem>();

    /**
     * These are the view-type ids from getItemViewType.
     */
    public static final int TYPE_FRIENDS_RINGS = 2;
    public static final int TYPE_NO_SAVE = 3;

    /**
     * The stored item decides the view type, so friend rows and the placeholder get different
     * layouts.
     */
    @Override
    public int getItemViewType(int position) {
	return items.get(position).getType();
    }

    @Override
    public FriendsRingsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	View v = null;
	// Only the two types reported by the item classes are handled.
	switch(viewType) {
	case TYPE_FRIENDS_RINGS:
	    v = View.inflate(parent.getContext(), R.layout.friends_ring_widget, null);
	    break;
	case TYPE_NO_SAVE:
	    v = View.inflate(parent.getContext(), R.layout.saved_rings_dashboard_no_saved_rings_list_item, null);
	    break;
	}
	return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(final FriendsRingsAdapter.ViewHolder holder, int position) {
	final RingItem item = items.get(position);

	switch(item.getType()) {
	case TYPE_FRIENDS_RINGS:
	    FriendsItem friendsItem = (FriendsItem)item;

	    // Rows missing a circle or the expected views are left unbound.
	    if(friendsItem != null && friendsItem.circle != null && 
		    holder.txt != null && holder.img != null) {
		Circle circleInfo = friendsItem.circle;
		// The text is the formatted friend's-rings string plus the saved ring count in
		// parentheses; a count of 3 appends " (3)".
		holder.txt.setText(holder.txt.getContext().getString(R.string.friends_rings, circleInfo.getUserName()) + " (" + circleInfo.getSavedRingCount() + ")");

		// The activity from the weak reference may be null here if it has already been collected.
		ImageWrapper wrapper = new AvatarImageWrapper(activityRef.get(), holder.img, 
			circleInfo.getAvatar());
		imageLoader.loadImage(wrapper, circleInfo.getAvatar());
		// A new listener is set on each bind, so a recycled row reports the circle it now shows.
		holder.img.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
			handleFriendSelected(((FriendsItem) item).circle);
		    }
		});
	    }	 
	}
    }

    @Override
    public int getItemCount() {
	return items.size();
    }

    public interface RingItem {
	int getType();
    }


    private static class NoRingsSavedItem implements RingItem {
	@Override
	public int getType() {
	    return TYPE_NO_SAVE;
	}	
    }

    private static class FriendsItem implements RingItem {
	Circle circle;

	public FriendsItem(Circle circle) {
	    this.circle = circle;
	}

	@Override
	public int getType() {
	    return TYPE_FRIENDS_RINGS;
	}
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
	private final ImageView img;
	private final TextView txt;
	private final TCOTextView ctaTxt;

	public ViewHolder(View v, int viewType) {
	    super(v);

	    // The call-to-action view is looked up for every type; the image and name views are looked
	    // up only for friend rows.
	    ctaTxt = (TCOTextView) v.findViewById(R.id.srdnsrli_goto_browser);

	    if (viewType == TYPE_FRIENDS_RINGS) {
		img = (ImageView) v.findViewById(R.id.fr_imgvw_ring);
		txt = (TextView) v.findViewById(R.id.fr_txvw_name);	
	    } else {
		img = null;
		txt = null;
	    }
	}
    }

    /**
     * Appends one FriendsItem per circle in array order and keeps the existing items.
     */
    public void addCircles(Circle[] friendsCircles) {
	for(Circle circle : friendsCircles) {
	    FriendsRingsAdapter.FriendsItem item = new FriendsRingsAdapter.FriendsItem(circle);
	    items.add(item);
	}
    }

    public FriendsRingsAdapter(Activity activity, Circle myCircle, 
	    RingClickHelper clickHelper, ImageLoader imgLoader) {
	this.activityRef = new WeakReference<>(activity);
	this.clickHelper = clickHelper;
	this.imageLoader = imgLoader;
    }

    /**
     * Replaces every item with one placeholder, so the grid shows only the no-saved-rings row.
     */
    public void indicateNoRingsSaved() {
	this.clear();
	RingItem noSavedRings = new NoRingsSavedItem();
	addItem(noSavedRings);
    }

    public void addItem(RingItem item) {
	items.add(item);
    }

    public void clear() {
	items.clear();
    }

    /**
     * Lets FriendsRingWidget load a ring image straight into its ImageView.
     */
    @Override
    public void fetchRingImg(ImageView imgvw, String ringImgUrl) {
	imageLoader.loadImage(imgvw, ringImgUrl);
    }
    
    /**
     * The friend's user id goes in as the circleId argument of the click helper, together with the
     * friend's name and picked ring SKU.
     */
    @Override
    public void handleFriendSelected(Circle circle) {
	clickHelper.handleFriendsRingClicked(circle.getUserId(), 
		circle.getUserName(), circle.getPickedRingSku());
    }
}
