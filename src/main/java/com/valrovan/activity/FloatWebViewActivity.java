/*
 * Opens a URL, passed as an Intent extra, in a full-screen LnJsWebView whose JS bridge follows the
 * resumed state. onResume registers a fresh SdkApiAdapter with RxUtil for the view, and onPause
 * unregisters that same adapter. Permission results go on to PermissionManager, and the view is
 * destroyed with the activity.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.jsbridge.logic.SdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * Full-screen page in an LnJsWebView with a close button; the JS bridge is registered while the
 * activity is in front.
 */
public class FloatWebViewActivity extends Activity {
    private static final String EXTRA_URL = "url";
    private LnJsWebView mWebView;
    private SdkApiAdapter mSdkApiAdapter;

    public static void start(Activity activity, String url) {
        activity.startActivity(new Intent(activity, FloatWebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get(this);
        // The layout and view ids are looked up by name through ResourcesUtil.
        setContentView(res.getLayout("lnfusion_center_webview"));
        mWebView = findViewById(res.getId("ln_webview_center_webview"));
        findViewById(res.getId("imb_close_center_webview")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is made on each resume and kept in the field, so onPause unregisters
        // exactly the instance registered here.
        mSdkApiAdapter = new SdkApiAdapter(this);
        RxUtil.get().register(mWebView, mSdkApiAdapter);
    }

    @Override
    protected void onPause() {
        RxUtil.get().unregister(mSdkApiAdapter);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().handlePermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
