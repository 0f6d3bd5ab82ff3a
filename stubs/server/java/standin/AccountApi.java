// Part of the stand-in server (stubs/server); see StandInServer.
package standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Accounts: SMS codes (logged, no gateway), register, logins, password, profile, tokens. */
public class AccountApi implements StandInServer.Area {

    static List<Map<String, Object>> users;
    /** token -> user id */
    static Map<String, Integer> tokens;
    /** phone -> last SMS code sent */
    static Map<String, String> smsCodes;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Calling init again drops every token and pending code, so all sessions end.
     */
    static void init(Map<String, Object> seed) {
        users = StandInServer.maps(seed.get("users"));
        tokens = new HashMap<String, Integer>();
        smsCodes = new HashMap<String, String>();
        StandInServer.route(new AccountApi(),
                "POST api/sms/send", "POST api/account/login", "POST api/account/login-sms",
                "POST api/account/register", "POST api/account/password", "GET api/account/info",
                "POST api/account/name", "POST api/account/head", "GET api/account/logout");
    }

    @Override
    public void handle(String route, StandInServer.Exchange ex) {
        // The default branch covers the password, name and head routes, which all go to change.
        switch (route) {
            case "POST api/sms/send":
                smsSend(ex);
                break;
            case "POST api/account/login":
                login(ex, false);
                break;
            case "POST api/account/login-sms":
                login(ex, true);
                break;
            case "POST api/account/register":
                register(ex);
                break;
            case "GET api/account/info":
                info(ex);
                break;
            case "GET api/account/logout":
                logout(ex);
                break;
            default:
                change(route, ex);
                break;
        }
    }

