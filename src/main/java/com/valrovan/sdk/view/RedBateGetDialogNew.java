/*
 * Shows a dialog whose content is a layout resource looked up by name through ResourcesUtil, and
 * closes itself when the button with the looked-up id is tapped. The view is only built in
 * onCreate, which runs when the dialog is first shown.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * One-time intro of the red packets; the layout holds the text, the button closes it.
 */
public class RedBateGetDialogNew extends AlertDialog {

    public RedBateGetDialogNew(Activity context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are looked up by name at runtime, so the layout and id names here must match
        // the resources packaged with the game.
        ResourcesUtil res = ResourcesUtil.get(getContext());
        setContentView(res.getLayout("ln_redbate_dialog"));
        findViewById(res.getId("btn_redbate")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
