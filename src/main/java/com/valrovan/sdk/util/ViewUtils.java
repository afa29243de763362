/*
 * Sets full-screen immersive flags on a window's decor view and ignores a null window. The sticky
 * flag lets bars swiped in hide again on their own.
 */
package com.valrovan.sdk.util;

import android.view.View;
import android.view.Window;

public class ViewUtils {

    /** Hides the status and navigation bars of the window (immersive sticky). */
    public static void HideSystemUi(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
