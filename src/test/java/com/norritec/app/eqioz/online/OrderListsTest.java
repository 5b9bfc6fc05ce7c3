/*
 * Signs in and walks the four order lists reachable from the menu, checking the first row's id,
 * the search box, a shipping row's code text and paging in the order history. A second test signs
 * up a new customer from the login dialog and expects the empty image and no rows. open is the
 * shared entry point: it picks the menu entry and blocks until the adapter holds the expected
 * count, so the asserts that follow read a loaded list. The list helper looks the view up again on
 * each call, so it always returns the current screen's list.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.model.Transaction;

import org.junit.Test;

public class OrderListsTest extends AppTest {

    private static ListView list(EqiozMainActivity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static String first(EqiozMainActivity activity) {
        return ((Transaction) list(activity).getAdapter().getItem(0)).getUxid();
    }

    /** Opens a list from the menu and waits for its rows. */
    private static ListView open(EqiozMainActivity activity, String title, int rows) {
        menu(activity, title);
        ListView list = list(activity);
        waitFor(title, () -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void eachListShowsItsOrdersSearchesAndPages() {
        EqiozMainActivity activity = startMain();
        signIn(activity);
        open(activity, "Data Order", 2);
        assertEquals("TRS_03", first(activity));
        // With two rows loaded, the empty image must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.imageEmpty).getVisibility());

        // Typed on while the first search runs: the list ends up matching the box.
        TextView search = (TextView) activity.findViewById(R.id.edtSearch);
        // Setting a one-character text and then the full text straight after models fast typing;
        // only the final text's result may remain, which here is one row.
        search.setText("0");
        search.setText("0005");
        waitFor("search", () -> list(activity).getAdapter().getCount() == 1);
        // Clearing the box must bring back both orders.
        search.setText("");
        waitFor("all again", () -> list(activity).getAdapter().getCount() == 2);

        open(activity, "Data Tagihan", 1);
        assertEquals("TRS_04", first(activity));
        ListView shipping = open(activity, "Data Pengiriman", 1);
        View row = shipping.getAdapter().getView(0, null, shipping);
        assertEquals("RESI JNE0123456789", ((TextView) row.findViewById(R.id.txtCode)).getText().toString());

        // Eleven finished orders: the server gives ten a page, the eleventh comes on scrolling down.
        ListView history = open(activity, "Riwayat Order", 10);
        // Position 9 is the last of the first ten rows, and reaching it should fetch the next
        // page, taking the count from 10 to 11.
        history.smoothScrollToPosition(9);
        waitFor("next page", () -> history.getAdapter().getCount() == 11);
    }

    @Test
    public void aNewCustomerSeesTheEmptyImage() {
        EqiozMainActivity activity = startMain();
        menu(activity, "Data Tagihan");
        // The login dialog's DAFTAR button leads to the sign-up form that is filled in below.
        click(dialogRoot(), "DAFTAR");
        Dialog signUp = dialog();
        type(signUp, R.id.edtEmail, "ani@mail.example");
        type(signUp, R.id.edtPassword, "rahasia2");
        type(signUp, R.id.edtRealname, "Ani Lestari");
        click(signUp.getWindow().getDecorView(), "OK");
        // The null check is needed because the empty image belongs to the screen loaded after
        // sign-up, which may not exist yet when polling starts.
        waitFor("empty image", () -> activity.findViewById(R.id.imageEmpty) != null
                && activity.findViewById(R.id.imageEmpty).getVisibility() == View.VISIBLE);
        assertEquals("Data Tagihan", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(0, list(activity).getAdapter().getCount());
    }
}
