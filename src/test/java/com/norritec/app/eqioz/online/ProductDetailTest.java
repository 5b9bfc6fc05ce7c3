/*
 * Exercises the product dialog opened from the wholesale grid: its fields and photo slider, and
 * the BELI cart dialog with its amount rule and saved cart count. It also covers TANYA, which is
 * gated by login and opens the product thread whose card reopens the product with no actions, and
 * a photo that enlarges and saves to a file, plus copying the detail text. The helpers share one
 * pattern: openDetail returns the dialog shown after tapping the first grid image, next waits for
 * a newer dialog of the library's Dialog type, and popup checks and taps the first entry of the
 * latest popup menu. Steps read the current dialog, so each one must wait for the right dialog
 * before reading its views.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.norritec.myutils.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import widget.SliderLayout;

public class ProductDetailTest extends AppTest {

    /** Opens Produk Grosir and taps the first product's image: Mi Instan Goreng (Dus). */
    private static Dialog openDetail(EqiozMainActivity activity) {
        menu(activity, "Produk Grosir");
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The child count check is needed because findViewHolderForAdapterPosition returns null
        // until the grid has laid out its rows.
        waitFor("grid", () -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() > 0);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        idle();
        return dialog();
    }

    /** Waits for a dialog other than the one given and returns it. */
    private static Dialog next(Dialog shown) {
        // dialog() is read again on each poll, and the instanceof check limits the match to that
        // library's Dialog type.
        waitFor("next dialog", () -> dialog() != shown && dialog().isShowing()
                && dialog() instanceof com.norritec.mymaterial.app.Dialog);
        return dialog();
    }

    /** Taps the popup menu's entry of that title. */
    private static void popup(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Only item 0 is checked and tapped, so the expected entry must be the first in the menu.
        assertEquals(title, popup.getMenu().getItem(0).getTitle().toString());
        // The listener is invoked directly through the shadow instead of by a click on the menu
        // view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        idle();
    }

    @Test
    public void detailShowsPhotosPricesStockAndWholesaleAndBuyingSavesOrDropsTheLine() {
        EqiozMainActivity activity = startMain();
        signIn(activity);
        Dialog detail = openDetail(activity);
        assertEquals("Mi Instan Goreng (Dus)", text(detail, R.id.txtProductName));
        assertEquals("110.000", text(detail, R.id.txtProductPrice));
        // Matches a 5 percent discount: 110.000 × 0.95 = 104.500.
        assertEquals("104.500", text(detail, R.id.txtProductPriceAfterDiscount));
        assertEquals("5", text(detail, R.id.txtDiscount));
        assertEquals("15", text(detail, R.id.txtStock));
        assertEquals("1 dus = 40 bungkus", text(detail, R.id.txtInfoGrosir));
        SliderLayout slider = (SliderLayout) detail.findViewById(R.id.slider);
        waitFor("photos", () -> slider.getVisibility() == View.VISIBLE);
        // Three indicator dots mean the slider received three photos.
        assertEquals(3, slider.getPagerIndicator().getChildCount());
        // The single-image view is hidden once the slider is shown.
        assertEquals(View.GONE, detail.findViewById(R.id.imageView).getVisibility());

        // BELI opens the cart line; an amount of 0 is not saved, 2 is.
        click(detail.getWindow().getDecorView(), "BELI");
        Dialog cart = next(detail);
        assertEquals("Mi Instan Goreng (Dus)", text(cart, R.id.txtProductName));
        assertEquals("1", text(cart, R.id.edtCrtAmount));
        // An amount of 0 is refused: after half a second the cart dialog must still be open.
        type(cart, R.id.edtCrtAmount, "0");
        click(cart.getWindow().getDecorView(), "SIMPAN");
        settle(500);
        assertTrue(cart.isShowing());
        type(cart, R.id.edtCrtAmount, "2");
        click(cart.getWindow().getDecorView(), "SIMPAN");
        waitFor("saved", () -> !cart.isShowing());
        assertEquals("Pemesanan telah disimpan ke keranjang belanja", ShadowToast.getTextOfLatestToast());
        // Saving also closes the detail dialog, so the second part has to open it again.
        assertFalse(detail.isShowing());
        // The stored cart count equals the saved amount of 2.
        assertEquals(2, new AppSettings(activity).getInteger("cart_count", 0));

        // BATAL drops the line again: the next BELI starts a new line of 1.
        detail = openDetail(activity);
        click(detail.getWindow().getDecorView(), "BELI");
        Dialog again = next(detail);
        // The saved line is found again, so the amount starts at 2 and not at 1.
        assertEquals("2", text(again, R.id.edtCrtAmount));
        click(again.getWindow().getDecorView(), "BATAL");
        waitFor("dropped", () -> !again.isShowing());
        click(detail.getWindow().getDecorView(), "BELI");
        // After BATAL removes the line, BELI starts a fresh line with an amount of 1.
        assertEquals("1", text(next(detail), R.id.edtCrtAmount));
    }

    @Test
    public void tanyaAsksForLoginFirstThenOpensTheThreadWhoseCardShowsTheProduct() {
        EqiozMainActivity activity = startMain();
        Dialog detail = openDetail(activity);
        click(detail.getWindow().getDecorView(), "TANYA");
        // Without a login nothing is started; TANYA opens the login dialog instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog login = submitLogin(EMAIL, PASSWORD);
        waitFor("login", () -> !login.isShowing());

        // After the login the same button goes on to start the product thread.
        click(detail.getWindow().getDecorView(), "TANYA");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EqiozCommentProductActivity.class.getName(), intent.getComponent().getClassName());
        EqiozCommentProductActivity thread = Robolectric.buildActivity(EqiozCommentProductActivity.class, intent).setup().get();
        View card = thread.findViewById(R.id.card);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        idle();
        Dialog view = dialog();
        assertEquals("Mi Instan Goreng (Dus)", text(view, R.id.txtProductName));
        assertEquals("1 dus = 40 bungkus", text(view, R.id.txtInfoGrosir));
        // Opened from the thread it only shows the product: no actions.
        for (String action : new String[] {"TANYA", "TUTUP", "OK", "LAINNYA"}) {
            // findText returning null means no view with that label exists in the dialog.
            assertNull(action, findText(view.getWindow().getDecorView(), action));
        }
    }

    @Test
    public void aPhotoOpensLargeAndSavesToAFileAndTheDetailCopiesToTheClipboard() {
        EqiozMainActivity activity = startMain();
        Dialog detail = openDetail(activity);
        SliderLayout slider = (SliderLayout) detail.findViewById(R.id.slider);
        waitFor("photos", () -> slider.getVisibility() == View.VISIBLE);
        // The slider library's own view pager id finds the page views that hold the photos.
        ViewGroup pager = (ViewGroup) detail.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        pager.getChildAt(0).performClick();
        idle();
        Dialog image = dialog();
        assertNotSame(detail, image);
        ImageView picture = (ImageView) image.findViewById(R.id.image);
        // Waits until a bitmap 200 pixels wide has been set on the enlarged view.
        waitFor("image", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 200);

        // Without the storage permission it is asked for and nothing is saved.
        picture.performClick();
        popup("Simpan Gambar");
        // Without the permission, saving requests WRITE_EXTERNAL_STORAGE and shows no toast.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The permission is granted at application level, and the same tap is repeated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picture.performClick();
        popup("Simpan Gambar");
        waitFor("saved", () -> ShadowToast.getTextOfLatestToast() != null);
        // The saved path is taken from the toast by stripping its fixed prefix, and the file at
        // that path must be non-empty.
        String saved = ShadowToast.getTextOfLatestToast().replace("Gambar telah disimpan ke ", "");
        assertTrue(saved.endsWith("/olshop/product_orange.png"));
        assertTrue(new File(saved).length() > 0);
        image.dismiss();

        detail.findViewById(R.id.txtProductDetail).performClick();
        popup("Salin");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the detail's raw HTML markup, tags included.
        assertEquals("<p>Satu dus isi 40 bungkus.</p>", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Dicopy ke Clipboard!", ShadowToast.getTextOfLatestToast());
    }
}
