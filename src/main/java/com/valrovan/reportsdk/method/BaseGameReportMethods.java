/*
 * Turns game-side report calls, each taking an Activity, an event name and a JSON string, into
 * JSON arrays of properties for the ReportManager singleton. Most methods ignore the incoming data
 * and send only the fu_uid and ln_uid held in static fields of ValroVanReportContext, so the
 * setters for those fields must run first or the reports carry whatever the fields hold at that
 * moment. clientEventReport is the data-driven path: it stamps identifiers onto each role record
 * and keeps the last one in ValroVanReportContext.roleInfoJSONObj. On enter_game it also starts a
 * two-minute timer that re-reads that shared record on every tick.
 */
package com.valrovan.reportsdk.method;

import android.app.Activity;
import android.util.Log;

import com.valrovan.reportsdk.annotation.ReportMethod;
import com.valrovan.reportsdk.common.ValroVanReportContext;
import com.valrovan.reportsdk.manager.ReportManager;
import com.valrovan.reportsdk.manager.ReportOnlineTimeManager;
import com.valrovan.reportsdk.util.AndroidUtil;

import java.math.BigInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:角色上报接口
 */
public class BaseGameReportMethods {

    private String TAG = BaseGameReportMethods.class.getSimpleName();

    /**
     *  设置服E区uid
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "sendGameZoneId")
    public void sendGameZoneIdReport(Activity activity, String event, String data) throws JSONException {
        Log.i(TAG,"sendGameZoneId be invoked"+" - "+data);
        JSONObject jsonObject = new JSONObject(data);
        // getString throws JSONException when game_zone_id is missing, leaving the previously
        // stored zone id in place; a numeric value is stored as its text.
        ValroVanReportContext.game_zone_id=jsonObject.getString("game_zone_id");
        Log.i(TAG,"channelId"+" - "+ValroVanReportContext.game_zone_id);
    }

    /**
     * Reports a client event from a JSON string whose event and data keys are both required.
     * create_role, enter_game and level_up take a data array and update the shared role record;
     * any other event takes a single data object and is sent as a one-element array without
     * touching that record.
     */
    @ReportMethod(name = "clientEvent")
    public void clientEventReport(final Activity activity, String event, String data) throws JSONException {
        Log.i(TAG, "clientEvent be invoked");
        /**
         * {
         *     "event": "create_role",
         *     "data": [
         *      {
         *       "sdk_event": "create_role",
         *       "server_name": "测试一服",
         *       "server_id": "1",
         *       "role_name": "角色名",
         *       "role_id": "1",
         *       "career": "1",
         *       "level": "1",
         *       "power": "",
         *       "vip": "",
         *       "pay_level": ""
         *      }
         *      ]
         * }
         */

        JSONObject dataObject = new JSONObject(data);
        String eventName = dataObject.getString("event");

        // Only these names are read as an array; an array under any other event name makes
        // getJSONObject below throw JSONException.
        if (eventName.equals("create_role") || eventName.equals("enter_game") || eventName.equals("level_up")) {
            JSONArray dataJSONArray = dataObject.getJSONArray("data");
            JSONArray propertiesArray = new JSONArray();
            // 将标准参数加入参数列表中
            for (int i = 0; i < dataJSONArray.length(); i++) {
                Log.e(TAG,"clientEvent-data-"+i);
                // Each record is re-parsed from its text, giving a separate object to extend
                // before it goes into propertiesArray.
                JSONObject requestJSONObj = new JSONObject(dataJSONArray.getJSONObject(i).toString());
                // The time stamp is added only on this path; other events go out without it.
                requestJSONObj.put("time", AndroidUtil.getSecondTimestampTwo());
                requestJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
                requestJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
                requestJSONObj.put("ouid", ValroVanReportContext.ouid);
                // level arrives as text and is sent as an int, e.g. "12" becomes 12; an empty or
                // non-numeric level throws NumberFormatException, which is not a JSONException,
                // and aborts the whole report before anything is sent.
                requestJSONObj.put("level", Integer.valueOf(requestJSONObj.getString("level")));
                // optLong accepts a number or numeric text. An empty or non-numeric "power" goes out
                // as 0.
                requestJSONObj.put("power",  BigInteger.valueOf(requestJSONObj.optLong("power")));
                propertiesArray.put(requestJSONObj);
            }
            Log.i(TAG,"event"+" - "+eventName);
            Log.i(TAG,"data"+" - "+propertiesArray.toString());
            ReportManager.getInstance().clientEventReport(activity, eventName, propertiesArray);

            // The last record becomes the shared role record, e.g. with two roles in data the
            // second one is kept. An empty data array still sends an empty report and then throws
            // JSONException here, since index -1 does not exist.
            ValroVanReportContext.roleInfoJSONObj = propertiesArray.getJSONObject(propertiesArray.length()-1);

            if (eventName.equals("enter_game")) {
                // Only enter_game starts the timer, with a period of 120000 ms, i.e. every two
                // minutes.
                ReportOnlineTimeManager.getInstance().start(activity,120000L, new ReportOnlineTimeManager.ScheduleListener() {
                    @Override
                    public void schedule() {
                        // A fresh array is built on each tick from the current shared record, so a
                        // later level_up or create_role changes what the online report carries
                        // without restarting the timer.
                        JSONArray onlinedataArray=new JSONArray();
                        onlinedataArray.put(ValroVanReportContext.roleInfoJSONObj);
                        ReportManager.getInstance().sdkOnlineReport(activity, onlinedataArray);
                    }
                });

            }
        }else{
            /**
             * {
             *     "event": "test",
             *     "data": {
             *       "sdk_event": "create_role",
             *       "server_name": "测试一服",
             *       "server_id": "1",
             *       "role_name": "角色名",
             *       "role_id": "1",
             *       "career": "1",
             *       "level": "1",
             *       "power": "",
             *       "vip": "",
             *       "pay_level": ""
             *      }
             * }
             */
            JSONObject dataJSONObject = dataObject.getJSONObject("data");
            // This path extends the parsed data object in place, applies the same level and power
            // conversion and wraps it in a one-element array.
            JSONArray propertiesArray = new JSONArray();
            dataJSONObject.put("fu_uid", ValroVanReportContext.fu_uid);
            dataJSONObject.put("ln_uid", ValroVanReportContext.ln_uid);
            dataJSONObject.put("ouid", ValroVanReportContext.ouid);
            dataJSONObject.put("level", Integer.valueOf(dataJSONObject.getString("level")));
            dataJSONObject.put("power",  BigInteger.valueOf(dataJSONObject.optLong("power")));
            Log.i(TAG,"event"+" - "+eventName);
            Log.i(TAG,"data"+" - "+dataJSONObject.toString());
            propertiesArray.put(dataJSONObject);
            ReportManager.getInstance().clientEventReport(activity, eventName, propertiesArray);
        }

    }

