// Stands in for the app's backend: people. The profile (fields of the user object Accounts builds), a
// user's home page, the verifications, credits and levels (computed from the stored credit events and the
// catalogue tables "credit_rules" and "levels"), the ranking, pendants and privileges (tables "pendants",
// "privileges"), the reviews a user received (Tasks.REMARKS; a card erases a bad one), gifts received,
// notifications, and the school and region pickers (tables "schools", "regions", "activities").
// What the other stand-ins store (tasks published, seized, commented on and reviewed; topics posted, liked
// and commented on) becomes credit and notifications when People next reads them (sync). People routes
// coupons/{id}/use and topics/{id}/send_gifts.json before Wallet and Topics do, to erase a review with the
// card and count a gift for its receiver, and then hands them on.
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

final class People {

    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    /** The verifications in the order the profile's validate code counts them, and the codes for 0..6 done. */
    static final String[] AUTHS = {"email_auth", "identity_auth", "mobile_auth", "school_auth", "video_auth", "realname_auth"};
    static final String[] VALIDATE = {"940005", "950004", "950001", "950005", "950003", "950030", "0"};
    static final String[] ASTRO = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座"};
    /** The day of each month (January first) on which the sign of ASTRO[month] begins. */
    static final int[] ASTRO_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** Credit events per user: {kind, event, created_at, credit}, oldest first. */
    static final Map<Integer, List<Map<String, Object>>> CREDITS = new HashMap<>();
    /** Notifications: {id, user_id, type (remind, system, comment), title, push_text, image_url, created_at[, target_type, target_id]}. */
    static final List<Map<String, Object>> NOTICES = new ArrayList<>();
    /** Gifts received per user and gift type (a type of the table "gifts"). */
    static final Map<Integer, Map<String, Integer>> GIFTS = new HashMap<>();
    /** Reviews erased with a card, and what a user gave for the emergency contact. */
    static final Set<Tasks.Remark> ERASED = new HashSet<>();
    static final Map<Integer, Map<String, String>> CONTACTS = new HashMap<>();
    /** Keys of the other stand-ins' records that sync has turned into credit or notifications. */
    static final Set<String> SEEN = new HashSet<>();
    static int lastNotice;

    static void routes() {
        users("GET", ".json", People::profile);
        users("PUT", ".json", People::update);
        users("POST", "/friend_verify.json", People::friendVerify);
        users("GET", "/info.json", People::info);
        users("GET", "/status.json", People::status);
        users("GET", "/comments.json", People::remarks);
        users("GET", "/credit.json", People::credit);
        users("GET", "/ranking.json", People::ranking);
        users("GET", "/gifts.json", People::gifts);
        users("GET", "/pendant.json", People::pendants);
        users("POST", "/set_pendant.json", People::setPendant);
        api("POST", "utilities/credit.json", People::dailyCredit);
        api("GET", "users/permissions.json", People::privileges);
        api("GET", "users/permissions/{id}.json", People::privilege);
        api("POST", "users/validate_email.json", People::validateEmail);
        api("POST", "users/validate_idcard.json", People::validateIdcard);
        api("POST", "users/validate_real_name.json", People::validateRealName);
        api("POST", "users/validate_education.json", People::validateEducation);
        api("POST", "users/validate_id_or_video.json", People::validateVideo);
        api("POST", "users/emergency_contact.json", People::emergencyContact);
        api("GET", "notifications/{type}.json", People::notices);
        api("DELETE", "notifications/{id}.json", People::deleteNotice);
        api("POST", "coupons/{id}/use.json", People::eraseRemark);
        api("POST", "coupons/{id}/use", People::eraseRemark);
        api("POST", "topics/{id}/send_gifts.json", People::sendGifts);
        api("GET", "schools/province.json", r -> names("province", Catalogue.rows("schools", null, null), "province"));
        api("POST", "schools/school.json", r -> names("school", Catalogue.rows("schools", "province", r.p("province")), "name"));
        api("POST", "schools/search.json", People::searchSchools);
        api("GET", "cities/province.json", r -> names("province", Catalogue.rows("regions", null, null), "province"));
        api("POST", "cities/city.json", r -> names("city", Catalogue.rows("regions", "province", r.p("province")), "city"));
        api("POST", "cities/district.json", r -> names("district", Catalogue.rows("regions", "city", r.p("city")), "district"));
    }

    /** Every People endpoint first syncs what the other stand-ins stored. */
    static void api(String method, String path, StubServer.Handler h) {
        StubServer.api(method, path, r -> {
            sync();
            return h.handle(r);
        });
    }

