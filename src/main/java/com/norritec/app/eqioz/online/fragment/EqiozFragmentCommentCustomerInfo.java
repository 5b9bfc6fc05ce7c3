/*
 * Shows the list of customer-information comments for the signed-in account. The list is filled
 * first from a JSON copy cached in AppSettings under the account email plus a fixed suffix, then
 * from a POST to the comment_customer_info_list endpoint, which replaces the list and rewrites
 * that cache. Scrolling up asks for older entries by sending the top item's id as last_id. A
 * REFRESH broadcast named NOTIFICATION fetches again and merges without clearing. All three
 * loaders share the adapter, list view and bottom progress view, and onCreateView must run before
 * any of them because it builds these and the settings.
 */
package com.norritec.app.eqioz.online.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozMainActivity;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.EqiozCommentCustomerInfoAdapter;
import com.norritec.app.eqioz.online.controller.EqiozImageShowForm;
import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageReceiver;
import com.norritec.mybroadcast.OnMessage;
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

public class EqiozFragmentCommentCustomerInfo extends Fragment{

    Context mContext;
    AppSettings appSettings;
    /**
     * Sent with every request and used as the prefix of the cache key; it stays empty until
     * onCreateView reads it.
     */
    String mAccountEmail = "";
    ProgressView progressViewBottom;
    ListView listView;
    EqiozCommentCustomerInfoAdapter eqiozCommentCustomerInfoAdapter;
    /**
     * Opened in onCreateView, and closed both when a later view replaces it and in onDestroy.
     */
    AppMessageReceiver appMessageReceiver;

