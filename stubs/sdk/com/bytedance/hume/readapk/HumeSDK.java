// Stand-in for the ad-attribution channel reader (not served): the stand-in packages carry no channel block, so both are empty.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return "";
    }

    public static String getExtra(Context context) {
        return "";
    }
}
