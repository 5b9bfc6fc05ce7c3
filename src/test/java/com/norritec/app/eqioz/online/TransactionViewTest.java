/*
 * Drives the order screens under Robolectric. The main activity is signed in, its Data Order list
 * is opened, and an order row is tapped. The intent captured from that tap then builds the
 * transaction view activity. One test checks the view's fields, its total and the comment thread
 * it opens. The other resets the shop before the view loads, then hands the view's result back to
 * the list fragment so the list drops the order.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norritec.app.eqioz.online.model.Transaction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import shopstub.ShopServer;

public class TransactionViewTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in, opens Data Order and taps the row of that order number; returns the intent. */
    private static ShadowActivity.IntentForResult openOrder(EqiozMainActivity activity, String number) {
        signIn(activity);
        menu(activity, "Data Order");
        ListView orders = (ListView) activity.findViewById(R.id.listView);
        // The test waits for both rows so the loop sees the whole list. It clicks every row whose
        // order number matches, passing the position as the id. If no row matches, nothing is
        // clicked and no started activity is recorded.
        waitFor("orders", () -> orders.getAdapter().getCount() == 2);
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            if (number.equals(((Transaction) orders.getAdapter().getItem(i)).getOrderNumber())) {
                orders.performItemClick(null, i, i);
            }
        }
        // This reads the recorded start for result and takes it off the queue, so a later call
        // would not see it again.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aTappedOrderShowsItsLinesAndTotalAndOpensItsThread() {
        EqiozMainActivity activity = startMain();
        ShadowActivity.IntentForResult started = openOrder(activity, "2406010002");
        // The list must start the view for a result with this code. The second test hands the same
        // code back to the fragment.
        assertEquals(66666, started.requestCode);
        // Building from the captured intent gives the view the extras that the list put on it.
        EqiozTransactionViewActivity view = Robolectric.buildActivity(EqiozTransactionViewActivity.class, started.intent).setup().get();
        // The view fills in after loading, so the other fields are read only once the order number
        // shows.
        waitFor("transaction", () -> text(view, R.id.txtOrderNumber).equals("Nomor 2406010002"));
        assertEquals("INV/20240601/0002", text(view, R.id.txtCode));
        assertEquals(2, ((ListView) view.findViewById(R.id.listView)).getAdapter().getCount());
        // 1 x 68.000 less 10% and 10 x 3.500 less 500, plus 15.000 shipping.
        assertEquals("Total Rp. 106.200", text(view, R.id.txtTotal));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layBank).getVisibility());

        view.findViewById(R.id.buttonCommentOrder).performClick();
        // The view starts the thread as a plain activity, not for a result, so it is read with
        // getNextStartedActivity.
        Intent thread = shadowOf(view).getNextStartedActivity();
        assertEquals(EqiozCommentOrderActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("TRS_02", thread.getStringExtra("transaction_uxid"));
        assertEquals("transaction_view", thread.getStringExtra("run_from"));
    }

    @Test
    public void anOrderTheServerNoLongerHasLeavesTheList() {
        EqiozMainActivity activity = startMain();
        ShadowActivity.IntentForResult started = openOrder(activity, "2406010002");
        // The shop starts over from its seed: this session and its orders are gone for it.
        ShopServer.reset();
        EqiozTransactionViewActivity view = Robolectric.buildActivity(EqiozTransactionViewActivity.class, started.intent).setup().get();
        // The view finishes itself when the order cannot be loaded, and sets a result naming the
        // order to delete.
        waitFor("finish", view::isFinishing);
        Intent result = shadowOf(view).getResultIntent();
        assertEquals("TRS_02", result.getStringExtra("delete"));

        Fragment orders = activity.getFragmentManager().findFragmentById(R.id.content);
        // The view was built apart from the main activity, so its result is handed to the list
        // fragment directly with the original request code.
        orders.onActivityResult(started.requestCode, shadowOf(view).getResultCode(), result);
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Two rows less the deleted TRS_02 leave only TRS_03.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TRS_03", ((Transaction) list.getAdapter().getItem(0)).getUxid());
    }
}
