/*
 * Shows a modal dialog for editing one cart line's quantity and note, then sends the change to the
 * server. open fills the dialog from the given Cart, and the minus and plus buttons and the amount
 * field keep that Cart's amount in step. The positive action posts an update and the neutral
 * action posts a delete. Both parse the JSON reply and report back through OnAdd, and the update
 * also stores the returned cart count in AppSettings. The shared onProcess flag blocks a second
 * request while one is running, and isAmountEdit lets the text watcher ignore changes that the
 * buttons make.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Cart;
import com.norritec.app.eqioz.online.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance can open the dialog many times; each open call replaces mCart and resets onProcess,
 * while the Loading and AppSettings helpers are reused.
 */
public class EqiozCartAddForm {
    /**
     * Context used for the dialog, the loading indicator, settings storage and each request's
     * persistent cookie store.
     */
    Context mContext;
    /**
     * The cart line being edited; open assigns the caller's object, so every setAmount and setNote
     * here changes that same object in place.
     */
    Cart mCart = new Cart();
    Loading loading;
    AppSettings appSettings;
    /**
     * True from the moment a request is started until success, failure, dismissal of the loading
     * indicator, invalid input or dialog cancel clears it; both actions check it so repeated taps
     * send only one request.
     */
    boolean onProcess = false;

    /**
     * Set true when the amount field gains focus and false by the minus and plus buttons, so the
     * watcher only copies typed text into mCart and skips the setText calls the buttons make.
     */
    boolean isAmountEdit = true;

    /**
     * Creates the loading indicator and settings store once from the context, so later requests
     * can reuse them.
     */
    public EqiozCartAddForm(Context context) {
        mContext = context;
        loading = new Loading(mContext);
        appSettings = new AppSettings(mContext);
    }

