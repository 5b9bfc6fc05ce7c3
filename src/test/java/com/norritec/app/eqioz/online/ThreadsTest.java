/*
 * Opens each of the four thread types from the inbox and checks its activity, the id extra, the
 * card text, and that a sent message carries that type and reference id. A second test drives one
 * product thread through loading older messages, rating a shop worker, copying, deleting its own
 * message, sending a picked image, and reopening with cached content. send waits for exactly one
 * new row and checks that it holds the text. shown finds rows among the visible children only,
 * mapping child i to adapter position getFirstVisiblePosition() + i. longPress builds touch events
 * by hand, and the sheet helpers read the bottom-sheet grid of the current dialog.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.adapter.EqiozCommentAdapter;
import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.mymaterial.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ThreadsTest extends AppTest {

    /**
     * A fresh folder for each test, deleted afterwards; it holds the picked PNG.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void eachThreadOpensFromTheInboxLoadsAndSendsThroughItsOwnEndpoints() {
        EqiozMainActivity main = startMain();
        signIn(main);
        Object[][] threads = {
                {"PRODUCT", EqiozCommentProductActivity.class, "product_uxid", "PRD_01", "Beras Pandan Wangi 5 kg", R.id.txtName},
                {"ORDER", EqiozCommentOrderActivity.class, "transaction_uxid", "TRS_02", "INV/20240601/0002", R.id.txtCode},
                {"ORDER_CONFIRM", EqiozCommentOrderConfirmActivity.class, "transaction_uxid", "TRS_04", "INV/20240520/0004", R.id.txtCode},
                {"ORDER_FINISH", EqiozCommentOrderFinishActivity.class, "transaction_uxid", "TRS_06", "INV/20240502/0001", R.id.txtCode}};
        // Each row holds: type, activity class, id extra key, expected id, card text and card view
        // id. For example, PRODUCT expects product_uxid PRD_01 shown in txtName.
        for (Object[] t : threads) {
            Intent intent = fromInbox(main, (String) t[0]);
            assertEquals(((Class<?>) t[1]).getName(), intent.getComponent().getClassName());
            assertEquals(t[3], intent.getStringExtra((String) t[2]));
            // An unchecked cast, because the table stores the classes as Object.
            Activity thread = Robolectric.buildActivity((Class<? extends Activity>) t[1], intent).setup().get();
            EqiozCommentAdapter comments = comments(thread);
            TextView card = (TextView) thread.findViewById((Integer) t[5]);
            // Requires both loaded comments and the card text before sending.
            waitFor(t[0] + " thread", () -> comments.getCount() > 0 && t[4].equals(card.getText().toString()));
            send(thread, "Tes " + t[0]);
            // The sent message is the last row in the adapter.
            Comment sent = comments.getItem(comments.getCount() - 1);
            assertEquals(t[0], sent.getType());
            assertEquals(t[3], sent.getReferenceUxid());
            thread.finish();
        }
    }

    @Test
    public void aThreadPagesOlderOnScrollUpSendsAnImageCopiesDeletesOwnAndRatesTheShopWorker() throws Exception {
        EqiozMainActivity main = startMain();
        signIn(main);
        Intent intent = fromInbox(main, "PRODUCT");
        EqiozCommentProductActivity thread = Robolectric.buildActivity(EqiozCommentProductActivity.class, intent).setup().get();
        EqiozCommentAdapter comments = comments(thread);
        ListView list = (ListView) thread.findViewById(R.id.listView);
        waitFor("first page", () -> comments.getCount() == 10);
        // Row 9 is the last of the first page of ten.
        assertEquals("Iya kak, panen bulan ini.", comments.getItem(9).getText());

        // Scrolled to the top, the thread shows the older messages above.
        waitFor("older page", () -> {
            // The drag runs again on each poll until the count reaches 12, which means two older
            // messages were added.
            dragDown(list);
            return comments.getCount() == 12;
        });
        // Older messages go in at the top, so index 0 is the oldest one.
        assertEquals("Pertanyaan lama 1", comments.getItem(0).getText());

        // The star on a shop bubble rates that worker.
        View star = shown(list, c -> !c.getWorkerUxid().isEmpty()).findViewById(R.id.buttonRating);
        assertTrue("star on the shop's bubble", star.isShown());
        star.performClick();
        waitFor("rating form", () -> dialog() instanceof com.norritec.mymaterial.app.Dialog && dialog().isShowing());
        assertEquals("Rina Wulandari", ((TextView) dialog().findViewById(R.id.txtTitle)).getText().toString());
        click(dialogRoot(), "TUTUP");

        // A long press on the shop's text offers copying only.
        View shopRow = shown(list, c -> !c.getWorkerUxid().isEmpty());
        // getPositionForView maps the visible row back to its adapter position.
        Comment shop = comments.getItem(list.getPositionForView(shopRow));
        longPress(list, shopRow.findViewById(R.id.txtMessageLeft));
        // Someone else's message offers copying only, with no delete entry.
        assertEquals(List.of("Salin"), sheetTitles());
        sheetItem("Salin");
        ClipboardManager clipboard = (ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shop.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The customer sends a text by mistake and deletes it after saying YA.
        send(thread, "Salah kirim");
        View ownRow = shown(list, c -> c.getText().equals("Salah kirim"));
        Comment own = comments.getItem(list.getPositionForView(ownRow));
        // Own messages show their text in the right-hand view, the shop's in the left-hand one.
        longPress(list, ownRow.findViewById(R.id.txtMessageRight));
        sheetItem("Hapus");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting brings the count from 13 back to 12, and the comment's id is gone from the
        // adapter.
        waitFor("deleted", () -> comments.getCount() == 12);
        assertFalse(comments.exists(own.getUxid()));
        assertEquals("Pesan telah dihapus", ShadowToast.getTextOfLatestToast());

        // A picked image is sent to the thread.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        thread.findViewById(R.id.buttonAttach).performClick();
        // The attach button starts an activity for a result, whose intent is needed to send the
        // reply.
        Intent pick = shadowOf(thread).getNextStartedActivityForResult().intent;
        File png = temp.newFile("foto.png");
        // Writes a real 100×50 RGB PNG, so the picked file decodes as an image.
        ImageIO.write(new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(thread).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The image adds a 13th row, after the deleted message is gone.
        waitFor("image sent", () -> comments.getCount() == 13);
        assertFalse(comments.getItem(12).getImage().isEmpty());
        thread.finish();

        // Opened again, the thread shows its cached page at once, then the server's.
        EqiozCommentProductActivity again = Robolectric.buildActivity(EqiozCommentProductActivity.class, intent).create().get();
        EqiozCommentAdapter reopened = comments(again);
        assertEquals("Iya kak, panen bulan ini.", reopened.getItem(reopened.getCount() - 1).getText());
        waitFor("server page", () -> !reopened.getItem(reopened.getCount() - 1).getImage().isEmpty());
    }

    /** Opens the inbox, taps the thread of that type and returns the started intent. */
    private static Intent fromInbox(EqiozMainActivity main, String type) {
        menu(main, "Kotak Pesan Masuk");
        android.widget.ListView inbox = (android.widget.ListView) main.findViewById(R.id.listView);
        // The inbox must show all five threads before one is searched by type.
        waitFor("inbox", () -> inbox.getAdapter().getCount() == 5);
        for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
            if (type.equals(((Comment) inbox.getAdapter().getItem(i)).getType())) {
                inbox.performItemClick(null, i, i);
                // Returns on the first match; the intent is null if the tap started nothing.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no " + type + " thread");
    }

    private static EqiozCommentAdapter comments(Activity thread) {
        return (EqiozCommentAdapter) ((ListView) thread.findViewById(R.id.listView)).getAdapter();
    }

    private static void send(Activity thread, String text) {
        EqiozCommentAdapter comments = comments(thread);
        // The count is taken before sending, so the new row's index equals it.
        int count = comments.getCount();
        ((EditText) thread.findViewById(R.id.edtText)).setText(text);
        thread.findViewById(R.id.buttonSend).performClick();
        waitFor("sent " + text, () -> comments.getCount() == count + 1);
        assertEquals(text, comments.getItem(count).getText());
    }

    /** The first shown row whose comment matches. */
    private static View shown(ListView list, java.util.function.Predicate<Comment> which) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i of the list shows adapter position getFirstVisiblePosition() + i.
            if (which.test((Comment) list.getItemAtPosition(list.getFirstVisiblePosition() + i))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no such row shown");
    }

    /** A finger held on the view for longer than a long press. */
    private static void longPress(ListView list, View view) {
        int[] l = new int[2];
        int[] v = new int[2];
        list.getLocationInWindow(l);
        view.getLocationInWindow(v);
        // The view's centre in list coordinates: with the list at (0,100) and a 200×40 view at
        // (20,300), x = 20 − 0 + 100 = 120 and y = 300 − 100 + 20 = 220.
        float x = v[0] - l[0] + view.getWidth() / 2f;
        float y = v[1] - l[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the main looper 200 ms beyond the long-press timeout, so the press counts as long
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // The same down time t ties the UP event to the DOWN gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static GridView sheet() {
        // The bottom-sheet library's grid id inside the current dialog.
        return (GridView) dialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
    }

    private static List<String> sheetTitles() {
        GridView grid = sheet();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) grid.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    private static void sheetItem(String title) {
        // indexOf gives −1 when the sheet lacks the title, which the next line turns into a
        // failure.
        int position = sheetTitles().indexOf(title);
        assertTrue("sheet offers " + title, position >= 0);
        sheet().performItemClick(null, position, 0);
        idle();
    }
}
