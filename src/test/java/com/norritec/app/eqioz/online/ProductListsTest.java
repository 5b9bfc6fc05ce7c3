package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.model.Category;

import org.junit.Test;

public class ProductListsTest extends AppTest {

    /** Opens the category picker through the screen's button and taps the row of that name. */
    private static void pickCategory(EqiozMainActivity activity, String name) {
        activity.findViewById(R.id.buttonCategory).performClick();
        idle();
        Dialog picker = dialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        waitFor("categories", () -> list.getAdapter().getCount() == 5);
        assertEquals("SEMUA PRODUK", ((Category) list.getAdapter().getItem(0)).getName());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Category) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                idle();
                assertFalse(picker.isShowing());
                return;
            }
        }
        fail("no category " + name);
    }

    @Test
    public void eachListShowsSearchesFiltersByCategoryAndPagesOnAtItsEnd() {
        // menu title, first page, all products, a search and its hits, a category and its products
        Object[][] screens = {
                {"Etalase", 10, 14, "sabun", 3, "MINUMAN", 4},
                {"Produk Diskon", 6, 6, "mi", 3, "MAKANAN", 2},
                {"Produk Grosir", 3, 3, "sabun", 1, "MINUMAN", 1}};
        EqiozMainActivity activity = startMain();
        for (Object[] s : screens) {
            menu(activity, (String) s[0]);
            assertEquals(s[0], String.valueOf(activity.getSupportActionBar().getTitle()));
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
            waitFor(s[0] + " list", () -> grid.getAdapter().getItemCount() == (int) s[1]);
            // The next page is asked for once the grid is scrolled to its end, not before.
            settle(500);
            assertEquals(s[1], grid.getAdapter().getItemCount());
            grid.scrollToPosition((int) s[1] - 1);
            waitFor(s[0] + " next page", () -> grid.getAdapter().getItemCount() == (int) s[2]);

            EditText search = (EditText) activity.findViewById(R.id.edtSearch);
            search.setText((String) s[3]);
            waitFor(s[0] + " search", () -> grid.getAdapter().getItemCount() == (int) s[4]);
            // A search of only spaces brings the list back from its first page.
            search.setText("  ");
            waitFor(s[0] + " blank search", () -> grid.getAdapter().getItemCount() == (int) s[1]);

            pickCategory(activity, (String) s[5]);
            assertEquals(s[5], ((TextView) activity.findViewById(R.id.buttonCategory)).getText().toString());
            waitFor(s[0] + " category", () -> grid.getAdapter().getItemCount() == (int) s[6]);
            pickCategory(activity, "SEMUA PRODUK");
            waitFor(s[0] + " all again", () -> grid.getAdapter().getItemCount() == (int) s[1]);
        }
    }
}
