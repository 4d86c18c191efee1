/*
 * Tablet layout that shows up to seven items in one scrolling view, with fixed slots for a header,
 * description and image. onCreateView finds each slot's views by resource names built from the
 * slot number and sends a single /about tracking view. loadData fills slots in item order, loads
 * each item's tablet image under the CLOUDFRONT base, sets legal text from the first item only and
 * makes the root visible.
 */
package com.bravafen.engagement.ui.tiffanydifference;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.AppUtils;
import com.bravafen.engagement.R;
import com.bravafen.engagement.ResourcesURLHelper;
import com.bravafen.engagement.URLHelper;
import com.bravafen.engagement.model.JsonResultTiffanyDifference;
import com.bravafen.engagement.model.JsonResultTiffanyDifferenceItem;
import com.bravafen.engagement.ui.BaseFragment;

public class TiffanyDifferenceVerticalScrollFragment extends BaseFragment implements TiffanyDifferenceDataHandler {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.tiffdiff_vertical_scroll_fragment, container, false);

        // Kept so loadViews can make the root visible once data is shown.
        vwRoot = vw.findViewById(R.id.tdvsf_vw_root);

        // Slots 0 to 6 match the seven-entry arrays below; loadData never fills more.
        saveViews(vw, 0);
        saveViews(vw, 1);
        saveViews(vw, 2);
        saveViews(vw, 3);
        saveViews(vw, 4);
        saveViews(vw, 5);
        saveViews(vw, 6);

        legal = (TextView) vw.findViewById(R.id.tcw_txvw_legal0);
        tdvw_img0 = (ImageView) vw.findViewById(R.id.tdvw_img0);

        // Tracked once per view creation rather than once per item.
        super.trackingSendView("/about");

        return vw;
    }
    private View vwRoot;
    private ImageView imgvwPlayArrow1;
    private ImageView imgvwPlayArrow2;
    private ImageView tdvw_img0;
    /**
     * Seven slots; loadData stops at hdrs.length even when more items arrive.
     */
    private TextView[] hdrs = new TextView[7];
    private TextView[] content = new TextView[7];
    private ImageView[] imgs = new ImageView[7];
    private TextView legal;

    private void saveViews(View vw, int idx) {
        // Ids are resolved by name at runtime, so slot 3 looks up tdvw_txvw_hdr3,
        // tdvw_txvw_description3 and tdvw_img3; getActivity must be attached, as it is during
        // onCreateView.
        hdrs[idx] = (TextView) vw.findViewById(getResources().getIdentifier("tdvw_txvw_hdr"+idx, "id", getActivity().getPackageName()));
        content[idx] = (TextView) vw.findViewById(getResources().getIdentifier("tdvw_txvw_description" + idx, "id",
                getActivity().getPackageName()));
        imgs[idx] = (ImageView) vw.findViewById(getResources().getIdentifier("tdvw_img" + idx, "id",
                getActivity().getPackageName()));
    }

    private void loadViews(int idx, JsonResultTiffanyDifference items) {
        // Reads the item at idx, so items must hold an entry there.
        JsonResultTiffanyDifferenceItem item = items.items.get(idx);

        hdrs[idx].setText(item.header);
        content[idx].setText(item.content);
        URLHelper urlHelper = new ResourcesURLHelper();
        String prefix = urlHelper.getURL(URLHelper.URLType.CLOUDFRONT);
        // Uses tabletimg rather than the img field the phone cards use.
        loadImage(imgs[idx], prefix + item.tabletimg);

        // Handle special case for page 1
        if (idx == 0) {
            // Only the first item's legal text is shown; the italic typeface is applied only when
            // there is text.
            if (item.legal != null) {
                legal.setText(item.legal);
                legal.setTypeface(AppUtils.getTiffayItalicTypeface());
            }
        }

        // The root stays as the layout leaves it until the first item is loaded.
        vwRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadData(JsonResultTiffanyDifference data) {
        if (data != null) {
            // Fills one slot for each entry in items, up to the seven slots of the layout.
            for (int i = 0; i < data.items.size() && i < hdrs.length; i++) {
                loadViews(i, data);
            }
        }
    }

    /**
     * Same as the phone fragment: opens the link as video/mp4 and tracks the link's last path
     * segment.
     */
    public void playVideo(String videoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse(videoUrl);
        intent.setDataAndType(data, "video/mp4");
        startActivity(intent);
        super.trackingSendEvent("video - about", Uri.parse(videoUrl).getLastPathSegment(), "", 0L);
    }
}
