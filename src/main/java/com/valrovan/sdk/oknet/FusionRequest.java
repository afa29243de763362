package com.valrovan.sdk.oknet;

import com.valrovan.reportsdk.dto.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A platform request: the report request's fields plus any params put here (null values are left out).
 */
public class FusionRequest extends BaseRequest {
    private final Map<String, Object> params = new LinkedHashMap<>();

    public FusionRequest put(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            try {
                json.put(e.getKey(), e.getValue());
            } catch (JSONException ignored) {
                // only non-finite numbers are refused
            }
        }
        return json;
    }
}
