/*
 * Shows a product's details in a modal dialog, filling name, price, discount, stock and
 * description views from a Product, then fetching its extra photos over HTTP and swapping the
 * single image for a slider when they arrive. The positive button posts the product to the cart
 * endpoint and opens EqiozCartAddForm with the returned cart. The neutral button opens
 * EqiozCommentProductActivity. Both buttons send the user to EqiozLoginForm when no login detail
 * is stored. The slider and imageView fields are assigned while the dialog is built and read later
 * from the asynchronous photo callback, so loadPhotos is only started from inside open.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.norritec.app.eqioz.online.EqiozCommentProductActivity;
import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Album;
import com.norritec.app.eqioz.online.model.Cart;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.app.eqioz.online.model.Photo;
import com.norritec.app.eqioz.online.model.Product;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import widget.ChildAnimationExample;
import widget.SliderLayout;

public class EqiozProductDetailForm {
    Context mContext;
    AppSettings appSettings;
    /**
     * Set in onBuildDone and read by setSlider when the photo request finishes; each call to open
     * overwrites them, so a pending photo response from an earlier dialog lands in the views of
     * the newest one.
     */
    SliderLayout slider;
    ImageView imageView;
    /**
     * Shared progress indicator, shown when the cart request starts and hidden on both its success
     * and failure paths.
     */
    Loading loading;

    /**
     * Callback for whoever opened the detail dialog; in open it fires only after the cart form
     * reports a save, just before the dialog is dismissed.
     */
    public interface OnViewDetail{
        void onClose();
    }

    /**
     * AppSettings is read at button-click time to decide whether a user is logged in, and Loading
     * is reused across every cart request made by this form.
     */
    public EqiozProductDetailForm(Context context) {
        mContext = context;
        appSettings = new AppSettings(mContext);
        loading = new Loading(mContext);
    }

    /**
     * The anonymous builder subclass does all view binding in onBuildDone, which receives the
     * built dialog; the builder's actions and content layout are set after the subclass is
     * defined, and the dialog is then built and shown in one step.
     */
    public void open(final Product product, final OnViewDetail onViewDetail) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to the full screen width while letting its height follow
                // the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                imageView = (ImageView) dialog.findViewById(R.id.imageView);
                slider = (SliderLayout) dialog.findViewById(R.id.slider);

                LinearLayout frame = (LinearLayout)dialog.findViewById(R.id.frame);
                TextView txtProductName = (TextView)dialog.findViewById(R.id.txtProductName);
                txtProductName.setText(product.getName());
                TextView txtCurrency = (TextView)dialog.findViewById(R.id.txtCurrency);
                TextView txtProductPrice = (TextView)dialog.findViewById(R.id.txtProductPrice);
                txtProductPrice.setText(StringFunc.toRupiah(product.getSalePrice()));
                TextView txtProductUnit = (TextView)dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setText("/" + product.getUnit());

                TextView txtCurrencyAfterDiscount = (TextView)dialog.findViewById(R.id.txtCurrencyAfterDiscount);
                TextView txtProductPriceAfterDiscount = (TextView)dialog.findViewById(R.id.txtProductPriceAfterDiscount);
                TextView txtProductUnitAfterDiscount = (TextView)dialog.findViewById(R.id.txtProductUnitAfterDiscount);
                txtProductUnitAfterDiscount.setText("/" + product.getUnit());

                TextView txtInfoGrosir = (TextView)dialog.findViewById(R.id.txtInfoGrosir);
                // For type "GROSIR" an extra line relates one unit to the product's sub unit, for
                // example "1 <unit> = <subAmount> <subUnit>" with the sub amount formatted to two
                // decimals; any other type hides that line.
                if (product.getType().equals("GROSIR")){
                    txtInfoGrosir.setText("1 " + product.getUnit() + " = " +
                            StringFunc.toStrIND(product.getSubAmount(), 2) + " " +
                            product.getSubUnit());
                    txtInfoGrosir.setVisibility(View.VISIBLE);
                }else{
                    txtInfoGrosir.setVisibility(View.GONE);
                }

                TextView txtProductDetail = (TextView)dialog.findViewById(R.id.txtProductDetail);
                // The detail text is rendered as HTML with newlines kept, so it must not be null.
                setTextViewHTML(txtProductDetail, product.getDetail());

                LinearLayout layDiscountPrice =
                        (LinearLayout)dialog.findViewById(R.id.layDiscountPrice);
                TextView txtDiscountLabel = (TextView)dialog.findViewById(R.id.txtDiscountLabel);
                LinearLayout layDiscount = (LinearLayout)dialog.findViewById(R.id.layDiscount);
                TextView txtDiscount = (TextView)dialog.findViewById(R.id.txtDiscount);
                TextView txtPercent = (TextView)dialog.findViewById(R.id.txtPercent);
                // A discount value of zero or less hides both the discount badge and the
                // after-discount price row, leaving the plain sale price without a strike-through.
                if (product.getDiscountValue() > 0){
                    // Only "PERCENT" is treated as a percentage; any other discount type falls to
                    // the else branch and is shown and subtracted as a fixed "Rp." amount.
                    if (product.getDiscountType().equals("PERCENT")){
                        txtDiscount.setText(StringFunc.toStrIND(product.getDiscountValue(), 2));
                        txtPercent.setText("%");

                        // The percentage is passed through diBagi with 100, the result through
                        // diKali with the sale price, and that product is taken from the sale
                        // price with diKurangi to give the price shown after discount.
                        double discountPercent = StringFunc.diBagi(product.getDiscountValue(), 100);
                        double discountPrice = StringFunc.diKali(discountPercent, product.getSalePrice());
                        double salePriceAfterDiscount =
                                StringFunc.diKurangi(product.getSalePrice(), discountPrice);
                        txtProductPriceAfterDiscount.setText(StringFunc.toRupiah(salePriceAfterDiscount));

                        // The original price stays visible but struck through, so the
                        // after-discount row reads as the price actually charged.
                        txtProductPrice.setText(StringFunc.toRupiah(product.getSalePrice()));
                        txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() |
                                Paint.STRIKE_THRU_TEXT_FLAG);

                    }else{
                        txtDiscount.setText( "Rp. " + StringFunc.toRupiah(product.getDiscountValue()));
                        txtPercent.setText(" ");

                        // In the fixed-amount branch the discount value itself is what diKurangi
                        // takes from the sale price, with no percentage step.
                        double discountPrice = product.getDiscountValue();
                        txtProductPriceAfterDiscount.setText(
                                StringFunc.toRupiah( StringFunc.diKurangi(product.getSalePrice(), discountPrice)));
                        txtProductPrice.setText(StringFunc.toRupiah(product.getSalePrice()));
                        txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() |
                                Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    layDiscount.setVisibility(View.VISIBLE);
                    layDiscountPrice.setVisibility(View.VISIBLE);
                }else{
                    layDiscount.setVisibility(View.GONE);
                    layDiscountPrice.setVisibility(View.GONE);
                }

                LinearLayout layStock = (LinearLayout)dialog.findViewById(R.id.layStock);
                TextView txtStockLabel = (TextView)dialog.findViewById(R.id.txtStockLabel);
                TextView txtStock = (TextView)dialog.findViewById(R.id.txtStock);
                // A positive stock is always shown. A zero or negative stock is shown as "0" only
                // for type "BARANG"; for example a "GROSIR" product with stock 0 hides the stock
                // row entirely.
                if (product.getStockAmount() > 0) {
                    txtStock.setText(StringFunc.toStrIND(product.getStockAmount(), 2));
                    layStock.setVisibility(View.VISIBLE);
                } else if (product.getType().equals("BARANG")){
                    txtStock.setText("0");
                    layStock.setVisibility(View.VISIBLE);
                } else {
                    layStock.setVisibility(View.GONE);
                }

                TextView txtUnit = (TextView)dialog.findViewById(R.id.txtUnit);
                txtUnit.setText(product.getUnit());

                final ProgressView progressView = (ProgressView)dialog.findViewById(R.id.progressView);
                // Picasso shows the no_image drawable while loading and on failure; the progress
                // view is hidden on both success and error, and hidden at once when the product
                // has no image name.
                if (!TextUtils.isEmpty(product.getImage())){
                    Picasso.with(mContext)
                            .load(EqiozConfig.APP_HOST_IMAGE_PRODUCT + product.getImage())
                            .error(R.drawable.no_image)
                            .placeholder(R.drawable.no_image)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressView.setVisibility(View.GONE);
                                }
                            });
                }else{
                    progressView.setVisibility(View.GONE);
                }

                // The stored color name selects a palette; the dark shade goes to the frame and
                // prices, the black shade to labels and names, and the primary shade only to the
                // stock figure.
                String color = EqiozUtils.getColor(mContext);
                int colPrimary = EqiozUtils.getColorPrimary(color);
                int colPrimaryDark = EqiozUtils.getColorPrimaryDark(color);
                EqiozUtils.getColorPrimaryDarker(color);
                int colPrimaryBlack = EqiozUtils.getColorPrimaryBlack(color);
                EqiozUtils.getColorPrimaryBlacker(color);

                /**set color**/
                frame.setBackgroundColor(colPrimaryDark);
                txtProductName.setTextColor(colPrimaryBlack);
                txtCurrency.setTextColor(colPrimaryBlack);
                txtProductPrice.setTextColor(colPrimaryDark);
                txtProductUnit.setTextColor(colPrimaryBlack);

                txtCurrencyAfterDiscount.setTextColor(colPrimaryBlack);
                txtProductPriceAfterDiscount.setTextColor(colPrimaryDark);
                txtProductUnitAfterDiscount.setTextColor(colPrimaryBlack);

                txtDiscountLabel.setTextColor(colPrimaryBlack);
                txtPercent.setTextColor(colPrimaryBlack);

                txtStockLabel.setTextColor(colPrimaryBlack);
                txtStock.setTextColor(colPrimary);
                txtUnit.setTextColor(colPrimaryBlack);

                txtProductDetail.setTextColor(colPrimaryBlack);

                // Started only after imageView and slider have been assigned above, because its
                // response handler reads both fields.
                loadPhotos(product);

                // Tapping the description offers a copy menu instead of text selection.
                txtProductDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(mContext, view);

                        //Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(R.menu.eqioz_menu_copy, popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()){
                                    case R.id.copy:
                                        // Copies the raw detail string as stored on the product,
                                        // not the rendered HTML text, and labels the clip with the
                                        // product name.
                                        String textCopy = product.getDetail();

                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText(product.getName(), textCopy);
                                        clipboard.setPrimaryClip(clip);

                                        Toast.makeText(mContext, "Dicopy ke Clipboard!", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                // The click is reported as handled for any menu item, not only the
                                // copy entry.
                                return true;
                            }
                        });

                        popup.show();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any stored login_detail other than the default "false" counts as logged
                        // in; the same check guards the neutral button below.
                        if (!appSettings.getString("login_detail","false").equals("false")){

                            // Of the three cart outcomes only a save has an effect here; cancel
                            // and close leave this detail dialog open.
                            cartAddProduct(product, new OnBuy() {
                                @Override
                                public void onCancel() {}

                                @Override
                                public void onClose() {}

                                @Override
                                public void onSave() {
                                    Toast.makeText(mContext, "Pemesanan telah disimpan ke keranjang belanja",
                                            Toast.LENGTH_LONG).show();
                                    // The caller is notified before this dialog is dismissed, so
                                    // it learns of the saved order while the dialog still exists.
                                    onViewDetail.onClose();
                                    dialog.dismiss();
                                }
                            });

                        }else{
                            new EqiozLoginForm(mContext).open(new EqiozLoginForm.OnLogin() {
                                @Override
                                public void onSuccess(LoginDetail loginDetail) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }

                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!appSettings.getString("login_detail","false").equals("false")){
                            Intent intent = new Intent(mContext, EqiozCommentProductActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // The product is handed to the comment screen as the string from
                            // product.getString() under the key "product_info";
                            // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animation.
                            intent.putExtra("product_info", product.getString());
                            mContext.startActivity(intent);
                        }else{
                            new EqiozLoginForm(mContext).open(new EqiozLoginForm.OnLogin() {
                                @Override
                                public void onSuccess(LoginDetail loginDetail) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });

            }
        };

        // The neutral action becomes the comment button and the positive action the buy button,
        // matching the two click listeners set in onBuildDone.
        builder.neutralAction("TANYA")
                .positiveAction("BELI")
                .contentView(R.layout.eqioz_frm_product_detail_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Rebuilds the slider from scratch: hidden and emptied first so photos from an earlier call
     * never mix with the new album, then shown and the single image view hidden. Does nothing if
     * the slider was never bound.
     */
    private void setSlider(Album album){
        if (slider != null){
            slider.setVisibility(View.GONE);
            slider.removeAllSliders();

            // Each slide loads host plus image name, and tapping it opens that same full URL in
            // EqiozImageShowForm.
            for (int i=0; i < album.getPhotoCount(); i++){
                final Photo photo = album.getPhoto(i);

                TextSliderView textSliderView = new TextSliderView(mContext);
                textSliderView
                        .image(photo.getHost() + photo.getImage())
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                new EqiozImageShowForm(mContext)
                                        .open(photo.getHost() + photo.getImage());

                            }
                        });

                slider.addSlider(textSliderView);
            }

            slider.setPresetTransformer(SliderLayout.Transformer.Default);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new ChildAnimationExample());
            slider.setDuration(4000);

            // Auto-cycling with a 4000 ms step runs only with more than one photo; with one or
            // zero it is stopped so a single slide does not animate.
            if (album.getPhotoCount() > 1){
                slider.startAutoCycle();
            }else{
                slider.stopAutoCycle();
            }

            // The slider replaces the image view even when the album has no extra photos, because
            // setSlider is reached for any parseable photos list.
            slider.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the product uxid with the persistent cookie store attached to the request, and on a
     * well-formed reply builds an Album and hands it to setSlider. Failures and bad JSON leave the
     * single product image in place.
     */
    private void loadPhotos(final Product product){
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", product.getUxid());

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_photo_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // A response that is not a JSON object is logged and ignored, so the dialog keeps
                // its plain image.
                String responseStr = new String(response);
                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // The "photos" field is read as a string and parsed a second time into an
                    // array; if it is missing or malformed the catch below swallows the error and
                    // setSlider is never called.
                    String listArrayStr = object.getString("photos");

                    JSONArray jsonArray = new JSONArray(listArrayStr);

                    // The album starts from the main product image under the product image host,
                    // while each listed photo is given the separate photo host before being added.
                    Album album = new Album(EqiozConfig.APP_HOST_IMAGE_PRODUCT, product.getImage());
                    if (jsonArray.length() > 0) {
                        for (int i=0; i < jsonArray.length(); i++) {
                            String objStr = jsonArray.getString(i);
                            Photo photo = new Photo(objStr);
                            photo.setHost(EqiozConfig.APP_HOST_IMAGE_PHOTO);
                            album.add(photo);
                        }
                    }
                    setSlider(album);

                } catch (JSONException e) {

                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Internal bridge between the cart form's callbacks and the caller of cartAddProduct.
     */
    private interface OnBuy{
        void onCancel();
        void onClose();
        void onSave();
    }

    /**
     * Posts the product uxid to the cart endpoint with the persistent cookie store, shows the
     * server's message, then opens the cart form built from the returned cart info and forwards
     * its three outcomes to onBuy.
     */
    private void cartAddProduct(final Product product, final OnBuy onBuy){
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", product.getUxid());

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "cart_add_product/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hidden first so the loader disappears even when the reply cannot be parsed and
                // the method returns early.
                loading.hide();
                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The server message is optional; a missing "message" skips the toast without
                // stopping the cart step below.
                String message = "";
                try {
                    message = responseJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {

                }

                String cartStr = "";
                try {
                    // Without a parseable "cart_info" no cart form opens and onBuy is never
                    // called, so the detail dialog simply stays open.
                    cartStr = responseJson.getString("cart_info");
                    Cart cart = new Cart(cartStr);

                    new EqiozCartAddForm(mContext).open(cart, new EqiozCartAddForm.OnAdd() {
                        @Override
                        public void onCancel() {
                            onBuy.onCancel();
                        }

                        @Override
                        public void onClose() {
                            onBuy.onClose();
                        }

                        @Override
                        public void onSave() {
                            onBuy.onSave();
                        }
                    });

                } catch (JSONException e) {

                }

            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On network failure the loader is hidden and a fixed connection message is shown;
                // onBuy is not called.
                loading.hide();
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }


    /**
     * Newlines become br tags before parsing because HTML parsing collapses plain line breaks; for
     * example "a\nb" becomes "a<br />b" and renders on two lines.
     */
    private void setTextViewHTML(TextView text, String html){
        CharSequence sequence;

        // From API level N the flags overload is used with FROM_HTML_MODE_LEGACY; older versions
        // only have the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(html.replace("\n", "<br />"),
                    Html.FROM_HTML_MODE_LEGACY);
        } else {
            sequence = Html.fromHtml(html.replace("\n", "<br />"));
        }

        text.setText(sequence);
        // LinkMovementMethod lets taps on link spans in the rendered text be handled as clicks.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLinksClickable(true);
        text.setAutoLinkMask(Linkify.ALL);
    }

}
