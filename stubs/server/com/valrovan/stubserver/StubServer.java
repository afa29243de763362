// Stand-in for the platform server and the report server (not available here): a small JDK HTTP server on 127.0.0.1.
package com.valrovan.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/*
 * Stand-in for the platform server (/api/...) and the report server (/stat/...) the SDK posts to
 * (FusionSdkContext.serverUrl + path). JDK HTTP server on 127.0.0.1. Every POST gets
 * {"ret":0,"msg":"success","data":{...}}, data computed from the JSON body ("n" = a running counter):
 *   /api/init            open_login 1, open_pay 1, anti_addiction 1, all_log 1,
 *                        alive 60, login_notice "", access_token "at_"+fusion_appid+"_"+n, ip_info = caller's address,
 *                        protocal_version "1", the rest "" or 0
 *   /api/login           uid "u_"+union_uid (else account), account (else union_uid), token "t_"+uid+"_"+time
 *                        (the body's time, else now), is_new_user 1 the first time a uid logs in
 *   /api/order           order_id "o"+n, gold = amount, ext = ext, amount/good_name/cp_order_id echoed,
 *                        check_pay "1" when channel or channel_adver is non-empty, else "0"
 *   /api/order/status    pay_status 0, send_status 0 (nothing is ever paid)
 *   /api/app/update      is_forced_update "0", update_link/title/content ""
 *   /api/online/upload   current_time now (s), online_time = sum of use_time sent for the role, is_allow_online 1,
 *                        type 0, limit_time 0, expire_time 0, cert_msg ""
 *   /api/rebate/activity is_open 1, url = this server's /web/rebate page, tk "tk_"+role_id, type "1", style "redbag", is_show "1"
 *   /api/rebate/check    type echoed; with a tk: is_finish "1" and one reward {id "r"+n, desc, tk}; else "0" and []
 *   /api/rebate/intro    is_open 1      /api/popup/pic  is_show 1, img_url this server's /web/popup.png
 *   /api/redirect        http urls echoed, others (lnSdkUrl://uc/user/bind) -> this server's /web/uc/user/bind
 *   /api/qr/pcLoginCode  pc_login_code n (6 digits)
 *   /api/user/verifyMobile  is_verified 1 when user_id is non-empty, else 0
 *   /api/activate, /api/report/bug, /api/role/collect, /api/qr/verify, /stat/...: {}
 * Unknown path -> ret 404 "no such path"; unreadable JSON -> ret -1. A GET of /web/... gets a small page
 * (an image for .png) for the web views. failNext/setData change answers; every request is recorded.
 */
public class StubServer {

    public static class Recorded {
        public final String path;
        public final JsonObject body; // null when the body was not a JSON object

        Recorded(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> fails = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> overrides = new ConcurrentHashMap<>();
    private final Map<String, Long> onlineTimes = new ConcurrentHashMap<>();
    private final Set<String> users = ConcurrentHashMap.newKeySet();
    private final AtomicInteger counter = new AtomicInteger();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** port 0 = any free port */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    public void clear() {
        requests.clear();
    }

    /** clear(), and drop every setData override and pending failNext */
    public void reset() {
        clear();
        overrides.clear();
        fails.clear();
    }

    public Recorded last(String path) {
        List<Recorded> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) return all.get(i);
        }
        return null;
    }

    public void failNext(String path, int ret, String msg) {
        fails.put(path, error(ret, msg));
    }

