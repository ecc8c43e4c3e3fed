// Stands in for the app's backend: wallets (balance, history, withdrawal to Alipay, the Alipay
// binding), coupons and cards, the loan service (borrow, instalments, repay) and feedback. move()
// changes a balance and keeps it in the wallet's history.
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Wallet {

    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final BigDecimal MIN_WITHDRAW = new BigDecimal(50), FEE = new BigDecimal(2);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    /** A coupon or card. The wallet's "coupons" list holds the usable ones; paying an order takes one out. */
    static final class Coupon {
        final Map<String, Object> row, json;
        final OffsetDateTime to;
        /** Out of the list: used, or expired (overdue). */
        boolean used, expired;

        Coupon(int id, Map<String, Object> row, OffsetDateTime from, OffsetDateTime to) {
            this.row = row;
            this.to = to;
            json = StubServer.obj("id", id, "name", row.get("name"), "price", row.get("price"),
                    "coupon_type", row.get("coupon_type"), "description", row.get("description"),
                    "card", row.get("card"), "precondition", row.get("precondition"),
                    "valid_from", from.format(TIME), "valid_to", to.format(TIME));
        }

        boolean card() {
            return Boolean.TRUE.equals(json.get("card"));
        }
    }

    static final class Instalment {
        final LocalDate due;
        final BigDecimal principal, interest;
        boolean paid;

        Instalment(LocalDate due, BigDecimal principal, BigDecimal interest) {
            this.due = due;
            this.principal = principal;
            this.interest = interest;
        }

        /** Overdue interest: a daily rate on the instalment for each day past its due date. */
        BigDecimal overdue() {
            long days = ChronoUnit.DAYS.between(due, LocalDate.now(ZONE));
            if (paid || days <= 0) return BigDecimal.ZERO.setScale(2);
            return principal.add(interest).multiply(settings("overdue_rate")).multiply(new BigDecimal(days))
                    .setScale(2, RoundingMode.HALF_UP);
        }

        BigDecimal due() {
            return principal.add(interest).add(overdue());
        }

        /** 0: to repay, 1: repaid, 2: overdue. */
        String state() {
            return paid ? "1" : due.isBefore(LocalDate.now(ZONE)) ? "2" : "0";
        }
    }

    static final class Borrow {
        final int id;
        final BigDecimal money;
        final int periods;
        final String title;
        final LocalDate at = LocalDate.now(ZONE);
        final List<Instalment> plan = new ArrayList<>();

        Borrow(int id, BigDecimal money, int periods, String title) {
            this.id = id;
            this.money = money;
            this.periods = periods;
            this.title = title;
            // Equal principal each month, the last one taking the rounding; flat interest on the amount.
            BigDecimal part = money.divide(new BigDecimal(periods), 2, RoundingMode.DOWN);
            BigDecimal interest = money.multiply(settings("rate")).setScale(2, RoundingMode.HALF_UP);
            for (int i = 1; i <= periods; i++) {
                BigDecimal p = i < periods ? part : money.subtract(part.multiply(new BigDecimal(periods - 1)));
                plan.add(new Instalment(at.plusMonths(i), p, interest));
            }
        }

        Instalment next() {
            for (Instalment i : plan) if (!i.paid) return i;
            return null;
        }

        BigDecimal sum(boolean paid) {
            BigDecimal s = BigDecimal.ZERO.setScale(2);
            for (Instalment i : plan) if (i.paid == paid) s = s.add(paid ? i.principal.add(i.interest) : i.due());
            return s;
        }

        /** 3: repaying, 4: repaid (a borrowing within the credit is approved at once). */
        String state() {
            return next() == null ? "4" : "3";
        }
    }

    /** What the stand-in keeps per wallet beside the balance (Accounts.User.balance). */
    static final class State {
        final List<Map<String, Object>> payments = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Borrow> borrows = new ArrayList<>();
    }

    static final Map<Integer, State> STATES = new HashMap<>();
    static final List<Map<String, Object>> FEEDBACK = new ArrayList<>();
    static int couponIds, borrowIds;

    static void routes() {
        StubServer.api("GET", "wallets/{wallet}/payments.json", Wallet::payments);
        StubServer.api("POST", "wallets/{wallet}/withdraw.json", Wallet::withdraw);
        StubServer.api("POST", "wallets/{wallet}/bindalipay.json", Wallet::bindAlipay);
        StubServer.api("GET", "wallets/{wallet}/coupons.json", Wallet::coupons);
        StubServer.api("GET", "coupons/used_overdue_coupon.json", Wallet::usedOverdue);
        StubServer.api("POST", "users/validate_user_borrow.json", Wallet::validateBorrow);
        StubServer.api("POST", "users/user_borrow.json", Wallet::userBorrow);
        StubServer.api("POST", "users/user_borrowing_list.json", Wallet::borrowingList);
        StubServer.api("POST", "users/user_borrowing_info.json", Wallet::borrowingInfo);
        StubServer.api("POST", "users/borrowing_min_xi.json", Wallet::borrowingPlan);
        StubServer.api("POST", "users/user_repayment.json", Wallet::repay);
        StubServer.api("POST", "utilities/feedback.json", Wallet::feedback);
    }

    static BigDecimal settings(String key) {
        return new BigDecimal(String.valueOf(Catalogue.one("borrow_settings", null, null).get(key)));
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal amount(String s) throws StubServer.Refused {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw new StubServer.Refused(422, "请输入正确金额");
        }
    }

    /** A wallet's state; a new wallet is handed the coupons and cards of the catalogue. */
    static State of(Accounts.User u) {
        State s = STATES.get(u.id);
        if (s == null) {
            STATES.put(u.id, s = new State());
            OffsetDateTime now = OffsetDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS);
            for (Map<String, Object> row : Catalogue.rows("wallet_coupons", null, null)) {
                String from = (String) row.get("valid_from"), to = (String) row.get("valid_to");
                OffsetDateTime start = from.isEmpty() ? now : OffsetDateTime.parse(from);
                Coupon c = new Coupon(++couponIds, row, start,
                        to.isEmpty() ? start.plusDays((Long) row.get("days")) : OffsetDateTime.parse(to));
                s.coupons.add(c);
                list(u).add(c.json);
            }
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Accounts.User u) {
        return (List<Object>) u.wallet.get("coupons");
    }

    /** Brings the coupons up to date with the wallet's list: one taken out was used, an expired one leaves it. */
    static State sync(Accounts.User u) {
        State s = of(u);
        OffsetDateTime now = OffsetDateTime.now(ZONE);
        for (Coupon c : s.coupons) {
            boolean listed = list(u).contains(c.json);
            if (!listed && !c.expired) {
                c.used = true;
            } else if (listed && c.to.isBefore(now)) {
                list(u).remove(c.json);
                c.expired = true;
            }
        }
        return s;
    }

    /** Adds amount (negative: takes it) to the user's balance and keeps it in the wallet's history. */
    static void move(Accounts.User u, BigDecimal amount, String name, String avatar) {
        u.balance = u.balance.add(amount);
        Map<String, Object> p = StubServer.obj("cash_flow", amount.signum() < 0 ? "out" : "in",
                "amount", money(amount.abs()), "payment_name", name, "created_at", System.currentTimeMillis() / 1000);
        if (avatar != null && !avatar.isEmpty()) p.put("avatar", avatar);
        of(u).payments.add(0, p);
    }

    /** The wallet named in the path, which must be the logged-in user's. */
    static Accounts.User owner(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        if (!String.valueOf(u.wallet.get("id")).equals(r.g("wallet"))) throw new StubServer.Refused(403, "无权操作");
        return u;
    }

    /** The user's wallet with its balance, and payment_initialized as BalanceActivity reads it there. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> walletJson(Accounts.User u) {
        Map<String, Object> w = new LinkedHashMap<>((Map<String, Object>) u.json().get("wallet"));
        w.put("payment_initialized", !u.payPwd.isEmpty());
        return w;
    }

    /** GET wallets/{wallet}/payments.json: page (10 a page, newest first); the wallet and its history. */
    static Object payments(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = owner(r);
        List<Map<String, Object>> all = of(u).payments;
        int per = 10, pages = Math.max(1, (all.size() + per - 1) / per);
        int page = r.p("page").isEmpty() ? 1 : Integer.parseInt(r.p("page"));
        List<Map<String, Object>> rows = page < 1 || page > pages ? new ArrayList<Map<String, Object>>()
                : all.subList((page - 1) * per, Math.min(all.size(), page * per));
        return StubServer.obj("wallet", walletJson(u), "payments", rows,
                "paging", StubServer.obj("current_page", page, "total_pages", pages, "total_count", all.size()));
    }

    /** The refusal WithDrawActivity reads: code 0, data {error: {code, msg}}. */
    static Object withdrawError(StubServer.Req r, String code, String msg) {
        r.msg = msg;
        return StubServer.obj("error", StubServer.obj("code", code, "msg", msg));
    }

    /**
     * POST wallets/{wallet}/withdraw.json: user_id, wallet[amount], wallet[destination]=alipay, pay_pwd.
     * The amount leaves the wallet; the bound Alipay account receives it less the fee.
     */
    static Object withdraw(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = owner(r);
        BigDecimal amount = amount(r.p("wallet[amount]"));
        if (u.payPwd.isEmpty()) return withdrawError(r, "880010", "请先设置提现密码");
        if (!Boolean.TRUE.equals(u.wallet.get("ali_binding"))) return withdrawError(r, "880011", "请先绑定支付宝");
        if (!u.payPwd.equals(r.p("pay_pwd"))) return withdrawError(r, "880012", "提现密码错误，请重新输入");
        if (amount.compareTo(MIN_WITHDRAW) < 0) return withdrawError(r, "880014", "金额小于50不能提现");
        if (amount.compareTo(u.balance) > 0) return withdrawError(r, "880015", "账户余额不足，无法完成提现");
        move(u, amount.negate(), "提现支付宝", null);
        r.msg = "提现成功，到账" + money(amount.subtract(FEE)) + "元";
        return StubServer.obj("wallet", walletJson(u));
    }

    /** POST wallets/{wallet}/bindalipay.json: wallet[owner_id], wallet[ali_account], wallet[real_name], wallet[id_card]. */
    static Object bindAlipay(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = owner(r);
        String account = r.p("wallet[ali_account]").trim(), name = r.p("wallet[real_name]").trim();
        if (!r.p("wallet[owner_id]").equals(String.valueOf(u.id))) throw new StubServer.Refused(403, "无权操作");
        if (!Accounts.mobile(account) && !account.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw new StubServer.Refused(422, "支付宝账号格式不正确");
        }
        if (name.isEmpty()) throw new StubServer.Refused(422, "请输入真实姓名");
        if (!r.p("wallet[id_card]").trim().matches("\\d{17}[\\dXx]")) throw new StubServer.Refused(422, "身份证号格式不正确");
        u.wallet.put("ali_binding", true);
        u.f.put("ali_count", account);
        return StubServer.obj("wallet", walletJson(u));
    }

    /** GET wallets/{wallet}/coupons.json: type=bag adds the cards. The usable ones. */
    static Object coupons(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = owner(r);
        sync(u);
        List<Object> shown = new ArrayList<>();
        for (Object c : list(u)) if (r.p("type").equals("bag") || !Boolean.TRUE.equals(((Map<?, ?>) c).get("card"))) shown.add(c);
        return StubServer.obj("coupons", shown);
    }

    /** GET coupons/used_overdue_coupon.json: wallet_id, type=bag adds the cards. */
    static Object usedOverdue(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        if (!String.valueOf(u.wallet.get("id")).equals(r.p("wallet_id"))) throw new StubServer.Refused(403, "无权操作");
        List<Object> used = new ArrayList<>(), overdue = new ArrayList<>();
        for (Coupon c : sync(u).coupons) {
            if (!r.p("type").equals("bag") && c.card()) continue;
            if (c.used) used.add(c.json);
            else if (c.expired) overdue.add(c.json);
        }
        return StubServer.obj("coupons_used", used, "coupons_overdue", overdue);
    }

    static Coupon usableCoupon(Accounts.User u, String id) throws StubServer.Refused {
        for (Coupon c : sync(u).coupons) {
            if (!String.valueOf(c.json.get("id")).equals(id)) continue;
            if (c.used) throw new StubServer.Refused(422, "该卡券已使用");
            if (c.expired) throw new StubServer.Refused(422, "该卡券已过期");
            return c;
        }
        throw new StubServer.Refused(404, "卡券不存在");
    }

    /** POST coupons/{id}/use(.json) (routed by People, which erases a review with it): a card is used up. */
    static Object useCard(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        Coupon c = usableCoupon(u, r.g("id"));
        if (!c.card()) throw new StubServer.Refused(422, "优惠券只能在付款时使用");
        list(u).remove(c.json);
        c.used = true;
        r.msg = "使用成功";
        return StubServer.obj("coupon", c.json);
    }

    // ---- loans

    static Accounts.User borrower(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = r.user();
        if (!u.phone.equals(r.p("user[phone]"))) throw new StubServer.Refused(403, "无权操作");
        return u;
    }

    static Borrow borrow(Accounts.User u, String id) throws StubServer.Refused {
        for (Borrow b : of(u).borrows) if (String.valueOf(b.id).equals(id)) return b;
        throw new StubServer.Refused(404, "借款不存在");
    }

    static BigDecimal owed(Accounts.User u) {
        BigDecimal s = BigDecimal.ZERO;
        for (Borrow b : of(u).borrows) for (Instalment i : b.plan) if (!i.paid) s = s.add(i.principal);
        return s;
    }

    /** POST users/validate_user_borrow.json: user[phone]. The credit line and the next instalment of each borrowing. */
    static Object validateBorrow(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = borrower(r);
        List<Object> rows = new ArrayList<>();
        for (Borrow b : of(u).borrows) {
            Instalment next = b.next();
            if (next == null) continue;
            rows.add(StubServer.obj("borrId", String.valueOf(b.id), "borrMoney", money(next.due()),
                    "redePayDate", next.due.toString(), "redeState", next.state()));
        }
        BigDecimal credit = settings("credit");
        Map<String, Object> info = StubServer.obj("credit", money(credit), "kejieedu", money(credit.subtract(owed(u))),
                "cmoney", "0.00", "rate", settings("rate").toPlainString(), "qishu", settings("periods").toPlainString(),
                "isDanBao", "0", "xgxy", "");
        return StubServer.obj("info", info, "list", StubServer.obj("map", StubServer.obj("resultMapList", rows)));
    }

    /** POST users/user_borrow.json: user[phone], borrMoney, borrPeriodtime, borrTitle. */
    static Object userBorrow(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = borrower(r);
        BigDecimal money = amount(r.p("borrMoney"));
        int periods;
        try {
            periods = Integer.parseInt(r.p("borrPeriodtime").trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Refused(950011, "请输入正确的借款期数");
        }
        if (money.signum() <= 0) throw new StubServer.Refused(950010, "请输入正确的借款金额");
        if (money.compareTo(settings("credit").subtract(owed(u))) > 0) throw new StubServer.Refused(950012, "超出可借额度");
        if (periods < 1 || periods > settings("periods").intValue()) {
            throw new StubServer.Refused(950011, "借款期数为1-" + settings("periods").intValue() + "期");
        }
        if (r.p("borrTitle").trim().isEmpty()) throw new StubServer.Refused(950013, "请输入借款用途");
        Borrow b = new Borrow(++borrowIds, money, periods, r.p("borrTitle").trim());
        of(u).borrows.add(b);
        return StubServer.obj("borrow", StubServer.obj("borrId", String.valueOf(b.id), "borrState", b.state()));
    }

    /** POST users/user_borrowing_list.json: user[phone]. Totals and the borrowings. */
    static Object borrowingList(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = borrower(r);
        BigDecimal lent = BigDecimal.ZERO, late = BigDecimal.ZERO, open = BigDecimal.ZERO, back = BigDecimal.ZERO;
        List<Object> rows = new ArrayList<>();
        for (Borrow b : of(u).borrows) {
            lent = lent.add(b.money);
            open = open.add(b.sum(false));
            back = back.add(b.sum(true));
            for (Instalment i : b.plan) if ("2".equals(i.state())) late = late.add(i.due());
            rows.add(StubServer.obj("borrId", String.valueOf(b.id), "borrTitle", b.title, "borrInsertTime", b.at.toString(),
                    "borrState", b.state(), "borrMoney", money(b.money)));
        }
        return StubServer.obj("list", StubServer.obj("jkje", money(lent), "yqje", money(late), "dhje", money(open),
                "yhje", money(back)), "data", StubServer.obj("resultMapList", rows));
    }

    /** POST users/user_borrowing_info.json: user[phone], borrowid. One borrowing and its instalments. */
    static Object borrowingInfo(StubServer.Req r) throws StubServer.Refused {
        Borrow b = borrow(borrower(r), r.p("borrowid"));
        List<Object> rows = new ArrayList<>();
        for (Instalment i : b.plan) {
            rows.add(StubServer.obj("yingHaiMoney", money(i.principal.add(i.interest)), "borrTime", i.due.toString(),
                    "state", i.state(), "yuQiLiXiMoney", money(i.overdue())));
        }
        return StubServer.obj("info", StubServer.obj("borrTitle", b.title, "borrInsertTime", b.at.toString(),
                "borrMoney", money(b.money), "weiHuanMoney", money(b.sum(false)), "yiHuanMoney", money(b.sum(true))),
                "list", rows);
    }

    /** POST users/borrowing_min_xi.json: user[phone], borrowid. The plan of one borrowing. */
    static Object borrowingPlan(StubServer.Req r) throws StubServer.Refused {
        Borrow b = borrow(borrower(r), r.p("borrowid"));
        Instalment first = b.plan.get(0);
        return StubServer.obj("borrMoney", money(b.money), "meiQiMoney", money(first.principal),
                "liXiMoney", money(first.interest), "borrStartTime", b.at.toString(),
                "borrEndTime", b.plan.get(b.plan.size() - 1).due.toString(), "borrPeriodtime", String.valueOf(b.periods),
                "borrTitle", b.title, "borrDesc", b.title);
    }

    /**
     * POST users/user_repayment.json: user[phone], borrowid, money, order_no. Repays the earliest open instalment
     * with the user's paid Alipay order of that money (its notify credited the wallet; the repayment takes it out).
     */
    static Object repay(StubServer.Req r) throws StubServer.Refused {
        Accounts.User u = borrower(r);
        Borrow b = borrow(u, r.p("borrowid"));
        Instalment next = b.next();
        if (next == null) throw new StubServer.Refused(950020, "该借款已还清");
        if (amount(r.p("money")).compareTo(next.due()) != 0) {
            throw new StubServer.Refused(950021, "本期应还" + money(next.due()) + "元");
        }
        Tasks.Order o = Tasks.ORDERS.get(r.p("order_no"));
        if (o == null || o.user != u || o.task != null || !o.paid || o.spent || o.amount.compareTo(next.due()) != 0) {
            throw new StubServer.Refused(950022, "还款未支付");
        }
        o.spent = true;
        move(u, next.due().negate(), "借款还款", null);
        next.paid = true;
        return StubServer.obj("borrow", StubServer.obj("borrId", String.valueOf(b.id), "borrState", b.state()));
    }

    // ---- feedback

    /** POST utilities/feedback.json: feedback[title], feedback[content], feedback[contact] (a mobile or email). */
    static Object feedback(StubServer.Req r) throws StubServer.Refused {
        String title = r.p("feedback[title]").trim(), content = r.p("feedback[content]").trim();
        String contact = r.p("feedback[contact]").trim();
        if (title.isEmpty() || content.isEmpty()) throw new StubServer.Refused(422, "所有信息不能为空");
        if (content.length() > 240) throw new StubServer.Refused(422, "建议不能超过240字");
        if (!Accounts.mobile(contact) && !contact.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            throw new StubServer.Refused(422, "请填写正确的手机号或者邮箱");
        }
        Map<String, Object> f = StubServer.obj("id", FEEDBACK.size() + 1, "title", title, "content", content,
                "contact", contact, "created_at", System.currentTimeMillis() / 1000);
        FEEDBACK.add(f);
        return StubServer.obj("feedback", f);
    }
}
