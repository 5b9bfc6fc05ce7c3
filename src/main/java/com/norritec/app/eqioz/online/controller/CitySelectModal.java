/*
 * Shows a full-screen dialog that lists cities from the shipping API, narrowed by an optional
 * province id and search text, and hands the tapped city to the caller through OnSelect. The two
 * first-page loads clear the adapter and refill it, one from city_list/ and one from city_search/.
 * The two paging loads send the adapter's current size as last_count and merge their results into
 * the list. Every path picks its endpoint by whether searchText is empty, and typing is gated by
 * onSearch, which searchEnded clears and uses to catch up with text typed meanwhile. open must run
 * first, because it creates the adapter and progress view that every response handler uses.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.CitySelectAdapter;
import com.norritec.app.eqioz.online.model.City;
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

public class CitySelectModal {

    Context mContext;
    AppSettings appSettings;
    ProgressView progressView;
    CitySelectAdapter citySelectAdapter;
    /**
     * An empty id leaves province_info_id out of every request, so the server is asked without a
     * province filter.
     */
    String mProvinceInfoId = "";
    /**
     * Holds the trimmed text of the search box, updated on each keystroke; each load reads it when
     * it is sent to choose between list and search endpoints.
     */
    String searchText = "";
    /**
     * Set when typing starts a first-page load and cleared in searchEnded, so keystrokes made
     * meanwhile do not start more requests.
     */
    boolean onSearch = false;

    public CitySelectModal(Context context) {
        mContext = context;
        appSettings = new AppSettings(mContext);
    }

    /**
     * The search argument both pre-fills the box and selects the first request: non-empty text
     * runs citySearchLoad, empty text runs cityLoad.
     */
    public void open(String provinceInfoId, String search, final OnSelect onSelect) {
        mProvinceInfoId = provinceInfoId;
        searchText = search;
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                // Stretches the dialog to fill the screen in both directions.
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText("Kabupaten/Kota");

                progressView = (ProgressView) dialog.findViewById(R.id.progressView);

                EditText edtSearch = (EditText) dialog.findViewById(R.id.edtSearch);
                edtSearch.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                        boolean ret = false;
                        // Only the IME search action reloads the first page and is consumed by
                        // returning true; any other action returns false and gets default
                        // handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (!TextUtils.isEmpty(searchText)) {
                                citySearchLoad();
                            } else {
                                cityLoad();
                            }
                            ret = true;
                        }
                        return ret;
                    }
                });
                edtSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Trimming means text of only spaces counts as empty, which switches later
                        // loads to the unfiltered city_list/ endpoint.
                        searchText = charSequence.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // onSearch is cleared only by the first-page loads' onSuccess or
                        // onFailure. Edits made while such a request is pending are loaded when
                        // it ends.
                        if (!onSearch) {
                            onSearch = true;
                            if (!TextUtils.isEmpty(searchText)) {
                                citySearchLoad();
                            } else {
                                cityLoad();
                            }
                        }
                    }
                });

                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                listView.setListViewScrollListener(new ListViewListener() {
                    @Override
                    public void onUpScrolling() {

                    }

                    @Override
                    public void onDownScrolling() {
                        // Scrolling down asks for the next page in the current mode: the plain
                        // list while the box is empty, the search results otherwise.
                        if (TextUtils.isEmpty(searchText)) {
                            cityOlder();
                        } else {
                            citySearchOlder();
                        }
                    }
                });

                // The adapter starts empty, so the first request's onStart shows the spinner;
                // later pages find items present and leave it hidden.
                citySelectAdapter = new CitySelectAdapter(mContext, R.layout.a_city_select_adapter, new LinkedList<City>());
                listView.setAdapter(citySelectAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The clicked row's position indexes the adapter, and the city is passed
                        // to the caller before the dialog closes.
                        City city = citySelectAdapter.getItem(position);
                        onSelect.onClick(city);
                        dialog.dismiss();
                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Cancelling closes the dialog without calling onSelect, so the caller gets no
                // city.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });

                if (!TextUtils.isEmpty(searchText)) {
                    edtSearch.setText(searchText);
                    // Selecting all on focus lets the first keystroke replace the pre-filled
                    // search instead of adding to it.
                    edtSearch.setSelectAllOnFocus(true);
                    edtSearch.requestFocus();
                    citySearchLoad();
                } else {
                    cityLoad();
                }

            }
        };
        // The single button only closes the dialog.
        builder.positiveAction("TUTUP");
        builder.contentView(R.layout.mdl_city_modal);
        builder.build(mContext).show();
    }

    /**
     * Gets the city chosen in the list; it is not called when the dialog is closed or cancelled.
     */
    public interface OnSelect {
        void onClick(City city);
    }

    // Ends a first-page load or search. Text typed while it ran is loaded now, so the list
    // ends up matching the search box.
    private void searchEnded(String search) {
        onSearch = false;
        // search is the text the finished request was sent with, "" for cityLoad; if the user
        // typed "ban" and then "band" before the reply, "ban" differs from "band", so a new
        // citySearchLoad runs, and clearing the box instead runs cityLoad.
        if (!search.equals(searchText)) {
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                citySearchLoad();
            } else {
                cityLoad();
            }
        }
    }

    /**
     * Asks city_list/ for the first page with last_count 0 and replaces the whole list with the
     * reply.
     */
    private void cityLoad() {
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (! TextUtils.isEmpty(mProvinceInfoId)) {
            params.put("province_info_id", mProvinceInfoId);
        }
        params.put("last_count", lastCount);

        // The endpoint is built from the configured shipping API base plus the path.
        myClient.post(EqiozConfig.API_SHIPPING + "city_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (citySelectAdapter.getCount() < 1) {
                    // The spinner shows only when the list is empty, so a refresh over existing
                    // rows keeps the old rows visible instead.
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                searchEnded("");
                // The list is cleared only once a reply arrives, so the old rows stay on screen
                // while the request is in flight.
                citySelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject resObj = new JSONObject(responseStr);
                    // The reply must be an object whose "citys" field holds an array of city
                    // entries; each entry is read as a string and parsed by City.
                    String listArrayStr = resObj.getString("citys");
                    JSONArray cityArray = new JSONArray(listArrayStr);
                    if (cityArray.length() > 0) {
                        for (int i=0; i < cityArray.length(); i++) {
                            String cityStr = cityArray.getString(i);
                            City city = new City(cityStr);

                            // Matching on info id means a city already in the list is replaced in
                            // place rather than shown twice.
                            if (citySelectAdapter.exists(city.getInfoId())) {
                                citySelectAdapter.update(city);
                            } else {
                                citySelectAdapter.add(city);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                searchEnded("");
                // A failed request still runs searchEnded, so typing is not left blocked, and the
                // list keeps whatever it showed before.
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pages through city_list/ by sending the current row count as last_count, for example 20
     * after a first page of 20 rows, and merges the reply without clearing.
     */
    private void cityOlder() {
        int lastCount = citySelectAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (! TextUtils.isEmpty(mProvinceInfoId)) {
            params.put("province_info_id", mProvinceInfoId);
        }
        params.put("last_count", lastCount);

        myClient.post(EqiozConfig.API_SHIPPING + "city_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (citySelectAdapter.getCount() < 1) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject resObj = new JSONObject(responseStr);
                    String listArrayStr = resObj.getString("citys");
                    JSONArray cityArray = new JSONArray(listArrayStr);
                    if (cityArray.length() > 0) {
                        for (int i=0; i < cityArray.length(); i++) {
                            String cityStr = cityArray.getString(i);
                            City city = new City(cityStr);

                            if (citySelectAdapter.exists(city.getInfoId())) {
                                citySelectAdapter.update(city);
                            } else {
                                citySelectAdapter.add(city);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The text is captured at send time so searchEnded can compare it with whatever the box holds
     * when the reply arrives.
     */
    private void citySearchLoad() {
        final String search = searchText;
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (! TextUtils.isEmpty(mProvinceInfoId)) {
            params.put("province_info_id", mProvinceInfoId);
        }
        params.put("last_count", lastCount);
        params.put("search", searchText);

        myClient.post(EqiozConfig.API_SHIPPING + "city_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (citySelectAdapter.getCount() < 1) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                searchEnded(search);
                // The list is cleared here too, so search results replace the previous list
                // instead of being added to it.
                citySelectAdapter.clear();
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject resObj = new JSONObject(responseStr);
                    String listArrayStr = resObj.getString("citys");
                    JSONArray cityArray = new JSONArray(listArrayStr);
                    if (cityArray.length() > 0) {
                        for (int i=0; i < cityArray.length(); i++) {
                            String cityStr = cityArray.getString(i);
                            City city = new City(cityStr);

                            if (citySelectAdapter.exists(city.getInfoId())) {
                                citySelectAdapter.update(city);
                            } else {
                                citySelectAdapter.add(city);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                searchEnded(search);
                progressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Like cityOlder but on city_search/; it sends the current searchText, so it pages through the
     * results for whatever the box holds now.
     */
    private void citySearchOlder() {
        int lastCount = citySelectAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (! TextUtils.isEmpty(mProvinceInfoId)) {
            params.put("province_info_id", mProvinceInfoId);
        }
        params.put("last_count", lastCount);
        params.put("search", searchText);

        myClient.post(EqiozConfig.API_SHIPPING + "city_search/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                if (citySelectAdapter.getCount() < 1) {
                    progressView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRetry(int retryNo) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject resObj = new JSONObject(responseStr);
                    String listArrayStr = resObj.getString("citys");
                    JSONArray cityArray = new JSONArray(listArrayStr);
                    if (cityArray.length() > 0) {
                        for (int i=0; i < cityArray.length(); i++) {
                            String cityStr = cityArray.getString(i);
                            City city = new City(cityStr);

                            if (citySelectAdapter.exists(city.getInfoId())) {
                                citySelectAdapter.update(city);
                            } else {
                                citySelectAdapter.add(city);
                            }
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                progressView.setVisibility(View.GONE);
            }
        });
    }

}