    /** A route under /api/v<n>/users/<digits>, so that users/permissions.json and the like stay free. */
    static void users(String method, String rest, StubServer.Handler h) {
        StubServer.ROUTES.add(new StubServer.Route(method, Pattern.compile("/api/[^/]+/users/(\\d+)" + Pattern.quote(rest)),
                Arrays.asList("uid"), r -> {
            sync();
            return h.handle(r);
        }));
    }

    // ---- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static LocalDate day(long seconds) {
        return LocalDate.ofEpochDay(Math.floorDiv(seconds + ZONE.getTotalSeconds(), 86400));
    }

    static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Accounts.User byId(String id) {
        for (Accounts.User u : Accounts.USERS) if (String.valueOf(u.id).equals(id)) return u;
        return null;
    }

    static Accounts.User person(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = byId(r.g("uid"));
        if (u == null) throw new StubServer.Refused(404, "用户不存在");
        return u;
    }

    /** The logged-in user, who must be the one the path names. */
    static Accounts.User self(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        if (!r.g("uid").equals(String.valueOf(u.id))) throw new StubServer.Refused(403, "无权操作");
        return u;
    }

    /** The logged-in user, whose phone the form names as user[phone]. */
    static Accounts.User byPhone(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        if (!u.phone.equals(r.p("user[phone]"))) throw new StubServer.Refused(403, "手机号与当前账号不符");
        return u;
    }

    static String f(Accounts.User u, String key) {
        Object v = u.f.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    /** {key: [{name}]} of the distinct values of a column, in table order. */
    static Object names(String key, List<Map<String, Object>> rows, String column) {
        Set<Object> seen = new LinkedHashSet<>();
        for (Map<String, Object> row : rows) seen.add(row.get(column));
        List<Object> out = new ArrayList<>();
        for (Object name : seen) out.add(StubServer.obj("name", name));
        return StubServer.obj(key, out);
    }

    /** One page (page, per_page) of rows, and its paging. */
    static <T> List<T> page(StubServer.Req r, List<T> all, Map<String, Object> out) {
        int per = Math.max(1, num(r.p("per_page"), 10)), page = Math.max(1, num(r.p("page"), 1));
        out.put("paging", StubServer.obj("current_page", page, "total_pages", Math.max(1, (all.size() + per - 1) / per),
                "total_count", all.size()));
        return all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per));
    }

    // ---- credits and levels

    static List<Map<String, Object>> credits(Accounts.User u) {
        return CREDITS.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    static long total(Accounts.User u) {
        long sum = 0;
        for (Map<String, Object> e : credits(u)) sum += (Long) e.get("credit");
        return sum;
    }

    /** Whether the rule was awarded: on the day of the time for a daily rule, ever for the others. */
    static boolean done(Accounts.User u, String kind, long at) {
        Map<String, Object> rule = Catalogue.one("credit_rules", "kind", kind);
        for (Map<String, Object> e : credits(u)) {
            if (e.get("kind").equals(kind) && (!(Boolean) rule.get("daily")
                    || day((Long) e.get("created_at")).equals(day(at)))) return true;
        }
        return false;
    }

    /** The catalogue level the credit reaches. */
    static Map<String, Object> level(long credit) {
        Map<String, Object> reached = null;
        for (Map<String, Object> l : Catalogue.rows("levels", null, null)) if ((Long) l.get("min_exp") <= credit) reached = l;
        return reached;
    }

    static int levelNo(Accounts.User u) {
        return ((Long) level(total(u)).get("level")).intValue();
    }

    /** The credit at which the user's level ends: the next level's min_exp, or the credit itself at the top level. */
    static long levelExp(Accounts.User u) {
        Map<String, Object> next = Catalogue.one("levels", "level", levelNo(u) + 1);
        return next == null ? total(u) : (Long) next.get("min_exp");
    }

    static Map<String, Object> award(Accounts.User u, String kind) {
        return award(u, kind, now());
    }

    /**
     * Awards the credit rule (a row of "credit_rules") for what the user did at the time, unless it was
     * already awarded (that day, for a daily one), and moves the user's level; a new level is told as a
     * system notification. Returns the credit as the app shows it, {event, description, credit}, or null.
     */
    static Map<String, Object> award(Accounts.User u, String kind, long at) {
        Map<String, Object> rule = Catalogue.one("credit_rules", "kind", kind);
        if (rule == null || done(u, kind, at)) return null;
        long before = levelNo(u);
        credits(u).add(StubServer.obj("kind", kind, "event", rule.get("description"), "created_at", at,
                "credit", rule.get("credit")));
        Map<String, Object> l = level(total(u));
        u.f.put("level", l.get("name"));
        if ((Long) l.get("level") > before) {
            notify(u, "system", "等级提升", "恭喜你升级到" + l.get("name") + "，快去看看新的特权吧", "", null, null);
        }
        return StubServer.obj("event", kind, "description", rule.get("description"), "credit", rule.get("credit"));
    }

    /** Users by credit, the most first (then the earliest registered). */
    static List<Accounts.User> ranked() {
        List<Accounts.User> all = new ArrayList<>(Accounts.USERS);
        all.sort((a, b) -> a.id == b.id ? 0 : total(a) != total(b) ? Long.compare(total(b), total(a)) : a.id - b.id);
        return all;
    }

    // ---- notifications and gifts

    /** Stores a notification for the user: type remind, system or comment; targetType task or topic, or null. */
    static void notify(Accounts.User to, String type, String title, String text, String image, String targetType, Object targetId) {
        Map<String, Object> n = StubServer.obj("id", ++lastNotice, "user_id", to.id, "type", type, "title", title,
                "push_text", text, "image_url", image, "created_at", now());
        if (targetType != null) {
            n.put("target_type", targetType);
            n.put("target_id", String.valueOf(targetId));
        }
        NOTICES.add(n);
    }

    /** Turns what the other stand-ins stored since the last call into credit and notifications. */
    static void sync() {
        for (Tasks.Task t : Tasks.TASKS) {
            if (SEEN.add("task " + t.id)) award(t.owner, "pub_task", t.createdAt);
            if (t.employee != null && SEEN.add("seize " + t.id)) {
                notify(t.owner, "remind", "任务被抢", f(t.employee, "nickname") + "抢了你的任务“" + t.name + "”",
                        f(t.employee, "avatar"), "task", t.id);
            }
        }
        for (Tasks.Comment c : Tasks.COMMENTS) {
            if (SEEN.add("task comment " + c.id) && c.from != c.task.owner) {
                notify(c.task.owner, "comment", "新评论", f(c.from, "nickname") + "评论了你的任务：" + c.content,
                        f(c.from, "avatar"), "task", c.task.id);
            }
        }
        for (int i = 0; i < Tasks.REMARKS.size(); i++) {
            Tasks.Remark m = Tasks.REMARKS.get(i);
            if (SEEN.add("remark " + i)) {
                notify(m.to, "remind", "收到评价", f(m.from, "nickname") + "评价了你：" + m.content, f(m.from, "avatar"),
                        "task", m.task.id);
            }
        }
        for (Topics.Topic t : Topics.TOPICS) {
            Accounts.User author = byId(String.valueOf(t.authorId));
            if (author != null && SEEN.add("topic " + t.id)) award(author, "raise_topic", t.createdAt);
            for (int id : t.likes) {
                if (SEEN.add("like " + t.id + " " + id)) award(byId(String.valueOf(id)), "topic_liked");
            }
        }
        for (Topics.Comment c : Topics.COMMENTS.values()) {
            if (!SEEN.add("topic comment " + c.id)) continue;
            Accounts.User from = byId(String.valueOf(c.userId)), author = byId(String.valueOf(c.topic.authorId));
            award(from, "comment_topic", c.createdAt);
            if (author != null && author != from) {
                notify(author, "comment", "新评论", f(from, "nickname") + "评论了你的话题“" + c.topic.title + "”：" + c.content,
                        f(from, "avatar"), "topic", c.topic.id);
            }
        }
    }

    /** POST topics/{id}/send_gifts.json: Topics gives the gift; the topic's author counts it among the gifts received. */
    static Object sendGifts(StubServer.Req r) throws StubServer.Refused {
        Object out = Topics.sendGifts(r);
        Accounts.User author = byId(String.valueOf(Topics.topic(r.g("id")).authorId));
        if (author != null) GIFTS.computeIfAbsent(author.id, k -> new HashMap<>()).merge(r.p("gift_type"), num(r.p("gift_count"), 0), Integer::sum);
        return out;
    }

    // ---- the user object

    /** The account's user object with what is computed from the stored state. */
    static Map<String, Object> user(Accounts.User u) {
        Map<String, Object> j = u.json();
        int n = 0;
        while (n < AUTHS.length && done(u, AUTHS[n], now())) n++;
        j.put("validate_user_borrow", StubServer.obj("validate", VALIDATE[n]));
        return j;
    }

    /** What anyone may see of a user on their home page. */
    static Map<String, Object> card(Accounts.User u, Accounts.User viewer) {
        String birthday = f(u, "birthday");
        String age = "";
        if (!birthday.isEmpty()) {
            String[] ymd = birthday.split("-");
            LocalDate born = LocalDate.of(num(ymd[0], 0), num(ymd[1], 1), num(ymd[2], 1));
            age = String.valueOf(java.time.Period.between(born, day(now())).getYears());
        }
        int followers = 0;
        for (Set<Integer> followed : Chat.FOLLOWING.values()) if (followed.contains(u.id)) followers++;
        return StubServer.obj("id", u.id, "name", f(u, "name"), "nickname", f(u, "nickname"), "avatar", f(u, "avatar"),
                "avatar_pendant", f(u, "avatar_pendant"), "vip", Boolean.TRUE.equals(u.f.get("vip")),
                "level", f(u, "level"), "current_exp", total(u), "level_exp", levelExp(u), "astro", f(u, "astro"),
                "gender", f(u, "gender"), "birthday", birthday, "age", age,
                "school", f(u, "school"), "rank", ranked().indexOf(u) + 1, "friends", followers,
                "followed", Chat.FOLLOWING.getOrDefault(viewer.id, new HashSet<>()).contains(u.id),
                "friend_verify", f(u, "friend_verify"), "remark_score", Math.round(remarkScore(u)));
    }

    /**
     * GET users/{uid}/status.json; logged in as uid. The drawer's user: the user object with the card's experience,
     * rank, vip and score, the gifts received, the tasks under way, the credit (西瓜分), the loan owed, and
     * credit_undo once the day's check-in is done (the drawer then hides its credit mark).
     */
    @SuppressWarnings("unchecked")
    static Object status(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r);
        Wallet.sync(u);
        Map<String, Object> j = user(u), card = card(u, u);
        for (String k : new String[]{"current_exp", "level_exp", "rank", "vip", "remark_score"}) j.put(k, card.get(k));
        Map<String, Object> wallet = new LinkedHashMap<>((Map<String, Object>) j.get("wallet"));
        wallet.put("gifts", GIFTS.getOrDefault(u.id, new HashMap<>()).values().stream().mapToInt(Integer::intValue).sum());
        j.put("wallet", wallet);
        int owner = 0, employee = 0;
        for (Tasks.Task t : Tasks.TASKS) {
            if (!t.status.matches("paying|paid")) continue;
            if (t.owner == u) owner++;
            if (t.employee == u) employee++;
        }
        j.put("owner_execute_task_count", owner);
        j.put("employee_execute_task_count", employee);
        j.put("accelerate", false);
        j.put("credit_undo", done(u, "checkin", now()));
        j.put("user_borrow_publish", StubServer.obj("xgf", total(u)));
        j.put("user_borrow_balance", StubServer.obj("balance", Wallet.money(Wallet.owed(u))));
        return StubServer.obj("user", j);
    }

    /** GET users/{uid}.json; logged in as uid. */
    static Object profile(StubServer.Req r) throws StubServer.Refused {
        return StubServer.obj("user", user(self(r)));
    }

    /**
     * PUT users/{uid}.json, the fields in the query: user[nickname|gender|birthday|school|avatar|province|city|
     * district|lat|lng]; logged in as uid. A first avatar, nickname and school each earn credit once.
     */
    static Object update(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r);
        String nickname = r.p("user[nickname]").trim(), gender = r.p("user[gender]"), birthday = r.p("user[birthday]");
        String avatar = r.p("user[avatar]"), school = r.p("user[school]").trim();
        if (!nickname.isEmpty() && (nickname.length() < 2 || nickname.length() > 12)) return Accounts.error(r, "昵称必须是2-12个字");
        if (!gender.isEmpty() && !gender.equals("male") && !gender.equals("female")) return Accounts.error(r, "性别不正确");
        if (!avatar.isEmpty() && !Media.FILES.containsKey(avatar)) return Accounts.error(r, "头像未上传");
        if (school.length() > 60) return Accounts.error(r, "学校名称过长");
        String astro = null;
        if (!birthday.isEmpty()) {
            String[] ymd = birthday.split("-");
            LocalDate born;
            try {
                born = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
            } catch (RuntimeException e) {
                return Accounts.error(r, "生日格式不正确");
            }
            if (!born.isBefore(day(now()))) return Accounts.error(r, "出生日期必须小于当前时间!");
            int m = born.getMonthValue() - 1;
            astro = ASTRO[born.getDayOfMonth() >= ASTRO_START[m] ? m : (m + 11) % 12];
        }
        if (!nickname.isEmpty() && !nickname.equals(u.f.get("nickname"))) award(u, "set_nick");
        if (!avatar.isEmpty()) award(u, "set_avatar");
        if (!school.isEmpty()) award(u, "set_school");
        for (String k : new String[]{"nickname", "gender", "birthday", "school", "avatar", "province", "city", "district"}) {
            String v = r.p("user[" + k + "]").trim();
            if (!v.isEmpty()) u.f.put(k, v);
        }
        if (astro != null) u.f.put("astro", astro);
        if (!r.p("user[lat]").isEmpty() && !r.p("user[lng]").isEmpty()) {
            String place = r.p("user[location]").isEmpty() ? r.p("user[province]") + r.p("user[city]") + r.p("user[district]") : r.p("user[location]");
            u.f.put("preferences", StubServer.obj("location", place,
                    "lat", r.p("user[lat]"), "lng", r.p("user[lng]")));
        }
        return StubServer.obj("user", user(u));
    }

    /** POST users/{uid}/friend_verify.json: setting (none, rose, diamond), what another must give to follow. */
    static Object friendVerify(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r);
        String setting = r.p("setting");
        if (!Arrays.asList("none", "rose", "diamond").contains(setting)) throw new StubServer.Refused(422, "设置不正确");
        u.f.put("friend_verify", setting);
        r.msg = "设置成功";
        return StubServer.obj("user", user(u));
    }

    // ---- the home page

    /** Reviews the user received and did not erase, the newest first. */
    static List<Tasks.Remark> remarksOf(Accounts.User u) {
        List<Tasks.Remark> out = new ArrayList<>();
        for (Tasks.Remark m : Tasks.REMARKS) if (m.to == u && !ERASED.contains(m)) out.add(0, m);
        return out;
    }

    static double remarkScore(Accounts.User u) {
        List<Tasks.Remark> all = remarksOf(u);
        double sum = 0;
        for (Tasks.Remark m : all) sum += m.rating;
        return all.isEmpty() ? 5 : sum / all.size();
    }

    static List<Object> remarkJson(List<Tasks.Remark> remarks) {
        List<Object> out = new ArrayList<>();
        for (Tasks.Remark m : remarks) {
            out.add(StubServer.obj("id", Tasks.REMARKS.indexOf(m) + 1, "rating", m.rating, "content", m.content,
                    "created_at", m.at, "from_user", StubServer.obj("id", m.from.id, "nickname", f(m.from, "nickname"),
                            "avatar", f(m.from, "avatar"), "gender", f(m.from, "gender")),
                    "task", StubServer.obj("id", m.task.id, "name", m.task.name, "created_at", m.task.createdAt)));
        }
        return out;
    }

    /**
     * GET users/{uid}/info.json: filter (none: the card alone, as the older PersonDataActivity asks; steams: the
     * topics the user posted, grouped by day; topics; tasks: the user's published tasks; remarks: reviews
     * received), viewer_id, page, per_page; logged in.
     */
    static Object info(StubServer.Req r) throws StubServer.Refused {
        Accounts.User viewer = r.user(), u = person(r);
        Map<String, Object> out = StubServer.obj("user", card(u, viewer));
        List<Topics.Topic> topics = new ArrayList<>();
        for (Topics.Topic t : Topics.TOPICS) if (t.authorId == u.id) topics.add(t);
        Topics.newestFirst(topics);
        switch (r.p("filter")) {
            case "":
                return out;
            case "steams":
                Map<String, Object> days = new LinkedHashMap<>();
                for (Topics.Topic t : page(r, topics, out)) {
                    @SuppressWarnings("unchecked")
                    List<Object> items = (List<Object>) days.computeIfAbsent(day(t.createdAt).toString(), k -> new ArrayList<>());
                    items.add(StubServer.obj("action", "topic", "created_at", t.createdAt, "name", "发布了话题",
                            "image_url", t.imageUrls.isEmpty() ? f(u, "avatar") : t.imageUrls.get(0), "target", "topic",
                            "target_id", t.id, "topic_name", t.title, "topic_type", t.type));
                }
                out.put("steams", days);
                return out;
            case "topics":
                out.putAll(Topics.page(r, topics, viewer.id));
                return out;
            case "tasks":
                List<Tasks.Task> tasks = new ArrayList<>();
                for (Tasks.Task t : Tasks.TASKS) if (t.owner == u && !t.deletedBy.contains(u.id)) tasks.add(t);
                return Tasks.page(r, tasks, out);
            case "remarks":
                out.put("comments", remarkJson(page(r, remarksOf(u), out)));
                return out;
            default:
                throw new StubServer.Refused(422, "filter不正确");
        }
    }

    /** GET users/{uid}/comments.json: type=receive, page (10 a page); logged in. */
    static Object remarks(StubServer.Req r) throws StubServer.Refused {
        r.user();
        Accounts.User u = person(r);
        Map<String, Object> out = StubServer.obj("user", StubServer.obj("id", u.id, "nickname", f(u, "nickname"),
                "avatar", f(u, "avatar"), "avatar_pendant", f(u, "avatar_pendant"), "gender", f(u, "gender"),
                "remark_score", Math.round(remarkScore(u))));
        out.put("comments", remarkJson(page(r, remarksOf(u), out)));
        return out;
    }

    /**
     * POST coupons/{id}/use(.json) with remark_id: an erase_remark card of the logged-in user erases a bad
     * review (1 or 2 stars) the user received; the card is then used up as Wallet uses any card.
     * Without remark_id it is Wallet's use of a card.
     */
    static Object eraseRemark(StubServer.Req r) throws StubServer.Refused {
        if (r.p("remark_id").isEmpty()) return Wallet.useCard(r);
        Accounts.User u = r.user();
        if (!"erase_remark".equals(Wallet.usableCoupon(u, r.g("id")).row.get("precondition"))) {
            throw new StubServer.Refused(422, "该卡券不能消除差评");
        }
        int i = num(r.p("remark_id"), 0) - 1;
        Tasks.Remark m = i < 0 || i >= Tasks.REMARKS.size() ? null : Tasks.REMARKS.get(i);
        if (m == null || m.to != u || ERASED.contains(m)) throw new StubServer.Refused(404, "评价不存在");
        if (m.rating > 2) throw new StubServer.Refused(422, "只能消除差评");
        Object out = Wallet.useCard(r);
        ERASED.add(m);
        r.msg = "消除成功";
        return out;
    }

    // ---- verifications

    /** Ends a verification: the credit for it, a system notification, and data the screens show. */
    static Object verified(StubServer.Req r, Accounts.User u, String kind, String text) {
        award(u, kind);
        notify(u, "system", "认证通过", text, "", null, null);
        r.msg = text;
        return text;
    }

    static boolean idcard(String no) {
        if (!no.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(no.charAt(17));
    }

    /** POST users/validate_email.json: user[phone], email. */
    static Object validateEmail(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = byPhone(r);
        String email = r.p("email").trim();
        if (!email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new StubServer.Refused(422, "邮箱格式错误");
        u.f.put("email", email);
        return verified(r, u, "email_auth", "邮箱认证成功");
    }

    /** POST users/validate_idcard.json: user[phone], name, card_no (18 characters with a valid check digit). */
    static Object validateIdcard(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = byPhone(r);
        if (r.p("name").trim().isEmpty()) throw new StubServer.Refused(422, "姓名不能为空");
        if (!idcard(r.p("card_no"))) throw new StubServer.Refused(422, "身份证号不正确");
        return verified(r, u, "identity_auth", "身份证认证成功");
    }

    /** POST users/validate_real_name.json: user[phone], phone_pwd (the carrier's 6-digit service password), address. */
    static Object validateRealName(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = byPhone(r);
        if (!r.p("phone_pwd").matches("\\d{6}")) throw new StubServer.Refused(422, "服务密码错误");
        if (r.p("address").trim().isEmpty()) throw new StubServer.Refused(422, "宿舍地址不能为空");
        award(u, "mobile_auth");
        return verified(r, u, "realname_auth", "实名认证成功");
    }

    /** POST users/validate_education.json: user[phone], education_code (the online check code of the student record). */
    static Object validateEducation(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = byPhone(r);
        if (!r.p("education_code").trim().matches("[A-Za-z0-9]{12,16}")) throw new StubServer.Refused(422, "学籍验证码不正确");
        return verified(r, u, "school_auth", "学籍认证成功");
    }

    /** POST users/validate_id_or_video.json: user[phone], photo_url, photo_back_url, video_url (uploaded files). */
    static Object validateVideo(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = byPhone(r);
        for (String k : new String[]{"photo_url", "photo_back_url", "video_url"}) {
            if (!Media.FILES.containsKey(r.p(k))) throw new StubServer.Refused(422, "请先上传身份证照片和视频");
        }
        return verified(r, u, "video_auth", "视频认证成功");
    }

    /**
     * POST users/emergency_contact.json: user[phone], residence, first_relation, first_name, first_phone,
     * emergency_relation, emergency_name, emergency_phone, emergency_card_no.
     */
    static Object emergencyContact(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = byPhone(r);
        Map<String, String> c = new LinkedHashMap<>();
        for (String k : new String[]{"residence", "first_relation", "first_name", "first_phone", "emergency_relation",
                "emergency_name", "emergency_phone", "emergency_card_no"}) {
            c.put(k, r.p(k).trim());
            if (c.get(k).isEmpty()) throw new StubServer.Refused(422, "请填写完整的联系人信息");
        }
        if (!Accounts.mobile(c.get("first_phone")) || !Accounts.mobile(c.get("emergency_phone"))) {
            throw new StubServer.Refused(422, "联系人电话不正确");
        }
        if (c.get("first_phone").equals(u.phone) || c.get("emergency_phone").equals(u.phone)) {
            throw new StubServer.Refused(422, "联系人电话不能是本人手机号");
        }
        if (!idcard(c.get("emergency_card_no"))) throw new StubServer.Refused(422, "紧急联系人身份证号不正确");
        CONTACTS.put(u.id, c);
        r.msg = "保存成功";
        return StubServer.obj("response", true);
    }

    // ---- credit, ranking, privileges, pendants, gifts

    /** POST utilities/credit.json: type (login, share), for the daily credit; {credit: {}} once it was had. */
    static Object dailyCredit(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        if (!Arrays.asList("login", "share").contains(r.p("type"))) throw new StubServer.Refused(422, "type不正确");
        Map<String, Object> credit = award(u, r.p("type"));
        return StubServer.obj("credit", credit == null ? new LinkedHashMap<>() : credit);
    }

    /** GET users/{uid}/credit.json: page; logged in as uid. Credit history, the daily tasks, level and privileges. */
    static Object credit(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r);
        Map<String, Object> out = new LinkedHashMap<>();
        List<Map<String, Object>> events = new ArrayList<>();
        for (Map<String, Object> e : credits(u)) {
            events.add(0, StubServer.obj("event", e.get("event"), "created_at", e.get("created_at"), "credit", e.get("credit")));
        }
        out.put("credit", new ArrayList<>(page(r, events, out)));
        Map<String, Object> status = new LinkedHashMap<>();
        for (String k : new String[]{"checkin", "raise_topic", "comment_topic", "share", "pub_task", "set_avatar",
                "set_nick", "set_school", "set_alipay", "topic_liked"}) {
            status.put(k, done(u, k, now()));
        }
        for (String k : AUTHS) status.put(k, done(u, k, now()));
        out.put("status", status);
        long total = total(u);
        int n = levelNo(u);
        Map<String, Object> pre = Catalogue.one("levels", "level", n - 1), next = Catalogue.one("levels", "level", n + 1);
        out.put("user", StubServer.obj("id", u.id, "invite", f(u, "invite"), "level", f(u, "level"),
                "level_info", StubServer.obj("pre_lv", pre == null ? "" : pre.get("name"), "next_lv", next == null ? "" : next.get("name")),
                "current_exp", total, "rest_exp", next == null ? 0 : (Long) next.get("min_exp") - total));
        List<Object> permissions = new ArrayList<>();
        for (Map<String, Object> p : Catalogue.rows("privileges", null, null)) {
            if ((Long) p.get("level") <= n) permissions.add(privilegeJson(p));
        }
        out.put("permissions", permissions);
        out.put("checkin", Catalogue.one("activities", "kind", "checkin"));
        return out;
    }

    static Map<String, Object> privilegeJson(Map<String, Object> p) {
        List<Object> levels = new ArrayList<>();
        for (Map<String, Object> l : Catalogue.rows("levels", null, null)) {
            if ((Long) l.get("level") >= (Long) p.get("level")) levels.add(l.get("name"));
        }
        return StubServer.obj("id", p.get("id"), "name", p.get("name"), "icon_url", p.get("icon_url"), "levels", levels);
    }

    /** GET users/permissions.json: type=level. Every privilege and the levels that have it. */
    static Object privileges(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : Catalogue.rows("privileges", null, null)) out.add(privilegeJson(p));
        return StubServer.obj("permissions", out);
    }

    /** GET users/permissions/{id}.json. */
    static Object privilege(StubServer.Req r) throws StubServer.Refused {
        Map<String, Object> p = Catalogue.one("privileges", "id", r.g("id"));
        if (p == null) throw new StubServer.Refused(404, "特权不存在");
        Map<String, Object> j = privilegeJson(p);
        j.put("description", p.get("description"));
        j.put("illustration", Arrays.asList(((String) p.get("illustration")).split(";")));
        return StubServer.obj("permission", j);
    }

    /** GET users/{uid}/ranking.json: the ten with the most credit, and the user's own place. */
    static Object ranking(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r);
        List<Accounts.User> all = ranked();
        List<Object> top = new ArrayList<>();
        for (Accounts.User a : all.subList(0, Math.min(10, all.size()))) {
            top.add(StubServer.obj("id", a.id, "nickname", f(a, "nickname"), "avatar", f(a, "avatar"), "credit", total(a)));
        }
        return StubServer.obj("ranking", top, "user", StubServer.obj("id", u.id, "avatar", f(u, "avatar"),
                "credit", total(u), "rank", all.indexOf(u) + 1));
    }

    /** GET users/{uid}/gifts.json: the gifts the user was given, and the activity they can be spent in. */
    static Object gifts(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r);
        Map<String, Integer> g = GIFTS.getOrDefault(u.id, new HashMap<>());
        return StubServer.obj("gifts", StubServer.obj("rose_num", g.getOrDefault("rose", 0),
                "diamond_num", g.getOrDefault("diamond", 0)), "activity", Catalogue.one("activities", "kind", "gift"));
    }

    /** The pendants the user's level has, each with whether it is worn. */
    static List<Object> received(Accounts.User u) {
        List<Object> out = new ArrayList<>();
        int n = levelNo(u);
        for (Map<String, Object> p : Catalogue.rows("pendants", null, null)) {
            if ((Long) p.get("level") <= n) {
                out.add(StubServer.obj("id", p.get("id"), "name", p.get("name"), "image_url", p.get("image_url"),
                        "used", p.get("image_url").equals(u.f.get("avatar_pendant"))));
            }
        }
        return out;
    }

    /** GET users/{uid}/pendant.json: received (the user's level has them) and unreceived pendants. */
    static Object pendants(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r);
        List<Object> unreceived = new ArrayList<>();
        for (Map<String, Object> p : Catalogue.rows("pendants", null, null)) {
            if ((Long) p.get("level") > levelNo(u)) {
                unreceived.add(StubServer.obj("id", p.get("id"), "name", p.get("name"), "image_url", p.get("image_url")));
            }
        }
        return StubServer.obj("received", received(u), "unreceived", unreceived);
    }

    /** POST users/{uid}/set_pendant.json: pendant_id, one the user's level has; it is worn on the avatar. */
    static Object setPendant(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r);
        Map<String, Object> p = Catalogue.one("pendants", "id", r.p("pendant_id"));
        if (p == null) throw new StubServer.Refused(404, "挂件不存在");
        if ((Long) p.get("level") > levelNo(u)) throw new StubServer.Refused(422, "等级不足，升到LV" + p.get("level") + "才能佩戴");
        u.f.put("avatar_pendant", p.get("image_url"));
        u.f.put("pendant_name", p.get("name"));
        r.msg = "佩戴成功";
        return StubServer.obj("received", received(u));
    }

    // ---- notifications

    /** GET notifications/{remind|system|comment}.json: page, per_page, user_id; logged in. The newest first. */
    static Object notices(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        String type = r.g("type");
        if (!Arrays.asList("remind", "system", "comment").contains(type)) throw new StubServer.Refused(404, "no route");
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> n : NOTICES) if (n.get("user_id").equals(u.id) && n.get("type").equals(type)) mine.add(0, n);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("notifications", new ArrayList<>(page(r, mine, out)));
        return out;
    }

    /** DELETE notifications/{id}.json: id, type; logged in; one's own notification. */
    static Object deleteNotice(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        for (Map<String, Object> n : NOTICES) {
            if (String.valueOf(n.get("id")).equals(r.g("id")) && n.get("user_id").equals(u.id)
                    && n.get("type").equals(r.p("type"))) {
                NOTICES.remove(n);
                r.msg = "删除成功";
                return null;
            }
        }
        throw new StubServer.Refused(404, "消息不存在");
    }

    // ---- pickers

    /** POST schools/search.json: word; the schools whose name holds it. */
    static Object searchSchools(StubServer.Req r) {
        List<Map<String, Object>> found = new ArrayList<>();
        String word = r.p("word").trim();
        for (Map<String, Object> s : Catalogue.rows("schools", null, null)) {
            if (!word.isEmpty() && ((String) s.get("name")).contains(word)) found.add(s);
        }
        return names("school", found, "name");
    }
}
