/*
 * Tests that report commands reach their report server paths with the expected event and common
 * fields. initWithIds clears the game zone id, inits the SDK, waits for the activate report, sets
 * fu_uid, ln_uid and ouid through setUid, then clears the server so later requests come only from
 * the test's own calls. report waits for a path's body, checks the event and the fields every
 * report carries, optionally compares the whole properties array, and returns its first entry for
 * further checks.
 */
package com.valrovan.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.reportsdk.common.ValroVanReportContext;
import com.valrovan.sdk.util.AndroidUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Game-event and SDK reports reach the report server with the common fields. */
public class ReportJobTest extends SdkTestBase {

    private void initWithIds() {
        // game_zone_id is static, so clearing it keeps a value from another test out and lets the
        // first test prove that sendGameZoneId sets it.
        ValroVanReportContext.game_zone_id = null;
        initSdk();
        // Waits for the activate report sent by init, so it is recorded before the server is
        // cleared.
        request("/stat/app/activate");
        activity.sdk.valroVanReportMethod(activity, "setUid", "{\"fu_uid\":\"f1\",\"ln_uid\":\"l1\",\"ouid\":\"o1\"}");
        // After this, request sees only what the test itself triggers.
        server.clear();
    }

    /** Waits for the report on path and checks its event, the common fields, and returns its properties' first entry. */
    private JsonObject report(String path, String event, String properties) {
        JsonObject body = request(path).body;
        assertEquals(path, event, body.get("event").getAsString());
        assertEquals("example_fusion_key", body.get("valrovanFusionKey").getAsString());
        assertEquals(10001, body.get("fu_appid").getAsInt());
        assertEquals(3001, body.get("game_id").getAsInt());
        assertEquals(1, body.get("package_version").getAsInt());
        assertEquals("1.0.0", body.get("campaign").getAsString());
        assertEquals("example_channel", body.get("sdk_channel").getAsString());
        assertEquals(activity.getPackageName(), body.get("package_name").getAsString());
        assertEquals(AndroidUtil.getUniqueID(activity), body.getAsJsonObject("device").get("uuid").getAsString());
        if (properties != null) {
            assertEquals(path, JsonParser.parseString(properties), body.get("properties"));
        }
        // Returns null for an empty properties array, as with initialize's "[]".
        return body.getAsJsonArray("properties").size() > 0 ? body.getAsJsonArray("properties").get(0).getAsJsonObject() : null;
    }

    @Test
    public void gameEventsReachTheirReportPaths() {
        initWithIds();
        // Most game events carry fu_uid and ln_uid from setUid, but not ouid.
        String ids = "[{\"fu_uid\":\"f1\",\"ln_uid\":\"l1\"}]";
        // name, report path, event, properties sent
        String[][] rows = {
                {"roleCeatePage", "/stat/user/roleCreatePage", "role_create_page", ids},
                {"initialize", "/stat/app/initialize", "initialize", "[]"},
                {"selectServer", "/stat/user/selectServer", "select_server", ids},
                {"finishServer", "/stat/user/finishServer", "finish_server", ids},
                {"gameCert", "/stat/user/cert", "cert", "[{\"ln_uid\":\"l1\",\"cert_type\":2}]"},
                {"enterGame", "/stat/user/enterGame", "enter_to_game", ids},
        };
        // Each command is invoked with an empty argument; gameCert must report cert_type 2, unlike
        // sdkCert's 1 in the last test.
        for (String[] row : rows) {
            activity.sdk.valroVanInvokeMethod(activity, row[0], "");
            report(row[1], row[2], row[3]);
        }
        activity.sdk.valroVanInvokeMethod(activity, "clientEvent", "{\"event\":\"create_role\",\"data\":[{\"server_id\":\"1\","
                + "\"role_id\":\"r100\",\"level\":\"12\",\"power\":\"1200\",\"vip\":\"\"}]}");
        JsonObject role = report("/stat/game/clientEvent", "create_role", null);
        // Level and power strings go out as numbers, 12 and 1200, the empty vip stays a string,
        // and all three ids follow the game's fields; time is stripped first.
        assertEquals("{\"server_id\":\"1\",\"role_id\":\"r100\",\"level\":12,\"power\":1200,\"vip\":\"\",\"fu_uid\":\"f1\",\"ln_uid\":\"l1\","
                + "\"ouid\":\"o1\"}", withoutTime(role));
        // an empty power, as in the documented sample, goes out as 0 for both shapes of data
        server.clear();
        activity.sdk.valroVanInvokeMethod(activity, "clientEvent", "{\"event\":\"level_up\",\"data\":[{\"role_id\":\"r100\",\"level\":\"13\",\"power\":\"\"}]}");
        assertEquals(0, report("/stat/game/clientEvent", "level_up", null).get("power").getAsInt());
        // Clearing lets report see this event's request rather than the earlier one on the same
        // path.
        server.clear();
        activity.sdk.valroVanInvokeMethod(activity, "clientEvent", "{\"event\":\"open_shop\",\"data\":{\"role_id\":\"r100\",\"level\":\"13\",\"power\":\"\"}}");
        assertEquals(0, report("/stat/game/clientEvent", "open_shop", null).get("power").getAsInt());
        activity.sdk.valroVanInvokeMethod(activity, "sendGameZoneId", "{\"game_zone_id\":\"zone-1\"}");
        assertEquals("zone-1", ValroVanReportContext.game_zone_id);
    }

