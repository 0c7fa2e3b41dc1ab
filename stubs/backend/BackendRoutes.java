/*
 * Routes of the backend stand-in (see BackendServer), written from the app's requests and from what
 * its parsing code reads. Everything is held in memory: members and their access tokens, backed-up
 * plans, records, logs and prefs (server ids from 10000001), points, referral codes, notification
 * schedules. Data a real server holds (bonus catalogue, promo apps, rates, version) comes from
 * data.json. Purchases are never verified and coupons never accepted.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

import backend.BackendServer.Reply;
import backend.BackendServer.Request;

import static backend.BackendServer.isBlank;

public class BackendRoutes {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Bank plans carry this in tp_ex_2 (BankModel.BANK_TYPE.first_bank). */
    static final String BANK_TYPE = "first_bank";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final class Member {
        final String id;
        final String name;
        final String referralCode;
        String messagingToken = "";
        String acceptedCode;
        long lastLogin;
        long previousLogin;
        /** {epoch second, points} for every gain. */
        final List<long[]> gains = new ArrayList<>();
        /** Uses per bonus id and period ("life" or a date). */
        final Map<String, Integer> bonusUses = new HashMap<>();
        final JsonArray followers = new JsonArray();
        final Map<String, Long> expiringNotifications = new HashMap<>();
        Long yetNotification;

        Member(String id, String referralCode) {
            this.id = id;
            this.name = "member" + id;
            this.referralCode = referralCode;
        }
    }

    static final class Row {
        final int id;
        final String table;
        final Member owner;
        JsonObject data;

        Row(int id, String table, Member owner, JsonObject data) {
            this.id = id;
            this.table = table;
            this.owner = owner;
            this.data = data;
        }
    }

    private final JsonObject data;
    private final Map<String, Member> byAccount = new HashMap<>();
    private final Map<String, Member> byId = new HashMap<>();
    private final Map<String, Member> byToken = new HashMap<>();
    private final Map<String, Member> byCode = new HashMap<>();
    private final Map<Integer, Row> rows = new TreeMap<>();
    private final Map<String, String> dreamStates = new HashMap<>();
    private final Set<String> referralDevices = new HashSet<>();
    private final Random random = new Random();
    private int nextServerId = 10000001;
    private int nextMemberId = 1;
    private String latestVersion;
    private String minimumVersion;

    BackendRoutes(JsonObject data) {
        this.data = data;
        latestVersion = data.getAsJsonObject("version").get("latest").getAsString();
        minimumVersion = data.getAsJsonObject("version").get("minimum").getAsString();
    }

    /** The version /a/version offers: below minimum the update is forced ("2"), below latest offered ("1"). */
    public synchronized void setAppVersion(String latest, String minimum) {
        latestVersion = latest;
        minimumVersion = minimum;
    }

    /** The bank's state for a dream (bank plan server id): Y created, N ended, D frozen, H processing, C amount problem. */
    public synchronized void setDreamState(String dreamId, String state) {
        dreamStates.put(dreamId, state);
    }

    /** The messaging (FCM) token a member last sent to /a/messagingtoken, by user id, or null. */
    public synchronized String messagingTokenOf(String userId) {
        Member m = byId.get(userId);
        return m == null ? null : m.messagingToken;
    }

    synchronized Reply handle(Request r) throws IOException {
        switch (r.path) {
            case "/a/auth": return auth(r);
            case "/sso/login": return ssoLogin(r);
            case "/a/user-last": return userLast(r);
            case "/a/messagingtoken": return messagingToken(r);
            case "/a/version": return version(r);
            case "/a/subscribe": return subscribe(r);
            case "/app-buy/appbuycheck": return Reply.text(403, "無法驗證此購買");
            case "/a/coupon": return coupon(r);
            case "/a/wallet": return wallet(r);
            case "/a/bouns-list": return bonusList(r);
            case "/a/gain-bonus-by-period": return gainBonus(r);
            case "/a/suggest-aboutme": return aboutMe(r);
            case "/a/suggest-accept": return acceptReferral(r);
            case "/piggyconfig": return Reply.json(200, data.getAsJsonObject("piggyconfig").deepCopy());
            case "/piggybank-home-floating-ad": return floatingAd();
            case "/common-api/promo-app": return promoApps();
            case "/placeholder.png": return placeholder(r.param("color"));
            case "/piggyapi/noti-plan-expiring": return scheduleExpiring(r);
            case "/piggyapi/cancel-noti-plan-expiring": return cancelExpiring(r);
            case "/piggyapi/noti-plan-yet": return scheduleYet(r);
            case "/piggyapi/cancel-noti-plan-yet": return cancelYet(r);
            case "/bank_service_rule": return Reply.json(200, data.getAsJsonObject("bank_service_rule").deepCopy());
            case "/dream-account/dream-rate": return dreamRate(r);
            case "/dream-account/dream-status": return dreamStatus(r);
            case "/dream-account/dream-detail": return dreamDetail(r);
            case "/dream-account/update-dream": return updateDream(r);
            case "/piggyapi/plan": return table(r, "plan");
            case "/piggyapi/record": return table(r, "record");
            case "/piggyapi/log": return table(r, "log");
            case "/piggyapi/pref": return table(r, "pref");
            default: return Reply.error(404, "no such path: " + r.path);
        }
    }

    // ---- members ----

    /** LoginTask: form auth_token (the sign-in provider's token) and app_id; reads "id" (our access token) and "userId". */
    private Reply auth(Request r) {
        String authToken = r.param("auth_token");
        String appId = r.param("app_id");
        if (isBlank(authToken) || isBlank(appId)) {
            return Reply.text(400, "登入資料不完整");
        }
        Member m = memberOf(appId + ":" + authToken);
        String token = login(m);
        JsonObject body = new JsonObject();
        body.addProperty("id", token);
        body.addProperty("userId", m.id);
        body.addProperty("username", m.name);
        return Reply.json(200, body);
    }

    /**
     * The Money account's web login that WebActivity opens: without an account it shows the form;
     * the submitted account is signed in as /a/auth does, and the page redirects to appLoginSuccess
     * with access_token, userid and username, which WebActivity stores.
     */
    private Reply ssoLogin(Request r) {
        String account = r.param("account");
        if (isBlank(account)) {
            return new Reply(200, "text/html; charset=utf-8", ("<form method=\"post\"><input name=\"account\">"
                    + "<button>登入</button></form>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        Member m = memberOf("money:" + account);
        Reply reply = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
        reply.headers.put("Location", "https://www.acme.example/sso/appLoginSuccess?access_token=" + login(m)
                + "&userid=" + m.id + "&username=" + java.net.URLEncoder.encode(account, java.nio.charset.StandardCharsets.UTF_8));
        return reply;
    }

    /** The member of a sign-in account, made on its first sign-in. */
    private Member memberOf(String account) {
        Member m = byAccount.get(account);
        if (m == null) {
            String code = "";
            while (code.isEmpty() || byCode.containsKey(code)) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                }
                code = b.toString();
            }
            m = new Member(String.valueOf(nextMemberId++), code);
            byAccount.put(account, m);
            byId.put(m.id, m);
            byCode.put(code, m);
        }
        return m;
    }

    /** A new access token for the member. */
    private String login(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, m);
        m.previousLogin = m.lastLogin;
        m.lastLogin = now();
        return token;
    }

    private Member member(Request r) {
        String token = r.token();
        return isBlank(token) ? null : byToken.get(token);
    }

    private static Reply unauthorized() {
        return Reply.error(401, "請重新登入");
    }

    /** BankActionHelper reads "status": 1 while the token is good. */
    private Reply userLast(Request r) {
        Member m = member(r);
        JsonObject body = new JsonObject();
        body.addProperty("status", m == null ? 0 : 1);
        if (m == null) {
            return Reply.json(401, body);
        }
        body.addProperty("userid", m.id);
        body.addProperty("username", m.name);
        body.addProperty("last_login", m.previousLogin);
        return Reply.json(200, body);
    }

    /** Form token (FCM), agent, os, aaid. */
    private Reply messagingToken(Request r) {
        Member m = member(r);
        if (m == null) {
            return unauthorized();
        }
        if (isBlank(r.param("token"))) {
            return Reply.error(400, "token is required");
        }
        m.messagingToken = r.param("token");
        return message(200, "message", "ok");
    }

    /** Query ver (the app's version name); UpdateHelper reads "isNeedUpdate". */
    private Reply version(Request r) {
        int[] ver = versionNumbers(r.param("ver"));
        if (ver.length == 0) {
            return Reply.error(400, "ver is required");
        }
        String flag = compare(ver, versionNumbers(minimumVersion)) < 0 ? "2"
                : compare(ver, versionNumbers(latestVersion)) < 0 ? "1" : "0";
        JsonObject body = new JsonObject();
        body.addProperty("isNeedUpdate", flag);
        body.addProperty("version", latestVersion);
        return Reply.json(200, body);
    }

    private static int[] versionNumbers(String version) {
        if (version == null) {
            return new int[0];
        }
        String[] parts = version.replaceAll("[^0-9.]", "").split("\\.");
        List<Integer> numbers = new ArrayList<>();
        for (String part : parts) {
            if (!part.isEmpty()) {
                numbers.add(Integer.parseInt(part));
            }
        }
        return numbers.stream().mapToInt(Integer::intValue).toArray();
    }

    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    /** No purchase is ever verified here, so no member holds a serial. */
    private Reply subscribe(Request r) {
        if (member(r) == null) {
            return unauthorized();
        }
        JsonObject body = new JsonObject();
        body.add("serials", new JsonArray());
        return Reply.json(200, body);
    }

    /** Like a licence server: no code is accepted. */
    private Reply coupon(Request r) {
        if (member(r) == null) {
            return unauthorized();
        }
        return Reply.error(400, "優惠碼無效");
    }

    // ---- points ----

    /**
     * Points expire at the end of the year after the one they were gained in: "point" is what is
     * left, "expired_point" what goes at the end of this year, "expired_time" that moment in seconds.
     */
    private Reply wallet(Request r) {
        Member m = member(r);
        if (m == null) {
            return unauthorized();
        }
        ZoneId zone = ZoneId.systemDefault();
        int year = LocalDate.now(zone).getYear();
        long point = 0;
        long expiring = 0;
        for (long[] gain : m.gains) {
            int gainYear = Instant.ofEpochSecond(gain[0]).atZone(zone).getYear();
            if (gainYear >= year - 1) {
                point += gain[1];
            }
            if (gainYear == year - 1) {
                expiring += gain[1];
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("point", point);
        body.addProperty("expired_point", expiring);
        body.addProperty("expired_time", LocalDate.of(year + 1, 1, 1).atStartOfDay(zone).toEpochSecond() - 1);
        return Reply.json(200, body);
    }

    private static long now() {
        return Instant.now().getEpochSecond();
    }

    private JsonObject bonusItem(String id) {
        for (JsonElement e : data.getAsJsonArray("bonus")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The key a bonus is counted under: "life", or the day the app sent for per-day bonuses. */
    private static String periodKey(JsonObject item, String period) {
        return "day".equals(item.get("per").getAsString()) ? period : "life";
    }

    /** Optional access_token; AchievementAct reads "bouns" as AchievementItem[]. */
    private Reply bonusList(Request r) {
        Member m = null;
        if (!isBlank(r.token())) {
            m = member(r);
            if (m == null) {
                return unauthorized();
            }
        }
        String today = LocalDate.now().toString();
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("bonus")) {
            JsonObject item = e.getAsJsonObject();
            String id = item.get("id").getAsString();
            int used = m == null ? 0 : m.bonusUses.getOrDefault(id + "|" + periodKey(item, today), 0);
            JsonObject out = new JsonObject();
            for (String key : new String[] {"id", "point", "person_use_times", "title", "app_path", "unit", "commit"}) {
                out.addProperty(key, item.get(key).getAsString());
            }
            out.addProperty("used_times", String.valueOf(used));
            // "1": the item is on offer (AchievementAct drops "0"); done-ness is used_times.
            out.addProperty("status", "1");
            String image = "https://api.service.example/placeholder.png?color=" + item.get("color").getAsString();
            out.addProperty("img_light", image);
            out.addProperty("img_dark", image);
            out.addProperty("command", "");
            list.add(out);
        }
        JsonObject body = new JsonObject();
        body.add("bouns", list);
        return Reply.json(200, body);
    }

    /**
     * JSON (or form) fields "type" (bonus id), "period" ("life" or yyyy-MM-dd) and "data". 401 for an
     * unknown token, 404 for an unknown bonus, 403 once the bonus is used up for that period; 200
     * adds the points and answers {"bouns": {point, title, used_times, message}}.
     */
    private Reply gainBonus(Request r) {
        Member m = member(r);
        if (m == null) {
            return unauthorized();
        }
        String type = r.param("type");
        String period = r.param("period");
        if (isBlank(type) || isBlank(period)) {
            return Reply.error(400, "type and period are required");
        }
        JsonObject item = bonusItem(type);
        if (item == null) {
            return Reply.error(404, "沒有這個獎勵");
        }
        String key = periodKey(item, period);
        if (!key.equals("life")) {
            try {
                LocalDate.parse(key);
            } catch (DateTimeParseException e) {
                return Reply.error(400, "period must be a date");
            }
        }
        int used = m.bonusUses.getOrDefault(type + "|" + key, 0);
        int limit = item.get("person_use_times").getAsInt();
        String title = item.get("title").getAsString();
        if (used >= limit) {
            return Reply.error(403, "「" + title + "」已經領過了");
        }
        int point = item.get("point").getAsInt();
        m.bonusUses.put(type + "|" + key, used + 1);
        m.gains.add(new long[] {now(), point});
        String text = "完成「" + title + "」，獲得 " + point + " 點";
        JsonObject bonus = new JsonObject();
        bonus.addProperty("point", String.valueOf(point));
        bonus.addProperty("title", title);
        bonus.addProperty("used_times", String.valueOf(used + 1));
        bonus.addProperty("message", text);
        JsonObject body = new JsonObject();
        body.addProperty("message", text);
        body.add("bouns", bonus);
        return Reply.json(200, body);
    }

    // ---- referrals ----

    /** ReferrerHelper reads "code", "is_followed" and "followers" [{username, picture_url, point_user, created_at}]. */
    private Reply aboutMe(Request r) {
        Member m = member(r);
        if (m == null) {
            return unauthorized();
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", m.referralCode);
        body.addProperty("is_followed", m.acceptedCode == null ? 0 : 1);
        body.add("followers", m.followers.deepCopy());
        return Reply.json(200, body);
    }

    /** Query code and uuid; each member and each device can take one code, never their own. FriendAct reads "message". */
    private Reply acceptReferral(Request r) {
        Member m = member(r);
        if (m == null) {
            return unauthorized();
        }
        String code = r.param("code") == null ? "" : r.param("code").trim().toUpperCase();
        Member referrer = byCode.get(code);
        if (referrer == null) {
            return Reply.error(404, "推薦碼不存在");
        }
        if (referrer == m) {
            return Reply.error(400, "不能輸入自己的推薦碼");
        }
        String device = r.param("uuid");
        if (m.acceptedCode != null || (!isBlank(device) && referralDevices.contains(device))) {
            return Reply.error(403, "已經輸入過推薦碼");
        }
        JsonObject points = data.getAsJsonObject("referral");
        int refereePoint = points.get("referee_point").getAsInt();
        int referrerPoint = points.get("referrer_point").getAsInt();
        m.acceptedCode = code;
        if (!isBlank(device)) {
            referralDevices.add(device);
        }
        m.gains.add(new long[] {now(), refereePoint});
        referrer.gains.add(new long[] {now(), referrerPoint});
        JsonObject follower = new JsonObject();
        follower.addProperty("username", m.name);
        follower.addProperty("picture_url", "");
        follower.addProperty("point_user", String.valueOf(referrerPoint));
        follower.addProperty("created_at", now());
        referrer.followers.add(follower);
        JsonObject body = new JsonObject();
        body.addProperty("message", "推薦成功，獲得 " + refereePoint + " 點");
        body.addProperty("point", refereePoint);
        return Reply.json(200, body);
    }

    // ---- content ----

    /** Read into HomeFloatingAdResponse. */
    private Reply floatingAd() {
        JsonObject ad = data.getAsJsonObject("home_floating_ad").deepCopy();
        ad.addProperty("default_img_url", "https://api.service.example/placeholder.png?color=" + ad.remove("color").getAsString());
        return Reply.json(200, ad);
    }

    /** ProfileActivity and PersonalAct read "apps" [{title, icon, link}]. */
    private Reply promoApps() {
        JsonArray apps = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("promo_apps")) {
            JsonObject app = e.getAsJsonObject().deepCopy();
            app.addProperty("icon", "https://www.service.example/placeholder.png?color=" + app.remove("color").getAsString());
            apps.add(app);
        }
        JsonObject body = new JsonObject();
        body.add("apps", apps);
        return Reply.json(200, body);
    }

    /** A plain square in one colour, the placeholder for every icon and banner the data names. */
    private static Reply placeholder(String color) throws IOException {
        Color fill;
        try {
            fill = new Color(Integer.parseInt(color, 16));
        } catch (RuntimeException e) {
            fill = Color.GRAY;
        }
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, fill.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- notification schedules (the push itself is not sent from here) ----

    /** {"statusCode": status, key: text} or, for an error, {"error": {key: text}}; each caller reads its own key. */
    private static Reply message(int status, String key, String text) {
        JsonObject body = new JsonObject();
        if (status == 200) {
            body.addProperty(key, text);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty(key, text);
            body.add("error", error);
        }
        return Reply.json(status, body);
    }

    /** Form notifiId, scheduleTime (seconds); reads "massage", or "error.message". */
    private Reply scheduleExpiring(Request r) {
        Member m = member(r);
        if (m == null) {
            return message(401, "message", "請重新登入");
        }
        Long time = seconds(r.param("scheduleTime"));
        if (isBlank(r.param("notifiId")) || time == null) {
            return message(400, "message", "notifiId and scheduleTime are required");
        }
        m.expiringNotifications.put(r.param("notifiId"), time);
        return message(200, "massage", "已排定到期提醒");
    }

    /** Form notifiId; reads "massage" and "error.massage". */
    private Reply cancelExpiring(Request r) {
        Member m = member(r);
        if (m == null) {
            return message(401, "massage", "請重新登入");
        }
        if (isBlank(r.param("notifiId"))) {
            return message(400, "massage", "notifiId is required");
        }
        boolean removed = m.expiringNotifications.remove(r.param("notifiId")) != null;
        return message(200, "massage", removed ? "已取消到期提醒" : "沒有排定的到期提醒");
    }

    /** Form scheduleTime (seconds); reads "massage" and "error.massage". */
    private Reply scheduleYet(Request r) {
        Member m = member(r);
        if (m == null) {
            return message(401, "massage", "請重新登入");
        }
        Long time = seconds(r.param("scheduleTime"));
        if (time == null) {
            return message(400, "massage", "scheduleTime is required");
        }
        m.yetNotification = time;
        return message(200, "massage", "已排定提醒");
    }

    /** No fields; reads "message" and "error.message". */
    private Reply cancelYet(Request r) {
        Member m = member(r);
        if (m == null) {
            return message(401, "message", "請重新登入");
        }
        boolean removed = m.yetNotification != null;
        m.yetNotification = null;
        return message(200, "message", removed ? "已取消提醒" : "沒有排定的提醒");
    }

    private static Long seconds(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- bank ("dream account") plans: the bank's side answers from the plans backed up here ----

    private static Reply result(String rt, JsonElement msg) {
        JsonObject result = new JsonObject();
        result.addProperty("rt", rt);
        result.add("msg", msg);
        JsonObject body = new JsonObject();
        body.add("Result", result);
        return Reply.json("0000".equals(rt) ? 200 : 400, body);
    }

    /** Form Day, Amount; reads Result.msg.getDreamRateData {rate, money}: the rate for that term and the interest it earns. */
    private Reply dreamRate(Request r) {
        int day;
        long amount;
        try {
            day = Integer.parseInt(r.param("Day").trim());
            amount = Long.parseLong(r.param("Amount").trim());
        } catch (RuntimeException e) {
            return result("9001", new JsonPrimitive("Day and Amount must be numbers"));
        }
        double rate = 0;
        for (JsonElement e : data.getAsJsonArray("dream_rate")) {
            if (day >= e.getAsJsonObject().get("days").getAsInt()) {
                rate = e.getAsJsonObject().get("rate").getAsDouble();
            }
        }
        JsonObject rateData = new JsonObject();
        rateData.addProperty("rate", rate);
        rateData.addProperty("money", String.valueOf(Math.round(amount * rate / 100 * day / 365)));
        JsonObject msg = new JsonObject();
        msg.add("getDreamRateData", rateData);
        return result("0000", msg);
    }

    /** Form UserId, Channel; reads Result.msg.statusArray [{dreamID, state}] for the member's bank plans. */
    private Reply dreamStatus(Request r) {
        Member m = byId.get(r.param("UserId"));
        if (m == null) {
            return result("9002", new JsonPrimitive("unknown UserId"));
        }
        JsonArray states = new JsonArray();
        for (Row row : rows.values()) {
            if (row.owner == m && row.table.equals("plan") && BANK_TYPE.equals(string(row.data, "tp_ex_2"))) {
                JsonObject state = new JsonObject();
                state.addProperty("dreamID", String.valueOf(row.id));
                state.addProperty("state", dreamStates.getOrDefault(String.valueOf(row.id), "H"));
                states.add(state);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("statusArray", states);
        return result("0000", msg);
    }

    /** Form DreamId, Channel; reads Result.msg.statusArray [{savingID}]: the plan's deposits that are not disabled. */
    private Reply dreamDetail(Request r) {
        Row plan = bankPlan(r.param("DreamId"), null);
        if (plan == null) {
            return result("9003", new JsonPrimitive("unknown DreamId"));
        }
        JsonArray savings = new JsonArray();
        for (Row row : rowsOf(plan.owner, "record", "tsd_ex_2", String.valueOf(plan.id))) {
            if (!"1".equals(string(row.data, "tsd_disable"))) {
                JsonObject saving = new JsonObject();
                saving.addProperty("savingID", String.valueOf(row.id));
                saving.addProperty("amount", string(row.data, "tsd_this_save"));
                savings.add(saving);
            }
        }
        JsonObject msg = new JsonObject();
        msg.add("statusArray", savings);
        return result("0000", msg);
    }

    /** Form UserId, Channel, DreamId, DreamName, DreamClass; renames the plan. Reads Result.rt "0000". */
    private Reply updateDream(Request r) {
        Row plan = bankPlan(r.param("DreamId"), byId.get(r.param("UserId")));
        if (plan == null || isBlank(r.param("DreamName"))) {
            return result("9003", new JsonPrimitive("unknown DreamId or no DreamName"));
        }
        plan.data.addProperty("tp_name", r.param("DreamName"));
        return result("0000", new JsonPrimitive("ok"));
    }

    private Row bankPlan(String dreamId, Member owner) {
        Row row;
        try {
            row = rows.get(Integer.parseInt(dreamId.trim()));
        } catch (RuntimeException e) {
            return null;
        }
        boolean fits = row != null && row.table.equals("plan") && (owner == null || row.owner == owner)
                && BANK_TYPE.equals(string(row.data, "tp_ex_2"));
        return fits ? row : null;
    }

    // ---- backup tables ----

    /**
     * POST {"uuid", "data": [row]} stores a new row; PUT {"server_id", "data": [row]} replaces one
     * (pref: the member's only row); both answer {"server_id"}. GET lists {"data": [rows]}, or with
     * server_id gives a plan as {"plandata", "saving_data", "log"} and any other row by itself.
     */
    private Reply table(Request r, String table) {
        Member m = member(r);
        if (m == null) {
            return unauthorized();
        }
        if (r.method.equals("GET")) {
            return read(m, table, r.param("server_id"));
        }
        if (table.equals("pref") && r.method.equals("POST") && r.json != null && !r.json.has("data")) {
            // The reminder switch posts its fields bare ({"server_push_switch", "up_ntf"}): they
            // go into the member's pref row.
            Row pref = rowsOf(m, "pref", null, null).stream().findFirst().orElse(null);
            if (pref == null) {
                pref = new Row(nextServerId++, table, m, new JsonObject());
                rows.put(pref.id, pref);
            }
            for (Map.Entry<String, JsonElement> e : asStored(r.json).entrySet()) {
                pref.data.add(e.getKey(), e.getValue());
            }
            JsonObject body = new JsonObject();
            body.addProperty("server_id", pref.id);
            return Reply.json(200, body);
        }
        if (r.json == null || !r.json.has("data") || !r.json.get("data").isJsonArray()
                || r.json.getAsJsonArray("data").size() == 0 || !r.json.getAsJsonArray("data").get(0).isJsonObject()) {
            return Reply.error(400, "data must hold one row");
        }
        JsonObject row = asStored(r.json.getAsJsonArray("data").get(0).getAsJsonObject());
        Row stored;
        if (r.method.equals("POST")) {
            stored = new Row(nextServerId++, table, m, row);
            rows.put(stored.id, stored);
        } else if (r.method.equals("PUT")) {
            stored = table.equals("pref") ? rowsOf(m, "pref", null, null).stream().findFirst().orElse(null)
                    : find(m, table, string(r.json, "server_id"));
            if (stored == null && table.equals("pref")) {
                stored = new Row(nextServerId++, table, m, row);
                rows.put(stored.id, stored);
            } else if (stored == null) {
                return Reply.error(404, "no such " + table);
            }
            stored.data = row;
        } else {
            return Reply.error(405, r.method + " is not allowed");
        }
        JsonObject body = new JsonObject();
        body.addProperty("server_id", stored.id);
        return Reply.json(200, body);
    }

    private Reply read(Member m, String table, String serverId) {
        JsonObject body = new JsonObject();
        if (isBlank(serverId)) {
            JsonArray list = new JsonArray();
            for (Row row : rowsOf(m, table, null, null)) {
                JsonObject out = withId(row);
                if (table.equals("plan")) {
                    // Columns a restore reads, with their defaults when the app never sent them.
                    if (!out.has("tp_is_disabale")) out.addProperty("tp_is_disabale", 0);
                    if (!out.has("tp_ex_2")) out.addProperty("tp_ex_2", "");
                }
                list.add(out);
            }
            body.add("data", list);
            return Reply.json(200, body);
        }
        Row row = find(m, table, serverId);
        if (row == null) {
            return Reply.error(404, "no such " + table);
        }
        if (!table.equals("plan")) {
            return Reply.json(200, withId(row));
        }
        JsonArray plan = new JsonArray();
        plan.add(withId(row));
        JsonArray savings = new JsonArray();
        rowsOf(m, "record", "tsd_ex_2", serverId.trim()).forEach(s -> savings.add(withId(s)));
        JsonArray logs = new JsonArray();
        rowsOf(m, "log", "tl_ex_2", serverId.trim()).forEach(l -> logs.add(withId(l)));
        body.add("plandata", plan);
        body.add("saving_data", savings);
        body.add("log", logs);
        return Reply.json(200, body);
    }

    private Row find(Member m, String table, String serverId) {
        try {
            Row row = rows.get(Integer.parseInt(serverId.trim()));
            return row != null && row.owner == m && row.table.equals(table) ? row : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The member's rows of a table, in server id order, optionally only those whose field equals value. */
    private List<Row> rowsOf(Member m, String table, String field, String value) {
        List<Row> found = new ArrayList<>();
        for (Row row : rows.values()) {
            if (row.owner == m && row.table.equals(table) && (field == null || value.equals(string(row.data, field)))) {
                found.add(row);
            }
        }
        return found;
    }

    /** A backed-up plan, record or log also carries its server id in its ex_0 column, where the app keeps it (extra_0). */
    private static JsonObject withId(Row row) {
        JsonObject out = row.data.deepCopy();
        out.addProperty("server_id", row.id);
        String ex0 = row.table.equals("plan") ? "tp_ex_0" : row.table.equals("record") ? "tsd_ex_0" : row.table.equals("log") ? "tl_ex_0" : null;
        if (ex0 != null) {
            out.addProperty(ex0, String.valueOf(row.id));
        }
        return out;
    }

    /** Stored as a database row would be: true/false become 1/0 (the restore compares tp_is_disabale with "0"). */
    private static JsonObject asStored(JsonObject sent) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            JsonElement v = e.getValue();
            boolean flag = v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean();
            row.add(e.getKey(), flag ? new JsonPrimitive(v.getAsBoolean() ? 1 : 0) : v);
        }
        return row;
    }

    private static String string(JsonObject o, String field) {
        JsonElement v = o == null ? null : o.get(field);
        return v == null || v.isJsonNull() || !v.isJsonPrimitive() ? null : v.getAsString();
    }
}
