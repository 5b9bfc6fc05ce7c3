/*
 * Converts between numeric strings, doubles, ints and BigDecimals, formats amounts with ',' or '.'
 * grouping, does BigDecimal-backed arithmetic and builds random ids. Parsing goes through strToDbl
 * and strToInt, which keep only digits and '-' around the first '.' and return 0 on unparseable
 * input. Display conversions pass through strSetDecimal, which truncates the fraction, and then
 * decimalBulat, which pads or drops it. The IND and Rupiah variants then swap ',' and '.' in the
 * finished string, and whole-number results round half down via doubleRemoveDecimal.
 */
package com.norritec.myutils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

public class StringFunc {


    /**
     * Concatenates the prefix, a random number of up to three digits and the Unix time in seconds;
     * leading zeros of the random part are lost, so prefix "TR" with random digits "047" gives
     * "TR47" followed by the seconds.
     */
    public static String generateId(String kode) {
        int randomDigit = getRandomNumber(3);


        return kode + String.valueOf(randomDigit) + getTimestampStr();

    }


    public static String getTimestampStr() {
        long unixTime = System.currentTimeMillis() / 1000L;
        return Long.toString(unixTime);
    }


    /**
     * The Locale.US DecimalFormat groups by three and keeps at most three fraction digits; only
     * the grouping symbol is replaced and the decimal point stays '.', so 1234567.25 with ','
     * gives "1,234,567.25".
     */
    public static String formatNumber(double dbl, char grouping_separator) {

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(grouping_separator);
        df.setDecimalFormatSymbols(symbols);

        return df.format(dbl);

    }


    public static String formatNumber(int i, char grouping_separator) {

        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(grouping_separator);
        df.setDecimalFormatSymbols(symbols);

        return df.format(i);

    }


    /**
     * Text before the first '.' keeps digits and '-', text after it keeps digits, and pieces after
     * a second '.' are dropped, so "1,234.56" becomes 1234.56; with no '.', every non-digit except
     * '-' is removed. Unparseable results, such as an empty string, print a stack trace and yield
     * 0.
     */
    private static double strToDbl(final String strVal) {

        double doubleNya = 0;
        String str;
        String[] strArryDot = strVal.split("\\.");
        if (strArryDot.length > 1) {

            String strVal1 = strArryDot[0];
            String strVal2 = strArryDot[1];

            strVal1 = strVal1.replaceAll("[^0-9-]+", "");
            strVal2 = strVal2.replaceAll("[^0-9]+", "");

            str = strVal1.trim() + "." + strVal2.trim();

        } else {

            str = strVal.replaceAll("[^0-9-]+", "").trim();

        }

        try {
            doubleNya = Double.parseDouble(str);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }
        return doubleNya;
    }



    /**
     * Strips grouping commas and currency symbols the same way strToDbl does, then hands the
     * cleaned text to strToDbl for parsing, so "$1,250.75" gives 1250.75.
     */
    public static double strUSDToDbl(final String strUSD) {

        double doubleNya;

        String str;

        String[] strArryComma = strUSD.split("\\.");

        if (strUSD.lastIndexOf('.') <= -1) {

            str = strUSD.replaceAll("[^0-9-]+", "");
        }
        else {

            if (strArryComma.length > 1) {

                String strVal1 = strArryComma[0];
                String strVal2 = strArryComma[1];

                strVal1 = strVal1.replaceAll("[^0-9-]+", "");
                strVal2 = strVal2.replaceAll("[^0-9]+", "");

                str = strVal1 + "." + strVal2;

            } else {

                str = strUSD.replaceAll("[^0-9-]+", "");

            }

        }

        doubleNya = strToDbl(str);

        return doubleNya;
    }


    // convert String to BigDecimal
    private static BigDecimal strToBd(final String strVal) {

        double dbl = strToDbl(strVal);
        final BigDecimal bd = new BigDecimal(dbl);

        return bd;
    }


    // convert String to int
    private static int strToInt(final String strVal) {

        int intNya = 0;
        String str;
        // Only the part before the first '.' is kept, so "12.9" gives 12 (truncation, not
        // rounding); empty text or a value outside int range prints a stack trace and gives 0.
        String[] strArryDot = strVal.split("\\.");

        if (strArryDot.length > 1) {

            String strVal1 = strArryDot[0];
            String strVal2 = strArryDot[1];

            strVal1 = strVal1.replaceAll("[^0-9-]+", "");
            strVal2 = strVal2.replaceAll("[^0-9]+", "");

            str = strVal1.trim();

        } else {

            str = strVal.replaceAll("[^0-9-]+", "").trim();

        }

        str = str.replaceAll("[^0-9-]+", "");

        try {

            intNya = Integer.parseInt(str);
        } catch (final NumberFormatException e) {
            e.printStackTrace();
        }

        return intNya;

    }


    public static String toStrUSD(final int intValue) {

        String str = formatNumber(intValue, ',');

        return decimalBulat(str);

    }

