/*
 * Shows a paged list of billing transactions for the signed-in account and keeps it in step with a
 * search box. orderLoad and orderSearch fetch a first page and replace the adapter contents, while
 * orderOlder and orderSearchOlder append the next page when the list is scrolled down. The
 * onSearch flag and searchEnded make sure only one keystroke-driven reload runs at a time, with
 * the latest text loaded when it finishes. Tapping a row opens the detail activity; on return,
 * onActivityResult removes a deleted row and onResume re-fetches the tapped row through
 * getTransactionInfo.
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

public class EqiozFragmentTagihan extends Fragment {

    /**
     * Set in onCreate and again in onCreateView; used for the adapter, the settings store and each
     * request's cookie store.
     */
    Context mContext;

    EqiozOrderAdapter eqiozOrderAdapter;

    /**
     * Trimmed text of the search box; empty selects the list endpoint, non-empty selects the
     * search endpoint, both for first pages and for paging.
     */
    String searchText = "";

    AppSettings appSettings;
    /**
     * Starts as a default instance and is replaced only when a stored "login_detail" string
     * exists.
     */
    LoginDetail loginDetail = new LoginDetail();
    /**
     * progressViewTop marks a first-page load of the full list; progressView marks paging and
     * every search request.
     */
    ProgressView progressView, progressViewTop;

    ImageView imageEmpty;

    /**
     * Sent as account_email with each list and search request.
     */
    String mAccountEmail = "";

    /**
     * Counts orderLoad attempts since the last success: it is raised on each call and reset to 0
     * on success. Three failures in a row take it to 1, 2, then 3, and the third failure stops
     * because 3 < 3 is false.
     */
    int retryCount = 0;

    /**
     * Uxid of the last tapped row, empty until a row is tapped; onResume uses it to refresh that
     * row.
     */
    String mTransactionUxidSelected = "";

    /**
     * True while a keystroke-triggered reload is in flight. Further edits start no request until
     * orderLoad or orderSearch reports success or failure; then the latest text is loaded.
     */
    boolean onSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the fragment's options-menu callbacks below are not invoked.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports every menu item as handled by this fragment.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();

        mAccountEmail = EqiozUtils.getAccountEmail(mContext);

        appSettings = new AppSettings(mContext);
        // "false" is the default when nothing is stored, so it doubles as the "no login saved"
        // marker.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false"))
        {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        ((EqiozMainActivity) getActivity()).setActionBarTitle("Data Tagihan");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.eqioz_fragment_order_data, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        progressView = (ProgressView) rootView.findViewById(R.id.progressView);

        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        // The keyboard's search action starts a request at once, whether or not a keystroke reload
        // is pending.
        edtSearch.setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH){

                        if (!TextUtils.isEmpty(searchText)){
                            orderSearch(searchText);
                        }else{
                            orderLoad();
                        }
                        handled = true;
                    }
                    return handled;
                }
            }
        );
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged, so searchText already holds the new
                // trimmed text when the reload below reads it.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made while a reload is pending are sent when it completes.
                if (!onSearch){
                    onSearch = true;
                    // Text that is only spaces trims to empty and so reloads the full list rather
                    // than searching.
                    if (!TextUtils.isEmpty(searchText)){
                        orderSearch(searchText);
                    }else{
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
                // Paging follows the current mode, so a search result list is extended with more
                // search results, not with unfiltered rows.
                if (TextUtils.isEmpty(searchText)){
                    orderOlder();
                }else{
                    orderSearchOlder(searchText);
                }
            }

        });

        // The adapter starts empty and is filled by the first response.
        eqiozOrderAdapter = new EqiozOrderAdapter(mContext, R.layout.eqioz_a_order_adapter, new LinkedList<>());
        listView.setAdapter(eqiozOrderAdapter);

        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    Transaction transaction = eqiozOrderAdapter.getItem(position);
                    mTransactionUxidSelected = transaction.getUxid();
                    Intent intent = new Intent(mContext, EqiozTransactionViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("transaction_uxid", transaction.getUxid() );
                    // Request code 66666 is matched in onActivityResult to spot a deletion made in
                    // the detail screen.
                    startActivityForResult(intent, 66666);

                }
            }
        );

        // Initial load; onSearch is still false here, so the first keystroke can start its own
        // reload.
        orderLoad();

        return rootView;
    }

    // Ends a first-page load or search. Text typed while it ran is loaded now, so the list
    // ends up matching the search box.
    private void searchEnded(String search) {
        // Clearing the flag first lets the next keystroke start a reload if the text already
        // matches. Example: a search for "ab" is sent, the user types "c", and afterTextChanged
        // skips because onSearch is true; here "ab" differs from "abc", so the flag is set again
        // and orderSearch("abc") starts.
        onSearch = false;
        if (!search.equals(searchText)) {
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                orderSearch(searchText);
            } else {
                orderLoad();
            }
        }
    }

    /**
     * Loads the first page of the full list, replacing whatever the adapter holds.
     */
    private void orderLoad(){

        retryCount++;

        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();

        // PersistentCookieStore keeps cookies in the app's shared preferences, so each new client
        // sends the cookies saved by earlier requests.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        // 0 asks for the first page; the paging methods send the number of rows already shown
        // instead.
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_tagihan_list/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                    progressViewTop.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    retryCount = 0;


                    // Runs before the list is filled: if the text changed meanwhile a new request
                    // starts, and its later response clears and replaces what this one adds.
                    searchEnded("");
                    // Clearing before parsing means a response that cannot be parsed leaves the
                    // list empty.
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

                    try {

                        // The "transactions" value is read as a string and parsed again as an
                        // array; any JSON error stops the loop and keeps the rows added so far.
                        String listArrayStr = object.getString("transactions");
                        JSONArray orderArray = new JSONArray(listArrayStr);

                        if (orderArray.length() > 0) {

                            for (int i = 0; i < orderArray.length();i++){

                                String orderStr = orderArray.getString(i);
                                Transaction transaction = new Transaction(orderStr);

                                // Repeated uxids update the existing row instead of adding a
                                // second one.
                                if (eqiozOrderAdapter.exists(transaction.getUxid())){
                                    eqiozOrderAdapter.update(transaction);
                                }else{
                                    eqiozOrderAdapter.add(transaction);
                                }
                            }
                            // The empty image is toggled only here, by first-page loads of the
                            // full list; search and paging leave it as it is.
                            imageEmpty.setVisibility(View.GONE);
                        }else{
                            imageEmpty.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {}

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    searchEnded("");
                    progressViewTop.setVisibility(View.GONE);

                    // Retries until three attempts have failed in a row.
                    if (retryCount < 3){ orderLoad(); }
                }
        });

    }

    private void orderOlder(){

        // With 20 rows shown, last_count is 20; a failed or empty response leaves the count
        // unchanged, so the next scroll asks for the same offset again.
        int lastCount = eqiozOrderAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_tagihan_list/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // No clear here: new rows are appended, and rows already present are updated
                    // in place through exists and update.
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

                        if (orderArray.length() > 0) {

                            for (int i = 0; i < orderArray.length();i++){

                                String orderStr = orderArray.getString(i);
                                Transaction transaction = new Transaction(orderStr);

                                if (eqiozOrderAdapter.exists(transaction.getUxid())){
                                    eqiozOrderAdapter.update(transaction);
                                }else{
                                    eqiozOrderAdapter.add(transaction);
                                }

                            }
                        }

                    } catch (JSONException e) {}

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    // No retry: the next downward scroll makes another attempt.
                    progressView.setVisibility(View.GONE);
                }
        });

    }

    /**
     * Same flow as orderLoad, but against the search endpoint with the query sent as "search", and
     * without automatic retries.
     */
    private void orderSearch(String search){

        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_tagihan_search/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                    // Passing the query this request was made for lets searchEnded compare it with
                    // the current text and start a follow-up load if they differ.
                    searchEnded(search);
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

                        if (orderArray.length() > 0) {

                            for (int i = 0; i < orderArray.length();i++){

                                String orderStr = orderArray.getString(i);
                                Transaction transaction = new Transaction(orderStr);

                                if (eqiozOrderAdapter.exists(transaction.getUxid())){
                                    eqiozOrderAdapter.update(transaction);
                                }else{
                                    eqiozOrderAdapter.add(transaction);
                                }

                            }
                        }

                    } catch (JSONException e) {}

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    // A failure also ends the pending reload, so text typed meanwhile is still
                    // loaded and later keystrokes can start reloads again.
                    searchEnded(search);
                    progressView.setVisibility(View.GONE);
                }
        });

    }

    private void orderSearchOlder(String search){

        // Continues the current search from the number of rows already shown, like orderOlder does
        // for the full list.
        int lastCount = eqiozOrderAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_tagihan_search/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // called before request is started
                    progressView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {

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

                        if (orderArray.length() > 0) {

                            for (int i = 0; i < orderArray.length();i++){

                                String orderStr = orderArray.getString(i);
                                Transaction transaction = new Transaction(orderStr);

                                if (eqiozOrderAdapter.exists(transaction.getUxid())){
                                    eqiozOrderAdapter.update(transaction);
                                }else{
                                    eqiozOrderAdapter.add(transaction);
                                }

                            }
                        }

                    } catch (JSONException e) {}

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    progressView.setVisibility(View.GONE);
                }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 66666){
            // The detail activity returns the uxid of a deleted transaction under "delete"; that
            // row is removed locally without reloading the list.
            if (intent != null && intent.hasExtra("delete")){
                String delete = intent.getStringExtra("delete");
                eqiozOrderAdapter.delete(delete);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display, when no row has been tapped yet and the uxid is empty, so
        // nothing is fetched then.
        if (!TextUtils.isEmpty(mTransactionUxidSelected)){
            getTransactionInfo(mTransactionUxidSelected);
        }
    }

    /**
     * Fetches one transaction and merges it into the adapter, or removes it when the server
     * reports it as missing.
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
                    // called before request is started
                }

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

                    try {
                        // The update sits in its own try block so a response without
                        // "transaction_info" still reaches the status check below.
                        String transactionStr = responseJson.getString("transaction_info");
                        Transaction transaction = new Transaction(transactionStr);
                        eqiozOrderAdapter.update(transaction);
                    } catch (JSONException e) {}

                    try {
                        String status = responseJson.getString("status");
                        // "NOT_EXISTS" means the transaction is gone on the server, so its row is
                        // dropped from the list.
                        if (status.equals("NOT_EXISTS")){
                            eqiozOrderAdapter.delete(transactionUxid);
                        }
                    } catch (JSONException e) {}

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                }
        });

    }

}
