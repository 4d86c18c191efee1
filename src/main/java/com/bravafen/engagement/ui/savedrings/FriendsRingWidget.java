/*
 * Compound view for one friend's ring: it inflates its own layout into itself and shows the
 * friend's name and ring image. The owner must set a FriendsRingWidgetHelper. The helper both
 * loads the ring image and receives the circle when the widget is tapped.
 */
package com.bravafen.engagement.ui.savedrings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.engagement.R;
import com.bravafen.engagement.model.Circle;

public class FriendsRingWidget extends LinearLayout {
    
    private Circle friendsCircle;
    private TextView txvwName;
    private TextView txvwSubtxt;
    private ImageView imgvwRing;
   
    private FriendsRingWidgetHelper helper;
    
    public FriendsRingWidget(Context context) {
	this(context, null);
    }
    
    public FriendsRingWidget(Context context, AttributeSet attrs) {
	super(context, attrs);
	inflate(context, R.layout.friends_ring_widget, this);
	txvwName = (TextView) findViewById(R.id.fr_txvw_name);
	txvwSubtxt = (TextView) findViewById(R.id.fr_txvw_subtxt);
	imgvwRing = (ImageView) findViewById(R.id.fr_imgvw_ring);
	
	// A tap before setInfo passes a null circle; a tap with no helper set is ignored.
	setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View view) {
		if(helper != null) {
		    helper.handleFriendSelected(friendsCircle);
		}
	    }
	});
    }
    
    public void setFriendsRingWidgetHelper(FriendsRingWidgetHelper help) {
	helper = help;
    }
    
    public void setInfo(Circle friendsCircle) {
	this.friendsCircle = friendsCircle;
	
	// The image is fetched only if the helper is already set, so setFriendsRingWidgetHelper must
	// come before setInfo.
	if(helper != null) 
	    helper.fetchRingImg(imgvwRing, friendsCircle.getDisplayRingImg());
	
	txvwName.setText(getContext().getString(R.string.friends_rings, friendsCircle.getUserName()));
	
	// The subtitle is hidden but keeps its space in the layout.
	txvwSubtxt.setVisibility(INVISIBLE);
    }
    
    public interface FriendsRingWidgetHelper {
	public void handleFriendSelected(Circle friendsCircle);
	
	public void fetchRingImg(ImageView imgvw, String ringImgUrl);
    }
    

}
