// Stands in for the app's backend: accounts (register, log in, login and withdrawal passwords, the
// bound phone, the push device token) and the SMS gateway, which writes each verification code to
// an outbox file (property stub.sms.outbox) instead of sending it to a phone.
// Refusals the account screens show arrive as code 0 with data {error: {msg}}, as they read them.
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Accounts {

    static final class User {
        final int id;
        String phone, password, payPwd = "", token;
        /** The fields the app reads from "user", beside id, phone, token, wallet and payment_initialized. */
        final Map<String, Object> f = new LinkedHashMap<>();
        final Map<String, Object> wallet = new LinkedHashMap<>();
        /** The wallet's balance in yuan; whatever moves money changes it (Wallet.move keeps the history). */
        java.math.BigDecimal balance = java.math.BigDecimal.ZERO;

        User(int id) {
            this.id = id;
        }

        Map<String, Object> json() {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("id", id);
            j.put("phone", phone);
            j.put("authentication_token", token);
            j.putAll(f);
            j.put("payment_initialized", !payPwd.isEmpty());
            wallet.put("balance", balance.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
            j.put("wallet", wallet);
            return j;
        }
    }

    static final class Sent {
        final String code;
        final long at = System.currentTimeMillis();

        Sent(String code) {
            this.code = code;
        }
    }

    static final List<User> USERS = new ArrayList<>();
    /** The last code sent to each phone, and when a phone last passed checkcode. */
    static final Map<String, Sent> CODES = new HashMap<>();
    static final Map<String, Long> VERIFIED = new HashMap<>();
    static final long CODE_LIFE = 10 * 60 * 1000L;
    static final SecureRandom RANDOM = new SecureRandom();
    static final Pattern AUTH = Pattern.compile("token=([^,\\s]+)\\s*,\\s*phone=([^,\\s]*)");

    static User authenticated(StubServer.Req r) throws StubServer.Refused {
        Matcher m = AUTH.matcher(r.header("Authorization"));
        if (m.find()) {
            for (User u : USERS) if (m.group(1).equals(u.token) && m.group(2).equals(u.phone)) return u;
        }
        throw new StubServer.Refused(401, "用户认证失败");
    }

    static User byPhone(String phone) {
        for (User u : USERS) if (u.phone.equals(phone)) return u;
        return null;
    }

    /** The refusal the account screens read: code 0, data {error: {msg}}. */
    static Object error(StubServer.Req r, String msg) {
        r.msg = msg;
        return StubServer.obj("error", StubServer.obj("msg", msg));
    }

    static boolean mobile(String phone) {
        return phone.matches("1\\d{10}");
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String newToken() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    /** Null when the code is the one last sent to the phone and still fresh; it is then used up. */
    static String takeCode(String phone, String code) {
        Sent s = CODES.get(phone);
        if (s == null) return "请先获取验证码";
        if (System.currentTimeMillis() - s.at > CODE_LIFE) return "验证码已过期";
        if (!s.code.equals(code)) return "验证码错误";
        CODES.remove(phone);
        return null;
    }

    /** Whether the phone passed checkcode in the last minutes; the check is used up. */
    static boolean takeVerified(String phone) {
        Long at = VERIFIED.remove(phone);
        return at != null && System.currentTimeMillis() - at <= CODE_LIFE;
    }

    static String pwdProblem(String pwd, String confirm) {
        if (!pwd.equals(confirm)) return "两次密码不一致";
        if (pwd.length() < 6 || pwd.length() > 18) return "密码长度必须在6-18位之间";
        return null;
    }

    static User own(StubServer.Req r) throws StubServer.Refused {
        User u = r.user();
        String id = r.p("user[id]");
        if (!id.isEmpty() && !id.equals(String.valueOf(u.id))) throw new StubServer.Refused(403, "无权操作");
        return u;
    }

    /** POST utilities/sendsms.json: phone. */
    static Object sendSms(StubServer.Req r) throws IOException {
        String phone = r.p("phone");
        if (!mobile(phone)) {
            return StubServer.obj("returnsms", StubServer.obj("returnstatus", "Faild", "message", "手机号码格式不正确"));
        }
        String code = digits(6);
        CODES.put(phone, new Sent(code));
        Path outbox = Paths.get(System.getProperty("stub.sms.outbox", "sms-outbox.txt")).toAbsolutePath();
        Files.createDirectories(outbox.getParent());
        String line = Instant.now().truncatedTo(ChronoUnit.SECONDS) + " " + phone + " " + code + "\n";
        Files.write(outbox, line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        r.msg = "验证码已发送";
        return StubServer.obj("returnsms", StubServer.obj("returnstatus", "Success", "message", "ok", "successCounts", 1));
    }

    /** POST users.json: user[phone], user[password], user[code], user[uuid], user[invite], user[device_token]. */
    static Object register(StubServer.Req r) {
        String phone = r.p("user[phone]"), password = r.p("user[password]"), invite = r.p("user[invite]");
        if (!mobile(phone)) return error(r, "手机号码格式不正确");
        if (byPhone(phone) != null) return error(r, "该手机号已注册");
        String problem = pwdProblem(password, password);
        if (problem != null) return error(r, problem);
        boolean invited = invite.isEmpty();
        for (User u : USERS) invited |= invite.equals(u.f.get("invite"));
        if (!invited) return error(r, "邀请码不存在");
        problem = takeCode(phone, r.p("user[code]"));
        if (problem != null) return error(r, problem);

        User u = new User(USERS.size() + 1);
        u.phone = phone;
        u.password = password;
        u.token = newToken();
        u.f.put("name", "user" + u.id + "_" + digits(8));
        u.f.put("nickname", "用户" + phone.substring(7));
        for (String k : new String[]{"avatar", "avatar_pendant", "pendant_name", "email", "gender", "school",
                "birthday", "astro", "province", "city", "district"}) {
            u.f.put(k, "");
        }
        u.f.put("friend_verify", "none");
        u.f.put("invite", Integer.toString(100000 + u.id * 7919 % 900000, 36).toUpperCase());
        u.f.put("num", String.valueOf(10000 + u.id));
        u.f.put("level", "LV1");
        u.f.put("preferences", StubServer.obj("location", "", "lat", "", "lng", ""));
        u.f.put("uuid", r.p("user[uuid]"));
        u.f.put("device_token", r.p("user[device_token]"));
        u.wallet.put("id", u.id);
        u.wallet.put("coupons", new ArrayList<Object>());
        u.wallet.put("wx_binding", false);
        u.wallet.put("ali_binding", false);
        USERS.add(u);
        Wallet.of(u);
        r.msg = "注册成功";
        return StubServer.obj("user", u.json());
    }

    /** POST users/sign_in.json: user[phone], user[password], and optionally user[uuid], user[device_token]. */
    static Object signIn(StubServer.Req r) {
        User u = byPhone(r.p("user[phone]"));
        if (u == null) return error(r, "该手机号未注册");
        if (!u.password.equals(r.p("user[password]"))) return error(r, "密码错误");
        // A new token: a session elsewhere now gets 401.
        u.token = newToken();
        for (String k : new String[]{"uuid", "device_token"}) {
            if (!r.p("user[" + k + "]").isEmpty()) u.f.put(k, r.p("user[" + k + "]"));
        }
        r.msg = "登录成功";
        return StubServer.obj("user", u.json());
    }

    /** PUT users/changepwd.json: user[id], user[oldpwd], user[pwd], user[pwd_confirm]; logged in. */
    static Object changePwd(StubServer.Req r) throws StubServer.Refused {
        User u = own(r);
        if (!u.password.equals(r.p("user[oldpwd]"))) return error(r, "原密码错误");
        String problem = pwdProblem(r.p("user[pwd]"), r.p("user[pwd_confirm]"));
        if (problem != null) return error(r, problem);
        u.password = r.p("user[pwd]");
        return StubServer.obj("response", true);
    }

    /** GET users/checkcode.json: user[phone], user[code]; lets resetpwd or resetpaypwd through for that phone. */
    static Object checkCode(StubServer.Req r) {
        String phone = r.p("user[phone]");
        if (byPhone(phone) == null) return error(r, "该手机号未注册");
        String problem = takeCode(phone, r.p("user[code]"));
        if (problem != null) return error(r, problem);
        VERIFIED.put(phone, System.currentTimeMillis());
        return StubServer.obj("response", true);
    }

    /** PUT users/resetpwd.json: user[phone], user[pwd], user[pwd_confirm]; the phone must have passed checkcode. */
    static Object resetPwd(StubServer.Req r) {
        User u = byPhone(r.p("user[phone]"));
        if (u == null) return error(r, "该手机号未注册");
        String problem = pwdProblem(r.p("user[pwd]"), r.p("user[pwd_confirm]"));
        if (problem != null) return error(r, problem);
        if (!takeVerified(u.phone)) return error(r, "请先验证手机号");
        u.password = r.p("user[pwd]");
        return StubServer.obj("response", true);
    }

    /** PUT users/resetpaypwd.json: user[pay_pwd], user[pay_pwd_confirm]; logged in; a reset needs checkcode first. */
    static Object resetPayPwd(StubServer.Req r) throws StubServer.Refused {
        User u = r.user();
        String pwd = r.p("user[pay_pwd]");
        if (!pwd.equals(r.p("user[pay_pwd_confirm]"))) return error(r, "两次密码不一致");
        if (!pwd.matches("\\d{6}")) return error(r, "提现密码必须是6位数字");
        if (!u.payPwd.isEmpty() && !takeVerified(u.phone)) return error(r, "请先验证手机号");
        u.payPwd = pwd;
        return StubServer.obj("response", true, "payment_initialized", true);
    }

    /** PUT users/changemobile.json: user[id], user[phone] (the new one), user[code] sent to it; logged in. */
    static Object changeMobile(StubServer.Req r) throws StubServer.Refused {
        User u = own(r);
        String phone = r.p("user[phone]");
        if (!mobile(phone)) return error(r, "手机号码格式不正确");
        if (phone.equals(u.phone)) return error(r, "新手机号与原手机号相同");
        if (byPhone(phone) != null) return error(r, "该手机号已注册");
        String problem = takeCode(phone, r.p("user[code]"));
        if (problem != null) return error(r, problem);
        u.phone = phone;
        return StubServer.obj("user", u.json());
    }

    /** PUT users/devicetoken.json: user[id], user[device_token]; logged in. */
    static Object deviceToken(StubServer.Req r) throws StubServer.Refused {
        User u = own(r);
        u.f.put("device_token", r.p("user[device_token]"));
        return StubServer.obj("user", u.json());
    }
}
