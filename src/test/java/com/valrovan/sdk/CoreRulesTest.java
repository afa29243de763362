/*
 * Checks rules shared across features: the retry manager can restart after destroy, init without
 * the fusion app key fails locally, server error codes and messages reach listeners unchanged,
 * onStop cancels only cancelable requests, a failed login leaves no logged-in state, and the
 * online timer counts only unpaused time. Time-based checks advance Robolectric's main looper
 * clock instead of sleeping.
 */
package com.valrovan.sdk;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.ReportRetryManager;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreRulesTest extends SdkTestBase {

    /**
     * Turns each outcome into a string in out: "ok" on success, or "code message" on error, so
     * order and content can be asserted.
     */
    private static IResponse<BaseResponse> into(final List<String> out) {
        return new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse t) {
                out.add("ok");
            }

            @Override
            public void onError(ValroVanFusionException e) {
                out.add(e.getErrorCode() + " " + e.getMessage());
            }
        };
    }

    private static void idleSeconds(int s) {
        // Moves the main looper's clock forward and runs whatever becomes due, so timer tests
        // finish instantly.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    @Test
    public void retriesMayStartAgainAfterDestroy() {
        // destroy first, then start and cancel must work without throwing; the test passes simply
        // by reaching the end.
        ReportRetryManager.getInstance().destroy();
        ReportRetryManager.getInstance().start("t1", 60000L, 1, () -> { });
        ReportRetryManager.getInstance().cancel("t1");
    }

    @Test
    public void initWithoutTheFusionAppKeyFailsWithoutARequest() {
        // With an empty key init must fail with -109 before any request is made and leave
        // initResult unset.
        FusionSdkContext.fusionAppKey = "";
        activity.sdk.valroVanInit(activity, new com.valrovan.sdk.vo.AppInfo(), activity.initListener);
        assertTrue(callback("init onFailure").startsWith("init onFailure -109 "));
        assertNull(server.last("/api/init"));
        assertNull(FusionSdkContext.initResult);
    }

    @Test
    public void aServerErrorReachesTheListenerWithItsCodeAndMessage() {
        initSdk();
        // The next order call answers with this code and message, and the charge listener must get
        // them verbatim.
        server.failNext("/api/order", 4002, "sign error");
        activity.sdk.valroVanCharge(activity, "cp1", "Gems", 600, "s1", "Hero", "10", true, "", activity.chargeListener);
        assertEquals("charge onFailure 4002 sign error", callback("charge onFailure"));
    }

    @Test
    public void onStopCancelsOnlyCancelableRequests() {
        List<String> cancelable = new ArrayList<>();
        List<String> kept = new ArrayList<>();
        // Requests are cancelable by default, so this one is cut off by onStop below and reports
        // -102.
        new OkHttpAsyncTask<>(into(cancelable), BaseResponse.class, activity, false).execute(NetMsgHandler.createActivateRequest(activity, ""));
        OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(into(kept), BaseResponse.class, activity, false);
        // Marked not cancelable, so it survives onStop and completes normally with "ok".
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createActivateRequest(activity, ""));
        activity.sdk.onStop(activity);
        // Both answers arrive asynchronously, so the test waits for each list to have an entry
        // before asserting.
        await("both answers", () -> !cancelable.isEmpty() && !kept.isEmpty());
        assertTrue(cancelable.get(0), cancelable.get(0).startsWith("-102 "));
        assertEquals("ok", kept.get(0));
    }

    @Test
    public void aFailedPlatformServerLoginReachesTheGameAndLoginMayBeRetried() {
        initSdk();
        server.failNext("/api/login", 40101, "token expired");
        activity.sdk.valroVanLogin(activity);
        assertEquals("onLoginFailure 40101 token expired", callback("onLoginFailure"));
        // The login flag and user id must be cleared after failure, otherwise the second login
        // attempt below could not start.
        assertFalse(FusionSdkContext.isLoginning);
        assertNull(FusionSdkContext.curUserId);
        activity.sdk.valroVanLogin(activity);
        callback("onLoginSuccess");
    }

    @Test
    public void theOnlineTimerCountsOnlyUnpausedTime() {
        List<Long> uploads = new ArrayList<>();
        // Interval of 10 seconds. Trace: 4 s run, pause, 100 s ignored, resume, 5 s more makes 9 s
        // so nothing yet; 1 s more reaches 10 and uploads 10.
        OnlineTimeTask.start(activity, 10, uploads::add);
        idleSeconds(4);
        OnlineTimeTask.pause();
        idleSeconds(100);
        OnlineTimeTask.resume();
        idleSeconds(5);
        assertTrue(uploads.isEmpty());
        idleSeconds(1);
        assertEquals(Arrays.asList(10L), uploads);
        // Another full 10 s of unpaused time gives a second upload of 10.
        idleSeconds(10);
        assertEquals(Arrays.asList(10L, 10L), uploads);
        // After exit no further upload happens, even after 30 s, which is three intervals.
        OnlineTimeTask.exit();
        idleSeconds(30);
        assertEquals(2, uploads.size());
    }
}
