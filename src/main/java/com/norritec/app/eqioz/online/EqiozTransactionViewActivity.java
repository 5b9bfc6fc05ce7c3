/*
 * Shows one transaction fetched by the uxid in the launching intent and keeps it current. onResume
 * posts transaction_info each time the screen comes back, and open() fills the header, lines,
 * totals, shipping text, bank list and comment-count buttons from the answer. The three comment
 * buttons are wired once in onCreate, and each starts its thread screen with the same uxid and
 * run_from "transaction_view". When the server answers NOT_EXISTS, the activity finishes with
 * RESULT_OK and the uxid under "delete" so the caller can drop it.
 */
package com.norritec.app.eqioz.online;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.adapter.EqiozBankAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozCartAdapter;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentCart;
import com.norritec.app.eqioz.online.model.Account;
import com.norritec.app.eqioz.online.model.Bank;
import com.norritec.app.eqioz.online.model.Cart;
import com.norritec.app.eqioz.online.model.Transaction;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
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
 * One transaction of the extra "transaction_uxid": its lines, totals, shipping, the shop's bank
 * accounts while unpaid, and the buttons of its three comment threads. A transaction the server
 * no longer has comes back to the caller as the result extra "delete".
 */
public class EqiozTransactionViewActivity extends AppCompatActivity {

