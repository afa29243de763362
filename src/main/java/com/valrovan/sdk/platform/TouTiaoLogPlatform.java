/*
 * Adapts the ValroVan account and payment API, plus the AppLog and HumeSDK libraries, to the
 * fusion ThridPartyPlatform contract. init must run first: it stores the Api singleton in mApi and
 * registers the init and user listeners. Login, payment, role data and lifecycle forwarding are
 * skipped while mApi is null. onCreate starts AppLog from manifest meta-data and remembers the
 * activity, which getAdverExt later uses to read the HumeSDK channel. Logins go either straight to
 * CallbackHandler or, in repackage mode, through the fusion login flow that reports new users to
 * AppLog, while payments and role data are translated into ValroVan's own value types.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.google.gson.JsonObject;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 官方平台
 */
public class TouTiaoLogPlatform extends ThridPartyPlatform {

    private static final String TAG = TouTiaoLogPlatform.class.getSimpleName();

    /**
     * Set by onCreate; getAdverExt falls back to FusionSdkContext.initContext while it is still
     * null and caches that value here.
     */
    private Activity mActivity;

    /**
     * Api singleton fetched in init; it is null until then, and the forwarding methods below check
     * it and do nothing while it is null.
     */
    private Api mApi;

    /**
     * Becomes true only inside the successful init callback; onResume and onPause check it in
     * addition to mApi.
     */
    private boolean isInit;

    /**
     * Built in init from the login properties and the shared host and language, then handed to
     * valroVanInit.
     */
    private AppInfo appInfo;

