/*
 * Init answer: switches and limits as ints; texts, links, a token and versions as strings, all in
 * public fields.
 */
package com.valrovan.sdk.dto;

public class InitResponse extends BaseResponse {
    public Data data = new Data();

    public static class Data {
        public int open_login, open_pay, anti_addiction, all_log, alive, is_vertify;
        public String login_notice, access_token, record_number, record_number_url, vertify_key, h5_url,
                protocal_version, protocal_url, ip_info;
    }
}
