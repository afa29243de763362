/*
 * Builds the device section of a report as a JSON object with one key per setter, and renders it
 * as text on demand. Every setter goes through set, so calling one again replaces the earlier
 * value for that key.
 */
package com.valrovan.reportsdk.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device block of a report; toString() gives its JSON text (a null value is sent as "").
 */
public class Device {
    private final JSONObject json = new JSONObject();

    /**
     * Writing "" for null keeps the key in the output, because JSONObject.put with a null value
     * removes the mapping instead.
     */
    private void set(String key, Object value) {
        try {
            json.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
            // only a null key throws
        }
    }

    public void setIdfa(String v) {
        set("idfa", v);
    }

    public void setIdfv(String v) {
        set("idfv", v);
    }

    public void setCaid(String v) {
        set("caid", v);
    }

    public void setAndroid_id(String v) {
        set("android_id", v);
    }

    public void setImei(String v) {
        set("imei", v);
    }

    public void setOaid(String v) {
        set("oaid", v);
    }

    /**
     * Flags are taken as int, so they serialize as JSON numbers, not booleans.
     */
    public void setIs_emulator(int v) {
        set("is_emulator", v);
    }

    public void setModel(String v) {
        set("model", v);
    }

    public void setIs_root(int v) {
        set("is_root", v);
    }

    public void setOs_version(String v) {
        set("os_version", v);
    }

    public void setUuid(String v) {
        set("uuid", v);
    }

    public void setType(int v) {
        set("type", v);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
