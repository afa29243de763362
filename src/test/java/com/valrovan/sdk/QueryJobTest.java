/*
 * Tests the query commands of valroVanInvokeMethod, sendValrovanUid, and the power-save mode query
 * with its broadcast updates. The main test seeds init data on the test server, sets a fixed
 * ANDROID_ID and hardware name, logs in, then walks a table of command names, checking the
 * returned value and the callback line of each. invoke is a short form of the invoke call on the
 * test activity.
 */
package com.valrovan.sdk;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.valrovan.example.GameActivity;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.vo.GameRoleBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Device and config queries, power-save mode. */
public class QueryJobTest extends SdkTestBase {

    private Object invoke(String method, String arg) {
        return activity.sdk.valroVanInvokeMethod(activity, method, arg);
    }

    @Test
    public void eachQueryReturnsItsValueAndCallsBack() {
        server.setData("/api/init", "record_number", "ICP-1");
        server.setData("/api/init", "record_number_url", "http://127.0.0.1/r");
        server.setData("/api/init", "vertify_key", "vk-1");
        server.setData("/api/init", "is_vertify", 1);
        server.setData("/api/init", "h5_url", "http://127.0.0.1/h5");
        // A fixed Android ID and the hardware name set next make the getAndroid_ID row and the
        // emulator rows predictable.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setHardware("ranchu");
        login();
        // Fetched first so the getDeviceUUID row can expect the same value; 36 characters is the
        // hyphenated UUID text form.
        String uuid = (String) invoke("getDeviceUUIDSpec", "");
        String token = FusionSdkContext.initResult.getAccessToken();
        String uid = FusionSdkContext.curUserId;
        // name, returned value (null: not checked), data called back (null: no callback)
        Object[][] rows = {
                {"getChannelLabel", "example_channel", "null"},
                {"isNotchScreen", false, null},
                {"isEmulator", true, "{\"isEmulator\":true}"},
                {"isEmulatorSpec", true, null},
                {"getAndroid_ID", null, "{\"androidId\":\"a1b2c3\"}"},
                {"getDeviceUUID", null, "{\"uuid\":\"" + uuid + "\"}"},
                {"isRoot", false, "{\"is_root\":false}"},
                {"getAdId", "1.0.0", "{\"getAdId\":\"1.0.0\"}"},
                {"getAccessToken", token, "{\"access_token\":\"" + token + "\"}"},
                {"getRecord", null, "{\"record_number\":\"ICP-1\",\"record_number_url\":\"http:\\/\\/127.0.0.1\\/r\"}"},
                {"getVertifyKey", "vk-1", null},
                {"isVertify", true, null},
                {"getH5Url", "http://127.0.0.1/h5", null},
                {"getIpInfo", null, "{\"ip_info\":\"127.0.0.1\"}"},
                {"isSupportOneTapPay", null, "{\"isSupportOneTapPay\":\"false\"}"},
                {"isSupportPc", null, "{\"isSupport\":\"0\"}"},
                {"getChannelParm", null, "{\"ln_fusion_ad_ver\":\"1\",\"ln_appid\":\"20001\",\"ln_fusion_ver\":\"1.0.0\","
                        + "\"ln_fusion_appkey\":\"example_fusion_key\",\"ln_appkey\":\"example_app_key\",\"ln_fusion_appid\":\"10001\","
                        + "\"ln_channel\":\"example_channel\"}"},
        };
        assertEquals(36, uuid.length());
        // A null in column 1 skips the return check and a null in column 2 skips the callback
        // check; the string "null" in the first row is different, since getChannelLabel must call
        // back the literal text null.
        for (Object[] row : rows) {
            String name = (String) row[0];
            Object value = invoke(name, "");
            if (row[1] != null) {
                // The command name is the assertion message, so a failure names the row.
                assertEquals(name, row[1], value);
            }
            if (row[2] != null) {
                // The prefix ends with a space, so "compat isEmulator " cannot match the line of
                // isEmulatorSpec.
                assertEquals("compat " + name + " " + row[2] + " (example_channel/SdkAgent)", callback("compat " + name + " "));
            }
        }
        // Checked apart from the table because its callback names valrovan/ValroVanPlatform, not
        // example_channel/SdkAgent, and its value holds the logged-in user id from
        // FusionSdkContext.
        String union = "{\"ln_union_uid\":\"" + uid + "\",\"ln_fusion_appid\":\"10001\"}";
        assertEquals(union, invoke("getLnUnionUid", "").toString());
        assertEquals("compat getLnUnionUid " + union + " (valrovan/ValroVanPlatform)", callback("compat getLnUnionUid"));
    }

    @Test
    public void sendValrovanUidGivesTheUidToThatRolesData() {
        initSdk();
        // The uid is bound to role r100; setRoleData for that role must then send it as uid in the
        // role collect request.
        invoke("sendValrovanUid", "{\"uid\":\"u_game\",\"role_id\":\"r100\"}");
        GameRoleBean role = new GameRoleBean();
        role.setType("2");
        role.setRoleid("r100");
        role.setServer_id("1");
        activity.sdk.setRoleData(activity, role);
        assertEquals("u_game", request("/api/role/collect").body.get("uid").getAsString());
    }

    @Test
    public void powerSaveModeIsReturnedAndLaterChangesCalledBack() {
        PowerManager pm = activity.getSystemService(PowerManager.class);
        shadowOf(pm).setIsPowerSaveMode(true);
        // The mode comes back as the string "1", not a boolean.
        assertEquals("1", invoke("isPowerSaveMode", ""));
        assertEquals("compat isPowerSaveMode {\"saveMode\":\"1\"} (example_channel/SdkAgent)", callback("compat isPowerSaveMode"));
        // Clearing the received list drops the first callback, so the next lookup can only match
        // the line caused by the broadcast.
        GameActivity.received.clear();
        shadowOf(pm).setIsPowerSaveMode(false);
        activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // After the broadcast the mode is read again as "0" and the line names valrovan/SdkAgent
        // as its source.
        assertEquals("compat isPowerSaveMode {\"saveMode\":\"0\"} (valrovan/SdkAgent)", callback("compat isPowerSaveMode"));
        // a vendor broadcast without extras is taken without a crash
        activity.sendBroadcast(new Intent("huawei.intent.action.POWER_MODE_CHANGED_ACTION"));
        // Idling makes sure the receiver actually runs for that broadcast before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
