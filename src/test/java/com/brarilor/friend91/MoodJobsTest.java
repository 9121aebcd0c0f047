/*
 * Drives the mood screens end to end against the test server. Two accounts are set up so that one
 * posts and the other browses. Each test opens an activity through Robolectric, taps its views,
 * and checks both the bound rows and what the server's list calls return. Helpers post moods and
 * comments straight over HTTP as the app would, so a screen opens onto known data. Most lists here
 * put a header row and a footer row around their data, so a count is the data plus two. The list
 * field is shared: openFeed and openDetail set it, and row and the waits read it.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilor.friend91.model.MindInfo;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.utils.BBLocation;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mood feed: browse, like, read, comment, recommended moods, post, my moods, share. */
public class MoodJobsTest extends AppTestBase {
    /**
     * Uids that signUp returned for the two accounts. The detail and chat intents are checked
     * against poster.
     */
    private String poster, viewer;
    /**
     * The poster's uid and hashcode, filled by twoUsers. They let comment send as the poster after
     * the viewer has become the app's session.
     */
    private final Map<String, String> posterSession = new HashMap<>();
    /**
     * Refers to the screen opened last, since both openFeed and openDetail overwrite it.
     */
    private ListView list;

    /**
     * WXAPIFactory keeps these as static fields, which outlive a single test. They are cleared
     * after every test because shareSendsTheLinkToTheTimeline sets them.
     */
    @After
    public void resetWeChat() {
        WXAPIFactory.wxAppInstalled = false;
        WXAPIFactory.lastReq = null;
    }

    /** What locService stores: the place and position common params carry. */
    private void locate(String addr, String lat, String lng) {
        // BBLocation is given lng before lat, the reverse of this method's parameter order. The
        // separate latitude and longitude keys are the ones the heart test removes to mimic a
        // missing fix.
        SPHelper.GetEdit(app).putString("location", new BBLocation(addr, lng, lat).toStringEx())
                .putString("latitude", lat).putString("longitude", lng).commit();
    }

