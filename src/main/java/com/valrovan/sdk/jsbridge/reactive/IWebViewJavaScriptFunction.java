/*
 * Receives a page's call to native code as one JSON string.
 */
package com.valrovan.sdk.jsbridge.reactive;

public interface IWebViewJavaScriptFunction {
    void onNativeMethods(String data);
}
