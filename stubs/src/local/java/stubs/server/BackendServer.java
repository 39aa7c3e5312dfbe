// Stand-in for the app's backend (the login, SMS-code, version, auth-code, profile, host-lookup and upload
// services behind api.example, api.service.example, api.buildsite.example and sit-wechat.buildsite.example,
// none of which is reachable): a real HTTP server (com.sun.net.httpserver) on 127.0.0.1 that keeps users,
// issued SMS codes, sessions (Set-Cookie SESSION=...), auth codes, a version record, stored files and the
// host-lookup rows, and answers each request from that state.
//
// loginV1 (api/v1/login): the app encrypts the password with its embedded RSA public key (PKCS#1). This
// stand-in holds NO private key for that public key, so it cannot read the password: it checks that the
// user exists and that the password field is a well-formed 1024-bit RSA block (base64 of exactly 128 bytes
// whose value is below the public key's modulus), and logs the user in on that alone.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Paths (any prefix before them is allowed, so a stored host with a path works too):
 * <ul>
 * <li>POST api/sys/v1/auth/login {username,password} -> {code:200,msg,data:token} | 40001 (password must be
 * changed) | 500 (wrong user or password)</li>
 * <li>POST api/sys/v1/auth/code/send (form cellphone) -> issues a 6-digit code to a registered phone</li>
 * <li>POST api/sys/v1/auth/validCodeLogin (form cellphone, code) -> {code:200,data:token} when the code was
 * issued to that phone (each code works once)</li>
 * <li>GET api/sys/v1/oauth/getAuthCode?appId= (Authorization: token) -> {code:200,data:authCode} | 401</li>
 * <li>GET api/sys/v1/user/profile (Authorization: token) -> {code:200,data:{username,cellphone}} | 401</li>
 * <li>POST login {username,password} -> {code:200,msg,data:{token}} | 40001 | 500</li>
 * <li>POST api/v1/login {userName,password: base64 RSA block} -> {code:"200",message} | "500"</li>
 * <li>GET wechatService/api/v1/project/queryByUserName?userName= -> {code:"200",rows:[{name,serviceUrl}]}</li>
 * <li>GET app-service/app/version/last/{appId} -> {code:"200",data:{number,forceInstall,content,url}},
 * {code:"404"} without a record, {code:"401"} when the request carries a session the server does not know</li>
 * <li>POST upload (multipart) -> stores the file part, {code:"200",message,url} | {code:"400",message}</li>
 * <li>GET files/{name} -> a stored file (uploads, the APK)</li>
 * </ul>
 * Logins answer Set-Cookie "SESSION=token; Path=/"; a session is found from the Authorization header or the
 * Cookie header, with or without the "SESSION=" prefix.
 */
public class BackendServer {

    /** The public key the app encrypts loginV1 passwords with (the server side of it; no private key here). */
    public static final String APP_RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZRb9aQhqxugiLGTgxzlOCbHBAHd6GYD5kEnhS72anKNQ9YG/eZfqA0YbqCwmx1AeRXXf2kRyIYldQRLjhcjBhaNn+NFWjvo0OrGW6/qoO0t3QrK12oF1uvrtmw0NYH1Is8jRVWsSubTdzeit7e4slcexZ1PAiJJJkILD3FXOl2QIDAQAB";
    public static final String COOKIE_NAME = "SESSION";

    /** A request as the server received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** First value of a header (case-insensitive), or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query);
        }
    }

    static class User {
        final String username;
        final String password;
        final String cellphone;
        boolean mustChangePassword;

        User(String username, String password, String cellphone) {
            this.username = username;
            this.password = password;
            this.cellphone = cellphone;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** cellphone -> last issued, unused SMS code */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** token -> user name */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** auth code -> "user name|appId" */
    private final Map<String, String> authCodes = new ConcurrentHashMap<>();
    /** user name -> host rows */
    private final Map<String, List<Map<String, String>>> hostRows = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The plain (non-file) parts of the uploads, by part name; a later upload's part replaces an earlier one. */
    public final Map<String, String> uploadFields = new ConcurrentHashMap<>();
    /** Every request in arrival order. */
    public final List<Received> requests = new CopyOnWriteArrayList<>();

    private volatile Map<String, Object> version;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    // ---- lifecycle ----

