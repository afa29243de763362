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
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example game under Robolectric against the stand-in server and drives it with commands,
 * one per line, from the file named on the command line or from standard input (in /work/main):
 * mvn -q -B test-compile exec:java -Dexec.args=example/commands.txt   ("--plain FILE": without the channel files)
 */
public class ExampleLauncher {

    public static void main(String[] args) {
        for (String arg : args) {
            System.setProperty("--plain".equals(arg) ? "example.plain" : "example.commands", arg);
        }
        Result result = new JUnitCore().run(ExampleSession.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Robolectric with the build's settings, but the game's own apk: repackaged it holds example/assets, plain it does not. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            properties.putAll(super.getBuildSystemApiProperties());
            File apk = new File("target/example-game.ap_");
            try (ZipFile sdk = new ZipFile(properties.getProperty("android_resource_apk"));
                 ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
                for (ZipEntry entry : Collections.list(sdk.entries())) {
                    if (new File("example/" + entry.getName()).exists()) continue;
                    ZipEntry copy = new ZipEntry(entry.getName());
                    copy.setMethod(entry.getMethod());
                    if (entry.getMethod() == ZipEntry.STORED) {
                        copy.setSize(entry.getSize());
                        copy.setCrc(entry.getCrc());
                    }
                    out.putNextEntry(copy);
                    sdk.getInputStream(entry).transferTo(out);
                }
                File[] assets = System.getProperty("example.plain") == null ? new File("example/assets").listFiles() : new File[0];
                for (File asset : assets) {
                    out.putNextEntry(new ZipEntry("assets/" + asset.getName()));
                    Files.copy(asset.toPath(), out);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            properties.setProperty("android_resource_apk", apk.getPath());
            return properties;
        }
    }

    @RunWith(Runner.class)
    public static class ExampleSession {
        static final String USAGE = "init [APPID SECRET] | login | logout | role TYPE JSON | exit | charge JSON | invoke NAME [ARG]"
                + " | report NAME [ARG] | verify | bind | web URL | channel | scan TEXT | scanzone TEXT JSON | frame TEXT"
                + " | float tap | float drag X Y | click TEXT_OR_ID | back | close | grant | deny | js JSON"
                + " | page PERCENT|start|finish|error | life pause|resume|stop|start|restart|newintent|config|save"
                + " | fail PATH RET MSG | data PATH KEY VALUE | wait SECONDS | sleep SECONDS | log on|off";

        static class Usage extends RuntimeException {
        }

        final Properties settings = new Properties();
        final List<ActivityController<? extends Activity>> shown = new ArrayList<>();
        final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();
        final Set<Object> permissionRequests = new HashSet<>();
        StubServer server;
        ActivityController<GameActivity> game;
        GameActivity act;
        int printedRequests, printedToasts, printedNotifications, alarmCount;
        String lastScreen = "";

        @Test
        public void run() throws Exception {
            try (InputStream in = new FileInputStream("example/assets/channel.properties")) {
                settings.load(in);
            }
            server = StubServer.start(URI.create(settings.getProperty("ln_server_url")).getPort());
            ShadowAlarmManager.setAutoSchedule(true);
            game = Robolectric.buildActivity(GameActivity.class).setup();
            act = game.get();
            System.out.println("example game started (" + (SdkAgent.isRepackage() ? "repackaged" : "plain")
                    + "), stand-in server at " + server.getUrl() + "; commands: " + USAGE);
            settle();
            String file = System.getProperty("example.commands");
            BufferedReader in = new BufferedReader(new InputStreamReader(file == null ? System.in : new FileInputStream(file), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 2);
                try {
                    command(words[0], words.length > 1 ? words[1] : "");
                } catch (Usage | JSONException | IllegalArgumentException | IndexOutOfBoundsException e) {
                    System.out.println("usage: " + USAGE);
                } catch (Throwable e) {
                    System.out.println("  !! " + e + " at " + (e.getStackTrace().length > 0 ? e.getStackTrace()[0] : "?"));
                }
                settle();
            }
            System.out.println("> (end of commands: the game closes)");
            game.pause().stop().destroy();
            settle();
            server.stop();
        }

        void command(String verb, String arg) throws Exception {
            String[] two = arg.split("\\s+", 2);
            switch (verb) {
                case "init":
                    AppInfo info = new AppInfo();
                    info.setAppId(arg.isEmpty() ? settings.getProperty("ln_appid") : two[0]);
                    info.setAppSeceret(arg.isEmpty() ? settings.getProperty("ln_appkey") : two[1]);
                    act.sdk.valroVanInit(act, info, act.initListener);
                    break;
                case "login": act.sdk.valroVanLogin(act); break;
                case "logout": act.sdk.valroVanLogout(act); break;
                case "role": act.sdk.setRoleData(act, role(need(two[0]), new JSONObject(two[1]))); break;
                case "exit": act.sdk.valroVanExit(act, act.exitListener); break;
                case "charge": charge(new JSONObject(arg)); break;
                case "invoke": System.out.println("  = " + act.sdk.valroVanInvokeMethod(act, need(two[0]), two.length > 1 ? two[1] : "")); break;
                case "report": act.sdk.valroVanReportMethod(act, need(two[0]), two.length > 1 ? two[1] : ""); break;
                case "verify": act.sdk.valroVanVerifiMobile(act, act.verifyListener); break;
                case "bind": act.sdk.valroVanBindPhone(act); break;
                case "web": act.sdk.valrovanOpenWeb(act, need(arg)); break;
                case "channel": System.out.println("  = " + act.sdk.getChannelLabel(act)); break;
                case "scan":
                case "scanzone":
                    String text = need("scan".equals(verb) ? arg : two[0]);
                    shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
                    if ("scan".equals(verb)) act.sdk.scan(act, "");
                    else act.sdk.scanWithSerZone(act, new JSONObject(two[1]).toString());
                    settle();
                    frame(text);
                    break;
                case "frame": frame(need(arg)); break;
                case "float": floatView(two); break;
                case "click": click(need(arg)); break;
                case "back":
                case "close": back("close".equals(verb)); break;
                case "grant":
                case "deny": answerPermission("grant".equals(verb)); break;
                case "js": ((IWebViewJavaScriptFunction) shadowOf(webOnTop()).getJavascriptInterface("valrovanJS")).onNativeMethods(new JSONObject(arg).toString()); break;
                case "page": page(need(arg)); break;
                case "life": life(need(arg)); break;
                case "fail": String[] f = arg.split("\\s+", 3); server.failNext(f[0], Integer.parseInt(f[1]), f[2]); break;
                case "data": String[] d = arg.split("\\s+", 3); server.setData(d[0], d[1], value(d[2])); break;
                case "wait":
                    long seconds = Long.parseLong(arg), step = Math.max(1, seconds / 300);
                    for (long done = 0; done < seconds; done += step) {
                        ShadowLooper.idleMainLooper(Math.min(step, seconds - done), TimeUnit.SECONDS);
                        Thread.sleep(20);
                    }
                    break;
                case "sleep":
                    for (int i = Integer.parseInt(arg) * 20; i > 0; i--) {
                        ShadowLooper.idleMainLooper();
                        Thread.sleep(50);
                    }
                    break;
                case "power":
                    ((ShadowPowerManager) Shadow.extract(act.getSystemService(PowerManager.class))).setIsPowerSaveMode("on".equals(arg));
                    act.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
                    break;
                case "log": ShadowLog.stream = "on".equals(arg) ? System.out : null; break;
                default: throw new Usage();
            }
        }

        /** A JSON value (number, "string", true ...), else the text itself. */
        static Object value(String text) {
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                return text;
            }
        }

        static String need(String arg) {
            if (arg == null || arg.isEmpty()) throw new Usage();
            return arg;
        }

        /** A role from the command's JSON: each key goes to the GameRoleBean setter of that name. */
        static GameRoleBean role(String type, JSONObject json) throws Exception {
            GameRoleBean role = new GameRoleBean();
            role.setType(type);
            for (String key : iterable(json.keys())) {
                Method setter = GameRoleBean.class.getMethod(setterName(key), String.class);
                setter.invoke(role, json.get(key).toString());
            }
            return role;
        }

        static String setterName(String key) {
            for (Method m : GameRoleBean.class.getMethods()) {
                if (m.getName().equalsIgnoreCase("set" + key)) return m.getName();
            }
            throw new Usage();
        }

        static <T> Iterable<T> iterable(final java.util.Iterator<T> it) {
            return () -> it;
        }

        /** The overload follows the keys given: flag (and notifyUrl), notifyUrl alone, or neither. */
        void charge(JSONObject j) throws JSONException {
            String orderId = j.optString("orderId"), goodName = j.optString("goodName"), serverNo = j.optString("serverNo"),
                    roleName = j.optString("roleName"), roleLevel = j.optString("roleLevel"), ext = j.optString("extension");
            long amount = j.getLong("amount");
            boolean fixed = j.optBoolean("isFixed", true);
            if (j.has("flag")) {
                act.sdk.valroVanCharge(act, orderId, goodName, amount, serverNo, roleName, roleLevel, fixed, ext,
                        j.getString("flag"), j.optString("notifyUrl"), act.chargeListener);
            } else if (j.has("notifyUrl")) {
                act.sdk.valroVanCharge(act, orderId, goodName, amount, serverNo, roleName, roleLevel, fixed, ext,
                        j.getString("notifyUrl"), act.chargeListener);
            } else {
                act.sdk.valroVanCharge(act, orderId, goodName, amount, serverNo, roleName, roleLevel, fixed, ext, act.chargeListener);
            }
        }

        /** Feeds the camera preview on top one NV21 frame (the camera's preview size) holding TEXT as a QR code. */
        void frame(String text) throws Exception {
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (!(shown.get(i).get() instanceof Camera.PreviewCallback)) continue;
                Camera camera = Camera.open();
                Camera.Size size = camera.getParameters().getPreviewSize();
                int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
                BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
                byte[] nv21 = new byte[w * h * 3 / 2];
                Arrays.fill(nv21, (byte) 255);
                Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
                for (int y = 0; y < qr.getHeight(); y++) {
                    for (int x = 0; x < qr.getWidth(); x++) {
                        if (qr.get(x, y)) nv21[(y + (h - qr.getHeight()) / 2) * w + x + (w - qr.getWidth()) / 2] = 0;
                    }
                }
                System.out.println("  camera frame " + w + "x" + h + " holding a QR code of \"" + text + "\"");
                ((Camera.PreviewCallback) shown.get(i).get()).onPreviewFrame(nv21, camera);
                camera.release();
                return;
            }
            System.out.println("  no camera preview on screen");
        }

        /** Plays the display system's part: the surfaces of a new activity get created. */
        static void createSurfaces(View v) {
            if (v instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) createSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }

        /** Taps the rebate float view, or drags it to the screen point X,Y. */
        void floatView(String[] args) {
            View v = RebateManger.getInstance().getReBateFloatView();
            if (v == null || !v.isAttachedToWindow()) {
                System.out.println("  no rebate float view on screen");
                return;
            }
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
            touch(v, MotionEvent.ACTION_DOWN, x, y);
            if ("drag".equals(args[0])) {
                String[] to = args[1].split("\\s+");
                float tx = Float.parseFloat(to[0]), ty = Float.parseFloat(to[1]);
                for (int i = 1; i <= 5; i++) touch(v, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 5, y + (ty - y) * i / 5);
                touch(v, MotionEvent.ACTION_UP, tx, ty);
            } else if ("tap".equals(args[0])) {
                touch(v, MotionEvent.ACTION_UP, x, y);
            } else {
                throw new Usage();
            }
        }

        static void touch(View v, int action, float x, float y) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            v.dispatchTouchEvent(event);
            event.recycle();
        }

