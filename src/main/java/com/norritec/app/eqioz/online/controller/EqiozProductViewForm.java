/*
 * Shows a product's details in a themed dialog, starting either from a product id fetched from the
 * server or from a Product already in hand. open(String) posts the id to the product_info
 * endpoint, parses the reply into a Product and passes it to open(Product). open(Product) builds
 * the dialog and fills the name, prices, discount, stock, image and HTML detail in onBuildDone,
 * then calls loadPhotos. loadPhotos fetches the photo list and hands an Album to setSlider.
 * setSlider replaces the single image with a slider, using the imageView and slider fields that
 * onBuildDone set. The isViewOnly flag decides whether the dialog gets its ask and close buttons.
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
import android.view.MenuInflater;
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

/**
 * Each instance holds one loading overlay and the widget fields of the dialog it last built, so a
 * later photo reply always updates that dialog's views.
 */
public class EqiozProductViewForm {
    Context mContext;
    /**
     * Overlay shown while product_info loads; dismissing it cancels that request.
     */
    Loading loading;

    /**
     * Main product image; setSlider hides it once photos have been placed in the slider.
     */
    ImageView imageView;
    /**
     * Stays null until onBuildDone runs; setSlider checks for null so a photo reply that arrives
     * earlier does nothing.
     */
    SliderLayout slider;
    AppSettings appSettings;

