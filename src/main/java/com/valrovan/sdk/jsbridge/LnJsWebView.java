/*
 * A WebView that configures itself for the SDK's pages and holds both halves of a JavaScript
 * bridge. The constructor registers a WebViewJavaScriptFunctionImpl under the name valrovanJS,
 * through which page scripts reach native code. The post methods send results back by running the
 * page's shareCallBack function with a serialized CallJsRequest. Only the layout constructor
 * exists, so the view is created by inflation.
 */
package com.valrovan.sdk.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.valrovan.sdk.jsbridge.dto.CallJsRequest;
import com.valrovan.sdk.jsbridge.reactive.WebViewJavaScriptFunctionImpl;

public class LnJsWebView extends WebView {

    public LnJsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Settings and the bridge object are in place before any page loads, so the first page's
        // scripts can already see valrovanJS.
        initWebSetting();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSetting() {
        WebSettings webSettings = getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);// 禁止访问文件数据
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setGeolocationEnabled(true);// 启用地理定位
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);// 设置缓冲大小
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 打开js支持
        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        // 是否可以缩放
        webSettings.setSupportZoom(false);
        webSettings.setTextZoom(100);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMinimumFontSize(1);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置可以使用localStorage
        webSettings.setDomStorageEnabled(true);
        // 注册供H5调用的原生接口
        addJavascriptInterface(new WebViewJavaScriptFunctionImpl(), "valrovanJS");
        requestFocus();
        setDrawingCacheEnabled(false);
    }


    /**
     * The callback name travels inside the JSON payload rather than in the script, because the
     * page function that runs is always shareCallBack.
     */
    public void post(String funcName, int status, String... data) {
        CallJsRequest request = new CallJsRequest();
        request.setStatus(status);
        request.setFuncName(funcName);
        request.setParams(data);
        post(request);
    }

    public void post(CallJsRequest request) {
        // The web view percent-decodes javascript: URLs, so a '%' in the data is sent as "%25".
        String data = new Gson().toJson(request).replace("%", "%25");
        // Example: a parameter 50% is serialized, becomes 50%25 here, and the page receives 50%
        // again.
        loadUrl(String.format("javascript:%s(%s);", "shareCallBack", data));
    }
}
