/*
 * Shows a modal form for editing a Transaction's shipping details and saves them to the server.
 * edit fills the form from the transaction and wires a province picker and a city picker. The
 * pickers keep the read-only region fields, the postal code and the location id in step. On save,
 * every field is copied into the transaction and posted. The pending province and city ids and
 * names live in instance fields shared by the pickers and the save handler, and onProcess blocks a
 * second post while one is in flight; a reply holding both a transaction and a cart list goes to
 * the OnShipping callback and closes the form.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Cart;
import com.norritec.app.eqioz.online.model.City;
import com.norritec.app.eqioz.online.model.Province;
import com.norritec.app.eqioz.online.model.Transaction;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.Switch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqiozShippingForm {
    Context mContext;
    /**
     * Replaced by the transaction passed to edit, so setters called by the form act on the
     * caller's own object, including the dropship switch, which writes straight away.
     */
    Transaction mTransaction = new Transaction();
    Loading loading;
    Button buttonDestinationProvince, buttonDestinationCity;

    /**
     * Set while a save request is in flight so repeated taps send one request; cleared on success,
     * on failure, when the loading indicator is dismissed, by the close action, and at the start
     * of every edit call.
     */
    boolean onProcess = false;
    /**
     * Region chosen in the form, held apart from the transaction: the names are sent as province
     * and city on save, and empty strings mean nothing is chosen. The ids are filled only by the
     * pickers and never read from the transaction.
     */
    String mDestinationProvinceInfoId = "";
    String mDestinationProvinceInfoName = "";
    String mDestinationCityInfoId = "";
    String mDestinationCityInfoName = "";

    public EqiozShippingForm(Context context){
        mContext = context;
        loading = new Loading(mContext);
    }

    /**
     * Opens the form for the given transaction; onShipping is called only after a save whose reply
     * parses into both a transaction and a cart list.
     */
    public void edit(Transaction transaction, OnShipping onShipping) {
        // Resets the in-flight flag so each new form starts able to save.
        onProcess = false;
        mTransaction = transaction;

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                final EditText edtShippingRealname = (EditText) dialog.findViewById(R.id.edtShippingRealname);
                edtShippingRealname.setText(mTransaction.getShippingRealname());
                final EditText edtShippingPhone = (EditText) dialog.findViewById(R.id.edtShippingPhone);
                edtShippingPhone.setText(mTransaction.getShippingPhone());
                final EditText edtShippingCompany = (EditText) dialog.findViewById(R.id.edtShippingCompany);
                edtShippingCompany.setText(mTransaction.getShippingCompany());
                final EditText edtShippingEmail = (EditText) dialog.findViewById(R.id.edtShippingEmail);
                edtShippingEmail.setText(mTransaction.getShippingEmail());
                final EditText edtShippingAddress1 = (EditText) dialog.findViewById(R.id.edtShippingAddress1);
                edtShippingAddress1.setText(mTransaction.getShippingAddress1());
                final EditText edtShippingAddress2 = (EditText) dialog.findViewById(R.id.edtShippingAddress2);
                edtShippingAddress2.setText(mTransaction.getShippingAddress2());
                final EditText edtShippingAddress3 = (EditText) dialog.findViewById(R.id.edtShippingAddress3);
                edtShippingAddress3.setText(mTransaction.getShippingAddress3());
                // Address 3 (city) and address 4 (province) cannot be typed in; after the initial
                // fill they change only through the pickers and the clear action, so their text
                // matches a picked region.
                edtShippingAddress3.setEnabled(false);
                final EditText edtShippingAddress4 = (EditText) dialog.findViewById(R.id.edtShippingAddress4);
                edtShippingAddress4.setText(mTransaction.getShippingAddress4());
                edtShippingAddress4.setEnabled(false);
                final EditText edtShippingAddress5 = (EditText) dialog.findViewById(R.id.edtShippingAddress5);
                edtShippingAddress5.setText(mTransaction.getShippingAddress5());

                Switch swShippingDropship = (Switch) dialog.findViewById(R.id.swShippingDropship);
                // The switch writes the dropship status into the transaction on every toggle
                // rather than on save, so closing the form or using the clear action does not undo
                // it.
                swShippingDropship.setChecked(mTransaction.getShippingDropshipStatus());
                swShippingDropship.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(Switch view, boolean checked) {
                        mTransaction.setShippingDropshipStatus(checked);
                    }
                });

                buttonDestinationProvince = (Button) dialog.findViewById(R.id.buttonDestinationProvince);
                buttonDestinationProvince.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ProvinceSelectModal(mContext).open(edtShippingAddress4.getText().toString().trim(),
                                new ProvinceSelectModal.OnSelect() {
                                    @Override
                                    public void onClick(Province province) {
                                        // Picking a province resets the city label, city fields,
                                        // postal code and location id, because the previous city
                                        // may belong to another province; without this the saved
                                        // location id could point at a city outside the chosen
                                        // province.
                                        mDestinationProvinceInfoId = province.getInfoId();
                                        mDestinationProvinceInfoName = province.getInfoName();
                                        buttonDestinationProvince.setText(mDestinationProvinceInfoName);
                                        edtShippingAddress4.setText(mDestinationProvinceInfoName);
                                        edtShippingAddress3.setText("");
                                        edtShippingAddress5.setText("");

                                        // Placeholder label for "no city chosen", the same text
                                        // the clear action restores.
                                        buttonDestinationCity.setText("PILIH KABUPATEN/KOTA");
                                        mDestinationCityInfoId = "";
                                        mDestinationCityInfoName = "";
                                        mTransaction.setShippingLocationId("");
                                    }
                                });
                    }
                });
                // Only the names are restored from the transaction, for the button labels; an
                // empty name leaves the layout's own label in place.
                mDestinationProvinceInfoName = mTransaction.getShippingLocationProvince();
                if(!TextUtils.isEmpty(mDestinationProvinceInfoName)){
                    buttonDestinationProvince.setText(mDestinationProvinceInfoName);
                }

                buttonDestinationCity = (Button) dialog.findViewById(R.id.buttonDestinationCity);
                buttonDestinationCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker receives the province id chosen in this form, which is empty
                        // if none has been picked yet, plus the current city text.
                        new CitySelectModal(mContext).open(mDestinationProvinceInfoId,
                                edtShippingAddress3.getText().toString().trim(),
                                new CitySelectModal.OnSelect() {
                                    @Override
                                    public void onClick(City city) {
                                        mDestinationCityInfoId = city.getInfoId();
                                        mDestinationCityInfoName = city.getInfoName();
                                        buttonDestinationCity.setText(mDestinationCityInfoName);

                                        // A city carries its own province, so picking a city also
                                        // sets the province fields; this keeps the pair consistent
                                        // even when no province was picked, or a different one
                                        // was.
                                        mDestinationProvinceInfoId = city.getProvinceInfoId();
                                        mDestinationProvinceInfoName = city.getProvinceInfoName();
                                        buttonDestinationProvince.setText(mDestinationProvinceInfoName);
                                        edtShippingAddress4.setText(mDestinationProvinceInfoName);

                                        // The city name, its postal code and its id fill address
                                        // 3, address 5 and the location id together; address 5
                                        // stays editable afterwards.
                                        edtShippingAddress3.setText(mDestinationCityInfoName);
                                        edtShippingAddress5.setText(city.getPostalCode());
                                        mTransaction.setShippingLocationId(mDestinationCityInfoId);
                                    }
                                });
                    }
                });
                mDestinationCityInfoName = mTransaction.getShippingLocationCity();
                if(!TextUtils.isEmpty(mDestinationCityInfoName)){
                    buttonDestinationCity.setText(mDestinationCityInfoName);
                }

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every tap copies all text fields into the transaction first, even when a
                        // request is already running and the post below is skipped.
                        mTransaction.setShippingRealname(edtShippingRealname.getText().toString().trim());
                        mTransaction.setShippingPhone(edtShippingPhone.getText().toString().trim());
                        mTransaction.setShippingCompany(edtShippingCompany.getText().toString().trim());
                        mTransaction.setShippingEmail(edtShippingEmail.getText().toString().trim());
                        mTransaction.setShippingAddress1(edtShippingAddress1.getText().toString().trim());
                        mTransaction.setShippingAddress2(edtShippingAddress2.getText().toString().trim());
                        mTransaction.setShippingAddress3(edtShippingAddress3.getText().toString().trim());
                        mTransaction.setShippingAddress4(edtShippingAddress4.getText().toString().trim());
                        mTransaction.setShippingAddress5(edtShippingAddress5.getText().toString().trim());

                        if (!onProcess) {
                            onProcess = true;

                            // A new client is made for each save, and the persistent cookie store
                            // lets the post carry cookies kept by earlier requests that used that
                            // store.
                            final AsyncHttpClient myClient = new AsyncHttpClient();

                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            // The province and city names come from this form's fields rather than
                            // from the transaction. The chosen city reaches the server as the
                            // location id.
                            RequestParams params = new RequestParams();
                            params.put("transaction_uxid", mTransaction.getUxid());
                            params.put("transaction_shipping_realname", mTransaction.getShippingRealname());
                            params.put("transaction_shipping_email", mTransaction.getShippingEmail());
                            params.put("transaction_shipping_company", mTransaction.getShippingCompany());
                            params.put("transaction_shipping_phone", mTransaction.getShippingPhone());
                            params.put("transaction_shipping_address1", mTransaction.getShippingAddress1());
                            params.put("transaction_shipping_address2", mTransaction.getShippingAddress2());
                            params.put("transaction_shipping_address3", mTransaction.getShippingAddress3());
                            params.put("transaction_shipping_address4", mTransaction.getShippingAddress4());
                            params.put("transaction_shipping_address5", mTransaction.getShippingAddress5());
                            params.put("transaction_shipping_dropship", mTransaction.getShippingDropship());
                            params.put("transaction_shipping_location_id", mTransaction.getShippingLocationId());
                            params.put("transaction_shipping_location_province", mDestinationProvinceInfoName);
                            params.put("transaction_shipping_location_city", mDestinationCityInfoName);

                            // Saves to the order_shipping_save endpoint under the configured host
                            // and controller.
                            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "order_shipping_save/",
                                    params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onStart() {
                                            // Dismissing the loading indicator aborts the save:
                                            // the flag is cleared and the client's requests are
                                            // cancelled, so the user can edit and save again.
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
                                            // The flag and loading indicator are reset before
                                            // parsing, so any parse failure below still leaves the
                                            // form ready for another save.
                                            onProcess = false;
                                            loading.hide();

                                            String responseStr = new String(response);
                                            JSONObject responseJson = null;
                                            try {
                                                // A body that is not a JSON object is logged and
                                                // otherwise ignored; the form stays open and no
                                                // message is shown.
                                                responseJson = new JSONObject(responseStr);
                                            }catch (JSONException e){
                                                e.printStackTrace();
                                                return;
                                            }

                                            // A server message, when present, is toasted whether
                                            // or not the save went through; a missing key is
                                            // ignored.
                                            try{
                                                String message = responseJson.getString("message");
                                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                            } catch (JSONException e) {
                                            }

                                            // Both transaction and carts must be present and
                                            // parse, otherwise the exception skips the callback
                                            // and the dialog stays open. Each carts element is
                                            // read as a string and parsed into its own Cart, and
                                            // an empty array yields an empty list.
                                            try{
                                                String transactionInfoStr = responseJson.getString("transaction");
                                                Transaction transaction = new Transaction(transactionInfoStr);

                                                String cartArrayStr = responseJson.getString("carts");
                                                JSONArray cartArray = new JSONArray(cartArrayStr);
                                                LinkedList<Cart> cartList = new LinkedList<>();
                                                if(cartArray.length() > 0){
                                                    for(int i=0; i< cartArray.length(); i++){
                                                        String cartStr = cartArray.getString(i);
                                                        Cart cart = new Cart(cartStr);
                                                        cartList.add(cart);
                                                    }
                                                }

                                                // The callback runs before the form closes.
                                                onShipping.onResponse(transaction, cartList);
                                                dialog.dismiss();
                                            } catch (JSONException e) {
                                            }

                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers,
                                                              byte[] errorResponse, Throwable e) {
                                            // On a network or HTTP error the form stays open with
                                            // its entries so the user can save again; no message
                                            // is shown.
                                            onProcess = false;
                                            loading.hide();
                                        }

                                        @Override
                                        public void onRetry(int retryNo) {
                                            // called when request is retried
                                        }
                                    });
                        }
                    }
                });

                dialog.negativeActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProcess = false;
                        dialog.dismiss();
                    }
                });

                // Clear action: empties the text fields and the chosen region and removes the
                // location id from the transaction. The transaction's other shipping fields and
                // the dropship switch keep their values until the next save.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        edtShippingRealname.setText("");
                        edtShippingPhone.setText("");
                        edtShippingCompany.setText("");
                        edtShippingEmail.setText("");
                        edtShippingAddress1.setText("");
                        edtShippingAddress2.setText("");
                        edtShippingAddress3.setText("");
                        edtShippingAddress4.setText("");
                        edtShippingAddress5.setText("");
                        mTransaction.setShippingLocationId("");
                        mDestinationProvinceInfoId = "";
                        mDestinationProvinceInfoName = "";
                        mDestinationCityInfoId = "";
                        mDestinationCityInfoName = "";
                        buttonDestinationProvince.setText("PILIH PROVINSI");
                        buttonDestinationCity.setText("PILIH KABUPATEN/KOTA");
                    }
                });

                // Focus starts on the name with select-all, so typing replaces the existing name.
                edtShippingRealname.setSelectAllOnFocus(true);
                edtShippingRealname.requestFocus();

            }
        };

        // Uses the eqioz_frm_shipping_form layout with save, close and clear actions; its views
        // are looked up and wired in onBuildDone above.
        builder.title("Alamat Pengiriman")
                .positiveAction("SIMPAN")
                .negativeAction("TUTUP")
                .neutralAction("BERSIHKAN")
                .contentView(R.layout.eqioz_frm_shipping_form);
        final Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * Receives the transaction and cart list the server returned after a successful save.
     */
    public interface OnShipping{
        public abstract void onResponse(Transaction transaction, LinkedList<Cart> cartList);
    }
}
