/*
 * Follows a signed-in customer from the customer service list into a chat with one person. It
 * sends text (a blank message is not sent), sends a picked image and checks that the server
 * received it halved in size, then rates the person and reopens the form to see the saved rating.
 * Finally it checks that the inbox's customer service row carries the latest message. The chat
 * activity is built by hand from the intent the main activity started, because Robolectric records
 * started activities without launching them.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norritec.app.eqioz.online.adapter.EqiozCommentAdapter;
import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.mymaterial.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

public class CustServiceChatTest extends AppTest {

    /**
     * Holds the PNG that the image picker hands back; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void aCustomerChatsWithAPersonSendsTextAndAScaledImageAndRatesThem() throws Exception {
        EqiozMainActivity main = startMain();
        signIn(main);
        menu(main, "Layanan Pelanggan");
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Both counts are needed: three people in the adapter and three tiles laid out, so the
        // view holder below exists.
        waitFor("people", () -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        EqiozCommentCustServiceActivity chat = Robolectric.buildActivity(EqiozCommentCustServiceActivity.class, started).setup().get();
        assertEquals("Rina Wulandari", String.valueOf(chat.getSupportActionBar().getTitle()));
        ListView list = (ListView) chat.findViewById(R.id.listView);
        EqiozCommentAdapter thread = (EqiozCommentAdapter) list.getAdapter();
        // The thread opens with the two seed messages, the customer's question first.
        waitFor("thread", () -> thread.getCount() == 2);
        assertEquals("Halo, bisa kirim ke luar kota?", thread.getItem(0).getText());

        // An empty text is not sent.
        EditText edtText = (EditText) chat.findViewById(R.id.edtText);
        // Resetting the toast count makes the assertion below count only the toasts from these two
        // sends.
        ShadowToast.reset();
        edtText.setText("   ");
        chat.findViewById(R.id.buttonSend).performClick();
        edtText.setText("Ongkirnya ke Bekasi berapa?");
        chat.findViewById(R.id.buttonSend).performClick();
        waitFor("text sent", () -> thread.getCount() == 3);
        assertEquals("Ongkirnya ke Bekasi berapa?", thread.getItem(2).getText());
        // A sent text clears the field, and the blank send adds no row, so three rows remain after
        // one real send.
        assertEquals("", edtText.getText().toString());
        // Exactly one toast appears across the blank and the real send.
        assertEquals(1, ShadowToast.shownToastCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.buttonAttach).performClick();
        // The attach button starts a picker for a result with ACTION_GET_CONTENT; the test answers
        // it with the file's Uri, as a gallery would.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = temp.newFile("foto.png");
        // An 800 × 600 image; the upload read back from the image host is expected to be 400 ×
        // 300, half in each direction.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor("image sent", () -> thread.getCount() == 4);
        Comment image = thread.getItem(3);
        BufferedImage upload = ImageIO.read(new URL(EqiozConfig.APP_HOST_IMAGE_COMMENT + image.getImage()));
        assertEquals(400, upload.getWidth());
        assertEquals(300, upload.getHeight());

        // The person is rated from the star on their bubble; the form shows the saved rating.
        Dialog form = openRating(list);
        RatingBar stars = (RatingBar) form.findViewById(R.id.ratingBar);
        // The form opens with the seed rating of 4 stars.
        assertEquals(4f, stars.getRating(), 0f);
        stars.setRating(2f);
        type(form, R.id.edtReview, "Balasannya lambat.");
        click(form.getWindow().getDecorView(), "KIRIM");
        waitFor("rating saved", () -> !form.isShowing());
        // After the send, a thank-you toast shows and the form closes; reopening it must show the
        // 2 stars and the review just saved.
        assertEquals("Terima kasih atas penilaian Anda", ShadowToast.getTextOfLatestToast());
        Dialog again = openRating(list);
        assertEquals(2f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Balasannya lambat.", ((TextView) again.findViewById(R.id.edtReview)).getText().toString());
        again.dismiss();
        // Dismissing the rating form must not close the chat behind it.
        assertFalse("the chat stays open", chat.isFinishing());

        // The thread shows in the inbox with its latest message.
        chat.finish();
        // The chat is finished before going back to the main activity's inbox through its drawer
        // menu.
        menu(main, "Kotak Pesan Masuk");
        android.widget.ListView inbox = (android.widget.ListView) main.findViewById(R.id.listView);
        waitFor("inbox", () -> inbox.getAdapter().getCount() > 0);
        Comment row = null;
        // Scans every row and keeps the last one of type CUSTOMER_SERVICE.
        for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
            Comment c = (Comment) inbox.getAdapter().getItem(i);
            if (c.getType().equals("CUSTOMER_SERVICE")) {
                row = c;
            }
        }
        assertEquals("Rina Wulandari", row.getTitle());
        // The inbox row shares its uxid with the image just sent, so it stands for the thread's
        // newest message.
        assertEquals(image.getUxid(), row.getUxid());
    }

    /** Taps the star on the shop's bubble and waits for the rating form. */
    private static Dialog openRating(ListView list) {
        // Child i of the list shows adapter position getFirstVisiblePosition() + i; rows with a
        // non-empty worker uxid are the shop's bubbles, and the last such visible row's star is
        // used.
        View star = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!((Comment) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getWorkerUxid().isEmpty()) {
                star = list.getChildAt(i).findViewById(R.id.buttonRating);
            }
        }
        assertTrue("a star on the shop's bubble", star.isShown());
        star.performClick();
        // The rating form is a com.norritec.mymaterial.app.Dialog, which tells it apart from other
        // dialogs that are still latest.
        waitFor("rating form", () -> dialog() instanceof com.norritec.mymaterial.app.Dialog && dialog().isShowing());
        return dialog();
    }
}