        /** Clicks the view on screen (top window first) whose text or id name is NAME. */
        void click(String name) {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                View v = find(windows.get(i), name);
                if (v != null) {
                    while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                    System.out.println("  click " + name + " in " + windowName(windows.get(i)));
                    v.performClick();
                    return;
                }
            }
            System.out.println("  nothing named " + name + " on screen");
        }

        View find(View v, String name) {
            if (!v.isShown()) return null;
            if (v instanceof TextView && name.equalsIgnoreCase(String.valueOf(((TextView) v).getText()))) return v;
            if (name.equals(idName(v))) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = find(((ViewGroup) v).getChildAt(i), name);
                    if (found != null) return found;
                }
            }
            return null;
        }

        static String idName(View v) {
            if (v.getId() <= 0) return "";
            try {
                return v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                return "";
            }
        }

        /** back: the top dialog or SDK activity handles the back key; close: its close control, else it is dismissed. */
        void back(boolean close) {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                Object owner = owner(windows.get(i));
                if (!(owner instanceof Dialog) && (!(owner instanceof Activity) || owner == act)) continue;
                View control = close ? findClose(windows.get(i)) : null;
                System.out.println("  " + (close ? "close " : "back on ") + windowName(windows.get(i)));
                if (control != null) {
                    control.performClick();
                } else if (owner instanceof Dialog) {
                    if (close) ((Dialog) owner).dismiss();
                    else ((Dialog) owner).onBackPressed();
                } else {
                    ((Activity) owner).onBackPressed();
                }
                return;
            }
            System.out.println("  nothing on top of the game");
        }

        View findClose(View v) {
            if (!v.isShown()) return null;
            if (v.isClickable() && idName(v).contains("close")) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    View found = findClose(((ViewGroup) v).getChildAt(i));
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** Answers the newest unanswered runtime permission request of the game or an SDK activity. */
        void answerPermission(boolean grant) {
            List<Activity> activities = activities();
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity a = activities.get(i);
                ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                if (request == null || !permissionRequests.add(request)) continue;
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? 0 : -1);
                if (grant) shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
                else shadowOf(a.getApplication()).denyPermissions(request.requestedPermissions);
                System.out.println("  " + (grant ? "granted " : "denied ") + Arrays.toString(request.requestedPermissions)
                        + " to " + a.getClass().getSimpleName());
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            }
            System.out.println("  no permission request waiting");
        }

        static WebView findWeb(View v) {
            if (v instanceof WebView && v.isShown()) return (WebView) v;
            if (v instanceof ViewGroup && v.isShown()) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    WebView found = findWeb(((ViewGroup) v).getChildAt(i));
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** What the page on top reports to its clients: load progress, start, finish or a load error. */
        void page(String event) {
            WebView view = webOnTop();
            ShadowWebView web = shadowOf(view);
            String url = web.getLastLoadedUrl();
            if ("start".equals(event)) web.getWebViewClient().onPageStarted(view, url, null);
            else if ("finish".equals(event)) web.getWebViewClient().onPageFinished(view, url);
            else if ("error".equals(event)) web.getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
            else web.getWebChromeClient().onProgressChanged(view, Integer.parseInt(event));
        }

        WebView webOnTop() {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                WebView web = findWeb(windows.get(i));
                if (web != null) return web;
            }
            throw new IllegalStateException("no web page on screen");
        }

        void life(String event) {
            switch (event) {
                case "pause": game.pause(); break;
                case "resume": game.resume(); break;
                case "stop": game.stop(); break;
                case "start": game.start(); break;
                case "restart": game.restart(); break;
                case "newintent": game.newIntent(new Intent(act, GameActivity.class)); break;
                case "save": game.saveInstanceState(new Bundle()); break;
                case "config":
                    Configuration config = new Configuration(act.getResources().getConfiguration());
                    config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                            ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                    act.onConfigurationChanged(config);
                    break;
                default: throw new Usage();
            }
        }

        /** Runs the main looper until nothing new (callback, request, activity) came for a second; at most 5 s. */
        void settle() throws InterruptedException {
            int last = -1;
            for (int round = 0, quiet = 0; quiet < 20 && round < 100; round++, quiet++) {
                try {
                    ShadowLooper.idleMainLooper();
                    showStartedActivities();
                } catch (Throwable e) {
                    System.out.println("  !! crash: " + e + " at " + (e.getStackTrace().length > 0 ? e.getStackTrace()[0] : "?"));
                }
                int now = GameActivity.callbacks + server.requests().size() + shown.size() * 1000;
                if (now != last) {
                    last = now;
                    quiet = 0;
                }
                Thread.sleep(50);
            }
            printNews();
        }

        /** Builds each activity the SDK started and hands the result of a finished one back to the game. */
        void showStartedActivities() {
            for (ShadowActivity.IntentForResult started; (started = shadowOf(act).getNextStartedActivityForResult()) != null; ) {
                shadowOf(act).getNextStartedActivity();
                Intent intent = started.intent;
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) continue;
                System.out.println("  activity started: " + describe(intent) + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
                Class<?> type = null;
                try {
                    if (intent.getComponent() != null) type = Class.forName(intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    System.out.println("  (no such activity class)");
                }
                if (type == null || !Activity.class.isAssignableFrom(type)) continue;
                try {
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
                    shown.add(controller);
                    createSurfaces(controller.get().getWindow().getDecorView());
                    requestCodes.put(controller.get(), started.requestCode);
                } catch (RuntimeException e) {
                    System.out.println("  !! could not show " + type.getSimpleName() + ": " + e);
                }
            }
            for (int i = shown.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = shown.get(i);
                Activity a = controller.get();
                if (!a.isFinishing() && !a.isDestroyed()) continue;
                shown.remove(i);
                ShadowActivity shadow = shadowOf(a);
                System.out.println("  activity finished: " + a.getClass().getSimpleName() + " result " + shadow.getResultCode()
                        + (shadow.getResultIntent() == null ? "" : " " + describe(shadow.getResultIntent())));
                if (!a.isDestroyed()) controller.pause().stop().destroy();
                Integer requestCode = requestCodes.remove(a);
                if (requestCode != null && requestCode >= 0) act.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
        }

        static String describe(Intent intent) {
            StringBuilder s = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getShortClassName()
                    : String.valueOf(intent.getAction()));
            if (intent.getData() != null) s.append(" ").append(intent.getData());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) s.append(" ").append(key).append("=").append(extras.get(key));
            }
            return s.toString();
        }

        /** Prints the server's new requests, new toasts, new permission requests and the screen when it changed. */
        void printNews() {
            List<StubServer.Recorded> requests = server.requests();
            for (; printedRequests < requests.size(); printedRequests++) {
                System.out.println("  server got " + compact(requests.get(printedRequests)));
            }
            List<android.widget.Toast> toasts = shadowOf(act.getApplication()).getShownToasts();
            if (toasts.size() > printedToasts) {
                printedToasts = toasts.size();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (Activity a : activities()) {
                ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                if (request != null && !permissionRequests.contains(request)) {
                    System.out.println("  permission request waiting: " + Arrays.toString(request.requestedPermissions) + " by " + a.getClass().getSimpleName());
                }
            }
            List<ShadowAlarmManager.ScheduledAlarm> alarms = ((ShadowAlarmManager) Shadow.extract(act.getSystemService(AlarmManager.class))).getScheduledAlarms();
            if (alarms.size() != alarmCount) {
                alarmCount = alarms.size();
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
                    System.out.println("  alarm set for " + new java.util.Date(alarm.getTriggerAtMs()) + (alarm.getIntervalMs() > 0 ? " every " + alarm.getIntervalMs() / 1000 + " s" : ""));
                }
            }
            List<Notification> notifications = ((ShadowNotificationManager) Shadow.extract(act.getSystemService(NotificationManager.class))).getAllNotifications();
            for (; printedNotifications < notifications.size(); printedNotifications++) {
                Bundle extras = notifications.get(printedNotifications).extras;
                System.out.println("  notification: " + extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            String screen = screen();
            if (!screen.equals(lastScreen)) {
                lastScreen = screen;
                System.out.println("  screen: " + screen);
            }
        }

        static String compact(StubServer.Recorded request) {
            return request.path + " " + request.body;
        }

        List<Activity> activities() {
            List<Activity> list = new ArrayList<>();
            list.add(act);
            for (ActivityController<? extends Activity> c : shown) list.add(c.get());
            return list;
        }

        static List<View> windows() {
            return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(
                    org.robolectric.RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews());
        }

        Object owner(View root) {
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
            String name = owner.getClass().getSimpleName().isEmpty() ? owner.getClass().getName() : owner.getClass().getSimpleName();
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams && owner == root) {
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) root.getLayoutParams();
                name += "@" + p.x + "," + p.y + " " + root.getWidth() + "x" + root.getHeight();
            }
            return name;
        }

        /** Each visible window, top last, with the texts, pages and progress it shows. */
        String screen() {
            StringBuilder s = new StringBuilder();
            for (View root : windows()) {
                if (root.getVisibility() != View.VISIBLE) continue;
                StringBuilder texts = new StringBuilder();
                collect(root, texts);
                String shown = texts.length() > 200 ? texts.substring(0, 200) + "..." : texts.toString();
                s.append(s.length() == 0 ? "" : " | ").append(windowName(root)).append(shown.isEmpty() ? "" : " [" + shown.trim() + "]");
            }
            return s.toString();
        }

        static void collect(View v, StringBuilder out) {
            if (!v.isShown()) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append("; ");
            if (v instanceof WebView) out.append("page ").append(shadowOf((WebView) v).getLastLoadedUrl()).append("; ");
            if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) out.append("progress ").append(((ProgressBar) v).getProgress()).append("; ");
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
