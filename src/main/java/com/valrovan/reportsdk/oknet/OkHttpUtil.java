/*
 * Synchronous JSON POST helper built on one shared OkHttp client with 15-second connect and read
 * timeouts. doPost serialises the request, logs it, posts it to the base URL plus its path and
 * returns the body text, turning every failure into null.
 */
package com.valrovan.reportsdk.oknet;

import android.content.Context;
import android.util.Log;

import com.valrovan.reportsdk.dto.BaseRequest;
import com.valrovan.sdk.common.FusionSdkContext;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a request's JSON to FusionSdkContext.serverUrl + its path, blocking; call it off the main thread.
 */
public class OkHttpUtil {
    private static final String TAG = OkHttpUtil.class.getSimpleName();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OkHttpUtil sInstance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /** The context is not kept; one client serves every caller. */
    public static synchronized OkHttpUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpUtil();
        }
        return sInstance;
    }

    /** The body text of a 2xx answer, or null on any failure. */
    public String doPost(BaseRequest request) {
        try {
            String body = request.toJson().toString();
            Log.d(TAG, "post " + request.getApiUrl() + " " + body);
            // The path is appended with no separator added, so exactly one of the base URL and the
            // path must supply the joining slash. The media type sets UTF-8 as the body encoding.
            Request httpRequest = new Request.Builder()
                    .url(FusionSdkContext.serverUrl + request.getApiUrl())
                    .post(RequestBody.create(JSON, body))
                    .build();
            // try-with-resources closes the response on every path, including the early null
            // return.
            try (Response response = client.newCall(httpRequest).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    Log.e(TAG, "post " + request.getApiUrl() + " answered " + response.code());
                    return null;
                }
                return response.body().string();
            }
        } catch (Exception e) {
            Log.e(TAG, "post " + request.getApiUrl() + " failed: " + e);
            return null;
        }
    }
}
