package com.valrovan.sdk.dto;

import com.google.gson.JsonObject;

public class OrderResponse extends BaseResponse {
    public JsonObject data;

    /** The order data (check_pay, order_id, ext, gold ...); never null. */
    public JsonObject getData() {
        if (data == null) {
            data = new JsonObject();
        }
        return data;
    }
}
