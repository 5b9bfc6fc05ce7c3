package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/**
 * Runs the app against the stand-in shop server of stubs/ (one per JVM, reset to its seed before
 * each test), with helpers that act as the customer does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String EMAIL = "budi@mail.example";
    static final String PASSWORD = "rahasia";

    static {
        ShopServer.start();
    }

    /** Starts each test from the seed data, on a touch screen as the customer uses. */
    @Before
    public void resetShop() {
        ShopServer.reset();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /** Lets the main looper, the HTTP answers and Picasso run until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets answers arrive for a while, so a request that was wrongly made shows. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("a pause", () -> System.currentTimeMillis() > end);
    }

    static EqiozMainActivity startMain() {
        EqiozMainActivity activity = Robolectric.buildActivity(EqiozMainActivity.class).setup().get();
        waitFor("home", () -> !"Loading...".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        return activity;
    }

    /** The first shown view under root whose text is the given one, or null. */
    static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no shown view says " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list whose item reads as the given text. */
    static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("no row says " + text);
    }

    /** Opens the drawer and taps a menu entry, as the customer does. */
    static void menu(EqiozMainActivity activity, String title) {
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START);
        idle();
        clickItem((ListView) activity.findViewById(R.id.menuList), title);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View dialogRoot() {
        return dialog().getWindow().getDecorView();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** Fills the shown login form, consents, grants location and taps LOGIN; returns the form. */
    static Dialog submitLogin(String email, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Dialog dialog = dialog();
        type(dialog, R.id.edtEmail, email);
        type(dialog, R.id.edtPassword, password);
        ((CheckBox) dialog.findViewById(R.id.checkBoxPrivacy)).setChecked(true);
        click(dialog.getWindow().getDecorView(), "LOGIN");
        return dialog;
    }

    /** Signs in through the main menu's login form, as the customer does. */
    static void signIn(EqiozMainActivity activity) {
        activity.open("login");
        Dialog login = submitLogin(EMAIL, PASSWORD);
        waitFor("login", () -> !login.isShowing());
    }

    /** A finger drag from the top of the list downwards, which scrolls it up. */
    static void dragDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 5 + i * list.getHeight() / 12f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 5 + 10 * list.getHeight() / 12f, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
