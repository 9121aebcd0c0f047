/*
 * Part of the stand-in for the app's backend server, which cannot be had (see MockServer).
 * Group 258 (discovery: sight, likes/greetings, around, radar), group 259 (fate and QR codes)
 * and the luck service /admin/bunt.ashx. Scores come from Store.fate (the two users' birthdays,
 * signs, years and tags).
 */
package com.brarilor.friend91.server;

import com.brarilor.friend91.server.MockServer.Reply;
import com.brarilor.friend91.server.Store.Msg;
import com.brarilor.friend91.server.Store.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static com.brarilor.friend91.server.MockServer.fail;
import static com.brarilor.friend91.server.MockServer.ok;

final class SocialApi {
    private static final String[] RADAR = {"", "婚姻", "恋人", "朋友", "贵人"};
    /** radar targetType -> index of Store.fate */
    private static final int[] RADAR_INDEX = {0, 1, 0, 2, 3};

    private SocialApi() {
    }

    static Reply handle(final Store s, final Req r, String type) {
        final User me = r.me;
        switch (type) {
            case "sight": {
                List<User> l = s.others(me);
                sortBy(l, s, me, 0);
                return ok(users(s, r, me, l.subList(0, Math.min(20, l.size())), 0));
            }
            case "sightsupport": {
                int n = 0;
                for (String id : r.p("receiveid").split(",")) {
                    User u = s.user(id);
                    if (u == null || u == me || u.official || s.blocked(u.id, me.id))
                        continue;
                    notice(s, me, u, 3, "一见钟情", me.nickName + ("2".equals(r.p("astype")) ? " 向你打了个招呼" : " 喜欢了你"), "" + me.id);
                    n++;
                }
                return n > 0 ? ok("" + n) : fail("用户不存在");
            }
            case "around": {
                List<User> l = new ArrayList<User>();
                for (User u : s.others(me))
                    if (u.lat != 0 || u.lng != 0)
                        l.add(u);
                Collections.sort(l, new Comparator<User>() {
                    public int compare(User a, User b) {
                        return Double.compare(Store.distance(me, a), Store.distance(me, b));
                    }
                });
                int page = Math.max(1, r.i("destpage", 1)), from = Math.min(l.size(), (page - 1) * 20);
                return ok(users(s, r, me, l.subList(from, Math.min(l.size(), from + 20)), 0));
            }
            case "radar": {
                int t = r.i("targetType", 0);
                if (t < 1 || t > 4)
                    return fail("targetType?");
                List<User> l = new ArrayList<User>();
                for (User u : s.others(me))
                    if ((t > 2 || u.gender != me.gender) && s.fate(me, u)[RADAR_INDEX[t]] >= 40)
                        l.add(u);
                sortBy(l, s, me, RADAR_INDEX[t]);
                l = l.subList(0, Math.min(20, l.size()));
                for (User u : l) {
                    boolean seen = false;
                    for (int[] e : s.radar)
                        seen |= e[0] == me.id && e[1] == u.id && e[2] == t;
                    if (!seen) {
                        s.radar.add(new int[]{me.id, u.id, t});
                        notice(s, me, u, 4, "缘分雷达", me.nickName + " 在缘分雷达（" + RADAR[t] + "）中发现了你", "" + t);
                    }
                }
                return ok(users(s, r, me, l, RADAR_INDEX[t]));
            }
            case "raderluck": {
                int t = r.i("startype", 0);
                Set<User> l = new LinkedHashSet<User>();
                for (int i = s.radar.size() - 1; i >= 0; i--) {
                    int[] e = s.radar.get(i);
                    User u = s.user(e[0]);
                    if (e[1] == me.id && (t < 1 || t > 4 || e[2] == t) && u != null && !s.blocked(me.id, u.id))
                        l.add(u);
                }
                return ok(users(s, r, me, new ArrayList<User>(l), t >= 1 && t <= 4 ? RADAR_INDEX[t] : 0));
            }
            // group 259
            case "getqrcode": {
                String path = "Files/qrcode/q" + me.id + ".png";
                try {
                    s.put(path, Store.png(MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(
                            r.base + "api/259?type=fate&touserid=" + me.id, BarcodeFormat.QR_CODE, 300, 300))));
                } catch (WriterException e) {
                    return fail("二维码生成失败");
                }
                return ok(Json.o("qrCodeUrl", Store.url(r, path)));
            }
            case "fate": {
                User o = s.user(r.p("touserid"));
                if (o == null || o.official)
                    return fail("用户不存在");
                return ok(fateInfo(s, r, me, o));
            }
            case "fateinvite":
                if (r.p("phone").trim().isEmpty())
                    return fail("请输入手机号");
                s.invites.add(new String[]{"" + me.id, r.p("phone"), r.dec("smscontent"), Store.now()});
                return ok("1");
            default:
                return null;
        }
    }

    private static void sortBy(List<User> l, final Store s, final User me, final int index) {
        Collections.sort(l, new Comparator<User>() {
            public int compare(User a, User b) {
                return s.fate(me, b)[index] - s.fate(me, a)[index];
            }
        });
    }

    private static List<Object> users(Store s, Req r, User me, List<User> l, int index) {
        List<Object> out = new ArrayList<Object>();
        for (User u : l)
            out.add(s.snsUser(r, me, u, s.fate(me, u)[index]));
        return out;
    }

    /** A system notice (3 sight, 4 radar, 7 comment) from one user to another. */
    static void notice(Store s, User from, User to, int type, String title, String content, String subject) {
        Msg m = new Msg();
        m.id = s.next();
        m.from = from.id;
        m.to = to.id;
        m.type = type;
        m.title = title;
        m.content = content;
        m.subject = subject;
        m.time = Store.now();
        s.msgs.add(m);
    }

    private static String tier(int v) {
        return v >= 85 ? "天作之合" : v >= 70 ? "心有灵犀" : v >= 55 ? "细水长流" : "需要磨合";
    }

    /** FateInfo (model/FateInfo.java): me as userId, the other as toUserId. */
    static Map<String, Object> fateInfo(Store s, Req r, User me, User o) {
        int[] f = s.fate(me, o);
        String key = me.id + "-" + o.id;
        if (!s.fateRecords.containsKey(key))
            s.fateRecords.put(key, s.next());
        int total = (f[0] + f[1] + f[2] + f[3]) / 4;
        String a = Store.signName(Store.sunSign(me)), b = Store.signName(Store.sunSign(o));
        String intro = a + "与" + b + "：" + tier(total) + "，综合缘分指数" + total + "。";
        String longIntro = "爱情指数" + f[0] + "，" + tier(f[0]) + "；婚姻指数" + f[1] + "，" + tier(f[1])
                + "；友情指数" + f[2] + "，" + tier(f[2]) + "；贵人指数" + f[3] + "，" + tier(f[3]) + "。"
                + "（属" + Store.zodiac(me) + "与属" + Store.zodiac(o) + "，月亮" + Store.signName(Store.moonSign(me))
                + "与月亮" + Store.signName(Store.moonSign(o)) + "）";
        return Json.o("starRecordID", "" + s.fateRecords.get(key), "userId", "" + me.id, "toUserId", "" + o.id,
                "addedTime", Store.now(), "intro", intro, "userName", me.userName, "nickName", me.nickName,
                "gender", me.gender ? "1" : "0", "constellation", a, "headPic", Store.url(r, me.headPic),
                "touserName", o.userName, "tonickName", o.nickName, "togender", o.gender ? "1" : "0",
                "toconstellation", b, "toHeadPic", Store.url(r, o.headPic), "valLong", tier(total),
                "valShort", "" + total, "loveIndex", f[0], "marriageIndex", f[1], "friendIndex", f[2],
                "elegantIndex", f[3], "longIntro", longIntro);
    }

    /** /admin/bunt.ashx?userid=&NowGeographic=&type=1|2|3: day, week or month luck as [{"Explain"}]. */
    static String luck(Store s, Req r) {
        User u = s.user(r.p("userid"));
        int t = r.i("type", 1);
        Calendar c = Calendar.getInstance();
        long key = t == 2 ? c.get(Calendar.YEAR) * 100L + c.get(Calendar.WEEK_OF_YEAR)
                : t == 3 ? c.get(Calendar.YEAR) * 100L + c.get(Calendar.MONTH) + 1
                : c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        String period = t == 2 ? "本周" : t == 3 ? "本月" : "今日";
        String geo = r.p("NowGeographic");
        int sign = u == null ? -1 : Store.sunSign(u);
        Random rnd = new Random((r.p("userid") + "|" + sign + "|" + geo + "|" + t + "|" + key).hashCode());
        List<Object> out = new ArrayList<Object>();
        String[] aspects = {"综合", "爱情", "事业", "财运", "健康"};
        for (int i = 0; i < aspects.length; i++) {
            int v = 40 + rnd.nextInt(61);
            String text = v >= 85 ? "运势极佳，把握机会。" : v >= 70 ? "状态不错，稳中有进。"
                    : v >= 55 ? "平稳度过，保持耐心。" : "略有起伏，宜静不宜动。";
            out.add(Json.o("Explain", period + aspects[i] + "运势" + (i == 0 && sign >= 0 ? "（" + Store.SIGNS[sign] + "）" : "")
                    + "：" + v + "分，" + text));
        }
        String[] dirs = {"东方", "南方", "西方", "北方", "东南", "西南", "东北", "西北"};
        String place = "";
        String[] g = geo.split("@");
        if (g.length == 2 && g[0].endsWith("E") && g[1].endsWith("N"))
            place = "东经" + g[0].split(":")[0] + "度，北纬" + g[1].split(":")[0] + "度，";
        out.add(Json.o("Explain", place + "幸运方位：" + dirs[rnd.nextInt(8)] + "，幸运数字：" + (1 + rnd.nextInt(9)) + "。"));
        return Json.str(out);
    }
}
