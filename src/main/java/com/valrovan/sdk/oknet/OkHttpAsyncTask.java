/*
 * Wraps one platform request in an AsyncTask run on the report SDK's shared executor. onPreExecute
 * registers a cancelable task and calls onStart. doInBackground posts the request and parses the
 * answer. onPostExecute or onCancelled removes the task and calls the listener. The outcome
 * crosses from the background step to the main thread through the returned value plus mError and
 * mNetworkError. sTasks lets stopAllHttpTask cancel all registered tasks at once.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.reportsdk.common.BaseAsyncTask;
import com.valrovan.reportsdk.dto.BaseRequest;
import com.valrovan.reportsdk.oknet.OkHttpUtil;
import com.valrovan.reportsdk.util.GsonUtil;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Posts one platform request off the main thread and answers the listener (may be null) on it.
 * Errors: the server's ret/msg, -101 no or unreadable answer, -102 cancelled.
 */
public class OkHttpAsyncTask<T extends BaseResponse> extends BaseAsyncTask<BaseRequest, Void, T> {
    private static final String TAG = OkHttpAsyncTask.class.getSimpleName();
    /** Cancelable tasks between onPreExecute and their end. */
    private static final Set<OkHttpAsyncTask<?>> sTasks = Collections.synchronizedSet(new HashSet<OkHttpAsyncTask<?>>());
    private final IResponse<T> mListener;
    private final Class<?> mClazz;
    private final boolean mShowNetworkError;
    private boolean mCancelAble = true;
    private boolean mNetworkError;
    private ValroVanFusionException mError;

    /** clazz must be T's class. */
    public OkHttpAsyncTask(IResponse<T> listener, Class<?> clazz, Context context) {
        this(listener, clazz, context, true);
    }

    /** showNetworkError: a failed connection is also shown in a Toast. */
    public OkHttpAsyncTask(IResponse<T> listener, Class<?> clazz, Context context, boolean showNetworkError) {
        super(context);
        mListener = listener;
        mClazz = clazz;
        mShowNetworkError = showNetworkError;
    }

    /** false keeps the task out of stopAllHttpTask. */
    public void setCancelAble(boolean cancelAble) {
        mCancelAble = cancelAble;
        if (!cancelAble) {
            // Also removes a task that was already registered, so turning cancelability off after
            // execute still takes effect.
            sTasks.remove(this);
        }
    }

    public void execute(BaseRequest request) {
        executeOnExecutor(com.valrovan.reportsdk.oknet.OkHttpAsyncTask.executorService, request);
    }

    @Override
    protected void onPreExecute() {
        if (mCancelAble) {
            sTasks.add(this);
        }
        if (mListener != null) {
            mListener.onStart();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected T doInBackground(BaseRequest... params) {
        super.doInBackground(params);
        // A null body means no answer came back. It is the only case marked as a network error,
        // and so the only one that can raise the Toast.
        String body = OkHttpUtil.getInstance(mContext).doPost(params[0]);
        Log.d(TAG, params[0].getApiUrl() + " -> " + body);
        if (body == null) {
            mNetworkError = true;
            mError = new ValroVanFusionException(-101, Constant.Message.HTTP_CONNECT_ERROR);
            return null;
        }
        try {
            // Cuts anything after the last closing brace; for example, a trailing newline after
            // the JSON is dropped. A body with no brace becomes empty.
            body = body.substring(0, body.lastIndexOf('}') + 1);
            // Parsed first as BaseResponse to read ret. Only when ret is 0 is it parsed again as
            // the caller's class.
            BaseResponse base = GsonUtil.getInstance().parse(BaseResponse.class, body);
            if (base != null && base.ret == 0) {
                T result = (T) GsonUtil.getInstance().parse(mClazz, body);
                // A null full parse falls through to the -101 invalid-data error below.
                if (result != null) {
                    return result;
                }
            } else if (base != null) {
                // A non-zero ret passes the server's code and message on; a missing or empty msg
                // gets a default text.
                mError = new ValroVanFusionException(base.ret, base.msg == null || base.msg.isEmpty() ? "http unknown error" : base.msg);
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "unreadable answer: " + e);
        }
        // Reached on a parse exception, on a null BaseResponse, or on a null full parse.
        mError = new ValroVanFusionException(-101, "Invalid data from server");
        return null;
    }

    @Override
    protected void onPostExecute(T result) {
        sTasks.remove(this);
        if (result != null) {
            if (mListener != null) {
                mListener.onComplete(result);
            }
            return;
        }
        // Only failed connections toast, and only when showNetworkError was set; server errors go
        // to the listener alone.
        if (mShowNetworkError && mNetworkError && mContext != null) {
            Toast.makeText(mContext, mError.getMessage(), Toast.LENGTH_SHORT).show();
        }
        if (mListener != null) {
            mListener.onError(mError);
        }
    }

    @Override
    protected void onCancelled() {
        sTasks.remove(this);
        if (mListener != null) {
            // -102 tells the listener the task was cancelled and brings no result.
            mListener.onError(new ValroVanFusionException(-102, "Cancel operation"));
        }
    }

    /** Cancels the cancelable tasks (AsyncTask cancel: a request already sent still runs, its answer is dropped). */
    public static void stopAllHttpTask() {
        // new ArrayList copies the set through its synchronized toArray, so the loop needs no
        // lock. cancel(false) does not interrupt a request already running.
        for (OkHttpAsyncTask<?> task : new ArrayList<>(sTasks)) {
            task.cancel(false);
        }
        sTasks.clear();
    }
}
