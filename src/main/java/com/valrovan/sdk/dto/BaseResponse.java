package com.valrovan.sdk.dto;

/**
 * Every platform answer: ret 0 is success; Gson fills subclasses' data by field name.
 */
public class BaseResponse {
    public int ret;
    public String msg;
}
