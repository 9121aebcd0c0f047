/*
 * Robolectric tests cover the fate tools against the test server: the user's own QR code and
 * scanning another's, fate results with their four indexes, the evaluation screen, invites by
 * WeChat or SMS, daily, weekly and monthly luck, and the decision picker. Each test signs users up
 * with user(), which also stores the avatar URL and a position, and the last user signed up is the
 * one the app sees. openTab builds ContActivity and keeps it in cont so started activities can be
 * read from it. Scans are driven by feeding a synthetic camera frame built by frameOf, and results
 * are handed back with receiveResult.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilor.friend91.model.FateInfo;
import com.brarilor.friend91.utils.data.SPHelper;
import com.draberia.qrcode.v2.activity.CaptureActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Fate tools: my QR code and scanning, fate results, invites, luck and fortune, decide. */
public class FateJobsTest extends AppTestBase {
    /**
     * Set by openTab; tests read the activities it starts from here.
     */
    private ContActivity cont;

    /**
     * WXAPIFactory's static fields would otherwise carry one test's installed flag and captured
     * request into the next.
     */
    @After
    public void resetWeChat() {
        WXAPIFactory.wxAppInstalled = false;
        WXAPIFactory.lastReq = null;
    }

    /**
     * Signs up and keeps what logging in and the location service store besides the session: the
     * avatar URL and a position (the main screen needs one). Returns the user's id.
     */
    private String user(String phone, String nickName, String birthday) throws Exception {
        String id = signUp(phone, "secret", nickName, birthday);
        // headPic is read from the server profile for the current user, and the coordinates
        // 31.2304, 121.4737 are the position the luck text reports.
        SPHelper.GetEdit(app).putString("headPic", call(262, "profile", null).getJSONObject("result")
                .getString("headPic")).putString("latitude", "31.2304").putString("longitude", "121.4737").commit();
        return id;
    }

    /** Opens the main screen and taps a bottom tab; returns the tab fragment's view. */
    private View openTab(int button, final int index) throws Exception {
        cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        cont.findViewById(button).performClick();
        final View[] v = new View[1];
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so the
        // tab's fragment is found by index once it is attached and has a view.
        waitUntil("tab " + index, () -> {
            android.support.v4.app.Fragment f = cont.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vpContent + ":" + index);
            v[0] = f == null ? null : f.getView();
            return v[0] != null;
        });
        // Runs work posted just after the view appears before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return v[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** An NV21 preview frame (640x480, the host camera's size) showing the image centred on white. */
    private static byte[] frameOf(String imageUrl) throws Exception {
        BufferedImage img = ImageIO.read(new URL(imageUrl));
        // NV21 at 640x480 is a 307200-byte luma plane followed by 153600 bytes of interleaved
        // chroma. All of it is set to 0xFF, and only the luma is overwritten.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                frame[(90 + y) * 640 + 170 + x] = (byte) (img.getRGB(x, y) & 0xFF);
        return frame;
    }

    @Test
    public void scanningAnotherUsersCodeOpensOurFateResult() throws Exception {
        String other = user("13800000011", "小红", "1992-03-08 10:00");
        // The code URL is fetched while the first user is current; the second sign-up then makes
        // the other user current.
        String otherCode = call(259, "getqrcode", null).getJSONObject("result").getString("qrCodeUrl");
        user("13800000012", "小明", "1990-05-01 08:00");
        final View tools = openTab(R.id.btnPour, 2);
        waitUntil("my code and avatar", () -> ((ImageView) tools.findViewById(R.id.imgQRCode)).getDrawable() != null
                && ((ImageView) tools.findViewById(R.id.imgSelfPic)).getDrawable() != null);
        assertEquals("小明", text(tools, R.id.txtSelfName));
        assertTrue(SPHelper.GetValueByKey(app, "qrcodeCache").endsWith(".png"));

        tools.findViewById(R.id.txtScanner).performClick();
        IntentForResult scan = shadowOf(cont).getNextStartedActivityForResult();
        assertEquals(1796, scan.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // surfaceCreated is called directly, with no surface, to open the camera, which is then
        // read from the private camera field.
        capture.surfaceCreated(null);
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frameOf(otherCode));
        // CaptureActivity finishes once it decodes the frame, and its result code and data are
        // forwarded to ContActivity.
        waitUntil("code read", capture::isFinishing);
        shadowOf(cont).receiveResult(scan.intent, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());

        final IntentForResult[] opened = new IntentForResult[1];
        // Each poll takes the next started-for-result entry and stops when one appears.
        waitUntil("result opened", () -> (opened[0] = shadowOf(cont).getNextStartedActivityForResult()) != null);
        Intent result = opened[0].intent;
        assertEquals(FateResultActivity.class.getName(), result.getComponent().getClassName());
        FateInfo fate = result.getParcelableExtra("fate");
        assertEquals(other, fate.getToUserId());
        assertTrue(result.getBooleanExtra("isMaster", false));
        FateResultActivity shown = Robolectric.buildActivity(FateResultActivity.class, result).setup().get();
        assertEquals(4, ((LinearLayout) shown.findViewById(R.id.llResultTitle)).getChildCount());
        assertEquals(fate.getIntro(), text(shown, R.id.txtIndexDesc));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fateEvalScreenRefusesForeignCodesAndOpensOursAsMaster() throws Exception {
        String other = user("13800000021", "小红", "1992-03-08 10:00");
        user("13800000022", "小明", "1990-05-01 08:00");
        FateEvalActivity eval = Robolectric.buildActivity(FateEvalActivity.class).setup().get();
        assertEquals("小明", text(eval, R.id.txtSelfName));
        // The pixel read stays transparent only if nothing is drawn outside the clipped left half;
        // NATIVE graphics mode makes the pixels real.
        ImageView self = eval.findViewById(R.id.imgSelfPic); // the round avatar in a parent showing its left half
        Bitmap shot = Bitmap.createBitmap(self.getWidth(), self.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.clipRect(0, 0, self.getWidth() / 2, self.getHeight());
        self.draw(canvas);
        assertEquals(0, shot.getPixel(self.getWidth() * 3 / 4, self.getHeight() / 2));
        eval.findViewById(R.id.txtScanner).performClick();
        IntentForResult scan = shadowOf(eval).getNextStartedActivityForResult();
        assertEquals(1796, scan.requestCode);
        shadowOf(eval).getNextStartedActivity(); // the same start, off the plain list too
        // A code whose host is not the test server is refused with the error toast and opens
        // nothing.
        shadowOf(eval).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "http://example.com/api/259?type=fate&touserid=" + other));
        waitForToast("调用失败，请稍后重试");

        shadowOf(eval).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", server.baseUrl() + "api/259?type=fate&touserid=" + other));
        // The same path under the test server's base URL opens FateResultActivity as master for
        // that user.
        Intent result = waitForStarted(eval);
        assertEquals(other, ((FateInfo) result.getParcelableExtra("fate")).getToUserId());
        assertTrue(result.getBooleanExtra("isMaster", false));
    }

