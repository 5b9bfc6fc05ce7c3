/*
 * Shows a product grid with a category button, a search box and an action-bar cart icon that
 * carries a count badge. Four request methods fill the grid. productLoad and productSearch fetch a
 * first page and replace the list. productOlder and productSearchOlder append the next page, from
 * the current item count, when the grid scrolls to its end. productLoad first shows a cached reply
 * stored per account and category, and retries on failure. The listeners and handlers share
 * searchText, mCategoryName and onSearch, and searchEnded starts a new first-page request when the
 * search text changed while one ran.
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
import com.norritec.app.eqioz.online.adapter.EqiozProductEtalaseRecyclerViewAdapter;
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

public class EqiozFragmentEtalase extends Fragment {
    EqiozProductEtalaseRecyclerViewAdapter eqiozProductEtalaseRecyclerViewAdapter;
    RecyclerView recyclerView;
    ProgressView progressViewTop;
    ProgressView progressView;
    Button buttonCategory;

    /**
     * Trimmed text of the search box, updated on every keystroke. When it is empty, the grid shows
     * the plain product list and scroll paging calls productOlder instead of productSearchOlder.
     */
    String searchText = "";
    /**
     * Category filter, sent as category_name and appended to the cache key. An empty value sends
     * no filter and uses the unfiltered cache entry.
     */
    String mCategoryName = "";
    Context mContext;
    AppSettings appSettings;
    MenuItem menuItemCart;
    LoginDetail loginDetail = new LoginDetail();

    /**
     * Grid span. It is 2 until the post in onCreateView measures the list and may raise it.
     */
    int columnCount = 2;
    /**
     * Set once the measured width gives more than two columns. It silences the scroll listener
     * attached to the first layout manager, so only the listener of the wider manager pages.
     */
    boolean onWideSize = false;
    String mAccountEmail = "";
    int retryCount = 0;
    /**
     * True while a first-page request started by typing or by searchEnded is pending. Only
     * searchEnded clears it.
     */
    boolean onSearch = false;


    /**
     * Renders the badge layout into a bitmap drawable that can serve as a menu icon. The view is
     * measured with UNSPECIFIED specs so it takes its natural size, then laid out at that size so
     * the drawing cache has non-zero bounds. A count of 0 hides the counter panel and shows only
     * the background image; any other count, negatives included, is written as decimal text.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.eqioz_notification_badge, null);
        view.setBackgroundResource(backgroundImageId);

        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        view.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The cache bitmap is copied before the cache is turned off, because turning it off
        // releases that bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Last cart count read from settings. It is passed as the default to the next read and is the
     * value onCreateOptionsMenu draws.
     */
    int cartCount = 0;

    /**
     * Rereads the count and redraws the cart icon. Request callbacks and the detail form's close
     * call it, and these can arrive after the fragment is detached. It therefore returns early
     * when the fragment is not added or when onCreateView has not yet created the settings. With
     * no menu yet, the count is only stored and onCreateOptionsMenu draws it later.
     */
    private void updateCartBadge() {
        if (!isAdded() || appSettings == null) {
            return;
        }

        cartCount = appSettings.getInteger("cart_count", cartCount);
        if (this.menuItemCart != null) {
            this.menuItemCart.setIcon(buildCounterDrawable(cartCount, R.drawable.ic_cart_white));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.eqioz_menu_cart, menu);

        // The item is kept so later badge updates can replace its icon. The count drawn here is
        // the stored one, not a fresh read.
        this.menuItemCart = menu.findItem(R.id.menu_cart);
        this.menuItemCart.setIcon(buildCounterDrawable(cartCount, R.drawable.ic_cart_white));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cart:
                // "false" is the value meaning no saved login, the same check onCreateView makes.
                // Without a login the form opens, but its callbacks do nothing here, so the cart
                // opens only on a later tap that finds a saved login.
                String loginDetailStr = appSettings.getString("login_detail", "false");
                if (loginDetailStr.equals("false")) {
                    new EqiozLoginForm(mContext).open(new EqiozLoginForm.OnLogin() {
                        @Override
                        public void onSuccess(LoginDetail loginDetail) {
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content, new EqiozFragmentCart()).commit();
                }
                break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is set again in onCreateView, which runs after this and before any listener
        // or request uses it.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Notify the system to allow an options menu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and its listeners, then starts the first load. The host must be
        // EqiozMainActivity, because it is cast to set the title. The settings, account email and
        // saved login are read before any request, since every request and the badge use them.
        mContext = getActivity();
        mAccountEmail = EqiozUtils.getAccountEmail(mContext);
        appSettings = new AppSettings(mContext);
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false")) {
            loginDetail = new LoginDetail(loginDetailStr);
        }
        ((EqiozMainActivity) getActivity()).setActionBarTitle("Etalase");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_etalase, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        progressViewTop = (ProgressView) rootView.findViewById(R.id.progressViewTop);
        progressView = (ProgressView) rootView.findViewById(R.id.progressView);

        //Button Category
        buttonCategory = (Button) rootView.findViewById(R.id.buttonCategory);
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EqiozCategorySelectModal(mContext).open(new EqiozCategorySelectModal.OnSelect() {
                    @Override
                    public void onClick(Category category) {
                        mCategoryName = category.getUxid();
                        buttonCategory.setText(category.getName());

                        // An empty uxid clears the filter, so the list reloads unfiltered.
                        // Otherwise the category's name, not its uxid, becomes the filter and the
                        // cache key suffix.
                        if (TextUtils.isEmpty(category.getUxid())) {
                            mCategoryName = category.getUxid();
                        } else {
                            mCategoryName = category.getName();
                        }
                        buttonCategory.setText(category.getName());

                        // Reloads the first page for the new filter. No search text is sent, so a
                        // category change shows the plain list.
                        productLoad();
                    }
                });
            }
        });
        String color = EqiozUtils.getColor(mContext);
        int colPrimary = Color.parseColor(color);
        // Darkens the theme color by scaling each channel by 0.7 and truncating. For example,
        // #FF8040 gives 178, 89 and 44, and Color.rgb makes the result opaque.
        int colPrimaryDark = Color.rgb((int) (Color.red(colPrimary) * 0.7), (int) (Color.green(colPrimary) * 0.7), (int) (Color.blue(colPrimary) * 0.7));
        buttonCategory.setBackgroundColor(colPrimaryDark);

        //EditText Search
        EditText edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs a first-page search for the trimmed text, or loads the plain
                // list when the text is empty. Other editor actions return false, leaving them to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
                    }
                    return true;
                }
                return false;
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // afterTextChanged runs after this for the same edit, so it sees the new trimmed
                // text.
                searchText = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing starts a request only when none started from here is pending; onSearch is
                // cleared in the success and failure handlers of productLoad and productSearch.
                // Keys typed meanwhile update searchText, which is loaded when that request ends.
                // The search key does not check this flag.
                if (!onSearch) {
                    onSearch = true;

                    if (!TextUtils.isEmpty(searchText)) {
                        productSearch(searchText);
                    } else {
                        productLoad();
                    }
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Posted so it runs after the first layout pass, when the list has a measured width. A
        // width of 0 leaves the two-column setup below in place.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int rcvWidth = recyclerView.getMeasuredWidth();
                if (rcvWidth > 0) {
                    float widthDp = convertPixelsToDp(rcvWidth, mContext);
                    float columnCountFl = 2;
                    // Widths up to 400 dp keep two columns; wider ones get one column per 200 dp,
                    // floored. Example: 900 dp gives 4.5, floored to 4; 600 dp gives 3; 500 dp
                    // gives 2.5, floored to 2, so nothing changes.
                    if (widthDp > 400) {
                        columnCountFl = widthDp / 200;
                    }

                    double columnCountDbl = Math.floor(columnCountFl);
                    columnCount = StringFunc.toInt(columnCountDbl);
                    // Only more than two columns replaces the manager. A new scroll listener is
                    // added because the listener added below is bound to the old manager.
                    if (columnCount > 2) {
                        onWideSize = true;

                        GridLayoutManager manager = new GridLayoutManager(mContext, columnCount);

                        recyclerView.setLayoutManager(manager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
                            @Override
                            public void onLoadMore(int page, int totalItemsCount) {
                                // No page is requested while the list is computing its layout.
                                if (!recyclerView.isComputingLayout()) {
                                    if (TextUtils.isEmpty(searchText)) {
                                        // logic to make a network request for older messages.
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

        // Default setup, built before the post runs; columnCount is 2 on first creation. Its
        // listener checks onWideSize, so it stops paging once the wider manager takes over.
        GridLayoutManager manager = new GridLayoutManager(mContext, columnCount);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!recyclerView.isComputingLayout() && !onWideSize) {
                    if (TextUtils.isEmpty(searchText)) {
                        // logic to make a network request for older messages.
                        productOlder();
                    } else {
                        productSearchOlder(searchText);
                    }
                }
            }
        });

        // The adapter starts empty and the request methods fill it. It must exist before
        // productLoad runs at the end of this method.
        eqiozProductEtalaseRecyclerViewAdapter = new EqiozProductEtalaseRecyclerViewAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(eqiozProductEtalaseRecyclerViewAdapter);
        eqiozProductEtalaseRecyclerViewAdapter.setOnItemClickListener(new EqiozProductEtalaseRecyclerViewAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                new EqiozProductDetailForm(mContext).open(product, new EqiozProductDetailForm.OnViewDetail() {
                    @Override
                    public void onClose() {
                        // Refreshes the badge so a cart count saved while the form was open shows
                        // at once.
                        updateCartBadge();
                    }
                });
            }
        });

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
        // Example: typing "sh" starts a search, and "shoe" typed meanwhile only updates
        // searchText. The reply for "sh" differs from "shoe", so the flag is set again and "shoe"
        // is searched. productLoad passes "", so any text typed during a plain load starts a
        // search.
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
     * Starts a first-page load of the plain list for the current category. The cached reply is
     * merged into the list at once; the server reply then clears the list and fills it again. A
     * failure retries by calling this method again, bounded by retryCount.
     */
    private void productLoad() {
        //Update Badge Cart
        updateCartBadge();

        // retryCount is reset by a success and every call counts, including category changes and
        // cleared searches, so the retry on failure happens only while fewer than three calls have
        // been made since the last success.
        retryCount += 1;
        // The cached list is keyed by the account email followed by "_products" and the chosen
        // category, and is shown at once, before the network reply arrives.
        String productsStr = appSettings.getString(mAccountEmail + "_products" + mCategoryName, "");
        // An empty string means nothing is cached for this account and category. Cached products
        // are merged by uxid into whatever the list holds: matches are updated and the rest
        // appended. A malformed entry is ignored and the list stays as it was.
        if (!TextUtils.isEmpty(productsStr)) {
            try {
                JSONObject rootObj = new JSONObject(productsStr);
                // The products value is read as text and parsed again as an array, and each
                // element is passed to Product as JSON text.
                String listArrayStr = rootObj.getString("products");
                JSONArray productArray = new JSONArray(listArrayStr);

                if (productArray.length() > 0) {
                    for (int i = 0; i < productArray.length(); i++) {
                        String productStr = productArray.getString(i);
                        Product product = new Product(productStr);
                        if (eqiozProductEtalaseRecyclerViewAdapter.exists(product.getUxid())) {
                            eqiozProductEtalaseRecyclerViewAdapter.update(product);
                        } else {
                            eqiozProductEtalaseRecyclerViewAdapter.add(product);
                        }
                    }
                }
            } catch (JSONException ex) {
            }
        }


        // Offset 0 asks for the first page.
        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();

        // Each request uses a new client with the persistent cookie store, so cookies saved by
        // earlier requests are sent.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewTop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // loopj delivers these callbacks on the thread that made the request, here the
                // main thread. A request started by searchEnded therefore cannot report before
                // this handler finishes clearing and refilling.
                retryCount = 0;
                searchEnded("");
                // The list is cleared only when a reply arrives, so cached items stay visible
                // during the request. A reply that fails to parse leaves the list empty.
                eqiozProductEtalaseRecyclerViewAdapter.clear();
                progressViewTop.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject rootObj = new JSONObject(responseStr);
                    String listArrayStr = rootObj.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductEtalaseRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductEtalaseRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductEtalaseRecyclerViewAdapter.add(product);
                            }
                        }
                    }

                    // Saved only after the whole reply parsed, so a malformed reply leaves the
                    // previous cache. The key has the category, so a filtered reply keeps apart
                    // from the cached unfiltered list.
                    appSettings.saveString(mAccountEmail + "_products" + mCategoryName, responseStr);
                } catch (JSONException ex) {
                }

                //Update Badge Cart
                updateCartBadge();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                searchEnded("");
                progressViewTop.setVisibility(View.GONE);

                // Worked count: the first call sets retryCount to 1, and a failure retries. The
                // retry sets it to 2 and retries again. The third call sets it to 3, and 3 < 3 is
                // false, so at most three attempts are made in a row. Each retry also merges the
                // cached list in again.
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


    /**
     * Fetches the next page of the plain list when the grid scrolls to its end. The current item
     * count is the offset, so with 20 items shown last_count is 20. Results are merged by uxid, so
     * a product already shown is updated in place rather than added again. Nothing is cleared,
     * cached or retried, and a failure only hides the bottom progress view.
     */
    private void productOlder() {
        int lastCount = eqiozProductEtalaseRecyclerViewAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject rootObj = new JSONObject(responseStr);
                    String listArrayStr = rootObj.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductEtalaseRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductEtalaseRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductEtalaseRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException ex) {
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
     * Starts a first-page search at product_search/ for the given text in the current category. On
     * success it clears and refills the list; unlike productLoad, it shows no cache, saves none
     * and does not retry. Both outcomes call searchEnded with this search, so text typed while it
     * ran is searched next.
     */
    private void productSearch(String search) {
        int lastCount = 0;

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // As in productLoad, any request that searchEnded starts here reports only after
                // this clear and refill have finished.
                searchEnded(search);
                eqiozProductEtalaseRecyclerViewAdapter.clear();
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject rootObj = new JSONObject(responseStr);
                    String listArrayStr = rootObj.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductEtalaseRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductEtalaseRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductEtalaseRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException ex) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                searchEnded(search);
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }


    /**
     * Appends the next page of search results, using the current item count as offset and the same
     * search text, and merges by uxid as productOlder does. It does not touch onSearch, so typing
     * still starts requests while it runs.
     */
    private void productSearchOlder(String search) {
        int lastCount = eqiozProductEtalaseRecyclerViewAdapter.getCount();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(mCategoryName)) {
            params.put("category_name", mCategoryName);
        }
        params.put("last_count", lastCount);
        params.put("search", search);
        params.put("account_email", mAccountEmail);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_search/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressView.setVisibility(View.GONE);

                String responseStr = new String(response);
                try {
                    JSONObject rootObj = new JSONObject(responseStr);
                    String listArrayStr = rootObj.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);

                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if (eqiozProductEtalaseRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductEtalaseRecyclerViewAdapter.update(product);
                            } else {
                                eqiozProductEtalaseRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException ex) {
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
     * Converts pixels to density-independent pixels by dividing by densityDpi / 160. Example: 1080
     * px at 480 dpi gives 1080 / 3 = 360 dp, which is under 400 and keeps two columns.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
