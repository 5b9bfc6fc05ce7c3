/*
 * Delivers pushes by broadcasting the receive intent the push library listens for, and opens them
 * by sending the posted notification's content intent. It then checks what the app did: reloaded
 * an open order thread from the server, showed the named fragment on the main activity, or started
 * WebActivity with the URL. push builds the payload, and openLatestNotification drains every
 * started activity and keeps the last.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norritec.app.eqioz.online.model.Comment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Pushes arrive as GCM delivers them, at OneSignal's receiver; opening one is tapping the
 * notification OneSignal posts. The app's handlers run because OneSignal calls them.
 */
public class PushTest extends AppTest {

    /**
     * One application object is shared by all tests in the class.
     */
    private static final Application app = RuntimeEnvironment.getApplication();

    /** Plays the push service's part: delivers a push with additional data type/value. */
    private static void push(String type, String value) {
        // The category is the package name, which routes the broadcast to this app's receiver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        // The i field gets a new value from System.nanoTime on each call, so no two pushes in a
        // run share one. Type and value go into the a object unescaped, so they must not contain
        // quotes.
        intent.putExtra("custom", "{\"i\":\"" + System.nanoTime() + "\",\"a\":{\"type\":\"" + type + "\",\"value\":\"" + value + "\"}}");
        intent.putExtra("alert", "Pesan baru");
        intent.putExtra("title", "Toko Sinar Jaya");
        app.sendOrderedBroadcast(intent, null);
        idle();
    }

    /** Taps the notification OneSignal posted last; returns what the app's handler started. */
    private static Intent openLatestNotification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification in the shadow's list is sent.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        idle();
        // The loop keeps the last intent from the queue and returns null when nothing started.
        Intent started = shadowOf(app).getNextStartedActivity();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            started = next;
        }
        return started;
    }

    private static boolean shows(ListView listView, String text) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched on the comment's text only.
            if (text.equals(((Comment) adapter.getItem(i)).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPushReloadsTheOpenThreadFromTheServer() {
        signIn(startMain());
        // The same intent builds both activities below, so they show the same order thread.
        Intent thread = new Intent(app, EqiozCommentOrderActivity.class).putExtra("transaction_uxid", "TRS_02");
        EqiozCommentOrderActivity open = Robolectric.buildActivity(EqiozCommentOrderActivity.class, thread).setup().get();
        ListView listView = (ListView) open.findViewById(R.id.listView);
        waitFor("the thread", () -> listView.getAdapter().getCount() > 0);

        // the same thread on another screen sends a message the open one has not loaded
        EqiozCommentOrderActivity other = Robolectric.buildActivity(EqiozCommentOrderActivity.class, thread).setup().get();
        ((EditText) other.findViewById(R.id.edtText)).setText("Sudah saya transfer");
        other.findViewById(R.id.buttonSend).performClick();
        ListView otherList = (ListView) other.findViewById(R.id.listView);
        waitFor("the send", () -> shows(otherList, "Sudah saya transfer"));
        other.finish();
        // Before the push, the first activity has not loaded the other one's message.
        assertTrue(!shows(listView, "Sudah saya transfer"));

        push("order", "TRS_02");
        // Only the pushed refresh can bring the message into the first activity's list.
        waitFor("the pushed refresh", () -> shows(listView, "Sudah saya transfer"));
    }

    @Test
    public void openingAPushedFragmentShowsThatScreen() throws Exception {
        // The main activity exists before the push, so the opened intent can be delivered to it
        // with newIntent.
        ActivityController<EqiozMainActivity> main = Robolectric.buildActivity(EqiozMainActivity.class).setup();
        push("fragment", "customer_info");
        Intent started = openLatestNotification();
        assertEquals("customer_info", started.getStringExtra("fragment"));
        // Delivers the started intent to the running activity, as reopening it would.
        main.newIntent(started);
        idle();
        assertEquals("Informasi Pelanggan", String.valueOf(main.get().getSupportActionBar().getTitle()));
    }

    @Test
    public void openingAPushedUrlOpensWebActivity() throws Exception {
        push("url", "https://shop.example/promo");
        Intent started = openLatestNotification();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://shop.example/promo", started.getStringExtra("openURL"));
    }
}
