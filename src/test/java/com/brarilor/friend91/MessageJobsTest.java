/*
 * Drives the messaging screens end to end under Robolectric against the test server: the inbox tab
 * and the standalone inbox, chat (text, faces, pictures, contact and accost attachments, pushes),
 * system message lists, the card detail screen and its menu, the card holder, notes and reports,
 * and the full-screen image viewer. Most tests begin with twoUsers, which leaves 小明 signed in and
 * keeps 小红's uid and hashcode so that asPeer can act as her. The other helpers query the server as
 * 小明, wait for list adapters to fill, and pop the intents that activities start. Assertions check
 * both what the views show and what the server then returns.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.Utils;
import com.brarilor.friend91.utils.data.SPHelper;
import com.draberia.ScaleView.ui.NoCropImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Inbox, chat, system messages, user card, card holder, notes and reports, image viewer. */
public class MessageJobsTest extends AppTestBase {
    /**
     * Both hold the uids that signUp returns. peer is also parsed with Integer.valueOf for the int
     * carduid extras, so it must be numeric.
     */
    private String peer, me;
    /**
     * Filled right after 小红 signs up. The later signUp for 小明 replaces the stored session, so this
     * map is the only copy of her credentials.
     */
    private final Map<String, String> peerSession = new HashMap<>();

    /** Registers 小红 (the peer, a woman), then 小明, who stays signed in with a location. */
    private void twoUsers() throws Exception {
        // gender is read by signUp. It is "0" for 小红, which the card test checks through
        // icon_female and the accost test through getAccostString(false, ...).
        gender = "0";
        peer = signUp("13800000002", "secret", "小红", "1992-03-08 10:00");
        // Switched back before 小明 signs up, so he is registered as "1".
        gender = "1";
        peerSession.put("uid", peer);
        // This must be read before the second signUp, which overwrites the stored hashcode with
        // 小明's.
        peerSession.put("hashcode", SPHelper.GetValueByKey(app, "hashcode"));
        me = signUp("13800000001", "secret", "小明", "1990-05-01 08:00");
        // the location fix a device has (the mood tab of the main screen needs it)
        SPHelper.GetEdit(app).putString("latitude", "39.9042").putString("longitude", "116.4074").commit();
    }

