/*
 * Tests how the SDK's web views behave in the UI. In LnWebViewDialog, only errors for the page the
 * dialog opened show the error layout, retry hides it and reloads, and the progress bar hides at
 * 100. http links stay in the view while other schemes go to an external activity. It also tests
 * that the JavaScript bridge calls only annotated methods by name and stops after unregister, and
 * that the notice activity tells its listener on close and on back. Each test drives the web
 * clients and the bridge directly through Robolectric shadows, not through a real page.
 */
package com.valrovan.sdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.IWebViewJavaScriptFunction;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.view.LnWebViewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UiRulesTest extends SdkTestBase {

    /**
     * Bridge target for the bridge test; calls holds one entry for each method that the bridge
     * actually ran.
     */
    public static class Receiver {
        final List<String> calls = new ArrayList<>();

        /**
         * The annotated CallJsHandler subclass is the parameter type that the bridge fills in when
         * a call names a callbackFunc.
         */
        @ValroVanJavascriptCallback
        public static class Callback extends CallJsHandler {
        }

        @ValroVanJavascriptInterface
        public void hello(String name) {
            calls.add("hello " + name);
        }

        @ValroVanJavascriptInterface
        public void ask(String question, Callback callback) {
            calls.add("ask " + question);
            // Status 0 and "answer" must come back to the page as a shareCallBack call (see the
            // assertion in the bridge test).
            callback.postCallback(0, "answer");
        }

        /**
         * Has no annotation, so the bridge must not run it even though it is public.
         */
        public void hidden() {
            calls.add("hidden");
        }
    }

    private LnWebViewDialog webDialog(String url) {
        LnWebViewDialogManger.getInstance().showLnWebView(activity, url, "0");
        // Idling lets the dialog finish showing before the manager is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        return LnWebViewDialogManger.getInstance().getLnWebViewDialog();
    }

    /** a request of the page for the url */
    private static WebResourceRequest pageRequest(String url) {
        // The proxy answers getUrl with the parsed URL and every other method with false, so the
        // code under test can only tell the main page from the URL.
        return (WebResourceRequest) Proxy.newProxyInstance(UiRulesTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, m, args) -> "getUrl".equals(m.getName()) ? Uri.parse(url) : false);
    }

    @Test
    public void errorLayoutShowsForTheMainPageOnlyAndRetryReloads() {
        String url = server.getUrl() + "/web/main";
        LnWebViewDialog dialog = webDialog(url);
        LnJsWebView web = dialog.getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        View error = dialog.findViewById(R.id.ln_webview_error_ly);
        // An error with code -1 for the main page leaves the layout hidden, while code -2 below
        // shows it.
        client.onReceivedError(web, -1, "other error", url);
        assertEquals(View.GONE, error.getVisibility());
        client.onReceivedError(web, -2, "no host", url);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The toast text includes the error code.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("-2"));
        // Retry hides the layout and reloads the page once.
        dialog.findViewById(R.id.ln_webview_retry_connect_tv).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // A 404 for a subresource (the icon) is not the main page, so the layout stays hidden.
        client.onReceivedHttpError(web, pageRequest(server.getUrl() + "/web/icon.png"), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(View.GONE, error.getVisibility());
        // An HTTP error for the main page URL shows the layout just as a load error does.
        client.onReceivedHttpError(web, pageRequest(url), new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
        assertEquals(View.VISIBLE, error.getVisibility());
        dialog.findViewById(R.id.ln_webview_retry_connect_tv).performClick();
        // After a retry and a load of another URL, an error for that URL leaves the layout hidden.
        web.loadUrl(server.getUrl() + "/web/next");
        client.onReceivedError(web, -6, "no connection", server.getUrl() + "/web/next");
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void progressBarHidesAtTheEndAndLinksStayOrLeave() {
        LnWebViewDialog dialog = webDialog(server.getUrl() + "/web/main");
        LnJsWebView web = dialog.getWebView();
        View progress = dialog.findViewById(R.id.ln_webview_progress);
        // At 40 % the bar shows, and at 100 % it hides.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // An https link returns true and loads in the same web view.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/in"));
        assertEquals("https://example.org/in", shadowOf(web).getLastLoadedUrl());
        // A non-http scheme instead starts an activity with the link as data and the BROWSABLE
        // category.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://pay");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("weixin://pay", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void bridgeCallsOnlyAnnotatedMethodsByName() {
        // A bare web view with null attributes is enough, because the bridge is registered on it
        // directly.
        LnJsWebView web = new LnJsWebView(activity, null);
        Receiver receiver = new Receiver();
        RxUtil.get().register(web, receiver);
        // The bridge is added to the web view as the JavaScript interface named "valrovanJS".
        IWebViewJavaScriptFunction page = (IWebViewJavaScriptFunction) shadowOf(web).getJavascriptInterface("valrovanJS");
        // Messages are JSON with funcName, optional params and optional callbackFunc.
        page.onNativeMethods("{\"funcName\":\"hello\",\"params\":[\"page\"]}");
        page.onNativeMethods("{\"funcName\":\"hidden\"}");
        page.onNativeMethods("{\"funcName\":\"noSuchMethod\",\"params\":[\"x\"]}");
        page.onNativeMethods("{\"funcName\":\"ask\",\"params\":[\"q\"],\"callbackFunc\":\"onAnswer\"}");
        // Only the annotated methods ran, in call order; the unannotated name and the unknown name
        // were dropped without throwing.
        assertEquals("[hello page, ask q]", receiver.calls.toString());
        assertEquals("javascript:shareCallBack({\"status\":0,\"funcName\":\"onAnswer\",\"params\":[\"answer\"]});",
                shadowOf(web).getLastLoadedUrl());
        // After unregister, the same call must not reach the receiver, so the count stays 2.
        RxUtil.get().unregister(receiver);
        page.onNativeMethods("{\"funcName\":\"hello\",\"params\":[\"again\"]}");
        assertEquals(2, receiver.calls.size());
    }

    @Test
    public void noticeTellsItsListenerOnCloseAndOnBack() {
        // An array, so that the lambda can count the calls.
        final int[] closed = new int[1];
        FusionNoticeDialogActivity.OnNoticeListener listener = () -> closed[0]++;
        FusionNoticeDialogActivity.showNoticeDialog(activity, "Title", "Text", listener);
        // showNoticeDialog only starts the activity; Robolectric records the intent, and the test
        // builds the activity from it.
        FusionNoticeDialogActivity notice = Robolectric.buildActivity(FusionNoticeDialogActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Text", ((TextView) notice.findViewById(R.id.tv_notice_content)).getText().toString());
        notice.findViewById(R.id.btn_notice_close).performClick();
        // The close button starts finishing the activity.
        assertTrue(notice.isFinishing());
        notice.finish();
        // After the close click and the further finish call, the listener has run exactly once.
        assertEquals(1, closed[0]);

        FusionNoticeDialogActivity.showNoticeDialog(activity, "Title", "Text", listener);
        notice = Robolectric.buildActivity(FusionNoticeDialogActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // back on a device (API 33+, not the task root) ends in finishAfterTransition(); Robolectric's
        // onBackPressed skips it, so the test takes that step itself
        notice.finishAfterTransition();
        // The back path also tells the listener, which makes two calls in all.
        assertEquals(2, closed[0]);
    }
}
