/*
 * Checks the login flow: the update check runs before the platform login, a login asked during the
 * check continues after it, a server login notice comes first, a forced update replaces login, and
 * login before init runs init first. Helpers wait on asynchronous work by polling the test server
 * and started activities.
 */
package com.valrovan.sdk;

import android.content.Intent;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends SdkTestBase {

    /** Init, then wait until init's optional-update check is over (a login asked meanwhile waits for it). */
    private void initAndUpdateCheck() {
        // Waits for init's update request and for all requests to end, then clears the log so
        // later checks see only login traffic.
        initSdk();
        await("init's update check", () -> server.last("/api/app/update") != null && requestsDone());
        server.clear();
    }

    private Intent startedActivity() {
        Intent[] started = new Intent[1];
        // Polls until the activity starts another one and keeps that intent.
        await("a started activity", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void loginChecksUpdateThenLogsInThroughThePlatformServer() {
        initAndUpdateCheck();
        activity.sdk.valroVanLogin(activity);
        String login = callback("onLoginSuccess");
        StubServer.Recorded sent = request("/api/login");
        // The uid and token are built from the guest union uid sent to the server, e.g. guest_7
        // gives uid u_guest_7 and a token starting t_guest_7_.
        String unionUid = sent.body.get("union_uid").getAsString();
        assertTrue(unionUid.startsWith("guest_"));
        assertTrue(login, login.startsWith("onLoginSuccess uid=u_" + unionUid + " userName=" + sent.body.get("account").getAsString()
                + " token=t_" + unionUid + "_"));
        assertEquals("u_" + unionUid, FusionSdkContext.curUserId);
        // The update check must have been requested before the login request.
        assertTrue(server.requests().indexOf(server.last("/api/app/update")) < server.requests().indexOf(sent));
    }

    @Test
    public void loginAskedWhileTheOptionalUpdateCheckRunsGoesOnAfterIt() {
        initAndUpdateCheck();
        // No valroVanLogin here: while the check runs, checkState reports false, and the flow must
        // still end in a successful login.
        AppCompatUpdateManager.getInstance().checkUpdate(activity);
        assertFalse(AppCompatUpdateManager.getInstance().checkState(activity));
        callback("onLoginSuccess");
    }

    @Test
    public void loginShowsTheServersNoticeFirst() {
        server.setData("/api/init", "login_notice", "Maintenance at 2am");
        initAndUpdateCheck();
        activity.sdk.valroVanLogin(activity);
        Intent notice = startedActivity();
        assertEquals(FusionNoticeDialogActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("Maintenance at 2am", notice.getStringExtra("content"));
        // Nothing is sent to the login endpoint until the notice is closed.
        assertNull(server.last("/api/login"));
        // Closing the notice activity lets login go on to success.
        Robolectric.buildActivity(FusionNoticeDialogActivity.class, notice).setup().get().finish();
        callback("onLoginSuccess");
    }

    @Test
    public void forcedUpdateShowsTheUpdateScreenInsteadOfLogin() {
        // With a forced update the update screen opens with the link and login is never requested.
        server.setData("/api/app/update", "is_forced_update", "1");
        server.setData("/api/app/update", "update_link", server.getUrl() + "/web/game.apk");
        initAndUpdateCheck();
        activity.sdk.valroVanLogin(activity);
        Intent update = startedActivity();
        assertEquals(ValroVanUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals(server.getUrl() + "/web/game.apk", update.getStringExtra("update_link"));
        assertNull(server.last("/api/login"));
    }

    @Test
    public void loginBeforeInitInitsFirst() {
        activity.sdk.valroVanLogin(activity);
        callback("onLoginSuccess");
        // Init must be requested before login in the server log.
        assertTrue(server.requests().indexOf(server.last("/api/init")) < server.requests().indexOf(server.last("/api/login")));
    }
}
