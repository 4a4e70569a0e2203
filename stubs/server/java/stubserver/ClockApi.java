// Stand-in for the app's backend (a stand-in; not the real service): check-ins inside a group's
// time window, their lists (group, person, followed people, same city), likes, comments, scores
// and follows.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ClockApi {
    static Object call(State s, String path, StubServer.Req r) {
        switch (path) {
            case "group/clock-verify": {
                Object[] st = s.clockState(s.needMember(r.needNum("gid"), r.me()));
                return State.m("verify", (Integer) st[0] == 0 ? 1 : 0, "msg", st[1]);
            }
            case "group/clock-add": {
                State.User u = r.me();
                State.Member m = s.needMember(r.needNum("gid"), u);
                State.Group g = s.groups.get(m.gid);
                Object[] st = s.clockState(m);
                if ((Integer) st[0] != 0) {
                    throw new State.ApiError((Integer) st[0], (String) st[1]);
                }
                if (m.balance < g.deposit * g.fine / 100) {
                    throw new State.ApiError(3019, "团内余额不足，请先充值");
                }
                String imgs = r.str("imgs", "").trim();
                State.Clock c = new State.Clock();
                c.note = r.need("note");
                c.imgs = imgs.isEmpty() ? new String[0] : imgs.split(",");
                if (c.imgs.length > g.maxImg) {
                    throw new State.ApiError(1001, "最多" + g.maxImg + "张图片");
                }
                c.id = s.seq("clock");
                c.gid = g.id;
                c.uid = u.id;
                c.day = LocalDate.now();
                c.time = State.now();
                s.clocks.put(c.id, c);
                return c.id;
            }
            case "group/clock": {
                State.Clock c = s.clock(r.needNum("clock_id"));
                Map<String, Object> j = s.clockJson(c, r.user, false);
                List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
                for (State.Comment cm : s.comments(c.id)) {
                    comments.add(s.commentJson(cm));
                }
                List<Map<String, Object>> likes = new ArrayList<Map<String, Object>>();
                for (State.Like l : s.likes.values()) {
                    if (l.clock == c.id) {
                        likes.add(s.memberJson(l.uid, s.users.get(l.uid)));
                    }
                }
                j.put("commentList", comments);
                j.put("likeList", likes);
                return j;
            }
            case "group/clock-del": {
                State.Clock c = s.clock(r.needNum("clock_id"));
                if (c.uid != r.me().id) {
                    throw new State.ApiError(3032, "只能删除自己的打卡");
                }
                c.deleted = true;
                return 1;
            }
            case "group/clocks":
                return clocks(s, GroupApi.groupClocks(s, r.num("gid", 0), r.num("uid", 0)), r);
            case "group/moments": {
                State.User u = r.me();
                List<State.Clock> rows = new ArrayList<State.Clock>();
                for (State.Clock c : GroupApi.groupClocks(s, 0, 0)) {
                    if (s.follow(u.id, c.uid) != null) {
                        rows.add(c);
                    }
                }
                return clocks(s, rows, r);
            }
            case "group/citymoments": {
                int code = r.num("city_code", 0);
                List<State.Clock> rows = new ArrayList<State.Clock>();
                for (State.Clock c : GroupApi.groupClocks(s, 0, 0)) {
                    if (s.cityCode(s.users.get(c.uid)) == code) {
                        rows.add(c);
                    }
                }
                return clocks(s, rows, r);
            }
            case "group/score-add": {
                State.Clock c = s.clock(r.needNum("clock_id"));
                State.User u = r.me();
                if (c.uid == u.id) {
                    throw new State.ApiError(3026, "不能为自己评分");
                }
                if (c.scores.containsKey(u.id)) {
                    throw new State.ApiError(3027, "已经为该条动态评过分了");
                }
                c.scores.put(u.id, r.needNum("score"));
                return c.scores.size();
            }
            case "group/scores": {
                State.Clock c = s.clock(r.needNum("clock_id"));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map.Entry<Integer, Integer> e : c.scores.entrySet()) {
                    Map<String, Object> j = s.memberJson(e.getKey(), s.users.get(e.getKey()));
                    j.put("score", e.getValue());
                    list.add(j);
                }
                return State.m("list", list);
            }
            case "fans/likes": {
                State.Clock c = s.clock(r.needNum("clock_id"));
                State.User u = r.me();
                State.Like l = s.like(c.id, u.id);
                int result = 0;
                if (r.num("type", 1) == 1 && l == null) {
                    l = new State.Like();
                    l.id = s.seq("like");
                    l.clock = c.id;
                    l.uid = u.id;
                    s.likes.put(l.id, l);
                    result = l.id;
                } else if (r.num("type", 1) == 0 && l != null) {
                    s.likes.remove(l.id);
                    result = l.id;
                }
                return State.m("result", result, "action_time", State.now());
            }
            case "fans/comments": {
                State.Clock c = s.clock(r.needNum("clock_id"));
                State.Comment cm = new State.Comment();
                cm.content = r.need("content");
                cm.from = r.me().id;
                cm.to = r.num("to_uid", 0);
                if (cm.to > 0) {
                    s.user(cm.to);
                }
                cm.id = s.seq("comment");
                cm.clock = c.id;
                cm.time = State.now();
                s.comments.put(cm.id, cm);
                return State.m("result", cm.id, "action_time", cm.time);
            }
            case "fans/comment-del": {
                State.Comment cm = s.comments.get(r.needNum("comment_id"));
                State.User u = r.me();
                if (cm == null) {
                    return 0;
                }
                State.Clock c = s.clock(cm.clock);
                if (cm.from != u.id && c.uid != u.id) {
                    throw new State.ApiError(3032, "无权删除该评论");
                }
                s.comments.remove(cm.id);
                return 1;
            }
            case "fans/favorites": {
                State.User u = r.me();
                State.User t = s.user(r.needNum("target_id"));
                if (t == u) {
                    throw new State.ApiError(3031, "不能关注自己");
                }
                State.Follow f = s.follow(u.id, t.id);
                if (r.num("type", 1) == 1 && f == null) {
                    f = new State.Follow();
                    f.id = s.seq("follow");
                    f.from = u.id;
                    f.to = t.id;
                    s.follows.put(f.id, f);
                    return f.id;
                }
                if (r.num("type", 1) == 0 && f != null) {
                    s.follows.remove(f.id);
                    return f.id;
                }
                return 0;
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> clocks(State s, List<State.Clock> rows, StubServer.Req r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (State.Clock c : State.page(rows, r.num("last_id", 0), r.num("size", 10), true)) {
            list.add(s.clockJson(c, r.user, false));
            r.cursor = String.valueOf(c.id);
        }
        int gid = r.num("gid", 0);
        return State.m("list", list, "max_img", gid > 0 ? s.group(gid).maxImg : 9);
    }
}
