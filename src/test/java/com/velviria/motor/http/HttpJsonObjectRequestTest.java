/*
 * Checks the headers an HttpJsonObjectRequest carries: the stored token under the key
 * Authorization:Bearer, the language, the location, and a Valid-Gps flag that turns false once the
 * fix is two minutes old.
 */
package com.velviria.motor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velviria.motor.ScreenTest;
import com.velviria.motor.utils.MyPreference;
import com.velviria.motor.utils.TimeUtil;

import org.junit.Test;

import java.util.Map;

/** Job #7: the auth and device headers every request carries. */
public class HttpJsonObjectRequestTest extends ScreenTest {

    private Map<String, String> headers() throws Exception {
        // Only the URL is set; building the headers does not need the other three arguments.
        return new HttpJsonObjectRequest("https://api.motorshare.example/v1/user", null, null, null).getHeaders();
    }

    @Test
    public void headersCarryTheTokenAndAFreshFixIsValidButAStaleOneIsNot() throws Exception {
        MyPreference.getInstance(app).putToken("t1");
        Map<String, String> fresh = headers();
        assertEquals("t1", fresh.get("Authorization:Bearer"));
        assertEquals("zh-CN", fresh.get("Accept-Language"));
        assertEquals(String.valueOf(LAT), fresh.get("Lat"));
        // Gps-Time must lie within the last minute, and a fix that recent counts as valid.
        assertTrue(TimeUtil.getMillsExpend(fresh.get("Gps-Time")) < 60000);
        assertEquals("true", fresh.get("Valid-Gps"));

        setLocation(LAT, LNG, System.currentTimeMillis() - 120000);
        assertEquals("false", headers().get("Valid-Gps"));
    }
}
