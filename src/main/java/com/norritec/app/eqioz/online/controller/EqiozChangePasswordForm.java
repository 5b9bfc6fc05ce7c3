/*
 * Shows a dialog with old and new password fields. The positive action POSTs both to the
 * user_update_password endpoint, shows the server's message as a toast, and closes the dialog only
 * when the status is "OK". The onProcess flag stops a second submit while a request is running.
 * The flag is cleared on success, on failure, or when the loading overlay is dismissed, and
 * dismissing the overlay also cancels the request.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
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

public class EqiozChangePasswordForm {
    Context mContext;
    Loading loading;
    /**
     * True while a password request is running; repeated clicks on the positive action are ignored
     * until it is cleared.
     */
    boolean onProcess = false;

    public EqiozChangePasswordForm(Context context){
        this.mContext = context;
        // A single loading overlay is created here and reused by every open of this form.
        this.loading = new Loading(mContext);
    }

    public void open(){

        // Reset on each open, so a flag left set by an earlier dialog cannot block the new one.
        onProcess = false;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                final EditText edtOldPassword = (EditText) dialog.findViewById(R.id.edtOldPassword);
                final EditText edtNewPassword = (EditText) dialog.findViewById(R.id.edtNewPassword);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both values are trimmed, so leading and trailing spaces are never sent
                        // as part of a password.
                        final String edtOldPasswordText = edtOldPassword.getText().toString().trim();
                        final String edtNewPasswordText = edtNewPassword.getText().toString().trim();
                        // An empty new password makes the click do nothing, with no message; an
                        // empty old password is still sent.
                        if(TextUtils.isEmpty(edtNewPasswordText)){
                            return;
                        }

                        if(onProcess){
                            return;
                        }
                        onProcess = true;

                        // Kept final so the overlay's dismiss callback can cancel this request.
                        final AsyncHttpClient myClient = new AsyncHttpClient();
                        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                        myClient.setCookieStore(myCookieStore);
                        RequestParams params = new RequestParams();
                        params.put("password_old", edtOldPasswordText);
                        params.put("password_new", edtNewPasswordText);
                        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "user_update_password/", params, new AsyncHttpResponseHandler() {

                            @Override
                            public void onStart() {
                                // The overlay appears when the request starts; dismissing it
                                // clears onProcess and cancels the request.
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
                                // Cleared before parsing, so the user can submit again even if the
                                // reply cannot be read.
                                onProcess = false;
                                loading.hide();
                                String responseStr = new String(response);
                                JSONObject responseJson = null;
                                try {
                                    responseJson = new JSONObject(responseStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that is not valid JSON gets the same toast as a
                                    // connection failure.
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                try {
                                    String message = responseJson.getString("message");
                                    // The server message is shown whatever the status.
                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                }
                                try {
                                    // The dialog stays open if the status is missing or is
                                    // anything other than "OK", so the user can correct the fields
                                    // and retry.
                                    String status = responseJson.getString("status");
                                    if (status.equals("OK")){
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // Cleared here too, so a failed request never blocks the next
                                // submit.
                                onProcess = false;
                                loading.hide();
                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onRetry(int retryNo) {
                                // called when request is retried
                            }
                        });
                    }
                });
                // The neutral action closes the dialog without sending anything.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        // Sets the dialog title and the labels of the save and cancel buttons.
        builder.title("Ganti Password").positiveAction("SIMPAN").neutralAction("BATAL")
                .contentView(R.layout.eqioz_frm_change_password_form);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }
}
