/*
 * Shows a modal dialog for editing one cart line's quantity and note, and sends the changes to the
 * server. Saving posts the cart to the cart_update endpoint, and deleting posts to cart_delete
 * after a confirmation. Both requests reply with the transaction and the full cart list, which are
 * handed back through the OnEdit callback of open. The onProcess flag stops a second save while
 * one is pending, and isAmountEdit decides when typed text updates the cart amount. cartDelete
 * works on the cart kept in mCart, so open must run first.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Cart;
import com.norritec.app.eqioz.online.model.Transaction;
import com.norritec.mymaterial.app.Confirm;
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

public class EqiozCartEditForm {
    /**
     * The flag set stays true from a save click until that request ends, the loading overlay is
     * dismissed, the dialog is closed, or validation fails.
     */
    Context mContext;
    boolean onProcess = false;
    /**
     * Only while this is true does the text watcher copy typed text into the cart. The minus and
     * plus buttons clear it before writing the field themselves.
     */
    boolean isAmountEdit = true;

    AppSettings appSettings;
    Loading loading;
    /**
     * Starts as an empty Cart and is replaced by the caller's cart in open. Edits are made on that
     * same object, so the caller's Cart changes even if the save never succeeds.
     */
    Cart mCart = new Cart();

    /**
     * The loading overlay and settings store are created once here and reused by every open and
     * delete.
     */
    public EqiozCartEditForm(Context context) {
        this.mContext = context;
        this.loading = new Loading(context);
        this.appSettings = new AppSettings(context);
    }

    /**
     * Returns as soon as the dialog is shown. The outcome of a save or delete reaches the caller
     * only through onEdit, and nothing is reported on failure.
     */
    public void open(Cart cart, final OnEdit onEdit) {

        this.onProcess = false;
        this.mCart = cart;

        // Every view is looked up from the dialog built by the builder, using the layout set in
        // contentView below.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Because the dialog is not cancelable, only the action buttons and a successful
                // request can close it.
                dialog.cancelable(false);
                TextView txtProductName = (TextView)dialog.findViewById(R.id.txtProductName);
                txtProductName.setText(mCart.getProductName());

                final EditText edtCrtAmount = (EditText)dialog.findViewById(R.id.edtCrtAmount);
                edtCrtAmount.setText(StringFunc.toStr(mCart.getAmount()));
                // When the user moves back into the field, manual typing is tracked again.
                edtCrtAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if(hasFocus) {
                            isAmountEdit = true;
                        }
                    }
                });
                edtCrtAmount.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Typed values of zero or below are stored as 0. For example, typing 3
                        // stores 3.0, while 0 stores 0.
                        if(isAmountEdit){
                            String edtAmountStr = edtCrtAmount.getText().toString().trim();
                            double newAmount = StringFunc.toDbl(edtAmountStr) ;
                            if(newAmount > 0) {
                                mCart.setAmount(newAmount);
                            } else {
                                mCart.setAmount(0);
                            }
                        }
                    }
                });

                final EditText edtCrtNote = (EditText)dialog.findViewById(R.id.edtCrtNote);
                edtCrtNote.setText(mCart.getNote());

                ImageButton buttonMinus = (ImageButton)dialog.findViewById(R.id.buttonMinus);
                buttonMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag first means the setText below does not also pass
                        // through the watcher, because the amount has already been set here.
                        isAmountEdit = false;
                        String edtAmountStr = edtCrtAmount.getText().toString().trim();
                        double newAmount = StringFunc.toDbl(edtAmountStr);
                        // The amount never goes below 1 through this button. A field of 2.5
                        // becomes 1.5, and a field of 1 stays unchanged.
                        if(newAmount >1){
                            newAmount = newAmount -1;
                            mCart.setAmount(newAmount);
                            edtCrtAmount.setText(StringFunc.toStr(mCart.getAmount()));
                        }
                    }
                });

                ImageButton buttonPlus = (ImageButton)dialog.findViewById(R.id.buttonPlus);
                buttonPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isAmountEdit = false;
                        String edtAmountStr = edtCrtAmount.getText().toString().trim();
                        // There is no upper limit. A field showing 3 becomes 4.
                        double newAmount = StringFunc.toDbl(edtAmountStr) + 1;
                        mCart.setAmount(newAmount);
                        edtCrtAmount.setText(StringFunc.toStr(mCart.getAmount()));
                    }
                });



                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The amount is read from the field again at save time, so the final text
                        // wins over anything the watcher or the buttons stored earlier.
                        mCart.setAmount(StringFunc.toDbl(edtCrtAmount.getText().toString().trim()));
                        mCart.setNote(edtCrtNote.getText().toString().trim());

                        // A click while a request is pending still updates the cart fields above
                        // but sends nothing.
                        if(!onProcess){
                            onProcess = true;

                            // A request is sent only for a positive amount and a positive sale
                            // price. Otherwise the click does nothing visible.
                            if(mCart.getAmount() > 0 && mCart.getProductSalePrice() > 0) {

                                // A fresh client is built for each save, with the device's
                                // persistent cookie store, so the server sees the same cookie
                                // session as the app's other requests.
                                final AsyncHttpClient myClient = new AsyncHttpClient();
                                PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);

                                myClient.setCookieStore(myCookieStore);
                                RequestParams params = new RequestParams();
                                params.put("cart_uxid", mCart.getUxid());
                                params.put("cart_amount", mCart.getAmount());
                                params.put("cart_note", mCart.getNote());
                                // Sends the cart's uxid, the new amount and the trimmed note to
                                // the host and controller prefix followed by cart_update/.
                                myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "cart_update/", params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        // If the user dismisses the loading overlay, the pending
                                        // request is cancelled and saving is allowed again.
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
                                        // The body is decoded with the platform default charset
                                        // before JSON parsing.
                                        String responseStr = new String(response);
                                        try {
                                            JSONObject responseJson = new JSONObject(responseStr);
                                            try {
                                                // The value under "transaction" is passed as a
                                                // string to the Transaction constructor. The value
                                                // under "carts" is parsed as a JSON array, and each
                                                // element's string is turned into a Cart.
                                                String transactionInfoStr = responseJson.getString("transaction");
                                                Transaction transaction = new Transaction(transactionInfoStr);

                                                String cartArrayStr = responseJson.getString("carts");
                                                JSONArray cartArray = new JSONArray(cartArrayStr);
                                                LinkedList<Cart> cartList = new LinkedList<Cart>();
                                                if (cartArray.length() > 0) {
                                                    for (int i = 0; i < cartArray.length(); i++) {
                                                        String cartStr = cartArray.getString(i);
                                                        Cart cart = new Cart(cartStr);
                                                        cartList.add(cart);
                                                    }
                                                }
                                                // The stored cart count is the length of the
                                                // returned array. For example, three carts save 3.
                                                // The callback runs before the dialog closes.
                                                appSettings.saveInteger("cart_count", cartArray.length());
                                                onEdit.onResponse(transaction, cartList);
                                                dialog.dismiss();


                                            } catch (JSONException je) {
                                                // If either key is missing or malformed, the count
                                                // is reset to 0, the callback is not called, and the
                                                // dialog stays open.
                                                appSettings.saveInteger("cart_count", 0);
                                            }


                                        } catch (JSONException e) {
                                            // A body that is not JSON at all leaves the stored
                                            // count and the dialog untouched.
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                        // After a failed request the dialog stays open with the
                                        // user's edits, so saving can be tried again.
                                        onProcess = false;
                                        loading.hide();
                                    }

                                    @Override
                                    public void onRetry(int retryNo) {

                                    }
                                });

                            } else {
                                // No request was sent, so allow saving again
                                onProcess = false;
                            }
                        }



                    }
                });

                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing discards nothing already written into mCart by the watcher or
                        // the buttons.
                        onProcess = false;
                        dialog.dismiss();
                    }
                });

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation and names the product. Only a yes answer sends the
                        // delete request.
                        new Confirm(mContext).open("Yakin ingin hapus "+mCart.getProductName()+" dari daftar pesanan?",new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {

                                cartDelete(new OnDelete() {
                                    @Override
                                    public void onResponse(Transaction transaction, LinkedList<Cart> carts) {

                                        // A successful delete is reported through the same onEdit
                                        // callback as a save, and then the dialog closes.
                                        onEdit.onResponse(transaction,carts);
                                        dialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                    }
                });
                // Focusing the field selects its whole text so that typing replaces it, and
                // gaining focus runs the listener above, which turns the watcher on.
                edtCrtAmount.setSelectAllOnFocus(true);
                edtCrtAmount.requestFocus();
            }
        };
        // The save, close and delete actions map to the positive, negative and neutral buttons
        // handled in onBuildDone.
        builder.positiveAction("SIMPAN")
                .negativeAction("TUTUP")
                .neutralAction("HAPUS")
                .contentView(R.layout.eqioz_frm_cart_form);
        builder.build(mContext).show();

    }

    /**
     * Deletes the cart line held in mCart by posting its uxid to cart_delete/. Like a save, it
     * uses a new client with the persistent cookie store and the shared loading overlay.
     */
    private void cartDelete(final OnDelete onDelete) {
        final AsyncHttpClient myClient  = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);

        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("cart_uxid", mCart.getUxid());

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "cart_delete/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Dismissing the overlay cancels the delete request in the same way a pending save
                // is cancelled.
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
                loading.hide();
                String responseStr = new String(response);
                JSONObject responseJson;
                try {
                    // A reply that is not JSON ends the handler quietly, and the caller is not
                    // told.
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // The reply is parsed just as for a save, but the stored cart count is not
                    // updated on this path.
                    String transactionInfoStr = responseJson.getString("transaction");
                    Transaction transaction = new Transaction(transactionInfoStr);

                    String cartArrayStr = responseJson.getString("carts");
                    JSONArray cartArray = new JSONArray(cartArrayStr);
                    LinkedList<Cart> cartList = new LinkedList<Cart>();
                    if(cartArray.length() >0) {
                        for (int i = 0; i < cartArray.length(); i++) {
                            String cartStr = cartArray.getString(i);
                            Cart cart = new Cart(cartStr);
                            cartList.add(cart);
                        }
                    }

                    // onDelete runs only after both keys have parsed. A missing key skips it, so
                    // the dialog stays open.
                    onDelete.onResponse(transaction,cartList);

                } catch (JSONException e) {

                }



            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure only the overlay is hidden, and the dialog remains open.
                loading.hide();
            }
            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Gets the server's transaction and full cart list after a successful save or delete.
     */
    public static interface OnEdit {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }

    /**
     * Used inside this class to pass a delete result back to open, which forwards it to OnEdit.
     */
    public static interface OnDelete {
        void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }
}
