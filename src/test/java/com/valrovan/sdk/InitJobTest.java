/*
 * Exercises valroVanInit through the test server: the init request and saved results, a null
 * listener, a saved empty oaid, closed login and pay flags, the optional update offer and crash
 * upload on the next start. The crash test rebuilds the game activity and resets the SDK singleton
 * to act like a fresh process.
 */
package com.valrovan.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.valrovan.example.GameActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.open.ValroVanSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitJobTest extends SdkTestBase {

    @Test
    public void repackagedInitAsksTheServerAndKeepsTheResult() {
        initSdk();
        // 10001 is the fusion app id the test game is configured with; oaid must be present even
        // when empty.
        assertEquals("10001", request("/api/init").body.get("fusion_appid").getAsString());
        assertTrue(request("/api/init").body.has("oaid"));
        assertNotNull(FusionSdkContext.initResult);
        assertTrue(FusionSdkContext.initResult.isOpenLogin());
        // The protocol version from the init answer is saved in the protocol preferences under
        // remote_version.
        assertEquals("1", activity.getSharedPreferences("protocol", 0).getString("remote_version", null));
        // Init is expected to trigger the activate and update requests as well.
        request("/stat/app/activate");
        request("/api/app/update");
    }

    @Test
    public void initWithoutAListenerFinishesSoALaterInitSucceeds() {
        // A null listener must not stop init from finishing, so the second init below is not
        // blocked by a run still in progress.
        activity.sdk.valroVanInit(activity, new com.valrovan.sdk.vo.AppInfo(), null);
        request("/api/init");
        // Waits until all requests are done so the next init starts on a quiet server.
        await("init to finish", SdkTestBase::requestsDone);
        initSdk();
    }

    @Test
    public void anEmptyOaidSavedEarlierIsReadAgain() {
        // An empty oaid already saved must not be reused as is; the device id set next gives init
        // something non-empty to send.
        activity.getSharedPreferences("oaid", 0).edit().putString("ln_oaid", "").commit();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        initSdk();
        assertFalse(request("/api/init").body.get("oaid").getAsString().isEmpty());
    }

    @Test
    public void initWithLoginAndPayClosedUsesTheDefaultPlatformOnly() {
        // Both flags set to 0 in the init answer must read false through InitResult.
        server.setData("/api/init", "open_login", 0);
        server.setData("/api/init", "open_pay", 0);
        initSdk();
        assertFalse(FusionSdkContext.initResult.isOpenLogin());
        assertFalse(FusionSdkContext.initResult.isOpenPay());
    }

    @Test
    public void initOffersAnOptionalUpdate() {
        String link = server.getUrl() + "/web/game.apk";
        server.setData("/api/app/update", "update_link", link);
        server.setData("/api/app/update", "title", "New version");
        initSdk();
        AlertDialog[] offer = new AlertDialog[1];
        // Searches the shown dialogs for the AlertDialog titled with the server's update title,
        // polling until it appears.
        await("update offer", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && "New version".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    offer[0] = (AlertDialog) d;
                }
            }
            return offer[0] != null;
        });
        // The positive button must start a view intent for the update link; idle runs the posted
        // click handling first.
        offer[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void aCrashIsSavedAndUploadedAtTheNextStart() throws Exception {
        initSdk();
        // Calls the installed crash handler directly, as if the thread had died, so the crash gets
        // saved.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // the game starts again
        controller.pause().stop().destroy();
        resetSingletons(ValroVanSdk.class.getName());
        server.clear();
        GameActivity.received.clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        // The new activity starts with a fresh context, so the server address is set again before
        // init.
        FusionSdkContext.serverUrl = server.getUrl();
        initSdk();
        assertTrue(request("/api/report/bug").body.get("msg").getAsString().contains("boom"));
        // On the second start the saved crash is uploaded, while activation is not sent again.
        assertNull(server.last("/stat/app/activate"));
    }
}
