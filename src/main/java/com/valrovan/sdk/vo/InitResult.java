/*
 * Wraps the data section of the init response read-only, turning the server's int flags into
 * booleans and passing strings and numbers through. parse is the only way to build one, and it
 * also records the ip info in FusionSdkContext as a side effect.
 */
package com.valrovan.sdk.vo;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.InitResponse;

/**
 * The platform server's init answer as the SDK reads it.
 */
public class InitResult {
    private final InitResponse.Data d;

    private InitResult(InitResponse.Data d) {
        this.d = d;
    }

    /** Also keeps the server's ip_info in FusionSdkContext.ipInfo. */
    public static InitResult parse(InitResponse response) {
        // A missing response or data section becomes a fresh Data, so d is never null and no
        // getter can dereference null here.
        InitResponse.Data d = response == null || response.data == null ? new InitResponse.Data() : response.data;
        // Runs on every parse, so an empty response also overwrites ipInfo with whatever the fresh
        // Data holds.
        FusionSdkContext.ipInfo = d.ip_info;
        return new InitResult(d);
    }

    public boolean isOpenLogin() {
        // Only exactly 1 counts as on; 0, 2 or a negative value all read false, and the same rule
        // holds for every flag below.
        return d.open_login == 1;
    }

    public boolean isOpenPay() {
        return d.open_pay == 1;
    }

    public boolean isAntiAddiction() {
        return d.anti_addiction == 1;
    }

    public boolean isAllLog() {
        return d.all_log == 1;
    }

    public String getLoginNotice() {
        return d.login_notice;
    }

    /** Seconds between online-time uploads. */
    public int getAlive() {
        return d.alive;
    }

    public String getAccessToken() {
        return d.access_token;
    }

    public String getRecord_number() {
        return d.record_number;
    }

    public String getRecord_number_url() {
        return d.record_number_url;
    }

    public String getVertifyKey() {
        return d.vertify_key;
    }

    public boolean isVertify() {
        return d.is_vertify == 1;
    }

    public String getH5Url() {
        return d.h5_url;
    }

    public String getProtocal_version() {
        return d.protocal_version;
    }

    public String getProtocal_url() {
        return d.protocal_url;
    }
}
