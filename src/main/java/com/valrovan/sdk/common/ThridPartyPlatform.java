/*
 * Base for a login and payment platform. Subclasses supply init, login, logout, exit, role data,
 * lifecycle hooks, payment, and the mapping of their login values to server params; this class
 * adds shared server calls. doFusionSdkLogin turns the platform's login values into a login
 * request, stores the returned account in FusionSdkContext and reports it through CallbackHandler.
 * verifiMobile checks the stored account's mobile status. Both send through OkHttpAsyncTask with
 * cancelling turned off, and the optional hooks and extension strings default to doing nothing or
 * returning an empty string.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.dto.VerifyMobileResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login and payment platform the SDK forwards to (the default one or a third party's).
 */
public abstract class ThridPartyPlatform {

    public abstract void init(Activity activity, Properties loginParams, CallbackHandler.OnInitListener onInitListener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener onExitListener);

    public abstract void setRoleData(Context context, GameRoleBean gameRoleBean);

    public abstract void onCreate(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void parseOrderAndPay(Context context, JsonObject orderInfo, CallbackHandler.OnChargeListener onChargeListener);

    /**
     * The platform's login values (as its login callback gives them) as the server's login params.
     */
    protected abstract JSONObject getLoginParam(String... values) throws JSONException;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns null by default, so callers get null for any method name a subclass does not handle.
     */
    public Object invokeMethod(Activity activity, String method, String params) {
        return null;
    }

    /**
     * Asks the server whether the logged-in account has a verified mobile.
     */
    public void verifiMobile(Context context, final CallbackHandler.OnVerifiMobileListener listener) {
        // Checked before any request: with no current user the listener gets -105 at once and
        // nothing is sent.
        if (StringUtils.isEmpty(FusionSdkContext.curUserId)) {
            if (listener != null) {
                listener.onFailure(-105, "用户未登录");
            }
            return;
        }
        OkHttpAsyncTask<VerifyMobileResponse> task = new OkHttpAsyncTask<>(new IResponse<VerifyMobileResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(VerifyMobileResponse t) {
                // A null listener still lets the request run; its answer is just dropped.
                if (listener == null) {
                    return;
                }
                // Only is_verified equal to 1 counts; 0, any other number, or a null data block
                // gives -107.
                if (t.data != null && t.data.is_verified == 1) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(-107, "手机号未验证");
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                if (listener != null) {
                    // Transport and server errors pass through with their own code and message.
                    listener.onFailure(e.getErrorCode(), e.getMessage());
                }
            }
        }, VerifyMobileResponse.class, context, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createVerifyMobileRequest());
    }

    public void orderAndPay(Context context, JsonObject orderInfo, CallbackHandler.OnChargeListener onChargeListener) {
        // Subclasses implement parseOrderAndPay; this public entry only forwards, so it can be
        // overridden to act before or after it.
        parseOrderAndPay(context, orderInfo, onChargeListener);
    }

    public String getAdverExt() {
        return "";
    }

    public String channelExtData(Context context) {
        return "";
    }

    public String getChannelAdver() {
        return "";
    }

    /**
     * Logs in to the platform server with the platform's login values, keeps the account in
     * FusionSdkContext and tells the game, then the given listener (may be null).
     * isLoginning is set while the request runs.
     */
    public void doFusionSdkLogin(Activity activity, boolean showNetworkError, final IResponse<LoginResponse> listener, String... values) {
        // Set before the request is built, so the flag is up even if building the params fails;
        // both callbacks below clear it.
        FusionSdkContext.isLoginning = true;
        IResponse<LoginResponse> response = new IResponse<LoginResponse>() {
            @Override
            public void onStart() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onComplete(LoginResponse t) {
                FusionSdkContext.isLoginning = false;
                // The session fields are stored before CallbackHandler and the listener run, so
                // both can read them from FusionSdkContext.
                FusionSdkContext.curUserId = t.data.getUid();
                FusionSdkContext.curAccount = t.data.getAccount();
                FusionSdkContext.curToken = t.data.getToken();
                CallbackHandler.onLoginSuccess(FusionSdkContext.curUserId, FusionSdkContext.curAccount, FusionSdkContext.curToken);
                if (listener != null) {
                    listener.onComplete(t);
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
                FusionSdkContext.isLoginning = false;
                // The game hears of the failure first, then the listener.
                CallbackHandler.onLoginFailure(e.getErrorCode(), e.getMessage());
                if (listener != null) {
                    listener.onError(e);
                }
            }
        };
        OkHttpAsyncTask<LoginResponse> task = new OkHttpAsyncTask<>(response, LoginResponse.class, activity, showNetworkError);
        task.setCancelAble(false);
        try {
            task.execute(NetMsgHandler.createLoginRequest(getLoginParam(values)));
        } catch (JSONException e) {
            // A params failure goes through the same onError as a server error, so isLoginning is
            // cleared and the game is told. The code is -102, and a null exception message becomes
            // the text "null" through String.valueOf.
            response.onError(new ValroVanFusionException(-102, String.valueOf(e.getMessage())));
        }
    }
}
