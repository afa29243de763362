/*
 * Runs an Android game activity under Robolectric inside the JVM and drives its SDK from a script
 * of text commands, printing what changed after each one. main picks a JUnit runner for
 * ExampleSession and turns the run's outcome into the process exit code. Its single test method,
 * run, loads the channel settings, starts StubServer on the configured port, builds GameActivity,
 * and then calls command and settle for each line. settle lets simulated and real time pass,
 * builds activities the SDK started and passes their results back. printNews then prints only what
 * is new, using counters and the seen set kept in the session's fields.
 */
package com.valrovan.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.jsbridge.reactive.IWebViewJavaScriptFunction;
import com.valrovan.sdk.logic.RebateManger;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.stubserver.StubServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.Request;
import org.junit.runner.Runner;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the stand-in server and drives it with commands,
 * one per line, from the file named on the command line or from standard input (in /work/main):
 * mvn -q -B test-compile exec:java -Dexec.args=example/commands.txt   ("--plain FILE": without the channel files)
 */
public class ExampleLauncher {

    /**
     * Every argument other than "--plain" is stored as the system property example.commands, so
     * with several file names the last one wins; run reads that property and falls back to
     * standard input when it is unset.
     */
    public static void main(String[] args) throws InitializationError {
        boolean plain = false;
        for (String arg : args) {
            if ("--plain".equals(arg)) plain = true;
            else System.setProperty("example.commands", arg);
        }
        // Either runner is built for ExampleSession and executes its single @Test method, run.
        Runner runner = plain ? new PlainGameRunner(ExampleSession.class) : new RobolectricTestRunner(ExampleSession.class);
        Result result = new JUnitCore().run(Request.runner(runner));
        // Each failure's trace is printed; the exit code is 0 only when the run succeeded and 1
        // otherwise, so a calling script can check the outcome.
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * One instance holds the whole session's state, shared by all the helper methods below; JUnit
     * creates it and calls run once.
     */
    public static class ExampleSession {
        /**
         * Printed at start and whenever a command throws JSONException, IllegalArgumentException
         * or IndexOutOfBoundsException, which is how a missing or malformed argument is reported.
         */
        static final String USAGE = "init [APPID SECRET] | login | logout | role TYPE JSON | exit | charge JSON | invoke NAME [ARG]"
                + " | report NAME [ARG] | verify | bind | web URL | channel | scan TEXT | scanzone TEXT JSON | frame TEXT"
                + " | float tap | float drag X Y | click TEXT_OR_ID | back | close | grant | deny | js JSON"
                + " | page PERCENT|start|finish|error | life pause|resume|stop|restart|start|newintent|config|save"
                + " | fail PATH RET MSG | data PATH KEY VALUE | wait SECONDS | sleep SECONDS | power on|off | log on|off";
        /** Fields every platform request (/api) or report (/stat) carries; shown in full once. */
        static final List<String> COMMON = Arrays.asList("fusion_appid", "fusion_appkey", "channel", "fusion_ver", "fusion_ad_ver",
                "game_id", "package_name", "android_id", "uuid", "user_id", "token", "valrovanFusionKey", "network", "is_charge",
                "package_version", "campaign", "fu_appid", "sdk_channel", "game_zone_id", "series_id", "time_zone", "device");

        /**
         * Loaded from channel.properties in run: ln_server_url supplies the server port, and
         * ln_appid and ln_appkey are the defaults for an "init" given no arguments.
         */
        final Properties settings = new Properties();
        /**
         * Controllers of the activities built by showStartedActivities, in start order, so the
         * newest is last and loops walk it backwards to reach the top one; entries are removed
         * once their activity is finishing or destroyed.
         */
        final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
        /**
         * Keyed by activity identity and holding the request code each activity was started with;
         * a negative code means no result is handed back to the game.
         */
        final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
        /**
         * Holds two kinds of element in one set: permission requests already answered, and first
         * path segments (such as "api") of request kinds already printed with their common fields.
         */
        final Set<Object> seen = new HashSet<>();
        StubServer server;
        ActivityController<GameActivity> game;
        GameActivity act;
        /**
         * Counts of server requests, toasts and notifications already printed, so printNews starts
         * each list where it last stopped.
         */
        int printedRequests, printedToasts, printedNotifications;
        /**
         * The screen and alarm texts last printed; printNews prints them again only when they
         * differ.
         */
        String lastScreen = "", alarms = "";
        /**
         * Milliseconds of simulated time let pass by "wait", added to the real wall clock when
         * wall-clock alarms are checked.
         */
        long waited;
        /**
         * Keys of the form operation@triggerTime for alarms already fired.
         */
        final Set<String> firedAlarms = new HashSet<>();

        @Test
        public void run() throws Exception {
            // The path is relative to the working directory, so the launcher must run from the
            // directory that holds example/.
            try (InputStream in = new FileInputStream("example/assets/channel.properties")) {
                settings.load(in);
            }
            // Only the port of ln_server_url is used: the server is started on it.
            server = StubServer.start(URI.create(settings.getProperty("ln_server_url")).getPort());
            // setup() takes GameActivity through create, start, post-create, resume and visible
            // before any command runs.
            game = Robolectric.buildActivity(GameActivity.class).setup();
            act = game.get();
            System.out.println("example game started (" + (SdkAgent.isRepackage() ? "repackaged" : "plain")
                    + "), stand-in server at " + server.getUrl() + "\ncommands: " + USAGE);
            // Settling once before the first command prints the requests, activities and screen
            // that startup produced.
            settle();
            String file = System.getProperty("example.commands");
            // Commands are read as UTF-8 until end of input.
            BufferedReader in = new BufferedReader(new InputStreamReader(file == null ? System.in : new FileInputStream(file), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped, so a command file can hold
                // comments.
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                // A limit of 2 keeps the argument's inner spaces: "role create {\"a\": 1}" gives
                // the verb "role" and the argument "create {\"a\": 1}".
                String[] words = line.split("\\s+", 2);
                try {
                    command(words[0], words.length > 1 ? words[1] : "");
                } catch (JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
                    System.out.println("usage: " + USAGE);
                } catch (Throwable e) {
                    crash(e);
                }
                // Runs after every command, even one that failed, so its side effects still get
                // printed.
                settle();
            }
            System.out.println("> (end of commands: the game closes)");
            // At end of input the game is taken through pause, stop and destroy, and settle prints
            // what that sent to the server before the server stops.
            game.pause().stop().destroy();
            settle();
            server.stop();
        }

        void command(String verb, String arg) throws Exception {
            // two is the first word and the rest; when arg has no space two has length 1, so a
            // verb that reads two[1] throws IndexOutOfBoundsException and the usage is printed.
            String[] two = arg.split("\\s+", 2);
            switch (verb) {
                case "init":
                    AppInfo info = new AppInfo();
                    // With no argument both values come from settings; with an argument both APPID
                    // and SECRET are needed, e.g. "init abc" fails on two[1].
                    info.setAppId(arg.isEmpty() ? settings.getProperty("ln_appid") : two[0]);
                    info.setAppSeceret(arg.isEmpty() ? settings.getProperty("ln_appkey") : two[1]);
                    act.sdk.valroVanInit(act, info, act.initListener);
                    break;
                case "login": act.sdk.valroVanLogin(act); break;
                case "logout": act.sdk.valroVanLogout(act); break;
                // TYPE is the first word and the rest of the line must be one JSON object.
                case "role": act.sdk.setRoleData(act, role(need(two[0]), new JSONObject(two[1]))); break;
                case "exit": act.sdk.valroVanExit(act, act.exitListener); break;
                case "charge": charge(new JSONObject(arg)); break;
                // The SDK's return value is printed; the argument after NAME is optional and
                // passed as "" when absent.
                case "invoke": System.out.println("  = " + act.sdk.valroVanInvokeMethod(act, need(two[0]), two.length > 1 ? two[1] : "")); break;
                case "report": act.sdk.valroVanReportMethod(act, need(two[0]), two.length > 1 ? two[1] : ""); break;
                case "verify": act.sdk.valroVanVerifiMobile(act, act.verifyListener); break;
                case "bind": act.sdk.valroVanBindPhone(act); break;
                case "web": act.sdk.valrovanOpenWeb(act, need(arg)); break;
                case "channel": System.out.println("  = " + act.sdk.getChannelLabel(act)); break;
                case "scan":
                case "scanzone":
                    // scan takes the whole argument as the QR text; scanzone takes the first word
                    // as text and parses the rest as JSON, passing it on re-serialised.
                    String text = need("scan".equals(verb) ? arg : two[0]);
                    // The camera permission is granted beforehand, so a permission check for it
                    // passes without a grant command.
                    shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
                    if ("scan".equals(verb)) act.sdk.scan(act, "");
                    else act.sdk.scanWithSerZone(act, new JSONObject(two[1]).toString());
                    // Settling lets showStartedActivities build the scanner activity and create
                    // its surfaces before frame looks for a preview callback.
                    settle();
                    frame(text);
                    break;
                case "frame": frame(need(arg)); break;
                // The words after tap or drag become the coordinate list; tap ignores them.
                case "float": floatView(two[0], two.length > 1 ? two[1].split("\\s+") : null); break;
                case "click": click(need(arg)); break;
                case "back":
                case "close": back("close".equals(verb)); break;
                case "grant":
                case "deny": answerPermission("grant".equals(verb)); break;
                // Calls the object registered as "valrovanJS" on the top web view directly, as
                // page script would, with the JSON re-serialised; with no web view, web() throws
                // IllegalStateException, which is printed as a crash rather than the usage.
                case "js": ((IWebViewJavaScriptFunction) shadowOf(web()).getJavascriptInterface("valrovanJS")).onNativeMethods(new JSONObject(arg).toString()); break;
                case "page": page(need(arg)); break;
                case "life": life(need(arg)); break;
                // A limit of 3 lets MSG keep spaces; a RET that is not an integer throws
                // NumberFormatException, an IllegalArgumentException, so the usage is printed.
                case "fail": String[] f = arg.split("\\s+", 3); server.failNext(f[0], Integer.parseInt(f[1]), f[2]); break;
                // VALUE goes through value(), so text such as 42 or true reaches the server as a
                // JSON value, not as a string.
                case "data": String[] d = arg.split("\\s+", 3); server.setData(d[0], d[1], value(d[2])); break;
                case "wait":
                    // Time advances in about 300 steps at most: step = seconds / 300, but at least
                    // 1. "wait 900" gives step 3 and 300 rounds; "wait 901" gives 301 rounds, the
                    // last clipped by Math.min to 1 s at done = 900.
                    long seconds = Long.parseLong(arg), step = Math.max(1, seconds / 300);
                    for (long done = 0; done < seconds; done += step) {
                        ShadowLooper.idleMainLooper(Math.min(step, seconds - done), TimeUnit.SECONDS);
                        // waited grows by the same clipped amount, in milliseconds.
                        waited += Math.min(step, seconds - done) * 1000;
                        // the looper's clock moved; the wall clock is the real one, so wall-clock alarms count the waited time
                        // (a receiver reads the real one and may set its alarm again for the same time: that fires once)
                        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
                            // Wall-clock alarms are compared with the real clock plus waited;
                            // elapsed-time alarms are compared with SystemClock.elapsedRealtime.
                            boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                            if (alarm.triggerAtTime <= (rtc ? System.currentTimeMillis() + waited : SystemClock.elapsedRealtime())
                                    && firedAlarms.add(alarm.operation + "@" + alarm.triggerAtTime)) alarmManager().fireAlarm(alarm);
                        }
                        // The real 20 ms pause each step gives background threads time to run
                        // while simulated time moves.
                        Thread.sleep(20);
                    }
                    break;
                case "sleep":
                    // Twenty rounds per second, each advancing the looper 50 ms and really
                    // sleeping 50 ms, so both clocks move together; "sleep 2" runs 40 rounds.
                    for (int i = Integer.parseInt(arg) * 20; i > 0; i--) {
                        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                        Thread.sleep(50);
                    }
                    break;
                case "power":
                    ((ShadowPowerManager) Shadow.extract(act.getSystemService(PowerManager.class))).setIsPowerSaveMode("on".equals(arg));
                    act.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
                    break;
                // Sends Robolectric's log output to standard output, or drops it when given null.
                case "log": ShadowLog.stream = "on".equals(arg) ? System.out : null; break;
                // An unknown verb prints the usage, through run's catch.
                default: throw new IllegalArgumentException("usage");
            }
        }

        /**
         * The shadow of the app's AlarmManager, which can list scheduled alarms and fire them.
         */
        ShadowAlarmManager alarmManager() {
            return Shadow.extract(act.getSystemService(AlarmManager.class));
        }

        static String need(String arg) {
            // Null or empty throws IllegalArgumentException, which run reports as the usage.
            if (arg == null || arg.isEmpty()) throw new IllegalArgumentException("usage");
            return arg;
        }

        /** A JSON value (number, "text", true ...), else the text itself. */
        static Object value(String text) {
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                // Text that Gson cannot parse is passed on as the plain string.
                return text;
            }
        }

        static void crash(Throwable e) {
            // Prints the exception with its first stack frame, or "?" when the trace is empty.
            System.out.println("  !! " + e + " at " + (e.getStackTrace().length > 0 ? e.getStackTrace()[0] : "?"));
        }

        /** A role from the command's JSON: each key goes to the GameRoleBean setter of that name (any case). */
        static GameRoleBean role(String type, JSONObject json) throws Exception {
            GameRoleBean role = new GameRoleBean();
            // The type is set first, so a "type" key in the JSON overrides TYPE, because the
            // setters run afterwards.
            role.setType(type);
            // keys() returns an Iterator; the method reference adapts it to Iterable for the
            // for-each.
            for (String key : (Iterable<String>) json::keys) {
                // The match ignores case, so "roleName" or "ROLENAME" both pick setRoleName; a key
                // with no setter throws IllegalArgumentException and the usage is printed.
                Method setter = Arrays.stream(GameRoleBean.class.getMethods()).filter(m -> m.getName().equalsIgnoreCase("set" + key))
                        .findFirst().orElseThrow(IllegalArgumentException::new);
                // Every value is passed as its string form, e.g. 12 becomes "12"; a setter that
                // takes no single String makes invoke throw IllegalArgumentException, which also
                // prints the usage.
                setter.invoke(role, json.get(key).toString());
            }
            return role;
        }

        /** The overload follows the keys given: flag (and notifyUrl), notifyUrl alone, or neither. */
        void charge(JSONObject j) throws JSONException {
            // optString gives "" for any missing key.
            String orderId = j.optString("orderId"), goodName = j.optString("goodName"), serverNo = j.optString("serverNo"),
                    roleName = j.optString("roleName"), level = j.optString("roleLevel"), ext = j.optString("extension");
            // amount is the only required key: getLong throws JSONException when it is absent,
            // which prints the usage.
            long amount = j.getLong("amount");
            // isFixed defaults to true when absent.
            boolean fixed = j.optBoolean("isFixed", true);
            if (j.has("flag")) {
                // When flag is present, notifyUrl is optional and passed as "" when absent.
                act.sdk.valroVanCharge(act, orderId, goodName, amount, serverNo, roleName, level, fixed, ext, j.getString("flag"),
                        j.optString("notifyUrl"), act.chargeListener);
            } else if (j.has("notifyUrl")) {
                act.sdk.valroVanCharge(act, orderId, goodName, amount, serverNo, roleName, level, fixed, ext, j.getString("notifyUrl"), act.chargeListener);
            } else {
                act.sdk.valroVanCharge(act, orderId, goodName, amount, serverNo, roleName, level, fixed, ext, act.chargeListener);
            }
        }

        /** Feeds the camera preview on top one NV21 frame of the camera's preview size holding TEXT as a QR code. */
        void frame(String text) throws Exception {
            // Walks from the newest shown activity down to the first that implements
            // PreviewCallback.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (!(shown.get(i).get() instanceof Camera.PreviewCallback)) continue;
                Camera camera = Camera.open();
                // The frame is sized from the opened camera's preview size.
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The code's side is three quarters of the shorter edge: 640x480 gives 360.
                int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
                BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
                // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; 640x480
                // gives 307200 + 153600 = 460800.
                byte[] nv21 = new byte[w * h * 3 / 2];
                Arrays.fill(nv21, (byte) 255);
                // Luma 255 and neutral chroma 128 make an all-white picture for the dark modules
                // to be drawn on.
                Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
                for (int y = 0; y < qr.getHeight(); y++) {
                    for (int x = 0; x < qr.getWidth(); x++) {
                        // Dark modules get luma 0, centred by row offset (h - height) / 2 and
                        // column offset (w - width) / 2; 640x480 with a 360 code gives 60 and 140.
                        if (qr.get(x, y)) nv21[(y + (h - qr.getHeight()) / 2) * w + x + (w - qr.getWidth()) / 2] = 0;
                    }
                }
                System.out.println("  camera frame " + w + "x" + h + " holding a QR code of \"" + text + "\"");
                ((Camera.PreviewCallback) shown.get(i).get()).onPreviewFrame(nv21, camera);
                camera.release();
                // Only the topmost preview receives the frame.
                return;
            }
            System.out.println("  no camera preview on screen");
        }

