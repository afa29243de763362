/*
 * Shows a CenterWebViewDialog for an address and links its web view to a RaffleApiAdapter through
 * RxUtil while the dialog is up. mDialog holds the current dialog. A new showCenter dismisses the
 * old one, and each dismiss listener clears mDialog only if it still points at its own dialog.
 * jumpToRebate hands off to RebateManger's float view.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.jsbridge.logic.RaffleApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.view.CenterWebViewDialog;

/**
 * Keeps at most one raffle (centre web) dialog; its page talks to RaffleApiAdapter while shown.
 */
public class RaffleManger {

    private static RaffleManger sInstance;
    private CenterWebViewDialog mDialog;

    public interface OnRaffleListener {
        void show();

        void dismiss();
    }

    private RaffleManger() {
    }

    public static synchronized RaffleManger getInstance() {
        if (sInstance == null) {
            sInstance = new RaffleManger();
        }
        return sInstance;
    }

    public void showCenter(final Activity activity, String url, final OnRaffleListener listener) {
        // Dismissing the old dialog also unregisters its adapter and calls its listener's dismiss.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        final CenterWebViewDialog dialog = new CenterWebViewDialog(activity, url);
        final RaffleApiAdapter adapter = new RaffleApiAdapter(activity);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // Registering on show pairs with the unregister in the dismiss listener, so the
                // adapter is linked only while the page is visible.
                RxUtil.get().register(dialog.getWebView(), adapter);
                if (listener != null) {
                    listener.show();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                RxUtil.get().unregister(adapter);
                if (mDialog == dialog) {
                    mDialog = null;
                }
                if (listener != null) {
                    listener.dismiss();
                }
            }
        });
        mDialog = dialog;
        dialog.show();
    }

    /**
     * Callable from any thread (the page's bridge calls it off the UI thread).
     */
    public void dismissCenter() {
        // Read once, so the posted runnable dismisses the dialog that was current at call time,
        // even if mDialog changes first.
        final CenterWebViewDialog dialog = mDialog;
        if (dialog != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    public void jumpToRebate(Activity activity) {
        // Nothing opens when RebateManger holds no float view.
        RebateManger.getInstance().showRedBate();
    }
}
