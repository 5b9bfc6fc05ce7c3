/*
 * Binds Product items from a caller-supplied ArrayList into RecyclerView rows showing an image,
 * name, price per unit and, when a discount applies, the reduced price beside the struck-through
 * original. onBindViewHolder recomputes theme colours and prices on each bind, so refresh, which
 * rebinds every row, reapplies them. Mutators edit the shared list and send either single-item
 * insert and remove notifications or a full data-set change. A tap on a row's image hands that
 * product to a listener kept in a static field shared by all instances of this adapter.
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

public class EqiozProductDiscountRecyclerViewAdapter
        extends RecyclerView.Adapter<EqiozProductDiscountRecyclerViewAdapter.DataObjectHolder> {
    private Context                         mContext;
    private ArrayList<Product>              products;
    /**
     * Static: the last listener set through any instance receives image taps from every instance.
     */
    private static OnMyItemClickListener    onMyItemClickListener;

    public interface OnMyItemClickListener {
        void onItemClick(Product product);
    }

    public void setOnItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        EqiozProductDiscountRecyclerViewAdapter.onMyItemClickListener = onMyItemClickListener;
    }

    public EqiozProductDiscountRecyclerViewAdapter(Context context, ArrayList<Product> products){
        this.mContext = context;
        this.products = products;
    }

    /**
     * Rebinds each row in place by notifying a change for indices 0 to size-1 without changing the
     * item count; an empty list sends nothing.
     */
    public void refresh() {
        int total = this.products.size();
        if (total > 0) {
            for (int i=0; i<total; i++) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout resource, whatever viewType is passed.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.eqioz_a_product_etalase_recycler_view_adapter, parent, false);
        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {

        final Product product = products.get(position);
        // The URL is the product image host followed by "100_" and the stored image name; the
        // error and placeholder drawables cover failed and pending loads.
        if (!TextUtils.isEmpty(product.getImage())) {
            Picasso.with(mContext)
                    .load(EqiozConfig.APP_HOST_IMAGE_PRODUCT + "100_" + product.getImage())
                    .error(R.drawable.product_default)
                    .placeholder(R.drawable.product_loading)
                    .into(holder.image);

        } else {
            // Cancelling first stops a load started for a product previously bound to this
            // recycled holder from replacing the default image later.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.product_default);
        }

        // Change Color.
        String baseColor        = EqiozUtils.getColor(mContext);
        int colPrimary          = EqiozUtils.getColorPrimary(baseColor);
        int colPrimaryDark      = EqiozUtils.getColorPrimaryDark(baseColor);
        int colPrimaryBlack     = EqiozUtils.getColorPrimaryBlack(baseColor);
        holder.name.setTextColor(colPrimaryBlack);
        holder.currency.setTextColor(colPrimaryBlack);
        // The price uses the dark shade, the struck original the plain primary shade, and the
        // other texts the black shade.
        holder.price.setTextColor(colPrimaryDark);
        holder.unit.setTextColor(colPrimaryBlack);
        holder.priceBeforeDiscount.setTextColor(colPrimary);

        holder.name.setText(product.getName());
        holder.name.setSelected(true);
        // The undiscounted price is set first; the discount branches below overwrite it.
        holder.price.setText(StringFunc.toRupiah(product.getSalePrice()));
        holder.unit.setText("/" + product.getUnit());

        // Discount.
        if (product.getDiscountValue() > 0) {
            // getDiscountType must be non-null whenever the value is positive; only the exact
            // string PERCENT is treated as a percentage, and any other type is taken as a fixed
            // amount.
            if (product.getDiscountType().equals("PERCENT")) {
                holder.discount.setText(StringFunc.toStrIND(product.getDiscountValue(), 2) + "%");
                // The percentage goes through diBagi with 100.0, that result through diKali with
                // the sale price to give discountPrice, and diKurangi of the sale price and
                // discountPrice gives the shown price.
                double dibagi100 = StringFunc.diBagi(product.getDiscountValue(), 100.0);
                double discountPrice = StringFunc.diKali(dibagi100, product.getSalePrice());
                double salePriceAfterDiscount = StringFunc.diKurangi(product.getSalePrice(), discountPrice);
                holder.price.setText(StringFunc.toRupiah(salePriceAfterDiscount));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                // The strike-through flag is OR-ed in, leaving the view's other paint flags
                // unchanged.
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.discount.setVisibility(View.VISIBLE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
            }
            else {
                holder.discount.setText("-" + StringFunc.toStrIND(product.getDiscountValue(), 2));
                double discountPrice = product.getDiscountValue();
                double salePriceAfterDiscount = StringFunc.diKurangi(product.getSalePrice(), discountPrice);
                holder.price.setText(StringFunc.toRupiah(salePriceAfterDiscount));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // For a fixed amount the discount label is filled but hidden, so only the struck
                // original price shows the reduction.
                holder.discount.setVisibility(View.GONE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
            }
        }
        else {
            // Every branch sets both visibilities explicitly, so a recycled holder does not keep
            // the state of the product it showed before.
            holder.discount.setVisibility(View.GONE);
            holder.priceBeforeDiscount.setVisibility(View.GONE);
        }

        // Only the image forwards taps to the listener, with the product captured when this
        // position was bound.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyItemClickListener.onItemClick(product);
            }
        });
    }

    /**
     * Empties the list the caller passed in, since the constructor keeps it by reference, and
     * redraws all rows.
     */
    public void clear() {
        products.clear();
        notifyDataSetChanged();
    }

    /**
     * Same value as getItemCount.
     */
    public int getCount() {
        return products.size();
    }

    /**
     * Each stored product needs a non-null uxid because equals is called on it.
     */
    public boolean exists(String productUxid) {
        boolean retVal = false;
        for (int i=0; i< products.size(); i++) {
            Product product = products.get(i);
            String      productUxidX = product.getUxid();
            if (productUxidX.equals(productUxid)) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * Replaces the first product with the same uxid at its index and redraws all rows, even
     * without a match.
     */
    public void update(Product product) {
        for (int i=0; i< products.size(); i++) {
            Product productU = products.get(i);
            String      productUxidD = productU.getUxid();
            if (productUxidD.equals(product.getUxid())) {
                products.set(i, product);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Item-level notifications keep positions aligned with the list so RecyclerView can animate
     * just the affected row; index must be in range or ArrayList throws.
     */
    public void remove(int index) {
        products.remove(index);
        notifyItemRemoved(index);
    }

    public void add(int position, Product item) {
        products.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Appends at the current size, which is the index the new item lands on, so the insert
     * notification points at it.
     */
    public void add(Product item) {
        int position = products.size();
        products.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets values.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        ImageView image;
        TextView currency, name,price, unit, discount, priceBeforeDiscount;
        public DataObjectHolder(View itemView) {
            super(itemView);
            image               = (ImageView) itemView.findViewById(R.id.image);
            currency            = (TextView) itemView.findViewById(R.id.currency);
            name                = (TextView) itemView.findViewById(R.id.name);
            price               = (TextView) itemView.findViewById(R.id.price);
            unit                = (TextView) itemView.findViewById(R.id.unit);
            discount            = (TextView) itemView.findViewById(R.id.discount);
            priceBeforeDiscount = (TextView) itemView.findViewById(R.id.priceBeforeDiscount);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }

    }
}