        /** Taps the rebate float view, or drags it to the screen point X,Y. */
        void floatView(String how, String[] to) {
            // The view comes from the RebateManger singleton; one not attached to a window counts
            // as not on screen.
            View v = RebateManger.getInstance().getReBateFloatView();
            if (v == null || !v.isAttachedToWindow()) {
                System.out.println("  no rebate float view on screen");
                return;
            }
            // Every gesture starts at the view's centre, in the coordinates the view receives.
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
            if (!"tap".equals(how) && !"drag".equals(how)) throw new IllegalArgumentException("usage");
            // For drag, X and Y are put into the events unchanged; a non-number throws
            // NumberFormatException and the usage is printed.
            float tx = "drag".equals(how) ? Float.parseFloat(to[0]) : x, ty = "drag".equals(how) ? Float.parseFloat(to[1]) : y;
            touch(v, MotionEvent.ACTION_DOWN, x, y);
            // Five moves at fifths of the way: from (50,50) to (150,250) they reach (70,90),
            // (90,130), (110,170), (130,210) and (150,250).
            for (int i = 1; "drag".equals(how) && i <= 5; i++) touch(v, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 5, y + (ty - y) * i / 5);
            touch(v, MotionEvent.ACTION_UP, tx, ty);
        }

        /**
         * Each event uses the current uptime as both down time and event time, and is recycled
         * after dispatch.
         */
        static void touch(View v, int action, float x, float y) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }

        /** Clicks the view (top window first) whose text or id name is NAME. */
        void click(String name) {
            // Text matches ignore case, while id entry names must match exactly; within a window
            // the first match in depth-first order wins.
            View v = onTop(root -> find(root, w -> w instanceof TextView && name.equalsIgnoreCase(((TextView) w).getText().toString())
                    || name.equals(idName(w)) ? w : null));
            if (v == null) {
                System.out.println("  nothing named " + name + " on screen");
                return;
            }
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            System.out.println("  click " + name + " in " + windowName(v.getRootView()));
            v.performClick();
        }

        /** back: the top dialog or SDK activity gets the back key; close: its close control is clicked, else it is dismissed. */
        void back(boolean close) {
            // && binds before ||: a window counts when its owner is a dialog, or an activity other
            // than the game, so the game's own window and bare added views are skipped.
            View root = onTop(r -> owner(r) instanceof Dialog || owner(r) instanceof Activity && owner(r) != act ? r : null);
            if (root == null) {
                System.out.println("  nothing on top of the game");
                return;
            }
            Object owner = owner(root);
            // The close control is the first clickable view whose id entry name contains "close".
            View control = close ? find(root, v -> v.isClickable() && idName(v).contains("close") ? v : null) : null;
            System.out.println("  " + (close ? "close " : "back on ") + windowName(root));
            // A close control is clicked when found; otherwise close dismisses a dialog or
            // finishes an activity, and back sends onBackPressed.
            if (control != null) control.performClick();
            else if (owner instanceof Dialog && close) ((Dialog) owner).dismiss();
            else if (owner instanceof Dialog) ((Dialog) owner).onBackPressed();
            else if (close) ((Activity) owner).finish();
            else ((Activity) owner).onBackPressed();
        }

        /** Answers the newest unanswered runtime permission request of the game or an SDK activity. */
        void answerPermission(boolean grant) {
            List<Activity> activities = activities();
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                // seen.add is false for a request already answered, so each request is answered
                // once, newest activity first.
                if (request == null || !seen.add(request)) continue;
                int[] results = new int[request.requestedPermissions.length];
                // 0 and -1 are the values of PackageManager.PERMISSION_GRANTED and
                // PERMISSION_DENIED.
                Arrays.fill(results, grant ? 0 : -1);
                // The app-wide permission state is updated too, so later permission checks agree
                // with the answer.
                if (grant) shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
                else shadowOf(a.getApplication()).denyPermissions(request.requestedPermissions);
                System.out.println("  " + (grant ? "granted " : "denied ") + Arrays.toString(request.requestedPermissions) + " to " + a.getClass().getSimpleName());
                // The result callback is called directly with the request's own code and
                // permissions.
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            }
            System.out.println("  no permission request waiting");
        }

        WebView web() {
            // The first visible WebView, searched from the top window down.
            WebView web = onTop(root -> find(root, v -> v instanceof WebView ? (WebView) v : null));
            if (web == null) throw new IllegalStateException("no web page on screen");
            return web;
        }

        /** What the page on top reports to its clients: load progress, start, finish or a load error. */
        void page(String event) {
            WebView view = web();
            ShadowWebView web = shadowOf(view);
            String url = web.getLastLoadedUrl();
            // Each event uses the page's last loaded URL; -2 is WebViewClient.ERROR_HOST_LOOKUP,
            // paired with a matching error text.
            if ("start".equals(event)) web.getWebViewClient().onPageStarted(view, url, null);
            else if ("finish".equals(event)) web.getWebViewClient().onPageFinished(view, url);
            else if ("error".equals(event)) web.getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
            else web.getWebChromeClient().onProgressChanged(view, Integer.parseInt(event));
        }

        void life(String event) {
            // Drives only the game's controller, so SDK activities keep their own lifecycle state.
            switch (event) {
                case "pause": game.pause(); break;
                case "resume": game.resume(); break;
                case "stop": game.stop(); break;
                case "restart": game.restart(); break;
                case "start": game.start(); break;
                case "newintent": game.newIntent(new Intent(act, GameActivity.class)); break;
                case "save": game.saveInstanceState(new Bundle()); break;
                case "config":
                    Configuration config = new Configuration(act.getResources().getConfiguration());
                    // Any orientation other than landscape becomes landscape, and landscape
                    // becomes portrait; the change is delivered directly, without recreating the
                    // activity.
                    config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                    act.onConfigurationChanged(config);
                    break;
                default: throw new IllegalArgumentException("usage");
            }
        }

        /** Lets time pass (50 ms a round) until nothing new (callback, request, activity) came for a second; at most 5 s. */
        void settle() throws InterruptedException {
            // quiet counts rounds since the last change: 20 quiet rounds of 50 ms end the loop,
            // and so does the 100-round cap.
            for (int round = 0, quiet = 0, last = -1; quiet < 20 && round < 100; round++, quiet++) {
                try {
                    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                    showStartedActivities();
                } catch (Throwable e) {
                    crash(e);
                }
                // Callbacks, server requests and shown activities, the last weighted by 1000, form
                // one number; last starts at -1, so the first round always counts as a change.
                int now = GameActivity.callbacks + server.requests().size() + shown.size() * 1000;
                if (now != last) {
                    last = now;
                    quiet = 0;
                }
                // The real pause lets server and SDK threads answer between rounds.
                Thread.sleep(50);
            }
            printNews();
        }

        /** Builds each activity the SDK started (creating its surfaces) and hands the result of a finished one back to the game. */
        void showStartedActivities() {
            // Drains every intent the game started, one per loop pass.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(act).getNextStartedActivityForResult()) != null; ) {
                // The plain started-activity queue is popped as well, so it doesn't build up
                // entries already handled here.
                shadowOf(act).getNextStartedActivity();
                Intent intent = started.intent;
                // Permission requests appear as started activities with this action; they are
                // answered with grant or deny instead.
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) continue;
                System.out.println("  activity started: " + describe(intent) + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
                Class<?> type = null;
                try {
                    // Only components whose class loads in this JVM can be built.
                    if (intent.getComponent() != null) type = Class.forName(intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    // not in this app
                }
                if (type == null || !Activity.class.isAssignableFrom(type)) continue; // settings, browser ...: nothing to show
                // Each activity is built from the original intent and taken through its full
                // start-up.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
                shown.add(controller);
                requestCodes.put(controller.get(), started.requestCode);
                // Every SurfaceView's holder callbacks get surfaceCreated; the list is copied so a
                // callback that changes its registration doesn't disturb the loop.
                find(controller.get().getWindow().getDecorView(), v -> {
                    if (!(v instanceof SurfaceView)) return null;
                    ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
                    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
                    return null;
                });
            }
            // Walks backwards so remove(i) doesn't shift entries not yet visited.
            for (int i = shown.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = shown.get(i);
                Activity a = controller.get();
                if (!a.isFinishing() && !a.isDestroyed()) continue;
                shown.remove(i);
                ShadowActivity shadow = shadowOf(a);
                System.out.println("  activity finished: " + a.getClass().getSimpleName() + " result " + shadow.getResultCode()
                        + (shadow.getResultIntent() == null ? "" : " " + describe(shadow.getResultIntent())));
                // An activity that is finishing but not yet destroyed is taken through pause, stop
                // and destroy.
                if (!a.isDestroyed()) controller.pause().stop().destroy();
                Integer requestCode = requestCodes.remove(a);
                // Only a non-negative request code sends the activity's result code and intent to
                // the game's onActivityResult.
                if (requestCode != null && requestCode >= 0) act.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
        }

        static String describe(Intent intent) {
            // The component's short class name, or the action when there is no component, followed
            // by the data and each extra as key=value.
            StringBuilder s = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName() : String.valueOf(intent.getAction()));
            if (intent.getData() != null) s.append(" ").append(intent.getData());
            Bundle extras = intent.getExtras();
            for (String key : extras == null ? Collections.<String>emptySet() : extras.keySet()) s.append(" ").append(key).append("=").append(extras.get(key));
            return s.toString();
        }

        /** Prints the server's new requests (repeats counted), toasts, alarms, notifications, permission requests, and the screen when it changed. */
        void printNews() {
            List<StubServer.Recorded> requests = server.requests();
            String previous = null;
            int repeats = 0;
            // The loop runs one step past the end with line null to flush the last group;
            // identical lines in a row collapse, so three equal requests print once with "(3
            // times)".
            for (; printedRequests <= requests.size(); printedRequests++) {
                String line = printedRequests < requests.size() ? compact(requests.get(printedRequests)) : null;
                if (line != null && line.equals(previous)) {
                    repeats++;
                    continue;
                }
                if (previous != null) System.out.println("  server got " + previous + (repeats > 0 ? "  (" + (repeats + 1) + " times)" : ""));
                previous = line;
                repeats = 0;
            }
            printedRequests = requests.size();
            List<android.widget.Toast> toasts = shadowOf(act.getApplication()).getShownToasts();
            // When several toasts are new only the latest one's text is printed, but the count
            // still moves past all of them.
            if (toasts.size() > printedToasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            printedToasts = toasts.size();
            StringBuilder alarmText = new StringBuilder();
            // Each alarm's trigger time is shown as a date; the list is printed only when its text
            // changes.
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) alarmText.append(" ").append(new java.util.Date(alarm.triggerAtTime));
            if (!alarmText.toString().equals(alarms)) System.out.println("  alarms set for:" + (alarmText.length() == 0 ? " none" : alarmText));
            alarms = alarmText.toString();
            List<Notification> notifications = ((ShadowNotificationManager) Shadow.extract(act.getSystemService(NotificationManager.class))).getAllNotifications();
            for (; printedNotifications < notifications.size(); printedNotifications++) {
                Bundle extras = notifications.get(printedNotifications).extras;
                System.out.println("  notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            // Unanswered requests are listed after every settle until grant or deny answers them.
            for (Activity a : activities()) {
                ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                if (request != null && !seen.contains(request)) {
                    System.out.println("  permission request waiting: " + Arrays.toString(request.requestedPermissions) + " by " + a.getClass().getSimpleName());
                }
            }
            // The screen is printed only when its text differs from the last one printed.
            String screen = screen();
            if (!screen.equals(lastScreen)) System.out.println("  screen: " + screen);
            lastScreen = screen;
        }

        /** Path and body; the common fields only the first time a kind of request (/api, /stat) comes. */
        String compact(StubServer.Recorded request) {
            // A request without a body is shown by its path alone.
            if (request.body == null) return request.path;
            // The copy keeps the recorded request intact while fields are removed.
            JsonObject body = request.body.deepCopy();
            // "/api/login" splits to "api": the first request of that kind keeps its common
            // fields, later ones drop them.
            if (!seen.add(request.path.split("/")[1])) COMMON.forEach(body::remove);
            String line = request.path + " " + body;
            // Lines longer than 400 characters are cut and marked with "...".
            return line.length() > 400 ? line.substring(0, 400) + "..." : line;
        }

        List<Activity> activities() {
            // The game first, then the shown activities in start order.
            List<Activity> list = new ArrayList<>(Collections.singletonList(act));
            for (ActivityController<? extends Activity> c : shown) list.add(c.get());
            return list;
        }

        /** The first non-null answer of f over the visible windows, top window first. */
        static <T> T onTop(Function<View, T> f) {
            // The window manager's views are treated as last added on top; invisible roots are
            // skipped.
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews();
            for (int i = windows.size() - 1; i >= 0; i--) {
                T found = windows.get(i).getVisibility() == View.VISIBLE ? f.apply(windows.get(i)) : null;
                if (found != null) return found;
            }
            return null;
        }

        /** The first non-null answer of f over v and the views shown below it. */
        static <T> T find(View v, Function<View, T> f) {
            // A view that is not shown is neither tested nor searched below; the search is
            // depth-first, parent before children.
            T found = v.isShown() ? f.apply(v) : null;
            for (int i = 0; found == null && v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                found = find(((ViewGroup) v).getChildAt(i), f);
            }
            return found;
        }

        static String idName(View v) {
            try {
                // Only positive ids are looked up; an id without a resource entry gives "".
                return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
            } catch (RuntimeException e) {
                return "";
            }
        }

        Object owner(View root) {
            // A shown dialog whose decor view is the root owns it first, then an activity;
            // otherwise the root view itself is returned.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.getWindow() != null && d.getWindow().peekDecorView() == root) return d;
            }
            for (Activity a : activities()) {
                if (a.getWindow().peekDecorView() == root) return a;
            }
            return root;
        }

        String windowName(View root) {
            Object owner = owner(root);
            // Anonymous classes have an empty simple name, so the full name is used instead.
            String name = owner.getClass().getSimpleName().isEmpty() ? owner.getClass().getName() : owner.getClass().getSimpleName();
            // A view added straight to the window manager also gets its position and size, e.g.
            // "at 0,120 96x96".
            if (owner == root && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
                name += " at " + p.x + "," + p.y + " " + root.getWidth() + "x" + root.getHeight();
            }
            return name;
        }

        /** The visible windows, bottom first, each with the texts, pages and progress it shows. */
        String screen() {
            List<String> windows = new ArrayList<>();
            // The function always returns null, so onTop visits every window from the top down;
            // add(0, ...) reverses that to bottom first.
            onTop(root -> {
                StringBuilder texts = new StringBuilder();
                // For an activity only its content view is searched, leaving out the decor around
                // it.
                View content = owner(root) instanceof Activity ? ((Activity) owner(root)).findViewById(android.R.id.content) : root;
                find(content == null ? root : content, v -> {
                    if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(((TextView) v).getText()).append("; ");
                    if (v instanceof WebView) texts.append("page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("; ");
                    if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) texts.append("progress ").append(((ProgressBar) v).getProgress()).append("; ");
                    return null;
                });
                // Whitespace runs collapse to one space, and each window's text is cut at 160
                // characters.
                String t = texts.toString().replaceAll("\\s+", " ").trim();
                windows.add(0, windowName(root) + (t.isEmpty() ? "" : " [" + (t.length() > 160 ? t.substring(0, 160) + "..." : t) + "]"));
                return null;
            });
            return windows.isEmpty() ? "(nothing)" : String.join(" | ", windows);
        }
    }
}
