/*
 * Builds the request object for each report endpoint. initBaseInfo fills the fields common to all
 * requests from the Context, from static fields of ValroVanReportContext and FusionSdkContext, and
 * from a freshly collected device record. Each factory calls it first, then sets its own event
 * name, API path and the caller-supplied properties array. The factories only build objects and
 * send nothing. Device and network values are read again on every build rather than cached here.
 */
package com.valrovan.reportsdk.oknet;

import android.content.Context;
import android.util.Log;

import com.valrovan.reportsdk.common.Constant;
import com.valrovan.reportsdk.common.ValroVanReportContext;
import com.valrovan.reportsdk.dto.ActivateReportRequest;
import com.valrovan.reportsdk.dto.BaseRequest;
import com.valrovan.reportsdk.dto.CertRequest;
import com.valrovan.reportsdk.dto.EnterGameReportRequest;
import com.valrovan.reportsdk.dto.FinishServerReportRequest;
import com.valrovan.reportsdk.dto.InitializeReportRequest;
import com.valrovan.reportsdk.dto.LnsdkLoginRequest;
import com.valrovan.reportsdk.dto.MainTaskRequest;
import com.valrovan.reportsdk.dto.RoleCreatePageReportRequest;
import com.valrovan.reportsdk.dto.SdkOnlineRequest;
import com.valrovan.reportsdk.dto.SelectServerReportRequest;
import com.valrovan.reportsdk.util.AndroidUtil;
import com.valrovan.reportsdk.vo.Device;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.oaid.OaidGetterHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetMsgHandler {

    private static final String TAG = NetMsgHandler.class.getSimpleName();


    /**
     * Generic over the request type, so each factory gets back its own subclass; the same object
     * is filled and returned. Integer.parseInt on the FusionSdkContext version, game id and app id
     * throws NumberFormatException if any of them is null or not numeric, and that exception
     * escapes from every factory.
     */
    private static <T extends BaseRequest> T initBaseInfo(Context context, T request) {
        // 1. 发送数据的json串
        // 2. 首先初始化通用字段
        request.setValrovanFusionKey(ValroVanReportContext.sign_key);
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        request.setPackage_name(context.getPackageName());
        request.setIs_charge(AndroidUtil.isCharge(context) ? 1 : 0);
        request.setPackage_version(Integer.parseInt(FusionSdkContext.fusionAdVer));
        request.setCampaign(FusionSdkContext.fusionVer);
        request.setGame_id(Integer.parseInt(FusionSdkContext.gameId));
        request.setFu_appid(Integer.parseInt(FusionSdkContext.fusionAppId));
        request.setSdk_channel(FusionSdkContext.channel);
        // The zone id comes from FusionSdkContext.serverId, not from the
        // ValroVanReportContext.game_zone_id that sendGameZoneIdReport sets.
        request.setGame_zone_id(FusionSdkContext.serverId);
        request.setSeries_id(ValroVanReportContext.seriesId);
        request.setTime_zone(AndroidUtil.getZoneId());
        //上报参数Device
        Device device = new Device();
        // These three identifiers are always sent as empty strings; the fields below are read from
        // the device on each call.
        device.setIdfa("");
        device.setIdfv("");
        device.setCaid("");
        device.setAndroid_id(AndroidUtil.getAndroid_ID(context));
        device.setImei(AndroidUtil.getIMEI(context));
        device.setOaid(OaidGetterHelper.getOaid(context));
        device.setIs_emulator(AndroidUtil.isEmulator(context) ? 1 : 0);
        device.setModel(AndroidUtil.getDeviceProduct(context));
        // Root and emulator checks are reduced to 1 or 0.
        device.setIs_root(AndroidUtil.isDeviceRooted() ? 1 : 0);
        device.setOs_version(AndroidUtil.getSysversion());
        device.setUuid(AndroidUtil.getUniqueID(context));
        device.setType(1);
        Log.e(TAG, "device-" + device.toString());
        try {
            // The device record reaches the request by re-parsing Device.toString() as JSON, so
            // that text must be valid JSON. If parsing fails the exception is only printed and the
            // request is returned without a device set by this call.
            JSONObject deviceJsonObj = new JSONObject(device.toString());
            request.setDevice(deviceJsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * @param context
     * @return
     * @·实名认证
     */
    public static BaseRequest certReport(Context context, JSONArray properties) {
        CertRequest certRequest = new CertRequest();
        //初始化基础参数
        certRequest = initBaseInfo(context, certRequest);
        certRequest.setEvent("cert");
        certRequest.setApiUrl("/stat/user/cert");
        // properties is stored as given; this class adds nothing to it.
        certRequest.setProperties(properties);
        return certRequest;
    }

    /**
     * @param context
     * @return
     * @·递交请求
     */
    public static BaseRequest clientEventReport(Context context, String event, JSONArray properties) {
        MainTaskRequest mainTaskRequest = new MainTaskRequest();
        //初始化基础参数
        mainTaskRequest = initBaseInfo(context, mainTaskRequest);
        // Unlike the fixed-name factories, the event name comes from the caller, so every client
        // event shares one path, /stat/game/clientEvent.
        mainTaskRequest.setEvent(event);
        mainTaskRequest.setApiUrl("/stat/game/clientEvent");
        mainTaskRequest.setProperties(properties);
        return mainTaskRequest;
    }

    /**
     * @param context 进入创建角色页面
     * @return
     * @·
     */
    public static BaseRequest roleCreatePageReport(Context context, JSONArray properties) {
        RoleCreatePageReportRequest roleCreateRequest = new RoleCreatePageReportRequest();
        //初始化基础参数
        roleCreateRequest = initBaseInfo(context, roleCreateRequest);
        roleCreateRequest.setEvent("role_create_page");
        roleCreateRequest.setApiUrl("/stat/user/roleCreatePage");
        roleCreateRequest.setProperties(properties);
        return roleCreateRequest;
    }

    /**
     * @param context
     * @return
     * @初始化上报
     */
    public static BaseRequest initializeReport(Context context, JSONArray properties) {
        InitializeReportRequest initializeRequest = new InitializeReportRequest();
        //初始化基础参数
        initializeRequest = initBaseInfo(context, initializeRequest);
        initializeRequest.setEvent("initialize");
        // initialize and activate go under /stat/app, while the other fixed-name events here go
        // under /stat/user.
        initializeRequest.setApiUrl("/stat/app/initialize");
        initializeRequest.setProperties(properties);
        return initializeRequest;
    }

    /**
     * @param context
     * @return
     * @进入游戏、加载用户数据上报
     */
    public static BaseRequest selectServerReport(Context context, JSONArray properties) {
        SelectServerReportRequest selectServerRequest = new SelectServerReportRequest();
        //初始化基础参数
        selectServerRequest = initBaseInfo(context, selectServerRequest);
        selectServerRequest.setEvent("select_server");
        selectServerRequest.setApiUrl("/stat/user/selectServer");
        selectServerRequest.setProperties(properties);
        return selectServerRequest;
    }

    /**
     * @param context
     * @return
     * @加载用户数据完成
     */
    public static BaseRequest finishServerReport(Context context, JSONArray properties) {
        FinishServerReportRequest finishServerRequest = new FinishServerReportRequest();
        //初始化基础参数
        finishServerRequest = initBaseInfo(context, finishServerRequest);
        finishServerRequest.setEvent("finish_server");
        finishServerRequest.setApiUrl("/stat/user/finishServer");
        finishServerRequest.setProperties(properties);
        return finishServerRequest;
    }

    /**
     * @param context
     * @return
     * @进入游戏上报
     */
    public static BaseRequest enterGameReport(Context context, JSONArray properties) {
        EnterGameReportRequest enterGameRequest = new EnterGameReportRequest();
        //初始化基础参数
        enterGameRequest = initBaseInfo(context, enterGameRequest);
        // The event name enter_to_game is distinct from the enter_game client event sent through
        // clientEventReport.
        enterGameRequest.setEvent("enter_to_game");
        enterGameRequest.setApiUrl("/stat/user/enterGame");
        enterGameRequest.setProperties(properties);
        return enterGameRequest;
    }

    /**
     * @param context
     * @return
     * @·激活上报
     */
    public static BaseRequest activateReportRequest(Context context, JSONArray properties) {
        ActivateReportRequest activateRequest = new ActivateReportRequest();
        //初始化基础参数
        activateRequest = initBaseInfo(context, activateRequest);
        activateRequest.setEvent("activate");
        activateRequest.setApiUrl("/stat/app/activate");
        activateRequest.setProperties(properties);
        return activateRequest;
    }

    /**
     * 创建在线时长上报
     *
     * @return
     */
    public static BaseRequest createSdkOnlineReport(Context context, JSONArray properties) {
        SdkOnlineRequest sdkOnlineRequest = new SdkOnlineRequest();
        //初始化基础参数
        sdkOnlineRequest = initBaseInfo(context, sdkOnlineRequest);
        // Event name and path come from the first and second halves of a pair in Constant.Api
        // rather than from literals.
        sdkOnlineRequest.setEvent(Constant.Api.ONLINE.first);
        sdkOnlineRequest.setApiUrl(Constant.Api.ONLINE.second);
        sdkOnlineRequest.setProperties(properties);
        return sdkOnlineRequest;
    }

    /**
     * 创建登录上报
     *
     * @param context
     * @return
     */
    public static BaseRequest createLnSdkLoginRequest(Context context, JSONArray properties) {
        LnsdkLoginRequest lnsdkLoginRequest = new LnsdkLoginRequest();
        //初始化基础参数
        lnsdkLoginRequest = initBaseInfo(context, lnsdkLoginRequest);
        lnsdkLoginRequest.setEvent(Constant.Api.LNSDKLOGIN.first);
        lnsdkLoginRequest.setApiUrl(Constant.Api.LNSDKLOGIN.second);
        lnsdkLoginRequest.setProperties(properties);
        return lnsdkLoginRequest;
    }

    /**
     * 创建融合SDK登录上报
     *
     * @param context
     * @return
     */
    public static BaseRequest createFusionSdkLoginRequest(Context context, JSONArray properties) {
        // Fusion login reuses the LnsdkLoginRequest type; only the event name and path from
        // Constant.Api.FUSIONLOGIN set it apart from the ln SDK login.
        LnsdkLoginRequest fusionLoginRequest = new LnsdkLoginRequest();
        //初始化基础参数
        fusionLoginRequest = initBaseInfo(context, fusionLoginRequest);
        fusionLoginRequest.setEvent(Constant.Api.FUSIONLOGIN.first);
        fusionLoginRequest.setApiUrl(Constant.Api.FUSIONLOGIN.second);
        fusionLoginRequest.setProperties(properties);
        return fusionLoginRequest;
    }

}
