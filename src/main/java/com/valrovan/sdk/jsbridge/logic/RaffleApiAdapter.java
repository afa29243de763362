/*
 * Raffle actions that the page can call, which RxUtil finds through the
 * ValroVanJavascriptInterface annotation.
 */
package com.valrovan.sdk.jsbridge.logic;

import android.app.Activity;

import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.logic.RaffleManger;

public class RaffleApiAdapter {

    protected static final String TAG = "js.method";
    protected Activity mActivity;

    public RaffleApiAdapter(Activity activity) {
        mActivity = activity;
    }

    @ValroVanJavascriptInterface
    public void closeRaffle() {
        RaffleManger.getInstance().dismissCenter();
    }

    @ValroVanJavascriptInterface
    public void openLnWebView() {
        // The center is dismissed on the calling bridge thread first. Only the jump to the rebate
        // screen is posted to the UI thread, and the jump is skipped when no activity was given.
        RaffleManger.getInstance().dismissCenter();
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RaffleManger.getInstance().jumpToRebate(mActivity);
                }
            });
        }
    }

}
