/*
 * Part of the stand-in for the app's backend server, which cannot be had (see MockServer).
 * Group 260: moods ("mind") with pictures, comments with replies, likes. A new comment notifies
 * the mood's owner (and the author of the comment replied to) with a system notice of type 7.
 */
package com.brarilor.friend91.server;

import com.brarilor.friend91.server.MockServer.Reply;
import com.brarilor.friend91.server.Store.Comment;
import com.brarilor.friend91.server.Store.Mood;
import com.brarilor.friend91.server.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.brarilor.friend91.server.MockServer.fail;
import static com.brarilor.friend91.server.MockServer.ok;

final class MoodApi {
    private MoodApi() {
    }

    static Reply handle(Store s, Req r, String type) {
        User me = r.me;
        switch (type) {
            case "list":
            case "listrecommend": {
                boolean rec = type.equals("listrecommend");
                List<Mood> l = new ArrayList<Mood>();
                for (int i = s.moods.size() - 1; i >= 0; i--) {
                    Mood m = s.moods.get(i);
                    if (m.recommended == rec && !s.blocked(me.id, m.owner))
                        l.add(m);
                }
                List<Object> out = new ArrayList<Object>();
                for (Mood m : page(l, r))
                    out.add(mindInfo(s, r, m));
                return ok(out);
            }
            case "detail": {
                Mood m = mood(s, r.p("mid"));
                return m == null ? fail("心情不存在") : ok(mindInfo(s, r, m));
            }
            case "listcomment": {
                Mood m = mood(s, r.p("mid"));
                if (m == null)
                    return fail("心情不存在");
                List<Comment> l = comments(s, m.id);
                List<Object> out = new ArrayList<Object>();
                for (Comment c : page(l, r))
                    out.add(comment(s, r, c, l));
                return ok(out);
            }
            case "addcomment": {
                Mood m = mood(s, r.p("mid"));
                if (m == null)
                    return fail("心情不存在");
                String intro = r.dec("intro");
                if (intro.trim().isEmpty())
                    return fail("评论内容不能为空");
                Comment c = new Comment();
                c.id = s.next();
                c.mid = m.id;
                c.sender = me.id;
                c.intro = intro;
                c.time = Store.now();
                c.ip = r.ip;
                c.lat = "" + me.lat;
                c.lng = "" + me.lng;
                c.addr = me.lastAddr;
                Comment ref = null;
                for (Comment x : s.comments)
                    if (x.mid == m.id && r.p("refval").equals("" + x.id))
                        ref = x;
                if (ref != null)
                    c.ref = ref.id;
                s.comments.add(c);
                User owner = s.user(m.owner);
                if (owner != null && owner != me)
                    SocialApi.notice(s, me, owner, 7, "星语", me.nickName + " 评论了你的心情：" + intro, "" + m.id);
                User refUser = ref == null ? null : s.user(ref.sender);
                if (refUser != null && refUser != me && refUser != owner)
                    SocialApi.notice(s, me, refUser, 7, "星语", me.nickName + " 回复了你的评论：" + intro, "" + m.id);
                return ok("" + c.id);
            }
            case "addinterest": {
                Mood m = mood(s, r.p("mid"));
                if (m == null)
                    return fail("心情不存在");
                m.likers.add(me.id);
                return ok("" + m.likers.size());
            }
            case "pourx":
            case "pour": {
                String content = r.dec("content");
                Req.Upload f = r.file(null);
                byte[] pic = f != null ? f.data : r.raw;
                if (content.trim().isEmpty() && pic.length == 0)
                    return fail("内容不能为空");
                Mood m = new Mood();
                m.id = s.next();
                m.owner = me.id;
                m.title = content;
                m.pic = pic.length == 0 ? "" : Store.thumb(s.upload(f != null ? f.name : ".jpg", pic));
                m.time = Store.now();
                m.lat = "" + me.lat;
                m.lng = "" + me.lng;
                m.addr = me.lastAddr;
                m.ip = r.ip;
                s.moods.add(m);
                return ok("" + m.id);
            }
            default:
                return null;
        }
    }

    static Mood mood(Store s, String id) {
        for (Mood m : s.moods)
            if (id.trim().equals("" + m.id))
                return m;
        return null;
    }

    static List<Comment> comments(Store s, int mid) {
        List<Comment> l = new ArrayList<Comment>();
        for (Comment c : s.comments)
            if (c.mid == mid)
                l.add(c);
        return l;
    }

    /** destpage (from 1) and pagesize (10 when absent) of a list. */
    static <T> List<T> page(List<T> l, Req r) {
        int size = Math.max(1, r.i("pagesize", 10)), from = (Math.max(1, r.i("destpage", 1)) - 1) * size;
        return l.subList(Math.min(from, l.size()), Math.min(from + size, l.size()));
    }

    /** MindInfo (model/MindInfo.java) as seen by the requester; val is the love index of the pair. */
    static Map<String, Object> mindInfo(Store s, Req r, Mood m) {
        User o = s.user(m.owner), me = r.me;
        return Json.o("userMindId", "" + m.id, "title", m.title, "pic", Store.url(r, m.pic), "addedTime", m.time,
                "lat", m.lat, "lng", m.lng, "addr", m.addr, "iP", m.ip, "commentNums", "" + comments(s, m.id).size(),
                "interestNums", "" + m.likers.size(), "usersID", "" + o.id, "headPic", Store.url(r, o.headPic),
                "constellation", Store.signName(Store.sunSign(o)), "userName", o.userName, "nickName", o.nickName,
                "val", (double) (o == me ? 0 : s.fate(me, o)[0]), "gender", o.gender ? "1" : "0",
                "isInterestRecord", m.likers.contains(me.id) ? "1" : "0", "mindType", m.type, "linkUrl", Store.url(r, m.link));
    }

    /** MindComment (model/MindComment.java); all is the mood's comments, oldest first. */
    private static Map<String, Object> comment(Store s, Req r, Comment c, List<Comment> all) {
        User u = s.user(c.sender);
        int replies = 0;
        Comment ref = null;
        for (Comment x : all) {
            if (x.ref == c.id)
                replies++;
            if (x.id == c.ref)
                ref = x;
        }
        List<Object> refInfo = new ArrayList<Object>();
        if (ref != null)
            refInfo.add(Json.o("refIntro", ref.intro));
        int floor = all.indexOf(c) + 1;
        return Json.o("mindCommentId", "" + c.id, "intro", c.intro, "senderId", "" + u.id, "senderName", u.nickName,
                "threadId", "" + c.mid, "parentId", c.ref > 0 ? "" + c.ref : "0", "isLast", floor == all.size() ? "1" : "0",
                "addedTime", c.time, "ip", c.ip, "lat", c.lat, "lng", c.lng, "addr", c.addr, "orders", "" + floor,
                "isSafa", floor == 1 ? "1" : "0", "hotVal", "" + replies, "refVal", c.ref > 0 ? "" + c.ref : "-1",
                "status", "1", "userMindId", "" + c.mid, "headpic", Store.url(r, u.headPic),
                "gender", u.gender ? "1" : "0", "constellation", Store.signName(Store.sunSign(u)), "refInfo", refInfo);
    }
}
