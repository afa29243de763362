/*
 * Drives SDK activation and initialization against the server. init checks four configuration
 * values in FusionSdkContext, gets an oaid either directly on a cloud phone or through an async
 * getter, and sends the init request. On success it stores the parsed InitResult globally, tells
 * the caller, uploads saved error logs through CollectInfoManager, and then hashes sources on a
 * worker thread before posting an update check to the main thread. initWithLoadingUi follows the
 * same flow, adds a toast for each failed check, and passes true where init passes false.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.valrovan.official.util.CloudUtils;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.BaseResponse;
import com.valrovan.sdk.dto.InitResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oaid.OaidGetterHelper;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.vo.InitResult;

public class InitialManager {

    private static InitialManager sInstance;

    private InitialManager() {

    }

    /**
     * The Context argument is not used; every call returns the same instance.
     */
    public static synchronized InitialManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InitialManager();
        }
        return sInstance;
    }

    /**
     * Does nothing unless SdkAgent.isRepackage() is true. The task has no response listener, so
     * the server's answer is not reported back.
     */
    public void activate(final Context context) {
        if (SdkAgent.isRepackage()) {
            final OkHttpAsyncTask<BaseResponse> task = new OkHttpAsyncTask<>(null, BaseResponse.class, context, false);
            task.setCancelAble(false);

            // On a cloud phone the oaid comes from AndroidUtil right away; otherwise the request
            // is only sent once the async getter calls back.
            if(CloudUtils.isCloudPhone()){
                Log.e("lnsdk","activate---云机状态-"+AndroidUtil.getCloudOaid(context));
                task.execute(NetMsgHandler.createActivateRequest(context,AndroidUtil.getCloudOaid(context)));
            }else{
                Log.e("lnsdk","非云机状态-获取oaid");
                OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                    @Override
                    public void callback(String oaid) {
                        task.execute(NetMsgHandler.createActivateRequest(context,oaid));
                    }
                });
            }
        }
    }

    public void init(final Context context, String adverExt, String channelExtData, final IResponse<InitResult> responseListener) {
        LogUtil.i("InitialManager", "start getSourceMd5(context, false)");
        // This pass runs on the calling thread before validation; the pass with true runs later on
        // a worker thread after init succeeds.
        AndroidUtil.getSourceMd5(context, false);
        LogUtil.i("InitialManager", "getSourceMd5(context, false) end");
        // The checks run in order app key, app id, ver, ad ver, and only the first empty value is
        // reported, with code -109. responseListener is called here without a null check, so
        // callers must pass one even though the later callbacks check for null.
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppKey)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppId)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionAdVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
            return;
        }

        OkHttpAsyncTask<InitResponse> initTask = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>() {

            @Override
            public void onStart() {
                if (responseListener != null) {
                    responseListener.onStart();
                }
            }

            @Override
            public void onComplete(InitResponse response) {
                //返回成功后，保存allLog数据到全局
                InitResult initResult = InitResult.parse(response);
                // Assigned before uploadBugInfo runs, because that method reads
                // FusionSdkContext.initResult.isAllLog(); assigning it later could throw or skip
                // the upload.
                FusionSdkContext.initResult = initResult;
                if (responseListener != null) {
                    responseListener.onComplete(initResult);
                }
                //初始检测，获取是否有崩溃的log，有则上报
                CollectInfoManager.getInstance().uploadBugInfo(context);


                // Bound to the main looper so that checkUpdate runs on the main thread whichever
                // thread ran the worker.
                final Handler mainHandler = new Handler(Looper.getMainLooper());//获取主线程的Handler
                // A new thread is started for each successful init, so calling init twice runs the
                // hashing and the update check twice.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.getSourceMd5(context, true);
                        //上面这个比较耗时.放在线程中

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //主线程获取更新信息,带调用主线程
                                AppCompatUpdateManager.getInstance().checkUpdate(context);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(ValroVanFusionException error) {
                if (responseListener != null) {
                    responseListener.onError(error);
                }
            }
        }, InitResponse.class, context, false);
        // Cannot be cancelled, unlike the loading-UI variant below.
        initTask.setCancelAble(false);
        if(CloudUtils.isCloudPhone()){
            Log.e("lnsdk","init---云机状态-"+AndroidUtil.getCloudOaid(context));
            initTask.execute(NetMsgHandler.createInitRequest(context, AndroidUtil.getCloudOaid(context), adverExt, channelExtData));
        }else{
            // The task executes inside the callback, so the request may go out some time after
            // init returns.
            OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                @Override
                public void callback(String oaid) {
                    initTask.execute(NetMsgHandler.createInitRequest(context, oaid, adverExt, channelExtData));
                }
            });
        }

    }

    /**
     * 带默认UI的初始化
     */
    public void initWithLoadingUi(final Context context, String adverExt, String channelExtData, final IResponse<InitResult> responseListener) {

        // Same checks and order as init; each failure also shows a short toast, so this method
        // must be called on a thread with a Looper, normally the main thread.
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppKey)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPSECRET));
            Toast.makeText(context, Constant.Message.INIT_NO_APPSECRET_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionAppId)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_APPID));
            Toast.makeText(context, Constant.Message.INIT_NO_APPID_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_AD));
            Toast.makeText(context, Constant.Message.INIT_NO_AD_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(FusionSdkContext.fusionAdVer)) {
            responseListener.onError(new ValroVanFusionException(-109, Constant.Message.INIT_NO_ADVERSION));
            Toast.makeText(context, Constant.Message.INIT_NO_ADVERSION_TIPS, Toast.LENGTH_SHORT).show();
            return;
        }

        OkHttpAsyncTask<InitResponse> initTask = new OkHttpAsyncTask<InitResponse>(new IResponse<InitResponse>() {

            @Override
            public void onStart() {
                if (responseListener != null) {
                    responseListener.onStart();
                }
            }

            @Override
            public void onComplete(InitResponse response) {
                //返回成功后，保存allLog数据到全局
                InitResult initResult = InitResult.parse(response);
                FusionSdkContext.initResult = initResult;
                if (responseListener != null) {
                    responseListener.onComplete(initResult);
                }
                //初始检测，获取是否有崩溃的log，有则上报
                CollectInfoManager.getInstance().uploadBugInfo(context);


                final Handler mainHandler = new Handler(Looper.getMainLooper());//获取主线程的Handler
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtil.getSourceMd5(context, true);
                        //上面这个比较耗时.放在线程中

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //主线程获取更新信息,带调用主线程
                                AppCompatUpdateManager.getInstance().checkUpdate(context);
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(ValroVanFusionException error) {
                if (responseListener != null) {
                    responseListener.onError(error);
                }
            }
        }, InitResponse.class, context, true);
        initTask.setCancelAble(true);
        if(CloudUtils.isCloudPhone()){
            Log.e("lnsdk","initWithLoadingUi---云机状态-"+AndroidUtil.getCloudOaid(context));
            initTask.execute(NetMsgHandler.createInitRequest(context, AndroidUtil.getCloudOaid(context), adverExt, channelExtData));
        }else{
            OaidGetterHelper.getOaid(context, new OaidGetterHelper.OaidGetterListener() {
                @Override
                public void callback(String oaid) {
                    initTask.execute(NetMsgHandler.createInitRequest(context, oaid, adverExt, channelExtData));
                }
            });
        }
    }
}
