/*
 * Shows a product grid that can be filtered by category and searched, with a cart badge on the
 * action bar icon. onCreateView reads the account email, settings and stored login, then wires up
 * the category button, the search box and the grid, and starts productLoad. productLoad and
 * productSearch fetch the first page and replace the list. productOlder and productSearchOlder
 * append further pages when the grid scrolls to its end, sending the current item count as the
 * offset. The request methods share searchText, mCategoryName, the onSearch flag and the adapter,
 * and they need onCreateView to have run first because it creates appSettings, the adapter and the
 * progress views.
 */
package com.norritec.app.eqioz.online.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozMainActivity;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.EqiozProductGrosirRecyclerViewAdapter;
import com.norritec.app.eqioz.online.controller.EqiozCategorySelectModal;
import com.norritec.app.eqioz.online.controller.EqiozLoginForm;
import com.norritec.app.eqioz.online.controller.EqiozProductDetailForm;
import com.norritec.app.eqioz.online.model.Category;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.app.eqioz.online.model.Product;
import com.norritec.app.eqioz.online.utils.EndlessRecyclerViewScrollListener;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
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

public class EqiozFragmentGrosir extends Fragment {
    /**
     * Set from the host activity in onCreate and again in onCreateView; used for inflating views,
     * settings, the cookie store and the dialogs.
     */
    Context mContext;

    ProgressView progressView;
    ProgressView progressViewTop;

    RecyclerView recyclerView;
    EqiozProductGrosirRecyclerViewAdapter eqiozProductGrosirRecyclerViewAdapter;

    MenuItem menuItemCart;
    AppSettings appSettings;

    Button buttonCategory;

    /**
     * Trimmed text of the search box, updated on every edit; an empty value means list mode rather
     * than search mode.
     */
    String searchText       = "";
    /**
     * An empty value means no category filter: the category_name parameter is then left out of
     * requests. The value is also appended to the cache key in productLoad, so each category has
     * its own cached list.
     */
    String mCategoryName    = "";
    LoginDetail loginDetail = new LoginDetail();
    /**
     * Grid column count, which is 2 until the posted width check in onCreateView computes a larger
     * one.
     */
    int columnCount         = 2;
    /**
     * Set once the posted width check installs a wider grid, so that paging requests come only
     * from that grid's scroll listener.
     */
    boolean onWideSize      = false;
    String mAccountEmail    = "";
    int retryCount          = 0;
    boolean onSearch        = false;
    /**
     * Last cart count read from the "cart_count" setting; it is also the fallback when that
     * setting is absent.
     */
    int cartCount           = 0;

    public EqiozFragmentGrosir() {

    }

    /**
     * Renders the badge layout off screen into a bitmap so it can serve as a menu icon, because a
     * MenuItem icon must be a Drawable and not a View.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.eqioz_notification_badge, null);
        view.setBackgroundResource(backgroundImageId);

        // A zero count hides the whole counter panel, so only the background image is shown.
        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // The view is never attached to a window, so it has to be measured and laid out by hand;
        // UNSPECIFIED lets it take its natural size, and without layout the drawing cache would be
        // empty.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The cache bitmap is copied before caching is turned off, so the returned drawable keeps
        // its own pixels.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Called from network callbacks and from the product detail form, so it checks that the
     * fragment is still attached and that settings exist. menuItemCart stays null until the
     * options menu has been created.
     */
    private void updateCartBadge() {
        if (isAdded() && appSettings != null) {
            // Reads the stored count and falls back to the last known value, so cartCount stays in
            // step with the setting.
            cartCount = appSettings.getInteger("cart_count", cartCount);

            if (menuItemCart != null) {
                menuItemCart.setIcon(buildCounterDrawable(cartCount, R.drawable.ic_cart_white));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.eqioz_menu_cart, menu);

        menuItemCart = menu.findItem(R.id.menu_cart);
        // Uses the cached cartCount here; a fresh value is read on the next updateCartBadge call.
        menuItemCart.setIcon(buildCounterDrawable(cartCount, R.drawable.ic_cart_white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cart:
                // The string "false" is the stored marker for no login, the same default that
                // onCreateView checks.
                if (! appSettings.getString("login_detail","false").equals("false")) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content, new EqiozFragmentCart()).commit();
                } else {
                    // Both callbacks are empty, so after a successful login the cart is not
                    // opened; the user has to tap the cart again.
                    new EqiozLoginForm(mContext).open(new EqiozLoginForm.OnLogin() {
                        @Override
                        public void onSuccess(LoginDetail loginDetail) {
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
        }

        // Returns true for every item id, including ids other than the cart.
        return true;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // onCreateOptionsMenu runs only after this flag is set, so the cart item and badge appear
        // once the activity exists.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        mContext         = this.getActivity();
        mAccountEmail    = EqiozUtils.getAccountEmail(mContext);
        appSettings      = new AppSettings(mContext);
        // A stored login replaces the default LoginDetail; otherwise the empty default is kept.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }

        ((EqiozMainActivity) getActivity()).setActionBarTitle("Produk Grosir");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_grosir, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        progressView    = (ProgressView) rootView.findViewById(R.id.progressView);

        buttonCategory = (Button) rootView.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EqiozCategorySelectModal(mContext).open(new EqiozCategorySelectModal.OnSelect() {
                    public void onClick(Category category) {
                        // The value that reaches productLoad is decided by the branch below: an
                        // empty uxid leaves mCategoryName empty (all categories), and any other
                        // uxid filters by the category's name.
                        mCategoryName = category.getUxid();
                        buttonCategory.setText(category.getName());

                        if (TextUtils.isEmpty(category.getUxid())) {
                            mCategoryName = category.getUxid();
                        } else {
                            mCategoryName = category.getName();
                        }

                        buttonCategory.setText(category.getName());
                        // Reloads the first page for the new category, with no search text, even
                        // when the search box holds text.
                        productLoad();
                    }
                });
            }
        });

        String color         = EqiozUtils.getColor(mContext);
        int colPrimary       = Color.parseColor(color);
        // Darkens the theme colour by scaling each RGB channel to 70% and truncating, for example
        // 200 becomes 140. Color.rgb gives an opaque colour, so the source alpha is dropped.
        int colPrimaryDark   = Color.rgb((int)(Color.red(colPrimary) * 0.7),(int)(Color.green(colPrimary) * 0.7),(int)(Color.blue(colPrimary) * 0.7));
        buttonCategory.setBackgroundColor(colPrimaryDark);

        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key always starts a request for the current text, without checking or
                // setting onSearch.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // searching
                    if (! TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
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

                // Only stores the text; the request is started in afterTextChanged.
                searchText = s.toString().trim();
            }
            @Override
            public void afterTextChanged(Editable s) {
                // onSearch blocks new requests while a first-page load or search is still running.
                // It is cleared only by the success and failure handlers of productLoad and
                // productSearch. Edits typed in the meantime are loaded when that request ends.
                if (! onSearch) {
                    onSearch = true;

                    if (! TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
                    }
                }
            }
        });

        // RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Posted so that it runs after the first layout pass, when the measured width is known; a
        // width of 0 leaves the two-column grid unchanged.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int rcvWidth = recyclerView.getMeasuredWidth();
                if (rcvWidth > 0) {
                    float dpWidth    = convertPixelsToDp(rcvWidth, mContext);
                    float mColumn    = 2;
                    // Widths over 400 dp get one column per 200 dp, rounded down. For example,
                    // 1600 px at 320 dpi is 800 dp, which gives 4 columns; 500 dp gives 2.5, which
                    // floors to 2 and keeps the default grid.
                    if (dpWidth > 400) {
                        mColumn = dpWidth / 200;
                    }
                    double mColumnDb = Math.floor(mColumn);
                    columnCount      = StringFunc.toInt(mColumnDb);
                    // Only a result above 2 replaces the layout manager. The new scroll listener
                    // pages unconditionally, while the original listener stays attached but stops
                    // paging once onWideSize is true.
                    if (columnCount > 2) {
                        onWideSize = true;
                        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, columnCount);
                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
                            @Override
                            public void onLoadMore(int page, int totalItemsCount) {
                                if (!recyclerView.isComputingLayout()) {
                                    if (TextUtils.isEmpty(searchText)) {
                                        productOlder();
                                    } else {
                                        productSearchOlder(searchText);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // Default grid built before the width is known, with columnCount still at its initial
        // value.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, columnCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (! recyclerView.isComputingLayout()) {
                    // Skips paging once the wide grid and its own listener are active, so each
                    // scroll end sends at most one request.
                    if (! onWideSize) {
                        if (TextUtils.isEmpty(searchText)) {
                            productOlder();
                        } else {
                            productSearchOlder(searchText);
                        }
                    }
                }
            }
        });
        // Starts empty. Items come from the cache and the server through exists, update and add,
        // keyed by product uxid.
        eqiozProductGrosirRecyclerViewAdapter = new EqiozProductGrosirRecyclerViewAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(eqiozProductGrosirRecyclerViewAdapter);

