/*
 * Holds fixed report constants; Api groups three endpoints as name/path Pairs whose paths all
 * begin with /stat/user/.
 */
package com.valrovan.reportsdk.common;

import android.util.Pair;

public class Constant {
    /**
     * first = event name, second = report API path.
     */
    public static class Api {
        public static final Pair<String, String> ONLINE = new Pair<>("online", "/stat/user/online");
        public static final Pair<String, String> LNSDKLOGIN = new Pair<>("lnsdk_login", "/stat/user/lnsdkLogin");
        public static final Pair<String, String> FUSIONLOGIN = new Pair<>("fusion_login", "/stat/user/fusionLogin");
    }
}
