/*
 * Checks the defaults EqiozUtils gives when no assets are present, and the shades it derives from
 * a hex colour. The expected values fit each channel being scaled and rounded down, with alpha
 * dropped.
 */
package com.norritec.app.eqioz.online;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EqiozUtilsTest {

    @Test
    public void withoutAssetsTheDefaultsStand() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("shopapp@mail.example", EqiozUtils.getAccountEmail(context));
        assertEquals("#00695C", EqiozUtils.getColor(context));
    }

    @Test
    public void shadesScaleEachChannelAndDropAlpha() {
        assertEquals(Color.rgb(0, 105, 92), EqiozUtils.getColorPrimary("#00695C"));
        // With 0x69 = 105 and 0x5C = 92, the dark shade fits a factor of 0.7: 73.5 → 73 and 64.4 →
        // 64.
        assertEquals(Color.rgb(0, 73, 64), EqiozUtils.getColorPrimaryDark("#00695C"));
        assertEquals(Color.rgb(0, 94, 82), EqiozUtils.getColorPrimaryDarker("#00695C"));
        assertEquals(Color.rgb(0, 52, 46), EqiozUtils.getColorAccent("#00695C"));
        assertEquals(Color.rgb(0, 31, 27), EqiozUtils.getColorPrimaryBlack("#00695C"));
        // 0xFF × 0.1 = 25.5 → 25 per channel, and the 0x80 alpha is replaced by opaque, since
        // Color.rgb is fully opaque.
        assertEquals(Color.rgb(25, 25, 25), EqiozUtils.getColorPrimaryBlacker("#80FFFFFF"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnparsableColourThrows() {
        // A string that is not a colour raises IllegalArgumentException instead of producing a
        // shade.
        EqiozUtils.getColorPrimaryDark("green-ish");
    }
}
