// Stand-in for the official sign-in and billing SDK (not served): the real-name certification state and its close callback.
package com.valrovan.official.vo;

public class CertResult {

    private static CertCallback sCertCallback;
    private int force_cert_status;

    public interface CertCallback {
        void onClose(boolean isCert, boolean isClosePage, boolean isExit, String msg);
    }

    public static void setCertCallback(CertCallback callback) {
        sCertCallback = callback;
    }

    public static CertCallback getCertCallback() {
        return sCertCallback;
    }

    public int getForce_cert_status() {
        return force_cert_status;
    }
}
