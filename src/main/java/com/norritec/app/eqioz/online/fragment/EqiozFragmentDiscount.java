/*
 * Shows a grid of discounted products with a category filter, a search box and a cart icon that
 * carries a count badge. onCreateView builds the views and starts the first load, which fills the
 * list from the cached last response and then from the network. Category changes, typing and the
 * keyboard search action each start a new first-page request; scrolling near the end asks for more
 * rows, passing the current item count as last_count. The request methods share the adapter,
 * searchText, mCategoryName, onSearch and retryCount. appSettings and the adapter must exist
 * before productLoad runs.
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
import com.norritec.app.eqioz.online.adapter.EqiozProductDiscountRecyclerViewAdapter;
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

public class EqiozFragmentDiscount extends Fragment {
    /**
     * Created in onCreateView; updateCartBadge does nothing while it is still null.
     */
    AppSettings appSettings;
    RecyclerView recyclerView;
    EqiozProductDiscountRecyclerViewAdapter eqiozProductDiscountRecyclerViewAdapter;
    ProgressView progressView, progressViewTop;
    Button buttonCategory;
    /**
     * Trimmed text of the search box, updated on every change; an empty value selects the plain
     * list endpoint for both first page and paging.
     */
    String searchText = "";
    /**
     * Sent as category_name when non-empty and appended to the cache key, so each filter keeps its
     * own cached list; empty means no filter.
     */
    String mCategoryName = "";
    LoginDetail loginDetail = new LoginDetail();
    /**
     * Starts at 2 and is recomputed from the measured list width once layout has run.
     */
    int columnCount = 2;
    /**
     * Set when the wide grid is installed; it silences the scroll listener added for the first
     * two-column manager.
     */
    boolean onWideSize = false;
    /**
     * Sent with every request and used as the cache key prefix, so cached lists are kept per
     * account.
     */
    String mAccountEmail = "";
    Context mContext;
    int retryCount = 0;
    /**
     * True while a typing-triggered first-page request is pending; cleared in searchEnded.
     */
    boolean onSearch = false;
    /**
     * Null until the options menu has been created.
     */
    MenuItem menuItemCart;
    /**
     * Last cart count read from settings; the menu uses it when it is built before any refresh.
     */
    int cartCount = 0;

    /**
     * Renders the badge layout off screen into a bitmap so it can serve as a menu icon. A count of
     * 0 hides the counter panel and shows only the background image.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.eqioz_notification_badge, null);
        view.setBackgroundResource(backgroundImageId);
        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }
        // UNSPECIFIED specs let the detached view take its natural size, which layout then
        // applies; without a size the drawing cache would have nothing to draw.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The bitmap is taken while the drawing cache is still enabled, because disabling it on
        // the next line destroys the cache.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), bitmap);
    }
    /**
     * Re-reads "cart_count", keeping the current value as the default, and redraws the cart icon.
     * Before the menu exists only cartCount changes, and onCreateOptionsMenu uses it later. The
     * isAdded check stops callbacks that arrive after the fragment has been detached from using
     * resources.
     */
    private void updateCartBadge() {
        if (isAdded() && appSettings != null) {
            cartCount = appSettings.getInteger("cart_count", cartCount);
            if (menuItemCart != null) {
                menuItemCart.setIcon(buildCounterDrawable(cartCount, R.drawable.ic_cart_white));
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.eqioz_menu_cart, menu);
        menuItemCart = menu.findItem(R.id.menu_cart);
        menuItemCart.setIcon(buildCounterDrawable(cartCount, R.drawable.ic_cart_white));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cart:
                // "false" is the stored marker for no saved login; any other value counts as
                // logged in.
                if(!appSettings.getString("login_detail", "false").equals("false")) {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Swaps this fragment out of the R.id.content container for the cart screen.
                    ft.replace(R.id.content, new EqiozFragmentCart()).commit();
                }
                else {
                    // The callbacks are empty, so logging in here does not open the cart; the user
                    // taps the icon again.
                    new EqiozLoginForm(mContext).open(new EqiozLoginForm.OnLogin() {
                        @Override
                        public void onSuccess(LoginDetail loginDetail) { }

                        @Override
                        public void onCancel() { }
                    });
                }
                break;
        }
        // Returns true for every item, so menu events never reach other handlers.
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this the framework does not call onCreateOptionsMenu, and the cart icon never
        // appears.
        setHasOptionsMenu(true);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set again here because onCreateView can run for a fresh view after the fragment is
        // reattached.
        mContext = getActivity();
        mAccountEmail = EqiozUtils.getAccountEmail(mContext);
        appSettings = new AppSettings(mContext);
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if(!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }
        ((EqiozMainActivity) getActivity()).setActionBarTitle("Produk Diskon");
        View rootView = inflater.inflate(R.layout.eqioz_fragment_discount, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        progressView = (ProgressView) rootView.findViewById(R.id.progressView);
        buttonCategory = (Button) rootView.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EqiozCategorySelectModal(mContext).open(new EqiozCategorySelectModal.OnSelect() {
                    @Override
                    public void onClick(Category category) {
                        // The final value depends on the check below: an empty uxid clears the
                        // filter, and otherwise the category name becomes both the filter and the
                        // cache key suffix. A new first-page load follows.
                        mCategoryName = category.getUxid();
                        buttonCategory.setText(category.getName());
                        if(TextUtils.isEmpty(category.getUxid())) {
                            mCategoryName = category.getUxid();
                        }
                        else {
                            mCategoryName = category.getName();
                        }
                        buttonCategory.setText(category.getName());
                        productLoad();
                    }
                });
            }
        });
        String color = EqiozUtils.getColor(mContext);
        int colPrimary = Color.parseColor(color);
        // Each channel is scaled by 0.7 and truncated, e.g. a primary of (200, 100, 50) gives
        // (140, 70, 35) for the button background.
        int colPrimaryDark = Color.rgb(
                (int) (Color.red(colPrimary) * 0.7),
                (int) (Color.green(colPrimary) * 0.7),
                (int) (Color.blue(colPrimary) * 0.7));
        buttonCategory.setBackgroundColor(colPrimaryDark);
        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard search action always sends a request, even while onSearch is set,
                // and leaves the flag untouched. Other actions return false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    }
                    else {
                        productLoad();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means a box holding only spaces counts as empty and loads the
                // unfiltered list.
                searchText = s.toString().trim();
            }
            @Override
            public void afterTextChanged(Editable s) {
                // onSearch lets only one typing-triggered request run at a time. The load and
                // search callbacks clear it on success or failure. Keystrokes made while a request
                // is pending update searchText, which is loaded when that request ends. The IME
                // search action and paging ignore this flag.
                if (!onSearch) {
                    onSearch = true;
                    if(!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    }
                    else {
                        productLoad();
                    }
                }
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // The posted task runs after the first layout pass, when the measured width is known; a
        // width of 0 keeps the two-column setup made below.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int rcvWidth = recyclerView.getMeasuredWidth();
                if(rcvWidth > 0) {
                    float widthDp = convertPixelsToDp(rcvWidth, mContext);
                    float columnCountFl = 2;
                    // Example: 1080px at 480dpi is 360dp, which stays at 2 columns. 900dp gives
                    // 4.5, floored to 4, and installs the wide grid. Widths from 400 to 599dp
                    // floor to 2 and keep the original manager.
                    if(widthDp > 400) {
                        columnCountFl = widthDp / 200;
                    }
                    double columnCountDbl = Math.floor(columnCountFl);
                    columnCount = StringFunc.toInt(columnCountDbl);
                    if(columnCount > 2) {
                        onWideSize = true;
                        // A new manager with its own endless listener replaces the two-column one;
                        // the old listener stays registered but returns early once onWideSize is
                        // true.
                        final GridLayoutManager manager = new GridLayoutManager(mContext, columnCount);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
                            @Override
                            public void onLoadMore(int page, int totalItemsCount) {
                                // --- lock action on re-compute recyclerview ---
                                if (!recyclerView.isComputingLayout()) {
                                    if (TextUtils.isEmpty(searchText)) {
                                        // Paging follows the current box text: with text it asks
                                        // the search endpoint for more, otherwise the plain list.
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
        // Runs before the posted task, so the list first shows with columnCount as it stands,
        // which is 2 on a fresh fragment.
        GridLayoutManager manager = new GridLayoutManager(mContext, columnCount);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // --- lock action on re-compute recyclerview ---
                if (!recyclerView.isComputingLayout() && !onWideSize) {
                    if(TextUtils.isEmpty(searchText)) {
                        productOlder();
                    } else {
                        productSearchOlder(searchText);
                    }
                }
            }
        });
        // The adapter starts empty; productLoad fills it from cache and then from the server.
        eqiozProductDiscountRecyclerViewAdapter = new EqiozProductDiscountRecyclerViewAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(eqiozProductDiscountRecyclerViewAdapter);
        eqiozProductDiscountRecyclerViewAdapter.setOnItemClickListener(new EqiozProductDiscountRecyclerViewAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                new EqiozProductDetailForm(mContext).open(product, new EqiozProductDetailForm.OnViewDetail() {
                    @Override
                    public void onClose() {
                        // The detail form may have changed the cart, so the badge is re-read when
                        // it closes.
                        updateCartBadge();
                    }
                });
            }
        });
        // Must come after the adapter is set, because productLoad writes into it straight away.
        productLoad();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    // Ends a first-page load or search. Text typed while it ran is loaded now, so the list
    // ends up matching the search box.
    private void searchEnded(String search) {
        onSearch = false;
        // Example: a load passes "", so if the box holds "abc" when it finishes, a search for
        // "abc" starts and onSearch stays set until that search ends.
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
     * Requests the first page of the discount list, with last_count 0, for the current category.
     * On success it replaces the list with the server's rows and caches the response. On failure
     * it calls itself again while retryCount allows.
     */
    private void productLoad() {
        updateCartBadge();
        // retryCount counts the calls since the last success, including those from category
        // changes and cleared searches. After the third such call, a failed request is not
        // retried.
        retryCount++;
        // The cached last response for this account and category fills the list right away,
        // before the network request returns. Cached products are merged by uxid, so a product
        // already shown is updated rather than added again.
        String productsStr = appSettings.getString(mAccountEmail+"_discount_products"+mCategoryName, "");
        if(!TextUtils.isEmpty(productsStr)) {
            try {
                JSONObject jObject  = new JSONObject(productsStr);
                // getString also returns a nested array as JSON text, which is then parsed again;
                // a parse error stops the loop and keeps the products added so far.
                String listArrayStr = jObject.getString("products");
                JSONArray productArray = new JSONArray(listArrayStr);
                if(productArray.length() > 0) {
                    for (int i = 0; i < productArray.length(); i++) {
                        String productStr = productArray.getString(i);
                        Product product = new Product(productStr);
                        if (eqiozProductDiscountRecyclerViewAdapter.exists(product.getUxid())) {
                            eqiozProductDiscountRecyclerViewAdapter.update(product);
                        } else {
                            eqiozProductDiscountRecyclerViewAdapter.add(product);
                        }
                    }
                }
            } catch (JSONException e) { }
        }
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_discount_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The top progress bar marks first-page loads; paging and searches use the lower
                // one.
                progressViewTop.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                retryCount = 0;
                // Ends the pending request before the list is rebuilt; if the box now holds text,
                // a search starts and its result later replaces these rows.
                searchEnded("");
                // Clearing before parsing drops the cached rows, so the list holds exactly the
                // server's first page, or nothing if the response cannot be parsed.
                eqiozProductDiscountRecyclerViewAdapter.clear();
                progressViewTop.setVisibility(View.GONE);
                final String responseStr = new String(response);
                try {
                    JSONObject jObject  = new JSONObject(responseStr);
                    String listArrayStr = jObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if(productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductDiscountRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductDiscountRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductDiscountRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                    // Saved only after the whole array parsed, so a malformed response never
                    // overwrites the cache.
                    appSettings.saveString(mAccountEmail+"_discount_products"+mCategoryName, responseStr);
                } catch (JSONException e) { }
                updateCartBadge();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                searchEnded("");
                progressViewTop.setVisibility(View.GONE);
                // Example on a fresh count: the first call makes it 1 and fails, so it retries at
                // 2, fails again and retries at 3; that failure stops because 3 is not below 3.
                if(retryCount < 3) {
                    productLoad();
                }
            }
            @Override
            public void onRetry(int retryNo) { }
        });
    }

    /**
     * Asks for the next page of the plain list, using the number of rows already shown as the
     * offset, e.g. 20 rows sends last_count 20.
     */
    private void productOlder() {
        int lastCount = eqiozProductDiscountRecyclerViewAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_discount_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    JSONObject jObject  = new JSONObject(responseStr);
                    String listArrayStr = jObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if(productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            // Matching uxids update rows in place, so overlapping pages do not
                            // create duplicates.
                            if (eqiozProductDiscountRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductDiscountRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductDiscountRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) { }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed page is not retried; the endless listener decides when onLoadMore is
                // next called.
                progressView.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) { }
        });
    }

    /**
     * First page of a text search within the current category. Unlike productLoad it reads no
     * cache and saves nothing.
     */
    private void productSearch(String search) {
        int lastCount = 0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_discount_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // If the box text changed while this ran, searchEnded starts the newer request
                // first; this result still fills the list until that one replaces it.
                searchEnded(search);
                eqiozProductDiscountRecyclerViewAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    JSONObject jObject  = new JSONObject(responseStr);
                    String listArrayStr = jObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if(productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductDiscountRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductDiscountRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductDiscountRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) { }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // On failure the list keeps its previous rows, and only the flag and any pending
                // text are handled.
                searchEnded(search);
                progressView.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) { }
        });
    }
    /**
     * Next page of the current search, offset by the rows already shown; results merge by uxid
     * like productOlder.
     */
    private void productSearchOlder(String search) {
        int lastCount = eqiozProductDiscountRecyclerViewAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        if(!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_discount_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    JSONObject jObject  = new JSONObject(responseStr);
                    String listArrayStr = jObject.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if(productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductDiscountRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductDiscountRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductDiscountRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) { }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // As with plain paging, a failure only hides the spinner.
                progressView.setVisibility(View.GONE);
            }
            @Override
            public void onRetry(int retryNo) { }
        });
    }

    /**
     * Converts pixels to density-independent pixels with the 160dpi baseline, e.g. 1080px at
     * 480dpi: 1080 / 3 = 360dp.
     */
    public static float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
