package com.galdenor.dukacare;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Instant;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Base of the app's tests: the app's URLs stay as written and reach the stand-in server
 * (stubs/src/stubserver) through the JVM's proxy settings; https through its keytool certificate.
 * The server starts once per JVM on a free port (or is the one -Dstub.proxy=host:port names) and
 * goes back to its seed before each test. Times are read with Instant: Robolectric fakes the clock.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The seeded activated retailer (stubs/seed.json) and the access token the server issues for it. */
    protected static final String RETAILER_ID = "1", PHONE = "+254711000001", TOKEN = "tok-retailer-1-5f2a9c";

    protected static StubServer server;

    @Before
    public void useStubServer() throws IOException {
        // Robolectric may load this class more than once (one sandbox per configuration): a later copy
        // talks to the server the first one started, whose address it finds in stub.proxy.
        if (server == null) {
            String proxy = System.getProperty("stub.proxy", "");
            if (proxy.isEmpty()) {
                server = StubServer.start(0);
                System.setProperty("stub.proxy", "127.0.0.1:" + server.port());
            } else {
                server = StubServer.connect(proxy);
            }
        }
        String proxy = System.getProperty("stub.proxy");
        String host = proxy.substring(0, proxy.lastIndexOf(':')), port = proxy.substring(proxy.lastIndexOf(':') + 1);
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", host);
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", new File("target/stub-tls.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server.reset();
        stopRequestQueue();
    }

    /** Stops the app's Volley queue, so that no test's dispatcher threads outlive it (each test's app makes its own). */
    @After
    public void stopRequestQueue() {
        if (Common.requestQueue != null) Common.requestQueue.stop();
        Common.requestQueue = null;
    }

    /** Points the proxy settings at a local port nothing listens on, so every request fails, or back at the stand-in. */
    protected static void serverReachable(boolean reachable) {
        String proxy = System.getProperty("stub.proxy"), port = proxy.substring(proxy.lastIndexOf(':') + 1);
        if (!reachable)
            try (ServerSocket closed = new ServerSocket(0)) {
                port = String.valueOf(closed.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    /** Idles the main looper (where Volley delivers answers) until cond holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = now() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (now() > end) fail("Condition not met within 15 s");
            pause();
        }
    }

    /**
     * Idles the main looper until every Volley request the app queued is answered and delivered: each
     * of Volley's dispatcher threads waits on an empty queue and the main looper has nothing left to
     * run, twice in a row (an answer's listener may queue the next request); fails after 15 s, or when
     * more than one queue's dispatchers (one cache and four network threads) are running.
     */
    protected static void settle() {
        long end = now() + 15000;
        for (int idle = 0; idle < 2; ) {
            shadowOf(Looper.getMainLooper()).idle();
            idle = volleyIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? idle + 1 : 0;
            if (now() > end) fail("Requests not answered within 15 s");
            pause();
        }
        if (dispatchers > 5) fail(dispatchers + " Volley dispatcher threads: the app started more than one request queue");
    }

    private static int dispatchers;

    /** Whether no Volley dispatcher thread holds or awaits a request (a busy one is not WAITING on its queue). */
    private static boolean volleyIdle() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) root = root.getParent();
        Thread[] threads = new Thread[root.activeCount() + 64];
        dispatchers = 0;
        for (int i = 0, n = root.enumerate(threads); i < n; i++) {
            Thread t = threads[i];
            String type = t.getClass().getName();
            if (!type.equals("com.android.volley.CacheDispatcher") && !type.equals("com.android.volley.NetworkDispatcher")) continue;
            dispatchers++;
            if (t.getState() != Thread.State.WAITING) return false;
            for (Field field : t.getClass().getDeclaredFields())
                if (BlockingQueue.class.isAssignableFrom(field.getType()))
                    try {
                        field.setAccessible(true);
                        if (!((BlockingQueue<?>) field.get(t)).isEmpty()) return false;
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
        }
        return true;
    }

    /** Stores the seeded activated retailer as LoginActivity does after signing in. */
    protected static void signIn() {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setUserID(RETAILER_ID);
        prefs.setAccessToken(TOKEN);
        prefs.setPhone(PHONE);
        prefs.setUserType("retailer");
        prefs.setIsActivated(true);
    }

    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
