/*
 * Plain holder for an answer's integer ret code and msg text.
 */
package com.valrovan.reportsdk.dto;

public class BaseResponse {
    public int ret;
    public String msg;
}
