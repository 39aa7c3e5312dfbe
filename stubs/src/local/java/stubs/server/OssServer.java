// Stand-in for the OSS object storage endpoint (a cloud service, not reachable here): a local HTTP server on
// 127.0.0.1 in OSS's path style (/bucket/key). A PUT is accepted only with an Authorization header carrying the
// V1 signature (HMAC-SHA1 of the request's string to sign) made with this server's AccessKey id and secret; the
// object is then stored in memory and answered with its ETag. A GET of a stored object returns it, as a
// public-read bucket does. Refusals answer 403 with OSS's XML error body.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OssServer {
    private final String accessKeyId;
    private final String accessKeySecret;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final List<String> refused = new ArrayList<>();
    private HttpServer server;

    public OssServer(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public OssServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The endpoint to give the OSS client: an IP host makes the SDK use path-style URLs. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The stored object, or null. */
    public byte[] object(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** Paths of the requests refused for their signature. */
    public synchronized List<String> refused() {
        return new ArrayList<>(refused);
    }

    private void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            int slash = path.indexOf('/', 1);
            if (slash < 0 || slash == path.length() - 1) {
                error(ex, 400, "InvalidObjectName", "path-style /bucket/key expected");
                return;
            }
            String stored = path.substring(1);
            if ("PUT".equals(method)) {
                // The Date or x-oss-date value is only signed, never checked for age, unlike OSS,
                // which refuses a request more than 15 minutes off its clock with
                // RequestTimeTooSkewed.
                if (!signatureMatches(ex, method, path)) {
                    synchronized (this) {
                        refused.add(path);
                    }
                    error(ex, 403, "SignatureDoesNotMatch",
                            "The request signature we calculated does not match the signature you provided.");
                    return;
                }
                // A Content-MD5 header is signed but never compared with the body, unlike OSS,
                // which refuses a mismatch with InvalidDigest.
                objects.put(stored, body);
                ex.getResponseHeaders().set("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)) + "\"");
                send(ex, 200, new byte[0]);
            } else if ("GET".equals(method) && objects.containsKey(stored)) {
                send(ex, 200, objects.get(stored));
            } else if ("GET".equals(method)) {
                error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            } else {
                // HEAD, DELETE, POST and the other methods all get 405 here, while OSS serves them
                // on objects.
                error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
            }
        } catch (Exception e) {
            error(ex, 500, "InternalError", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private boolean signatureMatches(HttpExchange ex, String method, String path) throws Exception {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        String date = ex.getRequestHeaders().getFirst("x-oss-date");
        if (date == null) date = ex.getRequestHeaders().getFirst("Date");
        if (authorization == null || date == null) return false;
        StringBuilder toSign = new StringBuilder(method).append('\n')
                .append(header(ex, "Content-MD5")).append('\n')
                .append(header(ex, "Content-Type")).append('\n')
                .append(date).append('\n');
        Map<String, String> ossHeaders = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            String name = h.getKey().toLowerCase();
            if (name.startsWith("x-oss-")) ossHeaders.put(name, String.join(",", h.getValue()).trim());
        }
        for (Map.Entry<String, String> h : ossHeaders.entrySet()) {
            toSign.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        // Only the path is signed, with no query string. OSS also appends sub-resources such as
        // ?acl to the canonical resource, so requests for those are refused here even when their
        // signature would match at OSS.
        toSign.append(path);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(
                mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
        return MessageDigest.isEqual(("OSS " + accessKeyId + ":" + signature).getBytes(StandardCharsets.UTF_8),
                authorization.trim().getBytes(StandardCharsets.UTF_8));
    }

    private static String header(HttpExchange ex, String name) {
        String value = ex.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String requestId = ex.getResponseHeaders().getFirst("x-oss-request-id");
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + code + "</Code>\n  <Message>"
                + message + "</Message>\n  <RequestId>" + requestId + "</RequestId>\n  <HostId>127.0.0.1</HostId>\n</Error>";
        ex.getResponseHeaders().set("Content-Type", "application/xml");
        send(ex, status, xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }
}
