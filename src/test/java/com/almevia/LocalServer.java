/*
 * Runs an HTTP server on the loopback address at a free port and answers each request by matching
 * a registered path fragment. Requests are recorded under the object's lock, and take() or count()
 * inspect them from the test thread. The constructor installs, once per JVM, a URL handler factory
 * that sends HTTP and HTTPS URLs for other hosts to the port kept in a system property. Because
 * the property holds the newest server's port, only the most recently constructed server receives
 * redirected requests. await drives the Robolectric main looper, so callbacks posted to the main
 * thread run while the test waits.
 */
package com.almevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * A local HTTP server for the fixed hosts that the code names: every http(s) URL of another host
 * than this machine comes here, with its host as the first path segment.
 */
public class LocalServer {
    /**
     * One recorded request. The query is kept raw (still URL-encoded), and the body is decoded as
     * UTF-8.
     */
    public static class Request {
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, List<String>> headers;

        Request(String path, String query, String body, Map<String, List<String>> headers) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        /** The form-encoded body as a map. */
        public Map<String, String> form() throws IOException {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                // A pair without '=' maps to an empty value. An empty body gives a single entry
                // with an empty key and an empty value.
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
            }
            return form;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> answers = new HashMap<>();
    private final Map<String, Integer> codes = new HashMap<>();

    public LocalServer() throws IOException {
        installFactoryOnce();
        // Port 0 lets the system choose a free port, so servers in separate tests do not clash.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The request body is read completely before the reply is sent.
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            String answer = "";
            int code = 200;
            synchronized (this) {
                requests.add(new Request(path, exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"),
                        new HashMap<>(exchange.getRequestHeaders())));
                // Unregistered paths get status 200 with an empty body. If several fragments
                // match, which one wins depends on HashMap iteration order, so it is not defined.
                for (String part : answers.keySet()) {
                    if (path.contains(part)) {
                        answer = answers.get(part);
                        code = codes.get(part);
                    }
                }
            }
            byte[] bytes = answer.getBytes("UTF-8");
            // For this server API, a length of -1 means the reply has no body.
            exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // The handler installed by the URL factory reads this property each time it opens a
        // connection, so redirects follow the newest server.
        System.setProperty("test.redirect.port", String.valueOf(server.getAddress().getPort()));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Requests whose path holds pathPart get this answer. */
    public synchronized void answer(String pathPart, int code, String body) {
        answers.put(pathPart, body);
        codes.put(pathPart, code);
    }

    /** Waits for the first request whose path holds pathPart and takes it. */
    public Request take(String pathPart) {
        return take(request -> request.path.contains(pathPart));
    }

    /** Waits for the first request that matches and takes it. */
    public Request take(Predicate<Request> matches) {
        // A one-element array lets the lambda hand back the request it found.
        Request[] found = new Request[1];
        await(() -> {
            synchronized (this) {
                for (Request request : requests) {
                    if (matches.test(request)) {
                        found[0] = request;
                        // Removing while iterating is allowed here only because the loop returns
                        // at once.
                        requests.remove(request);
                        return true;
                    }
                }
                return false;
            }
        });
        // Never null: if no request matches in time, await fails with an AssertionError before
        // this line.
        return found[0];
    }

    /** How many requests that match are waiting. */
    public synchronized int count(Predicate<Request> matches) {
        int count = 0;
        for (Request request : requests) {
            if (matches.test(request)) {
                count++;
            }
        }
        return count;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void await(BooleanSupplier condition) {
        // The deadline is checked only after each attempt, so the condition is always tried at
        // least once.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Runs the tasks posted to the main looper. Without this, callbacks delivered on the
            // main thread would never run while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void installFactoryOnce() throws IOException {
        synchronized (System.class) {
            // URL.setURLStreamHandlerFactory throws if it is called a second time in a JVM, so a
            // system property marks that it has already been done.
            if (System.getProperty("test.urlfactory.installed") != null) {
                return;
            }
            // These URLs are created before the factory exists, so they keep the JDK's own
            // handlers. Parsing a URL against one of them reuses that handler, which avoids
            // calling the factory again.
            final URL defaultHttp = new URL("http://default.invalid/");
            final URL defaultHttps = new URL("https://default.invalid/");
            // Protocols that do not start with "http" get null, so the JDK's default handler
            // serves them.
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!u.getHost().equals("127.0.0.1") && !u.getHost().equals("localhost")) {
                        int port = Integer.parseInt(System.getProperty("test.redirect.port"));
                        // a device's client encodes line breaks, the JDK refuses them
                        String file = "/" + u.getHost() + u.getFile().replace("\n", "%0A");
                        return new URL("http", "127.0.0.1", port, file).openConnection();
                    }
                    // Loopback URLs, such as those built by url(), go through the JDK's default
                    // handlers unchanged.
                    return new URL(u.getProtocol().equals("https") ? defaultHttps : defaultHttp, u.toExternalForm())
                            .openConnection();
                }
            } : null);
            System.setProperty("test.urlfactory.installed", "true");
        }
    }
}
