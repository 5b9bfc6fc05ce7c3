/*
 * Builds the app's shell screen and sends every menu name through open(). The drawer list maps a
 * tapped position to MENU_NAMES. open() first sends customer-only names through the login form,
 * then runs the form and state names (login, lost_password, profile, change_password, about,
 * logout) directly. Every other name goes to getFragment() and replaces the "content" container.
 * onCreate and onNewIntent both pass the Intent that arrived to openPushed, which calls open()
 * with a pushed screen name and then views a stored link. Signed-out state is the "login_detail"
 * setting holding the string "false".
 */
package com.norritec.app.eqioz.online;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norritec.app.eqioz.online.controller.EqiozAboutForm;
import com.norritec.app.eqioz.online.controller.EqiozChangePasswordForm;
import com.norritec.app.eqioz.online.controller.EqiozLoginForm;
import com.norritec.app.eqioz.online.controller.EqiozLostPasswordForm;
import com.norritec.app.eqioz.online.controller.EqiozProfilEditForm;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentCart;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentCommentCustomerInfo;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentCustService;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentDiscount;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentEtalase;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentFinish;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentGrosir;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentHome;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentInbox;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentOrder;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentPengiriman;
import com.norritec.app.eqioz.online.fragment.EqiozFragmentTagihan;
import com.norritec.app.eqioz.online.model.Account;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.myutils.AppSettings;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher: a toolbar, the fragment container "content" and a drawer menu that opens each
 * screen by name. A push opens a screen through the extra or the stored "fragment", or a stored
 * "link".
 */
public class EqiozMainActivity extends AppCompatActivity {

    /**
     * Indexed in step with MENU_TITLES: the drawer shows title i and a tap on it opens name i, so
     * both arrays must keep the same length and order; e.g. position 4 shows "Keranjang" and opens
     * "cart".
     */
    static final String[] MENU_NAMES = {"home", "etalase", "discount", "grosir", "cart", "order",
            "tagihan", "pengiriman", "finish", "inbox", "custservice", "customer_info",
            "login", "lost_password", "profile", "change_password", "about", "logout"};
    /**
     * Drawer labels, listed by the ArrayAdapter in this order; a title with no name at the same
     * index in MENU_NAMES throws ArrayIndexOutOfBoundsException when tapped.
     */
    static final String[] MENU_TITLES = {"Home", "Etalase", "Produk Diskon", "Produk Grosir",
            "Keranjang", "Data Order", "Data Tagihan", "Data Pengiriman", "Riwayat Order",
            "Kotak Pesan Masuk", "Layanan Pelanggan", "Informasi Pelanggan",
            "Login", "Lupa Password", "Ubah Profil", "Ganti Password", "Tentang", "Logout"};
    /** Screens of the signed-in customer: they ask for login first. */
    static final List<String> CUSTOMER_ONLY = Arrays.asList("cart", "order", "tagihan",
            "pengiriman", "finish", "inbox", "custservice", "profile", "change_password");

