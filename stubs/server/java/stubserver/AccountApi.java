// Stand-in for the app's backend (a stand-in; not the real service): sign-in (SMS code printed on
// the console, WeChat's auth code taken as the identity), profiles, follows, cities, invite codes.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AccountApi {
    private static final int SMS_PER_DAY = 5;

    static Object call(State s, String path, StubServer.Req r) {
        switch (path) {
            case "sso/sendcode": {
                String mobile = r.need("mobile");
                if (!mobile.matches("1\\d{10}")) {
                    throw new State.ApiError(3021, "手机号格式不正确");
                }
                String today = LocalDate.now().toString();
                String count = s.smsCounts.get(mobile);
                int n = count != null && count.startsWith(today) ? Integer.parseInt(count.substring(11)) : 0;
                if (n >= SMS_PER_DAY) {
                    throw new State.ApiError(3020, "发送验证码次数过多");
                }
                s.smsCounts.put(mobile, today + " " + (n + 1));
                String code = String.format("%06d", State.RND.nextInt(1000000));
                s.smsCodes.put(mobile, code);
                System.out.println("SMS code for " + mobile + ": " + code);
                return "";
            }
            case "sso/loginbycode": {
                String mobile = r.need("mobile");
                checkCode(s, mobile, r.need("code"));
                State.User u = null;
                for (State.User x : s.users.values()) {
                    if (mobile.equals(x.mobile)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = s.newUser();
                    u.mobile = mobile;
                }
                if (!u.complete) {
                    throw new State.ApiError(2010, "请补充用户信息",
                            State.m("id", u.id, "nickname", u.nickname, "headimgurl", u.headimgurl));
                }
                s.smsCodes.remove(mobile);
                return s.loginData(u, s.newToken(u));
            }
            case "sso/login": {
                String wx = r.need("code");
                State.User u = null;
                for (State.User x : s.users.values()) {
                    if (wx.equals(x.wx)) {
                        u = x;
                    }
                }
                if (u == null) {
                    u = s.newUser();
                    u.wx = wx;
                    u.nickname = "微信用户" + u.id;
                    u.complete = true;
                }
                return s.loginData(u, s.newToken(u));
            }
            case "sso/addmoreinfo": {
                State.User u = s.user(r.needNum("uid"));
                if (u.complete || u.mobile == null) {
                    throw new State.ApiError(1001, "用户信息已完善");
                }
                checkCode(s, u.mobile, r.need("code"));
                u.nickname = r.need("nickname");
                u.sex = r.num("sex", 0);
                u.headimgurl = r.str("headimgurl", "");
                u.country = r.str("country", "");
                u.province = r.str("province", "");
                u.city = r.str("city", "");
                u.complete = true;
                s.smsCodes.remove(u.mobile);
                return s.loginData(u, s.newToken(u));
            }
            case "sso/logout": {
                r.me();
                s.tokens.remove(r.token);
                return 1;
            }
            case "users/detail": {
                int uid = r.num("uid", 0);
                return s.userJson(uid > 0 ? s.user(uid) : r.me(), r.user);
            }
            case "users/update": {
                State.User u = r.me();
                if (r.str("nickname") != null && r.str("nickname").trim().isEmpty()) {
                    return 0;
                }
                u.nickname = r.str("nickname", u.nickname).trim();
                u.signature = r.str("signature", u.signature);
                u.birth = r.str("birth", u.birth);
                u.city = r.str("city", u.city);
                u.headimgurl = r.str("headimgurl", u.headimgurl);
                if (r.str("mobile") != null) {
                    String mobile = r.need("mobile");
                    checkCode(s, mobile, r.need("code"));
                    for (State.User x : s.users.values()) {
                        if (mobile.equals(x.mobile) && x != u) {
                            throw new State.ApiError(3023, "该手机号已绑定其他账号");
                        }
                    }
                    u.mobile = mobile;
                    s.smsCodes.remove(mobile);
                }
                return 1;
            }
            case "users/favorites": {
                int uid = r.num("uid", 0) > 0 ? s.user(r.num("uid", 0)).id : r.me().id;
                boolean fans = r.num("type", 0) == 1;
                List<State.Follow> rows = new ArrayList<State.Follow>();
                for (State.Follow f : s.follows.values()) {
                    if ((fans ? f.to : f.from) == uid) {
                        rows.add(f);
                    }
                }
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (State.Follow f : State.page(rows, r.num("last_id", 0), r.num("size", 15), true)) {
                    State.User o = s.users.get(fans ? f.from : f.to);
                    list.add(State.m("id", f.id, "uid", o.id, "nickname", o.nickname, "headimgurl", o.headimgurl,
                            "signature", o.signature, "easemob_uid", o.chatId));
                    r.cursor = String.valueOf(f.id);
                }
                return State.m("list", list);
            }
            case "users/invitecode":
                return r.me().invite;
            case "users/citylist": {
                Map<String, List<Map<String, Object>>> byProvince = new LinkedHashMap<String, List<Map<String, Object>>>();
                for (int i = 0; i < s.cities.size(); i++) {
                    State.City c = s.cities.get(i);
                    if (!byProvince.containsKey(c.province)) {
                        byProvince.put(c.province, new ArrayList<Map<String, Object>>());
                    }
                    byProvince.get(c.province).add(State.m("id", String.valueOf(i + 1), "name", c.name,
                            "short_name", c.shortName, "initial", c.keyword.substring(0, 1).toUpperCase(),
                            "keyword", c.keyword, "code", c.code, "province", c.province));
                }
                return new ArrayList<List<Map<String, Object>>>(byProvince.values());
            }
            case "users/citycode": {
                State.City c = s.city(r.str("province"), r.str("city"));
                return c == null ? State.m("code", 0, "short_name", "")
                        : State.m("code", Integer.parseInt(c.code), "short_name", c.shortName);
            }
            case "system/upgrade": {
                return State.m("version", "1.0.0", "url", "http://" + r.host + "/download/app.apk");
            }
            default:
                return null;
        }
    }

    private static void checkCode(State s, String mobile, String code) {
        if (!code.equals(s.smsCodes.get(mobile))) {
            throw new State.ApiError(3022, "验证码错误");
        }
    }
}
