/*
 * Asks the server for an order's status and reports whether payment and delivery have succeeded.
 * checkOrderStatus makes a single request. checkOrderStatusRetry hands the same check to
 * ReportRetryManager under a key, and cancel stops that schedule by the same key.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.util.Log;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderStatusResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

public class OrderCheckManager {
    private static final String TAG = OrderCheckManager.class.getSimpleName();
    //订单状态成功
    public static final int ORDER_STATUS_SUCCESS = 1;
    private static OrderCheckManager sInstance;

    /**
     * Holds 180000 ms and 300000 ms, that is 3 and 5 minutes.
     */
    private static int[] mDefaultRetryTimes = {3 * 60 * 1000, 5 * 60 * 1000};


    private OrderCheckManager() {

    }

    public static synchronized OrderCheckManager getInstance() {
        if (sInstance == null) {
            sInstance = new OrderCheckManager();
        }
        return sInstance;
    }

    public void checkOrderStatus(final Activity activity, final String orderId, final OrderStatusListener listener) {
        OkHttpAsyncTask<OrderStatusResponse> acquisitionTask = new OkHttpAsyncTask<>(new IResponse<OrderStatusResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(OrderStatusResponse response) {
                Log.d(TAG, "checkOrderStatus.onComplete");
                // Each status counts as success only when it equals 1; any other value, for
                // example 0, gives false. response.data is read without a null check.
                boolean payStatus = response.data.getPay_status() == ORDER_STATUS_SUCCESS;
                boolean sendStatus = response.data.getSend_status() == ORDER_STATUS_SUCCESS;
                listener.onStatus(payStatus, sendStatus);
            }

            @Override
            public void onError(ValroVanFusionException error) {
                Log.d(TAG, "checkOrderStatus.onError");
                listener.onError(error);
            }
        }, OrderStatusResponse.class, activity, false);
        acquisitionTask.setCancelAble(false);
        // The current time in milliseconds is sent as a string alongside the order id.
        acquisitionTask.execute(NetMsgHandler.createOrderStatusRequest(orderId, System.currentTimeMillis() + ""));
    }

    public void cancel(String key) {
        ReportRetryManager.getInstance().cancel(key);
    }

    public void checkOrderStatusRetry(final Activity activity, String key, final String orderId, int retryCount, final OrderStatusListener listener) {
        // Passes a 180000 ms (3 × 60 × 1000) interval and retryCount to ReportRetryManager; each
        // scheduled call runs a fresh checkOrderStatus with the same listener, until cancel is
        // called with the same key.
        ReportRetryManager.getInstance().start(key, 3 * 60 * 1000L, retryCount, new ReportRetryManager.ScheduleListener() {
            @Override
            public void schedule() {
                checkOrderStatus(activity, orderId, listener);
            }
        });
    }

    /**
     * onStatus receives the two success flags; onError receives the failure from the network task.
     */
    public interface OrderStatusListener {
        void onError(ValroVanFusionException error);

        void onStatus(boolean payStatus, boolean sendStatus);
    }
}
