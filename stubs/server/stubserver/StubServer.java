package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stands in for the servers the app calls: the novel and user API (api.reader.example), server
 * time and update download (server.example), the LuoMi ad network (api.cferw.com), the agreement
 * pages (book.novelapp.example), avatar files (files.example) and share icons (cdn.example). One
 * JDK HTTP server on 127.0.0.1:80; the JVM reaches it by the names in stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts). Novels, categories, version, channel switches, the ads and
 * the pages come from catalogue.json beside this package; users live in memory for one run.
 * Every .apk is the build's own resource package (target/resources.ap_), which the package
 * manager reads as an app.
 * SMS codes are not sent anywhere: sendSmsCode makes a random 4-digit code per phone, prints it,
 * and {@link #smsCode(String)} tells it; verifySmsCode accepts only the last code sent to that
 * phone. The payment hosts in stubs/hosts get 404: payment is not served.
 */
public class StubServer {

    /** The keys the client holds (NovelApi.aesKey; DES uses its first 8 bytes). */
    static final String AES_KEY = "YOUR_16_BYTE_KEY";

    private static HttpServer server;
    private static Catalogue catalogue;
    private static UserStore users;
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final AtomicInteger adsServed = new AtomicInteger();

    /** Starts the server once; later calls do nothing. Its threads are daemons. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            catalogue = new Catalogue(readCatalogue());
            users = new UserStore(catalogue);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            // Another class loader of this JVM (or another process) already serves port 80.
            System.out.println("[stub server] port 80 already served: " + e.getMessage());
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        if (server == null) {
            System.exit(1);
        }
        System.out.println("[stub server] listening on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    /** The last SMS code sent to phone, or null. */
    public static String smsCode(String phone) {
        return UserStore.smsCode(phone);
    }

    /** The query of the last ad report of this kind ("count", "click", "sdown", "edown", "finish"), or null. */
    public static String adReport(String kind) {
        return System.getProperty("stubserver.ad." + kind);
    }

    /** Records a recharge of the user, as a completed payment would (payment never completes here). */
    public static void recharge(String userName, int yuan) {
        users.recharge(userName, yuan);
    }

    private static String readCatalogue() throws IOException {
        File file = new File("stubs/server/catalogue.json");
        if (file.exists()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue.json not found (run from the project directory)");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static class Reply {
        int status = 200;
        String type;
        byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static Reply text(String text) {
        return new Reply("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(String json) {
        return new Reply("application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String html) {
        return new Reply("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        Reply reply = text("not found");
        reply.status = 404;
        return reply;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = route(host, exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    params(exchange.getRequestURI().getRawQuery()), body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = text("server error: " + e);
            reply.status = 500;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static Reply route(String host, String method, String path, Map<String, String> params, byte[] body)
            throws Exception {
        String page = catalogue.section("pages").getString(host + path);
        if (page != null) {
            return html(page);
        }
        switch (host) {
            case "api.reader.example":
                return readerApi(path, params);
            case "server.example":
                if (path.equals("/getServerTime.action")) {
                    return text(String.valueOf(System.currentTimeMillis()));
                }
                if (path.equals("/getBannerAd.action")) {
                    // The banner-ad list of the base library's controller: one ad, running from a
                    // day ago for thirty days.
                    long now = System.currentTimeMillis();
                    return json("[{\"id\":1,\"apkname\":\"com.example.adapp\",\"des\":\"好书推荐\","
                            + "\"picture\":\"http://cdn.example/banner.png\",\"url\":\"http://api.cferw.com/landing.html\","
                            + "\"target\":0,\"time\":5,\"starttime\":" + (now - 86400000L)
                            + ",\"endtime\":" + (now + 30 * 86400000L) + "}]");
                }
                File apk = new File("target/resources.ap_");
                if (path.startsWith("/download/") && path.endsWith(".apk") && apk.exists()) {
                    return new Reply("application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                }
                return notFound();
            case "api.cferw.com":
                return adApi(path, params, body);
            case "cdn.example":
                // The share icons the app names.
                return path.endsWith(".png") ? new Reply("image/png", png(108, 108, path)) : notFound();
            case "files.example":
                if (method.equals("PUT") || method.equals("POST")) {
                    files.put(path, body);
                    return text("success!");
                }
                byte[] file = files.get(path);
                return file == null ? notFound() : new Reply("image/png", file);
            default:
                return notFound();
        }
    }

    private static Reply readerApi(String path, Map<String, String> params) throws Exception {
        if (path.startsWith("/cover/") && path.endsWith(".png")) {
            String id = path.substring(7, path.length() - 4);
            return catalogue.hasNovel(id) ? new Reply("image/png", png(90, 120, id)) : notFound();
        }
        if (path.startsWith("/chapter/")) {
            String text = catalogue.chapterText(path.substring(9));
            return text == null ? notFound() : text(text);
        }
        if (path.equals("/getSortList.action")) {
            return encrypted(catalogue.sorts().toJSONString());
        }
        if (!path.endsWith(".action")) {
            return notFound();
        }
        String name = path.substring(1, path.length() - ".action".length());
        String message = params.get("message");
        if (message == null || !md5(message + params.get("time")).equals(params.get("sign"))) {
            return text("sign invalid!");
        }
        switch (name) {
            case "getNovelsByZip":
            case "searchNovelsByZip":
                return zipped(catalogue.novels(JSON.parseObject(message)).toJSONString());
            case "getAllChapters":
                return zipped(catalogue.chapters(JSON.parseObject(message)).toJSONString());
            case "getNovelsById":
                return encrypted(catalogue.novelsById(JSON.parseArray(message)).toJSONString());
            case "getVersion":
                return text(catalogue.section("version").toJSONString());
            case "checkChannel":
                return text(catalogue.section("channel").toJSONString());
            default:
                String answer = users.handle(name, JSON.parseObject(message), params.get("username"));
                return answer == null ? notFound() : text(answer);
        }
    }

    /**
     * The LuoMi ad API: the catalogue's ads in turn for a well-formed request whose app key is the
     * channel's luomi_channel, {"succ":1} for its report links.
     */
    private static Reply adApi(String path, Map<String, String> params, byte[] body) throws Exception {
        switch (path) {
            case "/advertapi.php": {
                JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                JSONObject answer = new JSONObject(true);
                answer.put("apiversion", "1");
                if (request == null || request.getJSONObject("app") == null || request.getJSONObject("adsimp") == null
                        || !catalogue.section("channel").getString("luomi_channel").equals(request.getJSONObject("app").getString("appkey"))) {
                    answer.put("succ", "0");
                    answer.put("code", "400");
                    return json(answer.toJSONString());
                }
                JSONArray ads = catalogue.array("ads");
                JSONObject ad = ads.getJSONObject(adsServed.getAndIncrement() % ads.size()).clone();
                // The client reads the two link lists as strings holding JSON arrays.
                ad.put("count_url", ad.getJSONArray("count_url").toJSONString());
                ad.put("click_url", ad.getJSONArray("click_url").toJSONString());
                answer.put("succ", "1");
                answer.put("code", "200");
                answer.put("ads", ad);
                return json(answer.toJSONString());
            }
            case "/count.php":
            case "/click.php":
            case "/sdown.php":
            case "/edown.php":
            case "/finish.php":
                System.setProperty("stubserver.ad." + path.substring(1, path.length() - 4), params.toString());
                return json("{\"succ\":1}");
            default:
                return path.startsWith("/img/") && path.endsWith(".png") ? new Reply("image/png", png(640, 100, path)) : notFound();
        }
    }

    /** fetchBytes: gzip of {"message": the JSON text}. */
    private static Reply zipped(String json) throws IOException {
        JSONObject wrapper = new JSONObject();
        wrapper.put("message", json);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(wrapper.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply("application/octet-stream", bytes.toByteArray());
    }

    /**
     * fetchMessage and getSortList: {"message": URL-encoded Base64 of the encrypted JSON}. The
     * client takes Base64 under 1024 characters for AES and longer for DES, so texts of up to 751
     * bytes go AES, longer ones DES (padded with spaces to at least 766 bytes, which gives 1024).
     */
    private static Reply encrypted(String json) throws Exception {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        byte[] key = AES_KEY.getBytes(StandardCharsets.UTF_8);
        byte[] sealed;
        if (plain.length <= 751) {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            sealed = aes.doFinal(plain);
        } else {
            if (plain.length < 766) {
                int length = plain.length;
                plain = Arrays.copyOf(plain, 766);
                Arrays.fill(plain, length, 766, (byte) ' ');
            }
            Cipher des = Cipher.getInstance("DES/CTR/NoPadding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(new byte[8]));
            sealed = des.doFinal(plain);
        }
        JSONObject wrapper = new JSONObject();
        wrapper.put("message", URLEncoder.encode(Base64.getEncoder().encodeToString(sealed), StandardCharsets.UTF_8));
        return text(wrapper.toJSONString());
    }

    /** The sign ServerTime.buildSignedParams adds: md5 of message and time, lower-case hex. */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A plain picture: a colour taken from the name, with a lighter band. */
    private static byte[] png(int width, int height, String name) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(color.brighter());
        g.fillRect(0, height * 2 / 3, width, height / 6);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
