/*
 * Handles SDK-side report calls. Two setters fill the shared identifier fields of
 * ValroVanReportContext that the other reports read, so they must run before any report that
 * should carry those ids. The remaining methods wrap a payload in a one-element or empty JSONArray
 * and pass it to the ReportManager singleton.
 */
package com.valrovan.reportsdk.method;

import android.app.Activity;
import android.util.Log;

import com.valrovan.reportsdk.annotation.ReportMethod;
import com.valrovan.reportsdk.common.ValroVanReportContext;
import com.valrovan.reportsdk.manager.ReportManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkReportMethods {
    private String TAG = SdkReportMethods.class.getSimpleName();

    @ReportMethod(name = "setLnUid")
    public void setLnUid(Activity activity, String event, String data) throws JSONException {
        Log.i(TAG, "setUid be invoked-:" + data);
        JSONObject jsonObject = new JSONObject(data);
        // Only ln_uid is replaced; fu_uid and ouid keep their earlier values. A missing key throws
        // JSONException and changes nothing.
        ValroVanReportContext.ln_uid = jsonObject.getString("ln_uid");
    }

    @ReportMethod(name = "setUid")
    public void setUid(Activity activity, String event, String data) throws JSONException {
        Log.i(TAG, "setUid be invoked-:" + data);
        JSONObject jsonObject = new JSONObject(data);
        // The keys are read one at a time, so a missing ouid throws only after fu_uid and ln_uid
        // have already been overwritten, leaving a partial update.
        ValroVanReportContext.fu_uid = jsonObject.getString("fu_uid");
        ValroVanReportContext.ln_uid = jsonObject.getString("ln_uid");
        ValroVanReportContext.ouid = jsonObject.getString("ouid");
    }

    /**
     * 激活上报
     *
     * @param activity
     * @param event
     * @param data
     */
    @ReportMethod(name = "activate")
    public void activateReport(Activity activity, String event, String data) {
        Log.i(TAG, "activate be invoked");
        // Arguments are ignored; the activation report gets an empty properties array.
        JSONArray requestJSONArray = new JSONArray();
        ReportManager.getInstance().activateReport(activity, requestJSONArray);
    }


    /**
     * 在线时长上报
     *
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "sdkOnline")
    public void sdkOnlineReport(Activity activity, String event, String data) throws JSONException {
        Log.i(TAG, "sdkOnline be invoked");
        // The caller's object gets the stored fu_uid and ln_uid and is written to the log. The
        // timed online report started by enter_game calls ReportManager directly rather than this
        // method.
        JSONObject requestJSONObj = new JSONObject(data);
        requestJSONObj.put("fu_uid", ValroVanReportContext.fu_uid);
        requestJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        Log.i(TAG, requestJSONObj.toString());
    }

    /**
     * 登录上报
     *
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "lnsdkLogin")
    public void lnsdkLoginReport(Activity activity, String event, String data) throws JSONException {
        Log.i(TAG, "lnsdkLogin be invoked");

        // The caller's JSON object is forwarded unchanged, with no stored ids added; invalid JSON
        // throws before anything is sent.
        JSONObject requestJSONObj = new JSONObject(data);
        JSONArray dataJSONArray = new JSONArray();

        dataJSONArray.put(requestJSONObj);
        Log.e(TAG, "lnsdkLogin-" + dataJSONArray.toString());
        ReportManager.getInstance().lnsdkLoginReport(activity, dataJSONArray);
    }

    /**
     * 融合SDK登录上报
     *
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "fusionLogin")
    public void fusionLoginReport(Activity activity, String event, String data) throws JSONException {
        Log.i(TAG, "fusionLogin be invoked");

        // Same pass-through as lnsdkLoginReport, sent to the fusion login report instead.
        JSONObject requestJSONObj = new JSONObject(data);
        JSONArray dataJSONArray = new JSONArray();
        dataJSONArray.put(requestJSONObj);
        ReportManager.getInstance().fusionLoginReport(activity, dataJSONArray);
    }

    /**
     * 实名认证
     *
     * @param activity
     * @param event
     * @param data
     * @throws JSONException
     */
    @ReportMethod(name = "sdkCert")
    public void sdkCertReport(Activity activity, String event, String data) throws JSONException {
        Log.i(TAG, "sdkCert be invoked");
        // Carries ln_uid and cert_type 1, while BaseGameReportMethods.gameCertReport sends
        // cert_type 2.
        JSONObject requestJSONObj = new JSONObject();
        JSONArray dataJSONArray = new JSONArray();
        requestJSONObj.put("ln_uid", ValroVanReportContext.ln_uid);
        requestJSONObj.put("cert_type",1);

        Log.i(TAG, "sdkCert-" + requestJSONObj.toString());
        dataJSONArray.put(requestJSONObj);
        ReportManager.getInstance().sdkCertReport(activity, dataJSONArray);
    }
}
