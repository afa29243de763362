/*
 * Answer with a single is_open number, 0 when absent.
 */
package com.valrovan.sdk.dto;

public class FakeRebateResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        public int is_open;
    }
}
