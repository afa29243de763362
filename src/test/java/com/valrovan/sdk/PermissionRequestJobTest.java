/*
 * Tests PermissionManager.requestPermissions through its listener: the rationale dialog, its
 * cancel and confirm buttons, system results, skipping permissions already granted, and adding
 * permissions from a JSON file. The helper ask builds a RequestPermissionInfo, records every
 * listener call as a string in results, and idles the main looper so posted dialogs and requests
 * exist before the test asserts. Tests then press a dialog button or feed
 * onRequestPermissionsResult and compare the string form of results.
 */
package com.valrovan.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.permission.RequestPermissionInfo;
import com.valrovan.sdk.view.NiceDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionRequestJobTest extends SdkTestBase {

    /**
     * Listener calls in order, each "granted" or "denied <names> <always flags>"; JUnit builds a
     * new instance per test, so every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * The two flags go straight to requestPermissions; each permission's rationale text is "why "
     * plus its name, which the cancel test reads back from the dialog.
     */
    private void ask(boolean jsonFile, boolean dialog, String... permissions) {
        RequestPermissionInfo info = new RequestPermissionInfo();
        HashMap<String, String> map = new HashMap<>();
        for (String p : permissions) map.put(p, "why " + p);
        info.setPermissionsInfo(map);
        // The confirm test expects this same code on the system request and passes it back with
        // the result.
        info.setRequestCode(77);
        PermissionManager.getInstance().requestPermissions(activity, info, jsonFile, dialog, new PermissionManager.PermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                results.add("granted");
            }

            @Override
            public void onPermissionDenied(String[] denied, Boolean[] always) {
                results.add("denied " + Arrays.toString(denied) + " " + Arrays.toString(always));
            }
        });
        // Idling runs what was posted to the main looper, such as showing the dialog or an
        // immediate grant callback, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NiceDialog rationale() {
        // The cast throws ClassCastException if the latest dialog is not the rationale NiceDialog,
        // which fails the test.
        NiceDialog dialog = (NiceDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void cancelInTheRationaleReportsAllDenied() {
        ask(false, true, Manifest.permission.CAMERA);
        NiceDialog dialog = rationale();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_permission_docs)).getText().toString().contains("why " + Manifest.permission.CAMERA));
        dialog.findViewById(R.id.btn_permission_docs_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling reports every requested permission as denied with its flag false, and no
        // system request is ever made.
        assertEquals("[denied [android.permission.CAMERA] [false]]", results.toString());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void confirmAsksTheSystemAndTheGameHandsTheResultBack() {
        ask(false, true, Manifest.permission.CAMERA);
        rationale().findViewById(R.id.btn_permission_docs_confirm).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(77, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // Confirming only starts the system request; the listener stays silent until the result
        // comes back.
        assertTrue(results.isEmpty());
        activity.onRequestPermissionsResult(77, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted]", results.toString());
    }

    @Test
    public void systemDenialReachesTheListener() {
        ask(false, false, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result lists storage first and camera second, unlike the request; the denied report
        // names only CAMERA, with flag true, and leaves out the granted storage permission.
        activity.onRequestPermissionsResult(77, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("[denied [android.permission.CAMERA] [true]]", results.toString());
    }

    @Test
    public void grantedPermissionsAreNotAskedAgain() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ask(false, true, Manifest.permission.CAMERA);
        // An already granted permission gives "granted" at once, with no rationale dialog and no
        // system request.
        assertEquals("[granted]", results.toString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof NiceDialog);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void jsonFileAddsTheListedPermissions() {
        ask(true, false, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the JSON file flag the system request comes later, so the test polls for it.
        await("system request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Size 3 with all three names present means the requested permission was merged with
        // CAMERA and WRITE_EXTERNAL_STORAGE from the file, without duplicates.
        assertEquals(3, asked.size());
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }
}
