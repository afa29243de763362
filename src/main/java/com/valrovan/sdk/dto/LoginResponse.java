/*
 * Login answer: user id, account, token and a new-user flag; doFusionSdkLogin copies the first
 * three into FusionSdkContext.
 */
package com.valrovan.sdk.dto;

public class LoginResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        String uid, account, token;
        /**
         * 0 when the answer omits it.
         */
        int is_new_user;

        public String getUid() {
            return uid;
        }

        public String getAccount() {
            return account;
        }

        public String getToken() {
            return token;
        }

        public int getIs_new_user() {
            return is_new_user;
        }
    }
}
