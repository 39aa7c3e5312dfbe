// Stand-in for the phone NFC reader SDK's auth licence server (dc.nfcauth.example, not reachable):
// a local HTTP server on 127.0.0.1:9080 that takes the auth requests and always refuses them, as the
// licence server does for an app key it does not know.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves /nfcreader/public/auth/validate and /nfcreader/public/auth/validatereader: every request
 * (its body is kept in requests) is answered {"code":"400","message":"授权码无效"}.
 */
public class NfcAuthServer {
    public static final int PORT = 9080;
    public static final String REFUSAL = "授权码无效";

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public NfcAuthServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/nfcreader/public/auth/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                requests.add(exchange.getRequestURI().getPath() + " " + body.toString(StandardCharsets.UTF_8));
            }
            byte[] answer = ("{\"code\":\"400\",\"message\":\"" + REFUSAL + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
