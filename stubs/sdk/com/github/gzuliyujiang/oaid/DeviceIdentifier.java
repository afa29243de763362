// Stand-in for the OAID library (served only outside our registries): the identifier is derived from ANDROID_ID.
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceIdentifier {

    private static String sOaid;

    public static void register(Application application) {
        getOAID(application);
    }

    /** The device's OAID, "" when the device has no ANDROID_ID. */
    public static String getOAID(Context context) {
        if (TextUtils.isEmpty(sOaid)) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sOaid = TextUtils.isEmpty(id) ? "" : UUID.nameUUIDFromBytes(("oaid:" + id).getBytes(StandardCharsets.UTF_8)).toString();
        }
        return sOaid;
    }
}
