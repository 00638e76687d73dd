// Stand-in for the fraud SDK's server (not had here): one JDK-only HTTP server on the host and port
// of the SDK settings' baseurl. The key path gives each request id its own keys; the analytics
// path decrypts the package list with that id's mk (AesEncryptor's scheme); the error, mem-dump,
// apkSig and sdkSig paths keep what was posted (a sig must be an HMAC-SHA256 for an id given keys);
// a request without the env's access key gets 401.
// Every request is printed. Run: java stubs/server/FraudServer.java [settings file] [env] [activate]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FraudServer {
    private static final SecureRandom random = new SecureRandom();
    /** request id -> {hmk, mk} */
    private static final Map<String, String[]> keys = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader in = new FileReader(args.length > 0 ? args[0] : "src/main/resources/fraudsdk.properties")) {
            settings.load(in);
        }
        String env = args.length > 1 ? args[1] : "dev";
        boolean activate = args.length <= 2 || Boolean.parseBoolean(args[2]);
        URI base = URI.create(settings.getProperty(env + ".baseurl"));
        String accessKey = settings.getProperty(env + ".accessKey");
        HttpServer server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String requestId = exchange.getRequestHeaders().getFirst("request-id");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(exchange.getRequestMethod() + " " + path + " request-id=" + requestId + " " + body);
            int status;
            String answer = "";
            if (!String.valueOf(accessKey).equals(exchange.getRequestHeaders().getFirst("accessKey"))) {
                status = 401;
            } else if (path.matches("/v\\d+" + Pattern.quote(settings.getProperty(env + ".hMacPath", "")))) {
                String[] pair = {newKey(), newKey()};
                keys.put(requestId, pair);
                status = 200;
                answer = "{\"hmk\":\"" + pair[0] + "\",\"requestId\":\"" + requestId + "\",\"mk\":\"" + pair[1]
                        + "\",\"activateASV_C\":" + activate + ",\"activateACHV_C\":" + activate
                        + ",\"activateACHV\":" + activate + "}";
            } else if (path.equals(settings.getProperty(env + ".analyticspath"))) {
                String plain = decrypt(field(body, "data"), keys.get(requestId));
                status = plain == null ? 405 : 200;
                System.out.println("  package list: " + plain);
            } else if (path.equals(settings.getProperty(env + ".apkSigPath"))
                    || path.equals(settings.getProperty(env + ".sdkSigPath"))) {
                String sig = field(body, "data");
                boolean hmac = keys.containsKey(requestId) && byteCount(sig) == 32;
                status = hmac ? 200 : 400;
                System.out.println("  signature " + (hmac ? "taken" : "refused") + ": " + sig);
            } else if (path.equals(settings.getProperty(env + ".errorpath"))
                    || path.equals(settings.getProperty(env + ".memDumpPath"))) {
                status = 200;
            } else {
                status = 404;
            }
            System.out.println("  -> " + status + " " + answer);
            reply(exchange, status, answer);
        });
        server.start();
        System.out.println("Fraud SDK server stand-in on " + base + " (" + env + ")");
    }

    private static String newKey() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** How many bytes Base64 text holds; -1 when it is none. */
    private static int byteCount(String base64) {
        try {
            return base64 == null ? -1 : Base64.getDecoder().decode(base64).length;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /** A string field of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** AES/ECB of the SHA-1 of mk cut to 16 bytes, Base64 without padding; null when it fails. */
    private static String decrypt(String data, String[] pair) {
        if (data == null || pair == null) return null;
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1")
                    .digest(pair[1].getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
