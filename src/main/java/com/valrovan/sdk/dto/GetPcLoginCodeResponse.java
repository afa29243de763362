/*
 * Answer carrying one PC login code, which is null when the server omits it.
 */
package com.valrovan.sdk.dto;

public class GetPcLoginCodeResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        String pc_login_code;

        public String getPc_login_code() {
            return pc_login_code;
        }
    }
}