    // convert String to a rounded number String with ',' grouping
    public static String toStrUSD(String str) {

        double dbl = strToDbl(str);

        // Rounds to a whole number half down before grouping with ',', so "1234.5" gives "1,234"
        // and "1234.6" gives "1,235"; with no '.' left, decimalBulat returns the text unchanged.
        str = formatNumber(doubleRemoveDecimal(dbl), ',');

        return decimalBulat(str);

    }



    // convert Double to String
    public static String toStrUSD(final double dbl) {

        String str = formatNumber(doubleRemoveDecimal(dbl), ',');

        return decimalBulat(str);
    }


    public static String toStrUSD(final BigDecimal bd) {

        String str;
        double dbl = bd.doubleValue();

        str = formatNumber(doubleRemoveDecimal(dbl), ',');

        return decimalBulat(str);
    }



    public static String toStrIDR(String str) {

        double dbl = strToDbl(str);

        // Groups with '.' and skips decimalBulat, which would read those separators as a decimal
        // point; 1234567.6 gives "1.234.568".
        str = formatNumber(doubleRemoveDecimal(dbl), '.');

        return str;

    }


    // convert Double to String
    public static String toStrIDR(final double dbl) {

        return formatNumber(doubleRemoveDecimal(dbl), '.');
    }


    // Remove 2 decimal "00" places from String
    private static String decimalBulat(final String str) {
        String result = str;
        // Both parts lose non-digits, so "1,234.5" becomes "1234.50": a one-digit fraction is
        // padded to two, and an all-zero fraction is dropped, turning "12.00" into "12". Text
        // without a '.' is returned as is.
        String[] strArryDot = str.split("\\.");

        if (strArryDot.length > 1) {

            String strVal1 = strArryDot[0];
            String strVal2 = strArryDot[1];

            strVal1 = strVal1.replaceAll("[^0-9-]+", "");
            strVal2 = strVal2.replaceAll("[^0-9]+", "");

            strVal2 = strVal2.trim();

            if (strVal2.length() < 2) {
                strVal2 = strVal2 + "0";
            }

            result = strVal1 + "." + strVal2;

            int intVal2 = toInt(strVal2);

            if (intVal2 == 0) {
                result = strVal1;
            }


        }

        return result;

    }



    // convert int to String in 2 decimal places
    public static String toStr(final int intValue) {

        // An int string has no '.', so both helpers leave it unchanged and 1500 gives "1500".
        String str = String.valueOf(intValue);

        str = strSetDecimal(str, 2);

        return decimalBulat(str);

    }


    // convert String to String in the given decimal places
    public static String toStr(String str, final int dec) {

        str = strSetDecimal(str, dec);

        return decimalBulat(str);

    }


    // convert Double to String
    public static String toStr(final double dbl, final int dec) {

        // toPlainString avoids exponent notation; the fraction is then cut, not rounded, to dec
        // digits, so 2.999 with dec 2 gives "2.99" and 1.0 gives "1".
        String str = BigDecimal.valueOf(dbl).toPlainString();

        str = strSetDecimal(str, dec);

        return decimalBulat(str);
    }


    // convert Double to String in 2 decimal places
    public static String toStr(final double dbl) {

        String str = BigDecimal.valueOf(dbl).toPlainString();

        str = strSetDecimal(str, 2);

        return decimalBulat(str);
    }


    // convert Double to String
    public static String toStr(final BigDecimal bd, final int dec) {

        String str = String.valueOf(bd);

        str = strSetDecimal(str, dec);

        return decimalBulat(str);
    }


    // Swap ',' and '.' separators to Indonesian notation
    public static String toStrIND(final double dbl, final int dec) {

        // The X placeholder keeps converted commas from being turned back by the '.'-to-',' step;
        // 1234.5 with dec 2 gives "1234.50" and then "1234,50".
        return toStr(dbl, dec).replace(",", "X").replace(".", ",").replace("X", ".");

    }


    public static String toStrIND(final String str, final int dec) {

        return toStr(str, dec).replace(",", "X").replace(".", ",").replace("X", ".");

    }


    public static String toStrIND(final double dbl) {

        return toStr(dbl).replace(",", "X").replace(".", ",").replace("X", ".");

    }


    public static String toRupiah(final double dbl) {

        // toStrUSD yields a rounded whole number with ',' grouping, so the swap gives '.'
        // grouping: 1234567.4 becomes "1,234,567" and then "1.234.567".
        return toStrUSD(dbl).replace(",", "X").replace(".", ",").replace("X", ".");

    }



    public static double toDbl(final int intVal) {

        return strToDbl(String.valueOf(intVal));

    }



    // Convert String to double
    public static double toDbl(final String str) {
        return strToDbl(str);
    }


    // Convert double to double in decimal places
    public static double toDbl(final double dbl, final int dec) {
        // Truncates instead of rounding, so 2.349 with dec 2 gives 2.34.
        String str = BigDecimal.valueOf(dbl).toPlainString();

        str = strSetDecimal(str, dec);

        str = decimalBulat(str);

        return strToDbl(str);

    }


    // Convert double to double in decimal places
    public static double toDbl(final BigDecimal bd, final int dec) {

        String str = String.valueOf(bd);

        str = strSetDecimal(str, dec);

        str = decimalBulat(str);

        return strToDbl(str);

    }



