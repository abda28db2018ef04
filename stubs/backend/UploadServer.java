// Stand-in for Qiniu's upload service (Qiniu's cloud can't be reached here): a plain JDK HTTP server
// on 127.0.0.1 that takes Qiniu's form upload (multipart fields token, key, file). It accepts only an
// unexpired token that it signed for the backend stand-in for that key, keeps the file in memory and
// answers as the upload service does, with the key and the file's hash (Qiniu's etag).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.utils.Etag;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class UploadServer {
    private static final String ACCESS_KEY = "stand-in", BUCKET = "cp-logs";
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** the files uploaded, by key */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final byte[] secret = UUID.randomUUID().toString().getBytes(UTF_8);
    private HttpServer http;

    /** starts on 127.0.0.1 at a free port */
    public UploadServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** an upload token for one key, valid for an hour: access key, signature, put policy */
    public String token(String key) {
        String policy = Base64.getUrlEncoder().encodeToString(new JSONObject().fluentPut("scope", BUCKET + ":" + key)
                .fluentPut("deadline", System.currentTimeMillis() / 1000 + 3600).toJSONString().getBytes(UTF_8));
        return ACCESS_KEY + ":" + sign(policy) + ":" + policy;
    }

    private String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean issued(String token, String key) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) return false;
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(parts[2]), UTF_8));
        return (BUCKET + ":" + key).equals(policy.getString("scope")) && policy.getLongValue("deadline") >= System.currentTimeMillis() / 1000;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (end > 0 && name.find() && name.start() < end) form.put(name.group(1), part.substring(end + 4, part.length() - 2));
        }
        String key = form.get("key") == null ? null : new String(form.get("key").getBytes(ISO_8859_1), UTF_8);
        JSONObject reply = new JSONObject();
        int code = 200;
        if (form.get("file") == null || form.get("token") == null || !issued(form.get("token"), key)) {
            code = 401;
            reply.put("error", "bad token");
        } else {
            byte[] file = form.get("file").getBytes(ISO_8859_1);
            files.put(key, file);
            reply.fluentPut("key", key).fluentPut("hash", Etag.data(file));
        }
        byte[] bytes = reply.toJSONString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