    private static String withoutTime(JsonObject o) {
        // time is in seconds and must lie within 60 of now; removing it leaves the rest comparable
        // as a fixed string.
        assertEquals(System.currentTimeMillis() / 1000.0, o.remove("time").getAsLong(), 60);
        return o.toString();
    }

    @Test
    public void enterGameEventStartsTheOnlineReportEvery120Seconds() throws Exception {
        initWithIds();
        activity.sdk.valroVanInvokeMethod(activity, "clientEvent", "{\"event\":\"enter_game\",\"data\":[{\"server_id\":\"1\","
                + "\"role_id\":\"r100\",\"level\":\"12\",\"power\":\"0\"}]}");
        request("/stat/game/clientEvent");
        // 119 seconds of main looper time, then a real pause so a report sent off the main thread
        // could arrive; none may exist before 120 seconds.
        ShadowLooper.idleMainLooper(119, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertNull(server.last("/stat/user/online"));
        // The 120th second triggers the online report, carrying role r100 from the enter_game
        // data.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("r100", report("/stat/user/online", "online", null).get("role_id").getAsString());
    }

    @Test
    public void sdkReportsStoreTheIdsAndReachTheirPaths() {
        initWithIds();
        // setUid stored all three ids; setLnUid then replaces only ln_uid.
        assertEquals("f1 l1 o1", ValroVanReportContext.fu_uid + " " + ValroVanReportContext.ln_uid + " " + ValroVanReportContext.ouid);
        activity.sdk.valroVanReportMethod(activity, "setLnUid", "{\"ln_uid\":\"l2\"}");
        assertEquals("f1 l2 o1", ValroVanReportContext.fu_uid + " " + ValroVanReportContext.ln_uid + " " + ValroVanReportContext.ouid);
        String login = "[{\"uid\":\"l2\",\"login_type\":\"guest\"}]";
        // name, argument, report path, event, properties sent
        String[][] rows = {
                {"activate", "", "/stat/app/activate", "activate", "[]"},
                {"lnsdkLogin", login.substring(1, login.length() - 1), "/stat/user/lnsdkLogin", "lnsdk_login", login},
                {"fusionLogin", login.substring(1, login.length() - 1), "/stat/user/fusionLogin", "fusion_login", login},
                {"sdkCert", "", "/stat/user/cert", "cert", "[{\"ln_uid\":\"l2\",\"cert_type\":1}]"},
        };
        // These go through valroVanReportMethod; login rows pass the bare object as argument while
        // the properties sent wrap it in an array.
        for (String[] row : rows) {
            activity.sdk.valroVanReportMethod(activity, row[0], row[1]);
            report(row[2], row[3], row[4]);
        }
    }
}
