/*
 * Shows the signed-in account's comment inbox as a list and keeps it current with the server.
 * onCreateView reads the account email and any saved login detail, builds the list with an empty
 * adapter and starts inboxLoad for the first page. Scrolling down calls inboxOlder, which uses the
 * adapter's current size as the offset for the next page. Tapping a row stores its uxid and opens
 * a screen that depends on the comment type. Customer-service rows first fetch their details
 * through openCustServiceComment. On each resume, commentInfo refreshes the stored comment so the
 * adapter can update or delete that one row.
 */
package com.norritec.app.eqioz.online.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.norritec.app.eqioz.online.EqiozCommentCustServiceActivity;
import com.norritec.app.eqioz.online.EqiozCommentOrderActivity;
import com.norritec.app.eqioz.online.EqiozCommentOrderConfirmActivity;
import com.norritec.app.eqioz.online.EqiozCommentOrderFinishActivity;
import com.norritec.app.eqioz.online.EqiozCommentProductActivity;
import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozMainActivity;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.EqiozInboxAdapter;
import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.app.eqioz.online.model.CustService;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.mymaterial.listener.ListViewListener;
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

/**
 * All network work is asynchronous, and its results reach the UI only through the handlers'
 * callbacks, which touch the shared adapter and progress views.
 */
public class EqiozFragmentInbox extends Fragment {

    /**
     * Set in onCreate and again in onCreateView. Every HTTP client's cookie store and every Intent
     * is built from it.
     */
    Context mContext;

    /**
     * progressViewTop covers the first-page load. progressView covers loading older pages and the
     * customer-service lookup.
     */
    ProgressView progressView, progressViewTop;
    ImageView imageEmpty;

    /**
     * Stays a default instance unless settings hold a saved "login_detail" value other than
     * "false".
     */
    LoginDetail loginDetail = new LoginDetail();
    EqiozInboxAdapter eqiozInboxAdapter;
    AppSettings appSettings;

    /**
     * Counts consecutive inboxLoad attempts and is reset to 0 on success. Trace: the first call
     * makes it 1, and a failure retries because 1 < 3. The next failure retries at 2 < 3. The
     * third failure stops at 3, so at most three requests run in a row.
     */
    int retryCount = 0;

    /**
     * Empty until a row is tapped. It is never cleared, so every later resume refreshes the last
     * tapped comment again.
     */
    String commentUxidSelected = "";
    String mAccountEmail = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getActivity();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets the host activity route menu creation and selection to this fragment's callbacks.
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
        // Returning true reports every selected item as handled here.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        mContext = this.getActivity();

        mAccountEmail = EqiozUtils.getAccountEmail(mContext);

        appSettings = new AppSettings(mContext);

        // "false" is the default that marks "no saved login". Any other stored string is parsed as
        // a LoginDetail.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if(!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        ((EqiozMainActivity)getActivity()).setActionBarTitle("Kotak Pesan Masuk");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_inbox, container, false);

        // Makes the inflated root fill its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        progressView = (ProgressView) rootView.findViewById(R.id.progressView);

