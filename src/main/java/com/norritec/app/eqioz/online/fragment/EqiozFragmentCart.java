/*
 * Shows the customer's open cart as a transaction with its lines, and lets them edit lines, set
 * shipping and place the order. cartLoad posts cart_list for the signed-in email on create and
 * after a successful order. Its answer and the answers of the edit and shipping forms all go
 * through show(), which stores mTransaction, refills the list and records cart_count. orderSave
 * submits mTransaction's uxid, so the order belongs to the last transaction shown. getBanks and
 * getShippingAddress are static so the transaction screen formats banks and addresses the same
 * way.
 */
package com.norritec.app.eqioz.online.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozMainActivity;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.EqiozBankAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozCartAdapter;
import com.norritec.app.eqioz.online.controller.EqiozCartEditForm;
import com.norritec.app.eqioz.online.controller.EqiozShippingForm;
import com.norritec.app.eqioz.online.model.Account;
import com.norritec.app.eqioz.online.model.Bank;
import com.norritec.app.eqioz.online.model.Cart;
import com.norritec.app.eqioz.online.model.Transaction;
import com.norritec.mymaterial.widget.ProgressView;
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
 * The signed-in customer's cart: its lines, total, shipping address and the shop's bank accounts,
 * and the button that places the order.
 */
public class EqiozFragmentCart extends Fragment {

    Context mContext;
    AppSettings appSettings;
    /**
     * Read once in onCreateView and sent as account_email to cart_list.
     */
    String mAccountEmail = "";
    ProgressView progressViewTop;
    TextView txtTotal;
    TextView txtShipping;
    EqiozCartAdapter eqiozCartAdapter;
    /**
     * Starts as an empty Transaction so the shipping button and orderSave have an object before
     * cart_list answers; show() replaces it with each server answer.
     */
    Transaction mTransaction = new Transaction();
    /**
     * Guards orderSave against repeated taps: it is set before the request and reset in both
     * onSuccess and onFailure.
     */
    boolean onProcess = false;

    public EqiozFragmentCart() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mAccountEmail = EqiozUtils.getAccountEmail(mContext);
        appSettings = new AppSettings(mContext);

