/*
 * Checks opening web pages in FloatWebViewActivity: bind phone asks the server to redirect an
 * internal link and loads the page it returns, the page's openUrl bridge call opens a browser link
 * and the close button finishes. A failing redirect still opens the given url with a toast, before
 * init the url opens without asking, and bind phone without a login does nothing.
 */
package com.valrovan.sdk;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.jsbridge.reactive.IWebViewJavaScriptFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenWebJobTest extends SdkTestBase {

    /**
     * Waits for the next started activity and requires it to be FloatWebViewActivity.
     */
    private Intent started() {
        final Intent[] found = new Intent[1];
        await("a started activity", () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(FloatWebViewActivity.class.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    @Test
    public void bindPhoneShowsTheServersPage() {
        login();
        String page = server.getUrl() + "/web/bind";
        // The server's redirect answer gives the page the web activity must load.
        server.setData("/api/redirect", "url", page);
        activity.sdk.valroVanBindPhone(activity);
        Intent intent = started();
        // Bind phone sends its internal link to the redirect endpoint.
        assertEquals("lnSdkUrl://uc/user/bind", request("/api/redirect").body.get("url").getAsString());
        assertEquals(page, intent.getStringExtra("url"));

        ActivityController<FloatWebViewActivity> web = Robolectric.buildActivity(FloatWebViewActivity.class, intent).setup();
        WebView view = web.get().findViewById(R.id.ln_webview_center_webview);
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        ((IWebViewJavaScriptFunction) shadowOf(view).getJavascriptInterface("valrovanJS"))
                .onNativeMethods("{\"funcName\":\"openUrl\",\"params\":[\"https://example.org\"]}");
        // The bridge call openUrl must start an activity viewing the given link.
        assertEquals("https://example.org", shadowOf(web.get()).getNextStartedActivity().getDataString());
        // Closing must finish the web activity; the controller then tears it down.
        web.get().findViewById(R.id.imb_close_center_webview).performClick();
        assertTrue(web.get().isFinishing());
        web.pause().stop().destroy();
    }

    @Test
    public void redirectErrorStillOpensTheGivenUrl() {
        initSdk();
        // With the redirect failing, the caller's url is opened unchanged and a toast reports the
        // error.
        server.failNext("/api/redirect", 500, "down");
        activity.sdk.valrovanOpenWeb(activity, "https://example.org/a");
        assertEquals("https://example.org/a", started().getStringExtra("url"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void beforeInitTheUrlOpensWithoutAsking() {
        // Without init there is no redirect request; the url opens directly.
        activity.sdk.valrovanOpenWeb(activity, "https://example.org/b");
        assertEquals("https://example.org/b", started().getStringExtra("url"));
        assertNull(server.last("/api/redirect"));
    }

    @Test
    public void bindPhoneNeedsALogin() {
        initSdk();
        activity.sdk.valroVanBindPhone(activity);
        // Runs pending main-thread work so a late start or request would show up before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(server.last("/api/redirect"));
    }
}
