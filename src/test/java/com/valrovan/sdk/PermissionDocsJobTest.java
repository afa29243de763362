/*
 * Tests three invoke-method commands around permissions: showing a docs overlay, reporting
 * permission states, and opening the app's settings page. Each test drives the SDK through
 * activity.sdk.valroVanInvokeMethod and checks the effect through Robolectric shadows: the views
 * held by the window manager, the recorded callback line, or the next started intent. The overlay
 * test depends on the overlay closing when the activity receives a permission result.
 */
package com.valrovan.sdk;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrovan.sdk.permission.PermissionDocsView;
import com.valrovan.sdk.util.ResourcesUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Permission docs overlay, permission states, app settings. */
public class PermissionDocsJobTest extends SdkTestBase {

    /**
     * Walks the views the shadow window manager holds and returns the first PermissionDocsView
     * still attached, or null; requiring attachment is what lets the final assertNull treat a
     * removed overlay as gone.
     */
    private static PermissionDocsView docsView() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews()) {
            if (v instanceof PermissionDocsView && v.isAttachedToWindow()) {
                return (PermissionDocsView) v;
            }
        }
        return null;
    }

    @Test
    public void docsAreShownUntilTheNextPermissionResult() {
        activity.sdk.valroVanInvokeMethod(activity, "showPermissionDocs", "{\"title\":\"Camera\",\"docs\":\"Scans the PC login code.\"}");
        assertEquals("compat showPermissionDocs {\"is_show\":\"true\"} (example_channel/SdkAgent)", callback("compat showPermissionDocs"));
        // The test polls for the overlay instead of checking at once, since the view may attach
        // after the callback has been sent.
        await("docs view", () -> docsView() != null);
        ResourcesUtil res = ResourcesUtil.get(activity);
        assertEquals("Camera", ((TextView) docsView().findViewById(res.getId("tv_permission_title"))).getText().toString());
        assertEquals("Scans the PC login code.", ((TextView) docsView().findViewById(res.getId("tv_permission_docs"))).getText().toString());
        // A granted result with request code 1 must remove the overlay, so its lifetime ends at
        // the next permission result rather than at a matching request.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertNull(docsView());
    }

    @Test
    public void permissionStateCallsBackEachPermissionOfTheList() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.sdk.valroVanInvokeMethod(activity, "getPermissionState", "");
        // CAMERA is true because the test granted it above, while WRITE_EXTERNAL_STORAGE is false,
        // so the state covers a fixed list of permissions and not only the granted ones.
        assertEquals("compat getPermissionState {\"android.permission.CAMERA\":true,\"android.permission.WRITE_EXTERNAL_STORAGE\":false}"
                + " (example_channel/SdkAgent)", callback("compat getPermissionState"));
    }

    @Test
    public void toSettingOpensTheAppsSettings() {
        activity.sdk.valroVanInvokeMethod(activity, "toSetting", "");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data URI is "package:" plus this app's package name, so the details page opens for
        // this app.
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
    }
}
