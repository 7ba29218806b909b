package host;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account and gallery server the app talks to (a sign-in service this machine
 * lacks): the JDK's HTTP server on an ephemeral loopback port, with an in-memory store of accounts,
 * sent codes, tokens, gallery rows and stored objects. It answers the user endpoints, the gallery
 * endpoints, the file and object-storage reads and writes (bucket {@link #BUCKET}), and the push
 * service's account actions, in the JSON keys the app reads; a message pushed to this install
 * reaches the app's push message service. Point the app's server setting at
 * {@link #url()}.
 */
public class AccountServer {
    public static final String BUCKET = "guideir";

    /** One account: its name (phone or e-mail), the password's MD5 as sent, and its profile. */
    public static class Account {
        public final String username;
        public String password;
        public String nickname = "";
        public String portrait = "";

        Account(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last code sent to each phone number or e-mail address. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Gallery rows of each account, by the row's md5. */
    public final Map<String, Map<String, Map<String, Object>>> gallery = new ConcurrentHashMap<>();
    /** Stored objects (gallery files, portraits) by key, e.g. {@code <md5>.jpg}. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Push service: the other devices bound to each account (this install's binding is the push stand-in's). */
    public final Map<String, Set<String>> devices = new ConcurrentHashMap<>();
    /** Push service: each message sent, as {device id, body}. */
    public final List<String[]> pushed = Collections.synchronizedList(new ArrayList<>());

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * By host name: the object storage client reaches an address given as an IP literal by a path
     * that starts with "//", which this HTTP server refuses.
     */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an account as registration would (the password as its MD5 hex, as the app sends it). */
    public Account addAccount(String username, String passwordMd5) {
        Account account = new Account(username, passwordMd5);
        accounts.put(username, account);
        return account;
    }

    /** Adds a gallery row for an account, and its file as an object. */
    public void addFile(String username, Map<String, Object> row, byte[] data) {
        gallery.computeIfAbsent(username, k -> new ConcurrentHashMap<>()).put((String) row.get("md5"), row);
        objects.put(row.get("md5") + "." + row.get("file_ext"), data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(method) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
                p.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/v1/")) {
                json(exchange, api(path.substring(4), p));
            } else if (p.containsKey("Action")) {
                // Any request with an Action parameter is answered without checking an access key
                // or a signature, which the push service's own API requires on every call.
                json(exchange, push(p));
            } else {
                object(exchange, method, path, body, exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> api(String call, Map<String, String> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        String user = tokens.get(p.getOrDefault("token", ""));
        switch (call) {
            case "user/checkcode": {
                String to = p.containsKey("phone") ? p.get("phone") : p.get("email");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(to, code);
                r.put("success", "1");
                r.put("code", code);
                break;
            }
            case "user/checkusername":
                r.put("success", accounts.containsKey(p.get("username")) ? "1" : "0");
                break;
            case "user/registerbyphone":
            case "user/registerbyemail": {
                String name = call.endsWith("phone") ? p.get("phone") : p.get("email");
                boolean ok = name != null && !accounts.containsKey(name) && codeMatches(name, p)
                        && p.get("password") != null && p.get("password").equals(p.get("repassword"));
                if (ok) addAccount(name, p.get("password"));
                r.put("success", ok ? "1" : "0");
                break;
            }
            case "user/resetpassword": {
                Account account = accounts.get(p.get("username"));
                boolean ok = account != null && codeMatches(account.username, p)
                        && p.get("password") != null && p.get("password").equals(p.get("repassword"));
                if (ok) account.password = p.get("password");
                r.put("success", ok ? "1" : "0");
                break;
            }
            case "user/login": {
                Account account = accounts.get(p.getOrDefault("username", ""));
                if (account == null) {
                    r.put("success", "2");
                } else if (!account.password.equals(p.get("password"))) {
                    r.put("success", "0");
                } else {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, account.username);
                    r.put("success", "1");
                    r.put("token", token);
                }
                break;
            }
            case "user/getinfo": {
                Account account = user == null ? null : accounts.get(user);
                r.put("success", account == null ? "0" : "1");
                if (account != null) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("username", account.username);
                    data.put("nickname", account.nickname);
                    data.put("portrait", account.portrait);
                    r.put("data", data);
                }
                break;
            }
            case "gallery/list":
                r.put("success", user == null ? "0" : "1");
                r.put("rows", user == null ? new ArrayList<>()
                        : new ArrayList<>(gallery.getOrDefault(user, Collections.emptyMap()).values()));
                break;
            case "gallery/deletefile": {
                Map<String, Object> row = user == null ? null
                        : gallery.getOrDefault(user, Collections.emptyMap()).remove(p.get("hash"));
                if (row != null) objects.remove(row.get("md5") + "." + row.get("file_ext"));
                r.put("success", row != null ? "1" : "0");
                break;
            }
            case "gallery/addfile": {
                if (user != null) {
                    Map<String, Object> row = new LinkedHashMap<>(p);
                    row.remove("token");
                    gallery.computeIfAbsent(user, k -> new ConcurrentHashMap<>()).put(p.get("md5"), row);
                }
                r.put("success", user != null && p.get("md5") != null ? "1" : "0");
                break;
            }
            default:
                r.put("success", "0");
        }
        return r;
    }

    private boolean codeMatches(String to, Map<String, String> p) {
        String code = codes.get(to);
        return code != null && code.equals(p.get("code"));
    }

    /** The push service's actions: the devices of an account, and a message to one device. */
    private Map<String, Object> push(Map<String, String> p) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("RequestId", UUID.randomUUID().toString());
        if ("QueryDevicesByAccount".equals(p.get("Action"))) {
            Set<String> found = new LinkedHashSet<>(devices.getOrDefault(p.get("Account"), Collections.emptySet()));
            // this install, when the push stand-in has bound the account
            if (p.get("Account") != null && p.get("Account").equals(PushServiceFactory.getBoundAccount())) {
                found.add(PushServiceFactory.getCloudPushService().getDeviceId());
            }
            Map<String, Object> ids = new LinkedHashMap<>();
            ids.put("DeviceId", new ArrayList<>(found));
            r.put("DeviceIds", ids);
        } else if ("PushMessageToAndroid".equals(p.get("Action"))) {
            String device = p.get("TargetValue");
            pushed.add(new String[]{device, p.get("Body")});
            if (PushServiceFactory.getCloudPushService().getDeviceId().equals(device)) deliver(p.get("Title"), p.get("Body"));
            r.put("MessageId", Long.toString(System.nanoTime()));
        }
        return r;
    }

    /** As the push SDK does: starts the app's service that takes push messages (its manifest's RECEIVE filter). */
    private static void deliver(String title, String body) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(AliyunMessageIntentService.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(AliyunMessageIntentService.EXTRA_TYPE, "message")
                .putExtra(AliyunMessageIntentService.EXTRA_TITLE, title)
                .putExtra(AliyunMessageIntentService.EXTRA_CONTENT, body);
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(push, 0)) {
            Intent to = new Intent(push).setClassName(app.getPackageName(), r.serviceInfo.name);
            new Handler(Looper.getMainLooper()).post(() -> app.startService(to));
        }
    }

    /** Bind a device to an account, as the push service does when a device binds it. */
    public void bindDevice(String account, String deviceId) {
        devices.computeIfAbsent(account, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(deviceId);
    }

    /**
     * Files and object storage: /files/get/KEY, /BUCKET/KEY (path style) or /KEY. Reads are public;
     * a write must be signed "OSS TOKEN:SIGNATURE" with a login token.
     */
    private void object(HttpExchange exchange, String method, String path, byte[] body, String auth) throws IOException {
        String key = path.startsWith("/files/get/") ? path.substring(11)
                : path.startsWith("/" + BUCKET + "/") ? path.substring(BUCKET.length() + 2) : path.substring(1);
        if ("PUT".equals(method)) {
            // Only the part between "OSS " and the colon is checked, against the login tokens; the
            // signature after the colon is never verified, whereas object storage recomputes it
            // from the request and its secret key.
            if (auth == null || !auth.startsWith("OSS ") || auth.indexOf(':') < 0
                    || !tokens.containsKey(auth.substring(4, auth.indexOf(':')))) {
                send(exchange, 403, "text/plain", new byte[0]);
                return;
            }
            objects.put(key, body);
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] data = objects.get(key);
        if (data == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = key.endsWith(".jpg") || key.endsWith(".png") ? "image/" + (key.endsWith(".png") ? "png" : "jpeg")
                    : key.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            send(exchange, 200, type, "HEAD".equals(method) ? null : data);
        }
    }

    private void json(HttpExchange exchange, Map<String, Object> reply) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data == null || data.length == 0 ? -1 : data.length);
        if (data != null && data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
