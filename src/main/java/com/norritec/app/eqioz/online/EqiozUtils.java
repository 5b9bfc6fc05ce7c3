/*
 * Reads small text files from the app's assets to get the account email and a theme color. Each
 * has a built-in default. It also derives darker shades from a color string. getAccountEmail and
 * getColor both go through readAssetsFile, which returns an empty string when the file can't be
 * read, so a missing asset falls back to the default. The shade helpers take any string
 * Color.parseColor accepts, such as the one getColor returns, and scale each channel by a fixed
 * factor.
 */
package com.norritec.app.eqioz.online;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EqiozUtils {

    /**
     * Uses email.txt only when its joined contents match the platform email pattern. An empty,
     * missing or malformed file gives the default address.
     */
    public static String getAccountEmail(Context context) {
        String mReturnString = "shopapp@mail.example";
        String email = readAssetsFile("email.txt", context);

        if (isValidEmail(email)) {
            mReturnString = email;
        }

        return mReturnString;
    }

    /**
     * Any non-empty color.txt is used without validation, so a bad value only surfaces when a
     * helper below parses it and Color.parseColor throws IllegalArgumentException. Trimming drops
     * stray spaces around the value.
     */
    public static String getColor(Context context) {
        String mReturnString = "#00695C";
        String color = readAssetsFile("color.txt", context);

        if (!TextUtils.isEmpty(color)) {
            mReturnString = color;
        }

        return mReturnString.trim();
    }

    public static int getColorPrimary(String color) {

        return Color.parseColor(color);
    }

    /**
     * Multiplies each channel by 0.7 and truncates, so red 200, green 100, blue 60 become 140, 70,
     * 42. The result is always opaque because Color.rgb sets full alpha and any input alpha is
     * lost. The methods below differ only in the factor.
     */
    public static int getColorPrimaryDark(String color) {

        int colorP;

        colorP = Color.parseColor(color);

        return Color.rgb((int) (Color.red(colorP) * 0.7),
                (int) (Color.green(colorP) * 0.7),
                (int) (Color.blue(colorP) * 0.7));
    }

    /**
     * Factor 0.9, so this shade stays closer to the input than getColorPrimaryDark: a channel of
     * 200 becomes 180.
     */
    public static int getColorPrimaryDarker(String color) {

        int colorP;

        colorP = Color.parseColor(color);

        return Color.rgb((int) (Color.red(colorP) * 0.9),
                (int) (Color.green(colorP) * 0.9),
                (int) (Color.blue(colorP) * 0.9));
    }

    /**
     * Factor 0.3: a channel of 200 becomes 60.
     */
    public static int getColorPrimaryBlack(String color) {

        int colorP;

        colorP = Color.parseColor(color);

        return Color.rgb((int) (Color.red(colorP) * 0.3),
                (int) (Color.green(colorP) * 0.3),
                (int) (Color.blue(colorP) * 0.3));
    }

    /**
     * Factor 0.1: a channel of 200 becomes 20.
     */
    public static int getColorPrimaryBlacker(String color) {

        int colorP;

        colorP = Color.parseColor(color);

        return Color.rgb((int) (Color.red(colorP) * 0.1),
                (int) (Color.green(colorP) * 0.1),
                (int) (Color.blue(colorP) * 0.1));
    }

    /**
     * Factor 0.5: a channel of 200 becomes 100.
     */
    public static int getColorAccent(String color) {

        int colorP;

        colorP = Color.parseColor(color);

        return Color.rgb((int) (Color.red(colorP) * 0.5),
                (int) (Color.green(colorP) * 0.5),
                (int) (Color.blue(colorP) * 0.5));
    }

    private static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Reads the named asset line by line and concatenates the lines without separators, so a file
     * holding "a" and "b" on two lines yields "ab". Any exception while opening or reading is
     * caught, and the text gathered up to that point is returned. That text is empty if the file
     * could not be opened.
     */
    private static String readAssetsFile(String filename, Context context) {


        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {

            fIn = context.getResources().getAssets().open(filename);


            isr = new InputStreamReader(fIn);
            input = new BufferedReader(isr);

            String line;
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }

        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Closing sits in finally so the streams are released whether or not reading
            // succeeded. Each null check covers a failure that happened before that stream was
            // created.
            try {
                if (isr != null) {
                    isr.close();
                }

                if (fIn != null) {
                    fIn.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (Exception e2) {
                e2.getMessage();
            }
        }

        return returnString.toString();

    }
}
