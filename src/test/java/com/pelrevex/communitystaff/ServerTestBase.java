package com.pelrevex.communitystaff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;

/**
 * A MockWebServer stands in for the staff server; the staff.api setting points the app at it.
 */
public abstract class ServerTestBase {

    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
        server = new MockWebServer();
        server.start();
        System.setProperty("staff.api", server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Queues a successful answer with this data object. */
    protected void answer(String data) {
        server.enqueue(new MockResponse().setBody("{\"error\":\"0\",\"message\":\"\",\"data\":" + data + "}"));
    }

    /** Queues a server error with this message. */
    protected void refuse(String message) {
        server.enqueue(new MockResponse().setBody("{\"error\":\"1\",\"message\":\"" + message + "\",\"data\":{}}"));
    }

    /** Queues a dropped connection. */
    protected void drop() {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
    }

    /** Asserts the next request's path and body. */
    protected void expectRequest(String path, String body) throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no request for " + path, request);
        assertEquals("/" + path, request.getPath());
        assertEquals(body, request.getBody().readUtf8());
    }

    /** Asserts that no request arrives. */
    protected void expectNoRequest() throws InterruptedException {
        int before = server.getRequestCount();
        Thread.sleep(300);
        assertEquals(before, server.getRequestCount());
    }

    /** The window whose snackbars the tests read; each test sets it once its screen runs. */
    protected View window;
    /** Every snackbar text shown in window while waiting. */
    private final Set<String> snackbars = new HashSet<>();

    /**
     * Runs the main looper, its clock going on, until the condition holds, as answers arrive from
     * the network.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (window != null) {
                collect(window);
            }
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 5 s; snackbars seen: " + snackbars);
            }
            Thread.sleep(10);
        }
    }

    /** Waits until a snackbar in window has shown the text. */
    protected void waitForSnackbar(String text) throws InterruptedException {
        waitFor(() -> snackbars.contains(text));
    }

    private void collect(View view) {
        if (view instanceof TextView && view.getId() == R.id.snackbar_text) {
            snackbars.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
