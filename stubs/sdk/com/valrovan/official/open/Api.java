// Stand-in for the official sign-in and billing SDK (not served): guest sign-in from the device, billing answers unpaid.
package com.valrovan.official.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.PayResult;

public class Api {

    private static final String TAG = "OfficialApi";
    private static final Api sInstance = new Api();
    private static boolean sPaid;

    public static Api getInstance() {
        return sInstance;
    }

    public void valroVanInit(Activity activity, AppInfo appInfo, CallbackHelper.OnInitListener listener) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getAppId())) {
            listener.onFailure(-1, "app id is empty");
            return;
        }
        ValroVanContext.appInfo = appInfo;
        ValroVanContext.initResultBean = new ValroVanContext.InitResultBean();
        ValroVanContext.initResultBean.access_token = appInfo.getAppId() + "-" + System.currentTimeMillis();
        ValroVanContext.certResult = new CertResult();
        listener.onSuccess();
    }

    /** Signs in at once with a guest account derived from the device. */
    public void valroVanLogin(Activity activity, boolean isNotAutoLogin) {
        CallbackHelper.OnUserListener l = CallbackHelper.sUserListener;
        if (l == null) {
            return;
        }
        if (ValroVanContext.appInfo == null) {
            l.onLoginFailure(-1, "not initialized");
            return;
        }
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = String.valueOf((TextUtils.isEmpty(id) ? Build.FINGERPRINT : id).hashCode() & 0x7fffffff);
        l.onLoginSuccess(uid, "guest_" + uid, uid + "-" + System.currentTimeMillis() / 1000);
    }

    public void valroVanLogout(Activity activity) {
        if (CallbackHelper.sUserListener != null) {
            CallbackHelper.sUserListener.onLogout();
        }
    }

    public void ValroVanExit(Activity activity, CallbackHelper.OnExitListener listener) {
        listener.onGameExit();
    }

    public void setRoleData(Context context, GameRoleBean role) {
        Log.d(TAG, "setRoleData " + role);
    }

    public void valroVanCharge(Context context, String orderId, String productName, long price, String serverId, String roleName,
                               String roleLevel, boolean isFixed, String ext, CallbackHelper.OnChargeListener listener) {
        if (!sPaid) {
            listener.onFailure(-1, "unpaid");
            return;
        }
        PayResult result = new PayResult();
        result.setAmount(price);
        result.setPayIdentify(orderId);
        listener.onSuccess(result);
    }

    public void onCreate(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