        eqiozProductGrosirRecyclerViewAdapter.setOnItemClickListener(new EqiozProductGrosirRecyclerViewAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                // The cart count is read again when the detail form closes, so the badge shows any
                // change stored while the form was open.
                new EqiozProductDetailForm(mContext).open(product, new EqiozProductDetailForm.OnViewDetail() {
                    @Override
                    public void onClose() {
                        updateCartBadge();
                    }
                });
            }
        });

        // The initial load leaves onSearch false. Its success or failure handler calls
        // searchEnded(""), which also leaves onSearch false unless text was typed in the meantime.
        productLoad();

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    // Ends a first-page load or search. Text typed while it ran is loaded now, so the list
    // ends up matching the search box.
    private void searchEnded(String search) {
        onSearch = false;
        // If a request for "ri" ends while the box holds "rice", onSearch is set again and
        // productSearch("rice") starts. If the text is unchanged, onSearch stays false.
        if (!search.equals(searchText)) {
            onSearch = true;
            if (!TextUtils.isEmpty(searchText)) {
                productSearch(searchText);
            } else {
                productLoad();
            }
        }
    }

    /**
     * This method first shows the list cached under "<email>_grosir_products<category>", then
     * fetches page one from the server and replaces that list.
     */
    private void productLoad() {
        updateCartBadge();

        // retryCount grows on every call, including calls from a category change or a cleared
        // search, and a success resets it. Failures are retried only while fewer than three loads
        // have been started since then.
        retryCount += 1;

        // keyLocal is fixed when the call starts, so the response is stored under the category
        // that was active when it was requested, even if the category changes before the reply
        // arrives.
        final String keyLocal  = mAccountEmail + "_grosir_products" + mCategoryName;
        String listStr         = appSettings.getString(keyLocal, "");
        if (! TextUtils.isEmpty(listStr)) {
            try {
                JSONObject responseObj = new JSONObject(listStr);
                String listArrayStr    = responseObj.getString("products");
                JSONArray productArray = new JSONArray(listArrayStr);
                if (productArray.length() > 0) {
                    for (int i = 0; i < productArray.length(); i++) {
                        String productStr = productArray.getString(i);
                        Product product =  new Product(productStr);
                        // Merges by uxid: products already in the adapter are updated in place and
                        // new ones are appended, so repeated loads do not duplicate rows. A JSON
                        // error stops the merge, leaving whatever was merged before it.
                        if (eqiozProductGrosirRecyclerViewAdapter.exists(product.getUxid())) {
                            eqiozProductGrosirRecyclerViewAdapter.update(product);
                        } else {
                            eqiozProductGrosirRecyclerViewAdapter.add(product);
                        }
                    }
                }
            } catch (JSONException jsone) {
            }
        }

        // An offset of 0 asks for the first page.
        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if (! TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_grosir_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // searchEnded runs before the list is cleared; any request it starts completes
                // asynchronously and clears the list again with its own results.
                retryCount = 0;
                searchEnded("");
                // Server data replaces the cached rows shown earlier, so products missing from the
                // response disappear.
                eqiozProductGrosirRecyclerViewAdapter.clear();
                progressViewTop.setVisibility(View.GONE);

                String responseStr = new String(response);

                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String listArrayStr    = responseObj.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product   = new Product(productStr);
                            if (eqiozProductGrosirRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductGrosirRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductGrosirRecyclerViewAdapter.add(product);
                            }
                        }
                    }

                    // The raw response is cached only when the whole response parsed without a
                    // JSON error.
                    appSettings.saveString(keyLocal, responseStr);
                } catch (JSONException jsone) {
                }

                updateCartBadge();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                searchEnded("");

                progressViewTop.setVisibility(View.GONE);

                // With a counter that starts at 0, the first call makes it 1; failures at 1 and 2
                // retry, and a failure at 3 stops, so there are at most three attempts in a row.
                // Each retry also merges the cached list again.
                if (retryCount < 3) {
                    productLoad();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    private void productOlder() {
        // The offset is the number of rows already shown; rows that come back twice are updated by
        // uxid instead of being added again.
        int lastCount = eqiozProductGrosirRecyclerViewAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if (! TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_grosir_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String listArrayStr    = responseObj.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            // Appends without clearing, does not write the cache, and leaves
                            // onSearch and retryCount unchanged; a failure only hides the progress
                            // bar.
                            if (eqiozProductGrosirRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductGrosirRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductGrosirRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException jsone) {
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

    private void productSearch(String search) {
        // First page of search results; unlike productLoad, there is no cache and failures are not
        // retried.
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if (! TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_grosir_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Compares the text this request was made for with the current box text, and
                // starts a follow-up request if they differ.
                searchEnded(search);

                // Replaces the list with the search results. An empty result leaves the list
                // empty.
                eqiozProductGrosirRecyclerViewAdapter.clear();
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String listArrayStr    = responseObj.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductGrosirRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductGrosirRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductGrosirRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException jsone) {
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the list is left as it was; only onSearch is released and any newer
                // text is loaded.
                searchEnded(search);

                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    private void productSearchOlder(String search) {
        // Continues the current search from the shown row count, and merges the results like
        // productOlder.
        int lastCount = eqiozProductGrosirRecyclerViewAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if (! TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_grosir_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String listArrayStr    = responseObj.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductGrosirRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductGrosirRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductGrosirRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException jsone) {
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
     * Divides pixels by density relative to 160 dpi, for example 1080 px at 480 dpi gives 1080 / 3
     * = 360 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
