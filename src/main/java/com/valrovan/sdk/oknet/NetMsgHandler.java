/*
 * Each create method builds a FusionRequest for one server path on top of base, then chains its
 * own fields. base adds the common SDK fields and, when a context is available, device
 * identifiers. FusionRequest.put skips null values, so any field whose value is null is simply
 * left out. Because params is a map, a later put to the same key replaces the earlier value but
 * keeps its first position. For example, createCollectRoleRequest's channel replaces the common
 * one.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.vo.GameRoleBean;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Builders of the platform server's requests; each carries the common fields that are known.
 */
public class NetMsgHandler {

    private static FusionRequest base(Context context, String path) {
        FusionRequest r = new FusionRequest();
        r.setApiUrl(path);
        // Read from FusionSdkContext at build time; any value that is null then is left out.
        r.put("fusion_appid", FusionSdkContext.fusionAppId)
                .put("fusion_appkey", FusionSdkContext.fusionAppKey)
                .put("channel", FusionSdkContext.channel)
                .put("fusion_ver", FusionSdkContext.fusionVer)
                .put("fusion_ad_ver", FusionSdkContext.fusionAdVer)
                .put("game_id", FusionSdkContext.gameId)
                .put("user_id", FusionSdkContext.curUserId)
                .put("token", FusionSdkContext.curToken);
        // Prefers the caller's context. Only the init, activate, app update and bug report
        // builders pass one; every other builder passes null and relies on initContext.
        Context c = context != null ? context : FusionSdkContext.initContext;
        if (c != null) {
            // A failure reading device ids is only logged, and the request goes out without them.
            // Ids put before the failure stay in.
            try {
                r.put("package_name", c.getPackageName())
                        .put("android_id", AndroidUtil.getAndroid_ID(c))
                        .put("uuid", AndroidUtil.getUniqueID(c));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    public static FusionRequest createInitRequest(Context context, String oaid, String adverExt, String channelExtData) {
        return base(context, "/api/init").put("oaid", oaid).put("adver_ext", adverExt).put("channel_ext", channelExtData);
    }

    public static FusionRequest createActivateRequest(Context context, String oaid) {
        return base(context, "/api/activate").put("oaid", oaid);
    }

    public static FusionRequest createAppUpdateRequest(Context context) {
        return base(context, "/api/app/update");
    }

    public static FusionRequest createReportBugRequest(Context context, String time, String network, String msg) {
        return base(context, "/api/report/bug").put("time", time).put("network", network).put("msg", msg);
    }

    public static FusionRequest createCollectRoleRequest(String uId, String balance, String channel, String level, String mount,
                                                         String partyname, String roleid, String rolename, String server_id,
                                                         String sex, String sword, String type, String vip, String adverExt, String extra) {
        // This channel replaces the one base took from FusionSdkContext.
        return base(null, "/api/role/collect").put("uid", uId).put("balance", balance).put("channel", channel)
                .put("level", level).put("mount", mount).put("partyname", partyname).put("roleid", roleid)
                .put("rolename", rolename).put("server_id", server_id).put("sex", sex).put("sword", sword)
                .put("type", type).put("vip", vip).put("adver_ext", adverExt).put("extra", extra);
    }

    public static FusionRequest createOrderStatusRequest(String orderId, String time) {
        return base(null, "/api/order/status").put("order_id", orderId).put("time", time);
    }

    public static FusionRequest createCheckReBateRequest(String tk, String type, String ext) {
        return base(null, "/api/rebate/check").put("tk", tk).put("type", type).put("ext", ext);
    }

    public static FusionRequest createRedirectUrlRequest(String url) {
        return base(null, "/api/redirect").put("url", url);
    }

    /** Sends the platform's login params as they are. */
    public static FusionRequest createLoginRequest(JSONObject loginParam) {
        FusionRequest r = base(null, "/api/login");
        if (loginParam != null) {
            Iterator<String> keys = loginParam.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt returns the raw value, so nested objects and arrays go in unchanged.
                // JSONObject.NULL is not a Java null, so those keys are kept. A key that matches a
                // common field replaces it.
                r.put(key, loginParam.opt(key));
            }
        }
        return r;
    }

    public static FusionRequest createOrderRequest(long amount, String extension, String roleLevel, String cpOrderId, String goodName,
                                                   String roleId, String roleName, String serverNo, String notifyUrl, String flag,
                                                   boolean forceDefaultPay, String channelAdver) {
        // amount is boxed as a Long and so is never dropped.
        return base(null, "/api/order").put("amount", amount).put("ext", extension).put("role_level", roleLevel)
                .put("cp_order_id", cpOrderId).put("good_name", goodName).put("role_id", roleId).put("role_name", roleName)
                .put("server_no", serverNo).put("notify_url", notifyUrl).put("flag", flag)
                .put("force_default_pay", forceDefaultPay ? 1 : 0).put("channel_adver", channelAdver);
    }

    public static FusionRequest createUploadOnlineRequest(String roleId, String serverId, String channel, long useTime) {
        return base(null, "/api/online/upload").put("role_id", roleId).put("server_id", serverId)
                .put("channel", channel).put("use_time", useTime);
    }

    public static FusionRequest createVerifyQrCodeRequest(String qr, String gameExt, JSONObject sdkExt) {
        // sdkExt goes in as a nested JSON object, not as a string.
        return base(null, "/api/qr/verify").put("qr", qr).put("game_ext", gameExt).put("sdk_ext", sdkExt);
    }

    public static FusionRequest createPcLoginCodeRequest(String gameExt) {
        return base(null, "/api/qr/pcLoginCode").put("game_ext", gameExt);
    }

    public static FusionRequest createRebateActRequest(GameRoleBean role) {
        FusionRequest r = base(null, "/api/rebate/activity");
        // With no role, only the common fields are sent.
        return role == null ? r : r.put("role_id", role.getRoleid()).put("server_id", role.getServer_id())
                .put("level", role.getLevel()).put("uid", role.getuId());
    }

    public static FusionRequest createFakeRebateRequest(String fusionAppId) {
        // Replaces the fusion_appid that base took from FusionSdkContext.
        return base(null, "/api/rebate/intro").put("fusion_appid", fusionAppId);
    }

    public static FusionRequest createPicPopupRequest(String roleId, String serverId) {
        return base(null, "/api/popup/pic").put("role_id", roleId).put("server_id", serverId);
    }

    public static FusionRequest createVerifyMobileRequest() {
        return base(null, "/api/user/verifyMobile");
    }
}