    Context mContext;
    AppSettings appSettings;
    /**
     * Replaced in onCreate by the launching extra, then sent with every transaction_info request
     * and to each comment screen.
     */
    String mTransactionUxid = "";
    ProgressView progressViewTop;
    EqiozCartAdapter eqiozCartAdapter;
    EqiozBankAdapter eqiozBankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eqioz_act_transaction_view);
        mContext = this;
        appSettings = new AppSettings(mContext);
        mTransactionUxid = getIntent().getStringExtra("transaction_uxid");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(EqiozUtils.getColorPrimary(EqiozUtils.getColor(mContext))));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // setTitle on an AppCompatActivity with a support action bar shows this text in the
        // toolbar.
        setTitle("Transaksi");

        progressViewTop = (ProgressView) findViewById(R.id.progressViewTop);
        // Both adapters start empty and are refilled in place by open(), so each ListView keeps
        // the same adapter across reloads.
        eqiozCartAdapter = new EqiozCartAdapter(mContext, R.layout.eqioz_a_cart_adapter, new LinkedList<Cart>());
        ((ListView) findViewById(R.id.listView)).setAdapter(eqiozCartAdapter);
        eqiozBankAdapter = new EqiozBankAdapter(mContext, R.layout.eqioz_a_bank_adapter, new LinkedList<Bank>());
        ((ListView) findViewById(R.id.listViewBank)).setAdapter(eqiozBankAdapter);

        // Each button keeps this listener for the activity's life; its label and count are set
        // later in open().
        openComment(R.id.buttonCommentOrder, EqiozCommentOrderActivity.class);
        openComment(R.id.buttonCommentConfirm, EqiozCommentOrderConfirmActivity.class);
        openComment(R.id.buttonCommentFinish, EqiozCommentOrderFinishActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up comments or status changes made on a comment screen
        // before returning here.
        getTransactionInfo();
    }

    /**
     * The uxid is read at tap time, not when the listener is wired, so the listener sends whatever
     * mTransactionUxid holds when the button is tapped.
     */
    private void openComment(int buttonId, final Class activity) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, activity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("transaction_uxid", mTransactionUxid);
                intent.putExtra("run_from", "transaction_view");
                startActivity(intent);
            }
        });
    }

    /**
     * Fills every view from a parsed transaction; it is called only from a successful
     * transaction_info answer.
     */
    private void open(Transaction transaction, LinkedList<Cart> cartList) {
        ((TextView) findViewById(R.id.txtCode)).setText(transaction.getCode());
        ((TextView) findViewById(R.id.txtOrderNumber)).setText("Nomor " + transaction.getOrderNumber());
        ((TextView) findViewById(R.id.txtDate)).setText(TimeFunc.getDateTime(transaction.getTimestamp()));
        ((TextView) findViewById(R.id.txtStatus)).setText(transaction.getStatus() + " / " + transaction.getPaymentStatus());

        // Clearing before addList makes each reload replace the lines instead of appending to
        // them.
        eqiozCartAdapter.cartList.clear();
        eqiozCartAdapter.addList(cartList);
        eqiozCartAdapter.notifyDataSetChanged();

        ((TextView) findViewById(R.id.txtShippingCost)).setText(transaction.getShippingDetail() + " Rp. " + StringFunc.toRupiah(transaction.getShippingCost()));
        ((TextView) findViewById(R.id.txtTotal)).setText("Total Rp. " + StringFunc.toRupiah(transaction.getTotal()));

        // Uses the same address text as the cart screen, with the tracking code on its own line
        // when one exists; trim drops the leading newline when the address is empty, so "" plus
        // code X shows "RESI X".
        String shipping = EqiozFragmentCart.getShippingAddress(transaction);
        if (!TextUtils.isEmpty(transaction.getShippingCode())) {
            shipping = shipping + "\nRESI " + transaction.getShippingCode();
        }
        ((TextView) findViewById(R.id.txtShipping)).setText(shipping.trim());

        eqiozBankAdapter.bankList.clear();
        // Bank accounts show only while the payment status is exactly "UNPAID"; any other status
        // leaves the list cleared, e.g. "PAID" gives count 0 and a hidden section.
        if (transaction.getPaymentStatus().equals("UNPAID")) {
            eqiozBankAdapter.addList(EqiozFragmentCart.getBanks(new Account(appSettings.getString("account_info", ""))));
        }
        eqiozBankAdapter.notifyDataSetChanged();
        // Also hides the section when the shop has no account with a number, since getBanks skips
        // those.
        findViewById(R.id.layBank).setVisibility(eqiozBankAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

        ((Button) findViewById(R.id.buttonCommentOrder)).setText("PESAN ORDER (" + transaction.getCommentOrderCount() + ")");
        ((Button) findViewById(R.id.buttonCommentConfirm)).setText("KONFIRMASI (" + transaction.getCommentConfirmCount() + ")");
        ((Button) findViewById(R.id.buttonCommentFinish)).setText("SELESAI (" + transaction.getCommentFinishCount() + ")");
    }

    /**
     * A new client with the persistent cookie store on each call, so cookies saved from earlier
     * requests go with this one.
     */
    private void getTransactionInfo() {
        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.setCookieStore(new PersistentCookieStore(mContext));
        RequestParams params = new RequestParams();
        params.put("transaction_uxid", mTransactionUxid);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_info/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressViewTop.setVisibility(View.GONE);
                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(new String(response));
                } catch (JSONException e) {
                    // An unparseable body leaves the screen as it was, with the progress bar
                    // already hidden.
                    return;
                }

                // optString gives "" when status is missing, so only an explicit NOT_EXISTS closes
                // the screen.
                if (responseJson.optString("status").equals("NOT_EXISTS")) {
                    Intent intent = new Intent();
                    intent.putExtra("delete", mTransactionUxid);
                    // The caller gets RESULT_OK with the uxid under "delete" only here; closing by
                    // the back arrow sets no result.
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

                try {
                    // transaction_info and carts arrive as JSON text that is parsed again; if
                    // either is missing or malformed, the catch skips open() and the previous
                    // content stays.
                    Transaction transaction = new Transaction(responseJson.getString("transaction_info"));
                    LinkedList<Cart> cartList = new LinkedList<>();
                    JSONArray cartArray = new JSONArray(responseJson.getString("carts"));
                    for (int i = 0; i < cartArray.length(); i++) {
                        cartList.add(new Cart(cartArray.getString(i)));
                    }
                    open(transaction, cartList);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request only hides the progress bar; the old content stays and the next
                // resume tries again.
                progressViewTop.setVisibility(View.GONE);
            }
        });
    }

}
