/*
 * Checks the main activity's navigation: the title at launch, menu entries opened by name, the
 * login gate in front of customer screens, and a launch intent that names a fragment while a link
 * is stored. It also checks that the web activity loads the URL passed in its extra. The title
 * helper goes through String.valueOf, so a null title compares as "null" instead of throwing.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTest {

    private static String title(EqiozMainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void theLauncherStartsOnHomeWithTheShopsName() {
        EqiozMainActivity activity = startMain();
        assertEquals("Toko Sinar Jaya", title(activity));
    }

    @Test
    public void theMenuOpensScreensByNameAndCustomerScreensAskForLoginFirst() {
        EqiozMainActivity activity = startMain();
        menu(activity, "Etalase");
        assertEquals("Etalase", title(activity));

        menu(activity, "Data Order");
        // The title stays on the previous screen because Data Order needs a login; the screen
        // changes only after the login dialog is submitted.
        assertEquals("Etalase", title(activity));
        Dialog login = submitLogin(EMAIL, PASSWORD);
        waitFor("login", () -> !login.isShowing());
        // Lets the navigation that was deferred behind the login run before the title is read.
        idle();
        assertEquals("Data Order", title(activity));
    }

    @Test
    public void anOpenedPushOpensItsScreenAndAStoredLink() {
        // The link is saved before the activity is built, because the launch is what reads it and
        // opens it.
        new com.norritec.myutils.AppSettings(RuntimeEnvironment.getApplication()).saveString("link", "https://shop.example/promo");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EqiozMainActivity.class);
        intent.putExtra("fragment", "customer_info");
        EqiozMainActivity activity = Robolectric.buildActivity(EqiozMainActivity.class, intent).setup().get();
        idle();
        assertEquals("Informasi Pelanggan", title(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://shop.example/promo", started.getDataString());
        // After the link is opened the setting is emptied, so the same link is not opened again on
        // a later launch.
        assertEquals("", new com.norritec.myutils.AppSettings(activity).getString("link", ""));
    }

    @Test
    public void webActivityLoadsItsUrl() {
        // The host comes from a system property, so the test follows whichever server the build
        // points it at.
        String url = System.getProperty("eqioz.host") + "onlineshop_privacy.txt";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("openURL", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.getSupportActionBar() != null);
    }
}
