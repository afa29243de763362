package com.valrovan.reportsdk.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final GsonUtil INSTANCE = new GsonUtil();
    private final Gson gson = new Gson();

    public static GsonUtil getInstance() {
        return INSTANCE;
    }

    /**
     * null for null or empty text; throws JsonSyntaxException for text that is not JSON of that shape.
     */
    public <T> T parse(Class<T> clazz, String json) {
        return gson.fromJson(json, clazz);
    }
}
