/*
 * Runs one report request on a shared cached thread pool and delivers the parsed result to an
 * IResponse listener. onPreExecute records the task in the static httpTaskStack set and calls
 * onStart. doInBackground posts synchronously and parses the body, and onPostExecute removes the
 * task and calls onComplete or reports the error. Failures travel as mErrorInfo, a code and
 * message pair written in the background step and read on completion. stopAllHttpTask requests
 * cancellation of every tracked task.
 */
package com.valrovan.reportsdk.oknet;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.valrovan.reportsdk.common.BaseAsyncTask;
import com.valrovan.reportsdk.common.IResponse;
import com.valrovan.reportsdk.dto.BaseRequest;
import com.valrovan.reportsdk.dto.BaseResponse;
import com.valrovan.reportsdk.util.GsonUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkHttpAsyncTask<Result extends BaseResponse> extends BaseAsyncTask<BaseRequest, Void, Result> {
    private final static String TAG = OkHttpAsyncTask.class.getSimpleName();
    private IResponse<Result> mResponseListener;
    /**
     * When true, a network or parse failure shows a toast instead of calling onError; the shorter
     * constructor leaves it true.
     */
    private boolean isShowNetworkError = true;
    public static ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Holds tasks from onPreExecute until completion or cancellation, so stopAllHttpTask can reach
     * them.
     */
    public static Set<OkHttpAsyncTask<?>> httpTaskStack = new HashSet<>();
    /**
     * 错误信息
     */
    private Pair<Integer, String> mErrorInfo;
    /**
     * 网络错误flag
     */
    private boolean isNetWorkError = false;
    private Class<?> rspClazz;

    public OkHttpAsyncTask(IResponse<Result> iresponse, Class clazz, Context context) {
        super(context);
        rspClazz = clazz;
        mResponseListener = iresponse;
    }

    public OkHttpAsyncTask(IResponse<Result> iresponse, Class clazz, Context context, boolean isShowNetworkError) {
        super(context);
        this.isShowNetworkError = isShowNetworkError;
        rspClazz = clazz;
        mResponseListener = iresponse;
    }

    protected String doHttpPost(BaseRequest request) {
        String rsp = OkHttpUtil.getInstance(this.mContext).doPost(request);
        Log.d(TAG, "-rspBody :" + rsp);
        try {
            // Keeps the body up to and including its last closing brace, e.g. {"ret":0} followed
            // by a newline becomes {"ret":0}. A body with no brace becomes empty, and a null body
            // throws, which records code -101 while null is still returned.
            rsp = rsp.substring(0, rsp.lastIndexOf("}") + 1);
        } catch (Exception e) {
            mErrorInfo = new Pair<>(-101, "report: Invalid data from server");
        }
        Log.d(TAG, "-response :" + rsp);
        return rsp;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        httpTaskStack.remove(this);
        mErrorInfo = new Pair<>(-102, "report: Cancel operation");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        httpTaskStack.add(this);
        if (mResponseListener != null) {
            mResponseListener.onStart();
        }
    }

    @Override
    protected Result doInBackground(BaseRequest... params) {
        super.doInBackground(params);
        Result data = null;
        BaseRequest baseRequest = params[0];

        try {
            String rspBody = this.doHttpPost(baseRequest);
            // The body is parsed first as BaseResponse only to read ret and msg; ret 0 means
            // success, and the same text is then parsed again into rspClazz.
            BaseResponse baseResponse = GsonUtil.getInstance().parse(BaseResponse.class, rspBody);
            //http请求成功标志
            if (baseResponse.ret == 0) {
                data = (Result) GsonUtil.getInstance().parse(rspClazz, rspBody);
                isNetWorkError = false;
            } else {
                // A non-empty server msg is passed on with the server's own ret code, and an empty
                // one becomes code -99. A null msg throws and falls into the catch below.
                if (!baseResponse.msg.isEmpty()) {
                    mErrorInfo = new Pair<>(baseResponse.ret, baseResponse.msg);
                    isNetWorkError = false;
                } else {
                    mErrorInfo = new Pair<>(-99, "report: http unknown error");
                    isNetWorkError = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the post or from either parse counts as a network error with code
            // -101.
            isNetWorkError = true;
            mErrorInfo = new Pair<>(-101, "report: Invalid data from server");

        }

        if (!isCancelled()) {
            return data;
        }

        return null;
    }

    public void execute(BaseRequest request) {
        executeOnExecutor(executorService, request);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        httpTaskStack.remove(this);
        if (result != null) {
            if (mResponseListener != null) {
                mResponseListener.onComplete(result);
            }
        } else {
            // Server-reported errors always reach onError. A network error with the toast enabled
            // is only shown as a toast, and the listener gets no onError call.
            if (isShowNetworkError && isNetWorkError) {
                Toast.makeText(mContext, "Code :" + mErrorInfo.first + ", msg :" + mErrorInfo.second, Toast.LENGTH_LONG).show();
            } else if (mResponseListener != null) {
                mResponseListener.onError(mErrorInfo);
            }
        }
    }

    public static void stopAllHttpTask() {
        for (OkHttpAsyncTask task : httpTaskStack) {
            task.cancel(false);
        }
        // The set is emptied after cancel is requested on each task, so none stay tracked even if
        // their callbacks run later.
        httpTaskStack.clear();
    }
}
