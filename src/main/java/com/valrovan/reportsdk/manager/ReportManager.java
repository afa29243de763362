/*
 * Fire-and-forget reporting: each public method asks a NetMsgHandler factory to build the request
 * for its report kind and passes it to send. send runs the request on an OkHttpAsyncTask that
 * parses the answer into BaseResponse. Callers get nothing back; success logs the answer's msg
 * with the request's API path, and failure logs the error pair. The single shared instance keeps
 * no state between calls.
 */
package com.valrovan.reportsdk.manager;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.valrovan.reportsdk.common.IResponse;
import com.valrovan.reportsdk.dto.BaseRequest;
import com.valrovan.reportsdk.dto.BaseResponse;
import com.valrovan.reportsdk.oknet.NetMsgHandler;
import com.valrovan.reportsdk.oknet.OkHttpAsyncTask;

import org.json.JSONArray;

/**
 * Builds each report with NetMsgHandler and sends it; answers and errors are only logged.
 */
public class ReportManager {
    private static final String TAG = ReportManager.class.getSimpleName();
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * request is final so both callbacks can log its API path once the task finishes. onStart
     * needs no work, and the task starts at once with the request as its only parameter.
     */
    private void send(Activity activity, final BaseRequest request) {
        new OkHttpAsyncTask<BaseResponse>(new IResponse<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(BaseResponse response) {
                Log.i(TAG, request.getApiUrl() + " reported: " + response.msg);
            }

            @Override
            public void onError(Pair<Integer, String> error) {
                Log.e(TAG, request.getApiUrl() + " failed: " + error);
            }
        }, BaseResponse.class, activity, false).execute(request);
    }

    /**
     * The only entry point that hands NetMsgHandler an event name; the others pass just the
     * activity and properties.
     */
    public void clientEventReport(Activity activity, String event, JSONArray properties) {
        send(activity, NetMsgHandler.clientEventReport(activity, event, properties));
    }

    public void sdkOnlineReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.createSdkOnlineReport(activity, properties));
    }

    public void roleCreatePageReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.roleCreatePageReport(activity, properties));
    }

    public void initializeReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.initializeReport(activity, properties));
    }

    public void selectServerReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.selectServerReport(activity, properties));
    }

    public void finishServerReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.finishServerReport(activity, properties));
    }

    /**
     * Builds through the same certReport factory as sdkCertReport, so both send the same request
     * for the same input.
     */
    public void gameCertReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.certReport(activity, properties));
    }

    public void enterGameReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.enterGameReport(activity, properties));
    }

    public void activateReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.activateReportRequest(activity, properties));
    }

    public void lnsdkLoginReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.createLnSdkLoginRequest(activity, properties));
    }

    public void fusionLoginReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.createFusionSdkLoginRequest(activity, properties));
    }

    public void sdkCertReport(Activity activity, JSONArray properties) {
        send(activity, NetMsgHandler.certReport(activity, properties));
    }
}
