/*
 * Shows the login dialog, prefilled from AppSettings, and posts the entered credentials to the
 * server's user_signin endpoint. open builds a SimpleDialog whose onBuildDone hook wires the
 * fields and buttons. LOGIN needs the stored privacy consent and the location permission before it
 * sends, DAFTAR opens EqiozSignUpForm and forwards its result, and cancelling the dialog reports
 * onCancel. The onProcess flag, shared by the click handler and the HTTP callbacks, lets only one
 * request run at a time. A successful login is stored under "login_detail" and passed to the
 * OnLogin callback before the dialog closes.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.PermissionUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.WebActivity;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EqiozLoginForm {
    /**
     * True while a sign-in request is in flight; cleared by a response, a failure or dismissing
     * the loading overlay.
     */
    boolean onProcess = false;
    Context mContext;
    AppSettings appSettings;
    Loading loading;

    public EqiozLoginForm(Context context) {
        this.mContext = context;
        appSettings = new AppSettings(mContext);
        loading = new Loading(mContext);
    }

    public void open(final OnLogin onLogin) {
        // Reset here so a flag left over from an earlier dialog cannot block this one.
        onProcess = false;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtEmail = (EditText) dialog.findViewById(R.id.edtEmail);
                final EditText edtPassword = (EditText) dialog.findViewById(R.id.edtPassword);

                String email = appSettings.getString("user_email", "");
                edtEmail.setText(email);

                String password = appSettings.getString("user_password", "");
                edtPassword.setText(password);

                TextView txtPrivacy = (TextView) dialog.findViewById(R.id.txtPrivacy);
                txtPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The timestamp parameter makes every request URL differ, so a cached copy
                        // of the privacy text is not reused.
                        intent.putExtra("openURL", EqiozConfig.APP_HOST + "onlineshop_privacy.txt?ts=" + TimeFunc.getTimestamp());
                        mContext.startActivity(intent);
                    }
                });

                CheckBox checkBoxPrivacy = (CheckBox) dialog.findViewById(R.id.checkBoxPrivacy);
                boolean privacy_status = appSettings.getBoolean("privacy_status", false);
                checkBoxPrivacy.setChecked(privacy_status);
                // Consent is saved on every toggle rather than on login, so the LOGIN handler
                // reads it back from settings instead of from the checkbox.
                checkBoxPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        appSettings.saveBoolean("privacy_status", isChecked);
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks run in order, consent first and then the location permission; a
                        // failing check ends the click without sending, and after a permission
                        // request the user must tap LOGIN again.
                        boolean privacy_checked = appSettings.getBoolean("privacy_status", false);
                        if (!privacy_checked) {
                            Toast.makeText(mContext, "Silahkan setujui Kebijakan Privasi terlebih dahulu", Toast.LENGTH_LONG).show();
                            return;
                        } else if (!PermissionUtils.isPermissionLocation(mContext)) {
                            PermissionUtils.openPermissionLocation(mContext);
                            return;
                        }

                        final String edtEmailText = edtEmail.getText().toString().trim();
                        final String edtPasswordText = edtPassword.getText().toString().trim();
                        final String mAccountEmail = EqiozUtils.getAccountEmail(mContext);

                        // The email is saved before the request is made, so it fills the next
                        // dialog even if this login fails.
                        appSettings.saveString("user_email", edtEmailText);
                        // The password itself is not kept on the device.
                        appSettings.saveString("user_password", "");

                        //Login

                        if (!onProcess) {
                            // Set before the request, so a second tap while one is running saves
                            // settings again but sends nothing.
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            // The persistent store keeps cookies the server sets, so later
                            // requests built with a PersistentCookieStore on this context can send
                            // them.
                            myClient.setCookieStore(myCookieStore);
                            RequestParams params = new RequestParams();
                            params.put("email", edtEmailText);
                            params.put("password", edtPasswordText);
                            params.put("account_email", mAccountEmail);
                            params.put("remember", true);
                            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "user_signin/", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    loading.show(new Loading.OnLoading() {
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            // Dismissing the overlay by hand works as cancel: it
                                            // clears the flag and aborts the request, so LOGIN can
                                            // be pressed again.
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
                                        // A body that is not JSON is only logged: no message is
                                        // shown and the dialog stays open for another try.
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    try {
                                        // A missing "message" is ignored, so the toast appears
                                        // only when the server sends one.
                                        String message = responseJson.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                    }

                                    try {
                                        String login_detail = responseJson.getString("login_detail");
                                        // The string "false" marks a rejected login; it is stored,
                                        // overwriting any earlier detail, and the dialog stays
                                        // open. Otherwise the detail is parsed, saved in its
                                        // getString form, reported to the caller and only then the
                                        // dialog is dismissed. A missing "login_detail" key
                                        // changes nothing.
                                        if (!login_detail.equals("false")) {
                                            LoginDetail loginDetail = new LoginDetail(login_detail);
                                            appSettings.saveString("login_detail", loginDetail.getString());
                                            onLogin.onSuccess(loginDetail);
                                            dialog.dismiss();
                                        } else {
                                            appSettings.saveString("login_detail", "false");
                                        }
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    onProcess = false;
                                    loading.hide();
                                    // Any HTTP error or network failure gives this generic toast
                                    // and leaves the dialog open.
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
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
                        // A successful sign-up counts as a login: it goes to the same onLogin
                        // callback and closes this dialog, while cancelling sign-up leaves this
                        // dialog open.
                        new EqiozSignUpForm(mContext).open(new EqiozSignUpForm.OnSignup() {
                            @Override
                            public void onSuccess(LoginDetail loginDetail) {
                                onLogin.onSuccess(loginDetail);
                                dialog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });

                // Only a cancel reports onCancel; the dismiss after a successful login or sign-up
                // does not trigger it.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onLogin.onCancel();
                    }
                });
            }
        };
        builder
                .title("Login Form")
                .neutralAction("DAFTAR")
                .positiveAction("LOGIN")
                .contentView(R.layout.eqioz_frm_login_form);
        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Outcome of the login dialog: onSuccess with the parsed detail, or onCancel when the dialog
     * is cancelled.
     */
    public interface OnLogin {
        void onSuccess(LoginDetail loginDetail);

        void onCancel();
    }
}
