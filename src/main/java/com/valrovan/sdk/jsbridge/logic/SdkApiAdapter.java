/*
 * SDK actions that the page can call; RxUtil finds them by the ValroVanJavascriptInterface
 * annotation and invokes them by name. saveImg asks for storage permission, and once it is granted
 * it downloads the image on a new thread and writes it to the shared image collection, with a
 * toast on the UI thread. openUrl hands a link to another app, and openCenterWebView shows the
 * raffle center. Exceptions thrown here reach RxUtil.post wrapped in InvocationTargetException and
 * are only logged there.
 */
package com.valrovan.sdk.jsbridge.logic;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.logic.RaffleManger;
import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.permission.RequestPermissionInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class SdkApiAdapter {

    protected static final String TAG = "js.method";
    protected Activity mActivity;

    public SdkApiAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * 保存图片到本地
     *
     * @param imgUrl
     */
    @ValroVanJavascriptInterface
    public void saveImg(final String imgUrl) {
        Log.d(TAG, "saveImg:" + imgUrl);
        RequestPermissionInfo info = new RequestPermissionInfo();
        HashMap<String, String> permission = new HashMap<>();
        permission.put(Manifest.permission.READ_EXTERNAL_STORAGE, "读取外部存储。");
        permission.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入外部存储，用于保存vip客服二维码到本地。");
        info.setPermissionsInfo(permission);
        // Request code 10015 identifies this request to PermissionManager, and both storage
        // permissions are asked for together, each with its own reason text.
        info.setRequestCode(10015);
        PermissionManager.getInstance().requestPermissions(mActivity, info, true, new PermissionManager.PermissionResultListener() {
            @Override
            public void onPermissionDenied(String[] permissions, Boolean[] results) {
                // The toast depends only on the first flag in results; what each flag means is
                // decided by PermissionManager.
                if (results[0]) {//权限拒绝
                    Toast.makeText(mActivity, "您还尚未授予存储权限，无法获取专属客服二维码，您可以在【设置】-【隐私】-【权限管理】-【存储】应用列表中选择该应用并打开存储权限。", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onPermissionGranted() {
                downloadImage(imgUrl);
            }
        });
    }

    /**
     * 用外部应用打开链接
     *
     * @param url
     */
    @ValroVanJavascriptInterface
    public void openUrl(String url) {
        // startActivity throws when no installed app can view the URI, and that exception ends up
        // logged by RxUtil.post.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(it);
    }

    /**
     * 打开抽奖中心界面
     *
     * @param url
     */
    @ValroVanJavascriptInterface
    public void openCenterWebView(final String url) {
        Log.d(TAG,"openCenterWebView");
        // Bridge calls do not arrive on the UI thread, so the raffle center is shown from a posted
        // Runnable.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RaffleManger.getInstance().showCenter(mActivity, url, new RaffleManger.OnRaffleListener() {
                        @Override
                        public void show() {

                        }

                        @Override
                        public void dismiss() {
                            LnWebViewDialogManger.getInstance().reRegister(mActivity);
                        }
                    });
                }
            });
        }
    }

    private void downloadImage(final String imgUrl) {
        Log.d(TAG,"downloadImage");
        // The request runs synchronously with execute(), so it is done on a new thread, since
        // Android disallows network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 下载图片
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(imgUrl).build();

                    Response response = client.newCall(request).execute();
                    // A non-success status ends the download silently after closing the response.
                    // Exceptions, including those thrown while saving, are printed and dropped.
                    if (!response.isSuccessful()) {
                        response.close();
                        return;
                    }
                    byte[] data = response.body().bytes();
                    // The save uses FusionSdkContext.initContext, not mActivity, as the activity
                    // for the content resolver and the toast.
                    saveImageToGallery(FusionSdkContext.initContext, data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void saveImageToGallery(final Activity activity, byte[] data) {
        Log.d(TAG,"saveImageToGallery");
        // Runs on the download thread. If the bytes are not an image, decodeByteArray returns null
        // and compress then throws; only IOException is caught here, so the catch in downloadImage
        // handles that case.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        ContentResolver contentResolver = activity.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "ln_vip.jpg");
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // MediaStore date columns are in seconds, hence the division, and each save inserts a new
        // row under the same display name.
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try {
            OutputStream outputStream = contentResolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // The toast is posted to the UI thread because this method runs on the download
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "二维码已保存到相册中,请使用微信扫一扫添加客服。", Toast.LENGTH_LONG).show();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
