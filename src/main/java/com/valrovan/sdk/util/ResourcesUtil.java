/*
 * Finds resource ids by name and type in the context's own package, for code that does not use the
 * generated R class. Each get makes a new instance.
 */
package com.valrovan.sdk.util;

import android.content.Context;

import com.valrovan.sdk.common.FusionSdkContext;

/**
 * Looks resource ids up by name in the app's package.
 */
public class ResourcesUtil {

    private final Context mContext;

    private ResourcesUtil(Context context) {
        mContext = context;
    }

    public static ResourcesUtil get() {
        // Needs FusionSdkContext.initContext to be set first.
        return get(FusionSdkContext.initContext);
    }

    public static ResourcesUtil get(Context context) {
        return new ResourcesUtil(context);
    }

    public int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getDrawable(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    private int getIdentifier(String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
}
