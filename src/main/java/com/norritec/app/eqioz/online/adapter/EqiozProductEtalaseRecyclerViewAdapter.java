/*
 * Binds a list of Product records into product cards in a RecyclerView. Each card gets a Picasso
 * thumbnail, text tinted from the app's stored color, and a struck-through original price when a
 * discount applies. onCreateViewHolder inflates a card and DataObjectHolder caches its views.
 * onBindViewHolder refills every view on each bind, because holders are recycled. The editing
 * methods change the same list and then send the matching RecyclerView notification, and taps on a
 * card's image go to a listener kept in a static field.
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

public class EqiozProductEtalaseRecyclerViewAdapter extends RecyclerView.Adapter<EqiozProductEtalaseRecyclerViewAdapter.DataObjectHolder> {

    /**
     * Holds the caller's list itself, not a copy, so the caller and the adapter see the same
     * changes. A change made from outside still needs a notify call before the view redraws.
     */
    private ArrayList<Product> products;
    private Context mContext;

    /**
     * Static, so setting a listener on any instance of this adapter replaces the one used by every
     * instance.
     */
    private static OnMyItemClickListener onMyItemClickListener;

    public EqiozProductEtalaseRecyclerViewAdapter(Context context,ArrayList<Product> myDataset){
        mContext = context;
        products = myDataset;
    }

    /**
     * Sends one change notice per position, from 0 to size minus 1, so every visible card is
     * rebound with the same items. An empty list sends nothing.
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
     * Looks up each child view once when the card is created, so binding does not repeat
     * findViewById.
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
        EqiozProductEtalaseRecyclerViewAdapter.onMyItemClickListener = onItemClickListener;
    }

    @Override
    public EqiozProductEtalaseRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attachToRoot because RecyclerView attaches the card itself; parent is
        // given only for layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eqioz_a_product_etalase_recycler_view_adapter, parent, false);
        EqiozProductEtalaseRecyclerViewAdapter.DataObjectHolder dataObjectHolder = new EqiozProductEtalaseRecyclerViewAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        final Product product = products.get(position);

        // The thumbnail URL is the configured product image host, then the "100_" prefix, then the
        // image name. The default drawable is used if the load fails.
        if(!TextUtils.isEmpty(product.getImage())){
            Picasso.with(mContext).load(EqiozConfig.APP_HOST_IMAGE_PRODUCT + "100_"+product.getImage()).error(R.drawable.product_default).placeholder(R.drawable.product_loading).into(holder.image);
        } else {
            // Cancels any Picasso load still running from this holder's previous product, so a
            // late image cannot replace the default one.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.product_default);
        }

        // Reads the stored color on every bind, so a color change shows on cards as they are
        // rebound, for example after refresh.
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
        holder.name.setSelected(true);
        // Sets the undiscounted price first; the discount branches below overwrite it.
        holder.price.setText(StringFunc.toRupiah(product.getSalePrice()));
        holder.unit.setText("/" + product.getUnit());

        // Only a value above zero counts as a discount; zero or a negative value takes the
        // plain-price branch. Any type other than "PERCENT" is treated as a flat amount.
        if(product.getDiscountValue() > 0){
            if(product.getDiscountType().equals("PERCENT")){
                holder.discount.setText(StringFunc.toStrIND(product.getDiscountValue(), 2) + "%");

                // For a percentage, the value and 100 go to StringFunc.diBagi, that result and the
                // sale price go to diKali, and the sale price with that result goes to diKurangi
                // to give the price shown.
                double discPersen = StringFunc.diBagi(product.getDiscountValue(),100);
                double valActDisc = StringFunc.diKali(discPersen,product.getSalePrice());
                double newSalePrice = StringFunc.diKurangi(product.getSalePrice(),valActDisc);

                holder.price.setText(StringFunc.toRupiah(newSalePrice));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                // Adds the strike-through flag and never clears it. A recycled holder that later
                // shows no discount hides this view instead.
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.discount.setVisibility(View.VISIBLE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
            }else{
                // For a flat discount, the value is passed straight to diKurangi with the sale
                // price. The badge text is set here, but the badge is hidden.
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
            // Both extra views must be hidden here, or a recycled holder would keep the badge and
            // old price from its last product.
            holder.discount.setVisibility(View.GONE);
            holder.priceBeforeDiscount.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, capturing this position's product, so a recycled
        // image reports the product it now shows.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyItemClickListener.onItemClick(product);
            }
        });

    }

    public void clear(){
        this.products.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the same count as getItemCount.
     */
    public int getCount(){
        return this.products.size();
    }

    /**
     * Scans in order and stops at the first stored product whose uxid equals the argument. A null
     * argument matches nothing, because String.equals(null) is false.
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
     * Replaces only the first product with the same uxid, keeping its position. If none matches,
     * the list is unchanged but a full redraw still follows.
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
     * Throws IndexOutOfBoundsException for a position outside 0 to size minus 1. Later items shift
     * down by one, which notifyItemRemoved animates.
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
     * Appends at index size, so the new item's position is the old count.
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
