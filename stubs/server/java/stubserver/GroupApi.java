// Stand-in for the app's backend (a stand-in; not the real service): groups (new, reviewed, listed,
// searched, left), check-ins and the likes, comments, scores and follows around them.
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class GroupApi {
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("y-M-d");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("H:m[:s]");

    static Object call(State s, String path, StubServer.Req r) {
        switch (path) {
            case "group/add":
                return add(s, r);
            case "group/list": {
                List<State.Group> rows = new ArrayList<State.Group>();
                int cid = r.num("cid", 0), uid = r.num("uid", 0);
                for (State.Group g : s.groups.values()) {
                    if (cid > 0 ? g.approved && g.cid == cid
                            : r.num("type", 0) == 1 ? s.member(g.id, uid) != null : g.approved) {
                        rows.add(g);
                    }
                }
                return groups(s, State.page(rows, r.num("last_id", 0), r.num("size", 15), true), r, false);
            }
            case "group/listbytype": {
                List<State.Group> rows = hot(s);
                int from = Math.max(0, r.num("page", 0)) * 15;
                return groups(s, rows.subList(Math.min(from, rows.size()), Math.min(from + 15, rows.size())), r, false);
            }
            case "group/search": {
                String k = r.str("keyword", "").trim();
                List<State.Group> rows = new ArrayList<State.Group>();
                for (State.Group g : s.groups.descendingMap().values()) {
                    if (g.approved && (g.name.contains(k) || g.intro.contains(k) || g.tags.contains(k))) {
                        rows.add(g);
                    }
                }
                int from = Math.max(0, r.num("last_id", 0)) * 10;
                return groups(s, rows.subList(Math.min(from, rows.size()), Math.min(from + 10, rows.size())), r, true);
            }
            case "group/main": {
                List<State.Group> top = hot(s);
                top = top.subList(0, Math.min(10, top.size()));
                List<List<Map<String, Object>>> rows = new ArrayList<List<Map<String, Object>>>();
                List<Map<String, Object>> banner = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < top.size(); i++) {
                    if (i % 5 == 0) {
                        rows.add(new ArrayList<Map<String, Object>>());
                    }
                    rows.get(i / 5).add(s.myGroupJson(top.get(i), viewer(s, r)));
                    if (i < 3) {
                        State.Group g = top.get(i);
                        banner.add(State.m("id", g.id, "gid", g.id, "title", g.name, "img", g.logo, "url", ""));
                    }
                }
                return State.m("hot", rows, "banner", banner);
            }
            case "group/me": {
                State.User u = viewer(s, r);
                if (u == null) {
                    u = r.me();
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (State.Member m : s.members.values()) {
                    if (m.uid == u.id && m.active) {
                        Object[] st = s.clockState(m);
                        int code = (Integer) st[0];
                        if (r.num("type", 0) != 1 || code == 0 || code == 3006) {
                            list.add(s.myGroupJson(s.groups.get(m.gid), u));
                        }
                    }
                }
                int records = 0;
                for (State.Reward w : s.rewards.values()) {
                    records += w.uid == u.id ? 1 : 0;
                }
                return State.m("list", list, "records", records);
            }
            case "group/my-group": {
                State.User u = r.me();
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                String[] info = {"审核中", "进行中", "已结束", "请交足保证金"};
                for (State.Group g : s.groups.descendingMap().values()) {
                    if (g.creator == u.id) {
                        int st = !g.approved ? 0 : s.groupStatus(g) == 2 ? 2 : s.member(g.id, u.id) != null ? 1 : 3;
                        list.add(State.m("id", g.id, "name", g.name, "logo", g.logo, "deposit", g.deposit,
                                "status", st, "status_info", info[st], "create_time", g.createTime));
                    }
                }
                return list;
            }
            case "group/detail": {
                State.Group g = s.group(r.needNum("gid"));
                State.User v = r.user;
                boolean inside = v != null && (g.creator == v.id || s.member(g.id, v.id) != null);
                if (!g.approved && !inside) {
                    throw new State.ApiError(3002, "团审核中");
                }
                if (g.joinType == 1 && !inside && !g.pwd.equals(r.str("pwd"))) {
                    throw new State.ApiError(3028, r.str("pwd") == null ? "请输入入团密码" : "入团密码错误");
                }
                Map<String, Object> group = s.groupJson(g, v);
                List<List<State.Member>> today = s.today(g.id);
                group.put("clockList", s.memberList(today.get(0)));
                group.put("noClockList", s.memberList(today.get(1)));
                group.put("leaveList", s.memberList(today.get(2)));
                List<Map<String, Object>> awards = new ArrayList<Map<String, Object>>();
                for (State.Member m : s.members(g.id)) {
                    int sum = 0;
                    for (State.Reward w : s.rewards.values()) {
                        sum += w.gid == g.id && w.uid == m.uid && w.type == 0 ? w.money : 0;
                    }
                    if (sum > 0) {
                        State.User u = s.users.get(m.uid);
                        awards.add(State.m("uid", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl, "summoney", sum));
                    }
                }
                Collections.sort(awards, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return (Integer) b.get("summoney") - (Integer) a.get("summoney");
                    }
                });
                List<Map<String, Object>> clocks = new ArrayList<Map<String, Object>>();
                for (State.Clock c : State.page(groupClocks(s, g.id, 0), 0, 10, true)) {
                    clocks.add(s.clockJson(c, v, true));
                }
                return State.m("group", group, "users", s.memberList(s.members(g.id)), "awards", awards, "clocks", clocks);
            }
            case "group/users": {
                State.Group g = s.group(r.needNum("gid"));
                List<State.Member> page = State.page(s.members(g.id), r.num("last_id", 0), r.num("size", 30), false);
                r.cursor = page.isEmpty() ? "" : String.valueOf(page.get(page.size() - 1).id);
                return State.m("list", s.memberList(page));
            }
            case "group/clock-users": {
                State.Group g = s.group(r.needNum("gid"));
                List<State.Member> rows = s.today(g.id).get(r.num("type", 1) == 1 ? 0 : 1);
                Collections.sort(rows, new Comparator<State.Member>() {
                    @Override
                    public int compare(State.Member a, State.Member b) {
                        return a.uid - b.uid;
                    }
                });
                List<State.Member> page = new ArrayList<State.Member>();
                for (State.Member m : rows) {
                    if (m.uid > r.num("last_id", 0) && page.size() < r.num("size", 15)) {
                        page.add(m);
                    }
                }
                return State.m("list", s.memberList(page));
            }
            case "group/status": {
                State.User u = r.me();
                State.Member m = s.needMember(r.needNum("gid"), u);
                State.Group g = s.groups.get(m.gid);
                List<List<State.Member>> today = s.today(g.id);
                return State.m("id", g.id, "name", g.name, "deposit", g.deposit, "fine", g.fine, "balance", m.balance,
                        "is_leave", State.hasLeave(m) ? 1 : 0, "clockList", s.memberList(today.get(0)),
                        "noClockList", s.memberList(today.get(1)), "leaveList", s.memberList(today.get(2)));
            }
            case "group/clock-type": {
                State.Member m = s.needMember(r.needNum("gid"), r.me());
                State.Group g = s.groups.get(m.gid);
                if (r.num("type", 0) == 0) {
                    if (State.canToday(g) == 0) {
                        throw new State.ApiError(3018, "今日无法打卡");
                    }
                    m.start = LocalDate.now();
                    m.formal = 0;
                } else {
                    LocalDate next = State.firstClockDay(g, LocalDate.now().plusDays(1));
                    m.start = next == null ? g.end.plusDays(1) : next;
                    m.formal = 1;
                }
                return 1;
            }
            case "group/leave": {
                State.Member m = s.needMember(r.needNum("gid"), r.me());
                State.Group g = s.groups.get(m.gid);
                LocalDate today = LocalDate.now();
                if (r.num("type", 0) == 0) {
                    if (State.hasLeave(m)) {
                        return State.m("result", 0, "effective", 0, "begin_time", "", "end_time", "");
                    }
                    m.leaveFrom = today.plusDays(1);
                    m.leaveTo = null;
                    return State.m("result", 1, "effective", 0, "begin_time", m.leaveFrom.format(State.DAY),
                            "end_time", g.end.format(State.DAY));
                }
                if (!State.hasLeave(m)) {
                    return State.m("result", 0, "effective", 0, "begin_time", "", "end_time", "");
                }
                String begin = m.leaveFrom.format(State.DAY);
                int effective = m.leaveFrom.isAfter(today) ? 0 : 1;
                if (effective == 0) {
                    m.leaveFrom = null;
                } else {
                    m.leaveTo = today.minusDays(1);
                }
                return State.m("result", 1, "effective", effective, "begin_time", begin, "end_time", today.format(State.DAY));
            }
            case "group/sign-out": {
                State.User u = r.me();
                State.Member m = s.needMember(r.needNum("gid"), u);
                if (m.balance > 0) {
                    u.vault += m.balance;
                    s.trade(u, 1, m.balance, 3, s.groups.get(m.gid).name, 1);
                    m.balance = 0;
                }
                m.active = false;
                return 1;
            }
            default:
                return ClockApi.call(s, path, r);
        }
    }

    private static State.User viewer(State s, StubServer.Req r) {
        int uid = r.num("uid", 0);
        return uid > 0 ? s.users.get(uid) : r.user;
    }

    private static Object add(State s, StubServer.Req r) {
        State.User u = r.me();
        State.Group g = new State.Group();
        g.name = r.need("name");
        g.type = r.num("type", 0);
        g.tags = r.str("tags", "");
        g.deposit = r.needNum("deposit");
        g.fine = r.needNum("fine");
        g.number = r.num("number", 0);
        g.restDays = r.str("leave_date", "");
        g.logo = r.str("logo", "");
        g.intro = r.str("intro", "");
        g.rule = r.str("rule", "");
        g.joinType = r.num("join_type", 0);
        g.pwd = r.str("group_pwd", "");
        int days = r.needNum("duration_time");
        try {
            g.clockBegin = LocalTime.parse(r.need("clock_begin_time"), HM);
            g.clockEnd = LocalTime.parse(r.need("clock_end_time"), HM);
            g.begin = LocalDate.parse(r.need("begin_time"), YMD);
            State.restDay(g, g.begin);
        } catch (RuntimeException e) {
            if (e instanceof State.ApiError) {
                throw e;
            }
            throw new State.ApiError(1001, "时间格式不正确");
        }
        if (g.deposit < 0 || g.fine < 0 || g.fine > 100 || days <= 0 || !g.clockBegin.isBefore(g.clockEnd)
                || g.joinType == 1 && g.pwd.isEmpty() || g.begin.isBefore(LocalDate.now())) {
            throw new State.ApiError(1001, "团信息不正确");
        }
        g.end = g.begin.plusDays(days - 1);
        g.settled = g.begin.minusDays(1);
        g.id = s.seq("group");
        g.creator = u.id;
        g.chatId = "g" + g.id;
        g.createTime = State.now();
        s.groups.put(g.id, g);
        return g.id;
    }

    /** Listed groups not yet ended, most joined first. */
    private static List<State.Group> hot(final State s) {
        List<State.Group> rows = new ArrayList<State.Group>();
        for (State.Group g : s.groups.descendingMap().values()) {
            if (g.approved && s.groupStatus(g) != 2) {
                rows.add(g);
            }
        }
        Collections.sort(rows, new Comparator<State.Group>() {
            @Override
            public int compare(State.Group a, State.Group b) {
                return s.members(b.id).size() - s.members(a.id).size();
            }
        });
        return rows;
    }

    private static Map<String, Object> groups(State s, List<State.Group> rows, StubServer.Req r, boolean mine) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Group g : rows) {
            list.add(mine ? s.myGroupJson(g, r.user) : s.groupJson(g, viewer(s, r)));
            r.cursor = String.valueOf(g.id);
        }
        return State.m("list", list);
    }

    static List<State.Clock> groupClocks(State s, int gid, int uid) {
        List<State.Clock> rows = new ArrayList<State.Clock>();
        for (State.Clock c : s.clocks.values()) {
            if (!c.deleted && (gid <= 0 || c.gid == gid) && (uid <= 0 || c.uid == uid)) {
                rows.add(c);
            }
        }
        return rows;
    }
}
