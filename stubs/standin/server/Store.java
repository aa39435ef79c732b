// Stand-in for the app's HTTP server (not the real one): the in-memory state (users, tokens, orders,
// coupons, diaries, card readings, device tokens), the JSON data files under data/ and the generated
// placeholder media. All access goes through AppServer, which holds the Store's lock.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter YEAR_MONTH = DateTimeFormatter.ofPattern("yyyy_MM");

    /** One entry of a user's privilege list, as the app's Privilege bean reads it. */
    static final class Privilege {
        int type;
        int privilege;
        String validTime;

        Privilege(int type, int privilege, String validTime) {
            this.type = type;
            this.privilege = privilege;
            this.validTime = validTime;
        }
    }

    static final class User {
        final String id;
        String deviceId = "", model = "", bindInfo = "", nickname = "", iconUrl = "";
        int type;
        List<Privilege> privileges = new ArrayList<>();
        boolean trialGranted;
        Coupon offerCoupon, quitCoupon;
        LocalDate lastCardDay;

        User(String id) { this.id = id; }
    }

    static final class Coupon {
        final int product, hours;
        final BigDecimal amount;
        final long getTime;
        boolean used;

        Coupon(int product, BigDecimal amount, int hours, long getTime) {
            this.product = product;
            this.amount = amount;
            this.hours = hours;
            this.getTime = getTime;
        }

        long msLeft(long now) { return used ? 0 : Math.max(0, getTime + hours * 3_600_000L - now); }
    }

    static final class Order {
        final String id, userId;
        final int product, payType;
        final long created;
        final BigDecimal price;
        final Coupon coupon;
        boolean paid;

        Order(String id, String userId, int product, int payType, long created, BigDecimal price, Coupon coupon) {
            this.id = id;
            this.userId = userId;
            this.product = product;
            this.payType = payType;
            this.created = created;
            this.price = price;
            this.coupon = coupon;
        }
    }

    static final class Diary {
        final long id;
        final String userId;
        String title, content, createDate;
        int sticky;

        Diary(long id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    final String base;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();      // satoken -> userId
    final Map<String, String> wxTokens = new HashMap<>();    // access_token -> openid
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<Long, Diary> diaries = new LinkedHashMap<>();
    final Map<String, JsonObject> deviceTokens = new HashMap<>();
    final Map<String, JsonElement> data = new HashMap<>();
    long nextUserId = 10001, nextDiaryId = 1, nextOrderSeq = 1;

    final byte[] png = makePng();
    final byte[] wav = makeWav();

    Store(String base) { this.base = base; }

    /** A data file, with every {base} replaced by this server's root (http://127.0.0.1:port). */
    JsonElement data(String name) {
        return data.computeIfAbsent(name, n -> {
            try (InputStream in = AppServer.class.getResourceAsStream("data/" + n + ".json")) {
                if (in == null) throw new IllegalStateException("missing data file " + n + ".json");
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
                return JsonParser.parseString(text);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    JsonObject obj(String name) { return data(name).getAsJsonObject(); }

    // ---- membership: the app's own rule (type 0 entries; permanent, or the first year/month entry decides)

    static boolean isMember(User u) {
        if (u == null) return false;
        String now = now();
        for (Privilege p : u.privileges) {
            if (p.type != 0) continue;
            if (p.privilege == 1) return true;
            if (p.privilege != 0 && p.privilege != 2) continue;
            return p.validTime != null && now.compareTo(p.validTime) <= 0;
        }
        return false;
    }

    static boolean isPermanent(User u) {
        return u.privileges.stream().anyMatch(p -> p.type == 0 && p.privilege == 1);
    }

    /** Applies a paid product to the user's single type-0 privilege. */
    static void applyProduct(User u, int product) {
        Privilege current = u.privileges.stream().filter(p -> p.type == 0).findFirst().orElse(null);
        if (current != null && current.privilege == 1) return;          // permanent stays permanent
        Privilege next;
        if (product == 1) {
            next = new Privilege(0, 1, null);
        } else {
            LocalDateTime start = LocalDateTime.now().withNano(0);
            if (current != null && current.validTime != null) {
                try {
                    LocalDateTime end = LocalDateTime.parse(current.validTime, DATE_TIME);
                    if (end.isAfter(start)) start = end;
                } catch (RuntimeException ignored) { }
            }
            next = product == 0 ? new Privilege(0, 0, start.plusYears(1).format(DATE_TIME))
                                : new Privilege(0, 2, start.plusMonths(1).format(DATE_TIME));
        }
        u.privileges.removeIf(p -> p.type == 0);
        u.privileges.add(0, next);
    }

    /** The best unexpired, unused coupon the user holds for a product, or null. */
    static Coupon couponFor(User u, int product, long now) {
        Coupon best = null;
        if (u == null) return null;
        for (Coupon c : new Coupon[]{u.offerCoupon, u.quitCoupon}) {
            if (c != null && c.product == product && c.msLeft(now) > 0
                    && (best == null || c.amount.compareTo(best.amount) > 0)) best = c;
        }
        return best;
    }

    Coupon issueCoupon(String kind, long now) {
        JsonObject c = obj("coupons").getAsJsonObject(kind);
        return new Coupon(c.get("product").getAsInt(), new BigDecimal(c.get("amount").getAsString()),
                c.get("hours").getAsInt(), now);
    }

    /** Removes a user and everything that belongs to it. */
    void deleteUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(u.id::equals);
        orders.values().removeIf(o -> o.userId.equals(u.id));
        diaries.values().removeIf(d -> d.userId.equals(u.id));
    }

    // ---- small helpers

    static String now() { return LocalDateTime.now().format(DATE_TIME); }

    static String yearMonth(long ms) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(YEAR_MONTH);
    }

    static String money(BigDecimal v) { return v.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String sha(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 1x1 transparent PNG. */
    private static byte[] makePng() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Half a second of silence: 8 kHz, mono, 16-bit PCM WAV. */
    private static byte[] makeWav() {
        int rate = 8000, samples = rate / 2, dataLen = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLen).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();    // the sample bytes are already zero
    }
}
