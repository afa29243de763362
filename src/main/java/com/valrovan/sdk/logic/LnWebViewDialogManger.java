/*
 * Manages a single web dialog: showing a new one first closes any open one. When the dialog
 * appears, a fresh SdkApiAdapter is bound to its WebView through RxUtil, and it is unbound when
 * the dialog is dismissed. reRegister rebinds a showing dialog to a new activity. All state lives
 * in the one shared instance.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.DialogInterface;

import com.valrovan.sdk.jsbridge.logic.SdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.view.LnWebViewDialog;

public class LnWebViewDialogManger {

    private SdkApiAdapter mSdkApiAdapter;
    private LnWebViewDialog mLnWebViewDialog;


    public static synchronized LnWebViewDialogManger getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LnWebViewDialogManger();
        }
        return INSTANCE;
    }

    private static LnWebViewDialogManger INSTANCE;

    public void showLnWebView(final Activity activity, String url, String title) {
        // Any dialog already open is cancelled and dismissed first, so at most one is tracked at a
        // time.
        if (mLnWebViewDialog != null) {
            mLnWebViewDialog.cancel();
            mLnWebViewDialog.dismiss();
            mLnWebViewDialog = null;
        }
        mLnWebViewDialog = new LnWebViewDialog(activity, url, title);
        mLnWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Unregisters only this manager's adapter and clears the field.
                RxUtil.get().unregister(mSdkApiAdapter);
                mSdkApiAdapter = null;
            }
        });
        mLnWebViewDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The adapter is created when the dialog is shown, so the WebView is registered
                // only after the dialog is actually displayed.
                mSdkApiAdapter = new SdkApiAdapter(activity);  //在注册jsbridge ,切记！！
                RxUtil.get().register(mLnWebViewDialog.getWebView(), mSdkApiAdapter);
            }
        });
        mLnWebViewDialog.show();
    }

    public LnWebViewDialog getLnWebViewDialog() {
        return mLnWebViewDialog;
    }

    public void dismissLnWebView() {
        if (mLnWebViewDialog != null) {
            mLnWebViewDialog.cancel();
            mLnWebViewDialog.dismiss();
            mLnWebViewDialog = null;
        }
    }


    /**
     * 页面暂停重新绑定注册,保证 onResume 生效
     */
    public void reRegister(Activity activity) {
        // Only acts on a showing dialog. unregisterAll removes every RxUtil registration, not just
        // this manager's, before the WebView is bound to the new activity's adapter.
        if (mLnWebViewDialog != null && mLnWebViewDialog.isShowing()) {
            mSdkApiAdapter = new SdkApiAdapter(activity);
            RxUtil.get().unregisterAll();                  //解绑所有
            RxUtil.get().register(mLnWebViewDialog.getWebView(), mSdkApiAdapter);
        }
    }
}
