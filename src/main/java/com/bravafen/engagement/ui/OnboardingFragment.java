/*
 * Shows one page of an onboarding sequence, whose data travels in the fragment arguments so the
 * system can rebuild the page after destroying it. onCreate reads the index, page array and height
 * back out. onCreateView picks a layout by device size and index. onActivityCreated fills that
 * layout from onboardingList[index], loading the background from the server URL plus the page's
 * image path. On tablets it also colours the text and shifts the content block vertically by the
 * page's alignment; Android runs these callbacks in this order, and each relies on state the one
 * before it set.
 */
package com.bravafen.engagement.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.ImgCacheHelper;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.model.Onboarding;

public class OnboardingFragment extends BaseFragment {
	
	private static final String TAG = OnboardingFragment.class.getName();
	
	private Onboarding[] onboardingList;
	private int index;
	private View layout;
	private ImageView background;
	private TextView title;
	private TextView description;
	private RelativeLayout content;
	private ResourcesURLHelper urlHelper;
	/**
	 * Height used on tablets to place the content block for "middle" and "bottom" alignment.
	 */
	private float height; 
	
	/** The system re-creates a restored page with this constructor; its data is in the arguments. */
	public OnboardingFragment() {
	}

	/**
	 * Everything goes into the arguments bundle rather than fields, because a restored fragment is
	 * rebuilt with the empty constructor and keeps only its arguments. The whole page array must
	 * be serializable.
	 */
	public OnboardingFragment (int index, Onboarding[] onboardingList, float height) {
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putSerializable("onboardingList", onboardingList);
		args.putFloat("height", height);
		setArguments(args);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(AppUtils.isDeviceATablet()) {
        	boolean large = container.getContext().getResources().getBoolean(R.bool.is_large_tablet);
        	if(large) {
	        	layout = inflater.inflate(R.layout.onboarding_tablet, container, false);
        	}
        	else {
	        	// index is already set here because onCreate runs before onCreateView; on small
	        	// tablets the page at index 1 gets its own layout.
	        	if (index == 1){
	        		layout = inflater.inflate(R.layout.onboarding_tablet_small, container, false);
	        	}else{
	        		layout = inflater.inflate(R.layout.onboarding_tablet, container, false);
	        	}
        	}
		}
		else {
			layout = inflater.inflate(R.layout.onboarding_phone, container, false);
		}
        
        return layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		index = getArguments().getInt("index");
		onboardingList = (Onboarding[]) getArguments().getSerializable("onboardingList");
		height = getArguments().getFloat("height");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // layout is the view inflated in onCreateView, so this must run after it.
	    background = (ImageView) layout.findViewById(R.id.background);
	    title = (TextView) layout.findViewById(R.id.title);
	    description = (TextView) layout.findViewById(R.id.description);
	    Onboarding page = onboardingList[index];
	    urlHelper = new ResourcesURLHelper();
	   if(AppUtils.isDeviceATablet()) {    
			ImgCacheHelper.displayImage(urlHelper.getCloudfrontServerURL() + page.getTabletImage(), background);
			title.setText(page.getHeader());
			// The colour string must be in a format Color.parseColor accepts, or it throws
			// IllegalArgumentException.
			title.setTextColor(Color.parseColor(page.getColor()));
			description.setText(page.getBody());
			description.setTextColor(Color.parseColor(page.getColor()));
			content = (RelativeLayout) layout.findViewById(R.id.content);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
			// Starts at the top offset, so an alignment other than top, middle or bottom keeps it;
			// the alignment value must not be null.
			int marginTop = (int) this.getResources().getDimension(R.dimen.onboarding_margin_position_top);
			if(page.getTabletVerticalAlign().equals("top")) {
				marginTop = (int) this.getResources().getDimension(R.dimen.onboarding_margin_position_top);
			}
			else if(page.getTabletVerticalAlign().equals("middle")) {
				// For example, height 1000 and a middle dimension of 150 give a top margin of 500
				// - 150 = 350, truncated to int.
				marginTop = (int) (height/2 - this.getResources().getDimension(R.dimen.onboarding_margin_position_middle));
			}
			else if(page.getTabletVerticalAlign().equals("bottom")) {
				// For example, height 1000 and a bottom dimension of 300 put the content at 700.
				marginTop = (int) (height - this.getResources().getDimension(R.dimen.onboarding_margin_position_bottom));
			}
			lp.setMargins(0, marginTop, 0, 0);
			content.setLayoutParams(lp);
		}
		else {             
			// Phones use the phone image and keep the text colours and position from the layout.
			ImgCacheHelper.displayImage(urlHelper.getCloudfrontServerURL() + page.getImage(), background);
			title.setText(page.getHeader());
			description.setText(page.getBody());
		}
	}

}
