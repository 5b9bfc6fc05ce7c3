/*
 * Shows a grid of customer service entries for the signed-in account and opens a comment screen
 * for the entry tapped. onCreateView reads the saved login details and account email, builds the
 * RecyclerView with a two-column grid that may widen once measured, and calls custServiceLoad.
 * That loader first fills the adapter from the JSON cached under the account email, then posts to
 * the server. A successful reply clears and refills the adapter and replaces the cache, while a
 * failure calls the loader again until retryCount reaches its limit.
 */
package com.norritec.app.eqioz.online.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norritec.app.eqioz.online.EqiozCommentCustServiceActivity;
import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozMainActivity;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.EqiozCustServiceRecyclerViewAdapter;
import com.norritec.app.eqioz.online.model.CustService;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqiozFragmentCustService extends Fragment {

    Context mContext;
    AppSettings appSettings;
    LoginDetail loginDetail = new LoginDetail();
    ProgressView progressView;
    ProgressView progressViewTop;
    /**
     * Starting column count, used by the grid built in onCreateView before the view has been
     * measured.
     */
    int columnCount = 2;
    /**
     * Set true only when the measured width gives more than two columns.
     */
    boolean onWideSize = false;
    RecyclerView recyclerView;
    EqiozCustServiceRecyclerViewAdapter eqiozCustServiceRecyclerViewAdapter;
    String mAccountEmail = "";
    /**
     * Shared by custServiceLoad and its failure callback to cap reloads.
     */
    int retryCount = 0;

    public EqiozFragmentCustService() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, with no action taken here.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Needed for the menu callbacks above to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mAccountEmail = EqiozUtils.getAccountEmail(mContext);

        appSettings = new AppSettings(mContext);
        // The "false" default marks a missing entry, in which case the empty LoginDetail from the
        // field initializer is kept.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false"))
            loginDetail = new LoginDetail(loginDetailStr);

        ((EqiozMainActivity) getActivity()).setActionBarTitle("Layanan Pelanggan");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_custservice, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        progressView = (ProgressView) rootView.findViewById(R.id.progressView);

        String color = EqiozUtils.getColor(mContext);
        int colPrimary = Color.parseColor(color);
        // Each channel of the theme colour is scaled to 70% and truncated, so a red of 255 becomes
        // 178.
        int colBg = Color.rgb(
                (int) (Color.red(colPrimary) * 0.7),
                (int) (Color.green(colPrimary) * 0.7),
                (int) (Color.blue(colPrimary) * 0.7)
        );


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Once measured, use one column per 200dp on views wider than 400dp
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                float columnCountFl = 0;
                int rcvWidth = recyclerView.getMeasuredWidth();
                // A width of 0 means the view is not laid out yet, so the initial two-column grid
                // stays.
                if (rcvWidth > 0) {
                    float widthDp = convertPixelsToDp(rcvWidth, mContext);
                    if (widthDp <= 400) {
                        columnCountFl = 2;
                    }
                    else {
                        // For example, 800dp gives 4.0, so four columns; 500dp gives 2.5, which
                        // floors to 2.
                        columnCountFl = widthDp / 200;
                    }
                    double columnCountDbl = Math.floor(columnCountFl);
                    columnCount = StringFunc.toInt(columnCountDbl);

                    // Two columns already match the grid set below, so the layout manager is only
                    // rebuilt for wider views.
                    if (columnCount > 2) {
                        onWideSize = true;
                        GridLayoutManager manager = new GridLayoutManager(mContext, columnCount);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    }
                }
            }
        });

        // This runs before the posted Runnable, so the grid first shows columnCount columns, which
        // is 2 on a fresh fragment.
        GridLayoutManager manager = new GridLayoutManager(mContext, columnCount);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty and is filled by both the cache and the server reply in
        // custServiceLoad.
        eqiozCustServiceRecyclerViewAdapter = new EqiozCustServiceRecyclerViewAdapter(mContext, new ArrayList<CustService>());
        recyclerView.setAdapter(eqiozCustServiceRecyclerViewAdapter);

        eqiozCustServiceRecyclerViewAdapter.setOnItemClickListener(new EqiozCustServiceRecyclerViewAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(CustService custService)
            {
                Intent intent = new Intent(mContext, EqiozCommentCustServiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The entry is passed in its string form, which the comment activity reads back
                // from this extra.
                intent.putExtra("custServiceStr", custService.getString());

                startActivity(intent);
            }
        });

        custServiceLoad();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void custServiceLoad() {
        // The counter counts the first load too and is reset by a success. Failures therefore
        // bring at most two reloads, three attempts in all.
        retryCount++;

        // Show the cached list first, then refresh it from the server
        String custservicesStr = appSettings.getString(mAccountEmail + "_custservices", "");
        // The cache holds a raw server reply, so it has the same shape: an object whose
        // "custservices" field holds the array. A parse error leaves the cached part out and the
        // request still goes ahead.
        if (!TextUtils.isEmpty(custservicesStr)) {
            try {
                JSONObject jsonObject = new JSONObject(custservicesStr);
                String listArrayStr = jsonObject.getString("custservices");
                try {

                    JSONArray custServiceArray = new JSONArray(listArrayStr);
                    if (custServiceArray.length() > 0) {
                        for (int i = 0; i < custServiceArray.length(); i++) {
                            String custServiceStr = custServiceArray.getString(i);
                            CustService custService = new CustService(custServiceStr);
                            // Entries are matched by uxid, so loading the cache again on a retry
                            // updates rows instead of adding them twice.
                            if (eqiozCustServiceRecyclerViewAdapter.exists(custService.getUxid())) {
                                eqiozCustServiceRecyclerViewAdapter.update(custService);
                            }
                            else {
                                eqiozCustServiceRecyclerViewAdapter.add(custService);
                            }
                        }


                }
                } catch (JSONException e) {
                }

            } catch (JSONException e) {
            }
        }

        // last_count is always sent as 0 here.
        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        // The persistent store sends cookies saved by earlier requests in the app along with this
        // one.
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();

        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        String urlFinal = EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "custservice_list/";
        myClient.post(urlFinal, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Each attempt, retries included, shows the top progress bar until success or
                // failure hides it.
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                retryCount = 0;
                // The list is cleared before parsing, so a reply that is not valid JSON leaves the
                // grid empty and the old cache unchanged.
                eqiozCustServiceRecyclerViewAdapter.clear();
                progressViewTop.setVisibility(View.GONE);

                // On Android the platform default charset used here is UTF-8.
                String responseStr = new String(response);
                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) { return; }
                try {

                    String listArrayStr = object.getString("custservices");
                    JSONArray custServiceArray = new JSONArray(listArrayStr);
                    if (custServiceArray.length() > 0) {
                        for (int i = 0; i < custServiceArray.length(); i++) {

                            String custServiceStr = custServiceArray.getString(i);
                            CustService custService = new CustService(custServiceStr);
                            if (eqiozCustServiceRecyclerViewAdapter.exists(custService.getUxid())) {
                                eqiozCustServiceRecyclerViewAdapter.update(custService);
                            } else {
                                eqiozCustServiceRecyclerViewAdapter.add(custService);
                            }
                        }
                    }

                    // The cache is written only after the whole array has parsed, so a bad reply
                    // never replaces a good cached one.
                    appSettings.saveString(mAccountEmail + "_custservices", responseStr);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewTop.setVisibility(View.GONE);
                // Each reload applies the cache again and sends a new request.
                if (retryCount < 3) {
                    custServiceLoad();
                }
            }
        });

    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi over 160 gives pixels per dp, so at 480 dpi the factor is 3 and 900 pixels is
        // 300dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

}
