/*
 * Rebate activity answer; only is_open is a number, and the rest stay strings.
 */
package com.valrovan.sdk.dto;

public class RebateActResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        public int is_open;
        public String url, content, is_show, tk, type, style, is_vertical_open;
    }
}
