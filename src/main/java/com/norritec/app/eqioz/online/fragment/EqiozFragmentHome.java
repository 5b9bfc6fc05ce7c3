/*
 * Builds the shop home screen: a banner slider, a discount strip, a grosir strip, a paged product
 * grid, a business footer and a cart badge in the options menu. onCreateView binds the views and
 * calls getHome. getHome first draws whatever JSON is cached in AppSettings under keys prefixed
 * with the account email, then posts to home_start. Its success path refreshes those caches and
 * calls productLoad, which works the same way for the first product page. Reaching the bottom of
 * the scroll view calls productOlder for the next page; isOnScrollDownReady allows only one such
 * request at a time, and retryCount caps the automatic retries that getHome and productLoad make
 * after failed requests.
 */
package com.norritec.app.eqioz.online.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.EqiozMainActivity;
import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.adapter.EqiozProductEtalaseRecyclerViewAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozProductHomeDiscountRecyclerViewAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozProductHomeRecyclerViewAdapter;
import com.norritec.app.eqioz.online.controller.EqiozLoginForm;
import com.norritec.app.eqioz.online.controller.EqiozProductDetailForm;
import com.norritec.app.eqioz.online.model.Account;
import com.norritec.app.eqioz.online.model.Album;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.app.eqioz.online.model.Photo;
import com.norritec.app.eqioz.online.model.Product;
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

import widget.ChildAnimationExample;
import widget.SliderLayout;

public class EqiozFragmentHome extends Fragment {
    /**
     * Hosting activity, set in onCreate and again in onCreateView; used for inflation, adapters,
     * dialogs and the persistent cookie store.
     */
    Context mContext;
    ProgressView progressView;
    NestedScrollView nestedScrollView;
    SwipeRefreshLayout swiperefresh;
    /**
     * Account email from EqiozUtils; it is sent as account_email in every request and prefixes the
     * cache keys "banners", "product_discount", "product_grosir" and "_products", so each account
     * keeps separate cached data.
     */
    String mAccountEmail = "";
    AppSettings appSettings;
    SliderLayout slider;
    ImageView imageBannerSmall1, imageBannerSmall2;
    RecyclerView recyclerView;
    EqiozProductEtalaseRecyclerViewAdapter eqiozProductEtalaseRecyclerViewAdapter;

    TextView txtBusinessName, txtBusinessAddress1, txtBusinessAddress2,
            txtBusinessAddress3, txtBusinessAddress4, txtBusinessAddress5, txtBusinessPhone;

    /**
     * Shared by getHome and productLoad: each call increments it, each success resets it to 0, and
     * a failure retries only while it is below 3. Example: a first getHome call makes it 1 and
     * fails, the retry makes it 2 and fails, the next makes it 3 and fails, and 3<3 stops the
     * retries after three attempts.
     */
    int retryCount=0;
    /**
     * Last number drawn on the badge; updateCartBadge rereads "cart_count" from settings and falls
     * back to this value when the key is absent.
     */
    int cartCount=0;
    /**
     * Grid span count; it is 2 when the first layout manager is built, and the posted width check
     * may raise it once the view has been measured.
     */
    int columnCount=2;
    boolean onWideSize=false;
    /**
     * Gate for bottom-of-scroll paging: it is cleared when productOlder starts and set back one
     * second after that request succeeds or fails, so scroll events in between start no second
     * request.
     */
    boolean isOnScrollDownReady=true;
    /**
     * Null until onCreateOptionsMenu runs; updateCartBadge skips the icon while it is null and
     * only stores the count.
     */
    MenuItem menuItemCart;
    private LinearLayout layProdukListGrosir;
    private LinearLayout layProdukListDiscount;
    private LinearLayout layFooter;
    private TextView txtProdukListGrosir;
    private TextView txtProdukListDiscount;
    private TextView txtProdukListHome;
    private RecyclerView rcvProdukListGrosir;
    private RecyclerView rcvProdukListDiscount;

