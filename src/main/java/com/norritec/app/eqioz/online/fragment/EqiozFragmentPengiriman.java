/*
 * Keeps a list of transactions from the server's transaction_pengiriman endpoints in step with a
 * search box, the scroll position and a detail screen. orderLoad or orderSearch fetch a first page
 * and clear the adapter. orderOlder and orderSearchOlder append the next page, using the adapter's
 * row count as the offset. Every response is merged row by row, updating a row whose uxid already
 * exists and adding the rest. The onSearch flag and searchText keep typing from starting
 * overlapping first-page requests, and searchEnded catches up to text typed meanwhile; a tapped
 * row opens the detail activity and is re-read from transaction_info on return.
 */
package com.norritec.app.eqioz.online.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozMainActivity;
import com.norritec.app.eqioz.online.EqiozTransactionViewActivity;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.EqiozOrderAdapter;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.app.eqioz.online.model.Transaction;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqiozFragmentPengiriman extends Fragment {

    /**
     * Set from getActivity in onCreate and again in onCreateView; used for the cookie stores, the
     * settings and the adapter.
     */
    Context mContext;
    /**
     * progressViewTop is shown only while orderLoad runs; progressView serves the search and
     * paging requests.
     */
    ProgressView progressViewTop, progressView;
    /**
     * Changed only by orderLoad, which shows it when the first page has no rows; search results
     * never touch it.
     */
    ImageView imageEmpty;

    /**
     * Trimmed text of the search box, updated on every keystroke; empty means the plain list
     * rather than a search.
     */
    String searchText = "";
    /**
     * Keeps this default instance until onCreateView finds a stored login_detail string.
     */
    LoginDetail loginDetail = new LoginDetail();
    EqiozOrderAdapter eqiozOrderAdapter;

    AppSettings appSettings;

    /**
     * Read once in onCreateView and sent as account_email with every list and search request.
     */
    String mAccountEmail = "";

    /**
     * Counts consecutive orderLoad attempts; reset to 0 on success, and onFailure retries only
     * while it is below 3.
     */
    int retryCount = 0;
    /**
     * Uxid of the last tapped row; it is never cleared, so every onResume after the first tap
     * re-reads that transaction.
     */
    String mTransactionUxidSelected = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item without acting on it, so each selection counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * True while a first-page load or search is in flight; afterTextChanged starts no request
     * while it is set, and searchEnded clears it.
     */
    boolean onSearch = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        mAccountEmail = EqiozUtils.getAccountEmail(mContext);

        /* Get Login Detail */
        appSettings = new AppSettings(mContext);
        // The default "false" doubles as the marker for no stored login, so only a real stored
        // string is parsed.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        ((EqiozMainActivity) getActivity()).setActionBarTitle("Data Pengiriman");
        View rootView = inflater.inflate(R.layout.eqioz_fragment_order_data, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        progressView = (ProgressView) rootView.findViewById(R.id.progressView);
        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // The search key starts a request at once, even when onSearch shows one is already
                // running.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText)) {
                        orderSearch(searchText);
                    } else {
                        orderLoad();
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only records the text; whether to send a request is decided in afterTextChanged,
                // which runs after this.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "a" starts orderSearch("a") and sets the flag. Typing "b" before
                // it answers only updates searchText to "ab". searchEnded then sees that "a"
                // differs from "ab" and searches again.
                if(!onSearch) {
                    onSearch = true;
                    if(!TextUtils.isEmpty(searchText)) {
                        orderSearch(searchText);
                    } else {
                        orderLoad();
                    }
                }
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {

            }

            @Override
            public void onDownScrolling() {
                // Reaching the bottom fetches the next page of whichever list fits the current
                // text, not necessarily the kind that was last loaded.
                if(TextUtils.isEmpty(searchText)) {
                    orderOlder();
                } else {
                    orderSearchOlder(searchText);
                }
            }
        });

        // Starts empty; rows arrive only from the network responses below.
        eqiozOrderAdapter = new EqiozOrderAdapter(mContext, R.layout.eqioz_a_order_adapter, new LinkedList<Transaction>());
        listView.setAdapter(eqiozOrderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Transaction transaction = eqiozOrderAdapter.getItem(position);

                // Kept so that onResume can refresh this row once the detail screen closes.
                mTransactionUxidSelected = transaction.getUxid();

                Intent intent = new Intent(mContext, EqiozTransactionViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("transaction_uxid", transaction.getUxid());
                // 66666 is the request code that onActivityResult checks before acting on a
                // delete.
                startActivityForResult(intent, 66666);
            }
        });

        orderLoad();

        return rootView;
    }

    // Ends a first-page load or search. Text typed while it ran is loaded now, so the list
    // ends up matching the search box.
    private void searchEnded(String search) {
        // Clears the flag first and sets it again only if a catch-up request is issued, so the
        // flag stays true while that request runs.
        onSearch = false;
        // orderLoad passes "", so after a plain load a new request is sent only when the box now
        // holds text.
        if (!search.equals(searchText)) {
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                orderSearch(searchText);
            } else {
                orderLoad();
            }
        }
    }

    private void orderLoad() {
        /* Get Transaction List */

        retryCount ++;

        // Offset 0 asks for the first page; the adapter is cleared on success, so this page
        // replaces the list.
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_pengiriman_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                retryCount = 0;
                // Called before the list is rebuilt. Any catch-up request it starts is
                // asynchronous, so this response still fills the adapter and the later one
                // replaces it.
                searchEnded("");

                // Cleared before parsing, so an unparseable body leaves an empty list without the
                // empty image.
                eqiozOrderAdapter.clear();

                progressViewTop.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // A JSONException partway through keeps the rows added so far and leaves
                // imageEmpty as it was.
                try {
                    String listArrayStr = object.getString("transactions");

                    JSONArray orderArray = new JSONArray(listArrayStr);

                    if(orderArray.length() > 0) {
                        for(int i=0; orderArray.length()>i; i++) {

                            String orderStr = orderArray.getString(i);
                            Transaction transaction = new Transaction(orderStr);
                            // Matching by uxid keeps one row per transaction even when the same
                            // one appears twice in a response.
                            if (eqiozOrderAdapter.exists(transaction.getUxid())) {
                                eqiozOrderAdapter.update(transaction);
                            } else {
                                eqiozOrderAdapter.add(transaction);
                            }

                        }

                        // The empty image reflects only whether this response had rows.
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {

                }
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Also runs on failure, so a failed plain load still releases the flag and catches
                // up with typed text.
                searchEnded("");
                progressViewTop.setVisibility(View.GONE);

                // Trace: the first call makes retryCount 1. Failures at 1 and 2 retry, and a
                // failure at 3 stops, giving three attempts in all unless a success resets the
                // count.
                if (retryCount < 3) {
                    orderLoad();
                }
            }
        });
    }

    /* Get Transaction List */
    private void orderOlder() {
        // The rows already shown are the offset: with 20 rows, last_count is 20 and the server is
        // asked for the rows that follow.
        int lastCount = eqiozOrderAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_pengiriman_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Nothing is cleared here; rows are merged into the current list. An empty page
                // changes nothing, so the list simply stops growing.
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String listArrayStr = object.getString("transactions");

                    JSONArray orderArray = new JSONArray(listArrayStr);

                    if(orderArray.length() > 0) {
                        for (int i = 0; orderArray.length() > i; i++) {

                            String orderStr = orderArray.getString(i);
                            Transaction transaction = new Transaction(orderStr);
                            if (eqiozOrderAdapter.exists(transaction.getUxid())) {
                                eqiozOrderAdapter.update(transaction);
                            } else {
                                eqiozOrderAdapter.add(transaction);
                            }

                        }
                    }
                } catch (JSONException e) {

                }
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Paging failures are not retried; the next downward scroll asks again with the
                // same offset.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /* Search Transaction List */
    private void orderSearch(String search) {
        // Same endpoint as orderSearchOlder but with offset 0, and the list is replaced on
        // success.
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_pengiriman_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Passes the text this request was made with, so searchEnded can tell whether the
                // box changed while it ran.
                searchEnded(search);

                // Cleared even when there are no matches, leaving an empty list; searches never
                // show imageEmpty.
                eqiozOrderAdapter.clear();

                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String listArrayStr = object.getString("transactions");

                    JSONArray orderArray = new JSONArray(listArrayStr);

                    if(orderArray.length() > 0) {
                        for(int i=0; orderArray.length()>i; i++) {

                            String orderStr = orderArray.getString(i);
                            Transaction transaction = new Transaction(orderStr);
                            if (eqiozOrderAdapter.exists(transaction.getUxid())) {
                                eqiozOrderAdapter.update(transaction);
                            } else {
                                eqiozOrderAdapter.add(transaction);
                            }

                        }

                    }
                } catch (JSONException e) {

                }
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Unlike orderLoad, a failed search is not retried; only the catch-up in
                // searchEnded may send a new request.
                searchEnded(search);
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /* Get Older Search Transaction List */
    private void orderSearchOlder(String search) {
        // The offset is the current row count, which after orderSearch counts only matching rows.
        int lastCount = eqiozOrderAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_pengiriman_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {

            }

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Results are merged into the list exactly as in orderOlder, with no clear and no
                // change to imageEmpty.
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String listArrayStr = object.getString("transactions");

                    JSONArray orderArray = new JSONArray(listArrayStr);

                    if(orderArray.length() > 0) {
                        for (int i = 0; orderArray.length() > i; i++) {

                            String orderStr = orderArray.getString(i);
                            Transaction transaction = new Transaction(orderStr);
                            if (eqiozOrderAdapter.exists(transaction.getUxid())) {
                                eqiozOrderAdapter.update(transaction);
                            } else {
                                eqiozOrderAdapter.add(transaction);
                            }

                        }
                    }
                } catch (JSONException e) {

                }
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detail activity reports a removed transaction through the delete extra, which holds
        // the uxid to drop; other results and request codes are ignored.
        if (requestCode == 66666 && data != null && data.hasExtra("delete")) {
            String delete = data.getStringExtra("delete");
            eqiozOrderAdapter.delete(delete);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Empty until a row has been tapped, so the first resume after creation sends nothing.
        if (!TextUtils.isEmpty(mTransactionUxidSelected)) {
            getTransactionInfo(mTransactionUxidSelected);
        }
    }

    /**
     * Re-reads one transaction by uxid and refreshes its row, or removes the row when the server
     * reports it does not exist.
     */
    public void getTransactionInfo(final String transactionUxid) {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionUxid);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_info/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onRetry(int retryNo) {
            }

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseStr = new String(response);

                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                /* Get Data Transaction Info */
                try {
                    // A missing or unparseable transaction_info skips the update, but because it
                    // has its own try, the status check below still runs.
                    String transactionStr = responseJson.getString("transaction_info");
                    Transaction transaction = new Transaction(transactionStr);
                    eqiozOrderAdapter.update(transaction);
                } catch (JSONException e) {

                }

                try {
                    String status = responseJson.getString("status");
                    // NOT_EXISTS removes the row by the uxid that was requested, because no
                    // transaction came back to take one from.
                    if (status.equals("NOT_EXISTS")) {
                        eqiozOrderAdapter.delete(transactionUxid);
                    }
                } catch (JSONException e) {
                }
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }
}