    @Test
    public void fateWithAUserShowsFourIndexesAndBothIntros() throws Exception {
        String other = user("13800000031", "小红", "1992-03-08 10:00");
        user("13800000032", "小明", "1990-05-01 08:00");
        // The fate is fetched from the server first so the screen's numbers can be compared with
        // it.
        JSONObject fate = call(259, "fate", Collections.singletonMap("touserid", other)).getJSONObject("result");
        final FateResultActivity act = Robolectric.buildActivity(FateResultActivity.class,
                new Intent(app, FateResultActivity.class).putExtra("toUserId", other)).setup().get();
        final LinearLayout bars = act.findViewById(R.id.llResultTitle);
        waitUntil("indexes and avatars", () -> bars.getChildCount() == 4
                && ((ImageView) act.findViewById(R.id.imgSelfPic)).getDrawable() != null
                && ((ImageView) act.findViewById(R.id.imgOtherPic)).getDrawable() != null);

        // Keys and titles pair by position, in the order of the bars.
        String[] keys = {"marriageIndex", "loveIndex", "friendIndex", "elegantIndex"};
        String[] titles = {"天长地久", "浓情蜜意", "两肋插刀", "互惠互助"};
        for (int i = 0; i < 4; i++) {
            View bar = bars.getChildAt(i);
            int v = fate.getInt(keys[i]);
            assertEquals(titles[i], text(bar, R.id.txtLoveTitle));
            assertEquals("" + v, text(bar, R.id.txtLoveIndex));
            // Thresholds: 81 and up gives 缘分极佳, 70 to 80 gives 缘分较深, 41 to 69 gives 缘分尚可, and
            // lower gives 缘分尚浅. For example, 80 gives 缘分较深 and 40 gives 缘分尚浅.
            assertEquals(v > 80 ? "缘分极佳" : v >= 70 ? "缘分较深" : v >= 41 ? "缘分尚可" : "缘分尚浅",
                    text(bar, R.id.txtLoveDesc));
        }
        assertEquals(fate.getString("intro"), text(act, R.id.txtIndexDesc));
        act.findViewById(R.id.rbSetting).performClick();
        // rbSetting switches the description to the long intro.
        assertEquals(fate.getString("longIntro"), text(act, R.id.txtIndexDesc));
    }

    @Test
    public void fateWithAnUnknownUserShowsTheErrorAndKeepsItsTabs() throws Exception {
        user("13800000033", "小明", "1990-05-01 08:00");
        FateResultActivity act = Robolectric.buildActivity(FateResultActivity.class,
                new Intent(app, FateResultActivity.class).putExtra("toUserId", "999")).setup().get();
        waitForToast("调用失败，请稍后重试");
        act.findViewById(R.id.rbSetting).performClick();
        // After the failed load the tabs still respond, and the description stays empty.
        assertEquals("", text(act, R.id.txtIndexDesc));
    }

