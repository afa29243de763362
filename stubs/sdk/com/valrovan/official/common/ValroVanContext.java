// Stand-in for the official sign-in and billing SDK (not served): its shared state, filled by Api.valroVanInit.
package com.valrovan.official.common;

import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.CertResult;

public class ValroVanContext {

    public static AppInfo appInfo;
    public static InitResultBean initResultBean;
    public static CertResult certResult;
    public static String is_show_yf = "0";

    public static class InitResultBean {
        public boolean isAntiAddiction;
        public String access_token;
    }
}
