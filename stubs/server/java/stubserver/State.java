// Stand-in for the app's backend (a stand-in; not the real service): the in-memory state the
// requests build up, the rules of groups and check-ins, and the JSON shapes the app reads.
package stubserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

class State {
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final Random RND = new Random();

    static class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String msg) {
            this(code, msg, null);
        }

        ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    static class Row {
        int id;
    }

    static class User extends Row {
        String mobile, wx, nickname = "", headimgurl = "", signature = "", birth = "", email = "";
        String country = "", province = "", city = "", chatId, chatPwd, invite;
        int sex, vault;
        boolean complete;
    }

    static class Group extends Row {
        int cid = 10, type, creator, deposit, fine, number, joinType, maxImg = 9;
        boolean approved, closed;
        String name, tags, logo, intro, rule, restDays, pwd, createTime, chatId;
        LocalTime clockBegin, clockEnd;
        LocalDate begin, end, settled;
    }

    static class Member extends Row {
        int gid, uid, balance, formal, paid;
        boolean active = true;
        String joinTime;
        LocalDate joinDay, start, leaveFrom, leaveTo;
    }

    static class Clock extends Row {
        int gid, uid;
        boolean deleted;
        String note, time;
        String[] imgs;
        LocalDate day;
        Map<Integer, Integer> scores = new LinkedHashMap<Integer, Integer>();
    }

    static class Like extends Row {
        int clock, uid;
    }

    static class Comment extends Row {
        int clock, from, to;
        String content, time;
    }

    static class Follow extends Row {
        int from, to;
    }

    static class Coupon extends Row {
        int uid, money, soule, status;
        String name, end;
    }

    static class Trade extends Row {
        int uid, amount, type, status, payType;
        String gname = "", time, sn;
    }

    static class Reward extends Row {
        int uid, gid, type, money, source;
        String time, clockTime;
    }

    static class Order {
        String sn;
        int uid, gid, amount, coupon, status;
        boolean join;
    }

    static class Voucher {
        String code;
        int money, soule;
        boolean used;
    }

    static class City {
        String province, name, shortName, keyword, code;
    }

    private final Map<String, Integer> seqs = new HashMap<String, Integer>();
    final TreeMap<Integer, User> users = new TreeMap<Integer, User>();
    final Map<String, User> tokens = new HashMap<String, User>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, String> smsCounts = new HashMap<String, String>();
    final TreeMap<Integer, Group> groups = new TreeMap<Integer, Group>();
    final TreeMap<Integer, Member> members = new TreeMap<Integer, Member>();
    final TreeMap<Integer, Clock> clocks = new TreeMap<Integer, Clock>();
    final TreeMap<Integer, Like> likes = new TreeMap<Integer, Like>();
    final TreeMap<Integer, Comment> comments = new TreeMap<Integer, Comment>();
    final TreeMap<Integer, Follow> follows = new TreeMap<Integer, Follow>();
    final TreeMap<Integer, Coupon> coupons = new TreeMap<Integer, Coupon>();
    final TreeMap<Integer, Trade> trades = new TreeMap<Integer, Trade>();
    final TreeMap<Integer, Reward> rewards = new TreeMap<Integer, Reward>();
    final Map<String, Order> orders = new HashMap<String, Order>();
    final List<Voucher> vouchers = new ArrayList<Voucher>();
    final List<City> cities = new ArrayList<City>();

    // Province:city pinyin code,...; codes are six-digit division codes.
    private static final String CITIES = "北京市:北京 beijing 110100;天津市:天津 tianjin 120100;"
            + "河北省:石家庄 shijiazhuang 130100,唐山 tangshan 130200,保定 baoding 130600;"
            + "山西省:太原 taiyuan 140100,大同 datong 140200;内蒙古自治区:呼和浩特 huhehaote 150100,包头 baotou 150200;"
            + "辽宁省:沈阳 shenyang 210100,大连 dalian 210200;吉林省:长春 changchun 220100,吉林 jilin 220200;"
            + "黑龙江省:哈尔滨 haerbin 230100,大庆 daqing 230600;上海市:上海 shanghai 310100;"
            + "江苏省:南京 nanjing 320100,无锡 wuxi 320200,常州 changzhou 320400,苏州 suzhou 320500;"
            + "浙江省:杭州 hangzhou 330100,宁波 ningbo 330200,温州 wenzhou 330300,绍兴 shaoxing 330600;"
            + "安徽省:合肥 hefei 340100,芜湖 wuhu 340200;福建省:福州 fuzhou 350100,厦门 xiamen 350200,泉州 quanzhou 350500;"
            + "江西省:南昌 nanchang 360100,赣州 ganzhou 360700;山东省:济南 jinan 370100,青岛 qingdao 370200,烟台 yantai 370600;"
            + "河南省:郑州 zhengzhou 410100,洛阳 luoyang 410300;湖北省:武汉 wuhan 420100,宜昌 yichang 420500;"
            + "湖南省:长沙 changsha 430100,株洲 zhuzhou 430200;"
            + "广东省:广州 guangzhou 440100,深圳 shenzhen 440300,珠海 zhuhai 440400,佛山 foshan 440600,东莞 dongguan 441900;"
            + "广西壮族自治区:南宁 nanning 450100,桂林 guilin 450300;海南省:海口 haikou 460100,三亚 sanya 460200;"
            + "重庆市:重庆 chongqing 500100;四川省:成都 chengdu 510100,绵阳 mianyang 510700;贵州省:贵阳 guiyang 520100;"
            + "云南省:昆明 kunming 530100,曲靖 qujing 530300;西藏自治区:拉萨 lasa 540100;陕西省:西安 xian 610100,咸阳 xianyang 610400;"
            + "甘肃省:兰州 lanzhou 620100;青海省:西宁 xining 630100;宁夏回族自治区:银川 yinchuan 640100;"
            + "新疆维吾尔自治区:乌鲁木齐 wulumuqi 650100;台湾省:台北 taibei 710100;香港特别行政区:香港 xianggang 810100;"
            + "澳门特别行政区:澳门 aomen 820100";

    State() {
        seqs.put("comment", 1); // a comment result of 1 means "rejected" to the app
        for (String prov : CITIES.split(";")) {
            String[] pc = prov.split(":");
            for (String c : pc[1].split(",")) {
                String[] f = c.split(" ");
                City city = new City();
                city.province = pc[0];
                city.shortName = f[0];
                city.name = f[0] + "市";
                city.keyword = f[1];
                city.code = f[2];
                cities.add(city);
            }
        }
        int[][] kinds = {{500, 1000}, {1000, 3000}, {2000, 5000}};
        for (int i = 0; i < 6; i++) {
            Voucher v = new Voucher();
            v.code = randomCode(8);
            v.money = kinds[i % 3][0];
            v.soule = kinds[i % 3][1];
            vouchers.add(v);
        }
    }

    int seq(String kind) {
        Integer n = seqs.get(kind);
        n = n == null ? 1 : n + 1;
        seqs.put(kind, n);
        return n;
    }

    static String randomCode(int len) {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(abc.charAt(RND.nextInt(abc.length())));
        }
        return sb.toString();
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", RND.nextInt(256)));
        }
        return sb.toString();
    }

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return map;
    }

    /** Rows in ascending id order, paged by last_id; newest first when desc. */
    static <T extends Row> List<T> page(Collection<T> rows, int lastId, int size, boolean desc) {
        List<T> all = new ArrayList<T>(rows);
        List<T> out = new ArrayList<T>();
        for (int i = 0; i < all.size() && out.size() < size; i++) {
            T r = all.get(desc ? all.size() - 1 - i : i);
            if (lastId <= 0 || (desc ? r.id < lastId : r.id > lastId)) {
                out.add(r);
            }
        }
        return out;
    }

    // ---- accounts

    User newUser() {
        User u = new User();
        u.id = seq("user");
        u.chatId = "u" + u.id;
        u.chatPwd = hex(6);
        do {
            u.invite = randomCode(6);
        } while (userByInvite(u.invite) != null);
        users.put(u.id, u);
        return u;
    }

    private User userByInvite(String code) {
        for (User u : users.values()) {
            if (code.equals(u.invite)) {
                return u;
            }
        }
        return null;
    }

    User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new ApiError(1001, "用户不存在");
        }
        return u;
    }

    String newToken(User u) {
        String t = hex(16);
        tokens.put(t, u);
        return t;
    }

    City city(String province, String name) {
        City found = null;
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (City c : cities) {
            if (name.startsWith(c.shortName)) {
                if (found == null || (province != null && province.startsWith(c.province.substring(0, 2)))) {
                    found = c;
                }
            }
        }
        return found;
    }

    int cityCode(User u) {
        City c = city(u.province, u.city);
        return c == null ? 0 : Integer.parseInt(c.code);
    }

    Follow follow(int from, int to) {
        for (Follow f : follows.values()) {
            if (f.from == from && f.to == to) {
                return f;
            }
        }
        return null;
    }

    int countFollows(int uid, boolean fans) {
        int n = 0;
        for (Follow f : follows.values()) {
            if ((fans ? f.to : f.from) == uid) {
                n++;
            }
        }
        return n;
    }

    void trade(User u, int type, int amount, int payType, String gname, int status) {
        Trade t = new Trade();
        t.id = seq("trade");
        t.uid = u.id;
        t.type = type;
        t.amount = amount;
        t.payType = payType;
        t.gname = gname == null ? "" : gname;
        t.status = status;
        t.time = now();
        t.sn = "T" + System.currentTimeMillis() + t.id;
        trades.put(t.id, t);
    }

    // ---- groups and their days

    Group group(int gid) {
        Group g = groups.get(gid);
        if (g == null) {
            throw new ApiError(3001, "团不存在");
        }
        return g;
    }

    Group groupByChat(String chatId) {
        for (Group g : groups.values()) {
            if (g.chatId.equals(chatId)) {
                return g;
            }
        }
        return null;
    }

    Member member(int gid, int uid) {
        for (Member m : members.values()) {
            if (m.gid == gid && m.uid == uid && m.active) {
                return m;
            }
        }
        return null;
    }

    Member needMember(int gid, User u) {
        group(gid);
        Member m = member(gid, u.id);
        if (m == null) {
            throw new ApiError(3004, "未加入该团");
        }
        return m;
    }

    List<Member> members(int gid) {
        List<Member> list = new ArrayList<Member>();
        for (Member m : members.values()) {
            if (m.gid == gid && m.active) {
                list.add(m);
            }
        }
        return list;
    }

    /** leave_date: "" none, "d" or "d,d,..." weekdays, "a-b" a range; 0 is Sunday. */
    static boolean restDay(Group g, LocalDate d) {
        int wd = d.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : d.getDayOfWeek().getValue();
        String r = g.restDays == null ? "" : g.restDays.trim();
        if (r.isEmpty()) {
            return false;
        }
        if (r.contains("-")) {
            String[] ab = r.split("-");
            int a = Integer.parseInt(ab[0].trim()), b = Integer.parseInt(ab[1].trim());
            for (int i = a; ; i = (i + 1) % 7) {
                if (i == wd) {
                    return true;
                }
                if (i == b) {
                    return false;
                }
            }
        }
        for (String s : r.split(",")) {
            if (!s.trim().isEmpty() && Integer.parseInt(s.trim()) == wd) {
                return true;
            }
        }
        return false;
    }

    static boolean clockDay(Group g, LocalDate d) {
        return g.approved && !d.isBefore(g.begin) && !d.isAfter(g.end) && !restDay(g, d);
    }

    static LocalDate firstClockDay(Group g, LocalDate from) {
        for (LocalDate d = from.isBefore(g.begin) ? g.begin : from; !d.isAfter(g.end); d = d.plusDays(1)) {
            if (!restDay(g, d)) {
                return d;
            }
        }
        return null;
    }

    /** 1 when a member joining now can still check in today. */
    static int canToday(Group g) {
        LocalDate today = LocalDate.now();
        return clockDay(g, today) && !LocalTime.now().isAfter(g.clockEnd) ? 1 : 0;
    }

    static String nextDay(Group g) {
        LocalDate d = firstClockDay(g, LocalDate.now().plusDays(1));
        return d == null ? "" : d.format(DAY);
    }

    static boolean onLeave(Member m, LocalDate d) {
        return m.leaveFrom != null && !d.isBefore(m.leaveFrom) && (m.leaveTo == null || !d.isAfter(m.leaveTo));
    }

    static boolean hasLeave(Member m) {
        return m.leaveFrom != null && (m.leaveTo == null || !m.leaveTo.isBefore(LocalDate.now()));
    }

    Clock clockOn(int gid, int uid, LocalDate d) {
        for (Clock c : clocks.values()) {
            if (!c.deleted && c.gid == gid && c.uid == uid && c.day.equals(d)) {
                return c;
            }
        }
        return null;
    }

    Clock clock(int id) {
        Clock c = clocks.get(id);
        if (c == null || c.deleted) {
            throw new ApiError(1007, "该打卡已删除");
        }
        return c;
    }

    /** The code a check-in would get now (0 = allowed), with the label shown on the button. */
    Object[] clockState(Member m) {
        Group g = groups.get(m.gid);
        LocalDate today = LocalDate.now();
        LocalTime t = LocalTime.now();
        if (!g.approved || today.isBefore(g.begin)) {
            return new Object[]{3018, "未开始"};
        }
        if (today.isAfter(g.end)) {
            return new Object[]{3018, "已结束"};
        }
        if (restDay(g, today)) {
            return new Object[]{3018, "今日休息"};
        }
        if (m.start == null || today.isBefore(m.start)) {
            return new Object[]{3018, "下期开始打卡"};
        }
        if (onLeave(m, today)) {
            return new Object[]{3008, "请假中"};
        }
        if (clockOn(m.gid, m.uid, today) != null) {
            return new Object[]{3017, "今日已打卡"};
        }
        if (t.isBefore(g.clockBegin)) {
            return new Object[]{3006, "未到打卡时间"};
        }
        if (t.isAfter(g.clockEnd)) {
            return new Object[]{3006, "打卡时间已过"};
        }
        return new Object[]{0, "打卡"};
    }

    int groupStatus(Group g) {
        LocalDate today = LocalDate.now();
        return today.isBefore(g.begin) ? 0 : today.isAfter(g.end) ? 2 : 1;
    }

    Member join(Group g, User u, int paid) {
        Member m = new Member();
        m.id = seq("member");
        m.gid = g.id;
        m.uid = u.id;
        m.balance = g.deposit;
        m.paid = paid;
        m.joinTime = now();
        m.joinDay = LocalDate.now();
        m.formal = canToday(g) == 1 ? 0 : 1;
        m.start = m.formal == 0 ? LocalDate.now() : firstClockDay(g, LocalDate.now().plusDays(1));
        if (m.start == null) {
            m.start = g.end.plusDays(1);
        }
        members.put(m.id, m);
        return m;
    }

    Map<String, Object> joinData(Member m) {
        Group g = groups.get(m.gid);
        return m("order_status", 1, "gid", g.id, "join_time", m.joinTime, "easemob_groupid", g.chatId,
                "today", canToday(g), "next_day", nextDay(g), "clock_begin_time", g.clockBegin.format(HMS),
                "clock_end_time", g.clockEnd.format(HMS), "leave_date", g.restDays);
    }

    /** Whole days after they end: missed check-ins are fined, the fines shared by those who checked in;
     *  after the last day the balances go back to the vaults. */
    void settle() {
        LocalDate today = LocalDate.now();
        for (Group g : groups.values()) {
            if (!g.approved || g.closed) {
                continue;
            }
            while (g.settled.isBefore(today.minusDays(1)) && g.settled.isBefore(g.end)) {
                g.settled = g.settled.plusDays(1);
                settleDay(g, g.settled);
            }
            if (today.isAfter(g.end)) {
                g.closed = true;
                for (Member m : members(g.id)) {
                    if (m.balance > 0) {
                        User u = users.get(m.uid);
                        u.vault += m.balance;
                        trade(u, 1, m.balance, 3, g.name, 1);
                        m.balance = 0;
                    }
                    m.active = false;
                }
            }
        }
    }

    void settleDay(Group g, LocalDate d) {
        if (restDay(g, d)) {
            return;
        }
        List<Member> winners = new ArrayList<Member>();
        List<Member> missed = new ArrayList<Member>();
        for (Member m : members(g.id)) {
            if (m.joinDay.isAfter(d) || m.start.isAfter(d) || onLeave(m, d)) {
                continue;
            }
            (clockOn(g.id, m.uid, d) != null ? winners : missed).add(m);
        }
        String at = d.format(DAY) + " " + g.clockEnd.format(HMS);
        int pool = 0;
        for (Member m : missed) {
            int fine = Math.min(m.balance, g.deposit * g.fine / 100);
            m.balance -= fine;
            pool += fine;
            reward(m.uid, g, 1, fine, missed.size(), at);
        }
        if (pool > 0 && !winners.isEmpty()) {
            int share = pool / winners.size();
            for (Member m : winners) {
                users.get(m.uid).vault += share;
                reward(m.uid, g, 0, share, missed.size(), at);
            }
        }
    }

    private void reward(int uid, Group g, int type, int money, int source, String at) {
        Reward r = new Reward();
        r.id = seq("reward");
        r.uid = uid;
        r.gid = g.id;
        r.type = type;
        r.money = money;
        r.source = source;
        r.clockTime = at;
        r.time = now();
        rewards.put(r.id, r);
    }

    // ---- JSON shapes

    Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> j = m("id", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl,
                "signature", u.signature, "sex", u.sex, "birth", u.birth, "email", u.email, "country", u.country,
                "province", u.province, "city", u.city, "easemob_uid", u.chatId,
                "favorites", countFollows(u.id, false), "fans", countFollows(u.id, true),
                "clocks", countClocks(u.id), "is_favorite", viewer != null && follow(viewer.id, u.id) != null ? 1 : 0);
        if (viewer == u) {
            j.put("easemob_pwd", u.chatPwd);
            j.put("mobile", u.mobile);
            j.put("balance", u.vault);
        }
        return j;
    }

    Map<String, Object> loginData(User u, String token) {
        return m("id", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl, "easemob_uid", u.chatId,
                "easemob_pwd", u.chatPwd, "token", token, "mobile", u.mobile, "sex", u.sex, "city", u.city,
                "signature", u.signature);
    }

    private int countClocks(int uid) {
        int n = 0;
        for (Clock c : clocks.values()) {
            if (!c.deleted && c.uid == uid) {
                n++;
            }
        }
        return n;
    }

    int clockDays(int gid, int uid, int upTo) {
        int n = 0;
        for (Clock c : clocks.values()) {
            if (!c.deleted && c.gid == gid && c.uid == uid && c.id <= upTo) {
                n++;
            }
        }
        return n;
    }

    int todayClocks(int gid) {
        int n = 0;
        LocalDate today = LocalDate.now();
        for (Clock c : clocks.values()) {
            if (!c.deleted && c.gid == gid && c.day.equals(today)) {
                n++;
            }
        }
        return n;
    }

    Like like(int clock, int uid) {
        for (Like l : likes.values()) {
            if (l.clock == clock && l.uid == uid) {
                return l;
            }
        }
        return null;
    }

    List<Comment> comments(int clock) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments.values()) {
            if (c.clock == clock) {
                list.add(c);
            }
        }
        return list;
    }

    /** ClockRecord (booleans) or, with ints, IntroduceTuanClocks (0/1 flags, is_comments). */
    Map<String, Object> clockJson(Clock c, User viewer, boolean ints) {
        User a = users.get(c.uid);
        Group g = groups.get(c.gid);
        int v = viewer == null ? 0 : viewer.id;
        int likeNum = 0;
        for (Like l : likes.values()) {
            likeNum += l.clock == c.id ? 1 : 0;
        }
        boolean commented = false;
        List<Comment> list = comments(c.id);
        for (Comment cm : list) {
            commented |= cm.from == v;
        }
        boolean[] f = {like(c.id, v) != null, follow(v, c.uid) != null, commented, c.scores.containsKey(v)};
        Map<String, Object> j = m("id", c.id, "gid", c.gid, "cid", g.cid, "gname", g.name, "note", c.note,
                "imgs", c.imgs, "like_num", likeNum, "comments", list.size(), "score_num", c.scores.size(),
                "clock_days", clockDays(c.gid, c.uid, c.id), "create_time", c.time,
                "create_timezone", ZoneId.systemDefault().getId(), "uid", a.id, "nickname", a.nickname,
                "headimgurl", a.headimgurl, "easemob_uid", a.chatId, "signature", a.signature);
        String[] names = {"is_like", "is_favorite", ints ? "is_comments" : "is_comment", "is_score"};
        for (int i = 0; i < 4; i++) {
            j.put(names[i], ints ? (Object) (f[i] ? 1 : 0) : (Object) f[i]);
        }
        return j;
    }

    Map<String, Object> commentJson(Comment c) {
        User f = users.get(c.from);
        User t = users.get(c.to);
        return m("id", c.id, "content", c.content, "from_uid", f.id, "from_nick", f.nickname,
                "from_headimgurl", f.headimgurl, "from_easemob_uid", f.chatId, "to_uid", t == null ? 0 : t.id,
                "to_nick", t == null ? "" : t.nickname, "to_headimgurl", t == null ? "" : t.headimgurl,
                "to_easemob_uid", t == null ? "" : t.chatId, "create_time", c.time);
    }

    Map<String, Object> memberJson(int id, User u) {
        return m("id", id, "uid", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl,
                "easemob_uid", u.chatId, "signature", u.signature);
    }

    /** Group, GroupDetail and the group half of MyGroup. */
    Map<String, Object> groupJson(Group g, User viewer) {
        Member vm = viewer == null ? null : member(g.id, viewer.id);
        return m("id", g.id, "cid", g.cid, "type", g.type, "name", g.name, "tags", g.tags, "logo", g.logo,
                "logo_big", g.logo, "intro", g.intro, "rule", g.rule, "imgs", "", "deposit", g.deposit, "fine", g.fine,
                "number", g.number, "join_num", members(g.id).size(), "begin_time", g.begin.format(DAY),
                "end_time", g.end.format(DAY), "clock_begin_time", g.clockBegin.format(HMS),
                "clock_end_time", g.clockEnd.format(HMS), "create_time", g.createTime, "modify_time", g.createTime,
                "status", groupStatus(g), "easemob_groupid", g.chatId, "hot", 0, "max_img", g.maxImg,
                "leave_date", g.restDays, "is_del", 0, "join_type", g.joinType, "join_group", vm != null ? 1 : 0,
                "clock_days", viewer == null ? 0 : clockDays(g.id, viewer.id, Integer.MAX_VALUE),
                "clock_msg", "今日" + todayClocks(g.id) + "人已打卡");
    }

    Map<String, Object> myGroupJson(Group g, User viewer) {
        Map<String, Object> j = groupJson(g, viewer);
        Member m = viewer == null ? null : member(g.id, viewer.id);
        Object[] st = m == null ? new Object[]{3004, ""} : clockState(m);
        j.put("clock_num", todayClocks(g.id));
        j.put("formal_clock", m == null ? 0 : m.formal);
        j.put("clock_code", st[0]);
        j.put("can_clock", (Integer) st[0] == 0);
        j.put("balance", m == null ? 0 : m.balance);
        j.put("is_leave", m != null && hasLeave(m) ? 1 : 0);
        j.put("join_deposit", m == null ? "" : String.valueOf(m.paid));
        j.put("join_time", m == null ? "" : m.joinTime);
        return j;
    }

    /** Today's members of a group: {clocked, not clocked, on leave}. */
    List<List<Member>> today(int gid) {
        List<List<Member>> lists = new ArrayList<List<Member>>();
        for (int i = 0; i < 3; i++) {
            lists.add(new ArrayList<Member>());
        }
        LocalDate today = LocalDate.now();
        for (Member m : members(gid)) {
            lists.get(clockOn(gid, m.uid, today) != null ? 0 : onLeave(m, today) ? 2 : 1).add(m);
        }
        return lists;
    }

    List<Map<String, Object>> memberList(List<Member> list) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Member m : list) {
            out.add(memberJson(m.id, users.get(m.uid)));
        }
        return out;
    }

    Map<String, Object> couponJson(Coupon c) {
        if (c.status == 0 && LocalDate.parse(c.end.substring(0, 10)).isBefore(LocalDate.now())) {
            c.status = 2;
        }
        return m("id", c.id, "name", c.name, "money", c.money, "soule", c.soule, "end_time", c.end,
                "status", c.status);
    }

    Map<String, Object> rewardJson(Reward r) {
        Group g = groups.get(r.gid);
        return m("id", r.id, "type", r.type, "gid", r.gid, "glogo", g.logo, "gname", g.name, "money", r.money,
                "source", r.source, "create_time", r.time, "clock_time", r.clockTime);
    }
}