    /** Binds 127.0.0.1:port (0 picks a free port); waits up to 20 s while another run holds the port. */
    public BackendServer start(int port) throws IOException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/", usable as the app's host (SetHostUrlActivity / MainApplication hostUrl). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    // ---- state the test or run sets ----

    public BackendServer addUser(String username, String password, String cellphone) {
        users.put(username, new User(username, password, cellphone));
        return this;
    }

    /** The user's next correct password logins answer 40001 (password must be changed). */
    public BackendServer requirePasswordChange(String username) {
        users.get(username).mustChangePassword = true;
        return this;
    }

    /** A host-lookup row for the user name. */
    public BackendServer addHostRow(String userName, String name, String serviceUrl) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("name", name);
        row.put("serviceUrl", serviceUrl);
        hostRows.computeIfAbsent(userName, k -> new CopyOnWriteArrayList<>()).add(row);
        return this;
    }

    /** Stores a file served at /files/{name}. */
    public BackendServer putFile(String name, byte[] data) {
        files.put(name, data);
        return this;
    }

    /**
     * The last-version record. fileName names a stored file (putFile); the answered url is
     * http://{the request's Host}/files/{fileName}. A null fileName answers no url.
     */
    public BackendServer setVersion(String number, int forceInstall, String content, String fileName) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("number", number);
        v.put("forceInstall", forceInstall);
        v.put("content", content);
        v.put("fileName", fileName);
        version = v;
        return this;
    }

    public BackendServer clearVersion() {
        version = null;
        return this;
    }

    /** Makes a live session for the user, as a login would, and returns its token. */
    public String openSession(String username) {
        String token = newToken();
        sessions.put(token, username);
        return token;
    }

    public void expireSession(String token) {
        sessions.remove(stripCookieName(token));
    }

    // ---- what the server holds ----

    /** The code last sent to the phone and not yet used (as the SMS inbox would show it), or null. */
    public String lastSmsCode(String cellphone) {
        return smsCodes.get(cellphone);
    }

    /** The user name of a live session (token with or without "SESSION="), or null. */
    public String sessionUser(String token) {
        return token == null ? null : sessions.get(stripCookieName(token));
    }

    public Map<String, String> authCodes() {
        return Collections.unmodifiableMap(authCodes);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    public List<Received> requestsTo(String pathSuffix) {
        List<Received> list = new ArrayList<>();
        for (Received r : requests) {
            if (r.path.endsWith(pathSuffix)) list.add(r);
        }
        return list;
    }

    // ---- handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] raw = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/");
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            String body = multipart ? "(multipart, " + raw.length + " bytes)" : new String(raw, StandardCharsets.UTF_8);
            Received req = new Received(method, path, query, headers, body);
            requests.add(req);

            if (path.startsWith("/files/") && method.equals("GET")) {
                byte[] data = files.get(path.substring("/files/".length()));
                if (data == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/octet-stream", data);
                }
            } else if (path.endsWith("/api/sys/v1/auth/login") && method.equals("POST")) {
                passwordLogin(ex, json(body), false);
            } else if (path.endsWith("/api/sys/v1/auth/code/send") && method.equals("POST")) {
                sendCode(ex, form(body, query));
            } else if (path.endsWith("/api/sys/v1/auth/validCodeLogin") && method.equals("POST")) {
                codeLogin(ex, form(body, query));
            } else if (path.endsWith("/api/sys/v1/oauth/getAuthCode") && method.equals("GET")) {
                authCode(ex, req, form("", query));
            } else if (path.endsWith("/api/sys/v1/user/profile") && method.equals("GET")) {
                profile(ex, req);
            } else if (path.endsWith("/api/v1/login") && method.equals("POST")) {
                loginV1(ex, json(body));
            } else if (path.endsWith("/wechatService/api/v1/project/queryByUserName") && method.equals("GET")) {
                hostLookup(ex, form("", query));
            } else if (path.contains("/app-service/app/version/last/") && method.equals("GET")) {
                lastVersion(ex, req);
            } else if (path.endsWith("/upload") && method.equals("POST") && multipart) {
                upload(ex, req, contentType, raw);
            } else if (path.endsWith("/login") && method.equals("POST")) {
                passwordLogin(ex, json(body), true);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The screens' password logins: api/sys/v1/auth/login (data is the token) and login (data.token). */
    private void passwordLogin(HttpExchange ex, JsonObject in, boolean tokenObject) throws IOException {
        String username = str(in, "username");
        String password = str(in, "password");
        User user = username == null ? null : users.get(username);
        Map<String, Object> out = new LinkedHashMap<>();
        if (user == null || !user.password.equals(password)) {
            out.put("code", 500);
            out.put("msg", "用户名或密码错误");
        } else if (user.mustChangePassword) {
            out.put("code", 40001);
            out.put("msg", "密码已过期，请修改密码");
        } else {
            String token = openSession(user.username);
            setSessionCookie(ex, token);
            out.put("code", 200);
            out.put("msg", "登录成功");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("token", token);
            out.put("data", tokenObject ? data : token);
        }
        sendJson(ex, out);
    }

    private void sendCode(HttpExchange ex, Map<String, String> form) throws IOException {
        String phone = form.get("cellphone");
        Map<String, Object> out = new LinkedHashMap<>();
        if (phone == null || userByPhone(phone) == null) {
            out.put("code", 500);
            out.put("msg", "手机号未注册");
        } else {
            // Only stores the code for lastSmsCode to read. Unlike a real SMS service, it sends
            // nothing to the phone.
            smsCodes.put(phone, String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
            out.put("code", 200);
            out.put("msg", "发送成功");
        }
        sendJson(ex, out);
    }

    private void codeLogin(HttpExchange ex, Map<String, String> form) throws IOException {
        String phone = form.get("cellphone");
        String code = form.get("code");
        User user = phone == null ? null : userByPhone(phone);
        Map<String, Object> out = new LinkedHashMap<>();
        if (user == null || code == null || !code.equals(smsCodes.get(phone))) {
            out.put("code", 500);
            out.put("msg", "验证码错误");
        } else {
            smsCodes.remove(phone);
            String token = openSession(user.username);
            setSessionCookie(ex, token);
            out.put("code", 200);
            out.put("msg", "登录成功");
            out.put("data", token);
        }
        sendJson(ex, out);
    }

    private void authCode(HttpExchange ex, Received req, Map<String, String> query) throws IOException {
        String user = sessionOf(req);
        Map<String, Object> out = new LinkedHashMap<>();
        if (user == null) {
            out.put("code", 401);
            out.put("msg", "登录过期");
        } else {
            String code = newToken().substring(0, 16);
            authCodes.put(code, user + "|" + query.get("appId"));
            out.put("code", 200);
            out.put("msg", "成功");
            out.put("data", code);
        }
        sendJson(ex, out);
    }

    private void profile(HttpExchange ex, Received req) throws IOException {
        String name = sessionOf(req);
        Map<String, Object> out = new LinkedHashMap<>();
        User user = name == null ? null : users.get(name);
        if (user == null) {
            out.put("code", 401);
            out.put("msg", "登录过期");
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("username", user.username);
            data.put("cellphone", user.cellphone);
            out.put("code", 200);
            out.put("data", data);
        }
        sendJson(ex, out);
    }

    private void loginV1(HttpExchange ex, JsonObject in) throws IOException {
        String userName = str(in, "userName");
        String password = str(in, "password");
        User user = userName == null ? null : users.get(userName);
        Map<String, Object> out = new LinkedHashMap<>();
        if (user == null) {
            out.put("code", "500");
            out.put("message", "用户不存在");
        } else if (!isRsaBlock(password)) {
            out.put("code", "500");
            out.put("message", "密码格式错误");
        } else {
            setSessionCookie(ex, openSession(user.username));
            out.put("code", "200");
            out.put("message", "登录成功");
        }
        sendJson(ex, out);
    }

    private void hostLookup(HttpExchange ex, Map<String, String> query) throws IOException {
        String userName = query.get("userName");
        List<Map<String, String>> rows = userName == null ? null : hostRows.get(userName);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", "200");
        out.put("message", "");
        out.put("rows", rows == null ? new ArrayList<>() : rows);
        sendJson(ex, out);
    }

    private void lastVersion(HttpExchange ex, Received req) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> v = version;
        if (presentedSession(req) != null && sessionOf(req) == null) {
            out.put("code", "401");
            out.put("message", "登录过期");
        } else if (v == null) {
            out.put("code", "404");
            out.put("message", "没有版本记录");
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("number", v.get("number"));
            data.put("forceInstall", v.get("forceInstall"));
            data.put("content", v.get("content"));
            if (v.get("fileName") != null) {
                data.put("url", "http://" + hostOf(req) + "/files/" + v.get("fileName"));
            }
            out.put("code", "200");
            out.put("data", data);
        }
        sendJson(ex, out);
    }

    private void upload(HttpExchange ex, Received req, String contentType, byte[] raw) throws IOException {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        String stored = null;
        if (boundary != null) {
            for (Part part : parseMultipart(raw, boundary)) {
                if (part.filename != null && stored == null) {
                    String name = System.currentTimeMillis() + "_" + part.filename.replaceAll(".*[/\\\\]", "");
                    files.put(name, part.data);
                    stored = name;
                } else if (part.filename == null && part.name != null) {
                    uploadFields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                }
            }
        }
        if (stored == null) {
            out.put("code", "400");
            out.put("message", "没有文件");
        } else {
            out.put("code", "200");
            out.put("message", "上传成功");
            out.put("url", "http://" + hostOf(req) + "/files/" + stored);
        }
        sendJson(ex, out);
    }

    // ---- helpers ----

    static class Part {
        final Map<String, String> disposition = new HashMap<>();
        String name;
        String filename;
        byte[] data;
    }

    /** Splits a multipart body at its boundary; each part keeps its name, filename and bytes. */
    static List<Part> parseMultipart(byte[] raw, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(raw, delim, start);
            if (headerEnd < 0 || next < 0) break;
            Part part = new Part();
            String head = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    for (String item : line.substring(line.indexOf(':') + 1).split(";")) {
                        int eq = item.indexOf('=');
                        if (eq > 0) {
                            part.disposition.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim().replace("\"", ""));
                        }
                    }
                }
            }
            part.name = part.disposition.get("name");
            part.filename = part.disposition.get("filename");
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next boundary
            part.data = java.util.Arrays.copyOfRange(raw, dataStart, Math.max(dataStart, dataEnd));
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** base64 (MIME line breaks allowed) of exactly 128 bytes whose value is below the public key's modulus. */
    static boolean isRsaBlock(String password) {
        if (password == null) return false;
        byte[] block;
        if (!password.replaceAll("\\s", "").matches("[A-Za-z0-9+/]+={0,2}")) return false;
        try {
            block = Base64.getMimeDecoder().decode(password);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (block.length != 128) return false;
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(APP_RSA_PUBLIC_KEY)));
            // Accepts any value below the modulus. Real PKCS#1 decryption would also reject blocks
            // whose padding is malformed.
            return new BigInteger(1, block).compareTo(key.getModulus()) < 0;
        } catch (Exception e) {
            return false;
        }
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.cellphone)) return u;
        }
        return null;
    }

    /** The session token the request presents (Authorization, else the SESSION cookie), or null. */
    private static String presentedSession(Received req) {
        String auth = req.header("Authorization");
        if (auth != null && !auth.trim().isEmpty()) return stripCookieName(auth.trim());
        List<String> cookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : req.headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase("Cookie")) cookies.addAll(e.getValue());
        }
        for (String cookie : cookies) {
            for (String c : cookie.split(";")) {
                c = c.trim();
                if (c.startsWith(COOKIE_NAME + "=") && c.length() > COOKIE_NAME.length() + 1) {
                    return c.substring(COOKIE_NAME.length() + 1);
                }
            }
        }
        return null;
    }

    /** The user of the live session the request presents, or null. */
    private String sessionOf(Received req) {
        String token = presentedSession(req);
        return token == null ? null : sessions.get(token);
    }

    private static String stripCookieName(String token) {
        return token.startsWith(COOKIE_NAME + "=") ? token.substring(COOKIE_NAME.length() + 1) : token;
    }

    private String hostOf(Received req) {
        String host = req.header("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return new BigInteger(1, b).toString(16);
    }

    private static void setSessionCookie(HttpExchange ex, String token) {
        ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + token + "; Path=/; HttpOnly");
    }

    private static JsonObject json(String body) {
        try {
            return new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static Map<String, String> form(String body, String query) {
        Map<String, String> map = new HashMap<>();
        for (String source : new String[]{query, body}) {
            if (source == null || source.isEmpty()) continue;
            for (String pair : source.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private void sendJson(HttpExchange ex, Object out) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        Headers h = ex.getResponseHeaders();
        h.set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            is.transferTo(bytes);
            return bytes.toByteArray();
        }
    }
}
