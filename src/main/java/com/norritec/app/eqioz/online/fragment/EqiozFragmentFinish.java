/*
 * Shows the account's finished orders in a searchable list that loads more rows as it scrolls, and
 * refreshes a row after its detail screen is closed. Typing or the keyboard search key fills the
 * list from the first page of either the list endpoint or the search endpoint. Both first-page
 * paths end in searchEnded, which reloads if the box changed meanwhile. Scrolling down asks the
 * same endpoint for the next page, using the adapter's row count as the offset. Every response is
 * merged into the adapter by uxid, updating rows it already has and appending new ones.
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

public class EqiozFragmentFinish extends Fragment {

    /**
     * Holds every row shown; each response handler merges into it by uxid, and the first-page
     * handlers clear it first.
     */
    EqiozOrderAdapter eqiozOrderAdapter;

    ProgressView progressViewTop;
    ProgressView progressView;

    /**
     * Trimmed content of the search box, kept current on each keystroke; empty means the
     * unfiltered list, non-empty means search mode for both reloads and scroll paging.
     */
    String searchText = "";

    Context mContext;

    ImageView imageEmpty;

    /**
     * Replaced from the stored "login_detail" setting when one exists, otherwise left as a default
     * instance.
     */
    LoginDetail loginDetail = new LoginDetail();

    /**
     * Sent as account_email with every list and search request; read when the view is created.
     */
    String mAccountEmail = "";
    int retryCount = 0;

    AppSettings appSettings;

    /**
     * Set on item click and never cleared, so every later resume refreshes that same transaction
     * from the server.
     */
    String mTransactionUxidSelected = "";

    boolean onSearch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set again in onCreateView, which is the value the requests use.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed for the framework to call onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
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
        // Reports every menu item as handled without acting on it.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();

        mAccountEmail = EqiozUtils.getAccountEmail(mContext);

        appSettings = new AppSettings(mContext);

        // "false" is the default that marks no stored login detail.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        ((EqiozMainActivity) getActivity()).setActionBarTitle("Riwayat Order");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_order_data, container,
                false);
        // Makes the inflated root fill its container in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        progressViewTop = (ProgressView)rootView.findViewById(R.id.progressViewTop);
        progressView = (ProgressView)rootView.findViewById(R.id.progressView);

        imageEmpty = (ImageView)rootView.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText)rootView.findViewById(R.id.edtSearch);
        // The search key runs the matching first-page request at once, even while another is
        // pending.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        orderSearch(searchText);
                    } else {
                        orderLoad();
                    }

                    handled = true;
                }
                return handled;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before afterTextChanged, so the handler below always sees the new text.
                // Trimming turns "  abc " into "abc", and a box of only spaces into "", which
                // loads the unfiltered list.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onSearch lets only one text-change load run at a time. It is set here and
                // cleared only in the success and failure handlers of orderLoad and orderSearch,
                // so edits typed while a request is pending are loaded when it ends. The search
                // key handler above ignores this flag.
                if (!onSearch) {
                    onSearch = true;
                    if (!TextUtils.isEmpty(searchText)) {
                        orderSearch(searchText);
                    } else {
                        orderLoad();
                    }
                }
            }
        });

        ListView listView = (ListView)rootView.findViewById(R.id.listView);
        // Each down-scroll callback starts a request for the next page; the endpoint depends on
        // whether the box is empty.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {

            }

            @Override
            public void onDownScrolling() {
                if (TextUtils.isEmpty(searchText)) {
                    orderOlder();
                } else {
                    orderSearchOlder(searchText);
                }
            }
        });

        // Starts empty; orderLoad fills it at the end of onCreateView.
        eqiozOrderAdapter = new EqiozOrderAdapter(mContext, R.layout.eqioz_a_order_adapter,
                new LinkedList<Transaction>());
        listView.setAdapter(eqiozOrderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows are taken from the adapter by list position, so the click always matches
                // what is on screen.
                Transaction transaction = eqiozOrderAdapter.getItem(position);

                // Remembered so onResume can refresh this row when the detail screen returns.
                mTransactionUxidSelected = transaction.getUxid();

                Intent intent = new Intent(mContext, EqiozTransactionViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The detail screen receives only the uxid and looks up the rest itself.
                intent.putExtra("transaction_uxid", transaction.getUxid());
                startActivity(intent);
            }
        });

        // First fill of the list; also counts toward retryCount, so a later failure here can retry
        // twice more.
        orderLoad();

        return rootView;
    }

    // Ends a first-page load or search. Text typed while it ran is loaded now, so the list
    // ends up matching the search box.
    private void searchEnded(String search) {
        // Example: a search for "ab" is in flight and the user types "abc"; afterTextChanged
        // skipped it because onSearch was true. When "ab" ends, "ab" differs from "abc", so
        // onSearch is set again and orderSearch("abc") starts. The handlers call this before
        // filling the adapter, so the new request is already under way while the older result is
        // shown.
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

    // load the first page of finished orders
    private void orderLoad() {
        // retryCount counts the orderLoad calls since the last success, including calls from
        // search and text edits. Once it reaches 3, a failure no longer triggers another call.
        retryCount++;
        // Zero asks for the first page; the paging methods send the adapter's row count instead.
        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();
        // Persists cookies across requests, so a session cookie saved earlier is sent with this
        // one.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        // Same endpoint as orderOlder; only last_count differs between a first page and a later
        // page.
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_finish_list/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // The top bar marks first-page loads; searches and paging use the lower
                        // progressView.
                        progressViewTop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Success resets the budget, so a later failure gets its full set of
                        // retries again.
                        retryCount = 0;
                        // Passing "" means that if the box now holds text, a search for it starts.
                        searchEnded("");

                        // Cleared before parsing, so the page replaces the list; if parsing fails
                        // after this, the list stays empty.
                        eqiozOrderAdapter.clear();

                        progressViewTop.setVisibility(View.GONE);

                        // Decoded with the platform default charset.
                        String responseStr = new String(response);

                        JSONObject object;
                        try {
                            object = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // The array is read as text and parsed again; a missing key throws and
                            // is silently caught, leaving the cleared list.
                            String listArrayStr = object.getString("transactions");

                            JSONArray orderArray = new JSONArray(listArrayStr);

                            if (orderArray.length() > 0) {
                                for (int i = 0; i < orderArray.length(); i++) {
                                    String orderStr = orderArray.getString(i);

                                    // Each array element is passed to Transaction in string form.
                                    Transaction transaction = new Transaction(orderStr);

                                    // if transaction already exists, update the data.
                                    if (eqiozOrderAdapter.exists(transaction.getUxid())) {

                                        // A uxid repeated within one response updates the earlier
                                        // row instead of adding a second one.
                                        eqiozOrderAdapter.update(transaction);

                                    } else { // else, insert the transaction.

                                        eqiozOrderAdapter.add(transaction);

                                    }
                                }

                                // Only this method toggles the empty image; searches and paging
                                // leave it as the last full load set it.
                                imageEmpty.setVisibility(View.GONE);
                            } else {
                                imageEmpty.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        searchEnded("");

                        progressViewTop.setVisibility(View.GONE);

                        // A failed first page is requested again only while fewer than 3 calls
                        // have been made since the last success.
                        if (retryCount < 3) {
                            // Starting from 0, the view's first load makes the count 1; failures
                            // retry with counts 2 and 3, and a failure at 3 stops, so three
                            // requests at most.
                            orderLoad();
                        }
                    }

                    // The library's own retries are not reported to the user.
                    @Override
                    public void onRetry(int retryNo) {

                    }

                });
    }

    // load older orders when the list view is scrolled down
    private void orderOlder() {
        // Example: with 20 rows shown, last_count is 20, and the reply is merged below them.
        int lastCount = eqiozOrderAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_finish_list/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // Paging shows the lower bar, not the top one.
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        // No clear and no searchEnded here: rows are only added or updated, and
                        // onSearch is left as it was.
                        progressView.setVisibility(View.GONE);

                        String responseStr = new String(response);

                        JSONObject object;
                        try {
                            object = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            String listArrayStr = object.getString("transactions");

                            JSONArray orderArray = new JSONArray(listArrayStr);

                            // An empty page leaves the list and the empty image as they were.
                            if (orderArray.length() > 0) {
                                for (int i = 0; i < orderArray.length(); i++) {
                                    String orderStr = orderArray.getString(i);

                                    Transaction transaction = new Transaction(orderStr);

                                    // if transaction already exists, update the data.
                                    if (eqiozOrderAdapter.exists(transaction.getUxid())) {

                                        eqiozOrderAdapter.update(transaction);

                                    } else { // else, insert the transaction.

                                        eqiozOrderAdapter.add(transaction);

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        // Paging failures are not retried; the next down-scroll asks again with
                        // the same offset.
                        progressView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }

                });
    }

    // load the first page of search results
    private void orderSearch(String search) {
        // Zero asks for the first page of matches; orderSearchOlder sends the row count.
        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        // The term is passed in, not read from searchText, so searchEnded can compare what was
        // asked with what the box now holds.
        params.put("search", search);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_finish_search/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Compares this request's term with the current box text and starts a new
                        // load if they differ.
                        searchEnded(search);

                        // Cleared before parsing, so the matches replace the list; an empty result
                        // leaves it empty.
                        eqiozOrderAdapter.clear();

                        progressView.setVisibility(View.GONE);

                        String responseStr = new String(response);

                        JSONObject object;
                        try {
                            object = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            String listArrayStr = object.getString("transactions");

                            JSONArray orderArray = new JSONArray(listArrayStr);

                            // The empty image is not updated, so no matches shows a blank list.
                            if (orderArray.length() > 0) {
                                for (int i = 0; i < orderArray.length(); i++) {
                                    String orderStr = orderArray.getString(i);

                                    Transaction transaction = new Transaction(orderStr);

                                    // if transaction already exists, update the data.
                                    if (eqiozOrderAdapter.exists(transaction.getUxid())) {

                                        eqiozOrderAdapter.update(transaction);

                                    } else { // else, insert the transaction.

                                        eqiozOrderAdapter.add(transaction);

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        // Failure still releases onSearch, or text changes would never start
                        // another load; the previous rows stay on screen.
                        searchEnded(search);

                        progressView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }

                });
    }

    // load older search results when the list view is scrolled down
    private void orderSearchOlder(String search) {
        // The offset is the adapter's whole row count, so it is right only while the list holds
        // search results alone.
        int lastCount = eqiozOrderAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        // Sends the term passed in by the scroll listener, which is the box text at that moment.
        params.put("search", search);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_finish_search/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        progressView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        // Like orderOlder: merge only, no clear, and onSearch untouched.
                        progressView.setVisibility(View.GONE);

                        String responseStr = new String(response);

                        JSONObject object;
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
                                for (int i = 0; i < orderArray.length(); i++) {
                                    String orderStr = orderArray.getString(i);

                                    Transaction transaction = new Transaction(orderStr);

                                    // if transaction already exists, update the data.
                                    if (eqiozOrderAdapter.exists(transaction.getUxid())) {

                                        eqiozOrderAdapter.update(transaction);

                                    } else { // else, insert the transaction.

                                        eqiozOrderAdapter.add(transaction);

                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                        // No retry; another down-scroll requests the same offset again.
                        progressView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }

                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last opened transaction, since the detail screen may have changed or
        // removed it.
        if (!TextUtils.isEmpty(mTransactionUxidSelected)) {
            getTransactionInfo(mTransactionUxidSelected);
        }
    }

    /**
     * Fetches one transaction by uxid and updates its row in place, or deletes the row when the
     * reply status is "NOT_EXISTS". Unlike the list requests, it sends no account_email.
     */
    public void getTransactionInfo(final String transactionUxid) {
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_info/",
                params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                        String responseStr = new String(response);

                        JSONObject responseJson;
                        try {
                            responseJson = new JSONObject(responseStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        try {
                            // A missing "transaction_info" key skips the update, but the status
                            // check below still runs because it has its own try block.
                            String transactionStr = responseJson.getString("transaction_info");

                            Transaction transaction = new Transaction(transactionStr);

                            // Matches the row by uxid, so the row keeps its place in the list.
                            eqiozOrderAdapter.update(transaction);

                        } catch (JSONException e) {

                        }

                        // delete transaction if the server reports it no longer exists
                        try {
                            // A missing "status" key throws and is ignored, so the row is kept.
                            if (responseJson.getString("status").equals("NOT_EXISTS")) {
                                eqiozOrderAdapter.delete(transactionUxid);
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                    }

                    @Override
                    public void onRetry(int retryNo) {

                    }

                });
    }

}
