/*
 * Part of the stand-in for the app's backend server, which cannot be had (see MockServer).
 * Group 262: my data (profile and its setters, my moods, album, fonts, system backgrounds).
 */
package com.brarilor.friend91.server;

import com.brarilor.friend91.server.MockServer.Reply;
import com.brarilor.friend91.server.Store.Mood;
import com.brarilor.friend91.server.Store.Photo;
import com.brarilor.friend91.server.Store.User;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static com.brarilor.friend91.server.MockServer.fail;
import static com.brarilor.friend91.server.MockServer.ok;

final class MineApi {
    private MineApi() {
    }

    static Reply handle(Store s, Req r, String type) {
        User me = r.me;
        switch (type) {
            case "profile":
                return ok(s.userInfo(r, me));
            case "mypour": {
                List<Mood> l = new ArrayList<Mood>();
                for (int i = s.moods.size() - 1; i >= 0; i--)
                    if (s.moods.get(i).owner == me.id)
                        l.add(s.moods.get(i));
                List<Object> out = new ArrayList<Object>();
                for (Mood m : MoodApi.page(l, r))
                    out.add(Json.o("userMindId", "" + m.id, "title", m.title, "pic", Store.url(r, m.pic),
                            "addedTime", m.time, "lat", m.lat, "lng", m.lng, "addr", m.addr,
                            "commentNums", "" + MoodApi.comments(s, m.id).size(), "interestNums", "" + m.likers.size(),
                            "usersID", "" + me.id));
                return ok(out);
            }
            case "delpour": {
                Mood m = MoodApi.mood(s, r.p("delid"));
                if (m == null || m.owner != me.id)
                    return fail("心情不存在");
                s.moods.remove(m);
                s.comments.removeAll(MoodApi.comments(s, m.id));
                for (Iterator<Store.Msg> it = s.msgs.iterator(); it.hasNext(); ) {
                    Store.Msg x = it.next();
                    if (x.type == 7 && x.subject.equals("" + m.id))
                        it.remove();
                }
                return ok("1");
            }
            case "album": {
                List<Photo> l = new ArrayList<Photo>();
                for (int i = s.photos.size() - 1; i >= 0; i--)
                    if (s.photos.get(i).owner == me.id)
                        l.add(s.photos.get(i));
                List<Object> out = new ArrayList<Object>();
                for (Photo p : MoodApi.page(l, r))
                    out.add(Json.o("url", Store.url(r, Store.thumb(p.path)), "userPhotoID", "" + p.id,
                            "isDefault", p.def ? "1" : "0"));
                return ok(out);
            }
            case "adduserphoto": {
                Req.Upload f = r.file(null);
                if (f == null || f.data.length == 0)
                    return fail("请选择照片");
                Photo p = new Photo();
                p.id = s.next();
                p.owner = me.id;
                p.path = s.upload(f.name, f.data);
                p.def = s.photoCount(me) == 0;
                s.photos.add(p);
                return ok("" + p.id);
            }
            case "updateuserphoto":
            case "deleteuserphoto": {
                Photo p = null;
                for (Photo x : s.photos)
                    if (x.owner == me.id && r.p("userphotoid").equals("" + x.id))
                        p = x;
                if (p == null)
                    return fail("照片不存在");
                if (type.equals("deleteuserphoto")) {
                    s.photos.remove(p);
                    return ok("1");
                }
                for (Photo x : s.photos)
                    if (x.owner == me.id)
                        x.def = x == p;
                me.headPic = p.path;
                return ok("1");
            }
            case "fontlist": {
                List<Object> out = new ArrayList<Object>();
                for (String[] f : s.fonts)
                    out.add(Json.o("userFontRetionID", f[0], "fontName", Store.url(r, f[1]), "fontDownUrl", f[2],
                            "addedTime", f[3], "isDown", "0"));
                return ok(out);
            }
            case "getsysphotolist": {
                List<Object> out = new ArrayList<Object>();
                for (String p : s.backgrounds)
                    out.add(Store.url(r, p));
                return ok(out);
            }
            case "settags": {
                List<String> tags = new ArrayList<String>();
                for (String t : r.p("tags").split("[,，|;；]+"))
                    if (!t.trim().isEmpty() && !tags.contains(t.trim()))
                        tags.add(t.trim());
                me.tags = tags;
                return ok("1");
            }
            case "setprofile":
                if (r.has("birthday") && Store.birth(r.p("birthday")) != null)
                    me.birthday = Store.normBirthday(r.p("birthday"));
                else if (r.has("hometown"))
                    me.hometown = r.p("hometown");
                else
                    return fail("资料格式错误");
                return ok("1");
            case "setcontact":
                if (r.has("mobile")) { // phone rebind: the session ends
                    String phone = r.dec("mobile");
                    if (phone.isEmpty() || !r.p("code").equals(s.sms.get(phone)))
                        return fail("验证码错误");
                    User other = s.byPhone(phone);
                    if (other != null && other != me)
                        return fail("该手机号已被绑定");
                    me.phone = phone;
                    if (r.has("wxname"))
                        me.wx = r.p("wxname");
                    if (r.has("qq"))
                        me.qq = r.p("qq");
                    if (!r.p("nickname").isEmpty())
                        me.nickName = r.p("nickname");
                    me.iMobile = r.p("imobile");
                    s.sms.remove(phone);
                    me.token = "";
                    return ok("1");
                }
                me.wx = r.p("wXName");
                me.qq = r.p("Qq");
                me.iMobile = r.p("iMobile");
                return ok("1");
            case "settend":
                me.iCity = r.p("city");
                me.iSex = "1".equals(r.p("sex"));
                me.iAgeStart = r.p("stime");
                me.iAgeEnd = r.p("etime");
                return ok("1");
            case "setfriend":
                me.nowAddress = r.p("addr");
                me.sig = r.p("sigstatus");
                me.iWord = r.p("iword");
                return ok("1");
            case "updateusername":
                if (r.has("username")) {
                    String v = r.dec("username").trim();
                    if (!me.userName.isEmpty())
                        return fail("用户名只能设置一次");
                    if (v.isEmpty())
                        return fail("用户名不能为空");
                    if (s.byLogin(v) != null)
                        return fail("该用户名已存在");
                    me.userName = v;
                    return ok("1");
                }
                if (r.dec("nickname").trim().isEmpty())
                    return fail("昵称不能为空");
                me.nickName = r.dec("nickname").trim();
                return ok("1");
            default:
                return null;
        }
    }
}
