/*
 * Process-wide static report state; ReportAssistPlatform.init fills sign_key and seriesId, and the
 * other fields start null.
 */
package com.valrovan.reportsdk.common;

import org.json.JSONObject;

public class ValroVanReportContext {
    public static String sign_key;
    public static String seriesId;
    public static String game_zone_id;
    public static String fu_uid;
    public static String ln_uid;
    public static String ouid;
    public static JSONObject roleInfoJSONObj;
}
