/*
 * Shows a full-screen category picker dialog, fills its list from a cached server response and
 * then from a POST to the category list endpoint, and lets the user switch to a search endpoint by
 * typing and pressing the keyboard search key. Scrolling down fetches further pages, from the list
 * or the search endpoint depending on whether the search box is empty. The four loaders share the
 * adapter, the progress view and searchText, and `open` must run first because it creates the
 * adapter and the progress view they use. `dataLoad` and `search` first add a pinned entry with an
 * empty uxid and the name "SEMUA PRODUK", then merge results by uxid. Tapping a row hands its
 * Category to the caller's OnSelect and closes the dialog.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.EqiozCategoryAdapter;
import com.norritec.app.eqioz.online.model.Category;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;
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

public class EqiozCategorySelectModal {

    Context mContext;
    /**
     * Latest trimmed text from the search box. Empty means the list endpoints are used; any other
     * value means the search endpoints are used.
     */
    String searchText = "";
    /**
     * Created in open's onBuildDone, so it is null until the dialog is built.
     */
    EqiozCategoryAdapter eqiozCategoryAdapter;
    ProgressView progressView;

    AppSettings appSettings;
    /**
     * Sent as a request parameter and also used as the prefix of the cache key, so each account
     * reads and writes its own cached list.
     */
    String mAccountEmail = "";
    /**
     * Callback for the chosen row; it can receive the pinned entry, whose uxid is empty.
     */
    public interface OnSelect{
        public void onClick(Category category);
    }

    /**
     * Reads the account email once here; every request and cache lookup of this instance uses that
     * stored value.
     */
    public EqiozCategorySelectModal(Context context){
        this.mContext = context;

        this.mAccountEmail = EqiozUtils.getAccountEmail(mContext);

        this.appSettings = new AppSettings(mContext);
    }

    /**
     * Builds and shows the dialog. onBuildDone wires the search box, progress view and list, then
     * starts the first dataLoad, so rows can appear before the user types anything.
     */
    public void open(final OnSelect onSelect){

        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {

            @Override
            protected void onBuildDone(final Dialog dialog) {


                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                /**
                 * START EDIT TEXT SEARCH
                 */
                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                // Typed letters become upper case, so searchText and the search parameter sent to
                // the server are upper case too.
                edtSearch.setFilters( new InputFilter[] { new InputFilter.AllCaps() } );
                edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // Only the search action runs a query; typing by itself just updates
                        // searchText. If the box is empty or only spaces, the full list is
                        // reloaded instead, which also restores the pinned entry and the cache.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if(!TextUtils.isEmpty(searchText)) {
                                search();
                            } else {
                                dataLoad();
                            }
                            // Returning true consumes the search action; any other action returns
                            // false and falls through to default handling.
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
                        // Runs on every edit, for example "  ab " becomes "AB" after the caps
                        // filter and the trim, so paging and search always see the box's current
                        // text.
                        searchText = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                /**
                 * END EDIT TEXT SEARCH
                 */

                /**
                 * START PROGRESS VIEW
                 */
                progressView = (ProgressView) dialog.findViewById(R.id.progressView);
                /**
                 * END PROGRESS VIEW
                 */

                /**
                 * START LIST VIEW
                 */
                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                // Paging follows the text currently in the box, even if it was edited after the
                // last search key press.
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }
                    @Override
                    public void onDownScrolling() {
                        if(TextUtils.isEmpty(searchText)){
                            dataOlder();
                        } else {
                            searchOlder();
                        }
                    }
                });
                // The adapter starts empty; dataLoad adds the pinned entry and the rows.
                eqiozCategoryAdapter = new EqiozCategoryAdapter(mContext
                        , R.layout.eqioz_a_category_select_adapter
                        , new LinkedList<Category>());
                listView.setAdapter(eqiozCategoryAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The adapter position maps straight to the item; position 0 is the pinned
                        // "SEMUA PRODUK" entry.
                        Category category = eqiozCategoryAdapter.getItem(position);
                        onSelect.onClick(category);
                        // Dismisses only after the callback has returned, so the caller receives
                        // the category while the dialog is still shown.
                        dialog.dismiss();
                    }
                });
                /**
                 * END LIST VIEW
                 */

                dataLoad();
            }
        };
        // The content layout must be set before build, because onBuildDone looks up edtSearch,
        // progressView and listView inside it.
        builder.contentView(R.layout.eqioz_mdl_category_select_modal);

        Dialog dialog = builder.build(mContext);
        dialog.show();
    }

    /**
     * START DATA LOAD
     */
    private void dataLoad(){
        // Resets the list to the pinned entry, merges any cached response so rows show at once,
        // then requests the first page. On success that request rebuilds the list and overwrites
        // the cache.
        eqiozCategoryAdapter.clear();

        /**
         * FIRST ITEM
         */
        Category categoryA = new Category();
        categoryA.setUxid("");
        categoryA.setName("SEMUA PRODUK");
        eqiozCategoryAdapter.add(categoryA);

        /**
         * CHECK IF AVAILABLE FROM STORAGE
         */
        String responseStrTemp = appSettings.getString(mAccountEmail+"resto_category_list", "");
        // The cached value is read under the key account email + "resto_category_list" and
        // defaults to an empty string, so a first run skips straight to the network request.
        if (!TextUtils.isEmpty(responseStrTemp)){
            JSONObject responseJson = null;
            try {
                responseJson = new JSONObject(responseStrTemp);

                // The "categorys" field is read as a string and parsed again as a JSONArray, and
                // each element string is handed to the Category constructor. A parse error ends
                // the merge at that element and leaves the earlier rows in place.
                String listArrayStr = responseJson.getString("categorys");
                JSONArray categoryArray = new JSONArray(listArrayStr);
                if(categoryArray.length()>0){
                    for(int i=0; i<categoryArray.length(); i++){
                        String categoryStr = categoryArray.getString(i);
                        Category category = new Category(categoryStr);
                        // Merges by uxid: a known uxid is updated in place and a new one is
                        // appended, so repeated uxids never add a second row.
                        if (eqiozCategoryAdapter.exists(category.getUxid())) {
                            eqiozCategoryAdapter.update(category);
                        } else {
                            eqiozCategoryAdapter.add(category);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }


        // An offset of 0 asks for the first page.
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        // The cookie store is persisted through the context, so session cookies carry across these
        // requests and the other screens that use the same store.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        // Requests the first page of the unfiltered list, sending the offset and the account
        // email.
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "category_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                /**
                 * FIRST ITEM
                 */
                eqiozCategoryAdapter.clear();
                // Clears the cached rows and re-adds the pinned entry before parsing, so the
                // server's answer replaces the cached list rather than adding to it. If the body
                // is not valid JSON, only the pinned entry remains.
                Category categoryA = new Category();
                categoryA.setUxid("");
                categoryA.setName("SEMUA PRODUK");
                eqiozCategoryAdapter.add(categoryA);

                // Hidden on success and on failure, so each request that shows the spinner also
                // hides it.
                progressView.setVisibility(View.GONE);
                // The body is decoded with the platform default charset.
                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {

                    // The raw response is saved to the cache only after the whole array has been
                    // parsed and merged. A missing or malformed "categorys" field skips the save
                    // and keeps the previous cache.
                    String listArrayStr = responseJson.getString("categorys");
                    JSONArray categoryArray = new JSONArray(listArrayStr);
                    if(categoryArray.length()>0){
                        for(int i=0; i<categoryArray.length(); i++){
                            String categoryStr = categoryArray.getString(i);
                            Category category = new Category(categoryStr);
                            /**
                             * MERGE DATA TO ADAPTER
                             */
                            if (eqiozCategoryAdapter.exists(category.getUxid())) {
                                eqiozCategoryAdapter.update(category);
                            } else {
                                eqiozCategoryAdapter.add(category);
                            }
                        }
                    }

                    /**
                     * STORE DATA
                     */
                    appSettings.saveString(mAccountEmail+"resto_category_list", responseStr);

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the rows already shown, cached ones included, stay as they are.
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * END DATA LOAD
     */


    /**
     * START DATA OLDER
     */
    private void dataOlder(){

        // The offset excludes the pinned entry. For example, the pinned entry plus 20 categories
        // gives a count of 21 and sends 20. A count of 0 stays 0.
        int lastCount = eqiozCategoryAdapter.getCount();
        if(lastCount>0){
            --lastCount;
        }

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        // Uses the same list endpoint without clearing, and results are merged by uxid, so a page
        // that overlaps rows already shown updates them instead of duplicating them. Nothing is
        // written to the cache here.
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "category_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The parse and merge below match dataLoad, without the reset and without the
                // cache write.
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {

                    String listArrayStr = responseJson.getString("categorys");
                    JSONArray categoryArray = new JSONArray(listArrayStr);
                    if(categoryArray.length()>0){
                        for(int i=0; i<categoryArray.length(); i++){
                            String categoryStr = categoryArray.getString(i);
                            Category category = new Category(categoryStr);
                            /**
                             * MERGE DATA TO ADAPTER
                             */
                            if (eqiozCategoryAdapter.exists(category.getUxid())) {
                                eqiozCategoryAdapter.update(category);
                            } else {
                                eqiozCategoryAdapter.add(category);
                            }
                        }
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * END DATA OLDER
     */

    /**
     * START SEARCH
     */
    private void search(){
        // Like dataLoad, it resets to the pinned entry, but it neither reads nor writes the cache,
        // and it sends searchText to the search endpoint.
        eqiozCategoryAdapter.clear();

        /**
         * FIRST ITEM
         */
        Category categoryA = new Category();
        categoryA.setUxid("");
        categoryA.setName("SEMUA PRODUK");
        eqiozCategoryAdapter.add(categoryA);

        // A new search always starts from the first page.
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("search", searchText);
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "category_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // No second clear is done here; the list was already reduced to the pinned entry
                // before the request was sent.
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {

                    String listArrayStr = responseJson.getString("categorys");
                    JSONArray categoryArray = new JSONArray(listArrayStr);
                    if(categoryArray.length()>0){
                        for(int i=0; i<categoryArray.length(); i++){
                            String categoryStr = categoryArray.getString(i);
                            Category category = new Category(categoryStr);
                            /**
                             * MERGE DATA TO ADAPTER
                             */
                            if (eqiozCategoryAdapter.exists(category.getUxid())) {
                                eqiozCategoryAdapter.update(category);
                            } else {
                                eqiozCategoryAdapter.add(category);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * END SEARCH
     */


    /**
     * START SEARCH OLDER
     */
    private void searchOlder(){

        // Uses the same offset rule as dataOlder: the row count minus the pinned entry.
        int lastCount = eqiozCategoryAdapter.getCount();
        if(lastCount>0){
            --lastCount;
        }

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("search", searchText);
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        // Sends the current searchText with the offset and merges the next page of matches by
        // uxid.
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "category_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // On a body that is not valid JSON, the method returns after hiding the spinner
                // and leaves the rows unchanged.
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                try {

                    String listArrayStr = responseJson.getString("categorys");
                    JSONArray categoryArray = new JSONArray(listArrayStr);
                    if(categoryArray.length()>0){
                        for(int i=0; i<categoryArray.length(); i++){
                            String categoryStr = categoryArray.getString(i);
                            Category category = new Category(categoryStr);
                            /**
                             * MERGE DATA TO ADAPTER
                             */
                            if (eqiozCategoryAdapter.exists(category.getUxid())) {
                                eqiozCategoryAdapter.update(category);
                            } else {
                                eqiozCategoryAdapter.add(category);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * END SEARCH OLDER
     */

}
