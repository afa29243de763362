package com.valrovan.sdk;

import android.os.Looper;

import com.valrovan.example.GameActivity;
import com.valrovan.reportsdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.stubserver.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The example game with the SDK as the game joins it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    private static final String[] SINGLETONS = {"com.valrovan.sdk.open.ValroVanSdk", "com.valrovan.sdk.logic.AssistSdkManager",
            "com.valrovan.sdk.logic.RebateManger", "com.valrovan.sdk.logic.PicPopupManger", "com.valrovan.sdk.logic.RaffleManger",
            "com.valrovan.sdk.logic.AppCompatUpdateManager", "com.valrovan.sdk.logic.UpdateManger", "com.valrovan.sdk.logic.PayManager",
            "com.valrovan.sdk.logic.QrManager", "com.valrovan.sdk.logic.LnWebViewDialogManger", "com.valrovan.sdk.permission.PermissionManager"};

    protected static StubServer server;
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Drops the kept instance of each singleton class, so the next getInstance makes a new one. */
    protected static void resetSingletons(String... names) throws Exception {
        for (String name : names) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Before
    public void startGame() throws Exception {
        resetSingletons(SINGLETONS);
        FusionSdkContext.initResult = null;
        FusionSdkContext.isLoginning = false;
        FusionSdkContext.curUserId = null;
        GameActivity.received.clear();
        server.reset();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        FusionSdkContext.serverUrl = server.getUrl();
    }

    @After
    public void endGame() {
        // answers still on their way belong to this test, not to the next one's setup
        await("requests to finish", SdkTestBase::requestsDone);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    /** No HTTP request of the SDK is running. */
    protected static boolean requestsDone() {
        return ((ThreadPoolExecutor) OkHttpAsyncTask.executorService).getActiveCount() == 0;
    }

    /** Runs the main looper (and so the HTTP answers) until the condition holds, or fails after 5 s. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for a callback the game printed that starts with the prefix, and returns it. */
    protected static String callback(String prefix) {
        final String[] found = new String[1];
        await(prefix, () -> {
            for (String s : GameActivity.received) {
                if (s.startsWith(prefix)) {
                    found[0] = s;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the stand-in server to receive a request on the path. */
    protected static StubServer.Recorded request(String path) {
        await("request " + path, () -> server.last(path) != null);
        return server.last(path);
    }

    protected void initSdk() {
        activity.sdk.valroVanInit(activity, new com.valrovan.sdk.vo.AppInfo(), activity.initListener);
        callback("init onSuccess");
    }

    protected void login() {
        initSdk();
        activity.sdk.valroVanLogin(activity);
        callback("onLoginSuccess");
    }
}
