/*
 * Looks up the device OAID through the OAID library and caches it in a preferences file named
 * "oaid" under the key ln_oaid. Both getOaid methods return a non-empty cached value without
 * asking the library again. Otherwise the asynchronous one waits for DeviceID's callback, the
 * synchronous one asks DeviceIdentifier directly, and each stores what it gets.
 */
package com.valrovan.sdk.oaid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.valrovan.official.util.PreferencesHelper;

public class OaidGetterHelper {

    private static final String TAG = OaidGetterHelper.class.getSimpleName();

    public interface OaidGetterListener {
        void callback(String oaid);
    }

    /**
     * Registers the activity's Application, not the activity itself, with DeviceIdentifier, the
     * same class the synchronous getOaid queries.
     */
    public static void init(Activity activity) {
        DeviceIdentifier.register(activity.getApplication());
        Log.d(TAG, "OaidGetHelper init");
    }

    public static void getOaid(final Context context, final OaidGetterListener oaidGetterListener) {
        Log.d(TAG, "getOaid start");
        final PreferencesHelper pHelper = new PreferencesHelper(context, "oaid");
        // An empty OAID saved after an error does not count as cached, so the lookup is tried again.
        if (!pHelper.getString("ln_oaid", "").isEmpty()) {
            Log.d(TAG, "OaidGetHelper local oaid");
            oaidGetterListener.callback(pHelper.getString("ln_oaid", ""));
            return;
        }
        DeviceID.getOAID(context, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                Log.d(TAG, "OaidGetHelper onOAIDGetComplete :" + oaid);
                // The value is saved before the listener runs, so any later call is served from
                // the cache.
                pHelper.setString("ln_oaid", oaid);
                oaidGetterListener.callback(oaid);
            }

            @Override
            public void onOAIDGetError(Exception error) {
                Log.d(TAG, "OaidGetHelper onOAIDGetError :" + error.getMessage());
                // The listener gets an empty string rather than null, and the error itself is only
                // logged.
                pHelper.setString("ln_oaid", "");
                oaidGetterListener.callback("");
            }
        });
    }

    public static String getOaid(final Context context) {
        final PreferencesHelper pHelper = new PreferencesHelper(context, "oaid");
        if (!pHelper.getString("ln_oaid", "").isEmpty()) {
            Log.d(TAG, "OaidGetHelper local oaid");
            return pHelper.getString("ln_oaid", "");
        }
        String oaid = DeviceIdentifier.getOAID(context);
        // The result is stored even when it is empty, and an empty value is looked up again on the
        // next call.
        pHelper.setString("ln_oaid", oaid);
        return oaid;
    }
}
