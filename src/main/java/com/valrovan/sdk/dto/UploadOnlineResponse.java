/*
 * Online-time answer: times as longs, limits and flags as ints, plus a certification message.
 */
package com.valrovan.sdk.dto;

public class UploadOnlineResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        public long current_time, expire_time;
        public int online_time, limit_time, is_allow_online, type;
        public String cert_msg;
    }
}
