package com.valrovan.sdk.jsbridge.dto;

/**
 * Call from the page, read by Gson from valrovanJS.onNativeMethods(json).
 */
public class CallNativeRequest {
    private String funcName;
    private String[] params;
    private String callbackFunc;

    public String getFuncName() {
        return funcName;
    }

    public String[] getParams() {
        return params;
    }

    public String getCallbackFunc() {
        return callbackFunc;
    }
}