    /** Sets one data field of every later answer on path; a null value drops the override. */
    public synchronized void setData(String path, String key, Object value) {
        JsonObject o = overrides.computeIfAbsent(path, k -> new JsonObject());
        if (value == null) o.remove(key);
        else o.add(key, new Gson().toJsonTree(value));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject body = null;
        try {
            JsonElement e = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            if (e.isJsonObject()) body = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // unreadable: body stays null
        }
        requests.add(new Recorded(path, body));
        if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/web/")) {
            send(ex, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", path.endsWith(".png") ? png()
                    : ("<html><body><h3>" + path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer = fails.remove(path);
        if (answer == null && body == null) answer = error(-1, "unreadable JSON");
        if (answer == null) {
            JsonObject data = data(path, body, ex);
            if (data == null) {
                answer = error(404, "no such path");
            } else {
                synchronized (this) {
                    JsonObject o = overrides.get(path);
                    if (o != null) for (Map.Entry<String, JsonElement> e : o.entrySet()) data.add(e.getKey(), e.getValue().deepCopy());
                }
                answer = error(0, "success");
                answer.add("data", data);
            }
        }
        send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject data(String path, JsonObject b, HttpExchange ex) {
        JsonObject d = new JsonObject();
        if (path.startsWith("/stat/")) return d;
        int n = counter.incrementAndGet();
        switch (path) {
            case "/api/activate":
            case "/api/report/bug":
            case "/api/role/collect":
            case "/api/qr/verify":
                return d;
            case "/api/init":
                d.addProperty("open_login", 1);
                d.addProperty("open_pay", 1);
                d.addProperty("anti_addiction", 1);
                d.addProperty("all_log", 1);
                d.addProperty("login_notice", "");
                d.addProperty("alive", 60);
                d.addProperty("access_token", "at_" + s(b, "fusion_appid") + "_" + n);
                for (String k : new String[]{"record_number", "record_number_url", "vertify_key", "h5_url", "protocal_url"}) {
                    d.addProperty(k, "");
                }
                d.addProperty("is_vertify", 0);
                d.addProperty("protocal_version", "1");
                d.addProperty("ip_info", ex.getRemoteAddress().getAddress().getHostAddress());
                return d;
            case "/api/login":
                String uid = s(b, "union_uid").isEmpty() ? s(b, "account") : s(b, "union_uid");
                String time = s(b, "time").isEmpty() ? String.valueOf(System.currentTimeMillis() / 1000) : s(b, "time");
                d.addProperty("uid", "u_" + uid);
                d.addProperty("account", s(b, "account").isEmpty() ? uid : s(b, "account"));
                d.addProperty("token", "t_" + uid + "_" + time);
                d.addProperty("is_new_user", users.add(uid) ? 1 : 0);
                return d;
            case "/api/order":
                d.addProperty("check_pay", s(b, "channel").isEmpty() && s(b, "channel_adver").isEmpty() ? "0" : "1");
                d.addProperty("order_id", "o" + n);
                echo(d, "gold", b, "amount");
                echo(d, "amount", b, "amount");
                echo(d, "ext", b, "ext");
                echo(d, "good_name", b, "good_name");
                echo(d, "cp_order_id", b, "cp_order_id");
                return d;
            case "/api/order/status":
                d.addProperty("pay_status", 0);
                d.addProperty("send_status", 0);
                return d;
            case "/api/app/update":
                d.addProperty("is_forced_update", "0");
                for (String k : new String[]{"update_link", "title", "content"}) d.addProperty(k, "");
                return d;
            case "/api/online/upload":
                long use;
                try {
                    use = Long.parseLong(s(b, "use_time"));
                } catch (NumberFormatException e) {
                    use = 0;
                }
                d.addProperty("current_time", System.currentTimeMillis() / 1000);
                d.addProperty("online_time", onlineTimes.merge(s(b, "server_id") + "/" + s(b, "role_id"), use, Long::sum));
                d.addProperty("limit_time", 0);
                d.addProperty("is_allow_online", 1);
                d.addProperty("cert_msg", "");
                d.addProperty("expire_time", 0L);
                d.addProperty("type", 0);
                return d;
            case "/api/rebate/activity":
                d.addProperty("is_open", 1);
                d.addProperty("url", getUrl() + "/web/rebate?role_id=" + s(b, "role_id") + "&server_id=" + s(b, "server_id"));
                d.addProperty("content", "");
                d.addProperty("is_show", "1");
                d.addProperty("tk", "tk_" + s(b, "role_id"));
                d.addProperty("type", "1");
                d.addProperty("style", "redbag");
                d.addProperty("is_vertical_open", "0");
                return d;
            case "/api/rebate/check":
                JsonArray content = new JsonArray();
                if (!s(b, "tk").isEmpty()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("id", "r" + n);
                    r.addProperty("desc", "reward " + s(b, "type"));
                    r.addProperty("tk", s(b, "tk"));
                    content.add(r);
                }
                d.addProperty("code", "0");
                d.addProperty("is_finish", content.size() > 0 ? "1" : "0");
                echo(d, "type", b, "type");
                d.add("content", content);
                return d;
            case "/api/rebate/intro":
                d.addProperty("is_open", 1);
                return d;
            case "/api/popup/pic":
                d.addProperty("is_show", 1);
                d.addProperty("img_url", getUrl() + "/web/popup.png?role_id=" + s(b, "role_id"));
                d.addProperty("link", getUrl() + "/web/popup");
                return d;
            case "/api/redirect":
                String url = s(b, "url");
                d.addProperty("url", url.startsWith("http") ? url : getUrl() + "/web/" + url.replaceFirst("^\\w+://", ""));
                return d;
            case "/api/qr/pcLoginCode":
                d.addProperty("pc_login_code", String.format("%06d", n));
                return d;
            case "/api/user/verifyMobile":
                d.addProperty("is_verified", s(b, "user_id").isEmpty() ? 0 : 1);
                return d;
            default:
                return null;
        }
    }

    private static String s(JsonObject b, String key) {
        JsonElement e = b.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static void echo(JsonObject d, String key, JsonObject b, String from) {
        JsonElement e = b.get(from);
        d.add(key, e == null || e.isJsonNull() ? new JsonPrimitive("") : e.deepCopy());
    }

    private static JsonObject error(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("msg", msg);
        return o;
    }

    private static byte[] png() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0xCC3333);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.getUrl());
    }
}
