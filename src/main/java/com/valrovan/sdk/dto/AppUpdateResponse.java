/*
 * Update answer: a forced-update flag, link, title and text.
 */
package com.valrovan.sdk.dto;

public class AppUpdateResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        /**
         * The "" defaults keep the getters from returning null when the answer leaves a field out.
         */
        String is_forced_update = "", update_link = "", title = "", content = "";

        public String getIs_forced_update() {
            return is_forced_update;
        }

        public String getUpdate_link() {
            return update_link;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
