/*
 * Binds a list of Product records into product cards for a RecyclerView. It inflates the same card
 * layout as the display-case adapter and fills it with the same steps: Picasso thumbnail, colors
 * from the stored app color, and original and discounted prices. DataObjectHolder caches the
 * card's views. onBindViewHolder resets every view, because holders are reused for other
 * positions. The add, remove, update and clear methods edit the list and then send the matching
 * notification. A static listener receives the product whose image was tapped.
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

public class EqiozProductGrosirRecyclerViewAdapter extends RecyclerView.Adapter<EqiozProductGrosirRecyclerViewAdapter.DataObjectHolder> {

    /**
     * The same list object the caller passed in, so edits made from either side are shared.
     * Outside edits are not drawn until a notify call.
     */
    private ArrayList<Product> products;
    private Context mContext;

    /**
     * Static, so the listener set on any instance of this adapter is the one every instance calls.
     */
    private static OnMyItemClickListener onMyItemClickListener;

    public void setOnItemClickListener(EqiozProductGrosirRecyclerViewAdapter.OnMyItemClickListener onMyItemClickListener) {
        EqiozProductGrosirRecyclerViewAdapter.onMyItemClickListener = onMyItemClickListener;
    }

    public EqiozProductGrosirRecyclerViewAdapter(Context context, ArrayList<Product> myDataset){
        mContext = context;
        products = myDataset;
    }

    /**
     * Notifies each index from 0 to size minus 1 separately, so all cards are rebound; with an
     * empty list it does nothing.
     */
    public void refresh(){
        final int size = this.products.size();
        if(size > 0){
            for(int i = 0; i < size; i++){
                notifyItemChanged(i);
            }
        }
    }

    public interface OnMyItemClickListener {
        public void onItemClick(Product product);
    }



    /**
     * Finds the card's image and six text views once, when the holder is created.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView image;
        TextView name,price,unit,discount,priceBeforeDiscount,currency;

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

    @Override
    public EqiozProductGrosirRecyclerViewAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the display-case card layout, with attachToRoot false because RecyclerView adds
        // the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eqioz_a_product_etalase_recycler_view_adapter, parent, false);
        EqiozProductGrosirRecyclerViewAdapter.DataObjectHolder dataObjectHolder = new EqiozProductGrosirRecyclerViewAdapter.DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(EqiozProductGrosirRecyclerViewAdapter.DataObjectHolder holder, int position) {
        final Product product = this.products.get(position);

        // Builds the URL from the configured product image host, the "100_" prefix and the image
        // name, with loading and error drawables.
        if(!TextUtils.isEmpty(product.getImage())){
            Picasso.with(mContext).load(EqiozConfig.APP_HOST_IMAGE_PRODUCT + "100_"+product.getImage()).error(R.drawable.product_default).placeholder(R.drawable.product_loading).into(holder.image);
        } else {
            // With no image name, any load still running for this reused holder is cancelled
            // first, so it cannot overwrite the default image afterwards.
            Picasso.with(mContext).cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.product_default);
        }

        // The color is read again on each bind and split into primary, dark and black shades for
        // the text views.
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
        // Shows the full sale price; both discount branches replace it with the reduced price.
        holder.price.setText(StringFunc.toRupiah(product.getSalePrice()));
        holder.unit.setText("/" + product.getUnit());

        // A discount value of zero or less leaves the full price. Any type other than "PERCENT" is
        // handled as a flat amount.
        if(product.getDiscountValue() > 0){
            if(product.getDiscountType().equals("PERCENT")){
                holder.discount.setText(StringFunc.toStrIND(product.getDiscountValue(), 2) + "%");

                // The percentage and 100 are passed to StringFunc.diBagi, its result and the sale
                // price to diKali, and the sale price with that result to diKurangi. The last
                // result becomes the price shown.
                double discPersen = StringFunc.diBagi(product.getDiscountValue(),100);
                double valActDisc = StringFunc.diKali(discPersen,product.getSalePrice());
                double newSalePrice = StringFunc.diKurangi(product.getSalePrice(),valActDisc);

                holder.price.setText(StringFunc.toRupiah(newSalePrice));
                holder.priceBeforeDiscount.setText(StringFunc.toRupiah(product.getSalePrice()));
                // The strike-through flag is only ever added. Cards without a discount hide this
                // view rather than clearing the flag.
                holder.priceBeforeDiscount.setPaintFlags(holder.priceBeforeDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.discount.setVisibility(View.VISIBLE);
                holder.priceBeforeDiscount.setVisibility(View.VISIBLE);
            }else{
                // The flat amount goes to diKurangi unchanged with the sale price. The badge gets
                // its text, but only the original price view stays visible.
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
            // Hiding both views here resets a recycled holder that last showed a discounted
            // product.
            holder.discount.setVisibility(View.GONE);
            holder.priceBeforeDiscount.setVisibility(View.GONE);
        }

        // Each bind sets a fresh click listener that captures this bind's product. Taps are
        // reported only from the image view.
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
     * Gives the same value as getItemCount.
     */
    public int getCount(){
        return this.products.size();
    }

    /**
     * Stops at the first product whose stored uxid equals the argument; otherwise it returns false
     * after a full scan.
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
     * Swaps in the new product at the index of the first stored product with the same uxid. A full
     * data-set change is signalled even if nothing matched.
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
     * Positions must lie from 0 to size minus 1, or ArrayList throws. The item-level notice lets
     * RecyclerView animate the removal.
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
     * The new position equals the count before adding, which puts the item at the end.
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
