/*
 * Lists every call an assist platform receives. These are SDK events (init, login, logout, data
 * collection, payment, exit), activity lifecycle and result callbacks, and two calls that name a
 * method by string. All methods return void, so nothing an implementation does feeds back to the
 * caller through this interface.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Properties;

/**
 * An assist platform (reports, attribution ...) that AssistSdkManager hands SDK and lifecycle calls to.
 */
public interface ThirdAssistPlatform {
    String getTag();

    void init(Activity activity, Properties properties);

    void onLogin(Activity activity, String... info);

    void onLogout(Activity activity, String... info);

    void onCollectData(Activity activity, JSONObject data);

    void onExit(Activity activity);

    void onPay(Activity activity, JSONObject payInfo);

    void onCreate(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Unlike ThridPartyPlatform.invokeMethod, this returns nothing; method and config are free
     * text.
     */
    void invokeMethod(Activity activity, String method, String config);

    void reportMethod(Activity activity, String method, String config);
}
