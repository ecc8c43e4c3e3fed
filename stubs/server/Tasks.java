// Stands in for the app's backend: tasks (publish, the home lists by kind, one user's tasks by status,
// seize, cancel, copy, refund, confirm done, delete), task comments, reports, the reviews two users
// leave each other after a task, and the orders that pay for a task from the wallet or top the wallet
// up through Alipay (whose asynchronous notify credits the wallet).
// The payer of a task is its owner for a "buy" task and its taker (employee) for a "sell" task; the
// price is held by the platform from payment until the payer confirms it done (then it goes to the
// other side) or the other side agrees to a refund (then it goes back).
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Tasks {

    /** Balance a taker needs to seize a "buy" task. */
    static final BigDecimal MARGIN = new BigDecimal("2");
    /** Home list filter -> the tag the publish screens send. */
    static final Map<String, String> KINDS = new LinkedHashMap<>();
    static {
        KINDS.put("secondhand", "二手");
        KINDS.put("express", "快递");
        KINDS.put("parttime", "赚钱");
    }

    static final class Task {
        final int id;
        final Accounts.User owner;
        Accounts.User employee;
        String name, type, tag, addr, addrMemo, lat, lng, status = "opening";
        BigDecimal price, held = BigDecimal.ZERO;
        long beginAt, createdAt = now();
        List<String> images = new ArrayList<>();
        boolean ownerRemarked, employeeRemarked, reported;
        /** The cancel reason {type_name, type_id, description}, when the owner gave one. */
        Map<String, Object> cancelReport;
        final Set<Integer> deletedBy = new HashSet<>();
        /** The task chat's conversations ({group_id, jmessage_group_id}), filled by the chat endpoints. */
        final List<Map<String, Object>> conversations = new ArrayList<>();

        Task(int id, Accounts.User owner) {
            this.id = id;
            this.owner = owner;
        }

        Accounts.User payer() {
            return type.equals("buy") ? owner : employee;
        }

        Accounts.User payee() {
            return type.equals("buy") ? employee : owner;
        }
    }

    static final class Comment {
        final int id = COMMENTS.size() + 1;
        Task task;
        Accounts.User from;
        String content;
        Comment reply;
        long at = now();
    }

    static final class Remark {
        Task task;
        Accounts.User from, to;
        int rating;
        String content;
        long at = now();
    }

    static final class Order {
        String no;
        Accounts.User user;
        BigDecimal amount;
        /** Null for a wallet top-up. */
        Task task;
        boolean paid;
        /** A paid top-up spent on a loan repayment. */
        boolean spent;
    }

    static final List<Task> TASKS = new ArrayList<>();
    static final List<Comment> COMMENTS = new ArrayList<>();
    static final List<Remark> REMARKS = new ArrayList<>();
    static final Map<String, Order> ORDERS = new LinkedHashMap<>();

    static void routes() {
        StubServer.api("GET", "tasks.json", Tasks::list);
        StubServer.api("GET", "tasks/{id}.json", Tasks::show);
        StubServer.api("POST", "tasks/report.json", Tasks::report);
        StubServer.api("GET", "users/{uid}/tasks.json", Tasks::mine);
        StubServer.api("POST", "users/{uid}/tasks.json", Tasks::create);
        StubServer.api("PUT", "users/{owner}/tasks/{id}.json", Tasks::act);
        StubServer.api("DELETE", "users/{uid}/tasks/{id}.json", Tasks::delete);
        StubServer.api("POST", "taskcomments.json", Tasks::comment);
        StubServer.api("POST", "taskcomments/reply.json", Tasks::reply);
        StubServer.api("POST", "users/{uid}/comments.json", Tasks::remark);
        StubServer.api("GET", "users/{uid}/comments/task/{task_id}.json", Tasks::remarkOf);
        StubServer.api("POST", "orders/pay_order.json", Tasks::payOrder);
        StubServer.api("POST", "orders/notify.json", Tasks::notifyPaid);
        StubServer.api("POST", "orders.json", Tasks::taskOrder);
        StubServer.api("PUT", "orders/{no}.json", Tasks::payTask);
        StubServer.api("POST", "activities/purchase_spinner.json", Tasks::purchased);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Task task(String id) throws StubServer.Refused {
        for (Task t : TASKS) if (String.valueOf(t.id).equals(id)) return t;
        throw new StubServer.Refused(404, "任务不存在");
    }

    /** The logged-in user, who must be the one the path or user_id names. */
    static Accounts.User self(StubServer.Req r, String id) throws StubServer.Refused {
        Accounts.User u = r.user();
        if (!id.isEmpty() && !id.equals(String.valueOf(u.id))) throw new StubServer.Refused(403, "无权操作");
        return u;
    }

    static Object f(Accounts.User u, String k, Object def) {
        Object v = u.f.get(k);
        return v == null ? def : v;
    }

    static double remarkScore(Accounts.User u) {
        double sum = 0;
        int n = 0;
        for (Remark m : REMARKS) {
            if (m.to == u) {
                sum += m.rating;
                n++;
            }
        }
        return n == 0 ? 5 : sum / n;
    }

    static Map<String, Object> person(Accounts.User u) {
        return StubServer.obj("id", u.id, "name", f(u, "name", ""), "nickname", f(u, "nickname", ""),
                "avatar", f(u, "avatar", ""), "gender", f(u, "gender", ""), "school", f(u, "school", ""),
                "vip", f(u, "vip", false), "level", f(u, "level", "LV1"), "avatar_pendant", f(u, "avatar_pendant", ""),
                "phone", u.phone, "remark_score", Math.round(remarkScore(u)));
    }

    static Map<String, Object> json(Task t) {
        Map<String, Object> j = StubServer.obj("id", t.id, "name", t.name, "description", t.name,
                "price", Wallet.money(t.price), "task_type", t.type, "status", t.status, "sub_cat_name", t.tag,
                "tags", java.util.Collections.singletonList(t.tag), "addr", t.addr, "addr_memo", t.addrMemo,
                "latitude", t.lat, "longitude", t.lng, "begin_at", t.beginAt, "created_at", t.createdAt,
                "image_urls", t.images, "target", "whoever", "check", t.reported, "recommend", false,
                "owner_remarked", t.ownerRemarked, "employee_remarked", t.employeeRemarked,
                "owner", person(t.owner), "conversations", t.conversations);
        int count = 0;
        for (Comment c : COMMENTS) if (c.task == t) count++;
        j.put("task_comment_count", count);
        if (t.employee != null) j.put("employee", person(t.employee));
        if (t.cancelReport != null) j.put("reports", t.cancelReport);
        return j;
    }

    static Map<String, Object> detail(Task t) {
        Map<String, Object> j = json(t);
        List<Object> comments = new ArrayList<>();
        for (Comment c : COMMENTS) {
            if (c.task != t) continue;
            Map<String, Object> m = StubServer.obj("id", c.id, "content", c.content, "created_at", c.at,
                    "from_user_id", c.from.id, "from_user_avatar", f(c.from, "avatar", ""),
                    "from_user_gender", f(c.from, "gender", ""), "from_user_nickname", f(c.from, "nickname", ""),
                    "from_user_vip", f(c.from, "vip", false), "from_user_level", f(c.from, "level", "LV1"),
                    "reply_id", c.reply == null ? "" : c.reply.id);
            if (c.reply != null) {
                m.put("replycomment", StubServer.obj("from_user_nickname", f(c.reply.from, "nickname", ""),
                        "content", c.reply.content));
            }
            comments.add(m);
        }
        j.put("taskcomments", comments);
        return j;
    }

    static int param(StubServer.Req r, String name, int def) {
        try {
            return Integer.parseInt(r.p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** One page of the list (newest first) as "tasks" and "paging" in out. */
    static Map<String, Object> page(StubServer.Req r, List<Task> all, Map<String, Object> out) {
        int per = Math.max(1, param(r, "per_page", 10)), page = Math.max(1, param(r, "page", 1));
        List<Object> rows = new ArrayList<>();
        for (int i = all.size() - 1 - (page - 1) * per; i >= 0 && rows.size() < per; i--) rows.add(json(all.get(i)));
        out.put("tasks", rows);
        out.put("paging", StubServer.obj("current_page", page, "total_pages", Math.max(1, (all.size() + per - 1) / per),
                "total_count", all.size()));
        return out;
    }

    /** GET tasks.json: filter (secondhand, express, parttime), page, per_page, lat, lng. Open tasks, and the last done ones. */
    static Object list(StubServer.Req r) {
        String tag = KINDS.get(r.p("filter"));
        List<Task> open = new ArrayList<>();
        List<Object> done = new ArrayList<>();
        for (Task t : TASKS) {
            if (!t.tag.equals(tag) || t.deletedBy.contains(t.owner.id)) continue;
            if (t.status.equals("opening")) open.add(t);
            else if (t.status.equals("done")) done.add(0, json(t));
        }
        Map<String, Object> out = page(r, open, new LinkedHashMap<>());
        out.put("top_tasks", new ArrayList<Object>());
        out.put("task_done", done.subList(0, Math.min(done.size(), Math.max(1, param(r, "per_page", 10)))));
        // The home banner's campaigns; with none the key is left out, as the banner then stays empty.
        List<Map<String, Object>> banners = Catalogue.rows("banner", null, null);
        if (!banners.isEmpty()) out.put("activity", banners);
        return out;
    }

    /** GET tasks/{id}.json: lat, lng. */
    static Object show(StubServer.Req r) throws StubServer.Refused {
        return StubServer.obj("task", detail(task(r.g("id"))));
    }

    /** GET users/{uid}/tasks.json: type (owner, employee), filter, page, per_page; logged in. */
    static Object mine(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r, r.g("uid"));
        boolean owner = !r.p("type").equals("employee");
        String filter = r.p("filter");
        List<Task> found = new ArrayList<>();
        for (Task t : TASKS) {
            if ((owner ? t.owner : t.employee) != u || t.deletedBy.contains(u.id)) continue;
            String s = t.status;
            boolean in;
            switch (filter) {
                case "opening": in = s.equals("opening"); break;
                case "wait_pay": in = s.equals("paying"); break;
                case "proceeding": in = s.equals("paid"); break;
                case "finish": in = s.equals("done"); break;
                case "comment": in = s.equals("done") && !(owner ? t.ownerRemarked : t.employeeRemarked); break;
                case "cancel_refund": in = s.matches("canceled|overdue|refund_confirming|refunded"); break;
                default: in = true;
            }
            if (in) found.add(t);
        }
        return page(r, found, new LinkedHashMap<>());
    }

    static long beginAt(String v) {
        if (v.matches("\\d+")) return Long.parseLong(v);
        return LocalDateTime.parse(v.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
                .atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** POST users/{uid}/tasks.json: task[name, price, addr, addr_memo, latitude, longitude, begin_at, task_type, image_urls][], tag, task_action; logged in. */
    static Object create(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r, r.g("uid"));
        Task t = new Task(TASKS.size() + 1, u);
        t.name = r.p("task[name]").trim();
        t.type = r.p("task[task_type]");
        t.tag = r.p("tag");
        t.addr = r.p("task[addr]");
        t.addrMemo = r.p("task[addr_memo]");
        t.lat = r.p("task[latitude]");
        t.lng = r.p("task[longitude]");
        if (t.name.isEmpty()) throw new StubServer.Refused(422, "任务描述必填");
        if (!KINDS.containsValue(t.tag) || !t.type.matches("buy|sell")) throw new StubServer.Refused(422, "任务类型不正确");
        if (t.addr.isEmpty()) throw new StubServer.Refused(422, "任务地点必填");
        try {
            t.price = new BigDecimal(r.p("task[price]"));
            t.beginAt = beginAt(r.p("task[begin_at]"));
        } catch (RuntimeException e) {
            throw new StubServer.Refused(422, "任务金额或时间不正确");
        }
        if (t.price.compareTo(BigDecimal.ONE) < 0) throw new StubServer.Refused(422, "任务金额至少为1元钱");
        List<String> images = r.params.get("task[image_urls][]");
        if (images != null) {
            for (String key : images) {
                if (!Media.FILES.containsKey(key)) throw new StubServer.Refused(422, "图片未上传");
                t.images.add(key);
            }
        }
        TASKS.add(t);
        r.msg = "发布成功";
        return StubServer.obj("task", json(t));
    }

    static StubServer.Refused state() {
        return new StubServer.Refused(422, "任务状态已改变，请刷新");
    }

    /** PUT users/{owner}/tasks/{id}.json: task_action, action_user_id, and cancel_type_id, description or tag; logged in. */
    static Object act(StubServer.Req r) throws StubServer.Refused {
        Accounts.User me = self(r, r.p("action_user_id"));
        Task t = task(r.g("id"));
        if (!r.g("owner").equals(String.valueOf(t.owner.id))) throw new StubServer.Refused(404, "任务不存在");
        String action = r.p("task_action");
        boolean owner = t.owner == me;
        switch (action) {
            case "seize":
                if (owner) throw new StubServer.Refused(930001, "您不能抢自己创建的任务哦！");
                if (!t.status.equals("opening")) throw new StubServer.Refused(930002, "任务已被抢");
                if (t.type.equals("buy") && me.balance.compareTo(MARGIN) < 0) {
                    // Refused with the amount missing, which the app tops up through Alipay.
                    return StubServer.envelope(r, 930005, "余额不足",
                            StubServer.obj("amount", Wallet.money(MARGIN.subtract(me.balance))));
                }
                t.employee = me;
                t.status = "paying";
                r.msg = "抢任务成功";
                break;
            case "cancel":
                if (!owner) throw new StubServer.Refused(403, "无权操作");
                if (!t.status.matches("opening|paying")) throw state();
                if (!r.p("cancel_type_id").isEmpty()) {
                    Map<String, Object> reason = Catalogue.one("options", "id", r.p("cancel_type_id"));
                    if (reason == null || !"cancel".equals(reason.get("type_name"))) throw new StubServer.Refused(422, "请选择一个取消理由");
                    t.cancelReport = StubServer.obj("type_name", "cancel", "type_id", reason.get("id"),
                            "description", r.p("description"));
                }
                t.status = "canceled";
                break;
            case "copy": {
                if (!owner) throw new StubServer.Refused(403, "无权操作");
                Task c = new Task(TASKS.size() + 1, t.owner);
                c.name = t.name;
                c.type = t.type;
                c.tag = t.tag;
                c.addr = t.addr;
                c.addrMemo = t.addrMemo;
                c.lat = t.lat;
                c.lng = t.lng;
                c.price = t.price;
                c.beginAt = t.beginAt;
                c.images.addAll(t.images);
                TASKS.add(c);
                r.msg = "复制成功";
                return StubServer.obj("task", json(c));
            }
            case "refund":
                if (t.payer() != me) throw new StubServer.Refused(403, "无权操作");
                if (!t.status.equals("paid")) throw state();
                t.status = "refund_confirming";
                break;
            case "cancel_refund":
                if (t.payer() != me) throw new StubServer.Refused(403, "无权操作");
                if (!t.status.equals("refund_confirming")) throw state();
                t.status = "paid";
                break;
            case "confirm_refund":
                if (t.payee() != me) throw new StubServer.Refused(403, "无权操作");
                if (!t.status.equals("refund_confirming")) throw state();
                Wallet.move(t.payer(), t.held, "任务退款", (String) f(t.payee(), "avatar", ""));
                t.held = BigDecimal.ZERO;
                t.status = "refunded";
                break;
            case "confirm_done":
                if (t.payer() != me) throw new StubServer.Refused(403, "无权操作");
                if (!t.status.equals("paid")) throw state();
                // The payee gets the whole price; a coupon the payer used is the platform's.
                Wallet.move(t.payee(), t.price, "任务收入", (String) f(t.payer(), "avatar", ""));
                t.held = BigDecimal.ZERO;
                t.status = "done";
                break;
            default:
                throw new StubServer.Refused(422, "未知操作");
        }
        return StubServer.obj("task", json(t));
    }

    /** DELETE users/{uid}/tasks/{id}.json; logged in. Takes a finished task out of that user's lists. */
    static Object delete(StubServer.Req r) throws StubServer.Refused {
        Accounts.User me = self(r, r.g("uid"));
        Task t = task(r.g("id"));
        if (t.owner != me && t.employee != me) throw new StubServer.Refused(403, "无权操作");
        if (t.status.matches("opening|paying|paid|refund_confirming")) throw new StubServer.Refused(422, "进行中的任务不能删除");
        t.deletedBy.add(me.id);
        r.msg = "删除成功";
        return StubServer.obj("response", true);
    }

    /** POST taskcomments.json: comment, user_id, task_id; logged in. */
    static Object comment(StubServer.Req r) throws StubServer.Refused {
        return addComment(r, task(r.p("task_id")), null);
    }

    /** POST taskcomments/reply.json: comment, user_id, comment_id; logged in. */
    static Object reply(StubServer.Req r) throws StubServer.Refused {
        for (Comment c : COMMENTS) {
            if (String.valueOf(c.id).equals(r.p("comment_id"))) return addComment(r, c.task, c);
        }
        throw new StubServer.Refused(404, "评论不存在");
    }

    static Object addComment(StubServer.Req r, Task t, Comment to) throws StubServer.Refused {
        Comment c = new Comment();
        c.from = self(r, r.p("user_id"));
        c.content = r.p("comment").trim();
        if (c.content.isEmpty()) throw new StubServer.Refused(422, "评论不能为空");
        c.task = t;
        c.reply = to;
        COMMENTS.add(c);
        r.msg = "评论成功";
        return StubServer.obj("taskcomment", StubServer.obj("id", c.id, "content", c.content, "created_at", c.at));
    }

    /** POST tasks/report.json: id, report_type_id ("11|14"), description; logged in. */
    static Object report(StubServer.Req r) throws StubServer.Refused {
        r.user();
        Task t = task(r.p("id"));
        String types = r.p("report_type_id");
        if (types.isEmpty()) throw new StubServer.Refused(422, "请选择举报理由");
        for (String id : types.split("\\|")) {
            Map<String, Object> o = Catalogue.one("options", "id", id);
            if (o == null || !"reprot".equals(o.get("type_name"))) throw new StubServer.Refused(422, "举报理由不正确");
        }
        t.reported = true;
        r.msg = "举报成功，我们会尽快处理";
        return StubServer.obj("response", true);
    }

    /** POST users/{uid}/comments.json: comment, user_id, target_user_id, rating (1-5), task_id; logged in. */
    static Object remark(StubServer.Req r) throws StubServer.Refused {
        Accounts.User me = self(r, r.g("uid"));
        Task t = task(r.p("task_id"));
        boolean owner = t.owner == me;
        if (!owner && t.employee != me) throw new StubServer.Refused(403, "无权操作");
        Accounts.User to = owner ? t.employee : t.owner;
        if (!r.p("target_user_id").equals(String.valueOf(to.id))) throw new StubServer.Refused(422, "评价对象不正确");
        if (!t.status.equals("done")) throw new StubServer.Refused(422, "任务完成后才能评价");
        if (owner ? t.ownerRemarked : t.employeeRemarked) throw new StubServer.Refused(422, "您已评价过了");
        int rating = param(r, "rating", 0);
        if (rating < 1 || rating > 5) throw new StubServer.Refused(422, "任务评分必填");
        Remark m = new Remark();
        m.task = t;
        m.from = me;
        m.to = to;
        m.rating = rating;
        m.content = r.p("comment").trim();
        if (m.content.isEmpty()) throw new StubServer.Refused(422, "任务评价必填");
        REMARKS.add(m);
        if (owner) t.ownerRemarked = true;
        else t.employeeRemarked = true;
        r.msg = "评价成功";
        return StubServer.obj("task", json(t));
    }

    /** GET users/{uid}/comments/task/{task_id}.json: the review the user got on the task, else the one they left. */
    static Object remarkOf(StubServer.Req r) throws StubServer.Refused {
        Accounts.User me = self(r, r.g("uid"));
        Remark found = null;
        for (Remark m : REMARKS) {
            if (!String.valueOf(m.task.id).equals(r.g("task_id"))) continue;
            if (m.to == me) found = m;
            else if (m.from == me && found == null) found = m;
        }
        if (found == null) throw new StubServer.Refused(404, "暂无评价");
        return StubServer.obj("comment", StubServer.obj("content", found.content, "rating", found.rating,
                "created_at", found.at, "from_user", person(found.from), "task", json(found.task)));
    }

    static Order order(Accounts.User u, BigDecimal amount, Task t) {
        Order o = new Order();
        o.no = String.format("%d%04d", System.currentTimeMillis(), ORDERS.size() + 1);
        o.user = u;
        o.amount = amount;
        o.task = t;
        ORDERS.put(o.no, o);
        return o;
    }

    static Map<String, Object> json(Order o) {
        return StubServer.obj("order_no", o.no, "amount", Wallet.money(o.amount));
    }

    /** POST orders/pay_order.json: user_id, amount; logged in. A top-up paid through Alipay; the order also goes at the top. */
    static Object payOrder(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r, r.p("user_id"));
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.p("amount"));
        } catch (NumberFormatException e) {
            throw new StubServer.Refused(422, "金额不正确");
        }
        if (amount.signum() <= 0) throw new StubServer.Refused(422, "金额不正确");
        Map<String, Object> o = json(order(u, amount, null));
        r.top.put("order", o);
        return StubServer.obj("order", o);
    }

    /** POST orders/notify.json: Alipay's asynchronous notify, out_trade_no and trade_status; credits a top-up once. */
    static Object notifyPaid(StubServer.Req r) throws StubServer.Refused {
        Order o = ORDERS.get(r.p("out_trade_no"));
        if (o == null || o.task != null) throw new StubServer.Refused(404, "订单不存在");
        if (r.p("trade_status").equals("TRADE_SUCCESS") && !o.paid) {
            o.paid = true;
            Wallet.move(o.user, o.amount, "支付宝充值", null);
        }
        return StubServer.obj("order", json(o));
    }

    /** POST orders.json: order[task_id]; logged in. The payer's order for a task waiting for payment. */
    static Object taskOrder(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        Task t = task(r.p("order[task_id]"));
        if (t.payer() != u) throw new StubServer.Refused(403, "无权操作");
        if (!t.status.equals("paying")) throw state();
        Order o = null;
        for (Order each : ORDERS.values()) if (each.task == t && !each.paid) o = each;
        if (o == null) o = order(u, t.price, t);
        Wallet.sync(u);
        List<Object> coupons = new ArrayList<>();
        for (Object c : Wallet.list(u)) if (!Boolean.TRUE.equals(((Map<?, ?>) c).get("card"))) coupons.add(c);
        return StubServer.obj("order", json(o), "task", json(t), "coupons", coupons, "balance", Wallet.money(u.balance));
    }

    /** PUT orders/{no}.json: order[source], order[task_id], order[user_id], order[coupon_id]; logged in. Pays from the wallet. */
    static Object payTask(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = self(r, r.p("order[user_id]"));
        Order o = ORDERS.get(r.g("no"));
        if (o == null || o.task == null || o.user != u) throw new StubServer.Refused(404, "订单不存在");
        Task t = o.task;
        if (o.paid || !t.status.equals("paying")) throw state();
        BigDecimal amount = t.price;
        Map<?, ?> coupon = null;
        if (!r.p("order[coupon_id]").isEmpty()) {
            Wallet.sync(u);
            for (Object c : Wallet.list(u)) {
                Map<?, ?> m = (Map<?, ?>) c;
                if (r.p("order[coupon_id]").equals(String.valueOf(m.get("id"))) && !Boolean.TRUE.equals(m.get("card"))) coupon = m;
            }
            if (coupon == null) throw new StubServer.Refused(422, "优惠券不可用");
            amount = amount.subtract(new BigDecimal(String.valueOf(coupon.get("price")))).max(BigDecimal.ZERO);
        }
        if (u.balance.compareTo(amount) < 0) throw new StubServer.Refused(930005, "余额不足");
        if (coupon != null) Wallet.list(u).remove(coupon);
        Wallet.move(u, amount.negate(), "任务付款", (String) f(t.payee(), "avatar", ""));
        t.held = amount;
        t.status = "paid";
        o.paid = true;
        o.amount = amount;
        r.msg = "支付成功";
        return StubServer.obj("order", json(o), "task", json(t));
    }

    /**
     * POST activities/purchase_spinner.json: user_id (the user's num), task_id, and the header key (the md5 of num and
     * token) that the web pages sign with. Answers the user's paid order of the task, as the task's payment left it.
     */
    static Object purchased(StubServer.Req r) throws Exception {
        for (Order o : ORDERS.values()) {
            if (o.task == null || !o.paid || !String.valueOf(o.task.id).equals(r.p("task_id"))
                    || !r.p("user_id").equals(o.user.f.get("num"))) continue;
            byte[] md5 = MessageDigest.getInstance("MD5").digest((r.p("user_id") + o.user.token).getBytes(StandardCharsets.UTF_8));
            if (r.header("key").equals(String.format("%032x", new BigInteger(1, md5)))) {
                return StubServer.obj("order", json(o), "task", json(o.task));
            }
        }
        throw new StubServer.Refused(404, "订单未支付");
    }
}
