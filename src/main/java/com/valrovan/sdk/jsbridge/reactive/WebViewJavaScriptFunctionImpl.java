/*
 * Entry point for page scripts. Each JSON string is parsed into a CallNativeRequest and handed to
 * the shared RxUtil on WebView's bridge thread, not the UI thread.
 */
package com.valrovan.sdk.jsbridge.reactive;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.valrovan.sdk.jsbridge.dto.CallNativeRequest;

public class WebViewJavaScriptFunctionImpl implements IWebViewJavaScriptFunction {
    private static final String TAG = WebViewJavaScriptFunctionImpl.class.getSimpleName();
    @Override
    @JavascriptInterface
    public void onNativeMethods(String data) {
        Gson gson = new Gson();
        Log.d(TAG,"data:"+data);
        CallNativeRequest request = gson.fromJson(data, CallNativeRequest.class);
        RxUtil.get().post(request);
    }
}