        imageEmpty = (ImageView) rootView.findViewById(R.id.imageEmpty);

        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        // Only downward scrolling does anything, and it asks for the next page. Upward scrolling
        // is ignored.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {

            }

            @Override
            public void onDownScrolling() {
                // Each down-scroll event starts its own request, with the current row count as the
                // offset.
                inboxOlder();
            }
        });

        // The adapter starts empty, and only the server responses below fill it.
        eqiozInboxAdapter = new EqiozInboxAdapter(mContext, R.layout.eqioz_a_inbox_adapter, new LinkedList<Comment>());

        listView.setAdapter(eqiozInboxAdapter);

        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                Comment comment = eqiozInboxAdapter.getItem(position);

                // The uxid is stored before the target screen opens, so onResume can refresh this
                // row after the user comes back.
                commentUxidSelected = comment.getUxid();

                // The type checks are independent ifs, so a type that matches none of the five
                // strings opens nothing. PRODUCT passes its reference as product_uxid, and the
                // three ORDER types pass theirs as transaction_uxid.
                if(comment.getType().equals("PRODUCT")) {
                    Intent intent = new Intent(mContext, EqiozCommentProductActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("product_uxid", comment.getReferenceUxid());
                    mContext.startActivity(intent);
                }
                if(comment.getType().equals("ORDER")) {
                    Intent intent = new Intent(mContext, EqiozCommentOrderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("transaction_uxid", comment.getReferenceUxid());
                    startActivity(intent);
                }
                if(comment.getType().equals("ORDER_CONFIRM")) {
                    Intent intent = new Intent(mContext, EqiozCommentOrderConfirmActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("transaction_uxid", comment.getReferenceUxid());
                    startActivity(intent);
                }
                if(comment.getType().equals("ORDER_FINISH")) {
                    Intent intent = new Intent(mContext, EqiozCommentOrderFinishActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("transaction_uxid", comment.getReferenceUxid());
                    startActivity(intent);
                }
                if(comment.getType().equals("CUSTOMER_SERVICE")) {
                    // This type needs the worker's record before its screen can open, so the
                    // worker uxid is sent as the customer-service uxid.
                    openCustServiceComment(comment.getWorkerUxid());
                }
            }
        });

        // Each new view reloads the first page from scratch.
        inboxLoad();

        return rootView;
    }

    /**
     * Fetches the first page, then rebuilds the list from it, retrying on failure.
     */
    private void inboxLoad() {

        // The count goes up before the request, so onFailure sees how many attempts have been
        // made.
        retryCount++;

        // An offset of 0 asks for the newest page, unlike inboxOlder, which passes the current row
        // count.
        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();
        // The persistent store reuses cookies kept on the device, so each request carries the same
        // server session.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        // The URL is EqiozConfig's host, then its controller, then the action path. inboxOlder
        // posts to the same action.
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_inbox_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                retryCount = 0;

                // The list is cleared before parsing. A response that is not valid JSON therefore
                // leaves the list empty, with the empty image unchanged.
                eqiozInboxAdapter.clear();

                progressViewTop.setVisibility(View.GONE);

                // Decodes the bytes with the platform's default charset.
                String responseStr = new String(response);

                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return ;
                }

                try {

                    // getString returns the JSON text of the array, which is then parsed again
                    // into a JSONArray.
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);

                    if(commentArray.length() > 0) {

                        for (int i = 0; i < commentArray.length(); i++) {

                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);

                            // Matching on uxid merges repeats instead of adding a second row with
                            // the same uxid.
                            if(eqiozInboxAdapter.exists(comment.getUxid())) {
                                eqiozInboxAdapter.update(comment);
                            } else {
                                eqiozInboxAdapter.add(comment);
                            }
                        }

                        // The empty image depends only on this first page. inboxOlder never
                        // changes it.
                        imageEmpty.setVisibility(View.GONE);

                    } else {
                        imageEmpty.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                progressViewTop.setVisibility(View.GONE);

                // Only first-page loads retry. Older-page and detail requests do not.
                if(retryCount < 3) {
                    inboxLoad();
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }

    /**
     * Appends the next page after the rows already shown. Example: with 20 rows the request sends
     * last_count 20, and each returned comment is merged by uxid or added at the end.
     */
    private void inboxOlder() {

        int lastCount = eqiozInboxAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_inbox_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Hidden before parsing, so it also disappears when the body is not valid JSON.
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return ;
                }

                try {
                    String listArrayStr = object.getString("comments");

                    JSONArray commentArray = new JSONArray(listArrayStr);

                    // An empty page adds nothing and leaves the empty image as it is.
                    if(commentArray.length() > 0) {

                        for (int i = 0; i < commentArray.length(); i++) {

                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);

                            if(eqiozInboxAdapter.exists(comment.getUxid())) {
                                eqiozInboxAdapter.update(comment);
                            } else {
                                eqiozInboxAdapter.add(comment);
                            }
                        }
                    }



                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

                // A failed page load only hides the spinner. The next down-scroll asks again with
                // the same offset.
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

        // Skipped until the first tap. After that it runs on every resume.
        if(!TextUtils.isEmpty(commentUxidSelected)) {
            commentInfo(commentUxidSelected);
        }
    }

    /**
     * Refreshes one comment by uxid, replacing its row or removing it, depending on the server's
     * reply.
     */
    private void commentInfo(final String commentUxid) {

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("comment_uxid", commentUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_info/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String responseStr = new String(response);

                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return ;
                }

                try {
                    // If comment_info is missing, the JSONException skips the update, and the
                    // status check below still runs.
                    String commentInfoStr = responseJson.getString("comment_info");
                    Comment comment = new Comment(commentInfoStr);
                    eqiozInboxAdapter.update(comment);
                } catch (JSONException e) {

                }

                // This is a separate try, so a missing comment_info does not prevent a deletion.
                try {
                    // NOT_EXISTS removes the stored uxid's row from the adapter.
                    if(responseJson.getString("status").equals("NOT_EXISTS")) {
                        eqiozInboxAdapter.delete(commentUxid);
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

    /**
     * Looks up a customer-service record, then opens its comment screen with that record
     * serialised as an extra.
     */
    public void openCustServiceComment(String custServiceUxid) {

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();

        params.put("custservice_uxid", custServiceUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "custservice_info/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Shares the bottom spinner with inboxOlder, so the two requests can show and hide
                // the same view.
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
                    return ;
                }

                try {
                    // A missing custservice_info throws JSONException, and no screen opens.
                    String custServiceStr = object.getString("custservice_info");

                    CustService custService = new CustService(custServiceStr);

                    Intent intent = new Intent(mContext, EqiozCommentCustServiceActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // The extra holds the CustService's getString() value under the key
                    // custServiceStr.
                    intent.putExtra("custServiceStr", custService.getString());
                    // The customer may have left the screen while the details were loading.
                    if (isAdded()) {
                        startActivity(intent);
                    }

                } catch (JSONException e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure nothing opens, and the user must tap again to retry.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });

    }
}
