/*
 * Shows a list of products as RecyclerView cards, each with an image loaded through Picasso, the
 * name, a price in rupiah and an optional discount. The caller hands in the backing list, and the
 * adapter changes that same list directly through add, remove, update and clear, notifying the
 * RecyclerView after each change. onBindViewHolder works out the price shown from the product's
 * sale price, discount value and discount type. Taps on a card's image go to the listener set with
 * setOnItemClickListener, which must be set before any image is tapped.
 */
package com.norritec.app.eqioz.online.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Product;
import com.norritec.myutils.StringFunc;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EqiozProductHomeRecyclerViewAdapter extends RecyclerView.Adapter<EqiozProductHomeRecyclerViewAdapter.DataObjectHolder> {

    /**
     * Backing list shared with the caller; every mutator below edits it in place, so outside
     * changes also need a notify call.
     */
    private ArrayList<Product> products;
    private Context mContext;

    private OnMyItemClickListener onMyItemClickListener;

    public interface OnMyItemClickListener {
        void onItemClick(Product product);
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public EqiozProductHomeRecyclerViewAdapter(Context context, ArrayList<Product> products) {
        this.mContext = context;
        this.products = products;
    }

    /**
     * Notifies each position one by one, so every visible card is rebound with current data, such
     * as a changed theme color; an empty list sends no notification.
     */
    public void refresh() {
        int listSize = this.products.size();
        if (listSize > 0) {
            for (int i=0; i<listSize; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public EqiozProductHomeRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself; the
        // parent is still passed so the layout params resolve.
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.eqioz_a_product_home_recycler_view_adapter, parent, false);
        EqiozProductHomeRecyclerViewAdapter.DataObjectHolder dataObjectHolder = new EqiozProductHomeRecyclerViewAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(EqiozProductHomeRecyclerViewAdapter.DataObjectHolder holder, final int position) {
        final Product product = this.products.get(position);

        if (!TextUtils.isEmpty(product.getImage())) {
            // The image URL is the product image host, then the prefix "100_", then the file name.
            Picasso.with(mContext)
                    .load(EqiozConfig.APP_HOST_IMAGE_PRODUCT + "100_" + product.getImage())
                    .error(R.drawable.product_default)
                    .placeholder(R.drawable.product_loading)
                    .into(holder.image);
        } else {
            // Cancels any load still pending on this recycled ImageView so an earlier product's
            // image cannot land on it after the default is set.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.product_default);
        }

        // Colors are read again on every bind, so a theme color change shows after refresh().
        String color      = EqiozUtils.getColor(mContext);
        int colorPrimary  = EqiozUtils.getColorPrimary(color);
        int colorPrimaryD = EqiozUtils.getColorPrimaryDark(color);
        int colorPrimaryB = EqiozUtils.getColorPrimaryBlack(color);

        holder.name.setTextColor(colorPrimaryB);
        holder.currency.setTextColor(colorPrimaryB);
        holder.price.setTextColor(colorPrimaryD);
        holder.unit.setTextColor(colorPrimaryB);
        holder.priceBeforeDiscount.setTextColor(colorPrimary);

        holder.name.setText(product.getName());
        // Sets the undiscounted sale price first; the discount branches below overwrite it with
        // the net price.
        holder.price.setText(StringFunc.toRupiah(product.getSalePrice()));
        holder.unit.setText("/" + product.getUnit());
        holder.name.setSelected(true);

        // A zero or negative discount value counts as no discount, and both the discount label and
        // the struck-through old price are hidden.
        if (product.getDiscountValue() > 0) {
            // Only the exact string "PERCENT" selects the percentage path; any other type treats
            // the value as an amount taken off the price.
            if (product.getDiscountType().equals("PERCENT")) {
                holder.discount.setText(StringFunc.toStrIND(product.getDiscountValue(), 2) + "%");

                // Passes the discount value and 100.0 to diBagi, passes that result and the sale
                // price to diKali, then passes the sale price and that product to diKurangi to get
                // the net price shown.
                double diskon    = StringFunc.diBagi(product.getDiscountValue(), 100.0);
                double discPrice = StringFunc.diKali(diskon,product.getSalePrice());
                double harnet    = StringFunc.diKurangi(product.getSalePrice(), discPrice);

                holder.price.setText(StringFunc.toRupiah(harnet));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                // The strike-through flag is only ever added, never cleared; a recycled holder
                // showing an undiscounted product hides this view instead.
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.discount.setVisibility(View.VISIBLE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
            } else {
                holder.discount.setText("-" + StringFunc.toStrIND(product.getDiscountValue(), 2));
                double discPrice = product.getDiscountValue();
                double harnet    = StringFunc.diKurangi(product.getSalePrice(), discPrice);
                holder.price.setText(StringFunc.toRupiah(harnet));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The amount-off label is filled in but kept hidden, so only the old and new
                // prices show for this type.
                holder.discount.setVisibility(View.GONE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
            }
        } else {
            holder.discount.setVisibility(View.GONE);
            holder.priceBeforeDiscount.setVisibility(View.GONE);
        }

        // Only the image responds to taps; the listener captures this position's product so the
        // tap reports the product that was bound here.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyItemClickListener.onItemClick(product);
            }
        });
    }

    /**
     * Same as remove(int); the index must be within the list or remove throws.
     */
    public void deleteItem(int index) {
        products.remove(index);
        notifyItemRemoved(index);
    }

    public void clear() {
        this.products.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.products.size();
    }

    /**
     * Linear scan matching on uxid; each stored product's uxid is the receiver of equals, so
     * stored products need a non-null uxid.
     */
    public boolean exists(String productUxid) {
        boolean found = false;
        for (int i = 0; i < products.size(); i++) {
            Product product  = products.get(i);
            String productId = product.getUxid();
            if (productId.equals(productUxid)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Replaces only the first product with the same uxid; if none matches the list is unchanged
     * but the whole list is still refreshed.
     */
    public void update(Product product) {
        for (int i = 0; i < products.size(); i++) {
            Product productD = products.get(i);
            String productId = productD.getUxid();
            if (productId.equals(product.getUxid())) {
                products.set(i,product);
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        products.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Product model) {
        products.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * The position is the size before insertion, so the new product is appended and its index is
     * reported.
     */
    public void add(Product model) {
        int position = this.products.size();
        products.add(position, model);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    /**
     * Looks up the row views once per holder so binding avoids repeated findViewById calls; the
     * item view's clicks go to this holder's onClick.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        ImageView image;
        TextView  currency, name, price, unit, discount, priceBeforeDiscount;

        public DataObjectHolder(View itemView) {
            super(itemView);
            image                 = (ImageView) itemView.findViewById(R.id.image);
            currency              = (TextView)  itemView.findViewById(R.id.currency);
            name                  = (TextView)  itemView.findViewById(R.id.name);
            price                 = (TextView)  itemView.findViewById(R.id.price);
            unit                  = (TextView)  itemView.findViewById(R.id.unit);
            discount              = (TextView)  itemView.findViewById(R.id.discount);
            priceBeforeDiscount   = (TextView)  itemView.findViewById(R.id.priceBeforeDiscount);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

    }
}
