/*
 * Gives every ThirdAssistPlatform call an empty body, so a platform can extend this class and
 * override only the calls it needs. getTag is the only member with behaviour.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Properties;

/**
 * Does nothing; a platform overrides what it needs. The tag is the simple class name.
 */
public class ThirdAssistPlatformWrapper implements ThirdAssistPlatform {
    @Override
    public String getTag() {
        // getClass() is the runtime subclass, so each platform gets its own tag; a subclass named
        // DemoPlatform yields "DemoPlatform". An anonymous subclass yields an empty string, and
        // two classes with the same simple name in different packages share a tag.
        return getClass().getSimpleName();
    }

    @Override
    public void init(Activity activity, Properties properties) {
    }

    @Override
    public void onLogin(Activity activity, String... info) {
    }

    @Override
    public void onLogout(Activity activity, String... info) {
    }

    @Override
    public void onCollectData(Activity activity, JSONObject data) {
    }

    @Override
    public void onExit(Activity activity) {
    }

    @Override
    public void onPay(Activity activity, JSONObject payInfo) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void invokeMethod(Activity activity, String method, String config) {
    }

    @Override
    public void reportMethod(Activity activity, String method, String config) {
    }
}
