/*
 * Tests what setRoleData does when a role enters the game (type "3"). It sends the role to the
 * server and forwards it to the assist wrappers. It schedules online-time uploads every alive
 * seconds and shows an anti-addiction exit dialog. It tears the rebate view and the timer down on
 * logout. The enterGame helper does the setup that every test here needs. idleSeconds advances the
 * main looper's clock, so each timer tick is checked without waiting in real time.
 */
package com.valrovan.sdk;

import android.app.AlertDialog;
import android.app.Dialog;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RoleDataJobTest extends SdkTestBase {

    /** Init, then the role enters the game (type "3"); returns the rebate float view it got. */
    private RebateFloatView enterGame() {
        initSdk();
        GameRoleBean role = new GameRoleBean();
        role.setType("3");
        role.setRoleid("r1");
        role.setServer_id("s1");
        role.setRolename("Hero");
        role.setLevel("10");
        role.setChannel("example_channel");
        activity.sdk.setRoleData(activity, role);
        // Waits for the view to exist and also to be attached, because the view alone does not
        // show that it was added to the window.
        await("rebate float view", () -> RebateManger.getInstance().getReBateFloatView() != null
                && RebateManger.getInstance().getReBateFloatView().isAttachedToWindow());
        return RebateManger.getInstance().getReBateFloatView();
    }

    private static void idleSeconds(int s) {
        // idleFor moves Robolectric's looper clock forward by s seconds and runs every delayed
        // message that falls due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void enteringTheGameSendsTheRoleAndUploadsOnlineTimeEveryAliveSeconds() {
        List<String> collected = new ArrayList<>();
        // The wrapper registered under "rec" records the event and roleid of each onCollectData
        // call, so "[3 r1]" shows that the role type is passed on as the event.
        AssistSdkManager.getInstance(activity).setWrapper("rec", new ThirdAssistPlatformWrapper() {
            @Override
            public void onCollectData(android.app.Activity a, JSONObject data) {
                collected.add(data.optString("event") + " " + data.optString("roleid"));
            }
        });
        // alive 30 in the init answer sets the upload interval to 30 seconds.
        server.setData("/api/init", "alive", 30);
        enterGame();
        assertEquals("r1", request("/api/role/collect").body.get("roleid").getAsString());
        assertEquals("[3 r1]", collected.toString());
        // After 29 of the 30 seconds no upload may have been sent yet.
        idleSeconds(29);
        assertNull(server.last("/api/online/upload"));
        // certMsg is cleared so that the wait below can tell when the upload's answer has been
        // handled.
        FusionSdkContext.certMsg = null;
        idleSeconds(1);
        // The one further second completes the interval, so use_time must equal the full 30
        // seconds.
        assertEquals(30, request("/api/online/upload").body.get("use_time").getAsLong());
        await("the upload's answer", () -> FusionSdkContext.certMsg != null);
    }

    @Test
    public void antiAddictionForcesTheGameToExit() {
        // The upload answer denies online play with type 1 and a message, and the test expects
        // that message in a forced exit dialog.
        server.setData("/api/online/upload", "is_allow_online", 0);
        server.setData("/api/online/upload", "type", 1);
        server.setData("/api/online/upload", "cert_msg", "Play time is over");
        enterGame();
        // Idling one alive interval sends the first upload, which gets the denial above.
        idleSeconds(FusionSdkContext.initResult.getAlive());
        AlertDialog[] exit = new AlertDialog[1];
        await("forced exit dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Matches on the message because other dialogs may also be showing.
                if (d instanceof AlertDialog && d.isShowing() && "Play time is over".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                    exit[0] = (AlertDialog) d;
                }
            }
            return exit[0] != null;
        });
        // The dialog must not be cancelable, so the player cannot dismiss it with back.
        assertFalse(shadowOf(exit[0]).isCancelable());
    }

    @Test
    public void logoutRemovesTheRebateViewAndStopsTheTimer() {
        RebateFloatView view = enterGame();
        // Logout follows a login here, and each step waits for the game's callback before the next
        // one begins.
        activity.sdk.valroVanLogin(activity);
        callback("onLoginSuccess");
        activity.sdk.valroVanLogout(activity);
        callback("onLogoutSuccess");
        assertNull(RebateManger.getInstance().getReBateFloatView());
        assertFalse(view.isAttachedToWindow());
        assertNull(FusionSdkContext.curUserId);
        // Three whole intervals pass with no upload, which shows that logout stopped the timer and
        // did not just skip one tick.
        idleSeconds(3 * FusionSdkContext.initResult.getAlive());
        shadowOf(getMainLooper()).idle();
        assertNull(server.last("/api/online/upload"));
    }
}