    /**
     * Gives null for a null, unknown or logged-out token.
     */
    static Map<String, Object> userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : StandInServer.byId(users, id);
    }

    /**
     * Scans the list in order and returns the first user whose stored phone matches. A null phone
     * never matches.
     */
    static Map<String, Object> userByPhone(String phone) {
        for (Map<String, Object> u : users) {
            if (phone != null && phone.equals(StandInServer.str(u.get("phone")))) {
                return u;
            }
        }
        return null;
    }

    /**
     * 32 random hex digits make a 128-bit token. Earlier tokens of the same user stay valid, so
     * one user can hold several sessions.
     */
    static String newToken(Map<String, Object> u) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        tokens.put(sb.toString(), StandInServer.intOf(u.get("id"), 0));
        return sb.toString();
    }

    private static void smsSend(StandInServer.Exchange ex) {
        Map<String, Object> b = StandInServer.body(ex);
        String phone = b == null ? null : StandInServer.str(b.get("phone"));
        // Accepts exactly 11 digits starting with 1, such as 16694400005.
        if (phone == null || !phone.matches("1\\d{10}")) {
            StandInServer.message(ex, 400, "请输入正确的手机号");
            return;
        }
        // 100000 plus a value in [0, 900000) always gives six digits, from 100000 to 999999.
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        // Sending again replaces the earlier code for this phone.
        smsCodes.put(phone, code);
        StandInServer.log("SMS code for " + phone + ": " + code);
        StandInServer.ok(ex);
    }

    /** Checks and uses up the SMS code of the phone; answers 400 and returns false if wrong. */
    private static boolean useCode(StandInServer.Exchange ex, String phone, Object code) {
        String sent = smsCodes.get(phone);
        if (sent == null || code == null || !sent.equals(code.toString().trim())) {
            StandInServer.message(ex, 400, "验证码错误");
            return false;
        }
        // A matching code is removed, so it works once. A wrong guess leaves the code in place.
        smsCodes.remove(phone);
        return true;
    }

    private static void login(StandInServer.Exchange ex, boolean bySms) {
        Map<String, Object> b = StandInServer.body(ex);
        // The login body names the phone "username", unlike register and sms/send, which use
        // "phone".
        String phone = b == null ? null : StandInServer.str(b.get("username"));
        Map<String, Object> u = userByPhone(phone);
        // An unknown phone is refused before the code is checked, so its pending code is not used
        // up.
        if (bySms) {
            if (u == null) {
                StandInServer.message(ex, 400, "该手机号还未注册");
                return;
            }
            if (!useCode(ex, phone, b.get("code"))) {
                return;
            }
        } else if (u == null || b.get("password") == null
                || !b.get("password").toString().equals(StandInServer.str(u.get("password")))) {
            StandInServer.message(ex, 400, "手机号或密码错误");
            return;
        }
        // Each successful login issues a fresh token without revoking older ones.
        StandInServer.json(ex, 200, StandInServer.obj("result", "success", "token", newToken(u)));
    }

    /**
     * The checks run in the order format, duplicate, password, code. The code is only used up once
     * the others have passed.
     */
    private static void register(StandInServer.Exchange ex) {
        Map<String, Object> b = StandInServer.body(ex);
        String phone = b == null ? null : StandInServer.str(b.get("phone"));
        if (phone == null || !phone.matches("1\\d{10}")) {
            StandInServer.message(ex, 400, "请输入正确的手机号");
            return;
        }
        if (userByPhone(phone) != null) {
            StandInServer.message(ex, 400, "该手机号已注册");
            return;
        }
        if (StandInServer.blank(b.get("password"))) {
            StandInServer.message(ex, 400, "请输入密码");
            return;
        }
        if (!useCode(ex, phone, b.get("code"))) {
            return;
        }
        // New users get role 1 and start with null name, head, adv_account and exam_result.
        Map<String, Object> u = StandInServer.obj("id", (long) StandInServer.nextId(users), "account", phone, "phone", phone,
                "password", b.get("password").toString(), "name", null, "head", null, "role", 1L,
                "adv_account", null, "exam_result", null, "create_time", StandInServer.now());
        users.add(u);
        StandInServer.log("registered user " + u.get("id") + " " + phone);
        StandInServer.json(ex, 200, StandInServer.obj("result", "success", "token", newToken(u)));
    }

    @SuppressWarnings("unchecked")
    private static void info(StandInServer.Exchange ex) {
        // When needUser finds no user, the handler stops without answering further.
        Map<String, Object> u = StandInServer.needUser(ex);
        if (u == null) {
            return;
        }
        // The password is removed from the copy rather than from the stored record.
        Map<String, Object> info = StandInServer.copy(u);
        info.remove("password");
        // When adv_account is a map, the user's exam_result is also placed inside it.
        if (info.get("adv_account") instanceof Map) {
            ((Map<String, Object>) info.get("adv_account")).put("exam_result", info.get("exam_result"));
        }
        StandInServer.json(ex, 200, StandInServer.obj("info", info));
    }

    private static void logout(StandInServer.Exchange ex) {
        if (StandInServer.needUser(ex) == null) {
            return;
        }
        // Only the token sent with this request ends. Other tokens of the same user remain.
        tokens.remove(ex.header("x-access-token"));
        StandInServer.ok(ex);
    }

    /** PASSWORD, ACCOUNT_NAME and ACCOUNT_HEAD. */
    private static void change(String route, StandInServer.Exchange ex) {
        Map<String, Object> u = StandInServer.needUser(ex);
        if (u == null) {
            return;
        }
        Map<String, Object> b = StandInServer.body(ex);
        // The body key follows the route's suffix. For example, POST api/account/head reads "temp"
        // and stores it under head.
        String key = route.endsWith("password") ? "new_password" : route.endsWith("name") ? "name" : "temp";
        Object value = b == null ? null : b.get(key);
        if (StandInServer.blank(value)) {
            StandInServer.message(ex, 400, "内容不能为空");
            return;
        }
        String field = route.endsWith("password") ? "password" : route.endsWith("name") ? "name" : "head";
        // The value is stored trimmed, so a password " ab " becomes "ab".
        u.put(field, value.toString().trim());
        StandInServer.ok(ex);
    }
}
