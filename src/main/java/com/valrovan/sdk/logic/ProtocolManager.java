/*
 * Stores the remote protocol version and address in the "protocol" preferences through
 * PreferencesHelper. The instance holds no fields; only the stored values carry state.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.sdk.util.PreferencesHelper;

/**
 * Keeps the protocol version and address the init answer names.
 */
public class ProtocolManager {

    private static ProtocolManager sInstance;

    private ProtocolManager() {
    }

    public static synchronized ProtocolManager getInstance() {
        if (sInstance == null) {
            sInstance = new ProtocolManager();
        }
        return sInstance;
    }

    public void saveRemoteVersion(Activity activity, String version, String url) {
        PreferencesHelper sp = new PreferencesHelper(activity, "protocol");
        // Null arguments are stored as empty strings.
        sp.setString("remote_version", version == null ? "" : version);
        sp.setString("remote_url", url == null ? "" : url);
    }
}