        ((EqiozMainActivity) getActivity()).setActionBarTitle("Keranjang");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_cart, container, false);

        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        txtTotal = (TextView) rootView.findViewById(R.id.txtTotal);
        txtShipping = (TextView) rootView.findViewById(R.id.txtShipping);
        txtTotal.setTextColor(EqiozUtils.getColorPrimaryBlack(EqiozUtils.getColor(mContext)));

        eqiozCartAdapter = new EqiozCartAdapter(mContext, R.layout.eqioz_a_cart_adapter, new LinkedList<Cart>());
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(eqiozCartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The edit form reports the server's updated transaction and lines, which replace
                // the shown ones through show().
                new EqiozCartEditForm(mContext).open(eqiozCartAdapter.getItem(position), new EqiozCartEditForm.OnEdit() {
                    @Override
                    public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                        show(transaction, cartList);
                    }
                });
            }
        });

        // This list is filled once from the stored account_info, not from the server, and is not
        // reloaded with the cart.
        EqiozBankAdapter eqiozBankAdapter = new EqiozBankAdapter(mContext, R.layout.eqioz_a_bank_adapter, new LinkedList<Bank>());
        ((ListView) rootView.findViewById(R.id.listViewBank)).setAdapter(eqiozBankAdapter);
        eqiozBankAdapter.addList(getBanks(new Account(appSettings.getString("account_info", ""))));

        rootView.findViewById(R.id.buttonShipping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits the current mTransaction; the form's answer goes through show() just like
                // a line edit.
                new EqiozShippingForm(mContext).edit(mTransaction, new EqiozShippingForm.OnShipping() {
                    @Override
                    public void onResponse(Transaction transaction, LinkedList<Cart> cartList) {
                        show(transaction, cartList);
                    }
                });
            }
        });

        Button buttonOrder = (Button) rootView.findViewById(R.id.buttonOrder);
        buttonOrder.setBackgroundColor(EqiozUtils.getColorPrimary(EqiozUtils.getColor(mContext)));
        buttonOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderSave();
            }
        });

        // Loads only after every view exists, because the response handler writes to txtTotal,
        // txtShipping and the adapter.
        cartLoad();
        return rootView;
    }

    /**
     * The shop's bank accounts of account_info; an account with no number is left out.
     */
    public static LinkedList<Bank> getBanks(Account account) {
        // The four numbered account slots, kept in order; e.g. with only slots 1 and 3 filled, the
        // list has two banks, slot 1's first.
        String[][] banks = {
                {account.getBankName1(), account.getBankNumber1(), account.getBankOwner1()},
                {account.getBankName2(), account.getBankNumber2(), account.getBankOwner2()},
                {account.getBankName3(), account.getBankNumber3(), account.getBankOwner3()},
                {account.getBankName4(), account.getBankNumber4(), account.getBankOwner4()}};
        LinkedList<Bank> bankList = new LinkedList<>();
        for (String[] item : banks) {
            // Only the number decides: a slot with a name or owner but an empty number is dropped.
            if (!TextUtils.isEmpty(item[1])) {
                Bank bank = new Bank();
                bank.setBankName(item[0]);
                bank.setBankNumber(item[1]);
                bank.setBankOwner(item[2]);
                bankList.add(bank);
            }
        }
        return bankList;
    }

    /**
     * Shows the transaction and its lines as the server answered them.
     */
    void show(Transaction transaction, LinkedList<Cart> cartList) {
        // Keeping the latest answer here is what orderSave and the shipping form later act on.
        mTransaction = transaction;
        eqiozCartAdapter.cartList.clear();
        eqiozCartAdapter.addList(cartList);
        eqiozCartAdapter.notifyDataSetChanged();
        // cart_count is the number of lines returned, saved for other screens to read; an empty
        // cart saves 0.
        appSettings.saveInteger("cart_count", cartList.size());

        txtTotal.setText("Total Rp. " + StringFunc.toRupiah(transaction.getTotal()));
        String address = getShippingAddress(transaction);
        // The placeholder shows when getShippingAddress returns empty, that is, when every
        // shipping field is empty.
        txtShipping.setText(TextUtils.isEmpty(address) ? "Alamat pengiriman belum diisi" : address);
    }

    /**
     * The transaction's shipping name, phone and address lines, one a line, empty ones left out.
     */
    public static String getShippingAddress(Transaction transaction) {
        // Lines are appended after the name; with an empty name the first joined line starts with
        // a newline, which the final trim removes, e.g. name "", phone P, address1 A gives "P\nA".
        String address = transaction.getShippingRealname();
        for (String line : new String[]{transaction.getShippingPhone(), transaction.getShippingAddress1(),
                transaction.getShippingAddress2(), transaction.getShippingAddress3(),
                transaction.getShippingAddress4(), transaction.getShippingAddress5()}) {
            if (!TextUtils.isEmpty(line)) {
                address = address + "\n" + line;
            }
        }
        return address.trim();
    }

    private void cartLoad() {
        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "cart_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressViewTop.setVisibility(View.GONE);
                try {
                    JSONObject responseJson = new JSONObject(new String(response));
                    // A missing key or malformed JSON goes to the empty catch, leaving the
                    // previous cart shown with no message.
                    Transaction transaction = new Transaction(responseJson.getString("transaction"));
                    JSONArray cartArray = new JSONArray(responseJson.getString("carts"));
                    LinkedList<Cart> cartList = new LinkedList<>();
                    for (int i = 0; i < cartArray.length(); i++) {
                        cartList.add(new Cart(cartArray.getString(i)));
                    }
                    show(transaction, cartList);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewTop.setVisibility(View.GONE);
                // Only the connection failure is reported; the cart already shown stays.
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void orderSave() {
        // Returns at once while an order request is still running, so repeated taps send a single
        // order_save.
        if (onProcess) {
            return;
        }
        onProcess = true;

        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        // The uxid of the last transaction shown; before cart_list has answered, mTransaction is
        // still the empty Transaction created with the field.
        params.put("transaction_uxid", mTransaction.getUxid());
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "order_save/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                onProcess = false;
                progressViewTop.setVisibility(View.GONE);
                try {
                    JSONObject responseJson = new JSONObject(new String(response));
                    // The server's message is shown whatever the status, and is "" when the answer
                    // has none.
                    Toast.makeText(mContext, responseJson.optString("message"), Toast.LENGTH_LONG).show();
                    // On OK the cart is fetched again, so the screen and cart_count reflect the
                    // placed order through show().
                    if (responseJson.optString("status").equals("OK")) {
                        cartLoad();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Reset here as well, or a failed request would leave onProcess set and block
                // every later order tap.
                onProcess = false;
                progressViewTop.setVisibility(View.GONE);
                Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
            }
        });
    }

}