    /**
     * Pairs consecutive arguments as key and value: map("a","1","b","2") gives {a=1, b=2}. A
     * repeated key keeps its last value, no arguments give an empty map, and an odd count throws
     * on the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    private JSONObject asPeer(int group, String type, String... kv) throws Exception {
        // peerSession is applied after the caller's pairs, so its uid and hashcode win over any
        // same keys. The request then runs as 小红 even though the app's stored session belongs to
        // 小明.
        Map<String, String> m = map(kv);
        m.putAll(peerSession);
        return call(group, type, m);
    }

    /** My conversation with the peer as the server keeps it. */
    private JSONArray chatOnServer() throws Exception {
        // Runs as 小明. Tests use the array's length as the number of messages in the conversation,
        // and its indexes in send order (index 1 is the second message sent).
        return call(261, "chat", map("receiver", peer)).getJSONObject("result").getJSONArray("message");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView listOnceFilled(Activity a, int id, final int rows) throws Exception {
        final ListView list = (ListView) a.findViewById(id);
        // Requires an exact count. With rows 0 it returns as soon as an empty adapter is set,
        // which only shows the first load has finished.
        waitUntil(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private ChatActivity openChat() {
        // Each call builds and resumes a new ChatActivity. Tests that reopen a chat therefore
        // reload it from the server.
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("receiverId", peer)).setup().get();
    }

    private CardDetailActivity openCard() throws Exception {
        // carduid goes as an int extra, unlike receiverId, which is a string. Waiting for the name
        // ensures the profile load has finished before any menu use.
        final CardDetailActivity card = Robolectric.buildActivity(CardDetailActivity.class,
                new Intent().putExtra("carduid", Integer.valueOf(peer))).setup().get();
        waitUntil("card shown", () -> text(card, R.id.txtName).equals("小红"));
        return card;
    }

    /** Opens the card's menu from the title bar and taps item pos. */
    private void menu(CardDetailActivity card, int pos) {
        // Taps the title-bar button and then an item of the popup it shows, passing pos as both
        // position and id. As the tests use it, 0 opens a chat and 1 collects the card, or toasts
        // when it is already collected. 2 opens the note, or toasts when the card is not
        // collected. 3 blacklists and 4 opens a report.
        card.findViewById(R.id.btnCard).performClick();
        PopupWindow win = shadowOf(card.getApplication()).getLatestPopupWindow();
        ((ListView) win.getContentView().findViewById(R.id.LV_columns)).performItemClick(null, pos, pos);
    }

    private static String started(Activity a, String extra) {
        // getNextStartedActivity removes the intent it returns, so each call reads the next one. A
        // call with none pending ends in a NullPointerException.
        return shadowOf(a).getNextStartedActivity().getStringExtra(extra);
    }

    @Test
    public void inboxListsChatsAndNoticesOpensThemAndReloads() throws Exception {
        twoUsers();
        // 小红 writes first, so the inbox opens with one row holding one unread message.
        asPeer(261, "addusermsg", "receiver", me, "message", "你好");
        ContActivity cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        cont.findViewById(R.id.btnMsg).performClick();
        // The tag is the one FragmentPagerAdapter gives page 3 of the pager. The page's view
        // exists only after that page has been created.
        waitUntil("inbox tab", () -> cont.getCurIndex() == 3 && cont.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpContent + ":3").getView() != null);
        View page = cont.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":3").getView();
        // Embedded in ContActivity, the inbox page hides its own title bar.
        assertEquals(View.GONE, page.findViewById(R.id.mainTitle).getVisibility());
        final ListView list = (ListView) page.findViewById(R.id.lvListRecent);
        // The click listener is set together with the data, so its presence marks the first load
        // as done.
        waitUntil("chat row", () -> list.getAdapter() != null && list.getOnItemClickListener() != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红|你好|1", text(row, R.id.txtSenderName) + "|" + text(row, R.id.txtContent) + "|" + text(row, R.id.txtNoReadNums));

        // The row opens the chat with startActivityForResult, so returning a result later triggers
        // a reload.
        list.performItemClick(row, 0, 0);
        IntentForResult chat = shadowOf(cont).getNextStartedActivityForResult();
        assertEquals(ContActivity.MSG_CHAT_REQUEST_CODE, chat.requestCode);
        assertEquals(peer, chat.intent.getStringExtra("receiverId"));
        // a comment on my mood arrives while I chat; coming back reloads the list
        String mood = call(260, "pour", map("content", "今天好开心")).getString("result");
        asPeer(260, "addcomment", "mid", mood, "intro", "真好", "refval", "null");
        shadowOf(cont).receiveResult(chat.intent, Activity.RESULT_OK, null);
        Thread.sleep(1000); // the reload is answered while the UI thread is busy
        assertEquals(1, list.getAdapter().getCount()); // the shown rows change on the UI thread only
        // The notice sorts above the chat row, so index 0 becomes the notice.
        waitUntil("notice row", () -> list.getAdapter().getCount() == 2);
        assertEquals("星语", text(list.getAdapter().getView(0, null, list), R.id.txtSenderName));
        list.performItemClick(null, 0, 0);
        IntentForResult detail = shadowOf(cont).getNextStartedActivityForResult();
        assertEquals(ContActivity.MSG_PORTAL_DETAIL_REQUEST_CODE, detail.requestCode);
        // The notice row hands the type 7 and its title to the detail screen, the same extras the
        // comments test below builds by hand.
        assertEquals(7, detail.intent.getIntExtra("msgtype", -1));
        assertEquals("星语", detail.intent.getStringExtra("title"));
        // a pushed chat message reloads the list as well
        asPeer(261, "addusermsg", "receiver", me, "message", "在吗");
        // A type 0 push with empty attrs only triggers an inbox reload. The unread count then goes
        // from 1 to 2 (你好 and 在吗), because the chat started earlier was never actually shown.
        app.sendBroadcast(new Intent("com.brarilor.f91.android.service.push.signal").putExtra("title", "小红")
                .putExtra("content", "在吗").putExtra("customContent", "{\"type\":0,\"attrs\":{}}"));
        waitUntil("pushed message shown", () -> text(list.getAdapter().getView(0, null, list), R.id.txtContent).equals("在吗"));
        assertEquals("2", text(list.getAdapter().getView(0, null, list), R.id.txtNoReadNums));
    }

    @Test
    public void inboxScreenOfItsOwnOpensTheChat() throws Exception {
        twoUsers();
        asPeer(261, "addusermsg", "receiver", me, "message", "你好");
        // Unlike the tab, the standalone inbox starts the chat with a plain startActivity, which
        // started() reads.
        MsgPortalActivity portal = Robolectric.buildActivity(MsgPortalActivity.class).setup().get();
        ListView list = listOnceFilled(portal, R.id.lvListRecent, 1);
        assertEquals("小红", text(list.getAdapter().getView(0, null, list), R.id.txtSenderName));
        list.performItemClick(null, 0, 0);
        assertEquals(peer, started(portal, "receiverId"));
    }

    @Test
    public void chatLoadsMarksReadAndSendsTextAndFaces() throws Exception {
        twoUsers();
        asPeer(261, "addusermsg", "receiver", me, "message", "你好");
        // Choosing the first font stores font1.ttf under fontCache. Chat bubbles then use that
        // family, as the later typeface check shows.
        FontActivity fonts = Robolectric.buildActivity(FontActivity.class).setup().get(); // a chat font
        ListView fontList = listOnceFilled(fonts, R.id.lvBacklist, 1);
        fontList.performItemClick(fontList.getAdapter().getView(0, null, fontList), 0, 0);
        waitUntil("font chosen", () -> SPHelper.GetValueByKey(app, "fontCache").equals("font1.ttf"));
        ChatActivity chat = openChat();
        ListView list = listOnceFilled(chat, R.id.llChat, 1);
        assertEquals("与小红聊天中", text(chat.findViewById(R.id.mainTitle), R.id.tvTitle));
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtContent);
        assertEquals("font1.ttf", shadowOf(first.getTypeface()).getFontDescription().getFamilyName());
        // Showing the conversation marks 小红's message as read on the server, so her row in
        // listrecent drops to 0 unread.
        waitUntil("marked read", () -> call(261, "listrecent", null).getJSONArray("result")
                .getJSONObject(0).getString("noReadNums").equals("0"));

        View input = chat.findViewById(R.id.chatInputView);
        ((EditText) input.findViewById(R.id.txtContent)).setText("在吗");
        input.findViewById(R.id.btnSend).performClick();
        // Both counts must reach 2: the server stores the text and the list appends its own
        // bubble.
        waitUntil("text sent", () -> chatOnServer().length() == 2 && list.getAdapter().getCount() == 2);
        assertEquals("在吗", chatOnServer().getJSONObject(1).getString("msgContent"));
        assertEquals("在吗", text(list.getAdapter().getView(1, null, list), R.id.txtContent));

        // The face grid is built on demand, hence the wait for chart_face_gv to exist.
        input.findViewById(R.id.imgEmotion).performClick();
        waitUntil("faces shown", () -> input.findViewById(R.id.chart_face_gv) != null);
        GridView faces = (GridView) input.findViewById(R.id.chart_face_gv);
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        input.findViewById(R.id.btnSend).performClick();
        waitUntil("face sent", () -> chatOnServer().length() == 3 && list.getAdapter().getCount() == 3);
        // A face is sent as a tag in the text. The bubble renders that tag as exactly one
        // ImageSpan.
        assertEquals("#[face/png/f_static_000.png]#", chatOnServer().getJSONObject(2).getString("msgContent"));
        Spanned bubble = (Spanned) ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.txtContent)).getText();
        assertEquals(1, bubble.getSpans(0, bubble.length(), ImageSpan.class).length);
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        twoUsers();
        ChatActivity chat = openChat();
        ListView list = listOnceFilled(chat, R.id.llChat, 0);
        View input = chat.findViewById(R.id.chatInputView);
        // The first tap has an empty field. If it sent anything, the server and the list would end
        // up with two entries instead of one.
        input.findViewById(R.id.btnSend).performClick();
        ((EditText) input.findViewById(R.id.txtContent)).setText("好");
        input.findViewById(R.id.btnSend).performClick();
        waitUntil("second text sent", () -> chatOnServer().length() == 1 && list.getAdapter().getCount() > 0);
        // Waiting for "more than zero" and then asserting exactly one catches a stray empty
        // bubble.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void pictureGoesAsAFileAndOpensFullScreen() throws Exception {
        twoUsers();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // A 64x48 JPEG in the cache dir stands for the file the picker returns.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ChatActivity chat = openChat();
        listOnceFilled(chat, R.id.llChat, 0);
        View input = chat.findViewById(R.id.chatInputView);
        input.findViewById(R.id.imgMore).performClick();
        ((GridView) input.findViewById(R.id.gvAtt)).performItemClick(null, 0, 0);
        waitUntil("picker started", () -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhotoFactoryActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("ori_uri", photo.getPath()));
        waitUntil("picture sent", () -> chatOnServer().length() == 1);
        String thumb = chatOnServer().getJSONObject(0).getString("picUrl");
        // The server keeps the thumbnail URL. The full-size URL is the same string with
        // "thumbnail_" removed, as checked at the end of this test.
        assertTrue(thumb, thumb.contains("thumbnail_"));

        ChatActivity again = openChat();
        ListView list = listOnceFilled(again, R.id.llChat, 1);
        View bubble = list.getAdapter().getView(0, null, list).findViewById(R.id.txtContent);
        // The bubble gets its click listener only once the picture has loaded.
        waitUntil("picture loaded", bubble::hasOnClickListeners);
        bubble.performClick();
        Intent full = shadowOf(again).getNextStartedActivity();
        assertEquals(thumb.replace("thumbnail_", ""), full.getStringArrayExtra("pics")[0]);
    }

    @Test
    public void attachmentSendsMyWeChatIdAfterConfirming() throws Exception {
        twoUsers();
        // 小明's WeChat name is stored as xm_wx, so attachment item 2 sends "我的微信是：xm_wx" after
        // confirmation.
        call(262, "setcontact", map("wXName", "xm_wx", "Qq", "10001", "iMobile", ""));
        ChatActivity chat = openChat();
        View input = chat.findViewById(R.id.chatInputView);
        // The attachment actions read 小明's profile from usrInfo, so they must wait until it has
        // loaded.
        waitUntil("my profile loaded", () -> ReflectionHelpers.getField(input, "usrInfo") != null);
        input.findViewById(R.id.imgMore).performClick();
        ((GridView) input.findViewById(R.id.gvAtt)).performItemClick(null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("sent", () -> chatOnServer().length() == 1);
        assertEquals("我的微信是：xm_wx", chatOnServer().getJSONObject(0).getString("msgContent"));
        input.findViewById(R.id.imgMore).performClick();
        ((GridView) input.findViewById(R.id.gvAtt)).performItemClick(null, 4, 4); // 搭讪
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("accost sent", () -> chatOnServer().length() == 2);
        UserInfo u = ReflectionHelpers.getField(input, "usrInfo");
        Set<String> toAWoman = new HashSet<>(); // 小红 is a woman
        // The accost text is drawn at random. 300 draws with the same inputs (a female receiver,
        // birth year 1990 and 小明's constellation) collect the texts that could have been sent.
        for (int i = 0; i < 300; i++)
            toAWoman.add(Utils.getAccostString(false, u.getBirthday().substring(0, 4), u.getConstellation()));
        assertTrue(toAWoman.contains(chatOnServer().getJSONObject(1).getString("msgContent")));
    }

    @Test
    public void aPushedChatMessageJoinsOnlyItsOwnConversation() throws Exception {
        // 小刚 signs up first, and his session is copied before twoUsers replaces it.
        signUp("13800000003", "secret", "小刚", "1993-01-01 10:00");
        Map<String, String> other = map("uid", SPHelper.GetValueByKey(app, "uid"), "hashcode", SPHelper.GetValueByKey(app, "hashcode"));
        twoUsers();
        asPeer(261, "addusermsg", "receiver", me, "message", "你好");
        ChatActivity chat = openChat();
        ListView list = listOnceFilled(chat, R.id.llChat, 1);
        other.putAll(map("receiver", me, "message", "在吗"));
        call(261, "addusermsg", other);
        asPeer(261, "addusermsg", "receiver", me, "message", "晚上好");
        // Each push is built from the server's conversation with one sender, trimmed to its newest
        // message, and titled with that sender's name.
        for (String sender : new String[]{other.get("uid"), peer}) { // each push holds the sender's new message
            JSONObject result = call(261, "chat", map("receiver", sender)).getJSONObject("result");
            JSONArray all = result.getJSONArray("message");
            result.put("message", new JSONArray().put(all.get(all.length() - 1)));
            app.sendBroadcast(new Intent("com.brarilor.f91.android.service.push.signal")
                    .putExtra("title", result.getString("senderName")).putExtra("customContent",
                    new JSONObject().put("type", 0).put("attrs", new JSONObject().put("result", result)).toString()));
        }
        waitUntil("the partner's message", () -> list.getAdapter().getCount() > 1 && text(list.getAdapter().getView(1, null, list), R.id.txtContent).equals("晚上好"));
        // Only 小红's push joins this chat, giving 你好 plus 晚上好, which is 2 rows.
        assertEquals(2, list.getAdapter().getCount()); // 小刚's message stays for the inbox
    }

    @Test
    public void fateRowOpensTheResultAndPeerRowTheCard() throws Exception {
        twoUsers();
        // The fate request with 小红 adds a fate row ahead of her message, so the chat holds 2 rows.
        call(259, "fate", map("touserid", peer));
        asPeer(261, "addusermsg", "receiver", me, "message", "你好");
        ChatActivity chat = openChat();
        ListView list = listOnceFilled(chat, R.id.llChat, 2);
        View index = list.getAdapter().getView(0, null, list).findViewById(R.id.gvIndex);
        // The fate row reacts to an ACTION_UP on its grid, not to a click. It starts
        // FateResultActivity with toUserId set to 小红.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent fate = shadowOf(chat).getNextStartedActivity();
        assertEquals(FateResultActivity.class.getName(), fate.getComponent().getClassName());
        assertEquals(peer, fate.getStringExtra("toUserId"));
        // Row 1 is 小红's message, and tapping it opens her card with an int carduid.
        list.performItemClick(null, 1, 1);
        assertEquals((int) Integer.valueOf(peer), shadowOf(chat).getNextStartedActivity().getIntExtra("carduid", -1));
    }

    @Test
    public void systemMessagesAreMarkedReadAndOpenTheCardOrTheMood() throws Exception {
        twoUsers();
        // 小红's sightsupport with astype 1 produces a type 3 system message that reads "小红 喜欢了你".
        asPeer(258, "sightsupport", "astype", "1", "receiveid", me);
        MsgPortalDetailActivity sight = Robolectric.buildActivity(MsgPortalDetailActivity.class,
                new Intent().putExtra("msgtype", 3).putExtra("title", "一见钟情消息")).setup().get();
        ListView list = listOnceFilled(sight, R.id.lvPortalDetail, 1);
        assertEquals("一见钟情消息", text(sight.findViewById(R.id.mainTitle), R.id.tvTitle));
        assertEquals("小红 喜欢了你", text(list.getAdapter().getView(0, null, list), R.id.txtContent));
        // Showing the type 3 list marks it read on the server, so row 0 of listrecent reaches 0
        // unread.
        waitUntil("marked read", () -> call(261, "listrecent", null).getJSONArray("result")
                .getJSONObject(0).getString("noReadNums").equals("0"));
        list.performItemClick(null, 0, 0);
        assertEquals((int) Integer.valueOf(peer), shadowOf(sight).getNextStartedActivity().getIntExtra("carduid", -1));

        String mood = call(260, "pour", map("content", "今天好开心")).getString("result");
        asPeer(260, "addcomment", "mid", mood, "intro", "真好", "refval", "null");
        // Type 7 rows hold comments on 小明's moods. Tapping one opens MindDetailActivity with the
        // mood's id.
        MsgPortalDetailActivity comments = Robolectric.buildActivity(MsgPortalDetailActivity.class,
                new Intent().putExtra("msgtype", 7).putExtra("title", "星语")).setup().get();
        listOnceFilled(comments, R.id.lvPortalDetail, 1).performItemClick(null, 0, 0);
        Intent mind = shadowOf(comments).getNextStartedActivity();
        assertEquals(MindDetailActivity.class.getName(), mind.getComponent().getClassName());
        assertEquals(mood, mind.getStringExtra("userMindId"));
    }

    @Test
    public void cardShowsTheProfileAndItsMenuActs() throws Exception {
        twoUsers();
        asPeer(262, "settend", "city", "", "sex", "0", "stime", "20", "etime", "30"); // she looks for women
        asPeer(262, "settags", "tags", "摄影,旅行");
        // addr and sigstatus appear on the card as the address and the introduction.
        asPeer(262, "setfriend", "addr", "上海", "sigstatus", "爱笑", "iword", "");
        File photo = new File(app.getCacheDir(), "album.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Map<String, String> p = ResUtil.getParams(app);
        p.putAll(peerSession);
        // The upload goes straight through HttpHelper, with 小红's session laid over the app's
        // default params, so the photo lands in her album. The album then holds 1 picture.
        HttpHelper.post(ResUtil.getReqUrl(262, "adduserphoto"), p, Collections.singletonMap("normal.jpg", photo));

        CardDetailActivity card = openCard();
        assertEquals("上海|家乡: 北京|爱笑|摄影", text(card, R.id.txtAddress) + "|" + text(card, R.id.txtHometown)
                + "|" + text(card, R.id.txtIntroduction) + "|" + text(card, R.id.tvLabelOne));
        assertTrue(text(card, R.id.txtDate).startsWith("1992-03-08 10:00 太阳"));
        assertEquals(R.drawable.icon_female, shadowOf(((ImageView) card.findViewById(R.id.imgSex)).getDrawable()).getCreatedFromResId());
        card.findViewById(R.id.llAlbum).performClick();
        assertEquals(1, shadowOf(card).getNextStartedActivity().getStringArrayExtra("pics").length);

        menu(card, 0);
        assertEquals(peer, started(card, "receiverId"));
        // The note item needs a collected card, so on an uncollected card it only toasts.
        menu(card, 2);
        waitForToast("请先收藏名片");
        menu(card, 1);
        assertEquals("0", started(card, "pos"));
        menu(card, 4);
        assertEquals("3", started(card, "pos"));
        // Blacklisting closes the card, so it comes last. The server then reports isAddBlackList
        // as "1".
        menu(card, 3);
        waitForToast("用户已被拉黑");
        assertTrue(card.isFinishing());
        assertEquals("1", call(261, "carddetail", map("carduid", peer)).getJSONObject("result").getString("isAddBlackList"));
    }

    @Test
    public void cardHolderFromTheInboxTitleOpensACard() throws Exception {
        twoUsers();
        // Collected with an empty title and note, the holder row still shows 小红's name as its
        // title.
        call(261, "addcardholder", map("ownerid", peer, "title", "", "note", ""));
        ContActivity cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        cont.findViewById(R.id.btnMsg).performClick();
        waitUntil("inbox tab", () -> cont.getCurIndex() == 3);
        // On the inbox tab, the title bar's btThers button starts the card holder for a result.
        // The test builds that activity from the same intent.
        cont.findViewById(R.id.mainTitle).findViewById(R.id.btThers).performClick();
        IntentForResult open = shadowOf(cont).getNextStartedActivityForResult();
        CardHolderActivity holder = Robolectric.buildActivity(CardHolderActivity.class, open.intent).setup().get();
        ListView list = listOnceFilled(holder, R.id.lvCardholder, 1);
        assertEquals("小红", text(list.getAdapter().getView(0, null, list), R.id.txtTitle));
        list.performItemClick(null, 0, 0);
        assertEquals((int) Integer.valueOf(peer), shadowOf(holder).getNextStartedActivity().getIntExtra("carduid", -1));
    }

    @Test
    public void collectWithANoteThenEditItAndReport() throws Exception {
        twoUsers();
        CardDetailActivity card = openCard();
        menu(card, 1);
        // Item 1 on an uncollected card opens RemarkActivity. Saving there collects the card, with
        // the name as the title and the entered text as the note.
        Intent toCollect = shadowOf(card).getNextStartedActivity();
        RemarkActivity collect = Robolectric.buildActivity(RemarkActivity.class, toCollect).setup().get();
        ((EditText) collect.findViewById(R.id.etEdit)).setText("同事");
        collect.findViewById(R.id.btSave).performClick();
        waitForToast("收藏名片成功");
        assertEquals(Activity.RESULT_OK, shadowOf(collect).getResultCode());
        JSONObject held = call(261, "cardholder", null).getJSONArray("result").getJSONObject(0);
        assertEquals("小红|同事", held.getString("title") + "|" + held.getString("note"));

        // Handing the result back makes the card reload its user, after which getIsAddCard is "1".
        shadowOf(card).receiveResult(toCollect, Activity.RESULT_OK, shadowOf(collect).getResultIntent());
        CardDetailActivity again = card; // reloaded: now collected
        waitUntil("card reloaded", () -> ReflectionHelpers.<SnsUser>getField(again, "user").getIsAddCard().equals("1"));
        menu(again, 1);
        waitForToast("名片已收藏");
        menu(again, 2);
        final RemarkActivity note = Robolectric.buildActivity(RemarkActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        final EditText edit = (EditText) note.findViewById(R.id.etEdit);
        // The note editor loads the saved note from the server before it can be changed.
        waitUntil("note shown", () -> edit.getText().toString().equals("同事"));
        edit.setText("老同事");
        note.findViewById(R.id.btSave).performClick();
        waitForToast("保存成功");
        assertEquals("老同事", call(261, "getcardholdernote", map("carduid", peer)).getJSONObject("result").getString("note"));

        // A report is opened directly with carduid as a string and pos "3", the same extras menu
        // item 4 starts with.
        RemarkActivity report = Robolectric.buildActivity(RemarkActivity.class,
                new Intent().putExtra("carduid", peer).putExtra("pos", "3")).setup().get();
        ((EditText) report.findViewById(R.id.etEdit)).setText("骚扰");
        report.findViewById(R.id.btSave).performClick();
        waitForToast("举报成功");
    }

    @Test
    public void imagesPageFullScreen() throws Exception {
        // Three pictures from the test server, opened at pos 1. The indicator is one-based, so it
        // reads "2 / 3".
        String[] pics = {server.baseUrl() + "Files/sys/startup1.png", server.baseUrl() + "Files/sys/startup2.png",
                server.baseUrl() + "Files/sys/startup3.png"};
        ImageActivity images = Robolectric.buildActivity(ImageActivity.class,
                new Intent().putExtra("pics", pics).putExtra("pos", 1)).setup().get();
        final ViewGroup pager = (ViewGroup) images.findViewById(R.id.view_pager);
        assertEquals("2 / 3", text(images, R.id.txtIndicator));
        // The page's image loads asynchronously, so the wait is for its drawable.
        waitUntil("picture shown", () -> pager.getChildCount() > 0
                && ((NoCropImageView) pager.getChildAt(0)).getDrawable() != null);
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(2);
        assertEquals("3 / 3", text(images, R.id.txtIndicator));
        images.findViewById(R.id.imgBack).performClick();
        assertTrue(images.isFinishing());
    }
}
