/*
 * Stand-in for the qreminders HTTP backend that the app talks to, for running and testing the
 * app here, where the real backend is not available. All state (accounts, items, pictures,
 * document categories) lives in memory and is lost when the process stops.
 *
 * Every API call is a form POST (application/x-www-form-urlencoded) under /qreminders/ and every
 * reply is a JSON object with "success" "1" or "0" (and "error_message" when a reason is given).
 * Each call must carry token = lowercase hex MD5 of the endpoint's name, as the app computes it.
 * Stored pictures are served by GET /qreminders/images/<item_id>.jpg.
 *
 * Plain HTTP on port 80 and HTTPS on port 443 share one handler. The HTTPS side needs a JKS
 * keystore with password "changeit" (path from args[0] or system property qreminders.keystore).
 *
 * Run: java -cp <classes> qreminders.QRemindersServer /path/to/keystore.jks
 */
package qreminders;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class QRemindersServer {

    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    /** Base of the picture URLs handed out in item_image. */
    static final String IMAGE_BASE = "http://api.example/qreminders/images/";

    /** Endpoint path -> name whose MD5 is the expected token. */
    private static final Map<String, String> TOKEN_NAMES = new HashMap<>();
    static {
        TOKEN_NAMES.put("/qreminders/login", "login");
        TOKEN_NAMES.put("/qreminders/login/forget", "forget");
        TOKEN_NAMES.put("/qreminders/login/changePass", "changePass");
        TOKEN_NAMES.put("/qreminders/login/logout", "logout");
        TOKEN_NAMES.put("/qreminders/Register/newregistration", "register");
        TOKEN_NAMES.put("/qreminders/items", "items");
        TOKEN_NAMES.put("/qreminders/items/edititem", "edititem");
        TOKEN_NAMES.put("/qreminders/items/getitems", "getitems");
        TOKEN_NAMES.put("/qreminders/items/deleteItem", "deleteItem");
        TOKEN_NAMES.put("/qreminders/items/addcat", "addcat");
        TOKEN_NAMES.put("/qreminders/items/getcats", "getcats");
        TOKEN_NAMES.put("/qreminders/items/deletecat", "deletecat");
    }

    static final class User {
        String id, fullname, email, mobile, password, registerType, socialId, machineToken;
        boolean passwordFromForget;
    }

    static final class Item {
        String id, userid, cat, title, date, time, desc, expiry, docType;
        byte[] image;
    }

    static final class Cat {
        String id, userid, name;
    }

    // In-memory state, guarded by LOCK.
    private static final Object LOCK = new Object();
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, Item> items = new LinkedHashMap<>();
    private static final Map<String, Cat> cats = new LinkedHashMap<>();
    private static int nextUserId, nextItemId, nextCatId;
    static { reset(); }

    private static QRemindersServer running;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor;

    private QRemindersServer(HttpServer http, HttpsServer https, ExecutorService executor) {
        this.http = http;
        this.https = https;
        this.executor = executor;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : System.getProperty("qreminders.keystore"));
        System.out.println("qreminders stand-in listening on ports " + HTTP_PORT + " and " + HTTPS_PORT);
    }

    /** Starts the server, or returns the one already running in this JVM. */
    public static synchronized QRemindersServer start(String keystorePath) throws Exception {
        if (running != null) return running;
        if (keystorePath == null) throw new IllegalArgumentException("no keystore path given");
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystorePath)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ExecutorService executor = Executors.newCachedThreadPool();
        HttpHandler handler = QRemindersServer::handle;
        HttpServer http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
        http.createContext("/", handler);
        http.setExecutor(executor);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(HTTPS_PORT), 0);
        } catch (IOException e) {
            http.stop(0);
            executor.shutdown();
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(executor);
        http.start();
        https.start();
        running = new QRemindersServer(http, https, executor);
        return running;
    }

    /** Stops both listeners; a later start() creates a fresh server (state is kept until reset()). */
    public void stop() {
        synchronized (QRemindersServer.class) {
            http.stop(0);
            https.stop(0);
            executor.shutdown();
            if (running == this) running = null;
        }
    }

    /** Forgets all accounts, items, pictures and categories. */
    public static void reset() {
        synchronized (LOCK) {
            users.clear();
            items.clear();
            cats.clear();
            nextUserId = 1;
            nextItemId = 1;
            nextCatId = 1;
        }
    }

    /** The machine_token that the account with this email last sent, or null without such an account. */
    public static String machineToken(String email) {
        synchronized (LOCK) {
            User u = findByEmail(email);
            return u == null ? null : u.machineToken;
        }
    }

    // ---------------------------------------------------------------- request handling

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/qreminders/images/") && "GET".equals(ex.getRequestMethod())) {
                serveImage(ex, path.substring("/qreminders/images/".length()));
                return;
            }
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String name = TOKEN_NAMES.get(path);
            if (name == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "application/json; charset=utf-8", fail("Not found").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply;
            if (!md5Hex(name).equals(p.get("token"))) {
                reply = fail("Invalid token");
            } else {
                synchronized (LOCK) {
                    reply = dispatch(name, p);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String dispatch(String name, Map<String, String> p) {
        switch (name) {
            case "login": return login(p);
            case "forget": return forget(p);
            case "changePass": return changePass(p);
            case "logout": return logout(p);
            case "register": return register(p);
            case "items": return saveItem(p, new Item());
            case "edititem": {
                Item it = items.get(p.get("item_id"));
                if (it == null || !it.userid.equals(p.get("userid"))) return fail("Item not found");
                return saveItem(p, it);
            }
            case "getitems": return getItems(p);
            case "deleteItem": {
                Item it = items.get(p.get("item_id"));
                if (it == null || !it.userid.equals(p.get("userid"))) return fail("Item not found");
                items.remove(it.id);
                return ok();
            }
            case "addcat": {
                Cat c = new Cat();
                c.id = String.valueOf(nextCatId++);
                c.userid = p.get("userid");
                c.name = p.get("doc_cat");
                cats.put(c.id, c);
                return "{\"success\":\"1\",\"cat_id\":" + q(c.id) + "}";
            }
            case "getcats": {
                List<String> list = new ArrayList<>();
                for (Cat c : cats.values()) {
                    if (c.userid.equals(p.get("userid"))) {
                        list.add("{\"cat_id\":" + q(c.id) + ",\"cat_name\":" + q(c.name) + "}");
                    }
                }
                return "{\"success\":\"1\",\"itemslist\":[" + String.join(",", list) + "]}";
            }
            case "deletecat": {
                Cat c = cats.get(p.get("cat_id"));
                if (c == null || !c.userid.equals(p.get("userid"))) return fail("Category not found");
                cats.remove(c.id);
                return ok();
            }
            default: return fail("Not found");
        }
    }

    private static String login(Map<String, String> p) {
        User u = findByEmail(p.get("email"));
        if (u == null || u.password.isEmpty() || !u.password.equals(p.get("password"))) {
            return fail("Invalid email or password");
        }
        u.machineToken = p.get("machine_token");
        return userDetails(u);
    }

    private static String forget(Map<String, String> p) {
        User u = findByEmail(p.get("email"));
        if (u == null) return fail("Email not registered");
        StringBuilder pw = new StringBuilder();
        String chars = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 8; i++) pw.append(chars.charAt(RANDOM.nextInt(chars.length())));
        u.password = pw.toString();
        u.passwordFromForget = true;
        System.out.println("---- mail ----\nTo: " + u.email + "\nSubject: Your new password\n\n"
                + "Your new password is: " + u.password + "\nPlease change it after logging in.\n--------------");
        return ok();
    }

    private static String changePass(Map<String, String> p) {
        User u = users.get(p.get("userid"));
        if (u == null) return fail("User not found");
        if (!u.password.equals(p.get("password"))) return fail("Old password is incorrect");
        u.password = p.get("new_pass");
        u.passwordFromForget = false;
        return ok();
    }

    private static String logout(Map<String, String> p) {
        User u = users.get(p.get("userid"));
        if (u != null && u.machineToken.equals(p.get("machine_token"))) u.machineToken = "";
        return ok();
    }

    private static String register(Map<String, String> p) {
        String email = p.get("email"), type = p.get("register_type"), social = p.get("social_id");
        if (email.isEmpty()) return fail("Email required");
        User u = findByEmail(email);
        if (u != null) {
            if ((type.equals("FB") || type.equals("GP")) && type.equals(u.registerType)
                    && !social.isEmpty() && social.equals(u.socialId)) {
                u.machineToken = p.get("machine_token");
                return userDetails(u);
            }
            return fail("Email already registered");
        }
        u = new User();
        u.id = String.valueOf(nextUserId++);
        u.fullname = p.get("fullname");
        u.email = email;
        u.mobile = p.get("mobile");
        u.password = p.get("password");
        u.registerType = type;
        u.socialId = social;
        u.machineToken = p.get("machine_token");
        users.put(u.id, u);
        return userDetails(u);
    }

    /** Fills an item (new or existing) from the form; an empty image keeps the old picture. */
    private static String saveItem(Map<String, String> p, Item it) {
        byte[] picture = it.image;
        if (!p.get("image").isEmpty()) {
            try {
                picture = Base64.getMimeDecoder().decode(p.get("image"));
            } catch (IllegalArgumentException e) {
                return fail("Invalid image");
            }
        }
        if (it.id == null) {
            it.id = String.valueOf(nextItemId++);
            it.userid = p.get("userid");
            items.put(it.id, it);
        }
        it.cat = p.get("item_cat");
        it.title = p.get("item_title");
        it.date = p.get("item_date");
        it.time = p.get("item_time");
        it.desc = p.get("item_desc");
        it.expiry = p.get("item_expiry");
        it.docType = p.get("doc_type");
        it.image = picture;
        return "{\"success\":\"1\",\"item_id\":" + q(it.id) + "}";
    }

    private static String getItems(Map<String, String> p) {
        List<String> list = new ArrayList<>();
        for (Item it : items.values()) {
            if (!it.userid.equals(p.get("userid"))) continue;
            list.add("{\"item_id\":" + q(it.id) + ",\"userid\":" + q(it.userid) + ",\"item_cat\":" + q(it.cat)
                    + ",\"item_title\":" + q(it.title) + ",\"item_desc\":" + q(it.desc)
                    + ",\"item_date\":" + q(it.date) + ",\"item_time\":" + q(it.time)
                    + ",\"item_expiry\":" + q(it.expiry)
                    + ",\"item_image\":" + q(it.image == null ? "" : IMAGE_BASE + it.id + ".jpg")
                    + ",\"doc_type\":" + q(it.docType) + "}");
        }
        return "{\"success\":\"1\",\"itemslist\":[" + String.join(",", list) + "]}";
    }

    private static void serveImage(HttpExchange ex, String file) throws IOException {
        byte[] picture = null;
        if (file.endsWith(".jpg")) {
            synchronized (LOCK) {
                Item it = items.get(file.substring(0, file.length() - 4));
                if (it != null) picture = it.image;
            }
        }
        if (picture == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "image/jpeg", picture);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static User findByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private static String userDetails(User u) {
        return "{\"success\":\"1\",\"user_details\":[{\"id\":" + q(u.id) + ",\"fullname\":" + q(u.fullname)
                + ",\"email\":" + q(u.email) + ",\"mobile\":" + q(u.mobile)
                + ",\"flag\":" + q(u.passwordFromForget ? "0" : "1") + "}]}";
    }

    private static String ok() {
        return "{\"success\":\"1\"}";
    }

    private static String fail(String message) {
        return "{\"success\":\"0\",\"error_message\":" + q(message) + "}";
    }

    /** A JSON string literal. */
    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** Decodes a urlencoded form; a field that was not sent reads as "". */
    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    static String md5Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
