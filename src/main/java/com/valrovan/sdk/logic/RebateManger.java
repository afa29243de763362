/*
 * Asks the server for two rebate answers. When the intro answer is open, a RebateFloatView is
 * built only to show its intro dialog. The activity answer stores the rebate token in
 * FusionSdkContext and, when open, adds a float view at the left edge of the activity's window. At
 * most one float view is kept: a new activity answer removes the old one first, and
 * removeRebateView or destroy cancel its timer and take it out of the window. mRole keeps the last
 * role for PicPopupManger's request.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.FakeRebateResponse;
import com.valrovan.sdk.dto.RebateActResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * Red-packet (rebate) activity: the one-time intro dialog and the float view over the game.
 */
public class RebateManger {

    private static RebateManger sInstance;
    /**
     * Set only by getRebateAct's answer; null whenever no float view is in the window.
     */
    private RebateFloatView mRebateFloatView;
    /** the role last given to getRebateAct; PicPopupManger asks for the same role */
    GameRoleBean mRole;

    private RebateManger() {
    }

    public static synchronized RebateManger getInstance() {
        if (sInstance == null) {
            sInstance = new RebateManger();
        }
        return sInstance;
    }

    public void getFakeRedBateAct(final Activity activity, String fusionAppId) {
        OkHttpAsyncTask<FakeRebateResponse> task = new OkHttpAsyncTask<>(new IResponse<FakeRebateResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(FakeRebateResponse t) {
                // Errors and closed answers show nothing.
                if (t.data != null && t.data.is_open == 1 && !activity.isFinishing()) {
                    new RebateFloatView(activity); // shows the intro dialog once; never added to a window
                }
            }

            @Override
            public void onError(ValroVanFusionException e) {
            }
        }, FakeRebateResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createFakeRebateRequest(fusionAppId));
    }

    public void getRebateAct(final Activity activity, GameRoleBean role) {
        // Stored before the request, so the role is kept even when the request fails.
        mRole = role;
        OkHttpAsyncTask<RebateActResponse> task = new OkHttpAsyncTask<>(new IResponse<RebateActResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(RebateActResponse t) {
                if (t.data == null) {
                    return;
                }
                // The token is kept whenever data comes back, even if the activity is closed or
                // finishing.
                FusionSdkContext.rebate_tk = t.data.tk;
                if (t.data.is_open != 1 || activity.isFinishing()) {
                    return;
                }
                // Removing first keeps repeated calls from stacking float views in the window.
                removeRebateView(activity);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                // Not focusable and not touch-modal, so keys and touches outside the view still
                // reach the game.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.format = PixelFormat.RGBA_8888;
                mRebateFloatView = new RebateFloatView(activity, params, t.data.url, t.data.content, t.data.is_show, t.data.tk,
                        t.data.type, t.data.style, t.data.is_vertical_open == null ? "" : t.data.is_vertical_open);
                activity.getWindowManager().addView(mRebateFloatView, params);
                mRebateFloatView.autoHide();
            }

            @Override
            public void onError(ValroVanFusionException e) {
            }
        }, RebateActResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createRebateActRequest(role));
    }

    /**
     * Opens the rebate page (the float view's web dialog), when the float view is there.
     */
    public void showRedBate() {
        if (mRebateFloatView != null) {
            mRebateFloatView.showWebView();
        }
    }

    public RebateFloatView getReBateFloatView() {
        return mRebateFloatView;
    }

    public void removeRebateView(Activity activity) {
        if (mRebateFloatView == null) {
            return;
        }
        if (mRebateFloatView.timer != null) {
            mRebateFloatView.timer.cancel();
        }
        try {
            // removeView may throw, for example when the view is no longer attached. The error is
            // only logged, so the field is still cleared.
            activity.getWindowManager().removeView(mRebateFloatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRebateFloatView = null;
    }

    public void destroy() {
        if (mRebateFloatView != null) {
            // The view's context is taken to be the activity it was built with, as getRebateAct
            // builds it.
            removeRebateView((Activity) mRebateFloatView.getContext());
        }
        // Later popup requests then send empty role and server ids.
        mRole = null;
    }
}
