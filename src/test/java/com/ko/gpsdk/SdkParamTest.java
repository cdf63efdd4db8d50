/*
 * Checks the two SdkParam classes, in gpsdk and in googleadmobsdk, on the same JSON. It covers
 * parsing, typed reads with defaults for missing keys, building an answer, and ExportMap. Input
 * that does not parse gives null from Parse and from ExportMap instead of an exception. The built
 * string keeps insertion order, which the exact-string assertions depend on.
 */
package com.ko.gpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The JSON that every bridge answer is built with, in both SdkParam classes. */
@RunWith(RobolectricTestRunner.class)
public class SdkParamTest {
    /**
     * The types are mixed so reads must convert: count is a string holding a number, amount is a
     * fraction and name is a number.
     */
    private static final String JSON = "{\"count\":\"12\",\"amount\":3.7,\"on\":true,\"name\":5}";

    @Test
    public void gpsdkParamReadsWritesAndDefaults() {
        assertNull(SdkParam.Parse("{not json"));
        SdkParam param = SdkParam.Parse(JSON);
        // GetInt turns the string 12 into 12, and on the next line truncates 3.7 to 3.
        assertEquals(12, param.GetInt("count"));
        assertEquals(3, param.GetInt("amount"));
        assertEquals(3.7, param.GetDouble("amount"), 0);
        // GetString turns the number 5 into the text 5.
        assertEquals("5", param.GetString("name"));
        assertEquals(true, param.GetBoolean("on"));
        // A missing key gives 0, 0.0, an empty string, 0L or false instead of an error.
        assertEquals(0, param.GetInt("missing"));
        assertEquals(0.0, param.GetDouble("missing"), 0);
        assertEquals("", param.GetString("missing"));
        assertEquals(0L, param.GetLong("missing"));
        assertFalse(param.GetBoolean("missing"));

        SdkParam built = new SdkParam();
        built.PutString("result", "Success");
        built.PutInt("code", 15);
        // 1 shifted left by 40 is 1099511627776, beyond int range, so this checks that the long is
        // written whole.
        built.PutLong("id", 1L << 40);
        built.PutDouble("rate", 0.5);
        built.PutBoolean("agree", true);
        assertEquals("{\"result\":\"Success\",\"code\":15,\"id\":1099511627776,\"rate\":0.5,\"agree\":true}", built.toString());

        // ExportMap turns a flat JSON object into a string map, and the unterminated array gives
        // null.
        assertEquals(Collections.singletonMap("a", "1"), SdkParam.ExportMap("{\"a\":\"1\"}"));
        assertNull(SdkParam.ExportMap("[1"));
    }

    @Test
    public void adParamReadsWritesAndDefaults() {
        assertNull(com.zenbevio.googleadmobsdk.SdkParam.Parse("{not json"));
        com.zenbevio.googleadmobsdk.SdkParam param = com.zenbevio.googleadmobsdk.SdkParam.Parse(JSON);
        assertEquals(12, param.GetInt("count"));
        assertEquals("5", param.GetString("name"));
        assertEquals(0, param.GetInt("missing"));
        assertEquals("", param.GetString("missing"));
        assertFalse(param.GetBoolean("missing"));

        com.zenbevio.googleadmobsdk.SdkParam built = new com.zenbevio.googleadmobsdk.SdkParam();
        built.PutString("result", "Error");
        built.PutInt("errorCode", 3);
        // NaN is not valid in JSON and leaves no rate key, and putting null for result removes the
        // earlier value, so only errorCode remains.
        built.PutDouble("rate", Double.NaN);
        built.PutString("result", null);
        assertEquals("{\"errorCode\":3}", built.toString());

        assertEquals(Collections.singletonMap("a", "1"), com.zenbevio.googleadmobsdk.SdkParam.ExportMap("{\"a\":\"1\"}"));
        assertNull(com.zenbevio.googleadmobsdk.SdkParam.ExportMap("[1"));
    }
}
