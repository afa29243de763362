/*
 * Sends results back to the page. RxUtil.post sets the web view and the request's callback name
 * before invoking the annotated method, and postCallback forwards to LnJsWebView.post.
 */
package com.valrovan.sdk.jsbridge.logic;

import com.valrovan.sdk.jsbridge.LnJsWebView;

public class CallJsHandler {

    private LnJsWebView mWebView;
    private String mCallbackFuncName;

    public void setupWebview(LnJsWebView webView) {
        mWebView = webView;
    }

    public void setCallbackFuncName(String callbackFuncName) {
        this.mCallbackFuncName = callbackFuncName;
    }

    public void postCallback(int status, String... data) {
        mWebView.post(mCallbackFuncName, status, data);
    }

    public void postCallback(String funcName, int status, String... data) {
        mWebView.post(funcName, status, data);
    }
}
