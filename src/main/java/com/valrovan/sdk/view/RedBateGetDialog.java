/*
 * Dialogs added to a shared static list can be closed together, and each removes itself from that
 * list when its button is tapped.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.util.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one reward text; its button closes it and opens the rebate page through the float view
 * when there is one.
 */
public class RedBateGetDialog extends AlertDialog {
    /**
     * Filled only by redBateGetDialogList, not by the constructor. It holds the dialogs, and so
     * their activities, until they are removed or cleared.
     */
    private static final List<RedBateGetDialog> sDialogs = new ArrayList<>();
    private final String mContent;
    private final RebateFloatView mFloatView;

    public RedBateGetDialog(Activity context, String content, RebateFloatView floatView, String tk, String type, int theme) {
        super(context, theme);
        mContent = content;
        mFloatView = floatView;
    }

    public static void redBateGetDialogList(RedBateGetDialog dialog) {
        sDialogs.add(dialog);
    }

    public static void disRedBateDialogs() {
        // Only showing dialogs are dismissed, but every entry is removed from the list afterwards.
        for (RedBateGetDialog dialog : sDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        sDialogs.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get(getContext());
        // The layout and both view ids are looked up by name, so the app must ship
        // ln_redbate_dialog with tv_redbate_content and btn_redbate.
        setContentView(res.getLayout("ln_redbate_dialog"));
        ((TextView) findViewById(res.getId("tv_redbate_content"))).setText(mContent);
        findViewById(res.getId("btn_redbate")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Removing itself keeps a later disRedBateDialogs from touching a dialog that is
                // already closed.
                sDialogs.remove(RedBateGetDialog.this);
                if (mFloatView != null) {
                    mFloatView.showWebView();
                }
            }
        });
    }
}