    /**
     * Counts dataLoad attempts since the last success, capping them at three in a row. The first
     * call sets it to 1; after a failure, 1 < 3 calls again (2), then again (3). A third failure
     * stops, since 3 < 3 is false.
     */
    int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = getActivity();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this the two menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no view was ever created, so there is nothing to close.
        if (appMessageReceiver != null) {
            appMessageReceiver.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every menu selection as handled without acting on it.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Read again here because the view can be rebuilt after onCreate for a different activity
        // instance.
        mContext = getActivity();
        mAccountEmail = EqiozUtils.getAccountEmail(mContext);
        appSettings = new AppSettings(mContext);

        ((EqiozMainActivity) getActivity()).setActionBarTitle("Informasi Pelanggan");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_comment_customer_info, container, false);
        progressViewBottom = (ProgressView) rootView.findViewById(R.id.progressViewBottom);
        listView = (ListView) rootView.findViewById(R.id.listView);
        // Only upward scrolling loads more, and each such event starts a new older-entries
        // request.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {
                dataOlder();
            }
            @Override
            public void onDownScrolling() {

            }
        });
        // The adapter starts empty; dataLoad fills it from the cache and then the server.
        eqiozCommentCustomerInfoAdapter = new EqiozCommentCustomerInfoAdapter(mContext, new LinkedList<Comment>());
        listView.setAdapter(eqiozCommentCustomerInfoAdapter);
        eqiozCommentCustomerInfoAdapter.setAction(new EqiozCommentCustomerInfoAdapter.OnAction() {
            @Override
            public void onImageClick(Comment comment) {
                // The full image URL is the image host followed by the comment's image value.
                new EqiozImageShowForm(mContext)
                        .open(EqiozConfig.APP_HOST_IMAGE_COMMENT + comment.getImage());
            }
        });

        // A view made again for the same fragment replaces the receiver of the one before.
        if (appMessageReceiver != null) {
            appMessageReceiver.close();
        }
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                // Both type and name must match. Any other broadcast is ignored.
                if (
                        appMessage.getType().equals("REFRESH")
                                && appMessage.getName().equals("NOTIFICATION")
                        ) {

                    dataRefresh();
                }
            }
        });

        // Runs last so the adapter, list view and settings it uses already exist.
        dataLoad();

        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return rootView;
    }

    /**
     * Sends the same POST as dataLoad but without last_id, shows no progress, and does not clear
     * the list. Unknown comments are appended at the end with add rather than inserted at the
     * front. The cache is not rewritten, and failures are ignored.
     */
    private void dataRefresh() {

        AsyncHttpClient myClient = new AsyncHttpClient();

        // Cookies are kept in storage tied to the context, so session cookies from earlier
        // requests go along with this one.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_customer_info_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Decoded with the platform's default charset.
                String responseStr = new String(response);
                String listArrayStr;

                JSONObject object;
                // A body that is not a JSON object only scrolls to the end and leaves the list as
                // it was.
                try { object = new JSONObject(responseStr); } catch (JSONException e) {
                    e.printStackTrace();
                    listView.smoothScrollToPosition(eqiozCommentCustomerInfoAdapter.getCount());
                    return;
                }

                try {

                    // Each element of the "comments" array is read as a string and parsed by
                    // Comment. If one element fails, the ones before it stay merged and the rest
                    // are skipped.
                    listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);

                    if (commentArray.length() > 0) {

                        for (int i = 0; i < commentArray.length(); i++) {

                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);
                            // Matching is by uxid, so a comment already shown is updated in place
                            // instead of duplicated.
                            if (eqiozCommentCustomerInfoAdapter.exists(comment.getUxid())) {
                                eqiozCommentCustomerInfoAdapter.update(comment);
                            } else {
                                eqiozCommentCustomerInfoAdapter.add(comment);
                            }

                        }

                    }

                } catch (JSONException e) { }

                // Scrolls toward the end whether or not parsing succeeded.
                listView.smoothScrollToPosition(eqiozCommentCustomerInfoAdapter.getCount());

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
     * Works in two phases. It shows the cached response at once, if there is one, then asks the
     * server and replaces the list with the reply. Failed requests call it again, bounded by
     * retryCount.
     */
    private void dataLoad() {

        retryCount++;

        // An empty default means no cache for this account, so the cached phase is skipped.
        String informasi_json = appSettings.getString(mAccountEmail + "comment_customer_info_json", "");
        if (!TextUtils.isEmpty(informasi_json)) {

            JSONObject object = null;
            // An unreadable cache leaves object null, and nothing is added from it.
            try { object = new JSONObject(informasi_json); } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object != null) {
                try {

                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);

                    if (commentArray.length() > 0) {

                        for (int i = 0; i < commentArray.length(); i++) {

                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);
                            if (eqiozCommentCustomerInfoAdapter.exists(comment.getUxid())) {
                                eqiozCommentCustomerInfoAdapter.update(comment);
                            } else {
                                // addFirst puts each new entry at the top, so an array A, B, C
                                // ends up C, B, A above any existing rows.
                                eqiozCommentCustomerInfoAdapter.addFirst(comment);
                            }

                        }

                    }

                } catch (JSONException e) { }
            }

            if (eqiozCommentCustomerInfoAdapter.getCount() > 0) {

                // Jumps without animation to the last row. The count check avoids selecting -1 on
                // an empty list.
                listView.setSelection(eqiozCommentCustomerInfoAdapter.getCount() - 1);
            }

        }

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_customer_info_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Reset on success so a later failure again gets up to three attempts.
                retryCount = 0;

                // Clearing here drops the rows shown from the cache so the server's list replaces
                // them. If the body is not JSON, the list is left empty.
                eqiozCommentCustomerInfoAdapter.clear();
                progressViewBottom.setVisibility(View.GONE);
                String responseStr = new String(response);
                String listArrayStr;

                JSONObject object;
                try { object = new JSONObject(responseStr); } catch (JSONException e) {
                    e.printStackTrace();
                    listView.smoothScrollToPosition(eqiozCommentCustomerInfoAdapter.getCount());
                    return;
                }

                try {

                    listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);

                    if (commentArray.length() > 0) {

                        for (int i = 0; i < commentArray.length(); i++) {

                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);
                            if (eqiozCommentCustomerInfoAdapter.exists(comment.getUxid())) {
                                eqiozCommentCustomerInfoAdapter.update(comment);
                            } else {
                                eqiozCommentCustomerInfoAdapter.addFirst(comment);
                            }

                        }

                    }

                    // The cache is written only after the whole array has merged. A JSONException
                    // anywhere above skips it, keeping the previous copy.
                    appSettings.saveString(mAccountEmail + "comment_customer_info_json", responseStr);

                } catch (JSONException e) { }

                listView.smoothScrollToPosition(eqiozCommentCustomerInfoAdapter.getCount());

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewBottom.setVisibility(View.GONE);

                if (retryCount < 3) {
                    // The retry goes through the cached phase again, re-merging the cached rows
                    // before the new request.
                    dataLoad();
                }
            }
            @Override
            public void onRetry(int retryNo) {

            }
        });
    }
    /**
     * Asks for entries older than the one at the top of the list. The adapter's first item
     * supplies the anchor id, so the list must already hold at least one comment.
     */
    private void dataOlder() {

        Comment comment = eqiozCommentCustomerInfoAdapter.getFirstItem();
        String last_id = comment.getId();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("account_email", mAccountEmail);
        // The last_id parameter is the only difference from the other two requests to the same
        // endpoint.
        params.put("last_id", last_id);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_customer_info_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressViewBottom.setVisibility(View.GONE);
                String responseStr = new String(response);
                String listArrayStr;

                JSONObject object;
                try { object = new JSONObject(responseStr); } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the other loaders, neither a bad body nor success scrolls the list,
                    // so the user's position is kept.
                    return;
                }

                try {

                    listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);

                    if (commentArray.length() > 0) {

                        for (int i = 0; i < commentArray.length(); i++) {

                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);
                            if (eqiozCommentCustomerInfoAdapter.exists(comment.getUxid())) {
                                eqiozCommentCustomerInfoAdapter.update(comment);
                            } else {
                                // Older entries are inserted above the current top, in reverse
                                // array order. They are not written to the cache, so the next
                                // dataLoad shows only what the server returns without last_id.
                                eqiozCommentCustomerInfoAdapter.addFirst(comment);
                            }

                        }

                    }

                } catch (JSONException e) { }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed fetch of older entries is not retried; the next upward scroll tries
                // again.
                progressViewBottom.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) {

            }
        });
    }
}
