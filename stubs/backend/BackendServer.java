/*
 * Stand-in for the app's own backend server, which can't be had: an HTTPS server on 127.0.0.1:443 that
 * answers for every host name in stubs/backend/hosts with a certificate it makes at start (keytool, into
 * target/backend/). The JVM that runs the app must resolve those names here
 * (-Djdk.net.hosts.file=stubs/backend/hosts); start() then makes that JVM trust the certificate. The
 * routes and the data they hold are in BackendRoutes.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer implements AutoCloseable {

    /** Folder with hosts and data.json; the build's working directory is the project root. */
    public static final Path DIR = Paths.get(System.getProperty("backend.dir", "stubs/backend"));
    /** Where the key store and the trust store are written. */
    public static final Path TLS_DIR = Paths.get(System.getProperty("backend.tls.dir", "target/backend")).toAbsolutePath();
    public static final int PORT = Integer.getInteger("backend.port", 443);
    private static final String PASSWORD = "changeit";
    // Each Robolectric sandbox loads its own copy of this class; the thread name lets a new copy find
    // and stop a server that another copy left on the port.
    private static final String THREAD_NAME = "backend-server";

    private static BackendServer instance;

    public final BackendRoutes routes;
    private final Thread keeper;
    private HttpsServer server;
    private ExecutorService executor;
    private volatile boolean running;

    /** Starts the server once per JVM and returns the running one. */
    public static synchronized BackendServer start() {
        if (instance != null && instance.running) {
            return instance;
        }
        stopOtherCopies();
        try {
            instance = new BackendServer();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start on port " + PORT, e);
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start();
        System.out.println("backend listening on 127.0.0.1:" + PORT + ", trust store " + TLS_DIR.resolve("trust.p12")
                + " (password " + PASSWORD + ")");
        s.keeper.join();
    }

    private BackendServer() throws Exception {
        // Both ends use the first TLS provider, Conscrypt when Robolectric has installed it: the JDK's
        // own TLS classes fail to initialise once Conscrypt stands before the JDK's EC provider, and
        // they fail on an x25519 key share made by Conscrypt, hence the NIST groups only.
        if (System.getProperty("jdk.tls.namedGroups") == null) {
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
        }
        List<String> names = hostNames();
        KeyStore keys = makeKeyStore(names);
        trustCertificate(keys.getCertificate("backend"));

        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        routes = new BackendRoutes(JsonParser.parseString(Files.readString(DIR.resolve("data.json"))).getAsJsonObject());
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, THREAD_NAME + "-worker");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);

        // The server's own dispatcher thread takes its daemon flag from the thread that starts it, so it
        // is started from this daemon thread, which then waits until close() or another copy stops it.
        CountDownLatch started = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        keeper = new Thread(() -> {
            try {
                server.start();
                running = true;
            } catch (Exception e) {
                failure[0] = e;
            }
            started.countDown();
            if (running) {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    close();
                }
            }
        }, THREAD_NAME);
        keeper.setDaemon(true);
        keeper.start();
        started.await();
        if (failure[0] != null) {
            throw failure[0];
        }
        // One handshake now, so the TLS classes are initialised before Conscrypt may be put first.
        try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", PORT)) {
            socket.startHandshake();
        }
    }

    @Override
    public synchronized void close() {
        if (server != null) {
            running = false;
            server.stop(0);
            executor.shutdownNow();
            server = null;
            if (Thread.currentThread() != keeper) {
                keeper.interrupt();
            }
        }
    }

    private static void stopOtherCopies() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (THREAD_NAME.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** The names after the address on each line of the hosts file. */
    static List<String> hostNames() throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(DIR.resolve("hosts"))) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                names.add(parts[i]);
            }
        }
        return names;
    }

    /** A fresh RSA key with a self-signed certificate naming every host, made by the JDK's keytool. */
    private static KeyStore makeKeyStore(List<String> names) throws Exception {
        Files.createDirectories(TLS_DIR);
        Path file = TLS_DIR.resolve("server.p12");
        Files.deleteIfExists(file);
        StringBuilder san = new StringBuilder("SAN=");
        for (String name : names) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(name);
        }
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + names.get(names.size() > 1 ? 1 : 0), "-ext", san.toString(),
                "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        return keys;
    }

    /**
     * Writes target/backend/trust.p12 (the JDK's CA certificates plus ours), names it in the
     * javax.net.ssl.trustStore properties, so every default trust manager made from now on (OkHttp's,
     * also under Conscrypt) accepts the stand-in, and sets it as the default SSLContext and
     * HttpsURLConnection factory in case those were already made.
     */
    private static void trustCertificate(Certificate cert) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        try (InputStream in = Files.newInputStream(cacerts)) {
            KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
            jdk.load(in, PASSWORD.toCharArray());
            for (String alias : java.util.Collections.list(jdk.aliases())) {
                if (jdk.isCertificateEntry(alias)) {
                    trust.setCertificateEntry(alias, jdk.getCertificate(alias));
                }
            }
        } catch (Exception e) {
            // Without the JDK's list only the stand-in is trusted, which is all the app's hosts need.
        }
        trust.setCertificateEntry("backend-stand-in", cert);
        Path file = TLS_DIR.resolve("trust.p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = routes.handle(new Request(exchange));
        } catch (Exception e) {
            reply = Reply.error(500, e.toString());
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One request: query and form fields, a JSON body if it is one, and the headers. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final JsonObject json;
        private final Headers headers;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            parseFields(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(headers.getFirst("Content-Type"));
            JsonObject parsed = null;
            if (type.contains("json") || body.trim().startsWith("{")) {
                try {
                    JsonElement element = JsonParser.parseString(body);
                    parsed = element.isJsonObject() ? element.getAsJsonObject() : null;
                } catch (RuntimeException e) {
                    parsed = null;
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                parseFields(body);
            }
            json = parsed;
        }

        private void parseFields(String encoded) {
            if (encoded == null || encoded.isEmpty()) {
                return;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                // The first value wins, e.g. "os=android" over a later "os=Android/33".
                params.putIfAbsent(key, value);
            }
        }

        /** A query or form field, else a string field of the JSON body, else null. */
        public String param(String name) {
            String value = params.get(name);
            if (value == null && json != null && json.has(name) && json.get(name).isJsonPrimitive()) {
                value = json.get(name).getAsString();
            }
            return value;
        }

        /** The access token as each caller sends it: query, form or JSON field, or a header. */
        public String token() {
            String token = param("access_token");
            if (isBlank(token)) {
                token = headers.getFirst("token");
            }
            if (isBlank(token)) {
                token = headers.getFirst("access_token");
            }
            String auth = headers.getFirst("Authorization");
            if (isBlank(token) && auth != null && auth.startsWith("Bearer ")) {
                token = auth.substring(7).trim();
            }
            return token;
        }
    }

    /** A status, a content type and a body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** The body's statusCode is also the HTTP status. */
        static Reply json(int status, JsonObject body) {
            body.addProperty("statusCode", status);
            return new Reply(status, "application/json; charset=utf-8",
                    BackendRoutes.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        /** {"statusCode": status, "message": message, "error": {"message": message}}. */
        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            JsonObject body = new JsonObject();
            body.addProperty("message", message);
            body.add("error", error);
            return json(status, body);
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
