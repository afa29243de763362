/*
 * Tests the red packet commands: the flag query, opening the rebate page, and one reward dialog
 * per reward after a rebate check. enterGame inits the SDK, sets a type 3 role with id r100 on
 * server 1, and waits for the rebate float view, the state the last two tests start from.
 */
package com.valrovan.sdk;

import android.app.Dialog;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.sdk.logic.LnWebViewDialogManger;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.util.ResourcesUtil;
import com.valrovan.sdk.view.RedBateGetDialog;
import com.valrovan.sdk.vo.GameRoleBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Red packets. */
public class RedPacketJobTest extends SdkTestBase {

    private void enterGame() {
        initSdk();
        GameRoleBean role = new GameRoleBean();
        role.setType("3");
        role.setRoleid("r100");
        role.setServer_id("1");
        role.setLevel("10");
        activity.sdk.setRoleData(activity, role);
        await("rebate float view", () -> RebateManger.getInstance().getReBateFloatView() != null);
    }

    @Test
    public void isShowRedbateCallsTheFlagBack() {
        // is_show_yf is a static field seen by other tests, so it is put back to "0" in finally
        // even when the assertion fails.
        ValroVanContext.is_show_yf = "1";
        try {
            activity.sdk.valroVanInvokeMethod(activity, "is_show_redbate", "");
            // The callback key is is_show_redbate, carrying the flag's value "1".
            assertEquals("compat is_show_redbate {\"is_show_redbate\":\"1\"} (example_channel/SdkAgent)", callback("compat is_show_redbate"));
        } finally {
            ValroVanContext.is_show_yf = "0";
        }
    }

    @Test
    public void showRedbateOpensTheRebatePageAfterTheRoleEntersTheGame() {
        enterGame();
        activity.sdk.valroVanInvokeMethod(activity, "show_redbate", "");
        // The null check comes first because the manager's dialog may not exist yet while the test
        // polls.
        await("rebate web dialog", () -> LnWebViewDialogManger.getInstance().getLnWebViewDialog() != null
                && LnWebViewDialogManger.getInstance().getLnWebViewDialog().isShowing());
    }

    @Test
    public void checkRebateFinishShowsOneDialogPerReward() {
        enterGame();
        List<Map<String, String>> rewards = new ArrayList<>();
        // Two rewards, each using its description as id, both with tk_r100, so two distinct
        // dialogs are expected.
        for (String desc : new String[]{"100 gems", "a mount"}) {
            Map<String, String> r = new HashMap<>();
            r.put("id", desc);
            r.put("desc", desc);
            r.put("tk", "tk_r100");
            rewards.add(r);
        }
        server.setData("/api/rebate/check", "content", rewards);
        activity.sdk.valroVanInvokeMethod(activity, "checkRebateFinish", "{\"type\":\"1\",\"ext\":\"level10\"}");
        List<String> shown = new ArrayList<>();
        // shown is rebuilt on each poll, so it holds only dialogs showing at that moment, and the
        // wait ends once exactly two are up.
        await("reward dialogs", () -> {
            shown.clear();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof RedBateGetDialog && d.isShowing()) {
                    shown.add(((TextView) d.findViewById(ResourcesUtil.get(activity).getId("tv_redbate_content"))).getText().toString());
                }
            }
            return shown.size() == 2;
        });
        // The expected order is the reverse of the content list sent by the server.
        assertEquals(Arrays.asList("a mount", "100 gems"), shown);
        // The check request carries tk_r100 as tk and the argument's ext.
        assertEquals("tk_r100", request("/api/rebate/check").body.get("tk").getAsString());
        assertEquals("level10", request("/api/rebate/check").body.get("ext").getAsString());
    }
}
