/*
 * Part of the stand-in for the app's backend server, which cannot be had (see MockServer).
 * The state it keeps in memory: users and sessions, moods, comments, messages, cards, photos,
 * codes and stored files, plus the content only the server owns, seeded at start in its
 * plainest form (startup images, system backgrounds, official recommended moods, a font, the
 * app version record). Also the shapes of the models the app parses, and the fate figures
 * worked out from two users' birthdays.
 */
package com.brarilor.friend91.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Store {
    static final class User {
        int id;
        String phone = "", userName = "", pwd = "", nickName = "", birthday = "", hometown = "", headPic = "";
        String wx = "", qq = "", iMobile = "", iAgeStart = "", iAgeEnd = "", iCity = "", iWord = "", sig = "";
        String nowAddress = "", token = "", pushToken = "", lastAddr = "", lastLoginTime = "", email = "";
        String guard = "", loginMode = "0", openid = "", openplatform = "";
        boolean gender = true, iSex, official;
        int noticeSW = 1, noticeShowSW = 1, shakeSW = 1, voiceSW = 1;
        double lat, lng;
        List<String> tags = new ArrayList<String>();
    }

    static final class Mood {
        int id, owner, type;
        String title = "", pic = "", time = "", lat = "", lng = "", addr = "", ip = "", link = "";
        boolean recommended;
        Set<Integer> likers = new LinkedHashSet<Integer>();
    }

    static final class Comment {
        int id, mid, sender, ref = -1;
        String intro = "", time = "", ip = "", lat = "", lng = "", addr = "";
    }

    /** A chat message (type 0) or a system notice (type 3 sight, 4 radar, 7 comment). */
    static final class Msg {
        int id, from, to, type;
        String title = "", content = "", pic = "", time = "", readTime = "", subject = "";
        boolean read;
    }

    static final class Card {
        int id, user, owner;
        String note = "", time = "";
    }

    static final class Photo {
        int id, owner;
        String path = "";
        boolean def;
    }

    static final String[] SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};
    static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final List<Mood> moods = new ArrayList<Mood>();
    final List<Comment> comments = new ArrayList<Comment>();
    final List<Msg> msgs = new ArrayList<Msg>();
    final List<Card> cards = new ArrayList<Card>();
    final List<Photo> photos = new ArrayList<Photo>();
    final Map<Integer, Set<Integer>> blacklist = new HashMap<Integer, Set<Integer>>();
    final List<String[]> reports = new ArrayList<String[]>();
    final List<String[]> invites = new ArrayList<String[]>();
    /** radar scans: scanner, found user, targetType */
    final List<int[]> radar = new ArrayList<int[]>();
    /** "a-b" -> fate record id */
    final Map<String, Integer> fateRecords = new HashMap<String, Integer>();
    /** phone -> SMS code; captcha session (client pushToken) -> captcha text */
    final Map<String, String> sms = new HashMap<String, String>(), captcha = new HashMap<String, String>();
    /** served files: path without the leading slash -> bytes */
    final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    final List<String> startup = new ArrayList<String>(), backgrounds = new ArrayList<String>();
    /** fonts: id, title image path, file name under Files/font/, added time */
    final List<String[]> fonts = new ArrayList<String[]>();
    Map<String, Object> version;
    final Random random = new Random();
    private int seq;

    Store() {
        seed();
    }

    int next() {
        return ++seq;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---- users and sessions

    User user(int id) {
        return users.get(id);
    }

    User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User byPhone(String phone) {
        for (User u : users.values())
            if (!phone.isEmpty() && phone.equals(u.phone))
                return u;
        return null;
    }

    User byLogin(String name) {
        for (User u : users.values())
            if (!name.isEmpty() && (name.equals(u.phone) || name.equals(u.userName)))
                return u;
        return null;
    }

    /** The user of the request's hashcode; the common lat/lng/addr become the user's last position. */
    User session(Req r) {
        String h = r.p("hashcode");
        if (h.isEmpty())
            return null;
        for (User u : users.values()) {
            if (h.equals(u.token)) {
                locate(u, r);
                return u;
            }
        }
        return null;
    }

    /** The request's common lat/lng (and addr with them) as u's last position. */
    void locate(User u, Req r) {
        try {
            double lat = Double.parseDouble(r.p("lat")), lng = Double.parseDouble(r.p("lng"));
            if (lat != 0 || lng != 0) {
                u.lat = lat;
                u.lng = lng;
                if (!r.p("addr").isEmpty())
                    u.lastAddr = r.p("addr");
            }
        } catch (NumberFormatException e) {
            // no position in this request (e.g. the bare 262 posts, whose "addr" is nowAddress)
        }
    }

    /** A new session token for u: any earlier session of u ends. */
    String newToken(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        if (u.pushToken.isEmpty())
            u.pushToken = "push" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        return u.token;
    }

    boolean blocked(int by, int who) {
        Set<Integer> s = blacklist.get(by);
        return s != null && s.contains(who);
    }

    /** Users that discovery lists may show to me: complete profiles, not me, not official, no block either way. */
    List<User> others(User me) {
        List<User> l = new ArrayList<User>();
        for (User u : users.values())
            if (u != me && !u.official && u.birthday.length() >= 4 && !blocked(me.id, u.id) && !blocked(u.id, me.id))
                l.add(u);
        return l;
    }

    String code(String phone) {
        String c = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, c);
        return c;
    }

    // ---- files

    String put(String path, byte[] data) {
        files.put(path, data);
        return path;
    }

    /** Stores an upload under Files/upload/ and returns its path. */
    String upload(String clientName, byte[] data) {
        String ext = ".jpg";
        int dot = clientName == null ? -1 : clientName.lastIndexOf('.');
        if (dot >= 0 && clientName.length() - dot <= 5 && clientName.indexOf('/', dot) < 0)
            ext = clientName.substring(dot).toLowerCase(Locale.US);
        return put("Files/upload/u" + next() + ext, data);
    }

    /** The URL of the same file with the thumbnail_ name (served from the original). */
    static String thumb(String path) {
        if (path.isEmpty())
            return path;
        int s = path.lastIndexOf('/');
        return path.substring(0, s + 1) + "thumbnail_" + path.substring(s + 1);
    }

    static String url(Req r, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http"))
            return path == null ? "" : path;
        return r.base + path;
    }

    static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                img.setRGB(x, y, rgb);
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- seed: content only the server owns

    private void seed() {
        put("Files/sys/avatar_m.png", png(120, 120, 0x3F7FBF));
        put("Files/sys/avatar_f.png", png(120, 120, 0xE07AA0));
        int[] splash = {0x2E4A7D, 0x7D2E5E, 0x2E7D5A};
        for (int i = 0; i < splash.length; i++)
            startup.add(put("Files/sys/startup" + (i + 1) + ".png", png(240, 400, splash[i])));
        int[] bg = {0xF2C94C, 0x56CCF2, 0x6FCF97, 0xBB6BD9, 0xEB5757};
        for (int i = 0; i < bg.length; i++)
            backgrounds.add(put("Files/sys/bg" + (i + 1) + ".png", png(320, 320, bg[i])));

        User o = new User();
        o.id = next();
        o.official = true;
        o.nickName = "官方小助手";
        o.userName = "official";
        o.pwd = UUID.randomUUID().toString();
        o.birthday = "2014-05-20 12:00";
        o.hometown = "北京";
        o.nowAddress = "北京";
        o.headPic = put("Files/sys/official.png", png(120, 120, 0xF2994A));
        users.put(o.id, o);
        // The first is a video (mindType 1) whose link is a page served here.
        String[] titles = {"官方视频：三分钟看懂十二星座。", "欢迎来到星语：写下此刻的心情，遇见懂你的人。", "今日话题：你相信星座配对吗？来评论区聊聊吧。"};
        int[] colors = {0x2D9CDB, 0x9B51E0, 0x27AE60};
        for (int i = 0; i < titles.length; i++) {
            Mood m = new Mood();
            m.id = next();
            m.owner = o.id;
            m.title = titles[i];
            m.pic = thumb(put("Files/sys/rec" + (i + 1) + ".png", png(320, 320, colors[i])));
            if (i == 0) {
                m.type = 1;
                m.link = put("Files/sys/video1.html", ("<html><head><meta charset=\"utf-8\"><title>" + titles[i]
                        + "</title></head><body><p>" + titles[i] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
            m.time = now();
            m.lat = "39.9042";
            m.lng = "116.4074";
            m.addr = "北京";
            m.recommended = true;
            moods.add(m);
        }

        byte[] font = null;
        File dir = new File("/usr/share/fonts");
        List<File> todo = new ArrayList<File>();
        todo.add(dir);
        while (font == null && !todo.isEmpty()) {
            File f = todo.remove(0);
            File[] kids = f.listFiles();
            if (kids != null)
                for (File k : kids)
                    todo.add(k);
            if (f.isFile() && f.getName().toLowerCase(Locale.US).endsWith(".ttf")) {
                try {
                    font = Files.readAllBytes(f.toPath());
                } catch (IOException e) {
                    font = null;
                }
            }
        }
        if (font == null)
            font = "font placeholder".getBytes(StandardCharsets.US_ASCII);
        put("Files/font/font1.ttf", font);
        fonts.add(new String[]{"" + next(), put("Files/sys/font1.png", png(200, 48, 0x333333)), "font1.ttf", now()});

        put("Files/app/Friend91.apk", "placeholder package".getBytes(StandardCharsets.US_ASCII));
        version = Json.o("name", "Friend91", "version", "1", "minversion", "1",
                "url", "Files/app/Friend91.apk", "intro", "当前版本");
    }

    // ---- birthdays and fate

    /** {year, month, day, hour} of "yyyy-M-d H:m", or null. */
    static int[] birth(String b) {
        try {
            String[] dt = b.trim().split(" ");
            String[] d = dt[0].split("-");
            int hour = dt.length > 1 ? Integer.parseInt(dt[1].split(":")[0]) : 12;
            return new int[]{Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]), hour};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "yyyy-M-d H:m" as "yyyy-MM-dd HH:mm"; unparsable text is kept as given. */
    static String normBirthday(String b) {
        int[] d = birth(b);
        if (d == null)
            return b;
        String[] dt = b.trim().split(" ");
        int min = 0;
        try {
            min = dt.length > 1 && dt[1].contains(":") ? Integer.parseInt(dt[1].split(":")[1]) : 0;
        } catch (NumberFormatException e) {
            min = 0;
        }
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", d[0], d[1], d[2], d[3], min);
    }

    static int sign(int month, int day) {
        int[] start = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}; // first day of the sign starting in month
        int s = (month + 8) % 12; // the sign a month opens with: January in Capricorn (9)
        if (day >= start[month - 1])
            s = (s + 1) % 12;
        return s;
    }

    /** sun sign index, or -1 */
    static int sunSign(User u) {
        int[] d = birth(u.birthday);
        return d == null ? -1 : sign(d[1], d[2]);
    }

    /** moon sign from the moon's mean longitude at the birth date */
    static int moonSign(User u) {
        int[] d = birth(u.birthday);
        if (d == null)
            return -1;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(d[0], d[1] - 1, d[2], d[3], 0);
        double days = (c.getTimeInMillis() - 946728000000L) / 86400000.0; // since J2000
        double lon = ((218.316 + 13.176396 * days) % 360 + 360) % 360;
        return (int) (lon / 30);
    }

    /** rising sign: the sun sign at sunrise, one sign further every two hours */
    static int upSign(User u) {
        int[] d = birth(u.birthday);
        return d == null ? -1 : ((sign(d[1], d[2]) + (d[3] + 18) / 2) % 12);
    }

    static String signName(int i) {
        return i < 0 ? "未知星座" : SIGNS[i];
    }

    static String zodiac(User u) {
        int[] d = birth(u.birthday);
        return d == null ? "" : ANIMALS[((d[0] - 4) % 12 + 12) % 12];
    }

    private static int elementScore(int a, int b) {
        if (a < 0 || b < 0)
            return 60;
        int ea = a % 4, eb = b % 4; // fire, earth, air, water
        if (ea == eb)
            return 90;
        if ((ea == 0 && eb == 2) || (ea == 2 && eb == 0) || (ea == 1 && eb == 3) || (ea == 3 && eb == 1))
            return 80;
        return ea + eb == 3 ? 45 : 55; // fire-water, earth-air clash
    }

    /** {love, marriage, friend, elegant} in 1..99, worked out from the two users' data. */
    int[] fate(User a, User b) {
        int[] da = birth(a.birthday), db = birth(b.birthday);
        int sun = elementScore(sunSign(a), sunSign(b));
        int moon = elementScore(moonSign(a), moonSign(b));
        int up = elementScore(upSign(a), upSign(b));
        int animal = 60, age = 60;
        if (da != null && db != null) {
            int diff = Math.abs(((da[0] - db[0]) % 12 + 12) % 12);
            animal = diff % 4 == 0 ? 90 : diff == 6 ? 35 : 60;
            age = Math.max(10, 100 - 8 * Math.abs(da[0] - db[0]));
        }
        int common = 0;
        for (String t : a.tags)
            if (b.tags.contains(t))
                common++;
        boolean pair = a.gender != b.gender;
        int love = (sun * 5 + moon * 3 + animal * 2) / 10;
        int marriage = (sun * 3 + animal * 4 + age * 3) / 10;
        int friend = (sun * 4 + up * 3 + age * 3) / 10 + common * 8;
        int elegant = (moon * 4 + up * 4 + animal * 2) / 10 + common * 4;
        if (!pair) {
            love = love * 6 / 10;
            marriage = marriage * 5 / 10;
        }
        return new int[]{clamp(love), clamp(marriage), clamp(friend), clamp(elegant)};
    }

    private static int clamp(int v) {
        return Math.max(1, Math.min(99, v));
    }

    static double distance(User a, User b) {
        if ((a.lat == 0 && a.lng == 0) || (b.lat == 0 && b.lng == 0))
            return 0;
        double r = 6371000, p1 = Math.toRadians(a.lat), p2 = Math.toRadians(b.lat);
        double dp = p2 - p1, dl = Math.toRadians(b.lng - a.lng);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(2 * r * Math.asin(Math.sqrt(Math.min(1, h))));
    }

    // ---- model shapes (every key, in the order the app's models read them)

    List<Map<String, Object>> tags(User u) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (String t : u.tags)
            l.add(Json.o("tagTitle", t));
        return l;
    }

    int photoCount(User u) {
        int n = 0;
        for (Photo p : photos)
            if (p.owner == u.id)
                n++;
        return n;
    }

    String tagOf(User u) {
        return u.tags.isEmpty() ? signName(sunSign(u)) : u.tags.get(0);
    }

    /** UserInfo (model/UserInfo.java); the session fields only for the requester. */
    Map<String, Object> userInfo(Req r, User u) {
        boolean self = u == r.me;
        return Json.o("usersID", u.id, "userName", u.userName, "hometown", u.hometown, "gender", u.gender,
                "nickName", u.nickName, "headPic", url(r, u.headPic), "photoTotalNum", photoCount(u),
                "birthday", u.birthday, "wXName", u.wx, "Qq", u.qq, "Mobile", u.phone, "iMobile", u.iMobile,
                "iSex", u.iSex, "iAgeStart", u.iAgeStart, "iAgeEnd", u.iAgeEnd, "iCity", u.iCity, "iWord", u.iWord,
                "iNoticeSW", u.noticeSW, "iNoticeShowSW", u.noticeShowSW, "iShakeSW", u.shakeSW, "iVoceSW", u.voiceSW,
                "sigstatus", u.sig, "nowAddress", u.nowAddress, "userTags", tags(u), "token", self ? u.token : "",
                "lastAddr", u.lastAddr, "lastLoginTime", u.lastLoginTime, "lastLat", "" + u.lat, "lastLng", "" + u.lng,
                "email", u.email, "pushToken", self ? u.pushToken : "", "isLoginProtection", u.guard.isEmpty() ? "0" : "1",
                "constellation", signName(sunSign(u)), "zodiac", zodiac(u), "loginMode", u.loginMode,
                "moonConstellation", signName(moonSign(u)), "upConstellation", signName(upSign(u)));
    }

    /** SnsUser (model/SnsUser.java) as seen by me; calcVal is the fate index given (love when -1). */
    Map<String, Object> snsUser(Req r, User me, User u, int calcVal) {
        Map<String, Object> m = Json.o("distance", distance(me, u), "usersID", u.id, "userName", u.userName,
                "hometown", u.hometown, "gender", u.gender ? "1" : "0", "nickName", u.nickName,
                "headPic", url(r, u.headPic), "photoTotalNum", "" + photoCount(u), "birthday", u.birthday,
                "lastAddr", u.lastAddr, "Qq", u.qq, "Mobile", u.phone, "iSex", u.iSex ? "1" : "0",
                "iAgeStart", u.iAgeStart, "iAgeEnd", u.iAgeEnd, "iCity", u.iCity, "iWord", u.iWord,
                "iNoticeSW", "" + u.noticeSW, "iNoticeShowSW", "" + u.noticeShowSW, "iShakeSW", "" + u.shakeSW,
                "iVoceSW", "" + u.voiceSW, "sigstatus", u.sig, "nowAddress", u.nowAddress,
                "lastLoginTime", u.lastLoginTime, "lastLat", u.lat, "lastLng", u.lng, "email", u.email,
                "pushToken", "");
        m.put("calcVal", calcVal >= 0 ? calcVal : fate(me, u)[0]);
        m.put("defaultTag", tagOf(u));
        m.put("constellation", signName(sunSign(u)));
        m.put("moonConstellation", signName(moonSign(u)));
        m.put("upConstellation", signName(upSign(u)));
        boolean card = false;
        for (Card c : cards)
            card |= c.user == me.id && c.owner == u.id;
        m.put("isAddCard", card ? "1" : "0");
        m.put("isAddBlackList", blocked(me.id, u.id) ? "1" : "0");
        m.put("tagList", tags(u));
        List<Map<String, Object>> pl = new ArrayList<Map<String, Object>>();
        for (Photo p : photos)
            if (p.owner == u.id)
                pl.add(Json.o("url", url(r, thumb(p.path))));
        m.put("photoList", pl);
        return m;
    }
}
