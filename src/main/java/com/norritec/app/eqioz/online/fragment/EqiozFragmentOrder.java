/*
 * Shows the account's data orders in a list that the server fills one page at a time. The first
 * page comes from orderLoad, or from orderSearch when the search box holds text. Scrolling down
 * adds more pages through orderOlder or orderSearchOlder, which send the current row count as the
 * offset. The onSearch flag and searchEnded let typing start a first-page request only while none
 * started that way is pending, and they reissue one if the text changed in the meantime. Tapping a
 * row opens the transaction screen; on return, a delete result removes the row and onResume
 * fetches that transaction again.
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

public class EqiozFragmentOrder extends Fragment {

    Context mContext;
    ProgressView progressView, progressViewTop;
    ImageView imageEmpty;
    /**
     * Trimmed text of the search box, updated on every change; empty means plain list mode, and
     * any other value means search mode.
     */
    String searchText = "";
    AppSettings appSettings;

    /**
     * Starts as an empty LoginDetail and is replaced in onCreateView only when settings hold a
     * saved value.
     */
    LoginDetail loginDetail = new LoginDetail();
    String mAccountEmail = "";

    EqiozOrderAdapter eqiozOrderAdapter;
    /**
     * Counts orderLoad attempts since the last success, which drives the retry limit in its
     * onFailure.
     */
    int retryCount = 0;

    /**
     * Uxid of the row last tapped. It is empty until the first tap and is never cleared, so every
     * later onResume refreshes that row.
     */
    String mTransactionUxidSelected = "";

    /**
     * True while a first-page request started by typing or by searchEnded is pending; searchEnded
     * clears it when that request succeeds or fails.
     */
    boolean onSearch = false;

    public EqiozFragmentOrder() {
    }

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mAccountEmail = EqiozUtils.getAccountEmail(mContext);

        appSettings = new AppSettings(mContext);
        // "false" is the default that marks a missing saved login, so LoginDetail is only built
        // from a stored value.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        ((EqiozMainActivity) getActivity()).setActionBarTitle("Data Order");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_order_data, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        progressView = (ProgressView) rootView.findViewById(R.id.progressView);

        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);

        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        // The keyboard search key starts a first-page request at once, without checking or setting
        // onSearch.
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
                // Trimming means "  abc " searches for "abc", and text of only spaces counts as
                // empty and loads the plain list.
                searchText = s.toString().trim();
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only start a new request when none is pending
                if (!onSearch) {
                    onSearch = true;
                    // The same choice as in searchEnded: non-empty text searches, and empty text
                    // reloads the unfiltered list.
                    if (!TextUtils.isEmpty(searchText)) {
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
                // The current box text picks which paged request continues the list, so the offset
                // applies to the same list that is on screen.
                if (TextUtils.isEmpty(searchText)) {
                    orderOlder();
                } else {
                    orderSearchOlder(searchText);
                }
            }
        });
        // The adapter starts empty and is only filled by server responses.
        eqiozOrderAdapter = new EqiozOrderAdapter(mContext, R.layout.eqioz_a_order_adapter,
                new LinkedList<Transaction>());
        listView.setAdapter(eqiozOrderAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Transaction transaction = eqiozOrderAdapter.getItem(position);

                // Stored before the screen opens so onResume can refresh this row after the user
                // comes back.
                mTransactionUxidSelected = transaction.getUxid();
                Intent intent = new Intent(mContext, EqiozTransactionViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("transaction_uxid", transaction.getUxid());
                // 66666 is the request code that onActivityResult matches to read the delete
                // result.
                startActivityForResult(intent, 66666);
            }
        });

        // The initial load does not set onSearch, but its success or failure calls
        // searchEnded(""), which reloads if text was typed while it ran.
        orderLoad();

        return rootView;
    }

    // Ends a first-page load or search. Text typed while it ran is loaded now, so the list
    // ends up matching the search box.
    private void searchEnded(String search) {
        // Example: a search for "ab" ends while the box shows "abc", so "abc" is searched next; if
        // the box was cleared, the plain list is loaded.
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

    private void orderLoad() {
        // Starting from zero, the first call makes this 1. Failures retry at 1 and 2, and a
        // failure at 3 stops, which gives three attempts in all. A success resets it to 0.
        retryCount++;

        // An offset of 0 asks the server for the first page.
        final int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();

        // Each request gets a new client, and a PersistentCookieStore on the Context lets cookies
        // saved by earlier responses go with it.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_order_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                retryCount = 0;
                // Called before the list is rebuilt. If it starts a newer request, this response
                // still fills the list, and the newer one replaces it when it arrives.
                searchEnded("");
                // Clearing before parsing means a response that cannot be parsed leaves the list
                // empty instead of stale.
                eqiozOrderAdapter.clear();
                progressViewTop.setVisibility(View.GONE);

                // Decodes the body with the platform default charset.
                String responseStr = new String(response);
                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    // "transactions" is read as a string and parsed again as an array. A missing
                    // key or bad array throws and is ignored, so the cleared list stays empty.
                    String listArrayStr = object.getString("transactions");
                    JSONArray orderArray = new JSONArray(listArrayStr);

                    if (orderArray.length() > 0) {
                        for (int i = 0; i < orderArray.length(); i++) {
                            String orderStr = orderArray.getString(i);
                            Transaction transaction = new Transaction(orderStr);
                            // A uxid that is already listed updates its row in place, so no
                            // transaction appears twice.
                            if (eqiozOrderAdapter.exists(transaction.getUxid())) {
                                eqiozOrderAdapter.update(transaction);
                            } else {
                                eqiozOrderAdapter.add(transaction);
                            }
                        }

                        // Only this first-page load toggles the empty image. Searches and later
                        // pages leave it as it is.
                        imageEmpty.setVisibility(View.GONE);
                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException ignored) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Releases onSearch first. The retry below runs only while fewer than three
                // attempts have been made.
                searchEnded("");
                progressViewTop.setVisibility(View.GONE);

                if (retryCount < 3) {
                    orderLoad();
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    private void orderOlder() {
        // The number of rows already shown is the offset. Example: with 20 rows, last_count is 20,
        // and the server is asked for rows after those.
        final int lastCount = eqiozOrderAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_order_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // No clear here: rows from this page are added after the ones already in the list.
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
                            // Rows from this page whose uxid is already listed update that row
                            // instead of being added again.
                            if (eqiozOrderAdapter.exists(transaction.getUxid())) {
                                eqiozOrderAdapter.update(transaction);
                            } else {
                                eqiozOrderAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });

    }

    private void orderSearch(String search) {
        // Offset 0 starts the search results from their first page.
        final int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_order_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Passes the text this request used, so searchEnded can tell whether the box
                // changed while it ran.
                searchEnded(search);
                // Clears the shown rows and rebuilds them from the search results. A parse failure
                // leaves the list empty.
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

                    if (orderArray.length() > 0) {
                        for (int i = 0; i < orderArray.length(); i++) {
                            String orderStr = orderArray.getString(i);
                            Transaction transaction = new Transaction(orderStr);
                            if (eqiozOrderAdapter.exists(transaction.getUxid())) {
                                eqiozOrderAdapter.update(transaction);
                            } else {
                                eqiozOrderAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed search also releases onSearch and may start a request for newer text,
                // but the current list is kept.
                searchEnded(search);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    private void orderSearchOlder(String search) {
        // Same offset rule as orderOlder. The count includes every row shown, and those are the
        // rows of the current search.
        final int lastCount = eqiozOrderAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_order_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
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
                            if (eqiozOrderAdapter.exists(transaction.getUxid())) {
                                eqiozOrderAdapter.update(transaction);
                            } else {
                                eqiozOrderAdapter.add(transaction);
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 66666) {
            // The "delete" extra holds the uxid of the transaction to remove from the list.
            if (intent != null && intent.hasExtra("delete")) {
                String delete = intent.getStringExtra("delete");
                eqiozOrderAdapter.delete(delete);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the transaction that was last opened
        if (!TextUtils.isEmpty(mTransactionUxidSelected)) {
            getTransactionInfo(mTransactionUxidSelected);
        }
    }

    /**
     * Fetches one transaction by uxid and merges it into the list. Both outcomes are applied to
     * the adapter directly, and a failed request changes nothing.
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
                    // The update and the status check sit in separate try blocks, so a missing
                    // "transaction_info" does not skip the NOT_EXISTS check.
                    String transactionStr = responseJson.getString("transaction_info");
                    Transaction transaction = new Transaction(transactionStr);
                    eqiozOrderAdapter.update(transaction);
                } catch (JSONException ignored) {
                }
                try {
                    // A status of NOT_EXISTS means the transaction is gone on the server, so its
                    // row is removed by the uxid that was requested.
                    if (responseJson.getString("status").equals("NOT_EXISTS")) {
                        eqiozOrderAdapter.delete(transactionUxid);
                    }
                } catch (JSONException ignored) {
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
