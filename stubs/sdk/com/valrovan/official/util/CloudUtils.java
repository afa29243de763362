// Stand-in for the official sign-in and billing SDK (not served): tells whether the game runs on a cloud phone.
package com.valrovan.official.util;

import android.os.Build;

import java.util.Locale;

public class CloudUtils {

    public static boolean isCloudPhone() {
        return (Build.HARDWARE + Build.PRODUCT + Build.MODEL).toLowerCase(Locale.ROOT).contains("cloud");
    }
}
