/*
 * Fetches a customer service person's rating from the server and shows a form to change it and
 * send it back. open() posts the person's uxid to custservice_rating_info and calls show() only
 * when the reply holds a parseable rating_info. show() builds a dialog with the person's name and
 * photo, a star bar set to the fetched value and a review box. Its send action posts the uxid,
 * value and review to custservice_rating_save. Both requests carry the app's persisted cookies,
 * and the shared onProcess flag stops a second save from starting while one is running.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.CustService;
import com.norritec.app.eqioz.online.model.Rating;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EqiozRatingCustServiceForm {

    /**
     * Guards only the save request; the fetch in open() neither checks it nor sets it.
     */
    boolean onProcess = false;

    Context mContext;
    AppSettings appSettings;
    Loading loading;
    /**
     * Replaced on each open(); show() and the save handler read the name, photo and uxid from it.
     */
    CustService mCustService = new CustService();

    public EqiozRatingCustServiceForm(Context context){
        mContext = context;
        loading = new Loading(mContext);
        appSettings = new AppSettings(mContext);
    }

    public void open(CustService custService){
        mCustService = custService;

        final AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        // The same key is sent again on save, so the fetch and the save address the same person.
        params.put("rating_parent_uxid", mCustService.getUxid());

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "custservice_rating_info/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                loading.show(new Loading.OnLoading() {
                    @Override
                    public void onDismiss() {
                        // Dismissing the overlay cancels the fetch, so no form appears.
                        myClient.cancelAllRequests(true);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                loading.hide();
                // The raw body is logged at error level under the tag "error". Any JSON problem,
                // including a missing rating_info key, is swallowed and no form is shown.
                String responseStr = new String(response);
                Log.e("error", responseStr);
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                    String ratingInfoStr = responseJson.getString("rating_info");
                    Rating rating = new Rating(ratingInfoStr);
                    show(rating);
                } catch (JSONException e) {
                }

            }

            // A failed fetch only hides the overlay; no message is shown and no form opens.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when the request fails
                loading.hide();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }
    /**
     * Relies on open() having set mCustService, since the title, the photo and the save request
     * all read it.
     */
    private void show(Rating rating) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText(mCustService.getRealname());

                ImageView image = (ImageView) dialog.findViewById(R.id.image);
                // Loads the "100_"-prefixed variant of the person's photo file from the user image
                // host, showing the bundled customer_service image while loading and on error.
                Picasso.with(mContext).load(EqiozConfig.APP_HOST_IMAGE_USER + "100_" + mCustService.getPhoto())
                        .error(R.drawable.customer_service)
                        .placeholder(R.drawable.customer_service)
                        .into(image);

                final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
                // The listener is attached before setRating below so the first value is coloured
                // too. A value above 3 turns the third layer of the progress drawable green, below
                // 2 red, and 2 through 3 inclusive yellow: 3.5 gives green, 3.0 yellow and 1.5
                // red.
                ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {
                        if (ratingValue > 3) {
                            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                            stars.getDrawable(2).setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
                        } else if (ratingValue < 2) {
                            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                            stars.getDrawable(2).setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                        } else {
                            LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
                            stars.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                });
                // The fetched value must be a numeric string because Float.parseFloat throws on
                // anything else; for example "4" sets the bar to 4.0.
                Float ratingValue = Float.parseFloat(rating.getValue());
                ratingBar.setRating(ratingValue);

                final EditText edtReview = (EditText) dialog.findViewById(R.id.edtReview);
                edtReview.setText(rating.getReview());

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            // These are read on every tap, even while a save is running;
                            // String.valueOf turns a rating of 4 into "4.0", which is the form
                            // sent as rating_value.
                            String rating_value = String.valueOf(ratingBar.getRating());
                            String rating_review = edtReview.getText().toString().trim();

                            if (!onProcess) {

                                onProcess = true;

                                final AsyncHttpClient myClient = new AsyncHttpClient();
                                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                myClient.setCookieStore(myCookieStore);

                                RequestParams params = new RequestParams();
                                params.put("rating_parent_uxid", mCustService.getUxid());
                                params.put("rating_value", rating_value);
                                params.put("rating_review", rating_review);

                                myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "custservice_rating_save/", params, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        // called before request is started
                                        loading.show(new Loading.OnLoading() {
                                            // Closing the overlay aborts the save and allows
                                            // another tap.
                                            @Override
                                            public void onDismiss() {
                                                onProcess = false;
                                                myClient.cancelAllRequests(true);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                        onProcess = false;
                                        loading.hide();
                                        String responseStr = new String(response);
                                        JSONObject responseJson;
                                        try {
                                            // A reply that is not JSON ends the handler quietly,
                                            // with the form still open.
                                            responseJson = new JSONObject(responseStr);
                                        } catch (JSONException e) {
                                            return;
                                        }
                                        try {
                                            String message = responseJson.getString("message");
                                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                        } catch (JSONException e) {
                                        }
                                        try {
                                            String notification_status = responseJson.getString("status");
                                            // Only status OK closes the form, and the server
                                            // message, when present, is toasted first.
                                            if (notification_status.equals("OK"))
                                                dialog.dismiss();
                                        } catch (JSONException e) {
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                        // A failed save re-enables sending but shows no message
                                        // and leaves the form open.
                                        onProcess = false;
                                        loading.hide();

                                    }

                                    @Override
                                    public void onRetry(int retryNo) {
                                    }
                                });

                            }

                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Focusing the review with select-all lets the user replace the earlier review in
                // one step.
                edtReview.setSelectAllOnFocus(true);
                edtReview.requestFocus();

            }
        };

        // No dialog title is set; the person's name appears through txtTitle in the content
        // layout.
        builder
                .positiveAction("KIRIM")
                .neutralAction("TUTUP")
                .contentView(R.layout.eqioz_frm_rating_custservice_form);

        builder.build(mContext).show();
    }
}
