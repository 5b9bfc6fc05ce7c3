/*
 * The first test walks three product screens, one table row each, checking the first page size,
 * the second page after scrolling to the end, a fast-typed search, a category picked during that
 * search, and a blank search that restores the category. The second test binds each of six card
 * adapters twice on one holder, first to an item with a picture and then to one without, and
 * checks that the default drawable replaces the earlier picture. pickCategory is shared by the
 * screens; it fails the test when the name is not offered.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.adapter.EqiozCustServiceRecyclerViewAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozProductDiscountRecyclerViewAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozProductEtalaseRecyclerViewAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozProductGrosirRecyclerViewAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozProductHomeDiscountRecyclerViewAdapter;
import com.norritec.app.eqioz.online.adapter.EqiozProductHomeRecyclerViewAdapter;
import com.norritec.app.eqioz.online.model.Category;
import com.norritec.app.eqioz.online.model.CustService;
import com.norritec.app.eqioz.online.model.Product;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ProductListsTest extends AppTest {

    /** Opens the category picker through the screen's button and taps the row of that name. */
    private static void pickCategory(EqiozMainActivity activity, String name) {
        activity.findViewById(R.id.buttonCategory).performClick();
        idle();
        Dialog picker = dialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // The picker must load all five categories before the name is searched; row 0 is always
        // the all-products entry.
        waitFor("categories", () -> list.getAdapter().getCount() == 5);
        assertEquals("SEMUA PRODUK", ((Category) list.getAdapter().getItem(0)).getName());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Category) list.getAdapter().getItem(i)).getName())) {
                // The position is passed as both position and id.
                list.performItemClick(null, i, i);
                idle();
                // Picking a category must close the picker.
                assertFalse(picker.isShowing());
                return;
            }
        }
        // Reached only when no row has that name.
        fail("no category " + name);
    }

    @Test
    public void eachListShowsSearchesFiltersByCategoryAndPagesOnAtItsEnd() {
        // menu title, first page, all products, a search and its hits, a category, its products
        // and the search's hits in it
        Object[][] screens = {
                {"Etalase", 10, 14, "sabun", 3, "MINUMAN", 4, 0},
                {"Produk Diskon", 6, 6, "mi", 3, "SEMBAKO", 2, 1},
                {"Produk Grosir", 3, 3, "sabun", 1, "MINUMAN", 1, 0}};
        // Example for the first row: Etalase shows 10 products, then 14 after paging; "sabun"
        // finds 3; MINUMAN holds 4, of which none match "sabun".
        EqiozMainActivity activity = startMain();
        for (Object[] s : screens) {
            menu(activity, (String) s[0]);
            assertEquals(s[0], String.valueOf(activity.getSupportActionBar().getTitle()));
            RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
            // (int) unboxes the Integer stored in the Object table.
            waitFor(s[0] + " list", () -> grid.getAdapter().getItemCount() == (int) s[1]);
            // The next page is asked for once the grid is scrolled to its end, not before.
            settle(500);
            assertEquals(s[1], grid.getAdapter().getItemCount());
            // Scrolls to the last loaded index, for example 9 for Etalase's ten rows.
            grid.scrollToPosition((int) s[1] - 1);
            waitFor(s[0] + " next page", () -> grid.getAdapter().getItemCount() == (int) s[2]);

            // Typed on while the first search runs: the list ends up matching the box.
            EditText search = (EditText) activity.findViewById(R.id.edtSearch);
            // The first letter is set and then the full word at once, so the later search must win
            // over the first.
            search.setText(((String) s[3]).substring(0, 1));
            search.setText((String) s[3]);
            waitFor(s[0] + " search", () -> grid.getAdapter().getItemCount() == (int) s[4]);

            // A category picked during a search narrows the search.
            pickCategory(activity, (String) s[5]);
            // The category button shows the chosen name.
            assertEquals(s[5], ((TextView) activity.findViewById(R.id.buttonCategory)).getText().toString());
            waitFor(s[0] + " search in category", () -> grid.getAdapter().getItemCount() == (int) s[7]);
            // A search of only spaces brings the category's list back from its first page.
            search.setText("  ");
            waitFor(s[0] + " category", () -> grid.getAdapter().getItemCount() == (int) s[6]);
            // The search box still holds only spaces, so returning to all products must give the
            // first page size s[1].
            pickCategory(activity, "SEMUA PRODUK");
            waitFor(s[0] + " all again", () -> grid.getAdapter().getItemCount() == (int) s[1]);
        }
    }

    @Test
    public void aCardReusedForAnItemWithoutAPictureShowsTheDefaultOne() {
        EqiozMainActivity activity = startMain();
        RecyclerView parent = (RecyclerView) activity.findViewById(R.id.recyclerView);
        Product pictured = new Product();
        pictured.setImage("product_red.png");
        // Index 0 has an image and index 1 has none; both adapters bind them in that order.
        ArrayList<Product> products = new ArrayList<>(Arrays.asList(pictured, new Product()));
        CustService photographed = new CustService();
        photographed.setPhoto("cs_rina.png");
        photographed.setRating("4");
        CustService plain = new CustService();
        // Both workers get a rating, but only the first has a photo.
        plain.setRating("0");
        RecyclerView.Adapter<?>[] adapters = {
                new EqiozProductHomeRecyclerViewAdapter(activity, products),
                new EqiozProductHomeDiscountRecyclerViewAdapter(activity, products),
                new EqiozProductEtalaseRecyclerViewAdapter(activity, products),
                new EqiozProductDiscountRecyclerViewAdapter(activity, products),
                new EqiozProductGrosirRecyclerViewAdapter(activity, products),
                new EqiozCustServiceRecyclerViewAdapter(activity, new ArrayList<>(Arrays.asList(photographed, plain)))};
        for (RecyclerView.Adapter adapter : adapters) {
            // View type 0 is passed for every adapter.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            // Binding the same holder to position 0 and then to position 1 models a card reused
            // for an item without a picture.
            adapter.bindViewHolder(holder, 0);
            adapter.bindViewHolder(holder, 1);
            ImageView image = (ImageView) holder.itemView.findViewById(R.id.image);
            // The customer-service adapter falls back to the customer_service drawable, and the
            // others to product_default.
            int picture = adapter instanceof EqiozCustServiceRecyclerViewAdapter ? R.drawable.customer_service : R.drawable.product_default;
            // getCreatedFromResId tells which resource the shown drawable came from; the adapter's
            // class name labels a failure.
            assertEquals(adapter.getClass().getSimpleName(), picture, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
