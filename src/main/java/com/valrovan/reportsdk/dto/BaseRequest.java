/*
 * Collects report fields in a map through typed setters and turns them into a JSON object on
 * demand. The API path is kept apart from the fields and is never serialised.
 */
package com.valrovan.reportsdk.dto;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A report request: the API path plus the fields set so far, sent as one JSON object.
 */
public class BaseRequest {
    /**
     * Insertion order is kept, so JSON keys come out in the order they were first set; setting a
     * key again changes its value but not its place.
     */
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private String apiUrl;

    /**
     * A null value removes the key instead of storing null: setNetwork("wifi") then
     * setNetwork(null) leaves no "network" key in toJson(). The int setters autobox, so they
     * always add their key.
     */
    private void set(String key, Object value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /**
     * A new object on each call, so a subclass may add its own fields to it.
     */
    public JSONObject toJson() {
        return new JSONObject(fields);
    }

    public void setValrovanFusionKey(String v) {
        set("valrovanFusionKey", v);
    }

    public void setNetwork(String v) {
        set("network", v);
    }

    public void setPackage_name(String v) {
        set("package_name", v);
    }

    public void setIs_charge(int v) {
        set("is_charge", v);
    }

    public void setPackage_version(int v) {
        set("package_version", v);
    }

    public void setCampaign(String v) {
        set("campaign", v);
    }

    public void setGame_id(int v) {
        set("game_id", v);
    }

    public void setFu_appid(int v) {
        set("fu_appid", v);
    }

    public void setSdk_channel(String v) {
        set("sdk_channel", v);
    }

    public void setGame_zone_id(String v) {
        set("game_zone_id", v);
    }

    public void setSeries_id(String v) {
        set("series_id", v);
    }

    public void setTime_zone(String v) {
        set("time_zone", v);
    }

    public void setDevice(JSONObject v) {
        set("device", v);
    }

    public void setEvent(String v) {
        set("event", v);
    }

    public void setProperties(JSONArray v) {
        set("properties", v);
    }
}
