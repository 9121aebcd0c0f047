/*
 * Part of the stand-in for the app's backend server, which cannot be had (see MockServer).
 * Group 257 (account and session) and group 263 (security and settings).
 * No SMS can be sent: getvcode and getfindvode keep the code per phone (Store.sms) and answer
 * "1"; the code never goes to the client, which sends back what the user types.
 */
package com.brarilor.friend91.server;

import com.brarilor.friend91.server.MockServer.Reply;
import com.brarilor.friend91.server.Store.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.brarilor.friend91.server.MockServer.fail;
import static com.brarilor.friend91.server.MockServer.ok;

final class AccountApi {
    private AccountApi() {
    }

    static Reply handle(Store s, Req r, String type) {
        User me = r.me;
        switch (type) {
            case "startup": {
                List<Object> l = new ArrayList<Object>();
                for (String p : s.startup)
                    l.add(Json.o("url", Store.url(r, p)));
                return ok(l);
            }
            case "refresh":
                return me != null && !r.p("token").isEmpty() && r.p("token").equals(me.pushToken)
                        ? ok("1") : fail("您的帐号已在其他设备登录");
            case "login": {
                User u = s.byLogin(r.dec("uname"));
                if (u == null || u.official || !u.pwd.equals(r.dec("pwd")))
                    return fail("帐号或密码错误");
                if (!r.p("token").isEmpty())
                    u.pushToken = r.p("token");
                return signIn(s, r, u);
            }
            case "register": {
                String phone = r.dec("uname"), code = r.dec("code"), pwd = r.dec("pwd");
                if (phone.isEmpty())
                    return fail("请输入手机号");
                if (code.isEmpty() || !code.equals(s.sms.get(phone)))
                    return fail("验证码错误");
                if (s.byLogin(phone) != null)
                    return fail("该手机号已注册");
                if (pwd.isEmpty())
                    return fail("请输入密码");
                User u = new User();
                u.id = s.next();
                u.phone = phone;
                u.pwd = pwd;
                u.nickName = r.dec("nickname").isEmpty() ? "用户" + u.id : r.dec("nickname");
                u.gender = !"0".equals(r.p("gender"));
                u.iSex = !u.gender; // the sex sought: the other one until the dating settings change it
                u.birthday = Store.normBirthday(r.dec("birthday"));
                u.hometown = r.dec("hometown");
                u.pushToken = r.dec("token");
                avatar(s, r, u);
                s.users.put(u.id, u);
                s.sms.remove(phone);
                return signIn(s, r, u);
            }
            case "openlogin":
                return openLogin(s, r);
            case "getappver": {
                Map<String, Object> v = Json.o();
                v.putAll(s.version);
                v.put("url", Store.url(r, (String) v.get("url")));
                return ok(v);
            }
            case "updatepwd": {
                String phone = r.dec("phone"), code = r.dec("code"), pwd = r.dec("pwd");
                User u = s.byPhone(phone);
                if (u == null)
                    return fail("该手机号未注册");
                if (code.isEmpty() || !code.equals(s.sms.get(phone)))
                    return fail("验证码错误");
                if (pwd.isEmpty())
                    return fail("请输入新密码");
                if (!pwd.equals(r.dec("password")))
                    return fail("两次输入的密码不一致");
                u.pwd = pwd;
                u.token = "";
                s.sms.remove(phone);
                return ok("1");
            }
            case "checkvcode":
                return checkCode(s, r.dec("phone"), r.dec("code"));
            case "verifycode":
                return checkCode(s, r.dec("uname"), r.dec("code"));
            case "getvcode": {
                String phone = r.dec("phone");
                if (phone.isEmpty())
                    return fail("请输入手机号");
                User owner = s.byPhone(phone);
                if (owner != null)
                    return fail("1".equals(r.p("mode")) ? "该手机号已被绑定" : "该手机号已注册");
                // a resend keeps the same code until register or a phone change uses it
                if (!s.sms.containsKey(phone))
                    s.code(phone);
                return ok("1");
            }
            case "findpwd": {
                String text = String.format("%04d", s.random.nextInt(10000));
                s.captcha.put(r.p("token"), text);
                return ok(r.base + "Files/captcha.png?token=" + URLEncoder.encode(r.p("token"), StandardCharsets.UTF_8));
            }
            case "getfindvode": {
                String text = s.captcha.get(r.p("token"));
                if (text == null || !text.equalsIgnoreCase(r.dec("vcode").trim()))
                    return fail("图片验证码错误");
                if (s.byPhone(r.dec("phone")) == null)
                    return fail("该手机号未注册");
                s.captcha.remove(r.p("token"));
                s.code(r.dec("phone"));
                return ok("1");
            }
            case "updateheadportrait": {
                Req.Upload f = r.file(null);
                if (f == null || f.data.length == 0)
                    return fail("请选择头像");
                me.headPic = s.upload(f.name, f.data);
                return ok(Store.url(r, me.headPic));
            }
            case "defriend": {
                User u = s.user(r.p("blackuserid"));
                if (u == null || u == me)
                    return fail("用户不存在");
                Set<Integer> set = s.blacklist.get(me.id);
                if (set == null)
                    s.blacklist.put(me.id, set = new LinkedHashSet<Integer>());
                if ("1".equals(r.p("opstatus")))
                    set.remove(u.id);
                else
                    set.add(u.id);
                return ok("1");
            }
            case "myblacklist": {
                List<Object> l = new ArrayList<Object>();
                Set<Integer> set = s.blacklist.get(me.id);
                if (set != null)
                    for (int id : set)
                        l.add(s.userInfo(r, s.user(id)));
                return ok(l);
            }
            case "addreport": {
                if (s.user(r.p("blackuserid")) == null)
                    return fail("用户不存在");
                if (r.dec("reason").trim().isEmpty())
                    return fail("请填写举报原因");
                s.reports.add(new String[]{"" + me.id, r.p("blackuserid"), r.dec("reason"), Store.now()});
                return ok("1");
            }
            // group 263
            case "guard":
                if ("1".equals(r.p("opertype")))
                    return ok(Json.o("answeritem", "你最喜欢的颜色？\u0398你的出生地？\u0398你最好的朋友叫什么？",
                            "answer", me.guard));
                if ("0".equals(r.p("opertype"))) {
                    String a = r.dec("answer");
                    if (a.split("\u0398", -1).length != 3)
                        return fail("请回答三个问题");
                    me.guard = a;
                    return ok("1");
                }
                return fail("opertype?");
            case "secrity": {
                boolean strong = me.pwd.length() >= 8 && me.pwd.matches(".*[0-9].*") && me.pwd.matches(".*[^0-9].*");
                return ok("" + (1 + (me.guard.isEmpty() ? 0 : 1) + (strong ? 1 : 0)));
            }
            case "pwd": {
                if (!me.pwd.equals(r.dec("oldpwd")))
                    return fail("原密码错误");
                String pwd = r.dec("pwd");
                if (pwd.isEmpty())
                    return fail("请输入新密码");
                if (!pwd.equals(r.dec("password")))
                    return fail("两次输入的密码不一致");
                me.pwd = pwd;
                s.newToken(me);
                return ok(Json.o("oprateFlag", "1", "hashCode", me.token));
            }
            case "remind":
                me.noticeSW = r.i("inoticesw", me.noticeSW);
                me.noticeShowSW = r.i("inoticeshowsw", me.noticeShowSW);
                me.shakeSW = r.i("ishakesw", me.shakeSW);
                me.voiceSW = r.i("ivocesw", me.voiceSW);
                return ok("1");
            default:
                return null;
        }
    }

