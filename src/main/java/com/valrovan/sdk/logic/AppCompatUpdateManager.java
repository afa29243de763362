package com.valrovan.sdk.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.util.StringUtils;

/**
 * Optional-update check at init: a non-forced update is offered in a dialog. Login waits while
 * the check runs or the offer is on screen (forced updates are handled at login).
 */
public class AppCompatUpdateManager {

    private static AppCompatUpdateManager sInstance;
    private boolean mChecking;
    private boolean mUpdating;
    private Activity mWaitingLogin;

    private AppCompatUpdateManager() {
    }

    public static synchronized AppCompatUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppCompatUpdateManager();
        }
        return sInstance;
    }

    public void checkUpdate(final Context context) {
        mChecking = true;
        UpdateManger.getInstance().checkUpdate(context, new UpdateManger.UpdateCallback() {
            @Override
            public void callback(boolean isForce, final String updateLink, String title, String message) {
                mChecking = false;
                if (isForce || StringUtils.isEmpty(updateLink) || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    resumeLogin();
                    return;
                }
                mUpdating = true;
                new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpdateManger.getInstance().update(context, updateLink);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mUpdating = false;
                                resumeLogin();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                mUpdating = false;
                            }
                        }).show();
            }
        });
    }

    /**
     * True when login may go on: no check running and no update offer on screen. Otherwise the
     * login waits and goes on once the check ends or the offer is declined.
     */
    public boolean checkState(Activity activity) {
        if (mChecking || mUpdating) {
            mWaitingLogin = activity;
            return false;
        }
        return true;
    }

    private void resumeLogin() {
        Activity activity = mWaitingLogin;
        mWaitingLogin = null;
        if (activity != null) {
            ValroVanSdk.getInstance(activity).valroVanLogin(activity);
        }
    }
}
