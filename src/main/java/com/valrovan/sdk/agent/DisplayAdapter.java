package com.valrovan.sdk.agent;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

public class DisplayAdapter {

    /** Whether the screen has a cutout (notch), from the window's display cutout; false below API 28. */
    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets != null) {
            return insets.getDisplayCutout() != null;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && activity.getWindowManager().getDefaultDisplay().getCutout() != null;
    }
}
