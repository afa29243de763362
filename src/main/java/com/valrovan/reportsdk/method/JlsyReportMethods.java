/*
 * Parses a JSON string with event and data keys and logs both; nothing is sent or stored, and the
 * method carries no ReportMethod annotation.
 */
package com.valrovan.reportsdk.method;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:角色上报接口
 */
public class JlsyReportMethods {

    private String TAG = JlsyReportMethods.class.getSimpleName();

    /**
     *
     * @param activity
     * @param event
     * @param data	JSON 字符串，包含 "event" 与 "data" 字段
     * @throws JSONException
     */
    public void PeakPurchaseReport(Activity activity, String event, String data) throws JSONException {
        Log.i(TAG, "jlsy-clientEvent be invoked" + " - " + data);
        JSONObject jsonObject = new JSONObject(data);
        String eventStr = jsonObject.getString("event");
        // getString returns the nested JSON text when data holds an object or array, and throws
        // JSONException when the key is missing.
        String dataStr = jsonObject.getString("data");
        Log.i(TAG,"event"+" - "+eventStr);
        Log.i(TAG,"data"+" - "+dataStr);
        if (eventStr.equals("peak_purchase")) {
            //TODO 接口上报二次封装
        }
    }
}
