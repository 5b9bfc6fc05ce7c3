package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.mymaterial.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class CustomerServiceListTest extends AppTest {

    /** The customer uses the touch screen. */
    @Before
    public void touch() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void theCustomerServiceListShowsEachPersonWithTheirRating() {
        EqiozMainActivity main = startMain();
        signIn(main);
        menu(main, "Layanan Pelanggan");
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        waitFor("people", () -> grid.getChildCount() == 3);
        String[] names = {"Rina Wulandari", "Agus Pratama", "Sari Dewi"};
        float[] ratings = {4.5f, 4f, 0f};
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder tile = grid.findViewHolderForAdapterPosition(i);
            assertEquals(names[i], ((TextView) tile.itemView.findViewById(R.id.name)).getText().toString());
            assertEquals(ratings[i], ((RatingBar) tile.itemView.findViewById(R.id.ratingBar)).getRating(), 0f);
        }
    }

    @Test
    public void theCustomerInfoFeedShowsTheNewestAndOlderOnScrollUp() {
        EqiozMainActivity main = startMain();
        menu(main, "Informasi Pelanggan");
        ListView feed = (ListView) main.findViewById(R.id.listView);
        waitFor("feed", () -> feed.getCount() == 10);
        assertEquals("Terima kasih telah berbelanja di Toko Sinar Jaya.", ((Comment) feed.getItemAtPosition(9)).getText());
        waitFor("older", () -> {
            dragDown(feed);
            return feed.getCount() == 11;
        });
        assertEquals("INF_01", ((Comment) feed.getItemAtPosition(0)).getUxid());
    }

    /** A finger drag from the top of the list downwards, which scrolls it up. */
    private static void dragDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 5 + i * list.getHeight() / 12f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 5 + 10 * list.getHeight() / 12f, 0));
    }
}
