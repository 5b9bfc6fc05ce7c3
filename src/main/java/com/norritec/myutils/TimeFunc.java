/*
 * Formats epoch-second timestamps with SimpleDateFormat in the US locale, so digits stay Western
 * whatever the device language. It also builds codes that join a prefix with the current date.
 * Each call makes its own formatter, so no SimpleDateFormat instance is shared between threads.
 * The id and token helpers pass straight through to StringFunc.
 */
package com.norritec.myutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. A timestamp is in epoch seconds; dates are in the device's time zone.
 */
public class TimeFunc {

    public static int getTimestamp() {
        // Int seconds overflow once the count passes 2,147,483,647.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    private static String format(String pattern, int timestamp) {
        // Multiplying by 1000L widens to long first; in int arithmetic, timestamp * 1000 would
        // overflow for any present-day time.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timestamp * 1000L));
    }

    public static String getDay(int timestamp) {
        return format("dd", timestamp);
    }

    public static String getMonth(int timestamp) {
        return format("MM", timestamp);
    }

    public static String getYear(int timestamp) {
        return format("yyyy", timestamp);
    }

    public static String getDate(int timestamp) {
        return format("yyyy-MM-dd", timestamp);
    }

    public static String getDateTime(int timestamp) {
        return format("dd-MM-yyyy HH:mm", timestamp);
    }

    public static String generateId(String kode) {
        return StringFunc.generateId(kode);
    }

    public static String generateUxid(String kode) {
        return generateId(kode);
    }

    public static String generateCode(String kode) {
        return kode + "/" + format("yyyyMMdd", getTimestamp()) + "/" + StringFunc.getRandomNumber(6);
    }

    public static String generateNumber(String kode) {
        return kode + format("yyMMddHHmmss", getTimestamp());
    }

    public static String generateToken() {
        return generateId("TKN");
    }

}
