// Stand-in for the official sign-in and billing SDK (not served): its certification page, here closed at once as certified.
package com.valrovan.official.activity;

import android.content.Context;

import com.valrovan.official.vo.CertResult;

public class CertActivity {

    public static void showCertUI(Context context, String msg, long currentTime, long expireTime, boolean isForce, boolean isShowClose) {
        CertResult.CertCallback callback = CertResult.getCertCallback();
        if (callback != null) {
            callback.onClose(true, true, false, msg);
        }
    }
}