    // Convert String to int
    public static int toInt(final String str) {
        // intValue truncates the parsed double toward zero, so "12.9" gives 12 and "-3.7" gives
        // -3, unlike toInt(double), which rounds.
        final BigDecimal bd = strToBd(str);
        return bd.intValue();
    }


    // Convert double to an int


    public static int toInt(final double dbl) {

        BigDecimal bd = new BigDecimal(dbl);
        // HALF_DOWN sends exact ties toward zero: 2.5 gives 2, 2.6 gives 3, and -2.5 gives -2.
        bd = bd.setScale(0, RoundingMode.HALF_DOWN);

        return bd.intValue();
    }

    // Convert BigDecimal to an int
    public static int toInt(BigDecimal bd) {
        bd = bd.setScale(0, RoundingMode.HALF_DOWN);
        return bd.intValue();
    }



    // Perkalian

    public static BigDecimal diKali(final BigDecimal nilai, final BigDecimal x) {

        BigDecimal bd;

        bd = nilai.multiply(x);

        return bd;

    }


    // Pengurangan

    public static BigDecimal diKurangi(final BigDecimal nilai, final BigDecimal pengurang) {

        BigDecimal bd;

        bd = nilai.subtract(pengurang);

        return bd;

    }



    // Penambahan

    public static BigDecimal diTambah(final BigDecimal nilai, final BigDecimal penambah) {

        BigDecimal bd;

        bd = nilai.add(penambah);

        return bd;

    }



    // Pembagian

    public static double diBagi(final double nilaiDbl, final double pembagiDbl) {

        BigDecimal nilai = new BigDecimal(nilaiDbl);

        BigDecimal pembagi = new BigDecimal(pembagiDbl);

        // The quotient is rounded to eight places, so 1 / 3 gives 0.33333333; a zero divisor makes
        // divide throw ArithmeticException.
        BigDecimal bd = nilai.divide(pembagi, 8, RoundingMode.HALF_DOWN);

        return bd.doubleValue();

    }


    // Perkalian

    public static double diKali(final double nilaiDbl, final double xDbl) {

        // The product is computed exactly on the doubles' binary values and rounded only once, by
        // doubleValue.
        BigDecimal nilai = new BigDecimal(nilaiDbl);

        BigDecimal x = new BigDecimal(xDbl);

        BigDecimal bd = nilai.multiply(x);

        return bd.doubleValue();

    }



    // Pengurangan

    public static double diKurangi(final double nilaiDbl, final double pengurangDbl) {

        BigDecimal nilai = new BigDecimal(nilaiDbl);

        BigDecimal pengurang = new BigDecimal(pengurangDbl);

        BigDecimal bd = nilai.subtract(pengurang);

        return bd.doubleValue();

    }


    // Penambahan

    public static double diTambah(final double nilaiDbl, final double penambahDbl) {

        BigDecimal nilai = new BigDecimal(nilaiDbl);

        BigDecimal penambah = new BigDecimal(penambahDbl);

        BigDecimal bd = nilai.add(penambah);

        return bd.doubleValue();

    }


    // Sum of the numeric values of the characters

    public static int textToInt(String textStr) {

        int intNya = 0;

        int x = 0;
        char[] ch = textStr.toCharArray();
        for (char cd : ch) {
            // getNumericValue gives digits their value, letters 10 to 35 and -1 for characters
            // without a numeric value, so "A1" sums to 11 and a space subtracts 1.
            int cInt = Character.getNumericValue(cd);
            x += cInt;
        }

        intNya = x;

        return intNya;

    }


    // Generate Random Number by Length size
    public static int getRandomNumber(int sizeOfRandomString)
    {
        String ALLOWED_CHARACTERS = "0123456789";
        Random random = new Random();

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < sizeOfRandomString; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }

        String myRandom = sb.toString();

        // Digits are uniform, but strToInt drops leading zeros, so "007" gives 7; a size of 0
        // parses "" and gives 0, and ten or more digits can exceed int range and also give 0.
        return strToInt(myRandom);

    }


    // Remove Decimal from double
    public static double doubleRemoveDecimal(double d) {
        // Uses the exact binary value and then rounds half down: 0.5 gives 0, 1.5 gives 1, and
        // 1.51 gives 2.
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(0, RoundingMode.HALF_DOWN);
        return bd.doubleValue();

    }


    // Set the number of decimal places of a string
    private static String strSetDecimal(final String str, int dec) {

        String doubleStr;

        String[] strArryDot = str.split("\\.");

        if (strArryDot.length > 1) {

            String strVal1 = strArryDot[0];
            String strVal2 = strArryDot[1];

            // Only shortens the fraction and never pads or rounds: "3.14159" with dec 2 gives
            // "3.14", while "3.1" stays "3.1" for decimalBulat to pad.
            if (strVal2.length() > dec) {

                strVal2 = strVal2.substring(0, dec);

            }

            doubleStr = strVal1 + "." + strVal2;

        } else {

            doubleStr = str.trim();

        }

        return doubleStr;

    }


}
