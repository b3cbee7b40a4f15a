package ai.chat.ui;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melnoro.mindmaster.view.app_view.show_file.EditorSession;
import com.melnoro.mindmaster.view.app_view.show_file.aigc.GeneratedTextActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import account.password.ui.UserSession;
import app.net.LocalServer;
import app.util.DeviceState;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Shared by the AI tool tests: a local server answering the points balance and the AI socket, and the tool page host. */
public abstract class AiServerTest {
    /** The paths (without method) the server got. */
    protected final List<String> paths = new CopyOnWriteArrayList<>();
    /** Points balance the server reports for the user. */
    protected int balance;
    /** Frames the AI socket sends once it opens. */
    protected String[] frames = {};
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            AiServerTest.this.paths.add(request.getPath());
            if (line.contains("/points")) {
                return new MockResponse().setBody("{\"status\":\"success\",\"data\":{\"total\":50,\"balance\":" + balance + "}}");
            }
            if (line.contains("ai/gpt/chat")) {
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        sockets.add(webSocket);
                        // A model takes a moment before its first words.
                        try { Thread.sleep(300); } catch (InterruptedException ignored) { }
                        for (String f : frames) webSocket.send(f);
                    }
                });
            }
            return super.answer(request, line);
        }
    };

    @Before
    public void startServer() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        AIRemindDialog.sShowing = false;
        // The profile was refreshed once (the Mine page clears this flag); otherwise the prompt closes itself on resume.
        UserSession.needInfoRefresh = false;
        server.start();
    }

    @After
    public void closeSockets() {
        // The editor's bus observers are static: a test that opened the editor leaves it.
        EditorSession.close();
        for (WebSocket ws : sockets) ws.close(1000, null);
    }

    /** A text frame of the AI socket, or the end frame with the points it cost. */
    protected static String frame(String text) {
        return "{\"id\":\"c7\",\"finish\":false,\"text\":\"" + text + "\",\"type\":0}";
    }

    protected static String endFrame(int point) {
        return "{\"id\":\"c7\",\"finish\":true,\"text\":\"\",\"type\":0,\"point\":" + point + "}";
    }

    /** The server sends a frame on the AI socket now, once the socket is open. */
    protected void send(String frame) throws Exception {
        waitUntil(() -> !sockets.isEmpty());
        for (WebSocket ws : sockets) ws.send(frame);
    }

    protected static void waitUntil(BooleanSupplier done) throws Exception {
        LocalServer.waitUntil(done);
    }

    /** Opens GeneratedTextActivity for a tool type, as AiRouter.openGeneratedText* does, and returns its page. */
    protected static <T extends Fragment> T openTool(int type, Class<T> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneratedTextActivity.class).putExtra("type", type);
        GeneratedTextActivity activity = Robolectric.buildActivity(GeneratedTextActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        assertNotNull(page.getSimpleName(), null);
        return null;
    }
}
