package com.norritec.myutils;

/**
 * Wrapper class for the applications resources.
 */
public final class R
{
    /**
     * String resources.
     */
    public static final class string
    {
        /**
         * The resource id of the application name.
         */
        public static final int app_name = 0x7f080033;
    }
}
