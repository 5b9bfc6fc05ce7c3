/*
 * Shows a dialog for requesting a password reset and posts the entered email to the server's
 * user_lost endpoint. RESET sends the trimmed email only when it is not empty and no request is
 * running. That is guarded by the onProcess flag, which the HTTP callbacks and the loading overlay
 * clear again. Any JSON reply closes the dialog after showing its message. A non-JSON reply or a
 * network failure shows a retry toast and leaves the dialog open, and BATAL just closes it.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EqiozLostPasswordForm {
    /**
     * True while a reset request is in flight; open clears it so each new dialog starts able to
     * send.
     */
    boolean onProcess = false;
    Context mContext;
    Loading loading;

    public EqiozLostPasswordForm(Context context) {
        this.mContext = context;
        loading = new Loading(mContext);
    }

    public void open() {
        onProcess = false;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String edtEmailText = edtEmail.getText().toString().trim();

                        // An empty or all-whitespace email makes the tap do nothing, with no
                        // message to the user.
                        if (!TextUtils.isEmpty(edtEmailText)) {
                            if (!onProcess) {
                                // Set before the request, so repeated taps during one request send
                                // nothing more.
                                onProcess = true;

                                final AsyncHttpClient myClient = new AsyncHttpClient();

                                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                                // Cookies set by the server are kept in the persistent store, as
                                // the login form does for its request.
                                myClient.setCookieStore(myCookieStore);
                                RequestParams params = new RequestParams();
                                params.put("email", edtEmailText);
                                myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "user_lost/", params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // Dismissing the overlay by hand clears the flag and
                                        // cancels the request, so RESET can be pressed again.
                                        loading.show(new Loading.OnLoading() {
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
                                            // Closing the dialog only needs a parseable JSON body;
                                            // the server's message alone tells the user whether
                                            // the reset worked, since no other field is checked.
                                            responseJson = new JSONObject(responseStr);
                                            try {
                                                String message = responseJson.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                            }

                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            // A non-JSON body gets the same toast as a connection
                                            // failure, and the dialog stays open for another try.
                                            e.printStackTrace();
                                            Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                        // Clearing the flag and hiding the overlay here lets the
                                        // user retry from the still open dialog.
                                        onProcess = false;
                                        loading.hide();
                                        Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {
                                    }
                                });
                            }
                        }
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The neutral button only closes the dialog; nothing is sent or saved.
                        dialog.dismiss();
                    }
                });
            }
        };
        builder
                .title("Lupa Password ?")
                .positiveAction("RESET")
                .neutralAction("BATAL")
                .contentView(R.layout.eqioz_frm_lost_password_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * A success callback that receives a LoginDetail, paired with a cancel callback.
     */
    public interface OnSignup {
        void onSuccess(LoginDetail loginDetail);

        void onCancel();
    }
}
