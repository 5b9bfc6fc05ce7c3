/*
 * Shows a full-screen dialog where the user picks a province from a server list that can be
 * filtered by search text and is loaded one page at a time. open builds the dialog and wires the
 * search box, the scroll listener and the item click. A new query loads its first page, which
 * clears the adapter and refills it, and scrolling down appends the next page with last_count set
 * to the current row count. searchText and onSearch are shared by all of these paths, and
 * searchEnded closes each first-page load and catches up with text typed while it ran.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.ProvinceSelectAdapter;
import com.norritec.app.eqioz.online.model.Province;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.mymaterial.widget.TextView;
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

public class ProvinceSelectModal {

    /**
     * Receives the tapped Province, and the dialog is dismissed right after the call returns.
     */
    public interface OnSelect {
        void onClick(Province model);
    }

    Context mContext;
    AppSettings appSettings;
    /**
     * Created in onBuildDone, so the load methods work only after open has built the dialog.
     */
    ProvinceSelectAdapter provinceSelectAdapter;
    /**
     * Shown only while the adapter is empty, so reloading over rows already on screen does not
     * flash the spinner.
     */
    ProgressView progressView;
    /**
     * The trimmed text of the search box. When it is empty the dialog shows the full list, and
     * scrolling and searchEnded use it to choose between the list and search endpoints.
     */
    String searchText = "";
    /**
     * Set when the text watcher starts a fresh load, and cleared only when provinceLoad or
     * provinceSearchLoad finishes, whether it succeeds or fails. While it is set, further typing
     * updates searchText, which is loaded when that request finishes.
     */
    boolean onSearch = false;

    /**
     * Keeps the context, which later serves the dialog builder, the adapter and each request's
     * cookie store.
     */
    public ProvinceSelectModal(Context context) {
        mContext = context;
        appSettings = new AppSettings(mContext);
    }

    /**
     * Shows the dialog. A non-empty search pre-fills the search box and loads search results; an
     * empty search loads the full list.
     */
    public void open(String search, final OnSelect onSelect){
        // Set before the dialog is built, because onBuildDone reads it to choose between a search
        // load and a full-list load.
        searchText = search;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Pilih Provinsi");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                // The keyboard's search key reloads the first page at once. It does not check or
                // set onSearch, and it returns true only for IME_ACTION_SEARCH so other actions
                // keep their default handling.
                edtSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (!TextUtils.isEmpty(searchText)) {
                                provinceSearchLoad();
                            } else {
                                provinceLoad();
                            }
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Runs on every edit, even while a load is in flight, so searchText always
                        // holds the latest query, and trimming makes " ab " the same query as
                        // "ab".
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // If a first-page load is already running, typing only updates searchText,
                        // and searchEnded issues the catch-up load when that request finishes.
                        if(!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(searchText)) {
                                provinceSearchLoad();
                            } else {
                                provinceLoad();
                            }
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Only downward scrolling matters. It fetches the next page from whichever
                // endpoint matches the current searchText.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }
                    @Override
                    public void onDownScrolling() {
                        if (TextUtils.isEmpty(searchText)) {
                            provinceOlder();
                        } else {
                            provinceSearchOlder();
                        }
                    }
                });
                // Starts empty, so the first response fills it and onStart shows the spinner for
                // that first load.
                provinceSelectAdapter = new ProvinceSelectAdapter(mContext,R.layout.a_province_select_adapter, new LinkedList<Province>());
                listView.setAdapter(provinceSelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the adapter directly, so the row tapped is the
                        // Province passed to the callback.
                        Province model = provinceSelectAdapter.getItem(position);
                        onSelect.onClick(model);
                        dialog.dismiss();
                    }
                });

                // The "TUTUP" button closes the dialog without a selection, so onSelect is not
                // called.
                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });

                // With a preset query, the box is filled and select-all-on-focus is set so the
                // first keystroke replaces the old query instead of appending to it.
                if (!TextUtils.isEmpty(searchText)) {
                    edtSearch.setText(searchText);
                    edtSearch.setSelectAllOnFocus(true);
                    edtSearch.requestFocus();
                    provinceSearchLoad();
                } else {
                    provinceLoad();
                }

            }
        };
        // The content layout must provide txtTitle, progressView, edtSearch and listView, because
        // onBuildDone casts each of them by id.
        builder.positiveAction("TUTUP");
        builder.contentView(R.layout.mdl_province_modal);
        builder.build(mContext).show();
    }

    // Ends a first-page load or search. Text typed while it ran is loaded now, so the list
    // ends up matching the search box.
    private void searchEnded(String search) {
        onSearch = false;
        // Equal strings mean the list already matches the box, so onSearch stays clear and the
        // next edit starts a fresh load.
        if (!search.equals(searchText)) {
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                provinceSearchLoad();
            } else {
                provinceLoad();
            }
        }
    }

    /**
     * Loads the first page of the full list (last_count 0) and replaces the adapter's contents.
     */
    private void provinceLoad(){

        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();

        // A persistent store backed by the context, so cookies from earlier requests go along with
        // this one.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);

        myClient.post(EqiozConfig.API_SHIPPING + "province_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(provinceSelectAdapter.getCount() < 1){
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Any catch-up request it starts is asynchronous. This response still fills the
                // list, and the later response clears and replaces it.
                searchEnded("");
                // Cleared only after the response arrives, so the old rows stay visible until
                // there is something to replace them.
                provinceSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    // Expects a JSON object whose "provinces" value parses as an array, and each
                    // element's string form is handed to the Province constructor. On a
                    // JSONException the rows added so far stay and the rest of the page is
                    // skipped.
                    String listArrayStr = new JSONObject(responseStr).getString("provinces");
                    JSONArray provinceArray = new JSONArray(listArrayStr);
                    if(provinceArray.length() > 0){
                        for (int index = 0; index < provinceArray.length(); index++) {
                            String provinceStr = provinceArray.getString(index);
                            Province province = new Province(provinceStr);
                            // Matching by info id keeps one row per province, so an id that is
                            // already present is updated in place rather than added twice.
                            if (provinceSelectAdapter.exists(province.getInfoId())) {
                                provinceSelectAdapter.update(province);
                            } else {
                                provinceSelectAdapter.add(province);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                // Clears onSearch even on failure, so typing can start new loads again. The list
                // keeps whatever it showed before.
                searchEnded("");
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

    /**
     * Appends the next page of the full list. It neither clears the adapter nor touches onSearch,
     * so it runs alongside first-page loads.
     */
    private void provinceOlder(){

        // Next page starts after the items already loaded
        int lastCount = provinceSelectAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);

        myClient.post(EqiozConfig.API_SHIPPING + "province_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(provinceSelectAdapter.getCount() < 1){
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // No clear here, because this page extends the rows already loaded.
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    String listArrayStr = new JSONObject(responseStr).getString("provinces");
                    JSONArray provinceArray = new JSONArray(listArrayStr);
                    if(provinceArray.length() > 0){
                        for (int index = 0; index < provinceArray.length(); index++) {
                            String provinceStr = provinceArray.getString(index);
                            Province province = new Province(provinceStr);
                            if (provinceSelectAdapter.exists(province.getInfoId())) {
                                provinceSelectAdapter.update(province);
                            } else {
                                provinceSelectAdapter.add(province);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

    private void provinceSearchLoad(){
        // The query is captured at send time, so searchEnded compares against what was actually
        // requested and not against text typed later.
        final String search = searchText;

        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", searchText);

        // Sends last_count 0 with the query to the search endpoint, so the response is the first
        // page of matches.
        myClient.post(EqiozConfig.API_SHIPPING + "province_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(provinceSelectAdapter.getCount() < 1){
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Passing the captured query triggers a catch-up search only if the box changed
                // while this request was out.
                searchEnded(search);
                provinceSelectAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    String listArrayStr = new JSONObject(responseStr).getString("provinces");
                    JSONArray provinceArray = new JSONArray(listArrayStr);
                    if(provinceArray.length() > 0){
                        for (int index = 0; index < provinceArray.length(); index++) {
                            String provinceStr = provinceArray.getString(index);
                            Province province = new Province(provinceStr);
                            if (provinceSelectAdapter.exists(province.getInfoId())) {
                                provinceSelectAdapter.update(province);
                            } else {
                                provinceSelectAdapter.add(province);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                // Clears onSearch after a failed search and still catches up to any newer text, so
                // a failed request does not stop later typing from loading.
                searchEnded(search);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

    /**
     * Appends the next page of search results for the current query without clearing the list.
     */
    private void provinceSearchOlder(){

        // Example: with 15 rows shown, the server is asked for matches after the first 15. Rows
        // that were updated rather than added do not raise this count.
        int lastCount = provinceSelectAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("search", searchText);

        myClient.post(EqiozConfig.API_SHIPPING + "province_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                if(provinceSelectAdapter.getCount() < 1){
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Hides the spinner before parsing, so it is gone even when the body is not valid
                // JSON.
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    String listArrayStr = new JSONObject(responseStr).getString("provinces");
                    JSONArray provinceArray = new JSONArray(listArrayStr);
                    if(provinceArray.length() > 0){
                        for (int index = 0; index < provinceArray.length(); index++) {
                            String provinceStr = provinceArray.getString(index);
                            Province province = new Province(provinceStr);
                            // The same id check as the first-page loads, so a page that overlaps
                            // rows already shown updates them instead of duplicating them.
                            if (provinceSelectAdapter.exists(province.getInfoId())) {
                                provinceSelectAdapter.update(province);
                            } else {
                                provinceSelectAdapter.add(province);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e){
                // A failed page leaves the list as it was, so the next downward scroll retries
                // with the same last_count.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {}
        });
    }

}