    @Test
    public void evalResultScreenShowsTheDailyLuckThenTheIntros() throws Exception {
        String other = user("13800000041", "小红", "1992-03-08 10:00");
        user("13800000042", "小明", "1990-05-01 08:00");
        // The FateInfo built from the server's JSON is passed as a parcelable, so the screen needs
        // no fate request.
        FateInfo fate = new FateInfo(call(259, "fate", Collections.singletonMap("touserid", other))
                .getJSONObject("result"));
        final FateEvalResultActivity act = Robolectric.buildActivity(FateEvalResultActivity.class,
                new Intent(app, FateEvalResultActivity.class).putExtra("fate", fate)).setup().get();
        final TextView desc = act.findViewById(R.id.txtIndexDesc);
        // Daily luck is shown first; the radio buttons then swap in the long and short intros.
        waitUntil("luck", () -> desc.getText().toString().startsWith("今日综合运势"));
        act.findViewById(R.id.rbSetting).performClick();
        assertEquals(fate.getLongIntro(), desc.getText().toString());
        act.findViewById(R.id.rbProfile).performClick();
        assertEquals(fate.getIntro(), desc.getText().toString());
    }

    @Test
    public void inviteByWeChatOrBySmsToTheTypedPhone() throws Exception {
        user("13800000051", "小明", "1990-05-01 08:00");
        // With the app marked installed, tapping btnWX sends a webpage request that WXAPIFactory
        // keeps in lastReq.
        WXAPIFactory.wxAppInstalled = true;
        View tools = openTab(R.id.btnPour, 2);
        tools.findViewById(R.id.txtInvite).performClick();
        View invite = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        invite.findViewById(R.id.btnWX).performClick();
        waitUntil("sent to WeChat", () -> WXAPIFactory.lastReq != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals("http://www.app-site.example", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // WXSceneSession sends to a chat rather than to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

        tools.findViewById(R.id.txtInvite).performClick();
        // The dialog is looked up again because the tap above opened a new one.
        invite = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        invite.findViewById(R.id.btnSMS).performClick();
        ((EditText) invite.findViewById(R.id.txtMobile)).setText("13900000000");
        invite.findViewById(R.id.txtSendSms).performClick();
        waitForToast("邀请发送成功");
    }

    @Test
    public void accountTabShowsTodaysLuckAndOpensItInFull() throws Exception {
        user("13800000061", "小明", "1990-05-01 08:00");
        final View account = openTab(R.id.btnAccount, 4);
        waitUntil("luck", () -> text(account, R.id.txtIndexDesc).startsWith("今日综合运势"));
        // The luck text gives the stored position in whole degrees: 121.4737 east and 31.2304
        // north become 东经121度，北纬31度.
        assertTrue(text(account, R.id.txtIndexDesc).contains("东经121度，北纬31度"));

        account.findViewById(R.id.llLuck).performClick();
        IntentForResult open = shadowOf(cont).getNextStartedActivityForResult();
        assertEquals(LuckActivity.class.getName(), open.intent.getComponent().getClassName());
        LuckActivity luck = Robolectric.buildActivity(LuckActivity.class, open.intent).setup().get();
        // LuckActivity shows the same text as the tab, and a tap on it closes the screen.
        assertEquals(text(account, R.id.txtIndexDesc), text(luck, R.id.txtLuck));
        luck.findViewById(R.id.txtLuck).performClick();
        assertTrue(luck.isFinishing());
    }

    @Test
    public void fortuneShowsTheWeekThenTheMonthAndTheDay() throws Exception {
        user("13800000071", "小明", "1990-05-01 08:00");
        FortuneActivity act = Robolectric.buildActivity(FortuneActivity.class).setup().get();
        final TextView desc = act.findViewById(R.id.txtIndexDesc);
        // The week is shown first; rbMonth and rbProfile switch to the month and the day.
        waitUntil("week", () -> desc.getText().toString().startsWith("本周综合运势"));
        act.findViewById(R.id.rbMonth).performClick();
        waitUntil("month", () -> desc.getText().toString().startsWith("本月综合运势"));
        act.findViewById(R.id.rbProfile).performClick();
        waitUntil("day", () -> desc.getText().toString().startsWith("今日综合运势"));
    }

    @Test
    public void decidePicksOneOfTheQuestions() throws Exception {
        HesitateActivity act = Robolectric.buildActivity(HesitateActivity.class).setup().get();
        LinearLayout questions = act.findViewById(R.id.llQuestion);
        // One question row exists at start, and btnAdd adds a second, titled 问题2：.
        act.findViewById(R.id.btnAdd).performClick();
        ((EditText) questions.getChildAt(0).findViewById(R.id.txtQuestion)).setText("看电影");
        ((EditText) questions.getChildAt(1).findViewById(R.id.txtQuestion)).setText("去爬山");
        assertEquals("问题2：", text(questions.getChildAt(1), R.id.txtTitle));
        act.findViewById(R.id.btnOK).performClick();
        // The pick is random, so either answer is accepted, and the result panel becomes visible.
        String picked = text(act, R.id.txtResult);
        assertTrue(picked, picked.equals("看电影") || picked.equals("去爬山"));
        assertEquals(View.VISIBLE, act.findViewById(R.id.llResult).getVisibility());
        // A second OK, with a result showing, finishes the screen.
        act.findViewById(R.id.btnOK).performClick();
        assertTrue(act.isFinishing());
    }
}
