/*
 * Answer carrying one URL, null if the server leaves it out.
 */
package com.valrovan.sdk.dto;

public class RediretUrlResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        String url;

        public String getUrl() {
            return url;
        }
    }
}
