// Stand-in for the official sign-in and billing SDK (not served): its listener types and the user listener setter.
package com.valrovan.official.open;

import com.valrovan.official.vo.PayResult;

public class CallbackHelper {

    static OnUserListener sUserListener;

    public static void setOnUserListener(OnUserListener listener) {
        sUserListener = listener;
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnUserListener {
        void onLoginSuccess(String uid, String userName, String loginToken);

        void onLoginFailure(int code, String msg);

        void onLogout();
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int code, String msg);
    }
}
