package app.net;

import com.google.gson.Gson;
import com.melnoro.ednet.retrofit.model.userinfo.UserInfoData;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import account.password.ui.UserSession;
import app.agreement.UserInfoStore;
import app.net.client.api.ServiceFactory;
import app.net.url.NetConfig;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The API host of a test: a local server that records each request as "METHOD /path?query" in paths and
 * answers with the reply whose prefix the line starts with, else {"code":0,"status":"success"}.
 * Use: {@code @Rule public final LocalServer server = new LocalServer();} and, in @Before after the
 * flavour line, {@code server.start();}: NetConfig.initNetwork picks hosts and storage by flavour, and a
 * rule's before() would run ahead of @Before, under the Application's Global flavour. The rule shuts it down.
 */
public class LocalServer extends ExternalResource {
    public final MockWebServer mock = new MockWebServer();
    public final List<String> paths = new CopyOnWriteArrayList<>();
    private final List<String[]> replies = new CopyOnWriteArrayList<>();

    /**
     * Answers lines starting with prefix (e.g. "GET /api/user/42/share") with body, or 404 if body is null
     * (reply("", null): 404 to every request); the latest reply that fits a line wins.
     */
    public LocalServer reply(String prefix, String body) {
        replies.add(0, new String[]{prefix, body});
        return this;
    }

    /** The answer to a request; a test overrides it for answers that are not fixed text. */
    protected MockResponse answer(RecordedRequest request, String line) {
        for (String[] reply : replies) {
            if (line.startsWith(reply[0])) {
                return reply[1] == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(reply[1]);
            }
        }
        return new MockResponse().setBody("{\"code\":0,\"status\":\"success\"}");
    }

    /** Starts the server and points every API host at it. */
    public void start() throws IOException {
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String line = request.getMethod() + " " + request.getPath();
                paths.add(line);
                return answer(request, line);
            }
        });
        mock.start();
        System.setProperty("api.host", mock.url("/").toString().replaceAll("/$", ""));
        NetConfig.initNetwork(RuntimeEnvironment.getApplication(), false);
        ServiceFactory.clearCache();
    }

    /** Signs the user in as the login success path stores it. */
    public void signIn(int userId, String token) {
        signIn(userId, token, 1);
    }

    /**
     * Signs the user in as the login success path stores it, with the login type given (2 password, 4 WeChat).
     * The server answers the user's basic profile and takes this device, which the home page fetches and
     * adds for a signed-in user (a reply without data, or a refused device, ends the session); replies
     * given after this call win.
     */
    public void signIn(int userId, String token, int loginType) {
        reply("GET /api/user/" + userId + "/basic", "{\"code\":0,\"status\":\"success\",\"data\":{\"user_id\":" + userId + "}}");
        reply("POST /api/user/" + userId + "/device", "{\"status\":\"success\",\"data\":{}}");
        UserInfoData user = new UserInfoData();
        user.userId = userId;
        user.token = token;
        UserInfoStore.saveUserInfo(user);
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, loginType);
    }

    /**
     * Signs in the user of the profile JSON, stored as the user-info request stores it (off the main
     * thread: it writes the database), with the login type given.
     */
    public void signIn(String userJson, int loginType) throws InterruptedException {
        Thread store = new Thread(() -> UserInfoStore.applyUserInfo(new Gson().fromJson(userJson, UserInfoData.class), true));
        store.start();
        store.join();
        UserSession.getInstance().updateLoginState(RuntimeEnvironment.getApplication(), 1, loginType);
    }

    /** Whether a request line starting with prefix has come. */
    public boolean got(String prefix) {
        return paths.stream().anyMatch(p -> p.startsWith(prefix));
    }

    /** Waits (at most 30 s) until a request line starting with prefix has come. */
    public void waitFor(String prefix) throws InterruptedException {
        waitUntil(() -> got(prefix));
    }

    /**
     * Idles the main looper in 100 ms steps until done holds, at most 300 steps (30 s: a shared CI
     * machine can be slow).
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void after() {
        try {
            mock.shutdown();
        } catch (IOException ignored) {
        }
    }
}
