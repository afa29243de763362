/*
 * Scans a QR code with the legacy Camera API once camera permission is granted. startCamera needs
 * both the grant and a live preview surface, and it runs from whichever of the permission callback
 * and surfaceCreated comes last. A one-shot preview callback delivers one frame at a time, and
 * onPreviewFrame asks for another when decoding fails. The first decoded text is returned with
 * RESULT_OK, and the camera is released when the surface goes away or the activity is destroyed.
 */
package com.valrovan.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.permission.RequestPermissionInfo;
import com.valrovan.sdk.util.ResourcesUtil;

import java.util.HashMap;

/**
 * Asks for the camera, then reads QR codes from preview frames (NV21) and returns the text as
 * "scan_result". Denied: finishes without a result.
 */
public class RequestPermissionActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final int REQUEST_CODE_CAMERA = 10016;
    private final QRCodeReader mReader = new QRCodeReader();
    private Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * mGranted and mHolder together gate startCamera; mDone stops any frame after the first
     * successful decode from setting a second result.
     */
    private boolean mGranted;
    private boolean mDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get(this);
        setContentView(res.getLayout("lnfusion_scan"));
        ((SurfaceView) findViewById(res.getId("sv_scan_preview"))).getHolder().addCallback(this);
        findViewById(res.getId("btn_scan_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        HashMap<String, String> permissions = new HashMap<>();
        permissions.put(Manifest.permission.CAMERA, "相机，用于扫描二维码登录。");
        RequestPermissionInfo info = new RequestPermissionInfo();
        info.setPermissionsInfo(permissions);
        info.setRequestCode(REQUEST_CODE_CAMERA);
        PermissionManager.getInstance().requestPermissions(this, info, true, new PermissionManager.PermissionResultListener() {
            @Override
            public void onPermissionGranted() {
                mGranted = true;
                startCamera();
            }

            @Override
            public void onPermissionDenied(String[] deniedPermissions, Boolean[] isAlwaysDeniedAccess) {
                // Finishing without setResult leaves the result at RESULT_CANCELED, which is how
                // the caller learns of a denial.
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().handlePermissionsResult(requestCode, permissions, grantResults);
    }

    private void startCamera() {
        // Returns early until both the grant and a surface exist, and never opens a second camera
        // or one for a finishing activity. A grant that arrives before surfaceCreated does nothing
        // here, and the later surfaceCreated call opens the camera.
        if (!mGranted || mHolder == null || mCamera != null || isFinishing()) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera, and that ends
            // the scan.
            if (mCamera == null) {
                finish();
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(params);
            }
            // Only the on-screen preview is rotated; the frame bytes given to onPreviewFrame keep
            // the sensor's orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCamera.setDisplayOrientation(90);
            }
            mCamera.setPreviewDisplay(mHolder);
            mCamera.setOneShotPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            finish();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches onPreviewFrame
            // afterwards. mCamera is set to null, so a second release does nothing and startCamera
            // may open the camera again.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Decodes one NV21 frame of the camera's preview size; asks for the next frame until a code is
     * read.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDone || data == null || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // Reads only the luminance plane at the start of the NV21 array, over the whole frame
            // from (0,0) without mirroring. A size that does not fit the array throws
            // IllegalArgumentException, which is handled like a failed read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            mDone = true;
            setResult(RESULT_OK, new Intent().putExtra("scan_result", text));
            finish();
        } catch (ReaderException | IllegalArgumentException e) {
            // No code was found in this frame, so ask for one more unless the camera has already
            // been released.
            if (mCamera != null) {
                mCamera.setOneShotPreviewCallback(this);
            }
        } finally {
            // The reader is reset after every attempt, success or not, so no state from one frame
            // carries into the next.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