    /**
     * 进入创建角色页面后上报接口
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "roleCeatePage")
    public void roleCreatePageReport(Activity activity, String event, String data) throws JSONException {
        // event and data are ignored; the payload is one object with the stored fu_uid and ln_uid.
        // With org.json, putting a null value removes the key, so a uid not yet set is simply
        // absent.
        Log.i(TAG, "roleCeatePage be invoked");
        JSONObject requestJSONObj = new JSONObject();
        JSONArray dataJSONArray = new JSONArray();
        requestJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        requestJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);

        Log.i(TAG,"roleCreatePageReport"+"-"+requestJSONObj.toString());
        dataJSONArray.put(requestJSONObj);
        ReportManager.getInstance().roleCreatePageReport(activity,dataJSONArray);

    }

    /**
     * 初始化上报
     * @param activity
     * @param event
     * @param data
     */
    @ReportMethod(name = "initialize")
    public void initializeReport(Activity activity, String event, String data) {
        // Arguments are ignored and an empty properties array is passed on.
        Log.i(TAG, "initialize be invoked");
        JSONArray requestJSONArray = new JSONArray();
        ReportManager.getInstance().initializeReport(activity,requestJSONArray);
    }

    /**
     * 进入游戏、加载用户数据上报接口
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "selectServer")
    public void selectServerReport(Activity activity, String event, String data) throws JSONException {
        // Same payload as roleCreatePageReport: the stored fu_uid and ln_uid, with the arguments
        // ignored.
        Log.i(TAG, "selectServer be invoked");
        JSONObject requestJSONObj = new JSONObject();
        JSONArray dataJSONArray = new JSONArray();
        requestJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        requestJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);

        Log.i(TAG,"selectServerReport"+"-"+requestJSONObj.toString());
        dataJSONArray.put(requestJSONObj);
        ReportManager.getInstance().selectServerReport(activity,dataJSONArray);
    }

    /**
     * 加载用户数据完成
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "finishServer")
    public void finishServerReport(Activity activity, String event, String data) throws JSONException {
        // Builds the same identifier-only payload as selectServerReport and passes it to the
        // finish-server report.
        Log.i(TAG, "finishServer be invoked");
        JSONObject requestJSONObj = new JSONObject();
        JSONArray dataJSONArray = new JSONArray();
        requestJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        requestJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);

        Log.i(TAG,"finishServerReport"+"-"+requestJSONObj.toString());
        dataJSONArray.put(requestJSONObj);
        ReportManager.getInstance().finishServerReport(activity,dataJSONArray);
    }

    /**
     * 游戏实名认证
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "gameCert")
    public void gameCertReport(Activity activity, String event, String data) throws JSONException {
        // Unlike the other identifier-only reports this one carries ln_uid without fu_uid, plus
        // cert_type 2; SdkReportMethods.sdkCertReport sends the same shape with cert_type 1.
        Log.i(TAG, "gameCert be invoked");
        JSONObject requestJSONObj = new JSONObject();
        JSONArray dataJSONArray = new JSONArray();
        requestJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        requestJSONObj.put("cert_type", 2);

        Log.i(TAG,"gameCert"+"-"+requestJSONObj.toString());
        dataJSONArray.put(requestJSONObj);
        ReportManager.getInstance().gameCertReport(activity,dataJSONArray);
    }

    /**
     * 进入游戏页面
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "enterGame")
    public void enterGameReport(Activity activity, String event, String data) throws JSONException {
        // Another identifier-only payload; the arguments are ignored.
        Log.i(TAG, "enterGame be invoked");
        JSONObject requestJSONObj = new JSONObject();
        JSONArray dataJSONArray = new JSONArray();
        requestJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        requestJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);

        Log.i(TAG,"enterGameReport"+"-"+requestJSONObj.toString());
        dataJSONArray.put(requestJSONObj);
        ReportManager.getInstance().enterGameReport(activity,dataJSONArray);
    }
}
