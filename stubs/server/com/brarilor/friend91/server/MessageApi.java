/*
 * Part of the stand-in for the app's backend server, which cannot be had (see MockServer).
 * Group 261: private messages (text or picture), the inbox with unread counts, system notices
 * (types 3 sight, 4 radar, 7 comments) and the card holder.
 */
package com.brarilor.friend91.server;

import com.brarilor.friend91.server.MockServer.Reply;
import com.brarilor.friend91.server.Store.Card;
import com.brarilor.friend91.server.Store.Msg;
import com.brarilor.friend91.server.Store.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.brarilor.friend91.server.MockServer.fail;
import static com.brarilor.friend91.server.MockServer.ok;

final class MessageApi {
    private MessageApi() {
    }

    static Reply handle(Store s, Req r, String type) {
        User me = r.me;
        switch (type) {
            case "listrecent": {
                Map<Integer, List<Msg>> chats = new LinkedHashMap<Integer, List<Msg>>();
                for (Msg m : s.msgs) {
                    if (m.type != 0 || (m.from != me.id && m.to != me.id))
                        continue;
                    int peer = m.from == me.id ? m.to : m.from;
                    if (s.blocked(me.id, peer))
                        continue;
                    if (!chats.containsKey(peer))
                        chats.put(peer, new ArrayList<Msg>());
                    chats.get(peer).add(m);
                }
                for (int t : new int[]{3, 4, 7}) {
                    List<Msg> l = new ArrayList<Msg>();
                    for (Msg m : s.msgs)
                        if (m.type == t && m.to == me.id)
                            l.add(m);
                    if (!l.isEmpty())
                        chats.put(-t, l);
                }
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Map.Entry<Integer, List<Msg>> e : chats.entrySet()) {
                    List<Msg> l = e.getValue();
                    Msg last = l.get(l.size() - 1);
                    int unread = 0;
                    for (Msg m : l)
                        if (m.to == me.id && !m.read)
                            unread++;
                    User peer = s.user(e.getKey() > 0 ? e.getKey() : last.from);
                    String title = last.type == 3 ? "一见钟情" : last.type == 4 ? "缘分雷达" : last.type == 7 ? "星语" : "";
                    rows.add(Json.o("userMessageID", "" + last.id, "receiverId", "" + me.id, "receiverName", me.nickName,
                            "senderId", "" + peer.id, "senderName", peer.nickName, "title", title, "msgContent", last.content,
                            "msgType", "" + last.type, "picUrl", pic(r, last), "senderLat", "" + peer.lat,
                            "senderLng", "" + peer.lng, "senderAddr", peer.lastAddr, "senderIp", "",
                            "isRead", unread == 0 ? "1" : "0", "readTime", last.time, "isRespond", "0", "respondContent", "",
                            "subjectId", last.subject, "addedTime", last.time, "status", "1",
                            "otherStatus", last.from == me.id ? "1" : "0", "noReadNums", "" + unread,
                            "sendHeadPic", Store.url(r, peer.headPic), "senderHeadPic", Store.url(r, peer.headPic)));
                }
                Collections.sort(rows, new Comparator<Map<String, Object>>() {
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Integer.parseInt((String) b.get("userMessageID")) - Integer.parseInt((String) a.get("userMessageID"));
                    }
                });
                return ok(rows);
            }
            case "chat": {
                User peer = s.user(r.p("receiver"));
                if (peer == null || peer == me)
                    return fail("用户不存在");
                List<Msg> l = new ArrayList<Msg>();
                for (Msg m : s.msgs)
                    if (m.type == 0 && ((m.from == me.id && m.to == peer.id) || (m.from == peer.id && m.to == me.id)))
                        l.add(m);
                int size = Math.max(1, r.i("pagesize", 10)), end = Math.max(0, l.size() - (Math.max(1, r.i("destpage", 1)) - 1) * size);
                List<Object> out = new ArrayList<Object>();
                for (Msg m : l.subList(Math.max(0, end - size), end))
                    out.add(message(r, m, me));
                // once the two have a fate evaluation (either way), its four indexes head the
                // conversation as the index row (otherStatus "99", msgContent "love,marriage,friend,elegant")
                Integer fate = s.fateRecords.get(me.id + "-" + peer.id);
                if (fate == null)
                    fate = s.fateRecords.get(peer.id + "-" + me.id);
                if (fate != null) {
                    int[] f = s.fate(me, peer);
                    out.add(0, Json.o("userMessageID", "" + fate, "title", "缘分指数", "msgContent",
                            f[0] + "," + f[1] + "," + f[2] + "," + f[3], "picUrl", "", "isRead", "1", "readTime", "",
                            "isRespond", "0", "respondContent", "", "subjectId", "" + fate, "addedTime", Store.now(),
                            "status", "1", "otherStatus", "99"));
                }
                return ok(msgInfo(s, r, peer, me, "0", out));
            }
            case "markmsg": {
                int t = r.i("msgtype", 0), n = 0;
                for (Msg m : s.msgs) {
                    if (m.to == me.id && m.type == t && !m.read && (t != 0 || r.p("senderid").equals("" + m.from))) {
                        m.read = true;
                        m.readTime = Store.now();
                        n++;
                    }
                }
                return ok("" + n);
            }
            case "addusermsg": {
                User peer = s.user(r.p("receiver"));
                if (peer == null || peer == me)
                    return fail("用户不存在");
                if (s.blocked(peer.id, me.id))
                    return fail("对方已将你加入黑名单");
                Req.Upload f = r.file(null);
                String text = r.dec("message");
                if (text.isEmpty() && (f == null || f.data.length == 0))
                    return fail("消息不能为空");
                Msg m = new Msg();
                m.id = s.next();
                m.from = me.id;
                m.to = peer.id;
                m.content = text;
                m.pic = f == null || f.data.length == 0 ? "" : s.upload(f.name, f.data);
                m.time = Store.now();
                s.msgs.add(m);
                return ok("" + m.id);
            }
            case "getusermsglist": {
                int t = r.i("msgtype", 0);
                List<Object> out = new ArrayList<Object>();
                for (int i = s.msgs.size() - 1; i >= 0; i--) {
                    Msg m = s.msgs.get(i);
                    User from = s.user(m.from);
                    if (m.type == t && t != 0 && m.to == me.id && from != null) {
                        List<Object> one = new ArrayList<Object>();
                        one.add(message(r, m, me));
                        out.add(msgInfo(s, r, from, me, "" + t, one));
                    }
                }
                return ok(out);
            }
            case "cardholder": {
                List<Object> out = new ArrayList<Object>();
                for (int i = s.cards.size() - 1; i >= 0; i--) {
                    Card c = s.cards.get(i);
                    User o = s.user(c.owner);
                    if (c.user == me.id && o != null)
                        out.add(Json.o("cardHolderID", "" + c.id, "pic", Store.url(r, o.headPic), "title", o.nickName,
                                "addedTime", c.time, "note", c.note, "ownerID", "" + o.id, "userID", "" + me.id));
                }
                return ok(out);
            }
            case "carddetail": {
                User u = s.user(r.p("carduid"));
                return u == null || u.official ? fail("用户不存在") : ok(s.snsUser(r, me, u, -1));
            }
            case "getcardholdernote": {
                Card c = card(s, me, r.p("carduid"));
                return c == null ? fail("未收藏该名片") : ok(Json.o("cardHolderID", "" + c.id, "note", c.note,
                        "title", s.user(c.owner).nickName));
            }
            case "cardnote": {
                Card c = card(s, me, r.p("carduid"));
                if (c == null)
                    return fail("未收藏该名片");
                c.note = r.dec("note");
                return ok("1");
            }
            case "addcardholder": {
                User o = s.user(r.p("ownerid"));
                if (o == null || o == me || o.official)
                    return fail("用户不存在");
                Card c = card(s, me, "" + o.id);
                if (c == null) {
                    c = new Card();
                    c.id = s.next();
                    c.user = me.id;
                    c.owner = o.id;
                    c.time = Store.now();
                    s.cards.add(c);
                }
                c.note = r.dec("note");
                return ok("" + c.id);
            }
            default:
                return null;
        }
    }

    private static Card card(Store s, User me, String owner) {
        for (Card c : s.cards)
            if (c.user == me.id && owner.trim().equals("" + c.owner))
                return c;
        return null;
    }

    private static String pic(Req r, Msg m) {
        return m.pic.isEmpty() ? "" : Store.url(r, Store.thumb(m.pic));
    }

    /** Message (model/Message.java); otherStatus "1" = sent by me. */
    private static Map<String, Object> message(Req r, Msg m, User me) {
        return Json.o("userMessageID", "" + m.id, "title", m.title, "msgContent", m.content, "picUrl", pic(r, m),
                "isRead", m.read ? "1" : "0", "readTime", m.readTime, "isRespond", "0", "respondContent", "",
                "subjectId", m.subject, "addedTime", m.time, "status", "1", "otherStatus", m.from == me.id ? "1" : "0");
    }

    /** MsgInfo (model/MsgInfo.java): sender* = the other person, receiver* = me. */
    private static Map<String, Object> msgInfo(Store s, Req r, User peer, User me, String type, List<Object> messages) {
        return Json.o("receiverId", "" + me.id, "receiverName", me.nickName, "receiverHeadPic", Store.url(r, me.headPic),
                "receiverTag", s.tagOf(me), "receiverSex", me.gender ? "1" : "0",
                "receiverConstellation", Store.signName(Store.sunSign(me)), "senderId", "" + peer.id,
                "senderName", peer.nickName, "senderHeadPic", Store.url(r, peer.headPic), "senderLat", "" + peer.lat,
                "senderLng", "" + peer.lng, "senderAddr", peer.lastAddr, "senderIp", "", "senderTag", s.tagOf(peer),
                "senderSex", peer.gender ? "1" : "0", "senderConstellation", Store.signName(Store.sunSign(peer)),
                "msgType", type, "message", messages);
    }
}
