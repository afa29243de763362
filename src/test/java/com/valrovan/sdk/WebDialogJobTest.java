/*
 * Tests the rebate web dialog flows: opening it from the rebate float view and closing it, and the
 * raffle dialog that the page's bridge opens and closes. It also tests returning from the raffle
 * to a new rebate dialog and saving an image after a storage permission prompt. openRebatePage
 * does the setup for every test. js calls the bridge as a page would and then runs the main looper
 * so that the work it posted takes effect. shown finds the newest dialog of a type among all shown
 * dialogs.
 */
package com.valrovan.sdk;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.valrovan.sdk.jsbridge.reactive.IWebViewJavaScriptFunction;
import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.view.CenterWebViewDialog;
import com.valrovan.sdk.view.LnWebViewDialog;
import com.valrovan.sdk.view.NiceDialog;
import com.valrovan.sdk.vo.GameRoleBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebDialogJobTest extends SdkTestBase {

    /** role type 3, then a tap on the rebate float view: the web dialog */
    private LnWebViewDialog openRebatePage() {
        initSdk();
        GameRoleBean role = new GameRoleBean();
        role.setType("3");
        role.setRoleid("r1");
        role.setServer_id("s1");
        activity.sdk.setRoleData(activity, role);
        // Existence is enough here, because the test taps the view at once.
        await("rebate float view", () -> RebateManger.getInstance().getReBateFloatView() != null);
        RebateManger.getInstance().getReBateFloatView().performClick();
        await("web dialog", () -> LnWebViewDialogManger.getInstance().getLnWebViewDialog() != null);
        LnWebViewDialog dialog = LnWebViewDialogManger.getInstance().getLnWebViewDialog();
        // Idling lets the dialog finish showing before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void js(WebView view, String json) {
        ((IWebViewJavaScriptFunction) shadowOf(view).getJavascriptInterface("valrovanJS")).onNativeMethods(json);
        // Bridge calls post their work to the main looper, so the looper is idled before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the last shown dialog of the type (the picture popup may show up in between) */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back to the oldest, so an older dialog of the same type
        // is not returned.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) return type.cast(all.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void rebateTapOpensThePageAndCloseDismissesIt() {
        LnWebViewDialog dialog = openRebatePage();
        // The page URL gets the role_id and server_id of the role that was sent.
        assertEquals(server.getUrl() + "/web/rebate?role_id=r1&server_id=s1", shadowOf(dialog.getWebView()).getLastLoadedUrl());
        dialog.findViewById(R.id.layout_webview_img_close).performClick();
        assertFalse(dialog.isShowing());
        // a closed dialog no longer follows the game's layout
        dialog.setCanceledOnTouchOutside(false);
        activity.findViewById(android.R.id.content).getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }

    @Test
    public void raffleOpensAndClosesThenThePageBridgeWorksAgain() {
        LnWebViewDialog dialog = openRebatePage();
        String raffle = server.getUrl() + "/web/raffle";
        // openCenterWebView takes the raffle URL as its only parameter and shows it in a
        // CenterWebViewDialog.
        js(dialog.getWebView(), "{\"funcName\":\"openCenterWebView\",\"params\":[\"" + raffle + "\"]}");
        CenterWebViewDialog center = shown(CenterWebViewDialog.class);
        assertTrue(center.isShowing());
        assertEquals(raffle, shadowOf(center.getWebView()).getLastLoadedUrl());
        // closeRaffle comes from the raffle dialog's own bridge.
        js(center.getWebView(), "{\"funcName\":\"closeRaffle\"}");
        assertFalse(center.isShowing());
        // The rebate page's bridge still works after the raffle has closed: openUrl starts an
        // external activity with the link.
        js(dialog.getWebView(), "{\"funcName\":\"openUrl\",\"params\":[\"https://example.org/2\"]}");
        assertEquals("https://example.org/2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void raffleOpenLnWebViewGoesBackToTheRebatePage() {
        LnWebViewDialog first = openRebatePage();
        js(first.getWebView(), "{\"funcName\":\"openCenterWebView\",\"params\":[\"" + server.getUrl() + "/web/raffle\"]}");
        CenterWebViewDialog center = shown(CenterWebViewDialog.class);
        // openLnWebView hides the raffle dialog and shows a new rebate dialog, not the first one,
        // on the same URL.
        js(center.getWebView(), "{\"funcName\":\"openLnWebView\"}");
        assertFalse(center.isShowing());
        LnWebViewDialog rebate = LnWebViewDialogManger.getInstance().getLnWebViewDialog();
        assertTrue(rebate != first && rebate.isShowing());
        assertEquals(shadowOf(first.getWebView()).getLastLoadedUrl(), shadowOf(rebate.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void saveImgAsksForStorageThenSavesTheImage() {
        LnWebViewDialog dialog = openRebatePage();
        js(dialog.getWebView(), "{\"funcName\":\"saveImg\",\"params\":[\"" + server.getUrl() + "/web/vip.png\"]}");
        // The SDK's own explanation dialog is confirmed before the system permission request
        // happens.
        shown(NiceDialog.class).findViewById(R.id.btn_permission_docs_confirm).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Hands every asked permission back as granted.
        activity.onRequestPermissionsResult(10015, asked, granted);
        // Only after the grant is the image fetched from the server.
        request("/web/vip.png");
        List<ShadowContentResolver.InsertStatement> saved = shadowOf(activity.getContentResolver()).getInsertStatements();
        await("image in the gallery", () -> !saved.isEmpty());
        // The image is inserted into the gallery under the name ln_vip.jpg.
        assertEquals("ln_vip.jpg", saved.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }
}