    private static Reply checkCode(Store s, String phone, String code) {
        return !code.isEmpty() && code.equals(s.sms.get(phone)) ? ok("1") : fail("验证码错误");
    }

    /** A new session for u; the reply carries the UserInfo with its token. */
    private static Reply signIn(Store s, Req r, User u) {
        s.newToken(u);
        u.lastLoginTime = Store.now();
        s.locate(u, r);
        r.me = u;
        return ok(s.userInfo(r, u));
    }

    /** Avatar files of register/openlogin: normal.* is the avatar, big.* goes to the album as default. */
    private static void avatar(Store s, Req r, User u) {
        Req.Upload normal = r.file("normal"), big = r.file("big");
        if (normal != null && normal.data.length > 0)
            u.headPic = s.upload(normal.name, normal.data);
        if (big != null && big.data.length > 0) {
            Store.Photo p = new Store.Photo();
            p.id = s.next();
            p.owner = u.id;
            p.path = s.upload(big.name, big.data);
            p.def = true;
            for (Store.Photo o : s.photos)
                if (o.owner == u.id)
                    o.def = false;
            s.photos.add(p);
            if (u.headPic.isEmpty())
                u.headPic = p.path;
        }
        if (u.headPic.isEmpty())
            u.headPic = u.gender ? "Files/sys/avatar_m.png" : "Files/sys/avatar_f.png";
    }

    /**
     * Third-party login: an unknown openid gets an account at once; until it has a birthday and a
     * hometown the reply is fail with AuthResult {step 0, uid, data = the name to send back}.
     */
    private static Reply openLogin(Store s, Req r) {
        String openid = r.dec("openid"), platform = r.dec("openplatform");
        if (openid.isEmpty())
            return new Reply(false, Json.o("step", -1, "uid", 0, "data", "授权信息无效"));
        User u = null;
        for (User x : s.users.values())
            if (openid.equals(x.openid) && platform.equals(x.openplatform))
                u = x;
        if (u == null) {
            u = new User();
            u.id = s.next();
            u.openid = openid;
            u.openplatform = platform;
            u.loginMode = "1";
            u.pwd = UUID.randomUUID().toString();
            s.users.put(u.id, u);
        }
        if (!r.dec("nickname").isEmpty())
            u.nickName = r.dec("nickname");
        if (r.has("gender"))
            u.gender = "true".equals(r.p("gender"));
        if (!r.dec("birthday").isEmpty())
            u.birthday = Store.normBirthday(r.dec("birthday"));
        if (!r.dec("hometown").isEmpty())
            u.hometown = r.dec("hometown");
        if (!r.dec("pushtoken").isEmpty())
            u.pushToken = r.dec("pushtoken");
        if (!r.files.isEmpty() || u.headPic.isEmpty())
            avatar(s, r, u);
        if (u.birthday.isEmpty() || u.hometown.isEmpty())
            return new Reply(false, Json.o("step", 0, "uid", u.id, "data", "open" + u.id));
        return signIn(s, r, u);
    }
}
