// Stand-in for the app's backend (a stand-in; not the real service): deposits, the vault, coupons,
// trades, rewards and orders. WeChat pay orders stay unpaid (billing stand-in); paying from the
// vault is the app's own accounting and takes the money.
package stubserver;

import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class PayApi {
    private static final int PAY_WEIXIN = 1, PAY_VAULT = 3;

    static Object call(State s, String path, StubServer.Req r) {
        switch (path) {
            case "users/vault": {
                State.User u = r.me();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (State.Member m : s.members.values()) {
                    if (m.uid == u.id && m.active) {
                        State.Group g = s.groups.get(m.gid);
                        list.add(State.m("gid", g.id, "name", g.name, "logo", g.logo, "deposit", g.deposit,
                                "balance", m.balance));
                    }
                }
                return State.m("balance", u.vault, "list", list);
            }
            case "users/ticketlist":
            case "users/fitticket": {
                State.User u = r.me();
                int pay = r.num("paymoney", -1);
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (State.Coupon c : s.coupons.descendingMap().values()) {
                    Map<String, Object> j = c.uid == u.id ? s.couponJson(c) : null;
                    if (j != null && (pay < 0 || c.status == 0 && c.soule <= pay)) {
                        list.add(j);
                    }
                }
                return list;
            }
            case "users/addticket": {
                State.User u = r.me();
                String code = r.need("code").toUpperCase();
                for (State.Voucher v : s.vouchers) {
                    if (v.code.equals(code)) {
                        if (v.used) {
                            throw new State.ApiError(3024, "兑换码已被使用");
                        }
                        v.used = true;
                        State.Coupon c = new State.Coupon();
                        c.id = s.seq("coupon");
                        c.uid = u.id;
                        c.money = v.money;
                        c.soule = v.soule;
                        c.name = "押金代金券";
                        c.end = LocalDate.now().plusDays(30).format(State.DAY) + " 23:59:59";
                        s.coupons.put(c.id, c);
                        return s.couponJson(c);
                    }
                }
                throw new State.ApiError(3023, "兑换码无效");
            }
            case "users/trades": {
                State.User u = r.me();
                List<State.Trade> rows = new ArrayList<State.Trade>();
                for (State.Trade t : s.trades.values()) {
                    if (t.uid == u.id) {
                        rows.add(t);
                    }
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (State.Trade t : State.page(rows, r.num("last_id", 0), r.num("size", 15), true)) {
                    list.add(State.m("id", t.id, "amount", t.amount, "trade_type", t.type, "status", t.status,
                            "trade_status", 1, "pay_type", t.payType, "trade_sn", t.sn, "gname", t.gname,
                            "remark", "", "create_time", t.time));
                    r.cursor = String.valueOf(t.id);
                }
                return State.m("list", list);
            }
            case "users/cash": {
                State.User u = r.me();
                int amount = r.num("amount", r.num("money", 0));
                if (amount <= 0 || amount > u.vault) {
                    throw new State.ApiError(3029, "提现金额不正确");
                }
                u.vault -= amount;
                s.trade(u, 4, amount, PAY_WEIXIN, "", 2); // 2: paid out by WeChat, in progress
                return 1;
            }
            case "users/recharge": {
                State.User u = r.me();
                State.Member m = s.needMember(r.needNum("gid"), u);
                int amount = r.needNum("amount");
                if (amount <= 0) {
                    throw new State.ApiError(1001, "充值金额不正确");
                }
                if (r.num("pay_type", 0) == PAY_VAULT) {
                    takeFromVault(u, amount);
                    m.balance += amount;
                    s.trade(u, 3, amount, PAY_VAULT, s.groups.get(m.gid).name, 1);
                    return State.m("order_status", 1, "balance", m.balance);
                }
                return order(s, u, m.gid, amount, 0, false);
            }
            case "group/join": {
                State.User u = r.me();
                State.Group g = s.group(r.needNum("gid"));
                if (!g.approved) {
                    throw new State.ApiError(3002, "团审核中");
                }
                if (s.groupStatus(g) == 2) {
                    throw new State.ApiError(3033, "该团已结束");
                }
                if (s.member(g.id, u.id) != null) {
                    throw new State.ApiError(3003, "已加入该团");
                }
                if (g.number > 0 && s.members(g.id).size() >= g.number) {
                    throw new State.ApiError(3005, "团人数已满");
                }
                State.Coupon c = null;
                if (r.num("coupon_id", 0) > 0) {
                    c = s.coupons.get(r.num("coupon_id", 0));
                    if (c == null || c.uid != u.id || (Integer) s.couponJson(c).get("status") != 0 || c.soule > g.deposit) {
                        throw new State.ApiError(3025, "代金券不可用");
                    }
                }
                int due = Math.max(0, g.deposit - (c == null ? 0 : c.money));
                int payType = r.num("pay_type", 0);
                if (payType == PAY_VAULT || due == 0) {
                    takeFromVault(u, due);
                    if (c != null) {
                        c.status = 1;
                    }
                    if (due > 0) {
                        s.trade(u, 0, due, PAY_VAULT, g.name, 1);
                    }
                    return s.joinData(s.join(g, u, due));
                }
                return order(s, u, g.id, due, c == null ? 0 : c.id, true);
            }
            case "group/join-status":
            case "order/status": {
                State.Order o = s.orders.get(r.need("order_sn"));
                if (o == null || o.uid != r.me().id) {
                    throw new State.ApiError(3030, "订单不存在");
                }
                State.Member m = s.member(o.gid, o.uid);
                return o.join && o.status == 1 && m != null ? s.joinData(m) : State.m("order_status", o.status);
            }
            case "group/rewards": {
                int gid = r.num("gid", 0);
                int uid = r.num("uid", 0) > 0 ? r.num("uid", 0) : r.me().id;
                List<State.Reward> rows = new ArrayList<State.Reward>();
                for (State.Reward w : s.rewards.values()) {
                    if (w.uid == uid && (gid <= 0 || w.gid == gid)) {
                        rows.add(w);
                    }
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (State.Reward w : State.page(rows, r.num("last_id", 0), r.num("size", 15), true)) {
                    list.add(s.rewardJson(w));
                    r.cursor = String.valueOf(w.id);
                }
                return State.m("list", list);
            }
            default:
                return null;
        }
    }

    private static void takeFromVault(State.User u, int amount) {
        if (u.vault < amount) {
            throw new State.ApiError(3016, "小金库余额不足", State.m("pay_money", amount));
        }
        u.vault -= amount;
    }

    /** A WeChat pay order; it stays unpaid until the billing side says otherwise. */
    private static Map<String, Object> order(State s, State.User u, int gid, int amount, int coupon, boolean join) {
        State.Order o = new State.Order();
        o.sn = "O" + System.currentTimeMillis() + s.seq("order");
        o.uid = u.id;
        o.gid = gid;
        o.amount = amount;
        o.coupon = coupon;
        o.join = join;
        s.orders.put(o.sn, o);
        String nonce = State.hex(16);
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        // The prepay id is built here from random hex. WeChat Pay instead returns the prepay id
        // from its unified order call.
        String prepay = "wx" + State.hex(14);
        // The appid is new random hex on each call and the partnerid is a fixed value. The sign is
        // an uppercase MD5 of the prepay id, nonce, timestamp and order number run together with
        // no key. WeChat Pay gives each app one fixed appid and signs the APP payment fields as
        // sorted key=value pairs with the merchant key appended. Those fields include a package
        // field that this map does not have.
        return State.m("appid", "wx" + State.hex(8), "partnerid", "1000000001", "noncestr", nonce,
                "prepayid", prepay, "trade_type", "APP", "order_sn", o.sn, "timestamp", ts,
                "sign", md5(prepay + nonce + ts + o.sn));
    }

    /** Only tests call this: the order is paid and what it pays for is done. */
    static void paid(State s, State.Order o) {
        if (o == null || o.status != 0) {
            return;
        }
        State.User u = s.users.get(o.uid);
        State.Group g = s.groups.get(o.gid);
        o.status = 1;
        if (!o.join) {
            State.Member m = s.member(o.gid, o.uid);
            if (m == null) {
                u.vault += o.amount;
                return;
            }
            m.balance += o.amount;
            s.trade(u, 3, o.amount, PAY_WEIXIN, g.name, 1);
            return;
        }
        if (s.member(g.id, u.id) != null) {
            u.vault += o.amount; // paid twice: the second payment goes to the vault
            return;
        }
        if (o.coupon > 0) {
            s.coupons.get(o.coupon).status = 1;
        }
        s.trade(u, 0, o.amount, PAY_WEIXIN, g.name, 1);
        s.join(g, u, o.amount);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
