package com.norritec.myutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringFuncTest {

    @Test
    public void largeAmountsKeepTheirDigits() {
        // Ten million and more print in scientific notation as a plain double string.
        assertEquals("12345678.90", StringFunc.toStr(12345678.9));
        assertEquals("50000000", StringFunc.toStr(5e7, 2));
        assertEquals(12345678.9, StringFunc.toDbl(12345678.987, 1), 0);
    }
}
