/*
 * Asks the server about a popup for the role RebateManger last stored, downloads its image on a
 * new thread, and shows it on the UI thread as a dialog. Tapping the image opens its link in
 * FloatWebViewActivity. mRegistered is checked before the request, when the answer arrives and
 * before showing, so unRegisterOrStop also stops work still in flight. mDialog holds at most one
 * dialog, and showing a new one dismisses the old. Every dismissal, whether by tap,
 * unRegisterOrStop or the user, runs the caller's close callback.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.PicPopupResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Picture popup for the role entering the game: asks the server, downloads the picture and shows
 * it in a dialog (a tap opens its link). Does nothing while unregistered.
 */
public class PicPopupManger {

    private static PicPopupManger sInstance;
    private volatile boolean mRegistered;
    /**
     * The dialog on screen; only its own dismiss listener clears it, and only while it is still
     * the current one.
     */
    private AlertDialog mDialog;

    public interface ShowCallback {
        void close();
    }

    private PicPopupManger() {
    }

    public static synchronized PicPopupManger getInstance() {
        if (sInstance == null) {
            sInstance = new PicPopupManger();
        }
        return sInstance;
    }

    public void register() {
        mRegistered = true;
    }

    public void unRegisterOrStop() {
        mRegistered = false;
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void getPicInfo(final Activity activity, final ShowCallback callback) {
        if (!mRegistered) {
            return;
        }
        // the role last sent with setRoleData (RebateManger gets it first)
        GameRoleBean role = RebateManger.getInstance().mRole;
        OkHttpAsyncTask<PicPopupResponse> task = new OkHttpAsyncTask<>(new IResponse<PicPopupResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(final PicPopupResponse t) {
                // Checked again because unRegisterOrStop may run while the request is in flight. A
                // popup needs is_show 1 and an image address.
                if (mRegistered && t.data != null && t.data.is_show == 1 && !StringUtils.isEmpty(t.data.img_url)) {
                    download(activity, t.data.img_url, t.data.link, callback);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
            }
        }, PicPopupResponse.class, activity, false);
        task.setCancelAble(false);
        // With no stored role, empty strings are sent; they are not null, so FusionRequest keeps
        // both fields.
        task.execute(NetMsgHandler.createPicPopupRequest(role == null ? "" : role.getRoleid(), role == null ? "" : role.getServer_id()));
    }

    private void download(final Activity activity, final String imgUrl, final String link, final ShowCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call, which is why it runs on its own thread. Any exception here
                    // ends in the catch below, and then nothing is shown and the callback is not
                    // called.
                    byte[] bytes = new OkHttpClient().newCall(new Request.Builder().url(imgUrl).build()).execute().body().bytes();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // decodeByteArray gives null for bytes that are not a decodable image, and the
                    // popup is then skipped.
                    if (bitmap != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show(activity, bitmap, link, callback);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void show(final Activity activity, Bitmap bitmap, final String link, final ShowCallback callback) {
        // The activity may have finished, or the manager been unregistered, during the download.
        if (!mRegistered || activity.isFinishing()) {
            return;
        }
        if (mDialog != null) {
            // The old dialog's dismiss listener runs its own callback.
            mDialog.dismiss();
        }
        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(image).create();
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(link)) {
                    FloatWebViewActivity.start(activity, link);
                }
                // Dismissing after launching the link also fires the dismiss listener and so the
                // close callback.
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A late dismiss of a replaced dialog must not clear the newer one.
                if (mDialog == dialog) {
                    mDialog = null;
                }
                if (callback != null) {
                    callback.close();
                }
            }
        });
        mDialog = dialog;
        dialog.show();
    }
}
