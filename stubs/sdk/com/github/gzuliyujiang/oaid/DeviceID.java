// Stand-in for the OAID library's lookup (served only outside our registries).
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        String oaid = DeviceIdentifier.getOAID(context);
        if (oaid.isEmpty()) {
            getter.onOAIDGetError(new IllegalStateException("no device identifier"));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }
}
