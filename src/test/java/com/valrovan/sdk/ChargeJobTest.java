/*
 * Drives valroVanCharge against the test server. An order request must carry the game's order id,
 * amount and ext; with Api's static sPaid flag off the charge fails with -1, and with it on the
 * game gets success and assist platforms get the same order. Charging before init must fail with
 * -104 and send no order.
 */
package com.valrovan.sdk;

import com.valrovan.official.open.Api;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChargeJobTest extends SdkTestBase {

    private void charge() {
        // Every test uses the same arguments (order cp1, amount 600, ext x=1), so the assertions
        // below can match them literally.
        activity.sdk.valroVanCharge(activity, "cp1", "Gems", 600, "s1", "Hero", "10", true, "x=1", activity.chargeListener);
    }

    /** Turns the billing stand-in's private paid flag, which only tests may change. */
    private static void setPaid(boolean paid) throws ReflectiveOperationException {
        // sPaid is static, so it is written with a null target; it outlives a single test, which
        // is why callers reset it in finally.
        Field flag = Api.class.getDeclaredField("sPaid");
        flag.setAccessible(true);
        flag.setBoolean(null, paid);
    }

    @Test
    public void chargeOrdersThenThePlatformPaysUnpaid() {
        initSdk();
        charge();
        StubServer.Recorded order = request("/api/order");
        assertEquals("cp1", order.body.get("cp_order_id").getAsString());
        assertEquals(600, order.body.get("amount").getAsLong());
        assertEquals("x=1", order.body.get("ext").getAsString());
        // The order itself succeeds; the failure comes afterwards, from the platform reporting the
        // payment as not made.
        assertEquals("charge onFailure -1 unpaid", callback("charge onFailure"));
    }

    @Test
    public void paidChargeTellsTheGameAndTheAssistPlatforms() throws Exception {
        List<String> paid = new ArrayList<>();
        AssistSdkManager.getInstance(activity).setWrapper("rec", new ThirdAssistPlatformWrapper() {
            @Override
            public void onPay(android.app.Activity a, JSONObject payInfo) {
                // Records what an assist platform receives, as "orderId amount", to compare with
                // the game's own callback.
                paid.add(payInfo.optString("order_id") + " " + payInfo.optString("amount"));
            }
        });
        setPaid(true);
        try {
            initSdk();
            charge();
            String success = callback("charge onSuccess");
            // The order id comes from the server as o followed by digits, e.g. "charge onSuccess
            // amount=600 id=o17".
            assertTrue(success, success.matches("charge onSuccess amount=600 id=o\\d+"));
            // Takes the id from the success text, e.g. o17, and expects exactly one assist call
            // "[o17 600]", proving both sides saw the same order.
            assertEquals("[" + success.substring(success.indexOf("id=") + 3) + " 600]", paid.toString());
        } finally {
            setPaid(false);
        }
    }

    @Test
    public void chargeBeforeInitFails() {
        charge();
        assertTrue(callback("charge onFailure").startsWith("charge onFailure -104 "));
        assertNull(server.last("/api/order"));
    }
}
