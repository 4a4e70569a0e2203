// Stand-in for the app's backend (a stand-in; not the real service): HTTP, routing and the app's
// reply envelope {code, msg, data, cursor}, plus the chat relay and the object store for uploads.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final State state = new State();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
    private final Map<String, String> objectTypes = new HashMap<String, String>();
    private final List<Map<String, Object>> chat = new ArrayList<Map<String, Object>>();

    /** One request: its params (query and body), its user (by the token header) and a list cursor. */
    static class Req {
        final Map<String, String> p;
        final String token;
        final State.User user;
        String cursor = "";
        String host;

        Req(Map<String, String> p, String token, State.User user) {
            this.p = p;
            this.token = token;
            this.user = user;
        }

        String str(String k) {
            return p.get(k);
        }

        String str(String k, String def) {
            String v = p.get(k);
            return v == null ? def : v;
        }

        String need(String k) {
            String v = p.get(k);
            if (v == null || v.trim().isEmpty()) {
                throw new State.ApiError(1001, "缺少参数 " + k);
            }
            return v.trim();
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(p.get(k).trim());
            } catch (Exception e) {
                return def;
            }
        }

        int needNum(String k) {
            try {
                return Integer.parseInt(need(k));
            } catch (NumberFormatException e) {
                throw new State.ApiError(1001, "参数错误 " + k);
            }
        }

        State.User me() {
            if (user == null) {
                throw new State.ApiError(1012, "请重新登录");
            }
            return user;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        // The default avatars a new user without a photo gets: a blue disc for men, a pink one for women.
        storeAvatar("icon_man", 0x3F7FD0);
        storeAvatar("icon_miss", 0xE0609A);
        http.setExecutor(pool);
        http.start();
        for (State.Voucher v : state.vouchers) {
            System.out.println("coupon code: " + v.code + " (" + v.money + " fen off, from " + v.soule + " fen)");
        }
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] a) throws IOException {
        StubServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    /** The SMS code last made for a number (also printed: the SMS service's stand-in). */
    public String lastCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    /** The exchange codes this server issued (printed at start), each good for one coupon. */
    public List<String> couponCodes() {
        synchronized (state) {
            List<String> codes = new ArrayList<String>();
            for (State.Voucher v : state.vouchers) {
                codes.add(v.code);
            }
            return codes;
        }
    }

    /** The operator's review of a new group: it becomes listed and joinable. */
    public void approveGroup(int gid) {
        synchronized (state) {
            state.group(gid).approved = true;
        }
    }

    /** WeChat pay's billing stand-in leaves orders unpaid; only tests call this. */
    public void markOrderPaid(String orderId) {
        synchronized (state) {
            PayApi.paid(state, state.orders.get(orderId));
        }
    }

    /** Only tests call this: today's check-in day of a group ends now and is settled (fines, shares). */
    public void endToday(int gid) {
        synchronized (state) {
            State.Group g = state.group(gid);
            g.settled = java.time.LocalDate.now();
            state.settleDay(g, g.settled);
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/v4/") || path.startsWith("/chat/") || path.startsWith("/admin/")) {
            Map<String, String> p = params(ex, body);
            if (path.startsWith("/chat/")) {
                synchronized (state) {
                    sendJson(ex, chat(path.substring(6), p));
                }
                return;
            }
            Map<String, Object> env = new java.util.LinkedHashMap<String, Object>();
            synchronized (state) {
                String token = ex.getRequestHeaders().getFirst("token");
                Req r = new Req(p, token, token == null ? null : state.tokens.get(token));
                r.host = ex.getRequestHeaders().getFirst("Host");
                Object data;
                try {
                    state.settle();
                    data = path.startsWith("/admin/") ? admin(path.substring(7), r) : api(path.substring(4), r);
                    if (data == null) {
                        send(ex, 404, "text/plain", ("no such api: " + path).getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    env.put("code", 0);
                    env.put("msg", "success");
                } catch (State.ApiError e) {
                    data = e.data;
                    env.put("code", e.code);
                    env.put("msg", e.getMessage());
                }
                env.put("data", data == null ? "" : data);
                env.put("cursor", r.cursor);
            }
            sendJson(ex, env);
        } else if (path.equals("/agreement.html")) {
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>用户协议</h3><p>使用本应用即表示同意按时打卡、"
                    + "遵守团规，押金与罚金按团规结算。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            objectStore(ex, method, path, body);
        }
    }

    private Object api(String path, Req r) {
        Object data = AccountApi.call(state, path, r);
        if (data == null) {
            data = PayApi.call(state, path, r);
        }
        if (data == null) {
            data = GroupApi.call(state, path, r);
        }
        return data;
    }

    private Object admin(String path, Req r) {
        if (!path.equals("approve")) {
            return null;
        }
        State.Group g = state.group(r.needNum("gid"));
        int cid = r.num("cid", g.cid);
        if (cid == 1 || cid == 2 || cid == 3 || cid == 10) {
            g.cid = cid;
        }
        g.approved = true;
        return g.id;
    }

    // ---- chat relay

    private Map<String, Object> chat(String path, Map<String, String> p) {
        if (path.equals("login")) {
            for (State.User u : state.users.values()) {
                if (u.chatId.equals(p.get("username")) && u.chatPwd.equals(p.get("password"))) {
                    return State.m("code", 0);
                }
            }
            return State.m("code", 1, "msg", "用户名或密码错误");
        }
        if (path.equals("send")) {
            String type = p.get("chatType");
            if (chatUser(p.get("from")) == null || p.get("to") == null
                    || !("single".equals(type) || "group".equals(type) && state.groupByChat(p.get("to")) != null)) {
                return State.m("code", 1, "msg", "无法发送");
            }
            JsonObject attrs = new JsonObject();
            String a = p.get("attrs");
            try {
                if (a != null && !a.trim().isEmpty()) {
                    attrs = JsonParser.parseString(a).getAsJsonObject();
                }
            } catch (RuntimeException e) {
                return State.m("code", 1, "msg", "attrs 不是 JSON 对象");
            }
            long time = System.currentTimeMillis();
            try {
                time = Long.parseLong(p.get("time"));
            } catch (Exception e) {
                // the relay's own time stands in
            }
            chat.add(State.m("seq", chat.size() + 1, "msgId", p.get("msgId"), "from", p.get("from"), "to", p.get("to"),
                    "chatType", type, "type", p.get("type"), "body", p.get("body"), "attrs", attrs, "time", time));
            return State.m("code", 0);
        }
        if (path.equals("poll")) {
            String user = p.get("user");
            long since = 0;
            try {
                since = Long.parseLong(p.get("since"));
            } catch (Exception e) {
                // from the start
            }
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            for (int i = (int) Math.max(0, since); i < chat.size(); i++) {
                Map<String, Object> msg = chat.get(i);
                if (msg.get("from").equals(user) || addressedTo(msg, user)) {
                    out.add(msg);
                }
            }
            return State.m("code", 0, "data", out, "cursor", Math.max(since, chat.size()));
        }
        return State.m("code", 1, "msg", "no such call");
    }

    private State.User chatUser(String chatId) {
        for (State.User u : state.users.values()) {
            if (u.chatId.equals(chatId)) {
                return u;
            }
        }
        return null;
    }

    private boolean addressedTo(Map<String, Object> msg, String user) {
        if ("single".equals(msg.get("chatType"))) {
            return msg.get("to").equals(user);
        }
        State.Group g = state.groupByChat((String) msg.get("to"));
        State.User u = chatUser(user);
        return g != null && u != null && state.member(g.id, u.id) != null;
    }

    // ---- object store (uploads, path-style: /bucket/key; also served at /key, the address the app's
    // public bucket URLs take once api.host replaces their host)

    private void objectStore(HttpExchange ex, String method, String path, byte[] body) throws IOException {
        // Each PUT is stored under any bucket and key with no check of the Authorization header or
        // request signature. A real object store refuses an unsigned write to a bucket that does
        // not allow public writes.
        if (method.equals("PUT")) {
            synchronized (objects) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                for (String key : new String[]{path, path.replaceFirst("^/[^/]+", "")}) {
                    objects.put(key, body);
                    objectTypes.put(key, type == null ? "application/octet-stream" : type);
                }
            }
            ex.getResponseHeaders().set("ETag", etag(body));
            ex.getResponseHeaders().set("x-oss-request-id", State.hex(12).toUpperCase());
            ex.sendResponseHeaders(200, -1);
            return;
        }
        byte[] data;
        String type;
        synchronized (objects) {
            data = objects.get(path);
            type = objectTypes.get(path);
        }
        if (data == null || !(method.equals("GET") || method.equals("HEAD"))) {
            // A missing key gives a 404 with an empty body here. A real object store's GET answers
            // with an XML error document instead.
            send(ex, data == null ? 404 : 405, "text/plain", new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("ETag", etag(data));
        ex.getResponseHeaders().set("x-oss-request-id", State.hex(12).toUpperCase());
        if (method.equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(200, -1);
        } else {
            send(ex, 200, type, data);
        }
    }

    /** A plain placeholder PNG, one solid disc of colour rgb on white, at clock_icon/NAME.png. */
    private void storeAvatar(String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, (x - 32) * (x - 32) + (y - 32) * (y - 32) < 30 * 30 ? rgb : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        for (String key : new String[]{"/sample-bucket/clock_icon/" + name + ".png", "/clock_icon/" + name + ".png"}) {
            objects.put(key, png.toByteArray());
            objectTypes.put(key, "image/png");
        }
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02X", b));
            }
            return sb.append('"').toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- plumbing

    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<String, String>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (type == null || !type.startsWith("multipart/")) {
            form(text, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception e) {
                // a malformed pair is skipped
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(data);
            os.close();
        }
    }
}
