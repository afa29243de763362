package com.valrovan.sdk.logic;

import android.content.Context;

import com.google.gson.JsonObject;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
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
     * The context argument is not used. The singleton holds no state.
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
        final IResponse<OrderResponse> l = listener;
        OkHttpAsyncTask<OrderResponse> task = new OkHttpAsyncTask<>(new IResponse<OrderResponse>() {
            @Override
            public void onStart() {
                l.onStart();
            }

            @Override
            public void onComplete(OrderResponse t) {
                JsonObject data = t.getData();
                // the platforms read these keys without checks
                for (String key : new String[]{"check_pay", "order_id", "ext", "gold"}) {
                    if (!data.has(key) || data.get(key).isJsonNull()) {
                        onError(new ValroVanFusionException(-100 - 6, Constant.Message.PAY_REQUEST_FAIL));
                        return;
                    }
                }
                l.onComplete(t);
            }

            @Override
            public void onError(ValroVanFusionException e) {
                l.onError(e);
            }
        }, OrderResponse.class, context, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createOrderRequest(amount, extension, roleLevel, cpOrderId, goodName, roleId, roleName, serverNo,
                notifyUrl, flag, forceDefaultPay, channelAdver));
    }
}
