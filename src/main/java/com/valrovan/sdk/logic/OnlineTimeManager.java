/*
 * Builds an online-time upload request from role, server, channel and elapsed seconds, then posts
 * it with one OkHttpAsyncTask per call. The answer or the error goes to the caller's listener. The
 * single instance keeps no fields, so calls do not affect each other.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * Uploads the role's online time; the answer carries the anti-addiction state.
 */
public class OnlineTimeManager {

    private static OnlineTimeManager sInstance;

    public interface TimeoutListener {
        /**
         * useTime is in whole seconds; OnlineTimeTask passes the milliseconds it measured divided
         * by 1000.
         */
        void uploadTime(long useTime);
    }

    private OnlineTimeManager() {
    }

    public static synchronized OnlineTimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineTimeManager();
        }
        return sInstance;
    }

    /**
     * useTime: seconds played since the previous upload.
     */
    public void upload(Context context, IResponse<UploadOnlineResponse> listener, String roleId, String serverId, String channel, long useTime) {
        OkHttpAsyncTask<UploadOnlineResponse> task = new OkHttpAsyncTask<>(listener, UploadOnlineResponse.class, context, false);
        // Not cancelable, so stopAllHttpTask leaves a pending upload running.
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createUploadOnlineRequest(roleId, serverId, channel, useTime));
    }
}
