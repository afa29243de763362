/*
 * Order status answer: payment and delivery states as ints, each 0 when absent.
 */
package com.valrovan.sdk.dto;

public class OrderStatusResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        int pay_status, send_status;

        public int getPay_status() {
            return pay_status;
        }

        public int getSend_status() {
            return send_status;
        }
    }
}
