/*
 * ListView adapter for the user's own saved rings. Each row shows the ring's name, a carat or size
 * line that depends on the product type, a photo count and the ring image. Rows are recycled
 * through a ViewHolder kept in the view's tag, so getView resets every field it might have set for
 * an earlier ring. The image comes from the ImageLoader given to the constructor.
 */
package com.bravafen.engagement.ui.savedrings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.engagement.R;
import com.bravafen.engagement.model.Ring;
import com.bravafen.engagement.ui.ImageLoader;

import java.util.List;

public class SavedRingListAdapter extends ArrayAdapter<Ring> {

    private static final int RESOURCE = R.layout.saved_rings_my_rings_list_item;
    private static final String INFLATER_SVC = Context.LAYOUT_INFLATER_SERVICE;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    

    /**
     * The inflater comes from the context that super has just stored.
     */
    public SavedRingListAdapter(Context context, List<Ring> rings, ImageLoader imgLoader) {
        super(context, R.layout.saved_rings_my_rings_list_item, rings);
        this.inflater = (LayoutInflater)getContext().getSystemService(INFLATER_SVC);
        this.imageLoader = imgLoader;
    }
    
    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
	ViewHolder holder;
        // Only a new row is inflated and has its child views looked up; recycled rows reuse the
        // cached holder.
        if(rowView == null) {
            rowView = inflater.inflate(RESOURCE, null);
            
            holder = new ViewHolder();
            holder.txvwName = (TextView)rowView.findViewById(R.id.mrli_txvw_name);
            holder.txvwCarats = (TextView)rowView.findViewById(R.id.mrli_txvw_carats);
            holder.txvwLikes = (TextView)rowView.findViewById(R.id.mrli_txvw_likes);
            holder.txvwPhotos = (TextView)rowView.findViewById(R.id.mrli_txvw_photos);
            holder.txvwComments = (TextView)rowView.findViewById(R.id.mrli_txvw_comments);
            holder.imgvw = (ImageView)rowView.findViewById(R.id.mrli_imgvw_ringimg);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder)rowView.getTag();
        }
        
        Ring ring = this.getItem(position);
        String caratWt = ring.getCaratWeight();
        // A null or empty carat weight leaves the carat text empty.
        holder.txvwCarats.setText("");
        if(caratWt != null && !caratWt.equals("")) {
            String description = "";
            // getProductType must not be null here. The same caratWt value is shown as carats for
            // engagement rings and as a ring size for wedding rings. Any other type leaves the
            // text empty.
            if (ring.getProductType().equals("engagement")) {
                description = getContext().getResources()
                        .getString(R.string.carat, caratWt);
                holder.txvwCarats.setText(description);
            }
            if (ring.getProductType().equals("wedding")) {
                description = getContext().getResources()
                        .getString(R.string.ring_size, caratWt);
                holder.txvwCarats.setText(description);
            }
            if (ring.getProductType().equals("pairs")) {
                description = "";
                holder.txvwCarats.setText(description);
            }
        }
        // Likes and comments are always hidden. The photo count shows only when positive: 4 photos
        // shows "4", while 0 hides the field.
        holder.txvwLikes.setVisibility(View.GONE);
        if(ring.getPhotosCount() > 0) {
            holder.txvwPhotos.setVisibility(View.VISIBLE);
            holder.txvwPhotos.setText(ring.getPhotosCount()+"");
        } else {
        	holder.txvwPhotos.setVisibility(View.GONE);
        }
        holder.txvwComments.setVisibility(View.GONE); // comment count is not shown
        
        // A null name leaves the name text empty.
        if(ring.getName() != null)
            holder.txvwName.setText(ring.getName().trim());
        else
            holder.txvwName.setText("");
        
        // Clearing the image first keeps a recycled row from showing the previous ring while the
        // new image loads.
        holder.imgvw.setImageResource(0);
        imageLoader.loadImage(holder.imgvw, ring.getImgPath());
        
        return rowView;
    }
    
    /**
     * Caches a row's child views, kept as the row view's tag.
     */
    private static class ViewHolder {
        TextView txvwName;
        TextView txvwCarats;
        TextView txvwLikes;
        TextView txvwPhotos;
        TextView txvwComments;
        ImageView imgvw;
    }
    
    /**
     * Lets a caller supply the SKU of the currently picked ring.
     */
    public interface RingAdapterHelper {
        public String getPickedRingSku();
    }
}