    /**
     * onAdd receives exactly one callback per outcome: onSave after a successful update, onCancel
     * after a successful delete, onClose when the dialog is cancelled.
     */
    public void open(Cart cart, final OnAdd onAdd) {
        onProcess = false;
        mCart = cart;
        // onBuildDone runs once the content layout is in place, so the findViewById lookups below
        // find the form's widgets.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Cancelling is turned off, so the dialog is meant to close only through the
                // dismiss calls below.
                dialog.setCancelable(false);
                TextView txtProductName = (TextView) dialog.findViewById(R.id.txtProductName);
                txtProductName.setText(mCart.getProductName());
                final EditText edtCrtAmount = (EditText) dialog.findViewById(R.id.edtCrtAmount);
                // The field starts with the cart's current amount as formatted by
                // StringFunc.toStr.
                edtCrtAmount.setText(StringFunc.toStr(mCart.getAmount()));
                edtCrtAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            isAmountEdit = true;
                        }
                    }
                });
                edtCrtAmount.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
                    // Reads the trimmed text on every change while the user is typing. For
                    // example, "3" stores 3, while "0" or "-2" both store 0.
                    public void afterTextChanged(Editable s) {
                        if (isAmountEdit) {
                            String edtAmountStr = edtCrtAmount.getText().toString().trim();
                            double newAmount = StringFunc.toDbl(edtAmountStr);
                            if (newAmount > 0) {
                                mCart.setAmount(newAmount);
                            } else {
                                mCart.setAmount(0);
                            }
                        }
                    }
                });
                final EditText edtCrtNote = (EditText) dialog.findViewById(R.id.edtCrtNote);
                edtCrtNote.setText(mCart.getNote());

                final ImageButton buttonMinus = (ImageButton) dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        String edtAmountStr = edtCrtAmount.getText().toString().trim();
                        double newAmount = StringFunc.toDbl(edtAmountStr);
                        // Decrements only when the current value is above 1, so the button never
                        // takes the amount below 1. For example, "2.5" becomes 1.5, and "1" stays
                        // unchanged.
                        if (newAmount > 1) {
                            newAmount = newAmount - 1;
                            mCart.setAmount(newAmount);
                            edtCrtAmount.setText(StringFunc.toStr(mCart.getAmount()));
                        }
                    }
                });

                final ImageButton buttonPlus = (ImageButton) dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        String edtAmountStr = edtCrtAmount.getText().toString().trim();
                        // Increments with no upper bound. For example, "3" becomes 4; the new
                        // value is stored in mCart and then written back to the field.
                        double newAmount = StringFunc.toDbl(edtAmountStr) + 1;
                        mCart.setAmount(newAmount);
                        edtCrtAmount.setText(StringFunc.toStr(mCart.getAmount()));
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rereads the field on save instead of trusting the watcher's last value,
                        // because a button press may have turned the watcher off.
                        mCart.setAmount(StringFunc.toDbl(edtCrtAmount.getText().toString().trim()));
                        mCart.setNote(edtCrtNote.getText().toString().trim());

                        // Without this guard, a second tap while a request is pending would post a
                        // duplicate update.
                        if(!onProcess) {
                            onProcess = true;

                            // Sends only when both the amount and the product's sale price are
                            // positive. Otherwise the flag is cleared at the else branch, nothing
                            // is sent and the dialog stays open; for example, an amount of 0 does
                            // nothing.
                            if(mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0) {
                                // A fresh client is built on each tap; the persistent cookie store
                                // lets the request carry the cookies stored for this app.
                                final AsyncHttpClient myClient = new AsyncHttpClient();
                                PersistentCookieStore myCookieStore = new PersistentCookieStore (mContext);
                                myClient.setCookieStore(myCookieStore);
                                RequestParams params = new RequestParams();
                                params.put("cart_uxid", mCart.getUxid());
                                params.put("cart_amount", mCart.getAmount());
                                params.put("cart_note", mCart.getNote());
                                // Posts the line's uxid, the new amount and the note to the
                                // cart_update endpoint built from the configured host and
                                // controller.
                                myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "cart_update/", params, new AsyncHttpResponseHandler() {

                                    @Override
                                    public void onStart() {
                                        // If the user dismisses the loading indicator, the flag is
                                        // cleared and this client's requests are cancelled with
                                        // interruption, so the form can be submitted again.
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
                                        // The flag is cleared and loading hidden before parsing,
                                        // so a bad reply still leaves the dialog usable.
                                        onProcess = false;
                                        loading.hide();
                                        String isi;
                                        JSONObject objResponse;
                                        JSONArray jsonArray;
                                        isi = new String(response);
                                        try {
                                            // The outer catch handles a body that isn't a JSON
                                            // object and only prints the trace. The inner catch
                                            // handles a missing or invalid "transaction" or
                                            // "carts" field and stores a cart count of 0; in both
                                            // cases the dialog stays open and no callback runs.
                                            objResponse = new JSONObject(isi);
                                            try {
                                                //Parsing result and create object
                                                String transactionInfoStr = objResponse.getString("transaction");
                                                Transaction transactionObj = new Transaction(transactionInfoStr);

                                                String cartArrayStr = objResponse.getString("carts");
                                                jsonArray = new JSONArray(cartArrayStr);
                                                LinkedList<Cart> transactionDetails = new LinkedList<>();
                                                if(jsonArray.length() > 0) {
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        String cartStr = jsonArray.getString(i);
                                                        Cart cart = new Cart(cartStr);
                                                        transactionDetails.add(cart);
                                                    }
                                                }

                                                // The stored count is the number of entries in the
                                                // returned "carts" array; for example, three entries
                                                // store 3 and an empty array stores 0.
                                                appSettings.saveInteger("cart_count", jsonArray.length());

                                                // onSave is called before the dismiss, so the caller
                                                // is notified while the dialog is still showing.
                                                onAdd.onSave();
                                                dialog.dismiss();

                                            } catch (JSONException e) {
                                                //error
                                                appSettings.saveInteger("cart_count", 0);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                        // On HTTP failure the dialog stays open with its values,
                                        // so the user can press the action again.
                                        onProcess = false;
                                        loading.hide();
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {

                                    }
                                });
                            } else {
                                onProcess = false;
                            }
                        }
                    }
                });

                // Delete posts only the uxid and, unlike save, skips the amount and price check;
                // it shares the same onProcess guard.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!onProcess) {
                            onProcess = true;

                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            PersistentCookieStore myCookieStore = new PersistentCookieStore (mContext);
                            myClient.setCookieStore(myCookieStore);
                            RequestParams params = new RequestParams();
                            params.put("cart_uxid", mCart.getUxid());
                            // Sends the request to the cart_delete endpoint built from the same
                            // host and controller as the update.
                            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "cart_delete/", params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    // Same dismissal handling as the update: the flag is cleared
                                    // and the pending delete is cancelled.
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
                                    String isi;
                                    JSONObject objResponse;
                                    JSONArray jsonArray;
                                    isi = new String(response);
                                    try {
                                        // The reply is parsed in the same way as for the update,
                                        // but the cart count in AppSettings is left unchanged,
                                        // even when parsing fails.
                                        objResponse = new JSONObject(isi);
                                        try {
                                            //Parsing result and create object
                                            String transactionInfoStr = objResponse.getString("transaction");
                                            Transaction transactionObj = new Transaction(transactionInfoStr);

                                            String cartArrayStr = objResponse.getString("carts");
                                            jsonArray = new JSONArray(cartArrayStr);
                                            LinkedList<Cart> transactionDetails = new LinkedList<>();
                                            if(jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    String cartStr = jsonArray.getString(i);
                                                    Cart cart = new Cart(cartStr);
                                                    transactionDetails.add(cart);
                                                }
                                            }

                                            // onCancel is called only after the delete reply
                                            // parses, and then the dialog closes; a parse error
                                            // leaves it open with no callback.
                                            onAdd.onCancel();
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            //error
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // A failed delete keeps the dialog open, so the line can still
                                    // be saved or deleted again.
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

                // On cancel, the flag is cleared so a later open starts clean, and the caller is
                // told through onClose.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onProcess = false;
                        onAdd.onClose();
                        dialog.dismiss();
                    }
                });
                // Focusing the field fires the focus listener, which turns isAmountEdit on, and
                // select-all lets typing replace the whole value at once.
                edtCrtAmount.setSelectAllOnFocus(true);
                edtCrtAmount.requestFocus();
            }
        };

        // Sets the labels of the positive and neutral buttons that the two click listeners above
        // handle, and the layout holding the form's widgets.
        builder.positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.eqioz_frm_cart_form);

        // Building the dialog runs onBuildDone, which wires every listener before the dialog is
        // shown.
        builder.build(mContext).show();
    }

    /**
     * Callbacks that open reports through; each one runs after the matching server reply is
     * parsed, or when the dialog is cancelled.
     */
    public interface OnAdd {
        public void onSave();
        public void onCancel();
        public void onClose();
    }

}
