// Stands in for the app's backend server behind every *.example host (the core: listening, requests, answers, paging).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend: the one server behind every *.example host name that the app calls
 * (music-api, music-service, music-server, api.musicapp, hearing-api, shop, cbt-service, playlog, music,
 * docs-host, app). The real backend cannot be had; this one keeps real state in memory (accounts, tokens,
 * SMS codes, play logs, test logs, bills, ...) and computes every answer from that state and the request.
 * Catalogue data is seed data in stubs/server/data. It listens on 127.0.0.1:80 (http) and :443 (https, with a
 * self-signed key made by keytool at start); the host names reach it through the hosts file beside this folder
 * (-Djdk.net.hosts.file=stubs/server/hosts). -Dstandin.address=127.0.0.N with a hosts file naming that address
 * lets several test runs share one machine.
 *
 * Answers are {"statusCode":int,"message":String,"result":...}; 403 means the token was replaced by a newer login.
 */
public final class StandInServer {
    public static final File DATA = new File(System.getProperty("standin.data", "stubs/server/data"));
    /** The loopback address it listens on; the hosts file must point the host names at the same one. */
    public static final String ADDRESS = System.getProperty("standin.address", "127.0.0.1");
    public static final String[] HOSTS = {"music-api.example", "music-service.example", "music-server.example",
            "api.musicapp.example", "hearing-api.example", "shop.example", "cbt-service.example", "playlog.example",
            "music.example", "docs-host.example", "app.example"};

    /** Thrown by a handler to answer with a status code and message. */
    public static class Failure extends RuntimeException {
        final int statusCode;

        public Failure(int statusCode, String message) {
            super(message);
            this.statusCode = statusCode;
        }
    }

    /** One form post or page request: its parameters (query and url-encoded body). */
    public static class Request {
        public final Map<String, String> params;

        Request(Map<String, String> params) {
            this.params = params;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** The named parameter, refused with 202 when it is missing or blank. */
        public String need(String name) {
            String value = get(name).trim();
            if (value.isEmpty()) {
                throw new Failure(202, "缺少参数 " + name);
            }
            return value;
        }

        public int getInt(String name, int orElse) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return orElse;
            }
        }
    }

    public interface Api {
        /** The "result" of the answer (any object Gson can write), or a Failure. */
        Object handle(Request request) throws Exception;
    }

    public interface Page {
        /** The HTML of the page. */
        String handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();

    private static StandInServer running;

    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public final Accounts accounts = new Accounts();
    public AccountApi account;
    public ShopApi shop;
    public PlayLogApi playLog;
    public ArticleApi article;
    public TestLogApi testLogs;
    public MusicApi music;

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.registerAll();
            server.listen();
            running = server;
        }
        return running;
    }

    public static synchronized StandInServer get() {
        return running;
    }

    private void registerAll() {
        // each part of the backend adds its endpoints here
        account = new AccountApi(this);
        shop = new ShopApi(this);
        new DoctorApi(this);
        playLog = new PlayLogApi(this);
        article = new ArticleApi(this);
        testLogs = new TestLogApi(this);
        music = new MusicApi(this);
    }

    /** Adds an endpoint: path is what follows /api/, e.g. "vip/login". */
    public void api(String path, Api api) {
        apis.put("/api/" + path, api);
    }

    /** Adds a page: path is the whole path, e.g. "/h5/article/read". */
    public void page(String path, Page page) {
        pages.put(path, page);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    synchronized void log(String line) {
        log.add(line);
        System.out.println("[stand-in server] " + line);
    }

    private void listen() throws Exception {
        http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 50);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    /** A self-signed key for every host name, made with the JDK's keytool (nothing is committed). */
    private static SSLContext sslContext() throws Exception {
        File dir = Files.createTempDirectory("standin-key").toFile();
        File store = new File(dir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : HOSTS) {
            san.append(",dns:").append(host);
        }
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=music-api.example", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "standin".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // once Robolectric has put Conscrypt first among the security providers, the JDK's TLS server fails to set up
        // its named groups (ECFieldF2m) on its first handshake; one engine made at start sets them up for good
        context.createSSLEngine();
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            Request request = new Request(params);
            String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
            log(exchange.getRequestMethod() + " " + scheme + exchange.getRequestHeaders().getFirst("Host") + path + " " + params);
            if (apis.containsKey(path)) {
                reply(exchange, 200, "application/json; charset=utf-8", answer(apis.get(path), request));
            } else if (pages.containsKey(path)) {
                reply(exchange, 200, "text/html; charset=utf-8",
                        pages.get(path).handle(request).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && !path.contains("..")) {
                File file = new File(DATA, path.substring(1));
                if (file.isFile()) {
                    reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private byte[] answer(Api api, Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        try {
            Object result = api.handle(request);
            answer.put("statusCode", 200);
            answer.put("message", "操作成功");
            answer.put("result", result);
        } catch (Failure failure) {
            answer.put("statusCode", failure.statusCode);
            answer.put("message", failure.getMessage());
            answer.put("result", null);
        } catch (Exception e) {
            answer.put("statusCode", 502);
            answer.put("message", String.valueOf(e.getMessage()));
            answer.put("result", null);
        }
        String json = GSON.toJson(answer);
        log("  -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        return json.getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(name, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Page "page" (from 1) of "pageSize" rows, in the paging shape of the app's Bean.*_P. */
    public static Map<String, Object> paged(List<?> rows, Request request) {
        int pageSize = Math.max(1, request.getInt("pageSize", 20));
        int page = Math.max(1, request.getInt("page", 1));
        int from = Math.min(rows.size(), (page - 1) * pageSize);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("page", page);
        answer.put("pageSize", pageSize);
        answer.put("pageCount", (rows.size() + pageSize - 1) / pageSize);
        answer.put("rowCount", rows.size());
        answer.put("items", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize))));
        return answer;
    }

    /** Reads a seed file of stubs/server/data. */
    public static String seed(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server listening on " + ADDRESS + ":80 and :443");
        Thread.currentThread().join();
    }
}
