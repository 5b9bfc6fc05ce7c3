/*
 * Drives a signed-in customer through a whole order: buying two products from the Home grid,
 * editing and deleting cart lines, having the order refused without an address, adding the address
 * and ordering. After each step it checks the cart lines, the cart_count setting and the totals.
 * The last step checks that the new order heads the order list. The private helpers wait on the
 * latest dialog, because each tap opens a new form asynchronously.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.model.Cart;
import com.norritec.app.eqioz.online.model.Transaction;
import com.norritec.myutils.AppSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTest {

    /** Waits until the latest dialog is a shown form holding the view of that id. */
    private static Dialog form(String what, int id) {
        // The latest dialog can still be an earlier form, so the wait also requires the expected
        // view id; findViewById on a dialog without that view gives null.
        waitFor(what, () -> dialog() != null && dialog().isShowing() && dialog().findViewById(id) != null);
        return dialog();
    }

    /** Taps the image of the Home grid's product at that position and buys it as is. */
    private static void buy(EqiozMainActivity activity, int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // A view holder exists only once that many children are laid out, so without this wait
        // findViewHolderForAdapterPosition could return null.
        waitFor("products", () -> grid.getChildCount() > position);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
        // BELI on the product form opens a cart form, where the preset amount is saved unchanged
        // with SIMPAN.
        click(form("product", R.id.txtProductDetail).getWindow().getDecorView(), "BELI");
        Dialog add = form("cart form", R.id.edtCrtAmount);
        click(add.getWindow().getDecorView(), "SIMPAN");
        waitFor("saved", () -> !add.isShowing());
    }

    private static int cartCount(EqiozMainActivity activity) {
        // A default of -1 tells a missing count apart from an empty cart, which is stored as 0.
        return new AppSettings(activity).getInteger("cart_count", -1);
    }

    @Test
    public void aCustomerFillsTheCartSetsTheAddressAndOrders() {
        EqiozMainActivity activity = startMain();
        signIn(activity);
        buy(activity, 0);
        buy(activity, 1);

        shadowOf(activity).clickMenuItem(R.id.menu_cart);
        idle();
        assertEquals("Keranjang", String.valueOf(activity.getSupportActionBar().getTitle()));
        ListView lines = (ListView) activity.findViewById(R.id.listView);
        // Three lines: the seed cart's one line plus the two products just bought; the stored
        // cart_count must agree.
        waitFor("cart", () -> lines.getAdapter().getCount() == 3);
        assertEquals(3, cartCount(activity));
        // The bank list beside the cart shows two accounts.
        assertEquals(2, ((ListView) activity.findViewById(R.id.listViewBank)).getAdapter().getCount());

        // The seed's line, 2 kg of sugar at 15.500, becomes 3 kg.
        lines.performItemClick(null, 0, 0);
        // The item click opens the edit form asynchronously; idling the looper lets it show before
        // the wait below.
        idle();
        Dialog edit = form("edit form", R.id.edtCrtAmount);
        type(edit, R.id.edtCrtAmount, "3");
        click(edit.getWindow().getDecorView(), "SIMPAN");
        waitFor("amount", () -> !edit.isShowing());
        // 3 × 15,500 = 46,500, so the sale total follows the new amount at once.
        assertEquals(46500, ((Cart) lines.getAdapter().getItem(0)).getSaleTotal(), 0);

        // The last line goes.
        lines.performItemClick(null, 2, 2);
        idle();
        Dialog delete = form("edit form", R.id.edtCrtAmount);
        click(delete.getWindow().getDecorView(), "HAPUS");
        // HAPUS first asks for confirmation; the positive button of the latest alert confirms the
        // delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("delete", () -> lines.getAdapter().getCount() == 2);
        assertEquals(2, cartCount(activity));
        // 3 x 15.500 and the rice at 68.000 less 10%.
        assertEquals("Total Rp. 107.700", ((TextView) activity.findViewById(R.id.txtTotal)).getText().toString());

        // No address yet: the server refuses the order.
        click(activity.findViewById(R.id.content), "PESAN SEKARANG");
        // The refusal comes back as a toast, and the cart keeps both lines.
        waitFor("refusal", () -> "Alamat pengiriman belum diisi".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, lines.getAdapter().getCount());

        click(activity.findViewById(R.id.content), "ALAMAT PENGIRIMAN");
        Dialog shipping = form("shipping form", R.id.edtShippingRealname);
        type(shipping, R.id.edtShippingRealname, "Siti Aminah");
        type(shipping, R.id.edtShippingPhone, "081298765432");
        type(shipping, R.id.edtShippingAddress1, "Jl. Kenanga No. 7");
        click(shipping.getWindow().getDecorView(), "SIMPAN");
        waitFor("address", () -> !shipping.isShowing());
        // The summary joins name, phone and first address line with newlines.
        assertEquals("Siti Aminah\n081298765432\nJl. Kenanga No. 7", ((TextView) activity.findViewById(R.id.txtShipping)).getText().toString());

        click(activity.findViewById(R.id.content), "PESAN SEKARANG");
        waitFor("order", () -> lines.getAdapter().getCount() == 0);
        // Keeps only the digits of the success toast, which should equal the new order's number.
        String number = ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
        assertEquals(0, cartCount(activity));

        menu(activity, "Data Order");
        ListView orders = (ListView) activity.findViewById(R.id.listView);
        // The order list then holds three orders, with the new one first.
        waitFor("orders", () -> orders.getAdapter().getCount() == 3);
        assertEquals(number, ((Transaction) orders.getAdapter().getItem(0)).getOrderNumber());
    }
}
