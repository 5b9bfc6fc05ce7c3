/*
 * Shows a non-cancelable sign-up dialog that posts the typed email, password and real name, plus
 * the device's account email, to the server. If the reply holds a login detail other than "false",
 * it is stored in AppSettings and passed to OnSignup.onSuccess, and the dialog closes. A status of
 * OK also stores the email and blanks the saved password. The onProcess flag keeps repeated taps
 * from sending more than one request, and onCancel is reported when the user leaves through the
 * cancel action or a dialog cancel.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EqiozSignUpForm {
    Context mContext;
    AppSettings appSettings;
    Loading loading;

    /**
     * Set while a sign-up request is in flight; cleared on success, on failure, when the loading
     * indicator is dismissed, and at the start of each open call.
     */
    boolean onProcess = false;

    public EqiozSignUpForm(Context context){
        mContext = context;
        // Holds the login detail, email and password values written after a reply.
        appSettings = new AppSettings(context);

        loading = new Loading(mContext);
    }

    public void open(OnSignup onSignup){
        onProcess = false;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Made non-cancelable, so the intended ways out are the cancel action and a
                // successful sign-up.
                dialog.cancelable(false);

                final EditText edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);
                final EditText edtPassword = (EditText) dialog.findViewById(R.id.edtPassword);
                final EditText edtRealname = (EditText) dialog.findViewById(R.id.edtRealname);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three inputs are trimmed, so a field holding only spaces counts as
                        // empty.
                        final String edtEmailText = edtEmail.getText().toString().trim();
                        final String edtPasswordText = edtPassword.getText().toString().trim();
                        final String edtRealnameText = edtRealname.getText().toString().trim();

                        // Read on every tap and sent as account_email alongside the typed values.
                        final String mAccountEmail = EqiozUtils.getAccountEmail(mContext);

                        // If the email, password or name is empty the tap does nothing: no request
                        // is sent and no message is shown.
                        if (TextUtils.isEmpty(edtEmailText)){

                        }else if (TextUtils.isEmpty(edtPasswordText)){

                        }else if (TextUtils.isEmpty(edtRealnameText)){

                        }else if(!onProcess){
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            // The persistent store lets cookies set by the sign-up reply be kept
                            // for later requests that use the same store.
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();
                            params.put("email", edtEmailText);
                            params.put("password", edtPasswordText);
                            params.put("realname", edtRealnameText);
                            params.put("account_email", mAccountEmail);



                            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "user_signup/",
                                    params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // Dismissing the loading indicator clears the flag and
                                            // cancels the request, so the user can tap again.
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
                                            // Reset before parsing, so every reply, even an
                                            // unreadable one, leaves the form ready for another
                                            // try.
                                            onProcess = false;
                                            loading.hide();

                                            String responseStr = new String(response);
                                            JSONObject responseJson = null;
                                            try {
                                                // A non-JSON body is treated like a failed
                                                // connection: the same toast as onFailure is shown
                                                // and nothing is stored.
                                                responseJson = new JSONObject(responseStr);
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                                return;
                                            }

                                            try {
                                                // The literal string "false" marks a refused sign-up
                                                // and is stored as-is, overwriting any earlier login
                                                // detail. Any other value is parsed as a
                                                // LoginDetail, saved, passed to onSuccess, and the
                                                // dialog closes. A missing key skips this step, but
                                                // the message and status below are still read.
                                                String login_detail =responseJson.getString("login_detail");
                                                if(!login_detail.equals("false")){
                                                    LoginDetail loginDetail = new LoginDetail(login_detail);
                                                    appSettings.saveString("login_detail", loginDetail.getString());
                                                    onSignup.onSuccess(loginDetail);
                                                    dialog.dismiss();
                                                }else{
                                                    appSettings.saveString("login_detail", "false");
                                                }
                                            }catch (JSONException e){
                                            }

                                            try{
                                                // The server message is toasted after the callback,
                                                // so it can appear after the dialog has closed.
                                                String message = responseJson.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                            }

                                            try{
                                                // The email is saved only on status OK, and only
                                                // after onSuccess has run, so the callback still
                                                // sees the previous user_email in AppSettings.
                                                String status = responseJson.getString("status");
                                                if(status.equals("OK")){
                                                    appSettings.saveString("user_email", edtEmailText);
                                                    // The password itself is not kept on the device.
                                                    appSettings.saveString("user_password", "");
                                                }
                                            } catch (JSONException e) {
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers,
                                                              byte[] errorResponse, Throwable e) {
                                            // The form stays open with its input for another
                                            // attempt.
                                            onProcess = false;
                                            loading.hide();
                                            String msgConFailed = "Koneksi gagal, silahkan coba beberapa saat lagi";
                                            Toast.makeText(mContext, msgConFailed, Toast.LENGTH_LONG).show();
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {
                                            // called when request is retried
                                        }
                                    });

                        }
                    }
                });

                // The cancel action reports onCancel before closing the dialog.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSignup.onCancel();
                        dialog.dismiss();
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onSignup.onCancel();
                    }
                });
            }
        };
        // Uses the eqioz_frm_signup_form layout with a confirm action and a cancel action.
        builder.title("Form Pendaftaran")
                .positiveAction("OK")
                .neutralAction("BATAL")
                .contentView(R.layout.eqioz_frm_signup_form);
        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * onSuccess receives the login detail that was just stored; onCancel is called from the cancel
     * action and from a dialog cancel.
     */
    public interface OnSignup{
        public abstract void onCancel();
        public abstract void onSuccess(LoginDetail loginDetail);
    }
}
