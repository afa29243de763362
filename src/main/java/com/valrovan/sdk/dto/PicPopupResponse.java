/*
 * Picture popup answer: a show flag, image URL and link.
 */
package com.valrovan.sdk.dto;

public class PicPopupResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        public int is_show;
        public String img_url, link;
    }
}