    /**
     * Renders the badge layout off-screen into a bitmap: inflate it, set the background, fill or
     * hide the counter, measure and lay it out by hand, then copy its drawing cache into a
     * BitmapDrawable for the menu icon.
     */
    private Drawable buildCounterDrawable(int count, int backgroundImageId) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.eqioz_notification_badge, null);
        view.setBackgroundResource(backgroundImageId);

        // A count of 0 hides the whole counter panel, so only the cart image is drawn; a count of
        // 3 writes "3" into the counter text.
        if (count == 0) {
            View counterTextPanel = view.findViewById(R.id.counterValuePanel);
            counterTextPanel.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) view.findViewById(R.id.count);
            textView.setText("" + count);
        }

        // The inflated view is never attached to a window, so it is measured with UNSPECIFIED
        // specs to get its wrap-content size and laid out at that size; without a layout it would
        // be 0x0 and the drawing cache would hold nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The cache bitmap is copied because turning the drawing cache off on the next line
        // releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

        view.setDrawingCacheEnabled(false);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Rereads the stored cart count and redraws the menu icon. isAdded is checked because
     * buildCounterDrawable calls getResources, which needs the fragment attached. It runs after
     * every load and whenever a product detail form closes.
     */
    private void updateCartBadge() {
        if(isAdded() && appSettings!=null) {
            cartCount = appSettings.getInteger("cart_count", cartCount);
            if(menuItemCart!=null) {
                menuItemCart.setIcon(buildCounterDrawable(cartCount, R.drawable.ic_cart_white));
            }
        }
    }

    /**
     * Adds the cart item and draws its badge from the cartCount in memory; the stored value is
     * read again on the next updateCartBadge.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.eqioz_menu_cart, menu);
        menuItemCart = menu.findItem(R.id.menu_cart);
        menuItemCart.setIcon(buildCounterDrawable(cartCount, R.drawable.ic_cart_white));
    }

    /**
     * For the cart item, it opens the login form when no login is stored (a missing "login_detail"
     * reads as "false") and reloads the home data once login succeeds; otherwise it swaps this
     * fragment for the cart fragment in R.id.content. It returns true for every item, so it
     * consumes any menu selection that reaches it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cart:
            {
                if(appSettings.getString("login_detail", "false").equals("false")) {
                    new EqiozLoginForm(mContext).open(new EqiozLoginForm.OnLogin() {
                        @Override
                        public void onSuccess(LoginDetail loginDetail) {
                            getHome();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                else {
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.content, new EqiozFragmentCart()).commit();
                }
            }
        }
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
        // Needed so the host calls onCreateOptionsMenu and onOptionsItemSelected on this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context, email and settings are set before anything else, because getHome at the end of
        // this method reads all three; the title shows "Loading..." until account info is applied.
        mContext = getActivity();
        mAccountEmail = EqiozUtils.getAccountEmail(mContext);
        appSettings = new AppSettings(mContext);
        ((EqiozMainActivity) getActivity()).setActionBarTitle("Loading...");

        //check tersimpan detail account
        String account_info_home = appSettings.getString("account_info", "");

        View rootView = inflater.inflate(R.layout.eqioz_fragment_home, container, false);

        // All text and footer colours come from the palette derived from the saved colour setting.
        String color = EqiozUtils.getColor(mContext);
        int colPrimary =EqiozUtils.getColorPrimary(color);
        int colPrimaryDark =EqiozUtils.getColorPrimaryDark(color);
        int colPrimaryDarker =EqiozUtils.getColorPrimaryDarker(color);
        int colPrimaryBlack =EqiozUtils.getColorPrimaryBlack(color);
        int colPrimaryBlacker =EqiozUtils.getColorPrimaryBlacker(color);

        nestedScrollView = (NestedScrollView)rootView.findViewById(R.id.nestedScrollView);
        swiperefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swiperefresh);
        progressView = (ProgressView)rootView.findViewById(R.id.progressView);
        slider = (SliderLayout)rootView.findViewById(R.id.slider);
        imageBannerSmall1=(ImageView)rootView.findViewById(R.id.imageBannerSmall1);
        imageBannerSmall2=(ImageView)rootView.findViewById(R.id.imageBannerSmall2);
        // The discount and grosir strips scroll horizontally, each in its own linear layout
        // manager; their adapters are set later by setDataDiscount and setDataGrosir.
        rcvProdukListDiscount = (RecyclerView)rootView.findViewById(R.id.rcvProdukListDiscount);
        RecyclerView.LayoutManager mLayoutManagerDiscount;
        mLayoutManagerDiscount = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rcvProdukListDiscount.setLayoutManager(mLayoutManagerDiscount);

        rcvProdukListGrosir = (RecyclerView)rootView.findViewById(R.id.rcvProdukListGrosir);
        RecyclerView.LayoutManager mLayoutManagerGrosir;
        mLayoutManagerGrosir = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        rcvProdukListGrosir.setLayoutManager(mLayoutManagerGrosir);

        recyclerView=(RecyclerView)rootView.findViewById(R.id.recyclerView);
        // Once measured, use more grid columns on wide screens
        recyclerView.post( new Runnable() {
            // Runs after the first layout pass, when the width is known; a width of 0 leaves the
            // initial two-column grid.
            public void run() {
                int rcvWidth = recyclerView.getMeasuredWidth();
                if(rcvWidth > 0) {
                    // Example: 1600 px at 320 dpi is 800 dp, so 800/200 gives 4 columns; 1080 px
                    // at 480 dpi is 360 dp, which is not over 400, so it stays 2.
                    float widthDp = convertPixelsToDp(rcvWidth, mContext);
                    float columnCountFl = 2;
                    if (widthDp > 400) {
                        columnCountFl = widthDp / 200;
                    }
                    // Flooring drops partial columns: 450 dp gives 2.25, which floors to 2 and
                    // keeps the current grid; 600 dp gives exactly 3.
                    double columnCountDbl = Math.floor(columnCountFl);
                    columnCount = StringFunc.toInt(columnCountDbl);
                    // The layout manager is replaced only above 2 columns, since the one set below
                    // already has 2.
                    if(columnCount > 2) {
                        onWideSize=true;
                        RecyclerView.LayoutManager mLayoutManager =
                                new GridLayoutManager(mContext, columnCount);
                        recyclerView.setLayoutManager(mLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                    }
                }
            }
        });

        // Built before the posted runnable runs, so columnCount is still 2 here.
        RecyclerView.LayoutManager mLayoutManager =
                new GridLayoutManager(mContext, columnCount);
        // Auto-measure lets the grid size to its full content inside the NestedScrollView. With
        // nested scrolling disabled, the outer scroll view does all the scrolling, and its
        // listener drives paging.
        mLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);

        // The grid adapter starts empty and is filled by productLoad and productOlder; the badge
        // is refreshed when a detail form closes, since the form may have changed the cart.
        eqiozProductEtalaseRecyclerViewAdapter=new EqiozProductEtalaseRecyclerViewAdapter(mContext, new ArrayList<Product>());
        recyclerView.setAdapter(eqiozProductEtalaseRecyclerViewAdapter);
        eqiozProductEtalaseRecyclerViewAdapter.setOnItemClickListener(new EqiozProductEtalaseRecyclerViewAdapter.OnMyItemClickListener() {
            @Override
            public void onItemClick(Product product) {
                new EqiozProductDetailForm(mContext).open(product, new EqiozProductDetailForm.OnViewDetail() {
                    @Override
                    public void onClose() {
                        updateCartBadge();
                    }
                });
            }
        });

        // Load the next page when scrolled to the bottom
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only when the scroll position exactly equals content height minus viewport
                // height; for example, with content of 3000 px and a viewport of 1200 px it fires
                // at scrollY 1800.
                if(scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if(isOnScrollDownReady){
                        isOnScrollDownReady=false;
                        productOlder();
                    }
                }
            }
        });

        // Pull-to-refresh reloads only the first product page; the banners, strips and account
        // info are not requested again.
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                productLoad();
            }
        });

        layProdukListDiscount = (LinearLayout)rootView.findViewById(R.id.layProdukListDiscount);
        layProdukListGrosir = (LinearLayout)rootView.findViewById(R.id.layProdukListGrosir);
        layFooter= (LinearLayout)rootView.findViewById(R.id.layFooter);

        txtProdukListDiscount = (TextView)rootView.findViewById(R.id.txtProdukListDiscount);
        txtProdukListGrosir = (TextView)rootView.findViewById(R.id.txtProdukListGrosir);
        txtProdukListHome = (TextView)rootView.findViewById(R.id.txtProdukListHome);

        txtBusinessName = (TextView)rootView.findViewById(R.id.txtBusinessName);
        txtBusinessAddress1 = (TextView)rootView.findViewById(R.id.txtBusinessAddress1);
        txtBusinessAddress2 = (TextView)rootView.findViewById(R.id.txtBusinessAddress2);
        txtBusinessAddress3 = (TextView)rootView.findViewById(R.id.txtBusinessAddress3);
        txtBusinessAddress4 = (TextView)rootView.findViewById(R.id.txtBusinessAddress4);
        txtBusinessAddress5 = (TextView)rootView.findViewById(R.id.txtBusinessAddress5);
        txtBusinessPhone = (TextView)rootView.findViewById(R.id.txtBusinessPhone);

        txtProdukListDiscount.setTextColor(colPrimaryBlacker);
        txtProdukListGrosir.setTextColor(colPrimaryBlacker);
        txtProdukListHome.setTextColor(colPrimaryBlacker);
        txtBusinessName.setTextColor(colPrimaryBlacker);
        txtBusinessAddress1.setTextColor(colPrimaryDark);
        txtBusinessAddress2.setTextColor(colPrimaryDark);
        txtBusinessAddress3.setTextColor(colPrimaryDark);
        txtBusinessAddress4.setTextColor(colPrimaryDark);
        txtBusinessAddress5.setTextColor(colPrimaryDark);
        txtBusinessPhone.setTextColor(colPrimaryBlack);

        layFooter.setBackgroundColor(colPrimaryDark);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // getHome is started before the cached account is applied below; setInfo also sets the
        // action bar title, replacing "Loading...".
        getHome();
        if(!TextUtils.isEmpty(account_info_home)) {
            Account account = new Account(account_info_home);
            setInfo(account);
            ((EqiozMainActivity) getActivity()).setActionBarTitle(account.getBusinessName());
        }
        return rootView;
    }

    /**
     * Draws the cached home data and then requests fresh data. When cached account info exists it
     * also starts productLoad at once, so with a cache one product load starts here and another
     * after home_start succeeds. It counts toward retryCount, which its failure handler checks.
     */
    private void getHome() {
        updateCartBadge();
        retryCount++;
        //check tersimpan detail account
        String account_info_home = appSettings.getString("account_info", "");
        if(!TextUtils.isEmpty(account_info_home)) {
            Account account = new Account(account_info_home);
            setInfo(account);
            //load product
            productLoad();
        }

        // Banners are cached as the raw JSON array string for this account; a parse error skips
        // the slider and leaves it as it was.
        String listArrayStr = appSettings.getString(mAccountEmail+"banners", "");
        if(!TextUtils.isEmpty(listArrayStr)) {
            try {
                JSONArray jsonArray = new JSONArray(listArrayStr);
                Album album = new Album();
                // An empty array gives an empty album, and setSlider then adds placeholder images.
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String objStr = jsonArray.getString(i);
                        Photo photo = new Photo(objStr);
                        photo.setHost(EqiozConfig.APP_HOST_IMAGE_BANNER);
                        album.add(photo);
                    }
                }
                setSlider(album);
            } catch (JSONException e) {
            }
        }

        String product_discount = appSettings.getString(mAccountEmail+"product_discount", "");
        if(!TextUtils.isEmpty(product_discount)) {
            setDataDiscount(product_discount);
        }

        String product_grosir = appSettings.getString(mAccountEmail+"product_grosir", "");
        if(!TextUtils.isEmpty(product_grosir)) {
            setDataGrosir(product_grosir);
        }

        // A new client per call with a PersistentCookieStore, so cookies saved by earlier
        // requests, including the login, are sent with this one.
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "home_start/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Success resets the shared counter, so later failures get a fresh set of retries.
                retryCount = 0;
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    // Each section has its own try, so a missing or bad key skips only that
                    // section. The outer catch handles a body that is not a JSON object, and
                    // productLoad runs in either case.
                    JSONObject responseJson = new JSONObject(responseStr);
                    try{
                        String account_info = responseJson.getString("account_info");
                        Account account = new Account(account_info);
                        setInfo(account);
                        // Account info is saved only after setInfo has run without a
                        // JSONException, and it feeds the cached path of the next onCreateView or
                        // getHome.
                        appSettings.saveString("account_info", account_info);
                    } catch (JSONException e) {
                    }
                    try{
                        String listArrayStr = responseJson.getString("banners");
                        JSONArray jsonArray = new JSONArray(listArrayStr);
                        Album album = new Album();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String objStr = jsonArray.getString(i);
                                Photo photo = new Photo(objStr);
                                photo.setHost(EqiozConfig.APP_HOST_IMAGE_BANNER);
                                album.add(photo);
                            }
                        }
                        // The banner string is cached only after every element has been parsed.
                        appSettings.saveString(mAccountEmail+"banners", listArrayStr);
                        setSlider(album);
                    } catch (JSONException e) {
                    }
                    try{
                        String product_discountStr = responseJson.getString("product_discount");
                        // setDataDiscount stores this string in the cache itself, and
                        // setDataGrosir below does the same.
                        setDataDiscount(product_discountStr);
                    } catch (JSONException e) {
                    }
                    try{
                        String product_grosirStr = responseJson.getString("product_grosir");
                        setDataGrosir(product_grosirStr);
                    } catch (JSONException e) {
                    }
                    try{
                        int cart_count = responseJson.getInt("cart_count");
                        // Stored first so that updateCartBadge, which reads only from settings,
                        // shows the new count.
                        appSettings.saveInteger("cart_count", cart_count);
                    } catch (JSONException e) {
                    }
                    updateCartBadge();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                productLoad();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                if(retryCount<3) {
                    getHome();
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Rebuilds the slider from scratch: removes old slides, adds one slide per photo whose image
     * URL is host plus image name, and a tap opens the photo's URL with ACTION_VIEW when one is
     * set. Nothing happens once the fragment has no activity.
     */
    private void setSlider(Album album) {
        Activity activity = getActivity();
        if(activity!=null) {
            slider.removeAllSliders();
            // An empty album gets the same placeholder twice and shows two slides; these are added
            // to the caller's album object.
            if(album.getPhotoCount() < 1) {
                album.add(EqiozConfig.APP_HOST_IMAGE_BANNER, "banner_slider.png");
                album.add(EqiozConfig.APP_HOST_IMAGE_BANNER, "banner_slider.png");
            }
            for (int i = 0; i < album.getPhotoCount(); i++) {
                final Photo photo = album.getPhoto(i);
                TextSliderView textSliderView = new TextSliderView(mContext);
                textSliderView.image(photo.getHost()+photo.getImage())
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                if(!TextUtils.isEmpty(photo.getUrl())) {
                                    Intent iUrl = new Intent(Intent.ACTION_VIEW);
                                    iUrl.setData(Uri.parse(photo.getUrl()));
                                    startActivity(iUrl);
                                }
                            }
                        });
                slider.addSlider(textSliderView);
            }
            slider.setPresetTransformer(SliderLayout.Transformer.Default);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new ChildAnimationExample());
            // Each slide shows for 4000 ms. Auto-cycle runs only with more than one slide; a
            // single banner stays still, and the placeholder case always has two.
            slider.setDuration(4000);
            if(album.getPhotoCount() > 1) {
                slider.startAutoCycle();
            }
            else {
                slider.stopAutoCycle();
            }
            slider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the business name to the title and footer and fills the five address lines and the
     * phone, hiding each one that is empty, then shows the footer. Nothing happens without an
     * activity.
     */
    private void setInfo(Account account) {
        Activity activity = getActivity();
        if(activity!=null) {
            ((EqiozMainActivity) getActivity()).setActionBarTitle(account.getBusinessName());
            txtBusinessName.setText(account.getBusinessName());
            txtBusinessAddress1.setText(account.getBusinessAddress1());
            if(TextUtils.isEmpty(account.getBusinessAddress1())) {
                txtBusinessAddress1.setVisibility(View.GONE);
            }
            txtBusinessAddress2.setText(account.getBusinessAddress2());
            if(TextUtils.isEmpty(account.getBusinessAddress2())) {
                txtBusinessAddress2.setVisibility(View.GONE);
            }
            txtBusinessAddress3.setText(account.getBusinessAddress3());
            if(TextUtils.isEmpty(account.getBusinessAddress3())) {
                txtBusinessAddress3.setVisibility(View.GONE);
            }
            txtBusinessAddress4.setText(account.getBusinessAddress4());
            if(TextUtils.isEmpty(account.getBusinessAddress4())) {
                txtBusinessAddress4.setVisibility(View.GONE);
            }
            txtBusinessAddress5.setText(account.getBusinessAddress5());
            if(TextUtils.isEmpty(account.getBusinessAddress5())) {
                txtBusinessAddress5.setVisibility(View.GONE);
            }
            txtBusinessPhone.setText(account.getBusinessPhone());
            if(TextUtils.isEmpty(account.getBusinessPhone())) {
                txtBusinessPhone.setVisibility(View.GONE);
            }
            layFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses an array of product JSON strings into a new discount adapter, titles the strip and
     * shows it, then records "discount_available" and caches the raw string. An empty array saves
     * false and leaves the strip's visibility as it was. Invalid JSON or a missing activity skips
     * everything, including the cache write.
     */
    private void setDataDiscount(String listArrayStr) {
        Activity activity = getActivity();
        try{
            if(activity!=null) {
                String title = "Harga Diskon";
                JSONArray productArray = new JSONArray(listArrayStr);
                if (productArray.length() > 0) {
                    ArrayList<Product> products = new ArrayList<Product>();
                    for (int i = 0; i < productArray.length(); i++) {
                        String productStr = productArray.getString(i);
                        final Product product = new Product(productStr);
                        products.add(product);
                    }
                    final EqiozProductHomeDiscountRecyclerViewAdapter eqiozProductHomeDiscountRecyclerViewAdapter = new EqiozProductHomeDiscountRecyclerViewAdapter(mContext, products);
                    eqiozProductHomeDiscountRecyclerViewAdapter.setOnItemClickListener(new EqiozProductHomeDiscountRecyclerViewAdapter.OnMyItemClickListener() {
                        @Override
                        public void onItemClick(Product product) {
                            new EqiozProductDetailForm(mContext).open(product, new EqiozProductDetailForm.OnViewDetail() {
                                @Override
                                public void onClose() {
                                    updateCartBadge();
                                }
                            });
                        }
                    });
                    // The adapter is refreshed before it is attached to the strip.
                    eqiozProductHomeDiscountRecyclerViewAdapter.refresh();
                    txtProdukListDiscount.setText(title);
                    rcvProdukListDiscount.setAdapter(eqiozProductHomeDiscountRecyclerViewAdapter);
                    layProdukListDiscount.setVisibility(View.VISIBLE);
                    appSettings.saveBoolean("discount_available", true);
                }
                else {
                    appSettings.saveBoolean("discount_available", false);
                }
                // Cached for both empty and non-empty arrays, so the next getHome draws the same
                // state before the network answers.
                appSettings.saveString(mAccountEmail+"product_discount", listArrayStr);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Mirrors setDataDiscount for the grosir strip, with its own adapter type, title,
     * "grosir_available" flag and cache key.
     */
    private void setDataGrosir(String listArrayStr) {
        Activity activity = getActivity();
        try{
            if(activity!=null) {
                String title = "Harga Grosir";
                JSONArray productArray = new JSONArray(listArrayStr);
                if (productArray.length() > 0) {
                    ArrayList<Product> products = new ArrayList<Product>();
                    for (int i = 0; i < productArray.length(); i++) {
                        String productStr = productArray.getString(i);
                        final Product product = new Product(productStr);
                        products.add(product);
                    }
                    final EqiozProductHomeRecyclerViewAdapter eqiozProductHomeRecyclerViewAdapter = new EqiozProductHomeRecyclerViewAdapter(mContext, products);
                    eqiozProductHomeRecyclerViewAdapter.setOnItemClickListener(new EqiozProductHomeRecyclerViewAdapter.OnMyItemClickListener() {
                        @Override
                        public void onItemClick(Product product) {
                            new EqiozProductDetailForm(mContext).open(product, new EqiozProductDetailForm.OnViewDetail() {
                                @Override
                                public void onClose() {
                                    updateCartBadge();
                                }
                            });
                        }
                    });
                    eqiozProductHomeRecyclerViewAdapter.refresh();
                    txtProdukListGrosir.setText(title);
                    rcvProdukListGrosir.setAdapter(eqiozProductHomeRecyclerViewAdapter);
                    layProdukListGrosir.setVisibility(View.VISIBLE);
                    appSettings.saveBoolean("grosir_available", true);
                }
                else {
                    appSettings.saveBoolean("grosir_available", false);
                }
                appSettings.saveString(mAccountEmail+"product_grosir", listArrayStr);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Shows the cached first page, then requests it again with last_count 0. On success the
     * adapter is cleared and refilled from the response, and the whole response body is cached
     * under this account's "_products" key. It shares retryCount with getHome.
     */
    private void productLoad() {
        updateCartBadge();
        retryCount++;
        // The cache holds the full response object, so the product array is read from its
        // "products" key, just as in the live response.
        String productsStr = appSettings.getString(mAccountEmail+"_products", "");
        if(!TextUtils.isEmpty(productsStr)) {
            try {
                JSONObject responseJson = new JSONObject(productsStr);
                String listArrayStr = responseJson.getString("products");
                JSONArray productArray = new JSONArray(listArrayStr);
                if (productArray.length() > 0) {
                    for (int i = 0; i < productArray.length(); i++) {
                        String productStr = productArray.getString(i);
                        Product product = new Product(productStr);
                        // Products are merged by uxid: a known one is updated in place and a new
                        // one is appended, so drawing the cache over items already shown adds no
                        // duplicates.
                        if(eqiozProductEtalaseRecyclerViewAdapter.exists(product.getUxid())) {
                            eqiozProductEtalaseRecyclerViewAdapter.update(product);
                        }
                        else {
                            eqiozProductEtalaseRecyclerViewAdapter.add(product);
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        // Always 0 here, so this method asks for the first page; productOlder sends the number of
        // products already held.
        int lastCount=0;
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
        params.put("last_count", lastCount);
        params.put("account_email", mAccountEmail);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                retryCount = 0;
                // Ends the pull-to-refresh spinner in both success and failure, whether or not a
                // swipe started the load.
                swiperefresh.setRefreshing(false);
                // The clear runs before parsing, so afterwards the grid holds only the products in
                // this response.
                eqiozProductEtalaseRecyclerViewAdapter.clear();
                progressView.setVisibility(View.GONE);
                String responseStr = new String(response);
                try {
                    JSONObject responseJson = new JSONObject(responseStr);
                    String listArrayStr = responseJson.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if(eqiozProductEtalaseRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductEtalaseRecyclerViewAdapter.update(product);
                            }
                            else {
                                eqiozProductEtalaseRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                    // The raw body is cached only after it has parsed and been merged without a
                    // JSONException.
                    appSettings.saveString(mAccountEmail+"_products", responseStr);
                } catch (JSONException e) {
                }
                updateCartBadge();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                swiperefresh.setRefreshing(false);
                progressView.setVisibility(View.GONE);
                // Retries the first-page load under the same cap of 3 that getHome uses.
                if(retryCount<3) {
                    productLoad();
                }
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Requests the next page, using the adapter's current size as last_count; with 20 products
     * shown it sends 20. Results are merged by uxid, are not cached, and do not touch retryCount.
     * Success and failure both re-arm the scroll gate after a delay.
     */
    private void productOlder() {
        int lastCount = eqiozProductEtalaseRecyclerViewAdapter.getCount();
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);
        RequestParams params = new RequestParams();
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
                    JSONObject responseJson = new JSONObject(responseStr);
                    String listArrayStr = responseJson.getString("products");
                    JSONArray productArray = new JSONArray(listArrayStr);
                    if (productArray.length() > 0) {
                        for (int i = 0; i < productArray.length(); i++) {
                            String productStr = productArray.getString(i);
                            Product product = new Product(productStr);
                            if(eqiozProductEtalaseRecyclerViewAdapter.exists(product.getUxid())) {
                                eqiozProductEtalaseRecyclerViewAdapter.update(product);
                            }
                            else {
                                eqiozProductEtalaseRecyclerViewAdapter.add(product);
                            }
                        }
                    }
                } catch (JSONException e) {
                }
                delayOnScrollDownReady();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressView.setVisibility(View.GONE);
                delayOnScrollDownReady();
            }

            @Override
            public void onRetry(int retryNo) {
            }
        });
    }

    /**
     * Sets the scroll gate back after 1000 ms, so a view still resting at the bottom does not
     * start another request at once. The Handler posts to the looper of the thread that calls it,
     * and that thread is the one running the response callbacks.
     */
    private void delayOnScrollDownReady(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isOnScrollDownReady=true;
            }
        }, 1000);
    }

    /**
     * Converts pixels to dp as px divided by densityDpi/160; for example, 1080 px at 480 dpi is
     * 1080/3 = 360 dp.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
}
