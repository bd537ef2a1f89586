// Backend stand-in: a small in-memory replacement of the app's server (seed from /backend/seed.json).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {

    static class Pos { String pos, currentTime; }
    static class Cert { List<String> sendman; String car; }
    static class Store { String id, name, address, user_name, mobile; }
    static class Item { String id, title, content, post_title, slide_pic; }

    static class User {
        String id, user_login, user_pass, user_name, user_cate, mobile, store_id, user_status;
        List<Pos> positions = new ArrayList<>();
    }

    static class Order {
        String order_id, order_code, store_id, driver_id, send_time, receive_time, receive_name, cars_num;
        String score, box_receive, box_return, plate_receive, plate_return, service_assess, send_assess;
        List<Pos> position = new ArrayList<>();
        Cert cert_image;
    }

    static class Seed {
        List<Store> stores;
        List<User> users;
        List<Order> orders;
        List<Item> messages, slides, channels;
        Map<String, String> about;
    }

    private static final List<String> PUBLIC = Arrays.asList("/App/User/login", "/App/Index/slide",
            "/App/Index/nav", "/App/Index/detail", "/App/Index/guangDetail");
    private static final List<String> PRIVATE = Arrays.asList("/App/About/about", "/App/Order/orderList",
            "/App/Order/historyOrder", "/App/Order/orderDetail", "/App/Order/historyOrderDetail",
            "/App/Order/receiveGood", "/App/Order/logistics", "/App/Order/postition", "/App/User/myShopMem",
            "/App/User/addMem", "/App/User/setMemPwd", "/App/User/closeMem", "/App/User/startMem",
            "/App/User/updatePwd", "/App/Suggest/suggest", "/App/Msg/msgList", "/App/Msg/msgDetail");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Seed db;
    private final File downloadDir;
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, Object>> suggestions = new ArrayList<>();
    private HttpServer server;
    private ExecutorService pool;

    private BackendServer(File downloadDir) throws IOException {
        this.downloadDir = downloadDir;
        InputStream in = Objects.requireNonNull(BackendServer.class.getResourceAsStream("/backend/seed.json"));
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            // Users, orders, messages and the rest are read once from the seed resource and
            // changed only in memory, so logins, tokens, sign-offs, positions and new clerks last
            // only as long as this instance.
            db = gson.fromJson(reader, Seed.class);
        }
    }

    public static BackendServer start(File downloadDir) throws IOException {
        BackendServer b = new BackendServer(downloadDir);
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        b.server.createContext("/", b);
        b.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        b.server.setExecutor(b.pool);
        b.server.start();
        // Points the JVM-wide http.proxyHost and http.proxyPort at this loopback server, so
        // plain-HTTP connections in this process that honour those properties reach it whatever
        // host they name; a real server has no such hold on its clients, and stop() clears both
        // properties again.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(b.getPort()));
        return b;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/download/")) {
                download(ex, path.substring("/download/".length()));
            } else if (path.startsWith("/Uploads/") && (path.endsWith(".png") || path.endsWith(".jpg"))) {
                // Any .png or .jpg path under /Uploads/ gets a generated 16×16 one-colour PNG,
                // whether or not such an upload exists; a .jpg name still gets PNG bytes typed
                // image/png.
                send(ex, 200, "image/png", picture(path));
            } else {
                Map<String, String> p = params(ex);
                Object answer;
                synchronized (this) {
                    answer = api(path, p);
                }
                if (answer == null) {
                    send(ex, 404, "text/plain", "Not Found");
                } else if (answer instanceof String) {
                    send(ex, 200, "text/html", (String) answer);
                } else {
                    send(ex, 200, "application/json", gson.toJson(answer));
                }
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e));
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    // ---- the API ----

    private Object api(String path, Map<String, String> p) {
        if (!PUBLIC.contains(path) && !PRIVATE.contains(path)) {
            return null;
        }
        User u = null;
        if (p.containsKey("token") || PRIVATE.contains(path)) {
            String id = tokens.get(p.get("token"));
            u = id == null ? null : user(id);
            if (u == null || !"1".equals(u.user_status)) {
                return fail(u == null ? "登录已失效，请重新登录" : "该账号已被禁用");
            }
        }
        switch (path) {
            case "/App/User/login":
                return login(p.get("user_login"), p.get("user_pass"));
            case "/App/Index/slide":
                return ok("获取成功", db.slides.stream()
                        .map(s -> map("id", s.id, "slide_pic", s.slide_pic, "post_title", s.post_title)).toList());
            case "/App/Index/nav":
                return ok("获取成功", db.channels.stream()
                        .map(c -> map("id", c.id, "post_title", c.post_title)).toList());
            case "/App/Index/detail":
                Item c = find(db.channels, x -> x.id, p.get("id"));
                return c == null ? fail("内容不存在")
                        : ok("获取成功", map("title", c.post_title, "content", c.content));
            case "/App/Index/guangDetail":
                Item g = find(db.channels, x -> x.id, p.get("id"));
                return g == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + g.post_title
                        + "</title></head><body>" + g.content + "</body></html>";
            case "/App/About/about":
                return ok("获取成功", db.about);
            case "/App/Order/orderList":
                return ok("获取成功", page(orders(u, false), p));
            case "/App/Order/historyOrder":
                return ok("获取成功", page(orders(u, true), p));
            case "/App/Order/orderDetail":
            case "/App/Order/historyOrderDetail":
                Order o = find(db.orders, x -> x.order_id, p.get("order_id"));
                boolean his = path.endsWith("historyOrderDetail");
                if (o == null || !mine(u, o) || his != (o.receive_time != null)) {
                    return fail("订单不存在");
                }
                return ok("获取成功", detail(o));
            case "/App/Order/receiveGood":
                return receive(u, p);
            case "/App/Order/logistics":
                return isDriver(u) ? ok("获取成功", u.positions) : fail("只有配送员可以查看位置");
            case "/App/Order/postition":
                return position(u, trim(p.get("pos")));
            case "/App/Msg/msgList":
                return ok("获取成功", page(db.messages.stream().sorted((a, b) -> number(b.id, 0) - number(a.id, 0))
                        .map(m -> map("id", m.id, "title", m.title)).toList(), p));
            case "/App/Msg/msgDetail":
                Item m = find(db.messages, x -> x.id, p.get("id"));
                return m == null ? fail("消息不存在")
                        : ok("获取成功", map("title", m.title, "content", m.content));
            case "/App/Suggest/suggest":
                String content = trim(p.get("content"));
                if (content.isEmpty()) {
                    return fail("请输入反馈内容");
                }
                suggestions.add(map("user_id", u.id, "content", content, "time", now()));
                return ok("提交成功，感谢您的反馈", null);
            case "/App/User/updatePwd":
                return updatePwd(u, p.get("old_pass"), trim(p.get("new_pass")), trim(p.get("renew_pass")));
            default:
                return members(u, path, p);
        }
    }

    private Object login(String login, String pass) {
        if (trim(login).isEmpty() || trim(pass).isEmpty()) {
            return fail("请输入用户名和密码");
        }
        User u = find(db.users, x -> x.user_login, login);
        if (u == null) {
            return fail("用户不存在");
        }
        if (!u.user_pass.equals(pass)) {
            return fail("密码错误");
        }
        if (!"1".equals(u.user_status)) {
            return fail("该账号已被禁用");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        Store s = find(db.stores, x -> x.id, nz(u.store_id));
        return ok("登录成功", map("id", u.id, "user_login", u.user_login, "user_name", u.user_name,
                "user_cate", u.user_cate, "mobile", u.mobile, "token", token, "store_name", s == null ? "" : s.name));
    }

    private List<Map<String, Object>> orders(User u, boolean received) {
        return db.orders.stream().filter(o -> mine(u, o) && received == (o.receive_time != null)).sorted((a, b) -> {
            int c = received ? b.receive_time.compareTo(a.receive_time) : b.send_time.compareTo(a.send_time);
            return c != 0 ? c : number(b.order_id, 0) - number(a.order_id, 0);
        }).map(o -> map("order_id", o.order_id, "order_code", o.order_code, "send_time", o.send_time,
                "receive_time", nz(o.receive_time))).toList();
    }

    private Map<String, Object> detail(Order o) {
        User d = user(o.driver_id);
        Store s = find(db.stores, x -> x.id, o.store_id);
        return map("order_id", o.order_id, "order_code", o.order_code, "send_time", o.send_time,
                "receive_time", nz(o.receive_time), "sendname", d.user_name, "sendmobile", d.mobile,
                "cars_num", o.cars_num, "name", s.name, "address", s.address, "user_name", s.user_name,
                "mobile", s.mobile, "receive_name", nz(o.receive_name), "send_assess", nz(o.send_assess),
                "service_assess", nz(o.service_assess), "score", nz(o.score), "box_receive", nz(o.box_receive),
                "box_return", nz(o.box_return), "plate_receive", nz(o.plate_receive),
                "plate_return", nz(o.plate_return), "position", o.position, "cert_image", o.cert_image);
    }

    private Object receive(User u, Map<String, String> p) {
        if (!Arrays.asList("0", "2", "3", "4").contains(u.user_cate)) {
            return fail("只有门店可以签收订单");
        }
        Order o = find(db.orders, x -> x.order_code, p.get("order_code"));
        if (o == null || !mine(u, o)) {
            return fail("订单不存在");
        }
        if (o.receive_time != null) {
            return fail("该订单已签收，请勿重复操作");
        }
        String[] keys = {"box_receive", "box_return", "plate_receive", "plate_return"};
        for (String k : keys) {
            if (!trim(p.get(k)).matches("\\d{1,6}")) {
                return fail("请填写正确的物流箱数和托盘数");
            }
        }
        String score = trim(p.get("score"));
        if (!score.matches("[0-5]")) {
            return fail("评分有误");
        }
        o.score = score;
        o.box_receive = trim(p.get(keys[0]));
        o.box_return = trim(p.get(keys[1]));
        o.plate_receive = trim(p.get(keys[2]));
        o.plate_return = trim(p.get(keys[3]));
        o.service_assess = trim(p.get("service_assess"));
        o.send_assess = trim(p.get("send_assess"));
        o.receive_name = u.user_name;
        o.receive_time = now();
        return ok("签收成功", null);
    }

    private Object position(User u, String text) {
        if (!isDriver(u)) {
            return fail("只有配送员可以上报位置");
        }
        if (text.isEmpty()) {
            return fail("请输入新位置");
        }
        Pos pos = new Pos();
        pos.pos = text;
        pos.currentTime = now();
        u.positions.add(0, pos);
        for (Order o : db.orders) {
            if (u.id.equals(o.driver_id) && o.receive_time == null) {
                o.position.add(0, pos);
            }
        }
        return ok("位置上报成功", null);
    }

    private Object updatePwd(User u, String oldPass, String newPass, String renew) {
        if (trim(oldPass).isEmpty() || newPass.isEmpty() || renew.isEmpty()) {
            return fail("请填写完整信息");
        }
        if (!u.user_pass.equals(oldPass)) {
            return fail("原密码错误");
        }
        if (!newPass.equals(renew)) {
            return fail("两次输入的新密码不一致");
        }
        u.user_pass = newPass;
        return ok("密码修改成功", null);
    }

    private Object members(User u, String path, Map<String, String> p) {
        if (!Arrays.asList("0", "2", "4").contains(u.user_cate)) {
            return fail("只有店主可以管理店员");
        }
        if (path.equals("/App/User/myShopMem")) {
            return ok("获取成功", db.users.stream().filter(x -> isClerkOf(x, u)).map(x -> map("id", x.id,
                    "user_name", x.user_name, "user_login", x.user_login, "user_status", x.user_status)).toList());
        }
        if (path.equals("/App/User/addMem")) {
            String name = trim(p.get("user_name"));
            String login = trim(p.get("user_login"));
            String pass = trim(p.get("user_pass"));
            if (name.isEmpty() || login.isEmpty() || pass.isEmpty()) {
                return fail("请填写完整信息");
            }
            int max = 0;
            for (User x : db.users) {
                if (x.user_login.equals(login)) {
                    return fail("该账号已存在");
                }
                max = Math.max(max, Integer.parseInt(x.id));
            }
            User c = gson.fromJson(gson.toJson(map("id", String.valueOf(max + 1), "user_login", login,
                    "user_pass", pass, "user_name", name, "user_cate", "3", "mobile", "", "store_id", u.store_id,
                    "user_status", "1")), User.class);
            db.users.add(c);
            return ok("添加成功", map("id", c.id));
        }
        User c = user(p.get("id"));
        if (c == null || !isClerkOf(c, u)) {
            return fail("店员不存在");
        }
        if (path.equals("/App/User/setMemPwd")) {
            if (trim(p.get("user_pass")).isEmpty()) {
                return fail("请输入密码");
            }
            c.user_pass = trim(p.get("user_pass"));
            return ok("密码设置成功", null);
        }
        c.user_status = path.equals("/App/User/startMem") ? "1" : "0";
        return ok("1".equals(c.user_status) ? "启用成功" : "已禁用该店员", null);
    }

    // ---- data helpers ----

    private static <T> T find(List<T> list, Function<T, String> key, String value) {
        for (T x : list) {
            if (key.apply(x).equals(trim(value))) {
                return x;
            }
        }
        return null;
    }

    private User user(String id) {
        return find(db.users, x -> x.id, id);
    }

    private static boolean isDriver(User u) {
        return "1".equals(u.user_cate);
    }

    private static boolean isClerkOf(User c, User owner) {
        return "3".equals(c.user_cate) && owner.store_id != null && owner.store_id.equals(c.store_id);
    }

    private static boolean mine(User u, Order o) {
        return isDriver(u) ? u.id.equals(o.driver_id) : u.store_id != null && u.store_id.equals(o.store_id);
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Map<String, String> p) {
        int page = Math.max(1, number(p.get("page"), 1));
        int num = Math.max(1, number(p.get("num"), 10));
        int from = (int) Math.min(all.size(), (long) (page - 1) * num);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) page * num)));
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(String msg, Object result) {
        return map("code", 1, "msg", msg, "result", result);
    }

    private static Map<String, Object> fail(String msg) {
        return map("code", 0, "msg", msg, "result", null);
    }

    // ---- HTTP helpers ----

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        int[] pixels = new int[16 * 16];
        Arrays.fill(pixels, rgb);
        img.setRGB(0, 0, 16, 16, pixels, 0, 16);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private void download(HttpExchange ex, String raw) throws IOException {
        String name = URLDecoder.decode(raw, StandardCharsets.UTF_8);
        File f = downloadDir == null || name.isEmpty() || name.contains("/") || name.contains("\\")
                || name.startsWith(".") ? null : new File(downloadDir, name);
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "Not Found");
            return;
        }
        long len = f.length();
        long start = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (range != null && range.matches("bytes=\\d+-")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (start >= len) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (len - 1) + "/" + len);
            ex.sendResponseHeaders(206, len - start);
        } else {
            ex.sendResponseHeaders(200, len == 0 ? -1 : len);
        }
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(start);
            in.transferTo(out);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
