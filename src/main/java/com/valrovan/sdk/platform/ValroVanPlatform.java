/*
 * Adapts the official sign-in and billing Api to the platform calls the fusion layer makes. init
 * must come first: it fetches the Api singleton, starts it with an AppInfo built from the login
 * properties, and registers a user listener. That listener relays official login, login failure
 * and logout to CallbackHandler, routing login through doFusionSdkLogin when the build is
 * repackaged. Other methods forward to the Api only once mApi is set, so calls before init do
 * nothing, except exit and parseOrderAndPay, which answer their listener directly. Role and pay
 * beans are copied field by field between the sdk's classes and the official SDK's.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default platform: the official sign-in and billing SDK.
 */
public class ValroVanPlatform extends ThridPartyPlatform {

    /**
     * Set at the start of init, before the official init result arrives, so forwarding starts even
     * if that init later fails.
     */
    private Api mApi;

    /**
     * Set only by the official init success callback; among the lifecycle forwards, only onResume
     * and onPause wait for it.
     */
    private boolean isInit;

    /**
     * Builds AppInfo from ln_appid, ln_appkey and ln_fusion_ver plus the shared host and language,
     * starts the official SDK, then registers the user listener.
     */
    @Override
    public void init(final Activity activity, Properties loginParams, final CallbackHandler.OnInitListener onInitListener) {
        mApi = Api.getInstance();

        // A property missing from loginParams leaves that AppInfo field null. Host and language
        // are read from FusionSdkContext at this moment, so later changes there do not reach this
        // AppInfo.
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(loginParams.getProperty("ln_appid"));
        appInfo.setAppSeceret(loginParams.getProperty("ln_appkey"));
        appInfo.setAdVer(loginParams.getProperty("ln_fusion_ver"));
        appInfo.setHost(FusionSdkContext.host);
        appInfo.setLanguage(FusionSdkContext.language);

        mApi.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                // the platform server's init result exists only in repackaged mode
                if (FusionSdkContext.initResult != null) {
                    // Copies the platform server's anti-addiction flag into the official SDK's
                    // init result before the game hears of success.
                    ValroVanContext.initResultBean.isAntiAddiction = FusionSdkContext.initResult.isAntiAddiction();
                }
                isInit = true;
                // The init listener is optional; with a null one, success and failure go
                // unreported.
                if (onInitListener != null) {
                    onInitListener.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (onInitListener != null) {
                    onInitListener.onFailure(code, msg);
                }
            }
        });

        // Registered right after valroVanInit is called rather than in its success callback, so it
        // is in place whatever the init outcome.
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
            @Override
            public void onLoginSuccess(String uid, String userName, String loginToken) {
                // repackaged: the platform server login comes first and tells the game
                if (SdkAgent.isRepackage()) {
                    // Passes the official uid, user name and token on;
                    // CallbackHandler.onLoginSuccess is not called on this path.
                    doFusionSdkLogin(activity, true, null, uid, userName, loginToken);
                } else {
                    // Not repackaged: the official login result goes straight to the game's
                    // listener.
                    CallbackHandler.onLoginSuccess(uid, userName, loginToken);
                }
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                // Failures and logouts reach the game unchanged in both modes.
                CallbackHandler.onLoginFailure(code, msg);
            }

            @Override
            public void onLogout() {
                CallbackHandler.onLogoutSuccess();
            }
        });
    }

    @Override
    public void login(Activity activity) {
        if (mApi != null) {
            // FusionSdkContext.isNotAutoLogin is read at each call, so a change to it affects the
            // next login.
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
    public void exit(Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        // With no Api there is no official exit flow, so the game's onGameExit runs at once.
        if (mApi == null) {
            if (onExitListener != null) {
                onExitListener.onGameExit();
            }
            return;
        }
        mApi.ValroVanExit(activity, new CallbackHelper.OnExitListener() {
            @Override
            public void onGameExit() {
                if (onExitListener != null) {
                    onExitListener.onGameExit();
                }
            }

            @Override
            public void onChannelExit() {
                if (onExitListener != null) {
                    onExitListener.onChannelExit();
                }
            }
        });
    }

    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        if (mApi != null) {
            // Builds the official SDK's own role bean field by field; a field added to one bean
            // class is not carried over unless it is copied here too.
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
        if (mApi != null) {
            mApi.onCreate(activity);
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
        // Also skipped while the official init is pending or has failed, because isInit stays
        // false then.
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

    /**
     * values: the official login's uid, user name and token, in that order.
     */
    @Override
    protected JSONObject getLoginParam(String... values) throws JSONException {
        // Example: values ("u1", "name1", "t9") give
        // {"account":"u1","union_uid":"name1","login_token":"t9"}. Fewer than three values throws
        // ArrayIndexOutOfBoundsException.
        JSONObject loginParam = new JSONObject();
        loginParam.put("account", values[0]);
        loginParam.put("union_uid", values[1]);
        loginParam.put("login_token", values[2]);
        return loginParam;
    }

    @Override
    public void parseOrderAndPay(Context context, JsonObject orderInfo, final CallbackHandler.OnChargeListener onChargeListener) {
        // -104 with the NOT_INIT message means init has not run; the order is not sent.
        if (mApi == null) {
            if (onChargeListener != null) {
                onChargeListener.onFailure(-104, Constant.Message.NOT_INIT);
            }
            return;
        }
        // Every key read here must be present in orderInfo with a value of the right kind: gold as
        // a long, cp_isFixed as a boolean, the rest as strings. Otherwise an exception is thrown
        // before any charge starts.
        mApi.valroVanCharge(context, orderInfo.get("order_id").getAsString(), orderInfo.get("cp_goodName").getAsString(),
                orderInfo.get("gold").getAsLong(), orderInfo.get("cp_serverNo").getAsString(), orderInfo.get("cp_roleName").getAsString(),
                orderInfo.get("cp_rolelevel").getAsString(), orderInfo.get("cp_isFixed").getAsBoolean(), orderInfo.get("ext").getAsString(),
                new CallbackHelper.OnChargeListener() {
                    @Override
                    public void onSuccess(PayResult payResult) {
                        if (onChargeListener != null) {
                            // Converts the official PayResult to the sdk's own, copying only the
                            // amount and the pay identify.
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
}
