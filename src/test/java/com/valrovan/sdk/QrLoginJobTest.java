/*
 * Tests the QR login commands and RequestPermissionActivity, which acts as the scanning screen.
 * The scan command starts that activity for a result; the test returns a scan_result and checks
 * the verify request and the toast of its message. The PC login code command must call back a
 * six-digit code. The last two tests drive the activity directly: one feeds it a synthetic NV21
 * preview frame with a QR code drawn in, the other denies the camera and expects a cancelled
 * finish.
 */
package com.valrovan.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.sdk.util.ResourcesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR login, and the scanning activity it starts. */
public class QrLoginJobTest extends SdkTestBase {

    @Test
    public void scanResultIsVerifiedByTheServerAndItsMessageToasted() {
        initSdk();
        activity.sdk.valroVanInvokeMethod(activity, "scan", "game-ext-1");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RequestPermissionActivity.class.getName(), started.intent.getComponent().getClassName());
        // receiveResult below answers this same intent, so the result comes back to the SDK under
        // this request code.
        assertEquals(10086, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("scan_result", "pc-login-7f3a"));
        // The verify request carries the scanned text as qr and the command's argument as
        // game_ext.
        assertEquals("pc-login-7f3a", request("/api/qr/verify").body.get("qr").getAsString());
        assertEquals("game-ext-1", request("/api/qr/verify").body.get("game_ext").getAsString());
        await("toast", () -> "success".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pcLoginCodeIsCalledBack() {
        initSdk();
        activity.sdk.valroVanInvokeMethod(activity, "getPcLoginCode", "{\"server_zone\":\"s1\"}");
        String code = callback("compat getPcLoginCode");
        // game_ext ends with "||s1", the server_zone from the argument after a double-bar
        // separator.
        assertTrue(request("/api/qr/pcLoginCode").body.get("game_ext").getAsString().endsWith("||s1"));
        // The code is the assertion message, so a mismatch shows the actual callback line.
        assertTrue(code, code.matches("compat getPcLoginCode \\{\"code\":\"\\d{6}\"\\} \\(example_channel/SdkAgent\\)"));
    }

    @Test
    public void scanningActivityDecodesAFrameOfThePreviewSize() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        RequestPermissionActivity scan = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        // This preview size must match the frame built below, 320 by 240.
        params.setPreviewSize(320, 240);
        camera.setParameters(params);
        BitMatrix qr = new QRCodeWriter().encode("pc-login-8b21", BarcodeFormat.QR_CODE, 180, 180);
        // NV21 holds a full-size luminance plane (320 * 240 = 76800 bytes) followed by interleaved
        // chroma at quarter resolution, half as many bytes again, 115200 in total.
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        // Chroma bytes of 128 carry no colour, leaving a plain white image in the luminance plane.
        Arrays.fill(nv21, 320 * 240, nv21.length, (byte) 128);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Dark modules go into the luminance plane only, shifted 70 right and 30 down,
                    // so the 180-pixel code spans x 70 to 249 and y 30 to 209, inside the 320 by
                    // 240 frame.
                    nv21[(y + 30) * 320 + x + 70] = 0;
                }
            }
        }
        scan.onPreviewFrame(nv21, camera);
        camera.release();
        // One decodable frame is enough for the activity to finish with RESULT_OK and the decoded
        // text as scan_result.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("pc-login-8b21", shadowOf(scan).getResultIntent().getStringExtra("scan_result"));
    }

    @Test
    public void scanningActivityFinishesWithoutResultWhenTheCameraIsDenied() {
        RequestPermissionActivity scan = Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
        // Without a camera grant the activity first shows the rationale dialog; confirming it
        // leads to the system request.
        await("rationale dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.get(scan).getId("btn_permission_docs_confirm")).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED.
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1});
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertNull(shadowOf(scan).getResultIntent());
    }
}
