/*
 * Tests the network layer against a local BackendServer. It covers how BaseSubscriber turns each
 * failure into a toast, which headers the interceptors send and how they store the session cookie,
 * and how ProgressRequestBody reports progress when written more than once. Each test starts a
 * server with one user, clears the app's token, and stops the server afterwards.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvenex.fzpt.R;
import com.alvenex.zhangjinggao.application.MainApplication;
import com.alvenex.zhangjinggao.bean.LoginResponse;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetLayerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0).addUser("bob", "pw", "13900000002");
        // Clears any token left by an earlier test, so every test starts without a session token.
        MainApplication.getInstance().setToken("");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void baseSubscriberMapsEachFailureToItsToast() {
        List<Object> delivered = new ArrayList<>();
        BaseSubscriber<String> subscriber = new BaseSubscriber<String>() {
            @Override
            public void onSuccess(String value) {
                delivered.add(String.valueOf(value));
            }
        };
        android.content.Context app = RuntimeEnvironment.getApplication();

        // Each failure is checked against the latest toast right after it. HTTP errors, failed
        // connections, timed-out connections, JSON parse errors and any other exception each have
        // their own string, while ServerException shows its own message.
        subscriber.onError(new retrofit2.HttpException(retrofit2.Response.error(500,
                okhttp3.ResponseBody.create(null, ""))));
        assertEquals(app.getString(R.string.bad_network), ShadowToast.getTextOfLatestToast());
        subscriber.onError(new ConnectException());
        assertEquals(app.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
        subscriber.onError(new SocketTimeoutException());
        assertEquals(app.getString(R.string.connect_timeout), ShadowToast.getTextOfLatestToast());
        subscriber.onError(new com.google.gson.JsonSyntaxException("bad"));
        assertEquals(app.getString(R.string.parse_error), ShadowToast.getTextOfLatestToast());
        subscriber.onError(new ServerException("服务器维护中"));
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
        subscriber.onError(new IllegalStateException());
        assertEquals(app.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());

        int toasts = ShadowToast.shownToastCount();
        // MissingDataException shows no toast, so the count stays the same.
        subscriber.onError(new MissingDataException());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The first value onSuccess received was null, which String.valueOf turned into the text
        // null.
        assertEquals("null", delivered.get(0));
    }

    @Test
    public void headerInterceptorSendsStoredCookieAndSessionInterceptorKeepsFirstSetCookie() {
        // The header interceptor is expected to send this stored cookie from the config
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("cookie", "SESSION=stored").commit();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                "{\"userName\":\"bob\",\"password\":\"x\"}");

        LoginResponse response = ApiClient.getServiceForUrl(server.baseUrl()).loginV1(body).blockingFirst();

        // The password x is refused with code 500, and the stored token gives the server no
        // session.
        assertEquals("500", response.getCode());
        BackendServer.Received sent = server.requestsTo("/api/v1/login").get(0);
        assertEquals("SESSION=stored", sent.header("Cookie"));
        assertEquals("4", sent.header("ClientType"));
        assertEquals("UTF-8", sent.header("charset"));
        assertNull(server.sessionUser(MainApplication.getInstance().getToken()));

        // A login that sets a cookie: the interceptor keeps its value up to the first ';'.
        String block = android.util.Base64.encodeToString(new byte[128], android.util.Base64.DEFAULT);
        // Base64.DEFAULT wraps lines, so the 172-character encoding of 128 bytes contains
        // newlines; they are escaped to keep the JSON string valid.
        RequestBody ok = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                "{\"userName\":\"bob\",\"password\":\"" + block.replace("\n", "\\n") + "\"}");
        assertEquals("200", ApiClient.getServiceForUrl(server.baseUrl()).loginV1(ok).blockingFirst().getCode());
        String token = MainApplication.getInstance().getToken();
        // The interceptor keeps only the first cookie's name=value part, and the server recognises
        // it as bob's session.
        assertTrue(token.startsWith("SESSION=") && !token.contains(";"));
        assertEquals("bob", server.sessionUser(token));
    }

    @Test
    public void progressBodyWrittenAgainGoesToTheNewSinkAndCountsFromZero() throws Exception {
        List<String> reported = new ArrayList<>();
        // The callback only records each progress report in the form progress/total.
        ProgressRequestBody<Object> body = new ProgressRequestBody<>(
                RequestBody.create(MediaType.parse("text/plain"), "hello"), new ProgressCallback<Object>() {
                    @Override public void onProgress(long total, long progress) { reported.add(progress + "/" + total); }
                    @Override public void onSuccess(retrofit2.Call<Object> call, retrofit2.Response<Object> response) {}
                    @Override public void onFailure(retrofit2.Call<Object> call, Throwable t) {}
                });

        // Writing twice into fresh buffers: each must get all five bytes and each pass must count
        // from zero, so both report 5/5; a counter kept across passes would report 10/5 the second
        // time.
        for (int send = 0; send < 2; send++) {
            okio.Buffer received = new okio.Buffer();
            // a buffered sink over the connection, as okhttp hands over for each send
            body.writeTo(okio.Okio.buffer((okio.Sink) received));
            assertEquals("hello", received.readUtf8());
        }
        assertEquals(List.of("5/5", "5/5"), reported);
    }
}