    /**
     * Set to this activity in onCreate and passed to AppSettings and every form opened from here.
     */
    Context mContext;
    /**
     * Holds login_detail, account_info and the pushed "fragment" and "link" values read by open()
     * and openPushed().
     */
    AppSettings appSettings;
    /**
     * Kept as a field so open() can close the drawer on every navigation, including those from a
     * push or a login callback.
     */
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eqioz_act_main);
        mContext = this;
        appSettings = new AppSettings(mContext);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // One stored colour value yields both the toolbar colour and the darker status-bar colour.
        String color = EqiozUtils.getColor(mContext);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(EqiozUtils.getColorPrimary(color)));
        // Status-bar colouring exists only from Lollipop on; the flag lets the window draw the
        // bar's background so setStatusBarColor takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(EqiozUtils.getColorPrimaryDark(color));
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        ListView menuList = (ListView) findViewById(R.id.menuList);
        menuList.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, MENU_TITLES));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes MENU_NAMES because the adapter lists MENU_TITLES in the
                // same order.
                open(MENU_NAMES[position]);
            }
        });

        // Only on a fresh start: after recreation the FragmentManager restores the fragment that
        // was showing, and opening home here would replace it.
        if (savedInstanceState == null) {
            open("home");
        }
        // Runs after home so a pushed screen replaces it; the stored fragment and link are cleared
        // once used, but an extra stays in the intent and is read again on each call.
        openPushed(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this push rather than the launching intent.
        setIntent(intent);
        openPushed(intent);
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Opens the screen or form of the given menu name.
     */
    public void open(final String name) {
        drawerLayout.closeDrawers();
        // Signed out means the setting is absent or equal to "false"; the login form then opens,
        // and on success open() runs again with the same name so the customer lands where they
        // asked. Cancelling leaves the current screen as it is.
        if (CUSTOMER_ONLY.contains(name) && appSettings.getString("login_detail", "false").equals("false")) {
            new EqiozLoginForm(mContext).open(new EqiozLoginForm.OnLogin() {
                @Override
                public void onSuccess(LoginDetail loginDetail) {
                    open(name);
                }

                @Override
                public void onCancel() {
                }
            });
            return;
        }
        // Names that open a form or change state return inside the switch; every other name falls
        // through to getFragment.
        switch (name) {
            case "login":
                new EqiozLoginForm(mContext).open(new EqiozLoginForm.OnLogin() {
                    @Override
                    public void onSuccess(LoginDetail loginDetail) {
                        // A login chosen from the menu goes to home rather than to a particular
                        // screen.
                        open("home");
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                return;
            case "lost_password":
                new EqiozLostPasswordForm(mContext).open();
                return;
            case "profile":
                new EqiozProfilEditForm(mContext).open();
                return;
            case "change_password":
                new EqiozChangePasswordForm(mContext).open();
                return;
            case "about":
                // The about form gets an Account built from the stored account_info string, or
                // from "" when none was saved.
                new EqiozAboutForm(mContext).open(new Account(appSettings.getString("account_info", "")));
                return;
            case "logout":
                // Logging out only resets login_detail to the signed-out marker; home is then
                // shown.
                appSettings.saveString("login_detail", "false");
                open("home");
                return;
        }
        // Null for names with no fragment, so such a name does nothing beyond closing the drawer.
        Fragment fragment = getFragment(name);
        if (fragment != null) {
            // replace drops whatever fragment the container held, and nothing goes on the back
            // stack, so Back leaves the activity instead of returning to the previous screen.
            getFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    private Fragment getFragment(String name) {
        switch (name) {
            case "home": return new EqiozFragmentHome();
            case "etalase": return new EqiozFragmentEtalase();
            case "discount": return new EqiozFragmentDiscount();
            case "grosir": return new EqiozFragmentGrosir();
            case "cart": return new EqiozFragmentCart();
            case "order": return new EqiozFragmentOrder();
            case "tagihan": return new EqiozFragmentTagihan();
            case "pengiriman": return new EqiozFragmentPengiriman();
            case "finish": return new EqiozFragmentFinish();
            case "inbox": return new EqiozFragmentInbox();
            case "custservice": return new EqiozFragmentCustService();
            case "customer_info": return new EqiozFragmentCommentCustomerInfo();
        }
        return null;
    }

    /**
     * Opens what an opened push asked for: the extra or the stored "fragment", then a stored
     * "link"; what was used is cleared.
     */
    private void openPushed(Intent intent) {
        // The extra takes priority; the stored value is the fallback when the intent carries none.
        String fragment = intent.getStringExtra("fragment");
        if (TextUtils.isEmpty(fragment)) {
            fragment = appSettings.getString("fragment", "");
        }
        // Cleared whichever source was used, so a stored screen opens once; e.g. a stored "order"
        // with no extra opens order now and nothing on the next call.
        appSettings.saveString("fragment", "");
        // Goes through open(), so a customer-only name still asks for login first.
        if (!TextUtils.isEmpty(fragment)) {
            open(fragment);
        }

        // The link is read and cleared apart from the fragment, so one push can open both a screen
        // and a view of the link; ACTION_VIEW lets the system choose the app that shows it.
        String link = appSettings.getString("link", "");
        if (!TextUtils.isEmpty(link)) {
            appSettings.saveString("link", "");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

}
