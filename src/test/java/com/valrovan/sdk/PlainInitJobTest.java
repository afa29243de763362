/*
 * Under PlainGameRunner, checks that init, login and charge bypass the fusion server endpoints and
 * go through the official SDK side instead. plainInit passes an app id and secret and waits for
 * the init success callback, which every test needs before its own call.
 */
package com.valrovan.sdk;

import com.valrovan.sdk.vo.AppInfo;

import com.valrovan.example.PlainGameRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(PlainGameRunner.class)
public class PlainInitJobTest extends SdkTestBase {

    private void plainInit() {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId("29999");
        appInfo.setAppSeceret("secret");
        activity.sdk.valroVanInit(activity, appInfo, activity.initListener);
        callback("init onSuccess");
    }

    @Test
    public void plainInitHandsTheAppIdToTheOfficialSdk() {
        plainInit();
        // No /api/init request was recorded, yet the app id reached ValroVanContext, so init went
        // only to the official side.
        assertNull(server.last("/api/init"));
        assertEquals("29999", com.valrovan.official.common.ValroVanContext.appInfo.getAppId());
    }

    @Test
    public void plainLoginGoesStraightToTheGame() {
        plainInit();
        activity.sdk.valroVanLogin(activity);
        // The back-reference \1 forces the uid to reappear in the guest name and as the token's
        // prefix, e.g. uid=42 userName=guest_42 token=42-1700.
        assertTrue(callback("onLoginSuccess").matches("onLoginSuccess uid=(\\d+) userName=guest_\\1 token=\\1-\\d+"));
        assertNull(server.last("/api/login"));
    }

    @Test
    public void plainChargePaysWithTheDefaultPlatform() {
        plainInit();
        activity.sdk.valroVanCharge(activity, "cp1", "Gems", 600, "s1", "Hero", "10", true, "x=1", activity.chargeListener);
        // The charge fails with code -1 and "unpaid", and no order request reaches /api/order.
        assertEquals("charge onFailure -1 unpaid", callback("charge onFailure"));
        assertNull(server.last("/api/order"));
    }
}
