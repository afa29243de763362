/*
 * Full-screen update prompt: showUpdate packs the link, title and text into Intent extras, and
 * onCreate reads them back by the same keys. The button hands the link to UpdateManger, and if
 * that throws, a long toast shows the link instead.
 */
package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.logic.UpdateManger;
import com.valrovan.sdk.util.ResourcesUtil;

/**
 * Forced update: title, text and an update button that opens the link; back does not close it.
 */
public class ValroVanUpdateActivity extends Activity {

    public static void showUpdate(Activity activity, String updateLink, String title, String content) {
        activity.startActivity(new Intent(activity, ValroVanUpdateActivity.class)
                .putExtra("update_link", updateLink).putExtra("title", title).putExtra("content", content));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get(this);
        setContentView(res.getLayout("lnfusion_update"));
        ((TextView) findViewById(res.getId("tv_update_title"))).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(res.getId("tv_update_content"))).setText(getIntent().getStringExtra("content"));
        // Read once in onCreate and captured by the click handler.
        final String link = getIntent().getStringExtra("update_link");
        findViewById(res.getId("btn_update")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UpdateManger.getInstance().update(ValroVanUpdateActivity.this, link);
                } catch (Exception e) {
                    Toast.makeText(ValroVanUpdateActivity.this, link, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * super is never called, so the back key never reaches Activity's default finish and the
     * screen stays open.
     */
    @Override
    public void onBackPressed() {
        // forced: stays until the game is updated
    }
}
