/*
 * Rebate check answer: status strings plus a list of offer entries, each with an id, description
 * and tk.
 */
package com.valrovan.sdk.dto;

import java.util.ArrayList;
import java.util.List;

public class CheckReBateResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        String code = "", is_finish = "", type = "";
        /**
         * Starts as an empty list, so callers can iterate even when the answer has no content.
         */
        List<RedContent> content = new ArrayList<>();

        public String getCode() {
            return code;
        }

        public String getIs_finish() {
            return is_finish;
        }

        public String getType() {
            return type;
        }

        public List<RedContent> getContent() {
            return content;
        }
    }

    public static class RedContent {
        /**
         * These fields have no defaults, unlike Data's, so missing values stay null.
         */
        String id, desc, tk;

        public String getId() {
            return id;
        }

        public String getDesc() {
            return desc;
        }

        public String getTk() {
            return tk;
        }
    }
}
