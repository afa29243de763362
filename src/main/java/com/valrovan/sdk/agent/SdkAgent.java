/*
 * Central entry point of the SDK. The constructor loads packaging settings from asset property
 * files into FusionSdkContext and decides, through the static isRepackage flag, whether a
 * third-party channel platform runs beside the default one. The public methods route init, login,
 * logout, role reports, payment, lifecycle events and string-keyed invokeMethod calls to the
 * default platform, the third-party platform or both, and also to AssistSdkManager. In repackage
 * mode, init first asks the server through InitialManager. OnInitResponseListener then uses the
 * result to decide which platforms to init, and sets the volatile flags that valroVanLogin checks.
 * Role data from setRoleData (server id, role bean) and the QR extra in mGameExt are shared across
 * later calls, so the order is: constructor, init, onCreate, login, setRoleData, then charge.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.bun.miitmdid.core.JLibrary;
import com.google.gson.JsonObject;
import com.valrovan.activity.FloatWebViewActivity;
import com.valrovan.activity.FusionNoticeDialogActivity;
import com.valrovan.activity.ValroVanUpdateActivity;
import com.valrovan.activity.RequestPermissionActivity;
import com.valrovan.official.activity.CertActivity;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.CloudUtils;
import com.valrovan.official.vo.CertResult;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.CheckReBateResponse;
import com.valrovan.sdk.dto.GetPcLoginCodeResponse;
import com.valrovan.sdk.dto.OrderResponse;
import com.valrovan.sdk.dto.RediretUrlResponse;
import com.valrovan.sdk.dto.UploadOnlineResponse;
import com.valrovan.sdk.dto.VerifyQrCodeResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.logic.InitialManager;
import com.valrovan.sdk.logic.OnlineTimeManager;
import com.valrovan.sdk.logic.OnlineTimeTask;
import com.valrovan.sdk.logic.PayManager;
import com.valrovan.sdk.logic.PicPopupManger;
import com.valrovan.sdk.logic.ProtocolManager;
import com.valrovan.sdk.logic.QrManager;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.logic.UpdateManger;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.permission.PermissionManager;
import com.valrovan.sdk.platform.PlatformCreater;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.util.StringUtils;
import com.valrovan.sdk.view.RedBateGetDialog;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.InitResult;
import com.valrovan.sdk.vo.PayResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK内容在这里集中处理
 */
public class SdkAgent {

    /**
     * Log tag used by this class and its inner listener and receiver classes.
     */
    private static final String TAG = "ValroVanSdk";
    /**
     * Passed to startActivityForResult by scan and scanWithSerZone. getDataForResult only handles
     * results that carry this same code, so the QR flow depends on both places using one value.
     */
    private static final int JUMP_TO_PERMISSION_ACTIVITY_CODE = 10086;  //跳转到获取权限页面的request code

    /**
     * Static, so it is shared by every SdkAgent and the last constructor to run wins. It is true
     * only when both asset property files open without an IOException. Nearly every method
     * branches on it: false means only mDefaultPlatform is used, true means mThridPartyPlatform
     * also exists and is called.
     */
    private static boolean isRepackage = false;

    /**
     * Activity given to the constructor. foreExit, the rebate and picture-popup calls in
     * setRoleData and removeRebateView on logout use it, whatever activity those methods receive.
     */
    private Activity mActivity;
    /**
     * 乐牛默认的lenuplatformproxy
     */
    private ThridPartyPlatform mDefaultPlatform;
    /**
     * 第三方sdk的lenuplatformproxy
     */
    private ThridPartyPlatform mThridPartyPlatform;

    /**
     * Holds the merged keys of both asset files; keys in the second file override the same keys in
     * the first. It is passed whole to every platform init and to AssistSdkManager.init, and
     * non-repackage init writes ln_appid, ln_appkey and a blank ln_fusion_ver into it before use.
     */
    Properties mParamProperties = new Properties();
    /**
     * The two Succ flags record each platform's init outcome. The two NeedInit flags start true
     * and turn false only when the server init result makes a platform unneeded. mIniting is true
     * while a platform init is in flight. valroVanLogin goes ahead only if, for each platform, it
     * is either not needed or succeeded, or if mIniting is set.
     */
    private volatile boolean mValroVanInitSucc = false;
    private volatile boolean mThridPartInitSucc = false;
    private volatile boolean mValroVanNeedInit = true;
    private volatile boolean mThridPartyNeedInit = true;
    private volatile boolean mIniting = false;
    /**
     * Server id from the last setRoleData call. valroVanCharge orders with it in place of the
     * caller's serverNo whenever it is non-blank after trimming.
     */
    private String mServerId = "";
    /**
     * Filled by the "sendValrovanUid" invokeMethod. setRoleData copies the uid onto a role bean
     * whose role id equals the stored mRoleId.
     */
    private String mValrovanUid = "";
    private String mRoleId;
    /**
     * Rebuilt on each scan result with the fusion version, app key and app id, and sent with the
     * QR verify request.
     */
    private JSONObject mSdkExt;


    /**
     * Must run before any other method. It sets FusionSdkContext, fills mParamProperties and
     * creates the platforms that all later calls depend on.
     */
    public SdkAgent(Activity initContext) {

        // Creates the AssistSdkManager singleton with this activity before any properties are
        // read.
        AssistSdkManager.getInstance(initContext);

        FusionSdkContext.initContext = initContext;
        mActivity = initContext;
        // channel.properties is loaded first, then ln_version.properties into the same Properties,
        // so shared keys take the second file's value. If either open fails, the catch sets
        // isRepackage false. If only the second fails, keys from the first stay loaded while the
        // mode is still non-repackage.
        try {
            InputStream is = initContext.getAssets().open("channel.properties");
            mParamProperties.load(is);
            is.close();
            is = initContext.getAssets().open("ln_version.properties");
            mParamProperties.load(is);
            is.close();

            isRepackage = true;
        } catch (IOException e) {
            e.printStackTrace();
            isRepackage = false;
        }
        // The value of ln_fusion_ver from the files (or "" if absent) is passed to
        // FusionVerReader.getFusionVerFromComment. Whatever it returns is stored back under the
        // same key, so FusionSdkContext.fusionVer below comes from that call.
        mParamProperties.put("ln_fusion_ver", FusionVerReader.getFusionVerFromComment(initContext,
                mParamProperties.getProperty("ln_fusion_ver", "")));

        // Copies each packaging key into static FusionSdkContext fields. Absent keys fall back to
        // the defaults shown: host "cn", a fixed channel label, clound_game "0", and "" for the
        // rest.
        FusionSdkContext.host = mParamProperties.getProperty("ln_host", "cn");
        FusionSdkContext.language = mParamProperties.getProperty("ln_lang", "");
        FusionSdkContext.channel = mParamProperties.getProperty("ln_channel", "valrovan");
        FusionSdkContext.source = mParamProperties.getProperty("ln_source", "");
        FusionSdkContext.fusionAppKey = mParamProperties.getProperty("ln_fusion_appkey", "");
        FusionSdkContext.fusionAppId = mParamProperties.getProperty("ln_fusion_appid", "");
        FusionSdkContext.lnAppId = mParamProperties.getProperty("ln_appid", "");
        FusionSdkContext.fusionVer = mParamProperties.getProperty("ln_fusion_ver", "");
        FusionSdkContext.fusionAdVer = mParamProperties.getProperty("ln_fusion_ad_ver", "");
        FusionSdkContext.gameId = mParamProperties.getProperty("game_id", "");
        FusionSdkContext.serverId = mParamProperties.getProperty("serverId", "");
        FusionSdkContext.lnVerGame = mParamProperties.getProperty("ln_ver_game", "");
        FusionSdkContext.lnVerFusion = mParamProperties.getProperty("ln_ver_fusion", "");
        FusionSdkContext.lnVerOfficial = mParamProperties.getProperty("ln_ver_official", "");
        FusionSdkContext.lnVerPush = mParamProperties.getProperty("ln_ver_push", "");
        FusionSdkContext.lnVerChannel = mParamProperties.getProperty("ln_ver_channel", "");
        // Package time is the date and time values joined with no separator. For example, date "D"
        // and time "T" give "DT", and two absent keys give "". The patch value below is built the
        // same way but trimmed, the package value is not.
        FusionSdkContext.lnVerPackageTime = String.format("%s%s", mParamProperties.getProperty("ln_ver_package_date", ""),
                mParamProperties.getProperty("ln_ver_package_time", ""));
        FusionSdkContext.lnVerPatchTime = String.format("%s%s", mParamProperties.getProperty("ln_ver_patch_date", ""),
                mParamProperties.getProperty("ln_ver_patch_time", "")).trim();
        FusionSdkContext.lnSourceMd5 = mParamProperties.getProperty("ln_source_md5", "");
        FusionSdkContext.clound_game = mParamProperties.getProperty("clound_game", "0");
        FusionSdkContext.serverUrl = mParamProperties.getProperty("ln_server_url", "");


        // Message texts are initialised before any platform is created, so platforms and error
        // callbacks can use Constant.Message values.
        Constant.Message.init();
        // The default platform is always created. The third-party one is created only in repackage
        // mode and stays null otherwise. Each use of mThridPartyPlatform in this class sits on a
        // path reached only when isRepackage is true.
        mDefaultPlatform = PlatformCreater.createDefaultPlatform();
        if (isRepackage) {
            mThridPartyPlatform = PlatformCreater.createPlatform();
        }
    }

