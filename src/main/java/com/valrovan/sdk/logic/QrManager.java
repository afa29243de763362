/*
 * Keeps one lazily made QrManager whose two calls each run a fresh OkHttpAsyncTask. One sends a
 * scanned code with the game and SDK extras and reads a VerifyQrCodeResponse; the other sends only
 * the game extra and reads a GetPcLoginCodeResponse.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;

import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.GetPcLoginCodeResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

import org.json.JSONObject;

/**
 * QR login: sends a scanned code for verification, and asks for the code a PC client logs in with.
 */
public class QrManager {

    private static QrManager sInstance;

    private QrManager() {
    }

    /**
     * The context is unused. The first call creates the instance under the class lock, and later
     * calls return it until the test base clears it.
     */
    public static synchronized QrManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QrManager();
        }
        return sInstance;
    }

    /**
     * The activity serves as the task's context; gameExt goes in as plain text while sdkExt goes
     * in as a JSONObject.
     */
    public void verifyQrCode(Activity activity, String qr, String gameExt, JSONObject sdkExt, IResponse<VerifyQrCodeResponse> listener) {
        OkHttpAsyncTask<VerifyQrCodeResponse> task = new OkHttpAsyncTask<>(listener, VerifyQrCodeResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createVerifyQrCodeRequest(qr, gameExt, sdkExt));
    }

    public void getPcLoginCode(Activity activity, String gameExt, IResponse<GetPcLoginCodeResponse> listener) {
        OkHttpAsyncTask<GetPcLoginCodeResponse> task = new OkHttpAsyncTask<>(listener, GetPcLoginCodeResponse.class, activity, false);
        task.setCancelAble(false);
        task.execute(NetMsgHandler.createPcLoginCodeRequest(gameExt));
    }
}
