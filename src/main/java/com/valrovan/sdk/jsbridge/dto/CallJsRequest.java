package com.valrovan.sdk.jsbridge.dto;

/**
 * Callback sent to the page; Gson writes the field names as they are.
 */
public class CallJsRequest {
    private int status;
    private String funcName;
    private String[] params;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public void setParams(String[] params) {
        this.params = params;
    }
}