    /** Posts a mood as the current user the way AddMoodActivity does (pourx, a picture as body). */
    private String postMood(String text) throws Exception {
        // Starts from the app's common params, so the mood goes out under whichever account signed
        // up last.
        Map<String, String> m = ResUtil.getParams(app);
        m.put("content", ResUtil.UrlEncode(text));
        // A blank 16x16 ARGB_8888 bitmap is sent as the picture body, and the reply's result field
        // is returned.
        return new JSONObject(HttpHelper.RequestResult(ResUtil.getReqUrl(260, "pourx"),
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888), m)).getString("result");
    }

    private JSONObject comment(String mid, String intro, String refval) throws Exception {
        // With an empty map, only mid, intro and refval are put here.
        // replyQuotesTheCommentItAnswers shows such comments as the current user's own.
        return comment(mid, intro, refval, new HashMap<>());
    }

    /** A comment sent with the given session (the poster's), while the app keeps its own. */
    private JSONObject comment(String mid, String intro, String refval, Map<String, String> m) throws Exception {
        // Copied first, so adding mid, intro and refval never changes the shared posterSession
        // map.
        m = new HashMap<>(m);
        m.put("mid", mid);
        m.put("intro", ResUtil.UrlEncode(intro));
        // refval is the string null for a top-level comment. To make a reply, it is the result of
        // an earlier comment, as recommendedMoodsLikeAndOpenTheVideoLink does.
        m.put("refval", refval);
        return call(260, "addcomment", m);
    }

    /** 小红 in Shenzhen posts n moods, then 小明 in Beijing becomes the session. */
    private void twoUsers(int moods) throws Exception {
        // Order matters here. The poster signs up and is located first, so its moods carry the
        // Shenzhen place. The viewer signs up last, so it is the session the screens open under.
        poster = signUp("13800000011", "secret", "小红", "1992-03-15 10:00");
        locate("广东省深圳市南山区", "22.54", "113.93");
        for (int i = 1; i <= moods; i++)
            postMood("心情" + i);
        posterSession.put("uid", poster);
        // Read here, while the poster's sign-up is still the latest one stored.
        posterSession.put("hashcode", SPHelper.GetValueByKey(app, "hashcode"));
        viewer = signUp("13800000012", "secret", "小明", "1990-05-01 08:00");
        // Placing the viewer in another city gives feed rows a distance after the address.
        locate("北京市东城区", "39.9042", "116.4074");
    }

    private JSONArray list(String type) throws Exception {
        Map<String, String> m = new HashMap<>();
        m.put("destpage", "1");
        m.put("pagesize", "20");
        // mypour goes to 262 and every other list type to 260. One page of 20 covers every list
        // these tests read, since each holds fewer items.
        return call(type.equals("mypour") ? 262 : 260, type, m).getJSONArray("result");
    }

    /** Tab 0 of the main screen once its list holds n rows. */
    private ContActivity openFeed(final int n) throws Exception {
        // setup runs the full create-start-resume cycle, so the pager and its fragments are built
        // before the wait.
        final ContActivity cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        waitUntil(n + " moods in the feed", () -> {
            // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so
            // position 0 here is the first tab.
            android.support.v4.app.Fragment f = cont.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vpContent + ":0");
            // On early polls the fragment or its view may not exist yet, so list stays null until
            // they do.
            list = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lvTitle);
            // The count is n moods plus the header and footer rows. For 12 moods the wait ends at
            // 14 rows.
            return list != null && list.getAdapter().getCount() == n + 2;
        });
        return cont;
    }

    /** A view of list position pos (headers and footer included) as the list's adapter binds it. */
    private View row(ListView lv, int pos) {
        // A null convertView makes the adapter inflate and bind a fresh row, so a row read after a
        // change reflects the latest data.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps item of the long-press menu just shown. */
    private static void menuChoice(int item) {
        // The view argument is null, and position and id both get the item index.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
    }

    @Test
    public void feedShowsEveryMoodAcrossPagesWithTheRecommendedHeader() throws Exception {
        twoUsers(12);
        ContActivity cont = openFeed(12); // page 1 (10) and the load-more page 2 (2)
        // Row 0 is the header and holds the recommended topic, ahead of any mood.
        assertEquals("今日话题：你相信星座配对吗？来评论区聊聊吧。", text(row(list, 0), R.id.txtTitle));
        View first = row(list, 1);
        // Moods run newest first: row 1 holds the twelfth mood, row 12 the first, and row 13 is
        // the footer.
        assertEquals("心情12", text(first, R.id.txtTitle));
        assertEquals("小红", text(first, R.id.tvName));
        // The viewer is in Beijing, so the poster's city and district are followed by a space and
        // a distance. The assertion message shows the whole text if the check fails.
        assertTrue(text(first, R.id.tvAddress), text(first, R.id.tvAddress).startsWith("深圳市南山区 "));
        assertEquals("心情1", text(row(list, 12), R.id.txtTitle));
        // The picture opens the detail screen for the poster, and the message count opens a chat
        // with the poster. getNextStartedActivity consumes each intent, so the two are checked in
        // click order.
        first.findViewById(R.id.ivPic).performClick();
        Intent detail = shadowOf(cont).getNextStartedActivity();
        assertEquals(MindDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(poster, detail.getStringExtra("usersID"));
        first.findViewById(R.id.tvMsgNums).performClick();
        assertEquals(poster, shadowOf(cont).getNextStartedActivity().getStringExtra("receiverId"));
    }

    @Test
    public void heartInTheFeedLikesTheMoodWithOrWithoutALocation() throws Exception {
        twoUsers(1);
        SPHelper.GetEdit(app).remove("latitude").remove("longitude").commit(); // no location fix yet
        ContActivity cont = openFeed(1);
        assertEquals("深圳市南山区", text(row(list, 1), R.id.tvAddress)); // no distance
        // In the feed the heart sits on tvCommentNums. The like is stored in the background, so
        // the test polls the server list until interestNums reads 1.
        row(list, 1).findViewById(R.id.tvCommentNums).performClick();
        waitUntil("like stored", () -> list("list").getJSONObject(0).getString("interestNums").equals("1"));
        assertEquals("1", list("list").getJSONObject(0).getString("isInterestRecord"));
        TextView again = (TextView) row(list, 1).findViewById(R.id.tvCommentNums); // bound anew
        // Compound drawable index 2 is the right-hand one. A row bound after the like must show
        // the red heart.
        assertEquals(R.drawable.icon_praise_red, shadowOf(again.getCompoundDrawables()[2]).getCreatedFromResId());
        cont.findViewById(R.id.btnAccount).performClick(); // tab 4 asks for the luck without a place
        // The luck text must still arrive even though latitude and longitude were removed above.
        waitUntil("luck shown", () -> ((TextView) cont.findViewById(R.id.txtIndexDesc)).getText().toString().contains("幸运方位"));
    }

    /** The detail screen as a feed row opens it. */
    private MindDetailActivity openDetail(String mid) throws Exception {
        Intent intent = new Intent(app, MindDetailActivity.class).putExtra("userMindId", mid);
        final MindDetailActivity a = Robolectric.buildActivity(MindDetailActivity.class, intent).setup().get();
        // The comment list's adapter is null until the first load ends, which is why the waits
        // check it for null.
        list = (ListView) a.findViewById(R.id.lvComment);
        return a;
    }

    @Test
    public void detailShowsTheMoodItsCommentsAndHeaderButtons() throws Exception {
        twoUsers(1);
        // Takes the id of the only mood from the server rather than from a screen.
        String mid = list("list").getJSONObject(0).getString("userMindId");
        comment(mid, "好美", "null");
        final MindDetailActivity a = openDetail(mid);
        // Header, one comment and footer make 3 rows.
        waitUntil("comment row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View header = row(list, 0);
        // The header shows the full stored address, while the feed row starts at the city.
        assertEquals("广东省深圳市南山区", text(header, R.id.txtAddr));
        assertEquals("心情1", text(header, R.id.txtTitle));
        assertEquals("好美", text(row(list, 1), R.id.txtIntro));
        // Shown because the mood belongs to another account. myMoodsOpenOwnMoodAndDeleteOne checks
        // that it is gone on one's own mood.
        assertEquals(View.VISIBLE, header.findViewById(R.id.imgMsg).getVisibility());
        header.findViewById(R.id.imgMsg).performClick();
        assertEquals(poster, shadowOf(a).getNextStartedActivity().getStringExtra("receiverId"));
        header.findViewById(R.id.imgShare).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreCommentsLoadPageByPage() throws Exception {
        twoUsers(1);
        String mid = list("list").getJSONObject(0).getString("userMindId");
        // 29 comments load as pages of 10, 10 and 9.
        for (int i = 1; i <= 29; i++)
            comment(mid, "评论" + i, "null");
        final MindDetailActivity a = openDetail(mid);
        // After each page the list holds that many comments plus header and footer. isLoading must
        // also be false, so "more" is tapped only once the previous load has ended.
        for (final int rows : new int[]{10, 20, 29}) {
            waitUntil(rows + " comments", () -> list.getAdapter() != null
                    && list.getAdapter().getCount() == rows + 2 && !a.isLoading);
            if (rows < 29)
                row(list, rows + 1).findViewById(R.id.txtMore).performClick(); // the footer's "more"
        }
        assertEquals(View.INVISIBLE, row(list, 30).getVisibility()); // the last page: no "more"
        sendComment(a, "评论30"); // the last page loads again, now with the new comment
        // 30 comments plus header and footer make 32 rows. The 29th comment stays at row 29 and
        // the new one follows at row 30.
        waitUntil("the new comment", () -> list.getAdapter().getCount() == 32);
        assertEquals("评论29", text(row(list, 29), R.id.txtIntro));
        assertEquals("评论30", text(row(list, 30), R.id.txtIntro));
        assertEquals(View.VISIBLE, row(list, 31).getVisibility()); // a full page again: more may follow
    }

    private static void sendComment(Activity screen, String text) {
        View input = screen.findViewById(R.id.commentInputView);
        input.findViewById(R.id.txtContent).performClick(); // the text box tapped: scrolls to the end
        ((EditText) input.findViewById(R.id.txtContent)).setText(text);
        input.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void detailWhoseMoodCannotLoadTakesInputAndShowsTheCommentError() throws Exception {
        twoUsers(0);
        // Five ways to open a screen with no mood to show: an id the server lacks, id 0 with
        // noData false, no id at all, and the recommended screen with id 0 or with no extras.
        Intent gone = new Intent(app, MindDetailActivity.class).putExtra("userMindId", "999"); // no such mood
        Intent zero = new Intent(app, MindDetailActivity.class).putExtra("noData", false).putExtra("userMindId", "0");
        Intent noId = new Intent(app, MindDetailActivity.class).putExtra("noData", false);
        Intent recommended = new Intent(app, RecommendDetailActivity.class).putExtra("userMindId", "0");
        Intent bare = new Intent(app, RecommendDetailActivity.class);
        final Throwable[] crash = new Throwable[1]; // on a device, a throw in a load task ends the app
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Background threads that throw are recorded here instead of taking down the test run. The
        // previous handler is restored in finally, so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            for (Intent open : new Intent[]{gone, zero, noId, recommended, bare}) {
                // Cleared for every screen, so waitForToast sees this screen's toast and not an
                // earlier one's.
                ShadowToast.reset();
                Activity a = open == recommended || open == bare ? Robolectric.buildActivity(RecommendDetailActivity.class, open).setup().get()
                        : Robolectric.buildActivity(MindDetailActivity.class, open).setup().get();
                sendComment(a, "在吗");
                // Every screen must still accept the typed comment and report the failure as a
                // toast.
                waitForToast("评论失败，请稍后重试！");
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        // Proves no load or send task threw on any of the five screens.
        assertNull(crash[0]);
    }

    @Test
    public void replyQuotesTheCommentItAnswers() throws Exception {
        twoUsers(1);
        String mid = list("list").getJSONObject(0).getString("userMindId");
        // The first comment is sent with the poster's session and the second as the viewer, so the
        // list shows one of each.
        comment(mid, "第一条", "null", posterSession);
        comment(mid, "第二条", "null");
        MindDetailActivity a = openDetail(mid);
        // Header, two comments and footer make 4 rows.
        waitUntil("two comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Position 1 is the first comment, the poster's, and item 1 of the menu that opens is the
        // reply choice.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        menuChoice(1); // 回复TA
        View input = a.findViewById(R.id.commentInputView);
        ((EditText) input.findViewById(R.id.txtContent)).setText("同意");
        input.findViewById(R.id.btnSend).performClick();
        // The reply adds one row, which lands at row 3 after the two comments.
        waitUntil("reply shown", () -> list.getAdapter().getCount() == 5);
        View reply = row(list, 3);
        assertEquals("同意", text(reply, R.id.txtIntro));
        // The reply quotes its target by floor: 1楼 is the comment at row 1, and txtContent repeats
        // that comment's text.
        assertEquals("回复1楼:", text(reply, R.id.txtName));
        assertEquals("第一条", text(reply, R.id.txtContent));
        ((EditText) input.findViewById(R.id.txtContent)).setText("再说一句"); // no row chosen
        input.findViewById(R.id.btnSend).performClick();
        waitUntil("comment shown", () -> list.getAdapter().getCount() == 6);
        View plain = list.getAdapter().getView(4, reply, list); // a plain comment in the reply's recycled row
        // Binding a plain comment into the reply's old view must hide the reply block that view
        // had shown.
        assertEquals(View.GONE, plain.findViewById(R.id.llAddReply).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.txtPos).getVisibility()); // my own
        View first = list.getAdapter().getView(1, plain, list); // the poster's, recycled again
        // Recycled once more, the poster's row must show the chat icon again. Tapping its txtPos
        // opens a chat with the poster.
        assertEquals(View.VISIBLE, first.findViewById(R.id.imgChat).getVisibility());
        first.findViewById(R.id.txtPos).performClick();
        assertEquals(poster, shadowOf(a).getNextStartedActivity().getStringExtra("receiverId"));
    }

    @Test
    public void recommendedMoodsLikeAndOpenTheVideoLink() throws Exception {
        twoUsers(0);
        final RecommendMindActivity rec = Robolectric.buildActivity(RecommendMindActivity.class).setup().get();
        final ListView lv = (ListView) rec.findViewById(R.id.lvHeaderDetail);
        // The recommended list must reach 4 rows. getItem(2) is cast to MindInfo, so row 2 is a
        // mood.
        waitUntil("recommended moods", () -> lv.getAdapter().getCount() == 4);
        // The heart updates both the adapter's item and the server's count, and the test checks
        // both.
        row(lv, 2).findViewById(R.id.tvCommentNums).performClick();
        waitUntil("liked", () -> ((MindInfo) lv.getAdapter().getItem(2)).getIsInterestRecord().equals("1"));
        assertEquals("1", list("listrecommend").getJSONObject(2).getString("interestNums"));
        // The picture starts the recommended detail. That same intent is reused below, so the
        // detail opens with exactly the extras the list passed.
        row(lv, 2).findViewById(R.id.imgPic).performClick();
        Intent open = shadowOf(rec).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("mindType"));
        assertEquals("1", open.getStringExtra("isInterestRecord"));
        // first holds the result of the poster's comment. It is used as refval so that the
        // viewer's comment answers it.
        String first = comment(open.getStringExtra("userMindId"), "好看", "null", posterSession).getString("result");
        comment(open.getStringExtra("userMindId"), "同意", first);
        // Nine more make 11 comments. Page 1 shows 10, so header, 10 comments and footer give 12
        // rows.
        for (int i = 3; i <= 11; i++)
            comment(open.getStringExtra("userMindId"), "评论" + i, "null");
        final RecommendDetailActivity d = Robolectric.buildActivity(RecommendDetailActivity.class, open).setup().get();
        final ListView comments = (ListView) d.findViewById(R.id.lvComment);
        waitUntil("page 1", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 12);
        View reply = row(comments, 2);
        // Comments run oldest first: row 1 is the poster's comment, and row 2 is the reply, which
        // quotes floor 1.
        assertEquals("回复1楼:好看", text(reply, R.id.txtName) + text(reply, R.id.txtContent));
        View other = comments.getAdapter().getView(1, reply, comments); // the poster's comment, recycled
        assertEquals(View.GONE, other.findViewById(R.id.llAddReply).getVisibility());
        // The poster's comment is not the viewer's own, so txtPos stays visible even in a view
        // recycled from a reply.
        assertEquals(View.VISIBLE, other.findViewById(R.id.txtPos).getVisibility());
        row(comments, 11).findViewById(R.id.txtMore).performClick();
        // Page 2 adds the 11th comment, for 13 rows.
        waitUntil("page 2", () -> comments.getAdapter().getCount() == 13 && !d.isLoading);
        sendComment(d, "评论12");
        // Sending reloads the list, and the new comment lands at row 12 after the 11 earlier ones.
        waitUntil("the new comment", () -> comments.getAdapter().getCount() == 14);
        assertEquals("评论12", text(row(comments, 12), R.id.txtIntro));
        // imgVideo in the header opens the linkUrl extra in an ACTION_VIEW intent, and that
        // address points at the test server.
        row(comments, 0).findViewById(R.id.imgVideo).performClick();
        Intent browser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(open.getStringExtra("linkUrl"), browser.getDataString());
        assertTrue(browser.getDataString().startsWith(server.baseUrl()));
    }

    @Test
    public void postedMoodIsUploadedWithTheBackgroundAndListed() throws Exception {
        twoUsers(0);
        ContActivity cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        cont.findViewById(R.id.btThers).performClick(); // the title bar's "+"
        // Started for a result, which the end of the test hands back to the main screen.
        Intent start = shadowOf(cont).getNextStartedActivityForResult().intent;
        final AddMoodActivity add = Robolectric.buildActivity(AddMoodActivity.class, start).setup().get();
        // Waits until the default background image is set before typing and publishing.
        waitUntil("system background", () -> ((ImageView) add.findViewById(R.id.imgBg)).getDrawable() != null);
        ((EditText) add.findViewById(R.id.commentInputView).findViewById(R.id.txtContent)).setText("今天很开心");
        add.findViewById(R.id.txtNoMap).performClick(); // 发布
        // The screen finishes once the post has gone through.
        waitUntil("posted", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The upload dialog is still the latest dialog after the screen finishes, so its image can
        // be read.
        ImageView shown = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgUpload);
        assertNotNull(shown.getDrawable()); // the upload dialog showed the crop
        JSONObject mine = list("mypour").getJSONObject(0);
        assertEquals("今天很开心", mine.getString("title"));
        // The server stored a thumbnail for the uploaded picture. The mood appears both in the
        // account's own list and in the main list.
        assertTrue(mine.getString("pic").contains("thumbnail_"));
        assertEquals("今天很开心", list("list").getJSONObject(0).getString("title"));
        // Handing RESULT_OK back makes the main screen open the account's own moods.
        shadowOf(cont).receiveResult(start, Activity.RESULT_OK, null);
        assertEquals(MyMoodActivity.class.getName(), shadowOf(cont).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyMoodIsNotPosted() throws Exception {
        twoUsers(0);
        // Publishing with no text only shows a toast, and the account's own list stays empty.
        AddMoodActivity add = Robolectric.buildActivity(AddMoodActivity.class).setup().get();
        add.findViewById(R.id.txtNoMap).performClick();
        waitForToast("暂无内容,请输入内容");
        assertEquals(0, list("mypour").length());
    }

    @Test
    public void myMoodsOpenOwnMoodAndDeleteOne() throws Exception {
        twoUsers(0);
        // Posted in this order, so the newer mood is row 0 and the older one row 1. One extra row
        // brings the count to 3.
        postMood("旧的");
        postMood("新的");
        final MyMoodActivity my = Robolectric.buildActivity(MyMoodActivity.class).setup().get();
        final ListView lv = (ListView) my.findViewById(R.id.lvMind);
        waitUntil("my moods", () -> lv.getAdapter().getCount() == 3);
        assertEquals("新的", text(row(lv, 0), R.id.txtMind));
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent open = shadowOf(my).getNextStartedActivity();
        MindDetailActivity own = Robolectric.buildActivity(MindDetailActivity.class, open).setup().get();
        final ListView detail = (ListView) own.findViewById(R.id.lvComment);
        waitUntil("own mood", () -> detail.getAdapter() != null);
        // The message button is hidden on one's own mood.
        assertEquals(View.GONE, row(detail, 0).findViewById(R.id.imgMsg).getVisibility());
        // Long-pressing row 1 picks the older mood, and menu item 0 deletes it. One mood and 2
        // rows remain.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        menuChoice(0); // 删除该记录
        waitUntil("deleted", () -> lv.getAdapter().getCount() == 2);
        assertEquals("新的", list("mypour").getJSONObject(0).getString("title"));
        assertEquals(1, list("mypour").length());
    }

    @Test
    public void shareSendsTheLinkToTheTimeline() throws Exception {
        // With the client reported as installed, sharing goes through WXAPIFactory, which keeps
        // the last request in lastReq.
        WXAPIFactory.wxAppInstalled = true;
        final ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // Waits until txtShare has a click listener before tapping it.
        waitUntil("share screen", () -> share.findViewById(R.id.txtShare).hasOnClickListeners());
        ((EditText) share.findViewById(R.id.txtShareContent)).setText("一起来看星语");
        share.findViewById(R.id.txtShare).performClick();
        // btnMoment in the share dialog sends to the timeline scene, as the asserted scene shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMoment).performClick();
        waitUntil("sent to WeChat", () -> WXAPIFactory.lastReq != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("一起来看星语", req.message.description);
        // The thumbnail is not empty.
        assertTrue(req.message.thumbData.length > 0); // the launcher icon
    }
}
