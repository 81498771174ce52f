package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the anti-addiction service, on this machine. Each request carries the headers
 * appId, bizId, timestamps and sign = SHA-256(secretKey + the headers' names and values in name
 * order + body), and the body {"data": Base64(iv + AES-GCM(JSON))}. Answers are
 * {"errcode": 0 or an error, "errmsg", "data"}.
 * <ul>
 * <li>/idcard/check {ai, name, idNum}: more checks from one ai than the limit give 2002; an ID
 * number failing its GB 11643 check digit or birth date gives 2001; an ID number verified under
 * another name fails (status 2); otherwise the check is verified after the verification delay
 * (status 1 until then, 0 with the pi after).</li>
 * <li>/idcard/query {ai}: the outcome of that player's last check (2 when none).</li>
 * <li>/fcm/status {ai, pi}: {allow, time}: juveniles play Friday to Sunday, 20:00 to 21:00 Beijing
 * time, on the stand-in's clock; time is that clock in seconds.</li>
 * <li>/behavior/report {ai, pi, bt 1 online / 0 offline, ot}: kept in {@link #reports}.</li>
 * </ul>
 */
public class FcmServiceStub extends StubHttpServer {
    public static final int ERR_SIGN = 1001;
    public static final int ERR_ID_NUM = 2001;
    public static final int ERR_TOO_MANY_CHECKS = 2002;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final ZoneId BEIJING = ZoneId.of("Asia/Shanghai");

    private final String appId;
    private final String secretKey;
    private final long verifyDelayMillis;
    private final int checkLimit;
    private final Clock clock;
    private final Map<String, Check> checks = new HashMap<>();
    private final Map<String, Integer> checkCounts = new HashMap<>();
    private final Map<String, String> namesById = new HashMap<>();
    public final List<JSONObject> reports = new ArrayList<>();

    private static class Check {
        final String pi;
        final long readyAt;

        Check(String pi, long readyAt) {
            this.pi = pi;
            this.readyAt = readyAt;
        }
    }

    public FcmServiceStub(int port, String appId, String secretKey, long verifyDelayMillis, int checkLimit,
                          Clock clock) throws IOException {
        super(port);
        this.appId = appId;
        this.secretKey = secretKey;
        this.verifyDelayMillis = verifyDelayMillis;
        this.checkLimit = checkLimit;
        this.clock = clock;
    }

    @Override
    protected synchronized JSONObject handle(HttpExchange exchange, String path, String body) throws Exception {
        StringBuilder signed = new StringBuilder(secretKey);
        for (String name : new String[]{"appId", "bizId", "timestamps"}) {
            String value = exchange.getRequestHeaders().getFirst(name);
            if (value != null && !value.isEmpty()) signed.append(name).append(value);
        }
        if (!appId.equals(exchange.getRequestHeaders().getFirst("appId"))
                || !sha256(signed.append(body).toString()).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            return answer(ERR_SIGN, null);
        }
        JSONObject request = new JSONObject(decrypt(new JSONObject(body).getString("data")));
        String ai = request.getString("ai");
        switch (path) {
            case "/idcard/check":
                return check(ai, request.getString("name"), request.getString("idNum"));
            case "/idcard/query":
                return result(checks.get(ai));
            case "/fcm/status":
                ZonedDateTime now = ZonedDateTime.now(clock.withZone(BEIJING));
                boolean weekend = now.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) >= 0;
                return answer(0, new JSONObject().put("allow", weekend && now.getHour() == 20)
                        .put("time", clock.millis() / 1000));
            case "/behavior/report":
                reports.add(request);
                return answer(0, null);
            default:
                return null;
        }
    }

    private JSONObject check(String ai, String name, String idNum) throws Exception {
        int count = checkCounts.merge(ai, 1, Integer::sum);
        if (count > checkLimit) {
            return answer(ERR_TOO_MANY_CHECKS, null);
        }
        if (!isValidIdNum(idNum)) {
            return answer(ERR_ID_NUM, null);
        }
        String verifiedName = namesById.putIfAbsent(idNum, name);
        if (verifiedName != null && !verifiedName.equals(name)) {
            checks.remove(ai);
            return result(null);
        }
        Check check = new Check(sha256(idNum + name).substring(0, 38), clock.millis() + verifyDelayMillis);
        checks.put(ai, check);
        return result(check);
    }

    /** status 0 with the pi once verified, 1 while verifying, 2 for no or a failed check */
    private JSONObject result(Check check) throws Exception {
        int status = check == null ? 2 : clock.millis() >= check.readyAt ? 0 : 1;
        return answer(0, new JSONObject().put("result", new JSONObject().put("status", status)
                .put("pi", status == 0 ? check.pi : "")));
    }

    private static JSONObject answer(int errcode, JSONObject data) throws Exception {
        return new JSONObject().put("errcode", errcode).put("errmsg", errcode == 0 ? "OK" : "error " + errcode)
                .put("data", data == null ? new JSONObject() : data);
    }

    private boolean isValidIdNum(String idNum) {
        if (!idNum.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idNum.charAt(i) - '0') * WEIGHTS[i];
        try {
            LocalDate birth = LocalDate.of(Integer.parseInt(idNum.substring(6, 10)),
                    Integer.parseInt(idNum.substring(10, 12)), Integer.parseInt(idNum.substring(12, 14)));
            return CHECK_CODES.charAt(sum % 11) == idNum.charAt(17) && birth.getYear() >= 1900
                    && !birth.isAfter(LocalDate.now(clock.withZone(BEIJING)));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String decrypt(String data) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(data));
        byte[] iv = new byte[12];
        buffer.get(iv);
        byte[] encrypted = new byte[buffer.remaining()];
        buffer.get(encrypted);
        byte[] key = new byte[secretKey.length() / 2];
        for (int i = 0; i < key.length; i++) key[i] = (byte) Integer.parseInt(secretKey.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    private static String sha256(String content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
