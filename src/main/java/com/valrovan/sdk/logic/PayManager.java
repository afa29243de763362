/*
 * Keeps one lazily made PayManager. Each order call builds an order request from the caller's
 * fields and runs it on a fresh OkHttpAsyncTask, which is given the listener and OrderResponse as
 * the type to read.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * Places an order on the platform server; the answer's data (check_pay, order_id, ext, gold ...)
 * goes to the listener, which pays through a platform.
 */
public class PayManager {

    private static PayManager sInstance;

    private PayManager() {
    }

    /**
     * The context is ignored, and synchronized means two threads cannot each make an instance. The
     * test base clears sInstance by reflection between tests, so the next call makes a new one.
     */
    public static synchronized PayManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public void order(Context context, long amount, String extension, String roleLevel, String cpOrderId, String goodName, String roleId,
                      String roleName, String serverNo, String notifyUrl, String flag, IResponse<OrderResponse> listener,
                      boolean forceDefaultPay, String channelAdver) {
        OkHttpAsyncTask<OrderResponse> task = new OkHttpAsyncTask<>(listener, OrderResponse.class, context, false);
        task.setCancelAble(false);
        // The arguments go to createOrderRequest in the same order order takes them, without the
        // context and listener.
        task.execute(NetMsgHandler.createOrderRequest(amount, extension, roleLevel, cpOrderId, goodName, roleId, roleName, serverNo,
                notifyUrl, flag, forceDefaultPay, channelAdver));
    }
}
