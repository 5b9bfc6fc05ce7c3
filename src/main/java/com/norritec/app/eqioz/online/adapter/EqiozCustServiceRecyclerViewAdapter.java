/*
 * Feeds a RecyclerView with customer-service entries from a caller-supplied ArrayList, which it
 * shares rather than copies. Each row shows a photo loaded through Picasso, a name tinted with a
 * color taken from EqiozUtils, and a rating parsed from the entry's string field. Insertions and
 * removals use item-level notify calls so RecyclerView can animate just those rows, while update
 * and clear redraw everything. Taps on the photo go to the listener set through
 * setOnItemClickListener.
 */
package com.norritec.app.eqioz.online.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.CustService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EqiozCustServiceRecyclerViewAdapter extends RecyclerView.Adapter<EqiozCustServiceRecyclerViewAdapter.DataObjectHolder> {

    private OnMyItemClickListener onMyItemClickListener;
    private ArrayList<CustService> custServices;
    private Context mContext;

    public void setOnItemClickListener(
            OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public interface OnMyItemClickListener {
        void onItemClick(CustService custService);
    }

    public EqiozCustServiceRecyclerViewAdapter(Context context, ArrayList<CustService> custServices) {
        this.mContext = context;
        this.custServices = custServices;
    }

    /**
     * Marks each row changed one index at a time, which reruns onBindViewHolder and so reads the
     * name color again; an empty list does nothing.
     */
    public void refresh(){
        final int size = custServices.size();
        if (size > 0) {
            for(int i = 0; i < size; i++){
                notifyItemChanged(i);
            }
        }
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView image;
        TextView name;
        RatingBar ratingBar;

        public DataObjectHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            name = (TextView) itemView.findViewById(R.id.name);
            ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * Inflates the row against parent without attaching it, so the row gets the RecyclerView's
     * layout params, and wraps it in a holder that caches its three views.
     */
    @Override
    public EqiozCustServiceRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent,
                                                                       int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eqioz_a_custservice_recycler_view_adapter, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        
        final CustService custService = custServices.get(position);
        
        // A non-empty photo name gets the "100_" prefix and is appended to the user image host;
        // otherwise the default drawable is shown.
        if(!TextUtils.isEmpty(custService.getPhoto())){
            Picasso
            .with(mContext)
            .load(EqiozConfig.APP_HOST_IMAGE_USER + "100_" + custService.getPhoto())
            .error(R.drawable.customer_service)
            .placeholder(R.drawable.customer_service)
            .into(holder.image);
        } else {
            // Cancelling first stops a load started for this holder's previous entry from
            // replacing the default image after the holder is recycled.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.customer_service);
        }
        
        //Color
        String color = EqiozUtils.getColor(mContext);

        // The color is looked up on every bind, so a refresh picks up a changed setting.
        int colPrimaryBlack = EqiozUtils.getColorPrimaryBlack(color);

        holder.name.setTextColor(colPrimaryBlack);

        holder.name.setText(custService.getRealname());
        // Selecting the TextView is what lets a marquee ellipsis scroll, if the layout enables
        // one.
        holder.name.setSelected(true);

        // Ratings come in as strings and are parsed on each bind; "3.5" sets the bar to 3.5.
        Float rating = Float.parseFloat(custService.getRating());
        holder.ratingBar.setRating(rating);

        // Only the photo opens an entry, and a listener must already be set before a photo is
        // tapped.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyItemClickListener.onItemClick(custService);
            }
        });
        
    }

    public void clear() {
        custServices.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the same value as getItemCount, for callers outside RecyclerView.
     */
    public int getCount() {
        return custServices.size();
    }

    public boolean exists(String custServiceUxid) {
        boolean exists = false;
        for (int i = 0; i < custServices.size(); i++) {
            CustService custService = custServices.get(i);
            String custServiceUxidX = custService.getUxid();
            if (custServiceUxidX.equals(custServiceUxid)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Replaces the first entry with a matching uxid in place and redraws the whole list.
     */
    public void update(CustService custService) {
        for (int i = 0; i < custServices.size(); i++) {
            CustService custServiceU = custServices.get(i);
            String custServiceUxidD = custServiceU.getUxid();
            if (custServiceUxidD.equals(custService.getUxid())) {
                custServices.set(i, custService);
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes by index and uses notifyItemRemoved so only that row animates out; the index must be
     * between 0 and size minus one.
     */
    public void remove(int index) {
        custServices.remove(index);
        notifyItemRemoved(index);
    }

    public void add(int position, CustService item) {
        custServices.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Appends at position size, for example the fourth slot of a three-entry list, and announces
     * only that insertion.
     */
    public void add(CustService item) {
        int position = custServices.size();
        custServices.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return custServices.size();
    }
}
