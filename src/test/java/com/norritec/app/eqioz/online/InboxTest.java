/*
 * Drives the main activity through sign-in into the inbox and checks the order and type of its
 * five threads, and which rows have a bold title. It then opens the customer-service thread and
 * checks that its row is no longer bold once the inbox resumes. A last step taps that row again
 * and destroys the activity at once, and asserts that no chat activity starts. The bold helper
 * inflates a fresh row view from the adapter instead of reading on-screen children, so it follows
 * the adapter's current data whether or not the row is visible.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.app.eqioz.online.model.CustService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class InboxTest extends AppTest {

    @Test
    public void unreadThreadsShowBoldAndAnOpenedThreadReadsAsReadOnReturn() {
        ActivityController<EqiozMainActivity> controller = Robolectric.buildActivity(EqiozMainActivity.class).setup();
        EqiozMainActivity main = controller.get();
        // Sign-in waits until the action bar title is no longer the loading text, so the home
        // screen has finished its first load.
        waitFor("home", () -> !"Loading...".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        signIn(main);
        menu(main, "Kotak Pesan Masuk");
        ListView inbox = (ListView) main.findViewById(R.id.listView);
        waitFor("inbox", () -> inbox.getCount() == 5);
        String[] types = {"CUSTOMER_SERVICE", "ORDER_FINISH", "ORDER_CONFIRM", "ORDER", "PRODUCT"};
        // The flags pair with types by index: for example, position 0 (CUSTOMER_SERVICE) must be
        // bold and position 1 (ORDER_FINISH) must not.
        boolean[] unread = {true, false, true, false, true};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], ((Comment) inbox.getItemAtPosition(i)).getType());
            // The type is passed as the assertion message, so a failure names the thread whose
            // bold state was wrong.
            assertEquals(types[i], unread[i], bold(inbox, i));
        }
        assertEquals("Rina Wulandari", ((TextView) inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.txtTitle)).getText().toString());

        // A customer-service thread opens as the chat with that person.
        inbox.performItemClick(null, 0, 0);
        // Peeking leaves the intent queued, so the next line can still take it.
        waitFor("chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EqiozCommentCustServiceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CS_01", new CustService(intent.getStringExtra("custServiceStr")).getUxid());
        // Pausing and stopping the main activity matches leaving it for the chat, and the restart
        // and resume below are what make the inbox show the new read state.
        controller.pause().stop();
        EqiozCommentCustServiceActivity chat = Robolectric.buildActivity(EqiozCommentCustServiceActivity.class, intent).setup().get();
        // Two loaded messages show that the chat has fetched the thread, which is the step that
        // turns its row from bold to plain.
        waitFor("thread read", () -> ((ListView) chat.findViewById(R.id.listView)).getCount() == 2);
        chat.finish();
        controller.restart().resume();
        waitFor("row read", () -> !bold(inbox, 0));

        // Left before the person's details arrive: no chat opens.
        inbox.performItemClick(null, 0, 0);
        controller.pause().stop().destroy();
        // With the activity already destroyed, any reply still pending gets time to arrive, and it
        // must not start the chat.
        settle(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Whether the row the list shows for that position has its title in bold. */
    private static boolean bold(ListView inbox, int position) {
        TextView title = (TextView) inbox.getAdapter().getView(position, null, inbox).findViewById(R.id.txtTitle);
        // A null typeface counts as not bold, and masking with BOLD also accepts BOLD_ITALIC.
        return title.getTypeface() != null && (title.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }
}