    /**
     * Builds AppInfo from ln_appid, ln_appkey and ln_fusion_ver plus the shared host and language,
     * starts the ValroVan SDK, then registers the user listener. Missing properties are passed on as
     * null.
     */
    @Override
    public void init(final Activity activity, Properties loginParams, final CallbackHandler.OnInitListener onInitListener) {
        Log.d(TAG, "init");

        mApi = Api.getInstance();

        appInfo = new AppInfo();
        appInfo.setAppId(loginParams.getProperty("ln_appid"));
        appInfo.setAppSeceret(loginParams.getProperty("ln_appkey"));
        appInfo.setAdVer(loginParams.getProperty("ln_fusion_ver"));// 对应接包平台版本号
        appInfo.setHost(FusionSdkContext.host);
        appInfo.setLanguage(FusionSdkContext.language);

        // The user listener below is registered as soon as this call returns, whether init later
        // succeeds or fails.
        mApi.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                // Copies the anti-addiction flag from the fusion init result so the ValroVan side
                // follows the same setting.
                ValroVanContext.initResultBean.isAntiAddiction = FusionSdkContext.initResult.isAntiAddiction();
                if (onInitListener != null) {
                    isInit = true;
                    onInitListener.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (onInitListener != null) {
                    // An init failure is passed through with its code and message; isInit stays
                    // false, so onResume and onPause keep skipping.
                    onInitListener.onFailure(code, msg);
                }
            }

        });

        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
            @Override
            public void onLoginSuccess(String uid, String userName, String loginToken) {
                // In repackage mode AppLog is first tied to userName, then the login runs through
                // the inherited fusion login flow with uid, userName and loginToken; the game
                // never receives this result directly from here.
                if (SdkAgent.isRepackage()){
                    AppLog.setUserUniqueID(userName);
                    doFusionSdkLogin(activity, true, new IResponse<LoginResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(LoginResponse result) {
                            // Only a fusion login reporting is_new_user equal to 1 is counted as a
                            // registration in the AppLog game report; the start and error
                            // callbacks do nothing.
                            if (1 == result.data.getIs_new_user()){
                                GameReportHelper.onEventRegister("valrovan", true);
                            }
                        }

                        @Override
                        public void onError(ValroVanFusionException e) {

                        }
                    },uid, userName, loginToken);
                }
                else {
                    // Outside repackage mode the ValroVan login goes directly to the fusion
                    // callbacks, and no AppLog user ID is set.
                    CallbackHandler.onLoginSuccess(uid, userName, loginToken);
                }
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                CallbackHandler.onLoginFailure(code, msg);
            }

            @Override
            public void onLogout() {
                // Clearing the AppLog user ID on logout keeps later events from being attributed
                // to the previous userName.
                AppLog.setUserUniqueID(null);
                CallbackHandler.onLogoutSuccess();
            }
        });
    }

    @Override
    public void login(Activity activity) {
        if (mApi != null) {
            // No-op until init has set mApi; whether auto-login is suppressed comes from
            // FusionSdkContext.isNotAutoLogin.
            mApi.valroVanLogin(activity, FusionSdkContext.isNotAutoLogin);
        }
    }

    @Override
    public void logout(Activity activity) {
        if (mApi != null) {
            mApi.valroVanLogout(activity);
        }
    }

    @Override
    public void exit(final Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        // Without an initialised ValroVan API the exit is reported as a game exit straight away.
        if (mApi != null) {
            // Both ValroVan exit outcomes are passed on one-to-one; with a null onExitListener
            // nothing is reported or logged.
            mApi.ValroVanExit(activity, new CallbackHelper.OnExitListener() {
                @Override
                public void onGameExit() {
                    if(onExitListener != null) {
                        onExitListener.onGameExit();
                        Log.e("valrovan", "dialog exit");
                    }
                }

                @Override
                public void onChannelExit() {
                    if(onExitListener != null){
                        onExitListener.onChannelExit();
                        Log.e("valrovan","channel exit");
                    }
                }
            });
        } else {
            //不支持渠道退出接口
            if(onExitListener != null) {
                onExitListener.onGameExit();
                Log.e("valrovan","game have exit");
            }
        }
    }

    private void showExitDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("是否退出游戏?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        if (mApi != null) {
            // The ValroVan API takes its own GameRoleBean type of the same simple name, so each
            // field is copied across from the fusion bean; before init the role data is dropped.
            com.valrovan.official.vo.GameRoleBean roleBean = new com.valrovan.official.vo.GameRoleBean();
            roleBean.setBalance(gameRoleBean.getBalance());
            roleBean.setChannel(gameRoleBean.getChannel());
            roleBean.setLevel(gameRoleBean.getLevel());
            roleBean.setMount(gameRoleBean.getMount());
            roleBean.setPartyname(gameRoleBean.getPartyname());
            roleBean.setRoleid(gameRoleBean.getRoleid());
            roleBean.setRolename(gameRoleBean.getRolename());
            roleBean.setServer_id(gameRoleBean.getServer_id());
            roleBean.setSex(gameRoleBean.getSex());
            roleBean.setSword(gameRoleBean.getSword());
            roleBean.setType(gameRoleBean.getType());
            roleBean.setVip(gameRoleBean.getVip());
            mApi.setRoleData(context, roleBean);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // Stored before the ValroVan forwarding, so getAdverExt can use it even if init has not
        // run yet.
        mActivity = activity;

        if (mApi != null) {
            mApi.onCreate(activity);
        }

        //头条SDK
        try {
            // This local appInfo shadows the field of the same name. With log_id stored as the
            // integer 123 and log_channel absent, logId becomes "123" and logChannel the string
            // "null", because getString yields null for a missing key and String.valueOf turns it
            // into text; a missing log_id gives "0".
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // Debug logging is on only for the exact string "true"; a missing log_debug key falls
            // back to "false".
            boolean logDebug = appInfo.metaData.getString("log_debug","false").equals("true");
            String logId = String.valueOf(appInfo.metaData.getInt("log_id"));
            String logChannel = String.valueOf(appInfo.metaData.getString("log_channel"));

            InitConfig config = new InitConfig(logId, logChannel);
            config.setUriConfig(0);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(true);
            config.setLogEnable(logDebug);
            AppLog.setEncryptAndCompress(true); // 设置字段加密和压缩
            config.setEnablePlay(true); // 采集AppLog播放汇总时长
            AppLog.init(activity, config, activity);

            Log.d(TAG,  "头条SDK初始化成功");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.d(TAG,  "头条SDK初始化失败");
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mApi != null) {
            mApi.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mApi != null) {
            mApi.onDestroy(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Resume and pause are forwarded only after ValroVan init succeeded, while the other
        // lifecycle calls need only mApi.
        if (mApi != null && isInit) {
            mApi.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mApi != null && isInit) {
            mApi.onPause(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mApi != null) {
            mApi.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mApi != null) {
            mApi.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mApi != null) {
            mApi.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mApi != null) {
            mApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected JSONObject getLoginParam(String... values) throws JSONException {
        // Expects at least three values in order: account, union_uid and login_token; fewer values
        // throw ArrayIndexOutOfBoundsException.
        JSONObject loginParam = new JSONObject();
        loginParam.put("account", values[0]);
        loginParam.put("union_uid", values[1]);
        loginParam.put("login_token", values[2]);
        return loginParam;
    }

    @Override
    public String getAdverExt() {
        // If onCreate has not stored an activity, the init context from FusionSdkContext is used
        // and kept in mActivity; with neither available the ad extension is an empty string.
        if (mActivity == null) {
            mActivity = FusionSdkContext.initContext;
        }
        if (mActivity != null) {
            return HumeSDK.getChannel(mActivity);
        } else {
            return "";
        }
    }

    @Override
    public String channelExtData( Context context) {

        // click_id stays empty when the HumeSDK extra is not valid JSON or lacks that key, since
        // either case makes the parse throw JSONException, which is only logged.
        String extra = HumeSDK.getExtra(context);
        Log.e(TAG, "getExtra--" + extra);
        String clickId="";
        try {
            JSONObject jsonObject = new JSONObject(extra);
            clickId=jsonObject.getString("click_id");

             Log.e(TAG, "click_id-" + clickId);
        }catch (JSONException e)
        {
            e.printStackTrace();
        }

        Log.e(TAG, "sss---" + "{\"ad_channel\":\"toutiao\",\"channel_params\":{\"click_id\":\""+clickId+"\"}}");

        // The JSON is built by concatenation; for click_id abc the result is
        // {"ad_channel":"toutiao","channel_params":{"click_id":"abc"}}, and for an empty click_id
        // the value is "".
        return "{\"ad_channel\":\"toutiao\",\"channel_params\":{\"click_id\":\""+clickId+"\"}}";
    }

    @Override
    public void parseOrderAndPay(Context context, JsonObject orderInfo, final CallbackHandler.OnChargeListener onChargeListener) {
        // Before init the order is dropped and onChargeListener is never called.
        if (mApi == null) {
            return;
        }

        // Every key read here must be present, because Gson's get returns null for a missing
        // member and the conversion call then throws; gold becomes the charge price and cp_isFixed
        // the fixed flag passed to valroVanCharge.
        String ext = orderInfo.get("ext").getAsString();
        long price = orderInfo.get("gold").getAsLong();
        String order_id = orderInfo.get("order_id").getAsString();

        String productName = orderInfo.get("cp_goodName").getAsString();
        String serverId = orderInfo.get("cp_serverNo").getAsString();
        String roleName = orderInfo.get("cp_roleName").getAsString();
        String roleLevel = orderInfo.get("cp_rolelevel").getAsString();
        boolean isFix = orderInfo.get("cp_isFixed").getAsBoolean();

        mApi.valroVanCharge(context, order_id, productName, price, serverId, roleName, roleLevel, isFix, ext, new CallbackHelper.OnChargeListener() {
            @Override
            public void onSuccess(PayResult payResult) {
                if (onChargeListener != null) {
                    // The ValroVan PayResult is converted into the fusion PayResult, copying only
                    // amount and payIdentify.
                    com.valrovan.sdk.vo.PayResult result = new com.valrovan.sdk.vo.PayResult();
                    result.setAmount(payResult.getAmount());
                    result.setPayIdentify(payResult.getPayIdentify());
                    onChargeListener.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (onChargeListener != null) {
                    onChargeListener.onFailure(code, msg);
                }
            }
        });
    }

    @Override
    public String getChannelAdver() {
        // Fixed value, independent of any state, properties or init result.
        return "2";
    }

}
