package com.melnoro.mindmaster.view.app_view.show_file;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

import app.net.LocalServer;
import app.util.DeviceState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Shared by the editor tests (CN): the local API server, which also takes the map's upload to the
 * object storage that EditorSession.signInWithStorage names, and the editor left after each test.
 */
public abstract class EditorTestBase {
    /** The last upload of the map's archive to object storage. */
    protected volatile RecordedRequest upload;
    @Rule
    public final LocalServer server = new LocalServer() {
        @Override
        protected MockResponse answer(RecordedRequest request, String line) {
            if (!line.startsWith("PUT /1/Personal/Unname.emmx?OSSAccessKeyId=k")) return super.answer(request, line);
            upload = request;
            return new MockResponse().setHeader("ETag", "\"e9\"");
        }
    };

    @Before
    public void startServer() throws Exception {
        DeviceState.getInstance().isMindMasterG = false;
        server.start();
    }

    /** The editor's bus observers are static: the user leaves the editor before the next test. */
    @After
    public void closeEditor() throws Exception {
        EditorSession.close();
    }
}
