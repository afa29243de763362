/*
 * Report add-on for the SDK. init copies the app key and an optional series id from the given
 * properties into the static ValroVanReportContext. reportMethod dispatches calls by reflection
 * across two method holders, and onDestroy stops the periodic online timer.
 */
package com.valrovan.reportsdk;

import android.app.Activity;
import android.util.Log;

import com.valrovan.reportsdk.annotation.ReportMethod;
import com.valrovan.reportsdk.common.ValroVanReportContext;
import com.valrovan.reportsdk.manager.ReportOnlineTimeManager;
import com.valrovan.reportsdk.method.BaseGameReportMethods;
import com.valrovan.reportsdk.method.SdkReportMethods;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * The report assist platform (manifest meta-data ln_assist_sdk.report): hands each reportMethod call to
 * the method annotated @ReportMethod with that name.
 */
public class ReportAssistPlatform extends ThirdAssistPlatformWrapper {
    private static final String TAG = ReportAssistPlatform.class.getSimpleName();
    private final Object[] targets = {new BaseGameReportMethods(), new SdkReportMethods()};

    @Override
    public String getTag() {
        return "report";
    }

    @Override
    public void init(Activity activity, Properties properties) {
        ValroVanReportContext.sign_key = properties.getProperty("ln_fusion_appkey");
        // series_id overwrites only when present, so a value set earlier survives a missing
        // property; sign_key above is always overwritten, even with null.
        if (properties.getProperty("series_id") != null) {
            ValroVanReportContext.seriesId = properties.getProperty("series_id");
        }
    }

    @Override
    public void reportMethod(Activity activity, String method, String config) {
        // Holders are searched in array order, BaseGameReportMethods first, and the first method
        // whose annotation name equals the call's method runs. getDeclaredMethods has no fixed
        // order, so two same-named methods in one holder leave the choice undefined.
        for (Object target : targets) {
            for (Method m : target.getClass().getDeclaredMethods()) {
                ReportMethod annotation = m.getAnnotation(ReportMethod.class);
                if (annotation == null || !annotation.name().equals(method)) {
                    continue;
                }
                try {
                    // The target must accept exactly (Activity, String, String); a mismatch or an
                    // access error lands in the general catch. Either way, the search ends after
                    // the first match.
                    m.invoke(target, activity, method, config);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "report " + method + " failed", e.getCause());
                } catch (Exception e) {
                    Log.e(TAG, "report " + method + " failed", e);
                }
                return;
            }
        }
        Log.w(TAG, "no report method " + method);
    }

    @Override
    public void onDestroy(Activity activity) {
        ReportOnlineTimeManager.getInstance().stop();
    }
}
