/*
 * Tests valroVanVerifiMobile through the strings the game's verifyListener prints. A verified
 * account gets onSuccess, is_verified 0 gives onFailure -107 and a server error gives onFailure
 * ending with the server's message. Without a login the call gives -105 and sends nothing.
 */
package com.valrovan.sdk;

import com.valrovan.sdk.common.FusionSdkContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VerifyMobileJobTest extends SdkTestBase {

    @Test
    public void verifiedAccountGetsOnSuccess() {
        login();
        activity.sdk.valroVanVerifiMobile(activity, activity.verifyListener);
        callback("verifiMobile onSuccess");
        // The request carries the logged-in user's id.
        assertEquals(FusionSdkContext.curUserId, request("/api/user/verifyMobile").body.get("user_id").getAsString());
    }

    @Test
    public void unverifiedAccountGetsOnFailure() {
        login();
        // Only this field of the answer changes, and it turns the answer into onFailure -107.
        server.setData("/api/user/verifyMobile", "is_verified", 0);
        activity.sdk.valroVanVerifiMobile(activity, activity.verifyListener);
        assertTrue(callback("verifiMobile onFailure").startsWith("verifiMobile onFailure -107"));
    }

    @Test
    public void serverErrorGetsOnFailureWithItsMessage() {
        login();
        // The message from failNext must reach the end of the failure text.
        server.failNext("/api/user/verifyMobile", 3, "no account");
        activity.sdk.valroVanVerifiMobile(activity, activity.verifyListener);
        assertTrue(callback("verifiMobile onFailure").endsWith("no account"));
    }

    @Test
    public void notLoggedInFailsWithoutAsking() {
        initSdk();
        activity.sdk.valroVanVerifiMobile(activity, activity.verifyListener);
        assertTrue(callback("verifiMobile onFailure").startsWith("verifiMobile onFailure -105"));
        // With no login, the failure comes before any request is sent.
        assertNull(server.last("/api/user/verifyMobile"));
    }
}
