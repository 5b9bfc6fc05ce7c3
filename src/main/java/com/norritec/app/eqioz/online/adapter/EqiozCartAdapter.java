/*
 * Presents cart lines in a list view, keeping them in a LinkedList that is also the list passed to
 * ArrayAdapter. Lines are matched by getUxid() in linear scans, and those ids must be non-null.
 * delete, update and a non-empty addList notify the view, while addFirst leaves that to the
 * caller. Each row loads a product thumbnail with Picasso and shows the name with an optional
 * note, the amount times the unit price, the line total and a discount label that is hidden when
 * there is no discount.
 */
package com.norritec.app.eqioz.online.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Cart;
import com.norritec.myutils.StringFunc;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;

public class EqiozCartAdapter extends ArrayAdapter<Cart> {
    private Context mContext;
    int layoutListViewItem;
    public LinkedList<Cart> cartList;

    public EqiozCartAdapter(Context context, int layoutItem, LinkedList<Cart> models) {
        super(context, layoutItem, models);
        mContext = context;
        layoutListViewItem = layoutItem;
        cartList = models;
    }

    public void delete(String uxid) {
        for (int i =0; i < cartList.size(); i++) {
            Cart cart = cartList.get(i);
            String cartUxid = cart.getUxid();
            if (cartUxid.equals(uxid)) {
                cartList.remove(cart);
                // Decrementing i re-checks the element shifted into this index, so all lines with
                // the uxid are dropped.
                i--;
            }
        }

        notifyDataSetChanged();
    }

    public void update(Cart item) {
        for (int i =0; i < cartList.size(); i++) {
            Cart cart = cartList.get(i);
            String uxid = cart.getUxid();
            if (uxid.equals(item.getUxid())) {
                // Only the first line with the same uxid is overwritten. The view is notified
                // whether or not a match was found.
                cartList.set(i, item);
                break;
            }
        }

        notifyDataSetChanged();
    }

    public boolean exists(String uxid) {
        boolean inside = false;
        for (int i =0; i < cartList.size(); i++) {
            Cart cart = cartList.get(i);
            String cartUxid = cart.getUxid();
            if (cartUxid.equals(uxid)) {
                inside = true;
                break;
            }
        }

        return inside;
    }

    public Cart info(String uxid) {
        // Falls back to a new Cart from the no-arg constructor, so the result is never null.
        Cart cart = new Cart();
        for (int i =0; i < cartList.size(); i++) {
            Cart cartG = cartList.get(i);
            String cartUxid = cartG.getUxid();
            if (cartUxid.equals(uxid)) {
                cart = cartG;
                break;
            }
        }

        return cart;
    }

    public void addList(LinkedList<Cart> addList) {
        for (int i =0; i < addList.size(); i++) {
            Cart cart = addList.get(i);
            String uxid = cart.getUxid();
            // Because exists sees lines appended earlier in this loop, an incoming list with the
            // uxids X,X adds only one X.
            if (!exists(uxid)) {
                cartList.add(cart);
            }
        }

        // The condition checks the incoming size, not whether anything was actually appended.
        if (addList.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public Cart getFirstItem() {
        // Both end accessors return null on an empty cart. getLastItem reads index count minus
        // one, so 4 lines gives index 3.
        Cart cartInfo = null;
        int counter = getCount();
        if (counter > 0) {
            cartInfo = cartList.get(0);
        }
        return cartInfo;
    }

    public Cart getLastItem() {
        Cart cartInfo = null;
        int counter = getCount();
        if (counter > 0) {
            cartInfo = cartList.get(counter - 1);
        }
        return cartInfo;
    }

    public void addFirst(Cart item) {
        // The view is not notified, so the new line appears only once something else triggers
        // notifyDataSetChanged.
        cartList.addFirst(item);
    }

    @Override
    public int getCount() {
        return cartList.size();
    }

    @Override
    public Cart getItem(int position) {
        return cartList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cart cart = cartList.get(position);
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // A fresh row is built for each position. Because of that, the GONE set below never
        // carries over to another row.
        View itemView = mInflater.inflate(layoutListViewItem, parent, false);

        // image
        ImageView image = itemView.findViewById(R.id.image);
        TextView txtCartProductName = itemView.findViewById(R.id.txtCartProductName);
        TextView txtDetail = itemView.findViewById(R.id.txtDetail);
        TextView txtCartTotal = itemView.findViewById(R.id.txtCartTotal);
        TextView txtCartDiscountValue = itemView.findViewById(R.id.txtCartDiscountValue);

        String CurrentColor = EqiozUtils.getColor(mContext);

        int colPrimaryDark = EqiozUtils.getColorPrimaryDark(CurrentColor);
        int colPrimaryBlack = EqiozUtils.getColorPrimaryBlack(CurrentColor);

        txtCartProductName.setTextColor(colPrimaryDark);
        txtCartTotal.setTextColor(colPrimaryBlack);

        String productImage = cart.getProductImage();

        // The URL is the image host constant, then "100_", then the product image name. Picasso
        // shows product_loading while fetching and product_default if loading fails.
        Picasso.with(mContext)
                .load(EqiozConfig.APP_HOST_IMAGE_PRODUCT + "100_" + productImage)
                .error(R.drawable.product_default)
                .placeholder(R.drawable.product_loading)
                .into(image);

        String note = "";
        // A note is appended after a space only when it is non-empty. For example, "Tea" with the
        // note "less sugar" becomes "Tea less sugar".
        if (!TextUtils.isEmpty(cart.getNote())) {
            note = " " + cart.getNote();
        }

        txtCartProductName.setText(cart.getProductName() + note);
        txtCartProductName.setSelected(true);

        // Builds the amount via StringFunc.toStrIND with 2, then the unit, then " x " and the sale
        // price in rupiah.
        String detail = StringFunc.toStrIND(cart.getAmount(), 2) + " " + cart.getProductUnit() + " x " + StringFunc.toRupiah(cart.getProductSalePrice());
        txtDetail.setText(detail);
        txtDetail.setSelected(true);

        txtCartTotal.setText(StringFunc.toRupiah(cart.getSaleTotal()));

        if (cart.getDiscountValue() > 0) {
            // When a discount is set, its type must be non-null because equals is called on it.
            // "PERCENT" shows the value with a % sign, and any other type shows getDiscountPrice
            // as rupiah.
            if (cart.getDiscountType().equals("PERCENT")) {
                txtCartDiscountValue.setText(StringFunc.toStrIND(cart.getDiscountValue(), 2) + "%");
            } else {
                txtCartDiscountValue.setText(StringFunc.toRupiah(cart.getDiscountPrice()));
            }
        } else {
            // With a zero or negative discount value, the label is removed from the layout
            // entirely rather than left blank.
            txtCartDiscountValue.setVisibility(View.GONE);
        }

        return itemView;
    }

}
