/*
 * Shows a notice screen whose title and text travel as Intent extras, while the close listener is
 * kept in a static field because an Intent cannot carry it. Only one listener is held, so a second
 * showNoticeDialog before the first notice closes replaces it.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * Notice with a title, a text and one button; the listener is told once, whichever way it closes.
 */
public class FusionNoticeDialogActivity extends Activity {
    private static OnNoticeListener sListener;

    public interface OnNoticeListener {
        void onClose();
    }

    public static void showNoticeDialog(Activity activity, String title, String content, OnNoticeListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, FusionNoticeDialogActivity.class)
                .putExtra("title", title).putExtra("content", content));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get(this);
        setContentView(res.getLayout("lnfusion_notice_dialog"));
        ((TextView) findViewById(res.getId("tv_notice_title"))).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(res.getId("tv_notice_content"))).setText(getIntent().getStringExtra("content"));
        findViewById(res.getId("btn_notice_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // Button, back key and any other finish() all end here.
    @Override
    public void finish() {
        super.finish();
        // The listener is taken and cleared before it is called. A repeated finish() therefore
        // calls nothing, and a listener that opens a new notice from onClose keeps that notice's
        // listener.
        OnNoticeListener listener = sListener;
        sListener = null;
        if (listener != null) {
            listener.onClose();
        }
    }
}
