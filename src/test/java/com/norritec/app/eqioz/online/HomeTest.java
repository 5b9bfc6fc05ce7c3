/*
 * Opens the main activity and checks the Home screen: banner slider, discount and wholesale
 * strips, a ten-item product grid that loads four more only at the very bottom of the scroll view,
 * and the cart badge. The badge is found by scanning the cart menu icon's bitmap for one exact
 * colour, so it is absent signed out and appears after sign-in.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norritec.myutils.AppSettings;

import org.junit.Test;

import widget.SliderLayout;

public class HomeTest extends AppTest {

    /** Whether the cart icon the fragment drew carries the badge's red count panel. */
    static boolean badgeShown(EqiozMainActivity activity) {
        // The icon must be a BitmapDrawable, because the badge is drawn into a bitmap.
        Bitmap icon = ((BitmapDrawable) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_cart).getIcon()).getBitmap();
        for (int x = 0; x < icon.getWidth(); x++) {
            for (int y = 0; y < icon.getHeight(); y++) {
                // The pixel must match exactly, including the opaque alpha byte; a blended edge
                // pixel does not count.
                if (icon.getPixel(x, y) == 0xFFD32F2F) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int count(EqiozMainActivity activity, int id) {
        return ((RecyclerView) activity.findViewById(id)).getAdapter().getItemCount();
    }

    @Test
    public void homeShowsBannersStripsAndGridPagesOnAtTheBottomAndBadgesTheCart() {
        EqiozMainActivity activity = startMain();
        assertEquals("Toko Sinar Jaya", String.valueOf(activity.getSupportActionBar().getTitle()));

        SliderLayout slider = (SliderLayout) activity.findViewById(R.id.slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Two indicator dots mean two banners in the slider.
        assertEquals(2, slider.getPagerIndicator().getChildCount());
        assertTrue(slider.getCurrentSlider().getUrl().startsWith(EqiozConfig.APP_HOST_IMAGE_BANNER + "banner_"));
        assertEquals("Harga Diskon", ((TextView) activity.findViewById(R.id.txtProdukListDiscount)).getText().toString());
        assertEquals(6, count(activity, R.id.rcvProdukListDiscount));
        assertEquals("Harga Grosir", ((TextView) activity.findViewById(R.id.txtProdukListGrosir)).getText().toString());
        assertEquals(3, count(activity, R.id.rcvProdukListGrosir));
        waitFor("first page", () -> count(activity, R.id.recyclerView) == 10);

        // Scrolling short of the bottom asks for nothing; the bottom asks for the next page.
        NestedScrollView scroll = (NestedScrollView) activity.findViewById(R.id.nestedScrollView);
        // The deepest scroll offset is the content's height minus the viewport's.
        int bottom = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
        scroll.scrollTo(0, bottom / 2);
        // Half a second at mid-scroll lets any early page request show up as a changed count.
        settle(500);
        assertEquals(10, count(activity, R.id.recyclerView));
        scroll.scrollTo(0, bottom);
        // Reaching the bottom loads the next page, taking the grid from 10 to 14.
        waitFor("next page", () -> count(activity, R.id.recyclerView) == 14);

        // No badge count while signed out; Budi's open cart has one line.
        assertFalse(badgeShown(activity));
        signIn(activity);
        waitFor("badge", () -> badgeShown(activity));
        // Sign-in also stores the cart line count, 1 for this customer's open cart.
        assertEquals(1, new AppSettings(activity).getInteger("cart_count", 0));
    }
}