    /**
     * Set to true by both openView overloads before they delegate; while true, open(Product) adds
     * no neutral or positive action to the dialog.
     */
    boolean isViewOnly = false;
    /**
     * Settings are read later to decide whether the ask button opens comments or the login form.
     */
    public EqiozProductViewForm(Context context) {
        mContext = context;
        appSettings = new AppSettings(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Same as open(String), but marks the dialog as view-only first so it has no action buttons.
     */
    public void openView(String productUxid) {
        isViewOnly = true;
        open(productUxid);
    }

    /**
     * Posts product_uxid to the product_info endpoint and opens the dialog only after a JSON reply
     * parses into a Product.
     */
    public void open(String productUxid) {
        final AsyncHttpClient client = new AsyncHttpClient();

        // The persistent cookie store lets this request send the cookies the app has stored, such
        // as a login session.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", productUxid);

        client.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_info/", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // If the user dismisses the overlay, all of this client's requests are
                        // cancelled, and the true flag lets running ones be interrupted.
                        loading.show(new Loading.OnLoading() {
                            @Override
                            public void onDismiss() {
                                client.cancelAllRequests(true);
                            }
                        });
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        loading.hide();
                        // Decodes the body with the platform default charset.
                        String responseStr = new String(response);

                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body ends here quietly: the overlay is already hidden
                            // and no dialog appears.
                            return;
                        }

                        try {
                            // getString also turns a nested JSON object into text, so the Product
                            // constructor gets the product as a string either way. A missing key
                            // throws, and the empty catch below leaves the user with no dialog.
                            String productStr = object.getString("product_info");

                            Product product = new Product(productStr);
                            open(product);
                        } catch (JSONException e) {

                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Failures only remove the overlay and show no message.
                        loading.hide();
                    }
                    @Override
                    public void onRetry(int retryNo) {

                    }
                });
    }

    /**
     * Same as open(Product) with the view-only flag set first.
     */
    public void openView(final Product product) {
        isViewOnly = true;
        open(product);
    }

    /**
     * The builder's onBuildDone callback runs on the inflated layout. The layout and any buttons
     * are set on the builder at the end of this method, before build.
     */
    public void open(final Product product) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to full width while its height follows the content.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView = (ImageView) dialog.findViewById(R.id.imageView);

                slider = (SliderLayout) dialog.findViewById(R.id.slider);

                LinearLayout frame = (LinearLayout) dialog.findViewById(R.id.frame);

                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setText(product.getName());
                TextView txtCurrency = (TextView) dialog.findViewById(R.id.txtCurrency);

                TextView txtProductPrice = (TextView) dialog.findViewById(R.id.txtProductPrice);
                // Only the formatted amount goes here; the currency label is a separate view and
                // is only recoloured below.
                txtProductPrice.setText(StringFunc.toRupiah(product.getSalePrice()));

                TextView txtProductUnit = (TextView) dialog.findViewById(R.id.txtProductUnit);
                txtProductUnit.setText("/" + product.getUnit());

                TextView txtCurrencyAfterDiscount = (TextView) dialog.findViewById(R.id.txtCurrencyAfterDiscount);

                TextView txtProductPriceAfterDiscount = (TextView) dialog.findViewById(R.id.txtProductPriceAfterDiscount);

                TextView txtProductUnitAfterDiscount = (TextView) dialog.findViewById(R.id.txtProductUnitAfterDiscount);
                txtProductUnitAfterDiscount.setText("/" + product.getUnit());

                TextView txtInfoGrosir = (TextView) dialog.findViewById(R.id.txtInfoGrosir);
                // Wholesale products show the unit conversion, for example unit box, sub amount 12
                // and sub unit pcs gives "1 box = 12 pcs", with the amount formatted by toStrIND
                // to two places. Other types hide the line.
                if(product.getType().equals("GROSIR")) {
                    txtInfoGrosir.setText("1 " + product.getUnit() + " = " +
                            StringFunc.toStrIND(product.getSubAmount(),2) + " " +
                            product.getSubUnit());
                    txtInfoGrosir.setVisibility(View.VISIBLE);
                } else {
                    txtInfoGrosir.setVisibility(View.GONE);
                }

                TextView txtProductDetail = (TextView) dialog.findViewById(R.id.txtProductDetail);
                // The detail text is rendered as HTML with clickable links.
                setTextViewHTML(txtProductDetail,product.getDetail());

                /** Calculate discount */
                LinearLayout layDiscountPrice = (LinearLayout) dialog.findViewById(R.id.layDiscountPrice);

                TextView txtDiscountLabel = (TextView) dialog.findViewById(R.id.txtDiscountLabel);

                LinearLayout layDiscount = (LinearLayout) dialog.findViewById(R.id.layDiscount);

                TextView txtDiscount = (TextView) dialog.findViewById(R.id.txtDiscount);

                TextView txtPercent = (TextView) dialog.findViewById(R.id.txtPercent);
                // Any discount value of zero or less hides both discount rows, so only the plain
                // price shows.
                if (product.getDiscountValue() > 0) {
                    // For PERCENT, the value is shown with a % sign. The StringFunc helpers then
                    // derive discountPercent from the value and 100, discountPrice from that and
                    // the sale price, and the price after discount from the sale price and
                    // discountPrice.
                    if (product.getDiscountType().equals("PERCENT")) {
                        txtDiscount.setText(StringFunc.toStrIND(product.getDiscountValue(), 2));
                        txtPercent.setText("%");

                        double discountPercent = StringFunc.diBagi(product.getDiscountValue(), 100);
                        double discountPrice = StringFunc.diKali(discountPercent, product.getSalePrice());
                        double salePriceAfterDiscount = StringFunc.diKurangi(
                                product.getSalePrice(), discountPrice);

                        txtProductPriceAfterDiscount.setText(StringFunc.toRupiah(salePriceAfterDiscount));
                        txtProductPrice.setText(StringFunc.toRupiah(product.getSalePrice()));
                        // OR-ing the strike-through flag keeps the view's other paint flags while
                        // marking the original price as superseded.
                        txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        // Every discount type except PERCENT is treated as a fixed amount, which
                        // is shown with an Rp. prefix and taken straight from the sale price.
                        txtDiscount.setText("Rp. " + StringFunc.toRupiah(product.getDiscountValue()));
                        txtPercent.setText(" ");

                        double discountPrice = product.getDiscountValue();
                        txtProductPriceAfterDiscount
                                .setText(StringFunc.toRupiah(StringFunc
                                        .diKurangi(product.getSalePrice(), discountPrice)));
                        txtProductPrice.setText(StringFunc.toRupiah(product.getSalePrice()));
                        txtProductPrice.setPaintFlags(txtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    layDiscount.setVisibility(View.VISIBLE);
                    layDiscountPrice.setVisibility(View.VISIBLE);
                } else {
                    layDiscount.setVisibility(View.GONE);
                    layDiscountPrice.setVisibility(View.GONE);
                }

                LinearLayout layStock = (LinearLayout) dialog.findViewById(R.id.layStock);
                TextView txtStockLabel = (TextView) dialog.findViewById(R.id.txtStockLabel);
                TextView txtStock = (TextView) dialog.findViewById(R.id.txtStock);
                // Worked cases: stock 5 shows the row with the formatted amount; stock 0 on a
                // BARANG product shows "0"; stock 0 on any other type hides the row.
                if(product.getStockAmount() > 0) {
                    txtStock.setText(StringFunc.toStrIND(product.getStockAmount(),2));
                    layStock.setVisibility(View.VISIBLE);
                } else if(product.getType().equals("BARANG")) {
                    txtStock.setText("0");
                    layStock.setVisibility(View.VISIBLE);
                } else {
                    layStock.setVisibility(View.GONE);
                }

                TextView txtUnit = (TextView) dialog.findViewById(R.id.txtUnit);
                txtUnit.setText(product.getUnit());

                final ProgressView progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                // Picasso is used only when an image name exists. It shows no_image while loading
                // and on error, and hides the spinner in both callbacks. Without an image the
                // spinner is hidden at once and the layout's own image stays.
                if(!TextUtils.isEmpty(product.getImage())) {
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
                } else {
                    progressView.setVisibility(View.GONE);
                }

                /** Color things */
                String color = EqiozUtils.getColor(mContext);
                // The stored colour choice is turned into five shades. The dark and black ones are
                // used below, and the darker and blacker ones are computed but not applied.
                int colPrimary  = EqiozUtils.getColorPrimary(color);
                int colPrimaryDark  = EqiozUtils.getColorPrimaryDark(color);
                int colPrimaryDarker  = EqiozUtils.getColorPrimaryDarker(color);
                int colPrimaryBlack = EqiozUtils.getColorPrimaryBlack(color);
                int colPrimaryBlacker = EqiozUtils.getColorPrimaryBlacker(color);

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

                // Started only after imageView and slider are assigned above, because setSlider
                // reads those fields when the photo reply arrives.
                loadPhotos(product);

                // A tap on the detail text opens a popup with a copy entry.
                txtProductDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(mContext, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.eqioz_menu_copy, popup.getMenu());
                        popup.setOnMenuItemClickListener(
                                new PopupMenu.OnMenuItemClickListener() {
                                    public boolean onMenuItemClick(MenuItem item) {
                                        // Handle item selection
                                        switch (item.getItemId()) {
                                            case R.id.copy:
                                                // Copies the raw detail string, including any HTML
                                                // tags, not the rendered text. The product name is
                                                // the clip label.
                                                String textCopy = product.getDetail();

                                                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText(product.getName(),textCopy);
                                                clipboard.setPrimaryClip(clip);

                                                Toast.makeText(mContext, "Dicopy ke Clipboard!", Toast.LENGTH_SHORT).show();

                                                return true;
                                            default:
                                                // Every other menu item is also reported as handled.
                                                return true;
                                        }
                                    }
                                });
                        popup.show();
                    }
                });

                // Registered whether or not the builder was given a positive action; in view-only
                // mode no such button was requested.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing login_detail setting defaults to "false", and any other stored
                        // value counts as logged in.
                        if(!appSettings.getString("login_detail", "false").equals("false")) {
                            Intent intent = new Intent(mContext, EqiozCommentProductActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            // The product is sent to the comment screen as its serialized string
                            // under the same product_info key the server reply uses.
                            intent.putExtra("product_info", product.getString());
                            mContext.startActivity(intent);
                        } else {
                            // Both login callbacks are empty, so after logging in the user has to
                            // tap the ask button again to reach the comments.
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

        // View-only dialogs get only the layout. Otherwise a neutral "TANYA" action opens comments
        // and a positive "TUTUP" action closes the dialog.
        if(isViewOnly) {
            builder.contentView(R.layout.eqioz_frm_product_view_form);
        } else {
            builder.neutralAction("TANYA").positiveAction("TUTUP")
                    .contentView(R.layout.eqioz_frm_product_view_form);
        }

        // Creates the dialog from the configured builder and shows it.
        builder.build(mContext).show();
    }

    /**
     * Rebuilds the slider from scratch for each album. It stays hidden while the old slides are
     * cleared and one TextSliderView per photo is added. It shows once it is configured, and then
     * the single image view is hidden.
     */
    private void setSlider(Album album) {
        if(slider != null) {
            slider.setVisibility(View.GONE);
            slider.removeAllSliders();

            // A URL is the photo's host joined with its image name, and tapping a slide opens that
            // same URL in a full image view.
            for (int i = 0; i < album.getPhotoCount(); i++) {
                final Photo photo = album.getPhoto(i);

                TextSliderView textSliderView = new TextSliderView(mContext);

                textSliderView
                        .image(photo.getHost() + photo.getImage())
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                new EqiozImageShowForm(mContext).open(photo.getHost() + photo.getImage());
                            }
                        });

                slider.addSlider(textSliderView);
            }

            slider.setPresetTransformer(SliderLayout.Transformer.Default);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new ChildAnimationExample());
            // Each slide stays up for 4000 ms while auto-cycling.
            slider.setDuration(4000);
            // Only an album with more than one photo cycles; with one photo or none the slider
            // stays put.
            if(album.getPhotoCount() > 1) {
                slider.startAutoCycle();
            } else {
                slider.stopAutoCycle();
            }

            slider.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the product's extra photos without the loading overlay. Parse errors and network
     * failures are ignored, so the dialog then keeps its single image.
     */
    private void loadPhotos(final Product product) {
        final AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        client.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", product.getUxid());

        client.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_photo_list/", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String responseStr = new String(response);

                        JSONObject object = null;
                        try {
                            object = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // Extract from json array
                            String listArrayStr = object.getString("photos");

                            JSONArray jsonArray = new JSONArray(listArrayStr);

                            // The album starts from the product image host and the product's own
                            // image. Each downloaded photo gets the separate photo host, so URLs
                            // built in setSlider point to the right folder.
                            Album album = new Album(EqiozConfig.APP_HOST_IMAGE_PRODUCT, product.getImage());
                            if(jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String objStr = jsonArray.getString(i);

                                    Photo photo = new Photo(objStr);
                                    photo.setHost(EqiozConfig.APP_HOST_IMAGE_PHOTO);
                                    album.add(photo);
                                }
                            }

                            // Called even when the photos array is empty, so the slider then shows
                            // whatever the Album constructor put in.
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
     * Renders a detail string as HTML. Newlines are first turned into br tags, because HTML
     * parsing drops plain line breaks.
     */
    private void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence;
        // Android N and later take an explicit mode flag, and the legacy mode keeps the older
        // spacing between blocks. Older releases only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sequence = Html.fromHtml(html.replace("\n", "<br />"), Html.FROM_HTML_MODE_LEGACY);
        } else {
            sequence = Html.fromHtml(html.replace("\n", "<br />"));
        }
        text.setText(sequence);
        // LinkMovementMethod lets anchors in the HTML react to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLinksClickable(true);
        text.setAutoLinkMask(Linkify.ALL);
    }
}
