/*
 * Stand-in for the app's backend servers (a stub, not the real service). One small HTTP server answers
 * for every host the app names: it is reached as the JVM's HTTPS proxy, so each request comes as a CONNECT,
 * after which it speaks TLS with the certificate keytool makes at build time (target/stub-tls.p12).
 * Like the real hosts, it serves nothing over plain http but its own "_stub" controls (a 404 for the rest).
 * It routes by the last two segments of the URL's path (see Shop); the category
 * pictures it hands out ("categories/<id>.png") are the plain placeholders in stubs/images; anything else
 * is a 404. No outside host is ever called.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class StubServer {
    static final String TLS_STORE = System.getProperty("stub.tls", "target/stub-tls.p12");
    static final String TLS_PASSWORD = "stubpass";

    private final Shop shop;
    private final Path images;                         // stubs/images, beside the seed
    private final ServerSocket listener;
    private final SSLSocketFactory tls;
    private final String remote;                       // "host:port" of a server this one only talks to
    private final AtomicInteger answered = new AtomicInteger();  // requests of the app's API answered
    private volatile boolean verbose;

    private StubServer(int port) throws IOException {
        Path seed = Paths.get(System.getProperty("stub.seed", "stubs/seed.json"));
        shop = new Shop(seed);
        images = seed.toAbsolutePath().getParent().resolve("images");
        tls = tlsFactory();
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        remote = null;
        Thread accept = new Thread(this::acceptLoop, "stub-server");
        accept.setDaemon(true);
        accept.start();
    }

    private StubServer(String remote) {
        shop = null;
        images = null;
        tls = null;
        listener = null;
        this.remote = remote;
    }

    /** Starts a server on the port (0: a free one), seeded from stubs/seed.json. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** A handle on a server already running elsewhere ("host:port"): reset, lastCode and answered go to it. */
    public static StubServer connect(String hostPort) {
        return new StubServer(hostPort);
    }

    public int port() {
        return remote != null ? Integer.parseInt(remote.substring(remote.lastIndexOf(':') + 1)) : listener.getLocalPort();
    }

    /** Back to the seed: every change made through requests is gone. */
    public void reset() {
        try {
            if (remote != null) control("reset", "");
            else shop.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the server sent by SMS to that phone, or null. */
    public String lastCode(String phone) {
        if (remote == null) return shop.lastCode(phone);
        String code = control("code", phone);
        return code.isEmpty() ? null : code;
    }

    /** How many requests of the app's API (not pictures, not these controls) have been answered. */
    public int answered() {
        return remote != null ? Integer.parseInt(control("answered", "")) : answered.get();
    }

    public void stop() {
        try {
            if (listener != null) listener.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8808);
        StubServer server = start(port);
        server.verbose = true;
        System.out.println("Stand-in server listening on 127.0.0.1:" + server.port()
                + (server.tls == null ? " (no " + TLS_STORE + ": https is not served)" : " (https through CONNECT)"));
        System.out.println("Use it as the HTTP and HTTPS proxy, e.g. -Dstub.proxy=localhost:" + server.port());
        Thread.currentThread().join();
    }

    private static SSLSocketFactory tlsFactory() {
        try (InputStream in = new FileInputStream(TLS_STORE)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, TLS_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, TLS_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread t = new Thread(() -> serve(socket), "stub-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: one request (after a CONNECT, one request inside the TLS tunnel), then close. */
    private void serve(Socket socket) {
        Socket s = socket;
        boolean control = false, secure = false;
        try {
            Map<String, String> headers = new HashMap<>();
            String[] line = readHead(s.getInputStream(), headers);
            if (line.length == 3 && line[0].equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                if (tls == null) {
                    respond(out, 502, "text/plain", "no TLS certificate");
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // Layered over the accepted socket, as a server (this works with the JDK's TLS and with
                // Conscrypt, which Robolectric puts first).
                SSLSocket tunnel = (SSLSocket) tls.createSocket(socket, "localhost", socket.getPort(), true);
                tunnel.setUseClientMode(false);
                s = tunnel;
                secure = true;
                line = readHead(s.getInputStream(), headers = new HashMap<>());
            }
            if (line.length != 3) return;
            byte[] body = readBody(s.getInputStream(), headers);
            String target = line[1], path = target, query = "";
            if (path.contains("://")) {
                int slash = path.indexOf('/', path.indexOf("://") + 3);
                path = slash < 0 ? "/" : path.substring(slash);
            }
            if (path.contains("?")) {
                query = path.substring(path.indexOf('?') + 1);
                path = path.substring(0, path.indexOf('?'));
            }
            Map<String, String> params = form(query);
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            String[] parts = path.replaceAll("/+", "/").replaceAll("^/|/$", "").toLowerCase(Locale.ROOT).split("/");
            String route = parts.length < 2 ? "" : parts[parts.length - 2] + "/" + parts[parts.length - 1];
            control = route.startsWith("_stub/");
            String answer = control ? control(route, params) : secure ? shop.handle(route, params) : null;
            if (!control && answer != null) answered.incrementAndGet();
            if (verbose) System.out.println(line[0] + " " + target + " " + params + " -> " + (answer == null ? "404" : answer));
            Path image = images.resolve(route);
            if (answer == null && secure && route.endsWith(".png") && Files.isRegularFile(image)) respond(s.getOutputStream(), 200, "image/png", Files.readAllBytes(image));
            else if (answer == null) respond(s.getOutputStream(), 404, "text/plain", "Not found");
            else respond(s.getOutputStream(), 200, answer.startsWith("[") || answer.startsWith("{") ? "application/json" : "text/plain", answer);
        } catch (IOException e) {
            if (verbose) System.out.println("connection failed: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The "_stub" paths through which a handle elsewhere (connect) resets this server and reads its state. */
    private String control(String route, Map<String, String> params) throws IOException {
        switch (route) {
            case "_stub/reset": shop.reset(); return "reset";
            case "_stub/code": return String.valueOf(shop.lastCode(params.get("phone"))).replace("null", "");
            case "_stub/answered": return String.valueOf(answered.get());
            default: return null;
        }
    }

    /** Asks a server elsewhere, directly (not through a proxy), on one of its "_stub" paths. */
    private String control(String what, String phone) {
        try {
            URL url = new URL("http://" + remote + "/_stub/" + what + "?phone=" + URLEncoder.encode(phone, "UTF-8"));
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return in.hasNext() ? in.next() : "";
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server at " + remote + ": " + e);
        }
    }

    /** Reads the request line and headers (names lower-cased) without reading past them. */
    private static String[] readHead(InputStream in, Map<String, String> headers) throws IOException {
        String requestLine = readLine(in);
        for (String h = readLine(in); !h.isEmpty(); h = readLine(in))
            if (h.indexOf(':') > 0) headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), h.substring(h.indexOf(':') + 1).trim());
        return requestLine.split(" ");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) break;
            if (b != '\r') line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] body = new byte[length];
        for (int n = 0, r; n < length; n += r)
            if ((r = in.read(body, n, length - n)) < 0) throw new IOException("body cut short");
        return body;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&"))
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return fields;
    }

    private static void respond(OutputStream out, int status, String type, String text) throws IOException {
        respond(out, status, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : status == 404 ? " Not Found" : " Bad Gateway")
                + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
