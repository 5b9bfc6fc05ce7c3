/*
 * Binds a list of Product records into discount cards for a RecyclerView, using a separate
 * discount card layout. Each card shows a Picasso thumbnail, text colored from the stored app
 * color, and prices before and after any discount. DataObjectHolder holds the looked-up views, and
 * onBindViewHolder resets all of them on every bind. Editing methods change the caller's list and
 * send the matching notification. Unlike the other two adapters, the image-tap listener is kept
 * per instance.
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

public class EqiozProductHomeDiscountRecyclerViewAdapter extends RecyclerView.Adapter<EqiozProductHomeDiscountRecyclerViewAdapter.DataObjectHolder> {

    /**
     * Refers to the caller's list directly, so changes are shared both ways. Changes made outside
     * the adapter need a notify call to be drawn.
     */
    private ArrayList<Product> products;
    private Context mContext;

    /**
     * An instance field, so each adapter keeps its own listener.
     */
    private OnMyItemClickListener onMyItemClickListener;

    public EqiozProductHomeDiscountRecyclerViewAdapter(Context context,ArrayList<Product> myDataset){
        mContext = context;
        products = myDataset;
    }

    /**
     * Issues a separate change notice for each index below size, which makes RecyclerView rebind
     * every card without changing the item count.
     */
    public void refresh(){
        final int size = this.products.size();
        if(size > 0){
            for(int i = 0; i < size; i++){
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Holds the card's looked-up views so binds reuse them.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView image;
        TextView currency,name,price,unit,discount,priceBeforeDiscount;

        public DataObjectHolder(View itemView){
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            currency = (TextView) itemView.findViewById(R.id.currency);
            name = (TextView) itemView.findViewById(R.id.name);
            price = (TextView) itemView.findViewById(R.id.price);
            unit = (TextView) itemView.findViewById(R.id.unit);
            discount = (TextView) itemView.findViewById(R.id.discount);
            priceBeforeDiscount = (TextView) itemView.findViewById(R.id.priceBeforeDiscount);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
        }
    }

    public interface OnMyItemClickListener {
        public void onItemClick(Product product);
    }

    public void setOnItemClickListener(OnMyItemClickListener onItemClickListener){
        this.onMyItemClickListener = onItemClickListener;
    }

    @Override
    public EqiozProductHomeDiscountRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the discount card layout. false for attachToRoot leaves attaching to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eqioz_a_product_discount_recycler_view_adapter, parent, false);
        EqiozProductHomeDiscountRecyclerViewAdapter.DataObjectHolder dataObjectHolder = new EqiozProductHomeDiscountRecyclerViewAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final Product product = products.get(position);

        // Loads the image from the product image host with the "100_" prefix before the name. The
        // loading drawable shows until it finishes, and the default drawable shows on error.
        if(!TextUtils.isEmpty(product.getImage())){
            Picasso.with(mContext).load(EqiozConfig.APP_HOST_IMAGE_PRODUCT + "100_"+product.getImage()).error(R.drawable.product_default).placeholder(R.drawable.product_loading).into(holder.image);
        } else {
            // A reused holder may still have a pending load for its old product, so the load is
            // cancelled before the default image is set.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.product_default);
        }

        // Shades come from the color stored for the app and are applied again on every bind.
        String color = EqiozUtils.getColor(mContext);
        int colPrimary = EqiozUtils.getColorPrimary(color);
        int colPrimaryDark = EqiozUtils.getColorPrimaryDark(color);
        int colPrimaryBlack = EqiozUtils.getColorPrimaryBlack(color);

        holder.name.setTextColor(colPrimaryBlack);
        holder.currency.setTextColor(colPrimaryBlack);
        holder.price.setTextColor(colPrimaryDark);
        holder.unit.setTextColor(colPrimaryBlack);
        holder.priceBeforeDiscount.setTextColor(colPrimary);

        holder.name.setText(product.getName());
        // The full sale price is shown unless a discount branch replaces it.
        holder.price.setText(StringFunc.toRupiah(product.getSalePrice()));
        holder.unit.setText("/" + product.getUnit());
        holder.name.setSelected(true);

        // The discount applies only when its value is above zero. The type string "PERCENT"
        // selects the percentage path, and every other value takes the flat path.
        if(product.getDiscountValue() > 0){
            if(product.getDiscountType().equals("PERCENT")){
                holder.discount.setText(StringFunc.toStrIND(product.getDiscountValue(), 2) + "%");

                // The percent value is given to StringFunc.diBagi with 100, that result to diKali
                // with the sale price, and that result to diKurangi with the sale price.
                // diKurangi's result is the displayed price.
                double discPersen = StringFunc.diBagi(product.getDiscountValue(),100);
                double valActDisc = StringFunc.diKali(discPersen,product.getSalePrice());
                double newSalePrice = StringFunc.diKurangi(product.getSalePrice(),valActDisc);

                holder.price.setText(StringFunc.toRupiah(newSalePrice));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                // The flag is ORed in and never removed. A product without a discount hides the
                // view instead.
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.discount.setVisibility(View.VISIBLE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
            }else{
                // The flat value goes directly to diKurangi with the sale price. The badge is
                // hidden, but the original price stays visible.
                holder.discount.setText("-" + StringFunc.toStrIND(product.getDiscountValue(), 2));

                double valActDisc = product.getDiscountValue();
                double newSalePrice = StringFunc.diKurangi(product.getSalePrice(),valActDisc);

                holder.price.setText(StringFunc.toRupiah(newSalePrice));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.discount.setVisibility(View.GONE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
            }
        }else{
            // Resets both views for recycled holders whose previous product was discounted.
            holder.discount.setVisibility(View.GONE);
            holder.priceBeforeDiscount.setVisibility(View.GONE);
        }

        // Attaches a new listener on every bind, capturing this bind's product, so the product
        // reported always matches the current row.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyItemClickListener.onItemClick(product);
            }
        });

    }

    /**
     * Does the same as remove: removes at the index and notifies that single position.
     */
    public void deleteItem(int position){
        this.products.remove(position);
        notifyItemRemoved(position);
    }

    public void clear(){
        this.products.clear();
        notifyDataSetChanged();
    }

    /**
     * Same value as getItemCount.
     */
    public int getCount(){
        return this.products.size();
    }

    /**
     * Linear scan that returns true at the first product whose uxid equals the argument, and false
     * for an empty list.
     */
    public boolean exists(String uxid){
        boolean exist = false;
        for(int i = 0; i < this.products.size(); i++){
            Product data = this.products.get(i);
            String dataUxid = data.getUxid();
            if(dataUxid.equals(uxid)){
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Replaces the first product with a matching uxid in place. If none match, nothing is
     * replaced, but notifyDataSetChanged still redraws everything.
     */
    public void update(Product barang){
        for(int i = 0; i < this.products.size(); i++){
            Product data = this.products.get(i);
            String dataUxid = data.getUxid();
            if(dataUxid.equals(barang.getUxid())){
                this.products.set(i, barang);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An index outside 0 to size minus 1 makes ArrayList throw before any notification is sent.
     */
    public void remove(int position){
        this.products.remove(position);
        notifyItemRemoved(position);
    }

    public void add(int position, Product item) {
        this.products.add(position,item);
        notifyItemInserted(position);
    }

    /**
     * Appends at the old size and notifies that one inserted position.
     */
    public void add(Product item){
        int position = this.products.size();
        this.products.add(position,item);
        notifyItemInserted(position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }
}