    /**
     * Exposes the static mode flag set by the most recent constructor.
     */
    public static boolean isRepackage() {
        return isRepackage;
    }

    /**
     * Public init entry. It reads the permission_times preference and then hands all work to
     * initSdk.
     */
    public void valroVanInit(Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener initListener) {
        LogUtil.Info.i(TAG, "valroVanInit");
        PreferencesHelper sp = new PreferencesHelper(activity, "deviceId");
        sp.getInt("permission_times", 0);

        initSdk(activity, appInfo, initListener);

    }

    /**
     * In repackage mode, appInfo is not read: InitialManager asks the server and
     * OnInitResponseListener later inits the platforms and calls initListener. Otherwise the
     * caller's app id and secret go into mParamProperties and the default platform is initialised
     * directly with the caller's listener. Platform init is only started here, not awaited, before
     * AssistSdkManager.init runs.
     */
    private void initSdk(final Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener initListener) {

        final PreferencesHelper sp = new PreferencesHelper(activity, "is_first_open");
        String firstOpenFlag = sp.getString("is_first_open_key", "");
        FusionSdkContext.initContext = activity;
        if (isRepackage) {
            // On a cloud phone the ad extra comes from AndroidUtil.getCloudHumeChannel() instead
            // of the third-party platform's getAdverExt(). The channel extra data and listener are
            // the same in both branches.
            if (CloudUtils.isCloudPhone()) {
                Log.e(TAG, "云机状态-valroVanInit");
                InitialManager.getInstance(activity).init(activity, AndroidUtil.getCloudHumeChannel(), mThridPartyPlatform.channelExtData(activity),
                        new OnInitResponseListener(activity, initListener));
            } else {
                Log.e(TAG, "非云机状态-valroVanInit");
                InitialManager.getInstance(activity).init(activity, mThridPartyPlatform.getAdverExt(), mThridPartyPlatform.channelExtData(activity),
                        new OnInitResponseListener(activity, initListener));
            }
        } else {
            // ln_fusion_ver is blanked in this mode, replacing the value FusionVerReader set in
            // the constructor before the default platform reads the properties.
            mParamProperties.put("ln_appid", appInfo.getAppId());
            mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
            mParamProperties.put("ln_fusion_ver", "");
            mDefaultPlatform.init(activity, mParamProperties, initListener);
        }

        // Gets the same mParamProperties, including the values just written in non-repackage mode.
        AssistSdkManager.getInstance(activity).init(activity, mParamProperties);
        // The "activate" report happens once per install: an empty is_first_open_key means the key
        // was never written. After reporting, the key is set to "1", so every later launch takes
        // the else branch.
        if (firstOpenFlag.isEmpty()) {
            Log.e(TAG, "首次启动，不上报统计sdk激活接口");
            valroVanReportMethod(activity, "activate", "");
            sp.setString("is_first_open_key", "1");
        } else {
            Log.e(TAG, "非首次启动，不上报统计sdk激活接口");
        }

        // Posted to the UI thread so RebateManger can build its views there. It receives the
        // fusion app id loaded in the constructor.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RebateManger.getInstance().getFakeRedBateAct(activity, FusionSdkContext.fusionAppId);
            }
        });

    }

    /**
     * Any exception from AssistSdkManager.reportMethod is printed and swallowed, so callers such
     * as initSdk and invokeMethod never fail because of a report.
     */
    public void valroVanReportMethod(Activity activity, String method, String params) {
        try {
            AssistSdkManager.getInstance(activity).reportMethod(activity, method, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only by valroVanLogin when init is not complete. It passes a null appInfo, and it can
     * only be reached in repackage mode, where appInfo is not read. Unlike initSdk, it calls
     * initWithLoadingUi, skips the cloud-phone check, skips the first-launch report and skips the
     * rebate fetch.
     */
    private void valroVanInitWithLoadingUi(final Activity activity, AppInfo appInfo, CallbackHandler.OnInitListener initListener) {
        LogUtil.Info.i(TAG, "valroVanInitWithLoadingUi");

        if (isRepackage) {
            InitialManager.getInstance(activity).initWithLoadingUi(activity, mThridPartyPlatform.getAdverExt(), mThridPartyPlatform.channelExtData(activity),
                    new OnInitResponseListener(activity, initListener));
        } else {
            mParamProperties.put("ln_appid", appInfo.getAppId());
            mParamProperties.put("ln_appkey", appInfo.getAppSeceret());
            mParamProperties.put("ln_fusion_ver", "");
            mDefaultPlatform.init(activity, mParamProperties, initListener);
        }

        AssistSdkManager.getInstance(activity).init(activity, mParamProperties);
    }

    /**
     * 扫码登录接口
     * @param activity
     * @param gameExt 透传参数
     */
    private String mGameExt;
    /**
     * Stores the caller's extra in mGameExt, which getDataForResult reads when the scan activity
     * returns. The result comes back through onActivityResult, so the host must forward that
     * callback for the scan to be verified.
     */
    public void scan(Activity activity, String gameExt) {
        mGameExt = gameExt;
        Intent intent = new Intent(activity, RequestPermissionActivity.class);
        activity.startActivityForResult(intent, JUMP_TO_PERMISSION_ACTIVITY_CODE);
    }

    /**
     * mGameExt becomes eight values joined by "||": app id, secret, source, user id, account,
     * token, init access token and server zone. For example, a zone of "s1" ends the string with
     * "||s1". Java string concatenation turns a null field into the text "null". Invalid JSON or a
     * missing server_zone returns before the scan activity opens.
     */
    public void scanWithSerZone(Activity activity, String gameExt) {
        try {
            String serverZone = new JSONObject(gameExt).getString("server_zone");
            mGameExt = ValroVanContext.appInfo.getAppId() + "||" + ValroVanContext.appInfo.getAppSeceret() + "||" + FusionSdkContext.source + "||" + FusionSdkContext.curUserId + "||" + FusionSdkContext.curAccount + "||" + FusionSdkContext.curToken + "||" + ValroVanContext.initResultBean.access_token + "||" + serverZone;
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(activity, RequestPermissionActivity.class);
        activity.startActivityForResult(intent, JUMP_TO_PERMISSION_ACTIVITY_CODE);
    }

    /**
     * 处理跳转到获取权限页面的返回结果
     * 获取二维码内容，发送给服务器验证
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void getDataForResult(final Activity activity, int requestCode, int resultCode, final Intent data) {
        // Acts only on this class's own request code when data is present. The result code is not
        // checked, so any returned Intent carrying scan_result is verified.
        if (requestCode == JUMP_TO_PERMISSION_ACTIVITY_CODE && data != null) {
            String result = data.getStringExtra("scan_result");
            if (result != null) {
                mSdkExt = new JSONObject();
                try {
                    mSdkExt.put("fusion_ver", FusionSdkContext.fusionVer);
                    mSdkExt.put("fusion_app_key", FusionSdkContext.fusionAppKey);
                    mSdkExt.put("fusion_app_id", FusionSdkContext.fusionAppId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null mGameExt, for example after no scan call in this agent, is sent as "".
                // Both the success and the error path only show a toast with the server or
                // exception message.
                QrManager.getInstance(activity).verifyQrCode(activity, result, mGameExt == null ? "" : mGameExt, mSdkExt, new IResponse<VerifyQrCodeResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(VerifyQrCodeResponse t) {
                        Toast.makeText(activity, t.msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // Shown when the returned Intent has no scan_result extra.
                Toast.makeText(activity, "二维码为空", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers the picture-popup manager first, then forwards to the platforms, AssistSdkManager
     * and FusionSdkContext, and finally initialises JLibrary.
     */
    public void onCreate(Activity activity) {
        PicPopupManger.getInstance().register();
        LogUtil.Info.i(TAG, "onCreate");
        if (isRepackage) {
            mDefaultPlatform.onCreate(activity);
            mThridPartyPlatform.onCreate(activity);
        } else {
            mDefaultPlatform.onCreate(activity);
        }

        AssistSdkManager.getInstance(activity).onCreate(activity);
        FusionSdkContext.onCreate(activity);

        boolean isHuawei = AndroidUtil.getDeviceName(activity).contains("HUAWEI");
        // 华为 Android 6.0 设备上不初始化 JLibrary
        if (!isHuawei || Build.VERSION_CODES.M != Build.VERSION.SDK_INT) {
            try {
                JLibrary.InitEntry(activity);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Each lifecycle forwarder calls the default platform first and the third-party platform only
     * in repackage mode, then AssistSdkManager. onStop also stops all OkHttpAsyncTask requests and
     * pauses the online-time timer, which onStart resumes.
     */
    public void onStop(Activity activity) {
        LogUtil.Info.i(TAG, "onStop");
        if (isRepackage) {
            mDefaultPlatform.onStop(activity);
            mThridPartyPlatform.onStop(activity);
        } else {
            mDefaultPlatform.onStop(activity);
        }

        OkHttpAsyncTask.stopAllHttpTask();

        OnlineTimeTask.pause();

        AssistSdkManager.getInstance(activity).onStop(activity);
    }

    /**
     * curUserId is cleared before platform teardown. The online timer, AssistSdkManager (onDestroy
     * then onExit), FusionSdkContext, rebate, popup and permission managers are then shut down.
     */
    public void onDestroy(Activity activity) {
        LogUtil.Info.i(TAG, "onDestroy");
        FusionSdkContext.curUserId = null;
        if (isRepackage) {
            mDefaultPlatform.onDestroy(activity);
            mThridPartyPlatform.onDestroy(activity);
        } else {
            mDefaultPlatform.onDestroy(activity);
        }

        //游戏退出，停止计时
        OnlineTimeTask.exit();

        AssistSdkManager.getInstance(activity).onDestroy(activity);

        AssistSdkManager.getInstance(activity).onExit(activity);

        FusionSdkContext.onDestroy(activity);

        RebateManger.getInstance().destroy();

        PicPopupManger.getInstance().unRegisterOrStop();

        PermissionManager.getInstance().destroy();

        // The battery receiver is unregistered from the same context that registered it. The flag
        // is reset so a later isPowerSaveMode call can register again.
        if (mIsRegBatteryReci) {
            mBatteryReceiverContext.unregisterReceiver(mBatteryModeReceiver);
            mIsRegBatteryReci = false;
        }
    }

    public void onResume(Activity activity) {
        LogUtil.Info.i(TAG, "onResume");
        if (isRepackage) {
            mDefaultPlatform.onResume(activity);
            mThridPartyPlatform.onResume(activity);
        } else {
            mDefaultPlatform.onResume(activity);
        }
        AssistSdkManager.getInstance(activity).onResume(activity);

    }

    public void onPause(Activity activity) {
        LogUtil.Info.i(TAG, "onPause");
        if (isRepackage) {
            mDefaultPlatform.onPause(activity);
            mThridPartyPlatform.onPause(activity);
        } else {
            mDefaultPlatform.onPause(activity);
        }
        AssistSdkManager.getInstance(activity).onPause(activity);
    }

    /**
     * Resumes the online-time timer paused in onStop.
     */
    public void onStart(Activity activity) {
        LogUtil.Info.i(TAG, "onStart");
        if (isRepackage) {
            mDefaultPlatform.onStart(activity);
            mThridPartyPlatform.onStart(activity);
        } else {
            mDefaultPlatform.onStart(activity);
        }
        OnlineTimeTask.resume();

        AssistSdkManager.getInstance(activity).onStart(activity);
    }

    public void onRestart(Activity activity) {
        LogUtil.Info.i(TAG, "onRestart");
        if (isRepackage) {
            mDefaultPlatform.onRestart(activity);
            mThridPartyPlatform.onRestart(activity);
        } else {
            mDefaultPlatform.onRestart(activity);
        }

        AssistSdkManager.getInstance(activity).onRestart(activity);
    }

    /**
     * Has no activity parameter, so AssistSdkManager is reached through
     * FusionSdkContext.initContext, the activity last set by the constructor or initSdk.
     */
    public void onNewIntent(Intent intent) {
        LogUtil.Info.i(TAG, "onNewIntent");
        if (isRepackage) {
            mDefaultPlatform.onNewIntent(intent);
            mThridPartyPlatform.onNewIntent(intent);
        } else {
            mDefaultPlatform.onNewIntent(intent);
        }

        AssistSdkManager.getInstance(FusionSdkContext.initContext).onNewIntent(intent);
    }

    /**
     * After both platforms and AssistSdkManager have seen the result, getDataForResult checks for
     * the scan reply, using initContext as the activity for its toasts.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.Info.i(TAG, "onActivityResult");
        if (isRepackage) {
            mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
            mThridPartyPlatform.onActivityResult(requestCode, resultCode, data);
        } else {
            mDefaultPlatform.onActivityResult(requestCode, resultCode, data);
        }

        AssistSdkManager.getInstance(FusionSdkContext.initContext).onActivityResult(requestCode, resultCode, data);

        getDataForResult(FusionSdkContext.initContext, requestCode, resultCode, data);
    }

    /**
     * After forwarding, PermissionManager handles the result and removes any permission
     * explanation view shown by "showPermissionDocs".
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.Info.i(TAG, "onRequestPermissionsResult");
        if (isRepackage) {
            mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
            mThridPartyPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            mDefaultPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        AssistSdkManager.getInstance(FusionSdkContext.initContext).onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.getInstance().handlePermissionsResult(requestCode,permissions,grantResults);
        PermissionManager.getInstance().removePermissionDocsView();

    }

    /**
     * Only the third-party platform receives configuration changes and saved state; the default
     * platform is not called.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (isRepackage) {
            mThridPartyPlatform.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (isRepackage) {
            mThridPartyPlatform.onSaveInstanceState(outState);
        }
    }

    /**
     * A login already in progress returns silently. Otherwise login goes ahead if every needed
     * platform has initialised successfully, if not in repackage mode, or if an init is running.
     * When none of these holds, init is rerun with a loading UI and login is retried on success.
     */
    public void valroVanLogin(final Activity activity) {
        LogUtil.Info.i(TAG, "valroVanLogin-mIniting");
        if (FusionSdkContext.isLoginning) {
            return;
        }

        // Example: the server enabled login but not pay, so both platforms were initialised and
        // both NeedInit flags stay true. If the third-party init succeeded but the default one
        // failed, mValroVanInitSucc is false, so this condition fails and init runs again.
        if ((FusionSdkContext.isInitSucc() && (!mThridPartyNeedInit || mThridPartInitSucc) && (!mValroVanNeedInit || mValroVanInitSucc)) || !isRepackage || mIniting) {
            //登录前更新检测（乐牛渠道不进行更新检测）
            if (isRepackage) {
                // Only repackage mode checks for updates before login. A forced update opens the
                // update activity and login does not start. Otherwise login starts only when
                // AppCompatUpdateManager.checkState returns true.
                UpdateManger.getInstance().checkUpdate(activity, new UpdateManger.UpdateCallback() {
                    @Override
                    public void callback(boolean isForce, String updateLink, String title, String content) {
                        if (isForce) {
                            ValroVanUpdateActivity.showUpdate(activity, updateLink, title, content);
                        } else if (AppCompatUpdateManager.getInstance().checkState(activity)) {  //检测更新状态
                            login(activity);
                        } // AppCompatUpdateManager 检测中 或者正在更新则终止进入登录
                    }
                });
            } else {
                mDefaultPlatform.login(activity);
            }
        } else {
            valroVanInitWithLoadingUi(activity, null, new CallbackHandler.OnInitListener() {
                @Override
                public void onSuccess() {
                    valroVanLogin(activity);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Init failure during login is reported as a login failure with code -104,
                    // appending the init error text in parentheses.
                    CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT + "(" + errorMsg + ")");
                }
            });
        }


    }

    /**
     * Requires FusionSdkContext.initResult to be set. A non-empty login notice is shown first, and
     * the platform login starts only after it closes. isOpenLogin picks the third-party login,
     * otherwise the default one.
     */
    private void login(final Activity activity) {
        if (!StringUtils.isEmpty(FusionSdkContext.initResult.getLoginNotice())) {
            FusionNoticeDialogActivity.showNoticeDialog(activity, Constant.Message.GLOBAL_NOTICE, FusionSdkContext.initResult.getLoginNotice(), new FusionNoticeDialogActivity.OnNoticeListener() {
                @Override
                public void onClose() {
                    if (FusionSdkContext.initResult.isOpenLogin()) {
                        mThridPartyPlatform.login(activity);
                    } else {
                        mDefaultPlatform.login(activity);
                    }
                }
            });
        } else {
            if (FusionSdkContext.initResult.isOpenLogin()) {
                mThridPartyPlatform.login(activity);
            } else {
                mDefaultPlatform.login(activity);
            }
        }
    }

    /**
     * In repackage mode nothing happens until init has succeeded. The platform is chosen by
     * isOpenLogin, the same rule as login, so logout reaches the platform that performed the
     * login.
     */
    public void valroVanLogout(final Activity activity) {
        LogUtil.Info.i(TAG, "valroVanLogout");

        if (isRepackage) {
            if (!FusionSdkContext.isInitSucc()) {
                return;
            }
        }
        RebateManger.getInstance().removeRebateView(mActivity);
        if (isRepackage) {
            if (FusionSdkContext.initResult.isOpenLogin()) {
                mThridPartyPlatform.logout(activity);
            } else {
                mDefaultPlatform.logout(activity);
            }
        } else {
            mDefaultPlatform.logout(activity);
        }

        // Local session state is cleared after the platform logout: user id, online timer and
        // picture popup.
        FusionSdkContext.curUserId = null;
        OnlineTimeTask.exit();

        PicPopupManger.getInstance().unRegisterOrStop();

    }

    /**
     * mServerId and mGameRole are stored before the init check, so valroVanCharge uses them even
     * when this call then fails with -104.
     */
    public void setRoleData(final Context context, final GameRoleBean gameRoleBean) {
        LogUtil.Info.i(TAG, "setRoleData, type = " + gameRoleBean.getType());

        if (gameRoleBean != null) {
            mServerId = gameRoleBean.getServer_id();
        }
        mGameRole = gameRoleBean;
        if (FusionSdkContext.initResult == null && isRepackage) {
            CallbackHandler.onLoginFailure(-104, Constant.Message.NOT_INIT);
            return;
        }

        // Attaches the uid sent through "sendValrovanUid" only when this bean's role id equals the
        // stored role id. For example, a stored "r1" and a bean with "r1" get the uid, and "r2"
        // does not.
        if (gameRoleBean.getRoleid().equals(mRoleId)) {
            gameRoleBean.setuId(mValrovanUid);
        }

        if (isRepackage) {
            // Role info is collected for the server before the platform sees it, with the same ad
            // and channel extras used at init.
            CollectInfoManager.getInstance().collectGameRoleInfo(context, gameRoleBean, mThridPartyPlatform.getAdverExt(), mThridPartyPlatform.channelExtData(context), null);

            // Type "3" triggers the rebate activity and the picture popup, each in its own try so
            // that a failure in one does not stop the other. The same type also starts the online
            // timer after the platform has the role data.
            if ("3".equals(gameRoleBean.getType())) {
                try {
                    //初始化渠道红包活动
                    RebateManger.getInstance().getRebateAct(mActivity, gameRoleBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //图片弹窗
                try {
                    PicPopupManger.getInstance().getPicInfo(mActivity, new PicPopupManger.ShowCallback() {
                        @Override
                        public void close() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mThridPartyPlatform.setRoleData(context, gameRoleBean);

            if ("3".equals(gameRoleBean.getType())) {
                //角色登入游戏，开始计时
                OnlineTimeTask.start((Activity) context, FusionSdkContext.initResult.getAlive(), new OnlineTimeManager.TimeoutListener() {
                    @Override
                    public void uploadTime(long useTime) {

                        OnlineTimeManager.getInstance().upload(context, new IResponse<UploadOnlineResponse>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onComplete(final UploadOnlineResponse t) {
                                Log.i(TAG, "t.data.current_time = " + t.data.current_time);
                                Log.i(TAG, "t.data.online_time = " + t.data.online_time);
                                Log.i(TAG, "t.data.limit_time = " + t.data.limit_time);
                                Log.i(TAG, "t.data.is_allow_online = " + t.data.is_allow_online);
                                Log.i(TAG, "t.data.cert_msg = " + t.data.cert_msg);
                                Log.i(TAG, "t.data.expire_time = " + t.data.expire_time);
                                Log.i(TAG, "t.data.type = " + t.data.type);

                                // Acts only when anti-addiction is enabled. cert_msg and
                                // expire_time are kept in FusionSdkContext because valroVanCharge
                                // passes them to its cert UI. Cases: not allowed and type 1 means
                                // the forced-exit dialog; not allowed and type 2 means cert UI
                                // with the first flag true; allowed and type 2 means cert UI with
                                // the first flag false. Any other combination does nothing.
                                if (FusionSdkContext.initResult.isAntiAddiction()) {
                                    FusionSdkContext.certMsg = t.data.cert_msg;
                                    FusionSdkContext.expireTime = t.data.expire_time;
                                    if (t.data.is_allow_online == 0) {//不允许游戏
                                        if (t.data.type == 1) {
                                            foreExit(t.data.cert_msg);
                                        } else if (t.data.type == 2) {
                                            // When the cert page closes, the game is forced
                                            // offline only if the user did not already choose exit
                                            // and isCert is true.
                                            CertResult.setCertCallback(new CertResult.CertCallback() {
                                                @Override
                                                public void onClose(boolean isCert, boolean isClosePage, boolean isExit, String msg) {
                                                    if (!isExit) {
                                                        if (isCert) {
                                                            foreExit(msg);
                                                        }
                                                    }
                                                }
                                            });
                                            CertActivity.showCertUI(context, t.data.cert_msg, t.data.current_time, t.data.expire_time, true, true);
                                        }
                                    } else if (t.data.is_allow_online == 1) {
                                        if (t.data.type == 2) {
                                            CertResult.setCertCallback(new CertResult.CertCallback() {
                                                @Override
                                                public void onClose(boolean isCert, boolean isClosePage, boolean isExit, String msg) {
                                                    if (!isExit) {
                                                        if (isCert) {
                                                            foreExit(msg);
                                                        }
                                                    }
                                                }
                                            });
                                            CertActivity.showCertUI(context, t.data.cert_msg, t.data.current_time, t.data.expire_time, false, true);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onError(ValroVanFusionException e) {

                            }
                        }, gameRoleBean.getRoleid(), gameRoleBean.getServer_id(), gameRoleBean.getChannel(), useTime);
                    }
                });
            }
        } else {
            // Non-repackage mode passes the role straight to the default platform, with no
            // collection, popups or online timer.
            mDefaultPlatform.setRoleData(context, gameRoleBean);
        }

        // Runs in both modes. The event type is sent as "event" next to the role fields. The cast
        // to Activity and any JSON error are caught by the catch below.
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("event", gameRoleBean.getType());
            eventData.put("roleid", gameRoleBean.getRoleid());
            eventData.put("level", gameRoleBean.getLevel());
            eventData.put("server_id", gameRoleBean.getServer_id());
            eventData.put("roleCreateTime", gameRoleBean.getRoleCreateTime());
            eventData.put("ext", gameRoleBean.getExt());
            AssistSdkManager.getInstance(context).onCollectData((Activity) context, eventData);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so its single button is the only way out. That button
     * finishes mActivity and ends the whole process with System.exit(0).
     */
    private void foreExit(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("防沉迷系统");
        builder.setMessage(msg);
        builder.setPositiveButton("下线", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
                System.exit(0);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Last role bean from setRoleData. valroVanCharge takes the role id from it, or "" when no
     * role was set.
     */
    private GameRoleBean mGameRole;

    /**
     * Unlike login and logout, exit is chosen by mode alone: the third-party platform in repackage
     * mode, the default platform otherwise.
     */
    public void valroVanExit(Activity activity, CallbackHandler.OnExitListener onExitListener) {
        LogUtil.Info.i(TAG, "ValroVanExit");

        if (isRepackage) {
            mThridPartyPlatform.exit(activity, onExitListener);
        } else {
            mDefaultPlatform.exit(activity, onExitListener);
        }
    }

    /**
     * requestMap is built only for logging. In repackage mode an order is placed through
     * PayManager and continued in OnOrderResponseListener. Otherwise the default platform builds
     * and pays the order itself. A missing init result in repackage mode fails with -104, and a
     * non-Activity context fails with -106.
     */
    public void valroVanCharge(final Context context, final String orderId, final String goodName, final long amount, final String serverNo, final String roleName,
                            final String rolelevel, final boolean isFixed, final String extension, final String flag, final String notifyUrl, final CallbackHandler.OnChargeListener originalListener) {
        LogUtil.Info.i(TAG, "valrovanCharge");

        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("orderId", orderId);
        requestMap.put("goodName", goodName);
        requestMap.put("amount", String.valueOf(amount));
        requestMap.put("serverNo", serverNo);
        requestMap.put("roleName", roleName);
        requestMap.put("roleLevel", rolelevel);
        requestMap.put("isFixed", String.valueOf(isFixed));
        requestMap.put("extension", extension);
        requestMap.put("notifyUrl", notifyUrl);
        requestMap.put("flag", flag);

        LogUtil.Data.iMap(TAG, "charge", requestMap);
        LogUtil.Info.i(TAG, requestMap.toString());
        LogUtil.Info.i(TAG, String.valueOf(amount));

        if (FusionSdkContext.initResult == null && isRepackage) {
            if (originalListener != null) {
                originalListener.onFailure(-104, Constant.Message.NOT_INIT);
            }
            LogUtil.Info.i(TAG, "FusionSdkContext.initResult == null && mIsRepackage");
            return;
        }

        if (isRepackage) {
            try {
                if (context instanceof Activity) {
                    // 下单使用角色上报的区服，回调仍使用研发传入的区服
                    String orderServerNo = serverNo;
                    // Example: serverNo "101" with mServerId "202" orders on "202", while
                    // OnOrderResponseListener still gets "101" for the callback data. A blank
                    // mServerId such as "  " keeps "101".
                    if (null != mServerId && !"".equals(mServerId.trim())) {
                        orderServerNo = mServerId;
                    }
                    final String roleId = mGameRole == null ? "" : mGameRole.getRoleid();

                    final String channel_adver = mThridPartyPlatform.getChannelAdver();
                    // With forced cert status 0 and anti-addiction on, the order is placed only
                    // after the cert page closes with isShow true. Otherwise no order request is
                    // made from this callback.
                    if (ValroVanContext.certResult.getForce_cert_status() == 0 && FusionSdkContext.initResult.isAntiAddiction()) {
                        final String finalServerNo = orderServerNo;
                        CertResult.setCertCallback(new CertResult.CertCallback() {
                            @Override
                            public void onClose(boolean isShow, boolean isClosePage, boolean isExit, String certMsg) {
                                if (isShow) {
                                    PayManager.getInstance(context).order(context, amount, extension, rolelevel, orderId, goodName, roleId, roleName, finalServerNo, notifyUrl, flag, new OnOrderResponseListener(context, orderId, goodName, amount, serverNo, roleName,
                                            rolelevel, isFixed, extension, originalListener), FusionSdkContext.forceDefaultPlatformPay, channel_adver);

                                }
                            }
                        });
                        // The current time is passed in seconds (milliseconds / 1000), together
                        // with the cert message and expiry saved by the last online-time upload.
                        CertActivity.showCertUI(context, FusionSdkContext.certMsg, System.currentTimeMillis() / 1000, FusionSdkContext.expireTime, false, true);
                    } else {
                        PayManager.getInstance(context).order(context, amount, extension, rolelevel, orderId, goodName, roleId, roleName, orderServerNo, notifyUrl, flag, new OnOrderResponseListener(context, orderId, goodName, amount, serverNo, roleName,
                                rolelevel, isFixed, extension, originalListener), FusionSdkContext.forceDefaultPlatformPay, channel_adver);
                    }
                } else if (originalListener != null) {
                    originalListener.onFailure(-106, Constant.Message.PAY_REQUEST_FAIL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ValroVanFusionException exception = new ValroVanFusionException(-106, Constant.Message.PAY_REQUEST_FAIL, "valroVanCharge, orderId = " + orderId + ", goodName = "
                        + goodName + ", amount = " + amount + ", serverNo = " + serverNo + ", roleName = " + roleName + ", roleLevel = "
                        + rolelevel + ", isFixed = " + isFixed + ", extendsion = " + extension + ", notifyUrl = " + notifyUrl, e);
                if (originalListener != null) {
                    originalListener.onFailure(exception.getErrorCode(), exception.getMessage());
                }
            }
        } else {
            // Default-platform order data uses cp_ keys for the caller's values, with null strings
            // replaced by "". The amount is sent both as cp_amount and as gold.
            JsonObject jo = new JsonObject();
            jo.addProperty("cp_orderId", orderId == null ? "" : orderId);
            jo.addProperty("cp_goodName", goodName == null ? "" : goodName);
            jo.addProperty("cp_amount", amount);
            jo.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            jo.addProperty("cp_roleName", roleName == null ? "" : roleName);
            jo.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
            jo.addProperty("cp_isFixed", isFixed);
            jo.addProperty("gold", amount);
            jo.addProperty("ext", extension == null ? "" : extension);
            jo.addProperty("order_id", orderId == null ? "" : orderId);

            mDefaultPlatform.orderAndPay(context, jo, originalListener);
        }

    }

    /**
     * Keeps the caller's original order values so they can be merged into the server's order data
     * before the payment platform is picked.
     */
    private class OnOrderResponseListener implements IResponse<OrderResponse> {
        Context context;
        String orderId;
        String goodName;
        long amount;
        String serverNo;
        String roleName;
        String rolelevel;
        boolean isFixed;
        String extension;
        CallbackHandler.OnChargeListener onChargeListener;

        public OnOrderResponseListener(Context context, String orderId, String goodName, long amount, String serverNo, String roleName,
                                       String rolelevel, boolean isFixed, String extension, CallbackHandler.OnChargeListener onChargeListener) {
            this.context = context;
            this.orderId = orderId;
            this.goodName = goodName;
            this.amount = amount;
            this.serverNo = serverNo;
            this.roleName = roleName;
            this.rolelevel = rolelevel;
            this.isFixed = isFixed;
            this.extension = extension;
            this.onChargeListener = onChargeListener;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(final OrderResponse t) {
            // The cp_ fields are added to the same data object returned by the server, and that
            // object is passed on to whichever platform pays.
            final JsonObject jo = t.getData();
            jo.addProperty("cp_orderId", orderId == null ? "" : orderId);
            jo.addProperty("cp_goodName", goodName == null ? "" : goodName);
            jo.addProperty("cp_amount", amount);
            jo.addProperty("cp_serverNo", serverNo == null ? "" : serverNo);
            jo.addProperty("cp_roleName", roleName == null ? "" : roleName);
            jo.addProperty("cp_rolelevel", rolelevel == null ? "" : rolelevel);
            jo.addProperty("cp_isFixed", isFixed);
            jo.addProperty("cp_extension", extension == null ? "" : extension);

            // check_pay is compared as a string. Only "1" routes to the third-party platform; any
            // other value routes to the default platform.
            boolean isCheckPay = "1".equals(jo.get("check_pay").getAsString());

            // The wrapper forwards success to the caller first, then reports order id and amount
            // to AssistSdkManager.onPay. Failures are only forwarded.
            final CallbackHandler.OnChargeListener originalListener = onChargeListener;
            onChargeListener = new CallbackHandler.OnChargeListener() {
                @Override
                public void onSuccess(PayResult payResult) {
                    if (originalListener != null) {
                        originalListener.onSuccess(payResult);
                    }
                    try {
                        JSONObject eventData = new JSONObject();
                        eventData.put("order_id", jo.get("order_id").getAsString());
                        eventData.put("amount", jo.get("cp_amount").getAsString());
                        AssistSdkManager.getInstance(context).onPay((Activity) context, eventData);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    if (originalListener != null) {
                        originalListener.onFailure(errorCode, errorMsg);
                    }
                }
            };

            // OnInitResponseListener inits the third-party platform only when login or pay is
            // open, and the default platform only when either is closed. So the init-then-pay
            // branches cover the platform that was never initialised. Example: check_pay "1" with
            // login closed and pay open pays on the third-party platform directly. Check_pay "0"
            // with both open inits the default platform first.
            if (isCheckPay && (FusionSdkContext.initResult.isOpenLogin() || FusionSdkContext.initResult.isOpenPay())) {
                LogUtil.Info.i(TAG, "mThridPartyPlatform.charge");
                mThridPartyPlatform.orderAndPay(context, jo, onChargeListener);
            } else if (isCheckPay && !FusionSdkContext.initResult.isOpenLogin() && !FusionSdkContext.initResult.isOpenPay()) {
                LogUtil.Info.i(TAG, "mThridPartyPlatform.init and charge");
                mThridPartyPlatform.init((Activity) context, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mThridPartyPlatform.orderAndPay(context, jo, onChargeListener);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(errorCode, errorMsg);
                        }
                    }
                });
            } else if (!isCheckPay && (!FusionSdkContext.initResult.isOpenLogin() || !FusionSdkContext.initResult.isOpenPay())) {
                LogUtil.Info.i(TAG, "mValroVanPlatform.charge");
                mDefaultPlatform.orderAndPay(context, jo, onChargeListener);
            } else if (!isCheckPay && FusionSdkContext.initResult.isOpenLogin() && FusionSdkContext.initResult.isOpenPay()) {
                LogUtil.Info.i(TAG, "mValroVanPlatform.init and charge");
                mDefaultPlatform.init((Activity) context, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mDefaultPlatform.orderAndPay(context, jo, onChargeListener);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        if (onChargeListener != null) {
                            onChargeListener.onFailure(errorCode, errorMsg);
                        }
                    }
                });
            } else {
                LogUtil.Info.i(TAG, Constant.Message.NO_PAYMENT);
                if (onChargeListener != null) {
                    onChargeListener.onFailure(-103, Constant.Message.NO_PAYMENT);
                }
            }
        }

        @Override
        public void onError(ValroVanFusionException e) {
            // Server order failures are reported through the same listener with the exception's
            // code and message.
            if (onChargeListener != null) {
                onChargeListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }
    }

    /**
     * String-keyed dispatcher. Branches that return end the call early. Every other method,
     * including ones handled above such as "getRecord" or "scan", falls through to
     * AssistSdkManager.invokeMethod. The selected platform's invokeMethod result is then returned,
     * and any exception in that last step gives null.
     */
    public Object valroVanInvokeMethod(final Activity activity, String method, String params) {
        LogUtil.Info.i(TAG, "invokeMethod=" + method);
        LogUtil.Data.i(TAG, "invokeMethodParam=" + params);

        // String.valueOf stores numeric JSON values as text, for example a uid of 12 becomes "12".
        // Parse errors leave the previous values in place.
        if ("sendValrovanUid".equals(method)) {
            LogUtil.Info.i(TAG, "params=" + params);
            try {
                JSONObject json = new JSONObject(params);
                mValrovanUid = String.valueOf(json.get("uid"));
                mRoleId = String.valueOf(json.get("role_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //获取公司名称和备案号的状态
        if ("getRecord".equals(method)) {
            // Needs a non-null init result. If it is missing, the exception is caught and no
            // callback is sent; the call still falls through to the platforms.
            JSONObject result = new JSONObject();
            try {
                result.put("record_number", FusionSdkContext.initResult.getRecord_number());
                result.put("record_number_url", FusionSdkContext.initResult.getRecord_number_url());
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These branches return at once, so the platforms never see these method names.
        // "isEmulator" sends a callback and also returns the value, while "isEmulatorSpec" only
        // returns it.
        if ("getChannelLabel".equals(method)) {
            CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, null);
            return getChannelLabel(activity);
        } else if ("getVertifyKey".equals(method)) {
            LogUtil.Data.i(TAG, "getVertifyKey=" + getVerifyKey());
            return getVerifyKey();
        } else if ("isVertify".equals(method)) {
            LogUtil.Data.i(TAG, "isVertify=" + isVerify());
            return isVerify();
        } else if ("getH5Url".equals(method)) {
            return getH5Url();
        } else if ("bindPhone".equals(method)) {
            valroVanBindPhone(activity);
        } else if ("isNotchScreen".equals(method)) {
            return isNotchScreen(activity);
        } else if ("isEmulator".equals(method)) {
            JSONObject result = new JSONObject();
            try {
             result.put("isEmulator", isEmulator(activity) );
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isEmulator(activity);
        } else if ("isEmulatorSpec".equals(method)) {
            return isEmulator(activity);

        } else if ("getAdId".equals(method)) {
            // The fusion version from the constructor is what is sent under the "getAdId" key and
            // returned.
            JSONObject result = new JSONObject();
            try {
                result.put("getAdId", FusionSdkContext.fusionVer);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return FusionSdkContext.fusionVer;


        } else if ("setNotification".equals(method)) {
            LogUtil.Info.i(TAG, "本地消息推送---时间段定点推送");
            try {
                // All five fields are required. startTime and endTime are converted with the
                // "yyyy-MM-dd" pattern, pushTime with changeTimeToMs. A missing field throws
                // JSONException, which is logged, and no notification is set.
                JSONObject json = new JSONObject(params);

                String title = String.valueOf(json.get("title"));
                String content = String.valueOf(json.get("content"));
                String startTime = String.valueOf(json.get("startTime"));
                String endTime = String.valueOf(json.get("endTime"));
                String pushTime = String.valueOf(json.get("pushTime"));

                LogUtil.Info.i(TAG, "本地消息推送---json获取成功---title："+title+"/content："+content+"/startTime："+startTime+"timeChange->"+AndroidUtil.changeDataToMs(startTime,"yyyy-MM-dd")+"/endTime："+endTime+"timeChange->"+AndroidUtil.changeDataToMs(endTime,"yyyy-MM-dd")+"/pushTime："+pushTime+"timeChange->"+AndroidUtil.changeTimeToMs(pushTime));

                AndroidUtil.setNotification(activity,title,content,AndroidUtil.changeDataToMs(startTime,"yyyy-MM-dd"),AndroidUtil.changeDataToMs(endTime,"yyyy-MM-dd"),AndroidUtil.changeTimeToMs(pushTime));
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.Info.i(TAG, "本地消息推送---json转化错误---"+e.toString() );
            }

        }else if("getPermissionState".equals(method)) {
            JSONObject result = new JSONObject();
            try {
                // Each entry of the permissions.json asset is cut at the first ":" and the left
                // part is used as the permission name. For example,
                // "android.permission.CAMERA:text" reports "android.permission.CAMERA" mapped to
                // its granted state; an entry without ":" is used whole.
                JSONArray permissions = new JSONArray(PermissionManager.getInstance().readFile2String(activity.getAssets().open("permissions.json"), "UTF-8"));
                for (int i = 0; i < permissions.length(); i++) {
                    String permission = permissions.getString(i).split(":")[0];
                    result.put(permission, PermissionManager.hasPermission(activity, permission));
                }
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if("toSetting".equals(method)) {
            // Opens the system app-details settings screen for this app through a "package:" URI.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
        }else if("getAndroid_ID".equals(method)) {
            JSONObject result = new JSONObject();
            try {
                result.put("androidId",AndroidUtil.getAndroid_ID(activity));
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //扫码登录
        if ("scan".equals(method)) {
            // Both scan methods are routed through the ValroVanSdk singleton, not called on this
            // agent directly.
            ValroVanSdk.getInstance(activity).scan(activity, params);
        } else if ("scanWithSerZone".equals(method)) {
            ValroVanSdk.getInstance(activity).scanWithSerZone(activity, params);
        } else if ("isSupportPc".equals(method)) {  //判断是否支持登录pc
            JSONObject result = new JSONObject();
            try {
                // "1" only when ln_channel is one of these exact names. An absent property gives
                // null, which is not in the list, so the result is "0".
                List<String> channels = Arrays.asList("valrovan", "gdt_valrovan", "uc_valrovan", "ocpc_baidu_valrovan", "kuaishou_valrovan",
                        "kuaishou_fenbao", "toutiaohio", "jinritoutiaozhubo", "toutiaotoufang");
                String isSupport = channels.contains(mParamProperties.getProperty("ln_channel")) ? "1" : "0";
                result.put("isSupport", isSupport);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if ("getPcLoginCode".equals(method)) {  //获取登录pc二维码
            // Unlike scanWithSerZone, a missing server_zone does not stop the request; the zone is
            // just "". The new value overwrites mGameExt, which the next scan verify will send
            // unless scan sets it again first.
            String serverZone = "";
            try {
                serverZone = new JSONObject(params).getString("server_zone");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mGameExt = ValroVanContext.appInfo.getAppId() + "||" + ValroVanContext.appInfo.getAppSeceret() + "||" + FusionSdkContext.source + "||" + FusionSdkContext.curUserId + "||" + FusionSdkContext.curAccount + "||" + FusionSdkContext.curToken + "||" + ValroVanContext.initResultBean.access_token + "||" + serverZone;
            QrManager.getInstance(activity).getPcLoginCode(activity, mGameExt == null ? "" : mGameExt, new IResponse<GetPcLoginCodeResponse>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onComplete(GetPcLoginCodeResponse t) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", t.data.getPc_login_code());
                        CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", "getPcLoginCode", result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ValroVanFusionException e) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        if ("getChannelParm".equals(method)) {
            try {
                // Reads channel.properties afresh, so the reply shows the asset file rather than
                // edits made to mParamProperties at init. org.json's put with a null value leaves
                // the key out, so absent properties do not appear.
                InputStream is = activity.getAssets().open("channel.properties");
                Properties channelProperties = new Properties();
                channelProperties.load(is);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("ln_fusion_ad_ver", channelProperties.getProperty("ln_fusion_ad_ver"));
                    jo.put("ln_appid", channelProperties.getProperty("ln_appid"));
                    jo.put("ln_fusion_ver", channelProperties.getProperty("ln_fusion_ver"));
                    jo.put("ln_fusion_appkey", channelProperties.getProperty("ln_fusion_appkey"));
                    jo.put("ln_appkey", channelProperties.getProperty("ln_appkey"));
                    jo.put("ln_fusion_appid", channelProperties.getProperty("ln_fusion_appid"));
                    jo.put("ln_channel", channelProperties.getProperty("ln_channel"));
                    LogUtil.Info.i(TAG, "LogUtil.Info.i" + "getChannelParm, ln_channel = " + jo.optString("ln_channel"));
                    CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, jo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
        // "getDeviceUUID" answers by callback and falls through, while "getDeviceUUIDSpec" returns
        // the id without a callback.
        if("getDeviceUUID".equals(method)) {
            JSONObject result = new JSONObject();
            try {
                result.put("uuid",AndroidUtil.getUniqueID(activity));
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if("getDeviceUUIDSpec".equals(method)) {
            return AndroidUtil.getUniqueID(activity);
        }else if("isRoot".equals(method)) {
            JSONObject result = new JSONObject();
            try {
                result.put("is_root",AndroidUtil.isDeviceRooted());
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return AndroidUtil.isDeviceRooted();
        }else if("getAccessToken".equals(method)) {
            JSONObject result = new JSONObject();
            try {
                result.put("access_token", FusionSdkContext.initResult.getAccessToken() );
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return FusionSdkContext.initResult.getAccessToken();
        }else if ("isPowerSaveMode".equals(method)) {
            // Below API 21 no check runs and the answer is "0". On the two vendors, a system
            // setting is read and a missing setting leaves false. The first vendor counts a value
            // of 1 as saving, the second a value of 4. Other devices use
            // PowerManager.isPowerSaveMode.
            PowerManager manager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

            //判断电池模式  1)纯净模式：非节电模式     2）节电模式
            boolean isPowerSaving = false;

            Log.e(TAG,"当前设备--" + Build.MANUFACTURER);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {   //小米
                    Log.e(TAG,"Xiaomi" );
                    try {
                        isPowerSaving = Settings.System.getInt(activity.getContentResolver(), "POWER_SAVE_MODE_OPEN") == 1;
                        Log.e(TAG,"Xiaomi" + "-----" + isPowerSaving);
                    } catch (Settings.SettingNotFoundException e) {
                        Log.e(TAG, "Error");
                    }
                } else if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {   //华为
                    Log.e(TAG,"Huawei" );
                    try {
                        int value = Settings.System.getInt(activity.getContentResolver(), "SmartModeStatus");
                        Log.e(TAG,"Huawei" + "--value:" + value);
                        isPowerSaving = value == 4;

                        Log.e(TAG,"Huawei" + "-----" + isPowerSaving);

                    } catch (Settings.SettingNotFoundException e) {
                        Log.e(TAG, "Error");
                    }
                } else {
                    isPowerSaving = manager.isPowerSaveMode();         //other 原生android
                    Log.e(TAG,"isPowerSaving:"+ isPowerSaving );
                }

            }

            //纯净、节电
            String powerSaveMode = "0";
            if(isPowerSaving)       //节电模式
                powerSaveMode ="1";


            JSONObject result = new JSONObject();
            try {
                result.put("saveMode",powerSaveMode);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //注册监听电池模式广播，监听电池模式变化
            if(!mIsRegBatteryReci) {
                Log.e("SdkAgent","register battery mode receiver");
                IntentFilter filter = new IntentFilter();
                filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);   //通用监听
                filter.addAction("huawei.intent.action.POWER_MODE_CHANGED_ACTION");     //华为监听
                filter.addAction("miui.intent.action.POWER_SAVE_MODE_CHANGED");     //小米监听
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    filter.addAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);       //白名单
                }

                activity.registerReceiver(mBatteryModeReceiver = new BatteryModeReceiver(), filter);
                mBatteryReceiverContext = activity;
                mIsRegBatteryReci = true;
            }



            return powerSaveMode;

        }else if("is_show_redbate".equals(method)) {
            Log.e(TAG,"is_show_redbate-is_show_yf:" + ValroVanContext.is_show_yf);
            //返回是否展示内玩红包
            JSONObject result = new JSONObject();
            try {
                result.put("is_show_redbate",ValroVanContext.is_show_yf);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent", method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("show_redbate".equals(method)) {
            Log.e(TAG,"研发调用-show_redbate-展开红包界面");
            //研发调用，需要展开红包界面的时候调用接口
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RebateManger.getInstance().showRedBate();
                }
            });
        }else if("checkRebateFinish".equals(method)) {
            Log.e(TAG,"研发调用-checkRebateFinish-提供研发查询是否有可领取的奖励-"+params+"-"+System.currentTimeMillis());
            // Closes any reward dialogs still shown before querying again.
            RedBateGetDialog.disRedBateDialogs();
           //研发调用,type 1 等级，2 累充 时需要透传参数
            String rebateType="";
            String rebateExt="";
            try {
                JSONObject jsonObject = new JSONObject(params);
                rebateType= String.valueOf(jsonObject.get("type"));
                // Types "1" and "2" require an "ext" field; for other types ext is sent as "". A
                // missing "type" or a required "ext" throws, and the exception is caught below
                // with no request sent.
                if(rebateType.equals("1") || rebateType.equals("2")){
                    Log.e(TAG,"当前上报类型需获取透传参数，为等级或累充");
                    rebateExt= String.valueOf(jsonObject.get("ext"));
                }else{
                    Log.e(TAG,"当前上报类型需获取透传参数，为非等级或累充");
                }
                //请求检测当前的奖励类型是否已领取到
                OkHttpAsyncTask<CheckReBateResponse> task = new OkHttpAsyncTask<CheckReBateResponse>(new IResponse<CheckReBateResponse>() {
                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onComplete(CheckReBateResponse t) {
                        // Dialogs appear only when code is "0" and is_finish is "1". The content
                        // list is reversed in place first, and then one non-cancelable dialog per
                        // entry is shown and added to RedBateGetDialog's list so the next check
                        // can close them.
                        if(t.data.getCode().equals("0")){

                            Log.e("lnsdk","1getIs_finish-" + t.data.getIs_finish());
                            if(t.data.getIs_finish().equals("1")){
                                Log.e("lnsdk","2getIs_finish-" + t.data.getIs_finish());
                                //红包展示
                                List<CheckReBateResponse.RedContent> retBateArray=t.data.getContent();
                                Collections.reverse(retBateArray); //对数组进行倒叙处理
                                Log.e("lnsdk","红包数组长度-"+retBateArray.size());
                                for (int i=0;i<retBateArray.size();i++) {

                                    Log.e("lnsdk","当前数组下标-"+ i + "红包数组id-" +retBateArray.get(i).getId() +"-红包数组内容-"+ retBateArray.get(i).getDesc());
                                    RedBateGetDialog redBateGetDialog = new RedBateGetDialog(activity, retBateArray.get(i).getDesc(), RebateManger.getInstance().getReBateFloatView(), retBateArray.get(i).getTk(), t.data.getType(), ResourcesUtil.get().getStyle("MyDialogStyle"));
                                    redBateGetDialog.show();
                                    redBateGetDialog.setCancelable(false);     //不允许返回键关闭
                                    RedBateGetDialog.redBateGetDialogList(redBateGetDialog);
                                }

                            }else{
                                Log.e("lnsdk","getIs_finish为0");
                                //有红包没得领取

                            }

                        }else{
                            Log.e("lnsdk","判断是否可领取红包接口访问未成功");
                        }

                    }
                    @Override
                    public void onError(ValroVanFusionException e) {
                        Log.e("lnsdk",e.getMessage());
                    }
                }, CheckReBateResponse.class, activity);
                // Marked not cancelable, and sent with the saved rebate_tk plus the type and ext
                // parsed above.
                task.setCancelAble(false);
                task.execute(NetMsgHandler.createCheckReBateRequest(FusionSdkContext.rebate_tk,rebateType,rebateExt));

            }catch (Exception e){
                e.printStackTrace();
            }

        }else if("getLnUnionUid".equals(method) ) { //该接口为小游戏相关接口
            Log.e(TAG,"研发调用-getLnUnionUid-小游戏相关接口");
            JSONObject result = new JSONObject();
            try {
                // Returns the JSONObject itself and uses fixed label and class names in the
                // callback instead of getChannelLabel. An exception skips the return and falls
                // through to the platforms.
                result.put("ln_union_uid",FusionSdkContext.curUserId);
                result.put("ln_fusion_appid",FusionSdkContext.fusionAppId);
                CallbackHandler.compatCallback("valrovan", "ValroVanPlatform", "getLnUnionUid", result);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("isSupportOneTapPay".equals(method)) {
            JSONObject result = new JSONObject();
            // Sent as the string read from mParamProperties, with "false" when the key is absent.
            String is_support_onetap_pay=mParamProperties.getProperty("is_support_onetap_pay", "false");
            try {
                result.put("isSupportOneTapPay",is_support_onetap_pay);
                CallbackHandler.compatCallback(getChannelLabel(activity), "SdkAgent",method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if("showPermissionDocs".equals(method) ) {
            try {
                JSONObject json = new JSONObject(params);

                // Both "title" and "docs" are required. If either is missing, no view is shown and
                // no is_show callback is sent.
                PermissionManager.getInstance().showPermissionDocsView(activity, json.getString("title"), json.getString("docs"), null);

                JSONObject result = new JSONObject();
                result.put("is_show","true");
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent", method, result);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //获取ip信息
        else if("getIpInfo".equals(method)) {
            Log.i(TAG, "研发调用-getIpInfo");
            JSONObject result = new JSONObject();
            try {
                // A null ipInfo is sent as "".
                result.put("ip_info", FusionSdkContext.ipInfo == null ? "" : FusionSdkContext.ipInfo);
                CallbackHandler.compatCallback(getChannelLabel(activity),"SdkAgent", method, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // These eight event names are reported to AssistSdkManager under the same name with the
        // raw params, and then still fall through to the platforms.
        if("sendGameZoneId".equals(method)){
            valroVanReportMethod(activity, "sendGameZoneId", params);
        }
        if("clientEvent".equals(method)){
            valroVanReportMethod(activity, "clientEvent", params);
        }
        if("roleCeatePage".equals(method)){
            valroVanReportMethod(activity, "roleCeatePage", params);
        }
        if("initialize".equals(method)){
            valroVanReportMethod(activity, "initialize", params);
        }
        if("selectServer".equals(method)){
            valroVanReportMethod(activity, "selectServer", params);
        }
        if("finishServer".equals(method)){
            valroVanReportMethod(activity, "finishServer", params);
        }
        if("gameCert".equals(method)){
            valroVanReportMethod(activity, "gameCert", params);
        }
        if("enterGame".equals(method)){
            valroVanReportMethod(activity, "enterGame", params);
        }


        try {
            AssistSdkManager.getInstance(activity).invokeMethod(activity, method, params);
            if (isRepackage) {
                return mThridPartyPlatform.invokeMethod(activity, method, params);
            } else {

                return mDefaultPlatform.invokeMethod(activity, method, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The mobile check is routed by mode alone, and any exception from the platform is printed and
     * dropped.
     */
    public void valroVanVerifiMobile(Context context, CallbackHandler.OnVerifiMobileListener onVerifiMobileListener) {
        try {
            if (isRepackage) {
                mThridPartyPlatform.verifiMobile(context, onVerifiMobileListener);
            } else {
                mDefaultPlatform.verifiMobile(context, onVerifiMobileListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts in repackage mode with a logged-in user (curUserId set). The fixed SDK URL is then
     * resolved by valrovanOpenWeb.
     */
    public void valroVanBindPhone(Activity activity) {
        if (isRepackage) {
            if (FusionSdkContext.curUserId == null) {
                LogUtil.Info.i(TAG, "Invalid login token");
            } else {
                String url = "lnSdkUrl://uc/user/bind";
                valrovanOpenWeb(activity, url);
            }
        }
    }

    /**
     * In repackage mode after init, the server is asked for a redirect target and the returned URL
     * is opened. If the request fails, a toast appears and the original URL is opened. In every
     * other case the original URL is opened directly.
     */
    public void valrovanOpenWeb(final Activity activity, final String url) {
        if (isRepackage) {
            if (FusionSdkContext.isInitSucc()) {
                new OkHttpAsyncTask<RediretUrlResponse>(new IResponse<RediretUrlResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete(RediretUrlResponse t) {
                        FloatWebViewActivity.start(activity, t.data.getUrl());
                    }

                    @Override
                    public void onError(ValroVanFusionException e) {
                        Toast.makeText(activity, Constant.Message.HTTP_CONNECT_ERROR, Toast.LENGTH_SHORT).show();
                        FloatWebViewActivity.start(activity, url);
                    }
                }, RediretUrlResponse.class, activity).execute(NetMsgHandler.createRedirectUrlRequest(url));
            } else {
                FloatWebViewActivity.start(activity, url);
            }
        } else {
            FloatWebViewActivity.start(activity, url);
        }
    }

    /**
     * Joins the two possible platform inits into one callback to initListener. The finish flags
     * are per instance, while the success and need flags live on the outer agent. Example: the
     * default init succeeds first and waits because the third-party one is not finished; when the
     * third-party one then succeeds, it sees both done and calls onSuccess.
     */
    private class OnInitResponseListener implements IResponse<InitResult> {

        Activity activity;
        CallbackHandler.OnInitListener initListener;

        public OnInitResponseListener(Activity activity, CallbackHandler.OnInitListener initListener) {
            this.activity = activity;
            this.initListener = initListener;
        }

        /**
         * A single error code and message are shared by both inits, so when both fail the one
         * reported is the last one written.
         */
        private volatile boolean mValroVanInitFinish = false;
        private volatile boolean mThridPartInitFinish = false;
        private int mErrorCode;
        private String mErrorMsg;

        @Override
        public void onStart() {
        }

        @Override
        public void onError(ValroVanFusionException e) {
            // A failed server init goes straight to initListener and no platform init starts.
            if (initListener != null) {
                initListener.onFailure(e.getErrorCode(), e.getMessage());
            }
        }

        @Override
        public void onComplete(final InitResult t) {
            // Runs on the UI thread. The protocol version and URL are saved before any platform
            // init starts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProtocolManager.getInstance().saveRemoteVersion(activity, t.getProtocal_version(), t.getProtocal_url());
                    initThirdOrLnSdk(t);
                }
            });
        }

        private void initThirdOrLnSdk(InitResult t) {
            mIniting = true;
            // The default platform inits when login or pay is not open. If both are closed, the
            // third-party side is marked finished, successful and unneeded up front, so the
            // default result alone decides the callback.
            if (!t.isOpenLogin() || !t.isOpenPay()) {
                if (!t.isOpenLogin() && !t.isOpenPay()) {
                    mThridPartInitSucc = true;
                    mThridPartInitFinish = true;
                    mThridPartyNeedInit = false;
                }
                mDefaultPlatform.init(activity, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mIniting = false;
                        mValroVanInitFinish = true;
                        mValroVanInitSucc = true;
                        // Reports only when the other side has finished. If the other side is
                        // still running, its own callback will report once it completes.
                        if (mThridPartInitFinish && mThridPartInitSucc) {
                            initListener.onSuccess();
                        } else if (mThridPartInitFinish && !mThridPartInitSucc) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        mErrorCode = errorCode;
                        mErrorMsg = errorMsg;
                        mValroVanInitSucc = false;
                        mValroVanInitFinish = true;
                        mIniting = false;
                        if (mThridPartInitFinish) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }

                    }
                });
            }

            // The third-party platform inits when login or pay is open. Example: login open and
            // pay closed runs both blocks, and both NeedInit flags stay true. If both are open,
            // the default side is pre-marked done, successful and unneeded.
            if (t.isOpenLogin() || t.isOpenPay()) {
                if (t.isOpenLogin() && t.isOpenPay()) {
                    mValroVanInitSucc = true;
                    mValroVanInitFinish = true;
                    mValroVanNeedInit = false;
                }
                mThridPartyPlatform.init(activity, mParamProperties, new CallbackHandler.OnInitListener() {
                    @Override
                    public void onSuccess() {
                        mIniting = false;
                        mThridPartInitSucc = true;
                        mThridPartInitFinish = true;
                        // Mirrors the default callback: success is reported only if the default
                        // side finished successfully, and failure if it finished with an error.
                        if (mValroVanInitFinish && mValroVanInitSucc) {
                            initListener.onSuccess();
                        } else if (mValroVanInitFinish && !mValroVanInitSucc) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        mIniting = false;
                        mErrorCode = errorCode;
                        mErrorMsg = errorMsg;
                        mThridPartInitSucc = false;
                        mThridPartInitFinish = true;
                        if (mValroVanInitFinish) {
                            initListener.onFailure(mErrorCode, mErrorMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Used as the first argument of the compatCallback replies. In repackage mode it is the
     * channel from channel.properties (or its default), otherwise a fixed label.
     */
    public String getChannelLabel(Activity activity) {
        if (isRepackage) {

            return FusionSdkContext.channel;


        } else {
            return "valrovan";
        }
    }
   //获取是否有刘海屏
    public boolean isNotchScreen(Activity activity){
        // Delegates to DisplayAdapter.hasNotch for the given activity.
        return DisplayAdapter.hasNotch(activity);
    }

    //获取是否模拟器
    public boolean isEmulator(Activity activity){
        return AndroidUtil.isEmulator(activity);
    }

    /**
     * getVerifyKey, isVerify and getH5Url return "", false and "" until an init result exists, so
     * callers get a value before init.
     */
    public String getVerifyKey() {
        if (FusionSdkContext.initResult != null) {
            return FusionSdkContext.initResult.getVertifyKey();

        } else {
            return "";
        }
    }

    public boolean isVerify() {
        if (FusionSdkContext.initResult != null) {
            return FusionSdkContext.initResult.isVertify();
        } else {
            return false;
        }
    }

    public String getH5Url() {
        if (FusionSdkContext.initResult == null) {
            return "";
        }
        return FusionSdkContext.initResult.getH5Url();
    }

    //是否注册广播
    private boolean mIsRegBatteryReci = false;
    /**
     * mIsRegBatteryReci is set only after registerReceiver returns. The receiver and its context
     * are kept together because onDestroy must unregister from that same context.
     */
    private BatteryModeReceiver mBatteryModeReceiver;
    private Context mBatteryReceiverContext;

    /**
     * 监听电池模式变化 的广播
     */
    public class BatteryModeReceiver extends BroadcastReceiver {
        /**
         * Turns each mode-change broadcast into an "isPowerSaveMode" callback with saveMode "1" or
         * "0". The first vendor action is read from an int "state" extra (1 means on), the second
         * from a boolean extra, and the generic action on API 21+ from PowerManager. Without the
         * expected extra, or for any other action, only a log line is written. Callbacks use the
         * fixed label rather than getChannelLabel.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e(TAG, intent.getAction());

            String powersavechange = "0";
            // 华为处理广播
            if ("huawei.intent.action.POWER_MODE_CHANGED_ACTION".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("state")) {
                    int state = intent.getExtras().getInt("state");
                    powersavechange = state == 1 ? "1" : "0";
                    //回调
                    JSONObject results = new JSONObject();
                    try {
                        results.put("saveMode", powersavechange);
                        CallbackHandler.compatCallback("valrovan", "SdkAgent","isPowerSaveMode", results);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.e(TAG, "华为省电模式开启：" + intent.getIntExtra("state", 0));
            }
            // 小米处理广播
            else if (intent.getAction().equals("miui.intent.action.POWER_SAVE_MODE_CHANGED")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("POWER_SAVE_MODE_OPEN")) {
                    boolean enabled = intent.getExtras().getBoolean("POWER_SAVE_MODE_OPEN");
                    powersavechange = enabled ? "1" : "0";
                    //回调
                    JSONObject results = new JSONObject();
                    try {
                        results.put("saveMode", powersavechange);
                        CallbackHandler.compatCallback("valrovan","SdkAgent", "isPowerSaveMode", results);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.e(TAG, "小米省电模式开启：" + intent.getBooleanExtra("POWER_SAVE_MODE_OPEN", false));
            }
            //通用广播 android.os.action.POWER_SAVE_MODE_CHANGED
            else {
                PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                String action = intent.getAction();
                Log.e("SdkAgent","onReceive action : " + action);
                if (PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(action)&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean isPowerSaving = manager.isPowerSaveMode();
                    powersavechange = isPowerSaving ? "1" : "0";
                    //回调
                    JSONObject results = new JSONObject();
                    try {
                        results.put("saveMode", powersavechange);
                        CallbackHandler.compatCallback("valrovan", "SdkAgent","isPowerSaveMode", results);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Log.e(TAG,"powersavechange:"+"isPowerSaveMode- "+powersavechange);

        }

    }


}
