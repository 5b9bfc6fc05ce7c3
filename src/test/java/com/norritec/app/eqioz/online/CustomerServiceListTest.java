/*
 * Checks two lists reached through the drawer menu: the signed-in customer service grid with each
 * person's name and star rating, and the customer info feed. The feed shows ten newest items and
 * loads one older item when dragged down from the top.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.mymaterial.widget.ListView;

import org.junit.Test;

public class CustomerServiceListTest extends AppTest {

    @Test
    public void theCustomerServiceListShowsEachPersonWithTheirRating() {
        EqiozMainActivity main = startMain();
        signIn(main);
        menu(main, "Layanan Pelanggan");
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerView);
        waitFor("people", () -> grid.getChildCount() == 3);
        String[] names = {"Rina Wulandari", "Agus Pratama", "Sari Dewi"};
        // Sari Dewi's 0 shows an empty rating bar.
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
        // The newest item sits at the bottom of the feed, at position 9 of 10.
        assertEquals("Terima kasih telah berbelanja di Toko Sinar Jaya.", ((Comment) feed.getItemAtPosition(9)).getText());
        waitFor("older", () -> {
            // The drag is repeated on every poll until the older item arrives, so a drag made
            // before the first page settles is retried.
            dragDown(feed);
            return feed.getCount() == 11;
        });
        // The older item is added at the top, so position 0 becomes INF_01.
        assertEquals("INF_01", ((Comment) feed.getItemAtPosition(0)).getUxid());
    }
}
