/*
 * Robolectric tests drive the app's entry flows end to end against the test server from
 * AppTestBase: starting with or without a session or network, the background location service,
 * logging in, registering with its verification-code and profile steps, the agreement page,
 * recovering a password, the main screen's tabs and the city picker. Activities built separately
 * are not linked, so each test builds the next screen from the intent the previous one started and
 * hands results back with receiveResult. Shared preferences, read through SPHelper, carry the
 * session from step to step, and tests clear them to start logged out. Helpers at the end fill
 * fields, pick the avatar, birthday and city, and pop started intents.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarilor.friend91.ui.AlphabetListView;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.service.locService;
import com.draberia.Alter.ui.CusAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Start, location, log in, register (+ agreement), password, tabs, city. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntryJobsTest extends AppTestBase {

    // ---- start ----

    @Test
    public void startWithoutSessionOpensLogin() throws Exception {
        // No signUp has run, so there is no session and start must go to the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStarted(LoginActivity.class, waitForStarted(main));
        assertTrue(main.isFinishing());
        // Start records the OS release string under "release" even when it sends the user to log
        // in.
        assertEquals(Build.VERSION.RELEASE, SPHelper.GetValueByKey(app, "release"));
    }

    @Test
    public void startWithAcceptedSessionOpensMainScreen() throws Exception {
        // signUp leaves an accepted session in preferences, so the same start now goes to
        // ContActivity.
        signUp("13800000011", "pw11", "阿一", "1990-01-01 08:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStarted(ContActivity.class, waitForStarted(main));
    }

    @Test
    public void startWithSessionTakenByAnotherDeviceOpensLoginWithToast() throws Exception {
        signUp("13800000012", "pw12", "阿二", "1990-01-01 08:00");
        Map<String, String> m = new HashMap<String, String>();
        m.put("uname", "13800000012");
        m.put("pwd", "pw12");
        m.put("token", "push-other-device");
        // Logging the same account in directly on the server with a different push token replaces
        // the session that signUp left. The app's stored session is then rejected at start, which
        // sends the user to log in and shows the toast.
        assertEquals("succ", call(257, "login", m).getString("code"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertStarted(LoginActivity.class, waitForStarted(main));
        assertTrue(ShadowToast.showedToast("您的帐号已在其他设备登录，请重新登录"));
    }

    @Test
    public void startWithoutNetworkToastsAndCloses() throws Exception {
        // A null active network makes the device look offline, so start toasts and finishes
        // without opening anything.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast("请检查网络状态后重试"));
        assertTrue(main.isFinishing());
    }

    // ---- background location ----

    /** The device's geocoder (Robolectric's answers only the instance a test holds). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Set by the test before the service geocodes. It is static because Robolectric creates
         * the shadow instance itself, so the test cannot reach it any other way.
         */
        static Address address;

        /**
         * Ignores the coordinates and max and always answers a one-element list holding the test's
         * address.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return Arrays.asList(address);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void locationServiceStoresTheDeviceLocation() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        fix.setTime(System.currentTimeMillis());
        // The network provider is enabled and given a last known fix, so the service can read a
        // position without waiting for updates.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address a = DeviceGeocoder.address = new Address(Locale.CHINA);
        a.setAddressLine(0, "北京市东城区东长安街");
        a.setLocality("北京市");
        a.setSubLocality("东城区");
        a.setPostalCode("100010");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStarted(main);
        // Starting MainActivity also starts locService, and its intent is taken here so the
        // service can be built from it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(locService.class.getName(), service.getComponent().getClassName());
        // The service is created, then started with flags 0 and start id 1, which runs its command
        // path once.
        Robolectric.buildService(locService.class, service).create().startCommand(0, 1);
        // The position is stored asynchronously, so the test polls until latitude is no longer
        // empty.
        waitUntil("location stored", new Callable<Boolean>() {
            public Boolean call() {
                return !SPHelper.GetValueByKey(app, "latitude").isEmpty();
            }
        });
        // The stored values come from the fix (39.9042, 116.4074) and the geocoder's locality and
        // first address line.
        assertEquals("39.9042", SPHelper.GetValueByKey(app, "latitude"));
        assertEquals("116.4074", SPHelper.GetValueByKey(app, "longitude"));
        assertEquals("北京市", SPHelper.GetValueByKey(app, "locationCity"));
        assertTrue(SPHelper.GetValueByKey(app, "location").contains("北京市东城区东长安街"));
        // After storing, the service stops itself; the poll takes stopped-service intents until
        // locService's turns up.
        waitUntil("location service stopped", new Callable<Boolean>() {
            public Boolean call() {
                Intent stopped = shadowOf(app).getNextStoppedService();
                return stopped != null && stopped.getComponent().getClassName().equals(locService.class.getName());
            }
        });
    }

    // ---- log in ----

    @Test
    public void logInWrongPasswordToastsThenRightOneStoresProfileAndOpensMainScreen() throws Exception {
        String uid = signUp("13800000001", "secret", "小明", "1990-05-01 08:00");
        // Clearing preferences drops the session signUp left, so the login screen starts as if
        // logged out.
        SPHelper.GetEdit(app).clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etName, "13800000001");
        type(login, R.id.etPass, "wrong");
        login.findViewById(R.id.btLogin).performClick();
        // The wrong password gets only a toast and keeps the screen open, so the same activity is
        // reused for the second try.
        waitForToast("帐号或密码错误");
        type(login, R.id.etPass, "secret");
        login.findViewById(R.id.btLogin).performClick();
        // A successful login starts ContActivity and stores the uid signUp returned and the
        // nickname given at sign up.
        assertStarted(ContActivity.class, waitForStarted(login));
        assertEquals(uid, SPHelper.GetValueByKey(app, "uid"));
        assertEquals("小明", SPHelper.GetValueByKey(app, "nickName"));
    }

    // ---- register, agreement ----

    @Test
    public void registerWithProfileShowsWelcomeSlidesThenMainScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btRegist).performClick();
        // btRegist opens VerificationCodeActivity for a result, and its intent is kept so the
        // result can be delivered to login later.
        IntentForResult toCode = startedForResult(login);
        VerificationCodeActivity vc = Robolectric.buildActivity(VerificationCodeActivity.class, toCode.intent).setup().get();
        // true makes profileStep wait out the countdown and resend the SMS code first.
        RegisterActivity reg = profileStep(vc, "13900000003", "pw3333", true);
        pickAvatar(reg);
        pickBirthday(reg);
        pickCity(reg);
        type(reg, R.id.etName, "小红");
        reg.findViewById(R.id.rbFemale).performClick();
        reg.findViewById(R.id.btRegistered).performClick();
        // Registering finishes RegisterActivity, so the poll waits for isFinishing before reading
        // its result.
        waitUntil("registered", finishing(reg));
        // Results are passed back by hand along the chain: RegisterActivity to
        // VerificationCodeActivity, then VerificationCodeActivity to login. Login only reacts to
        // its request intent toCode.intent.
        shadowOf(vc).receiveResult(reg.getIntent(), Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        shadowOf(login).receiveResult(toCode.intent, Activity.RESULT_OK, shadowOf(vc).getResultIntent());

        // After registering, login starts WelcomeActivity, and the last slide leads to
        // ContActivity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                assertStarted(WelcomeActivity.class, shadowOf(login).getNextStartedActivity())).setup().get();
        tapLastSlide(welcome);
        assertStarted(ContActivity.class, shadowOf(welcome).getNextStartedActivity());
        assertEquals("小红", SPHelper.GetValueByKey(app, "nickName"));

        // The profile is checked on the server by logging in directly. Hometown 保定 comes from list
        // item 3 in pickCity, gender false from rbFemale, and the birthday from pickBirthday. The
        // avatar file was uploaded under /Files/upload/.
        SPHelper.GetEdit(app).clear().commit();
        Map<String, String> m = new HashMap<String, String>();
        m.put("uname", "13900000003");
        m.put("pwd", "pw3333");
        JSONObject user = call(257, "login", m).getJSONObject("result");
        assertEquals("保定", user.getString("hometown"));
        assertFalse(user.getBoolean("gender"));
        assertTrue(user.getString("birthday").startsWith("1995-05-20"));
        assertTrue(user.getString("headPic").contains("/Files/upload/"));
    }

    @Test
    public void registerChecksShowTheirMessages() throws Exception {
        // Tapping send with no phone typed must toast the invalid-number message before any code
        // is sent.
        VerificationCodeActivity vc = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        vc.findViewById(R.id.btVerificationCode).performClick();
        waitForToast(app.getString(R.string.regist_input_telnum_err));
        // An empty password makes profileStep check the password hint too. The profile checks then
        // run in order: avatar, birthday, address, each shown only once the one before it passes.
        RegisterActivity reg = profileStep(vc, "13900000004", "", false);
        reg.findViewById(R.id.btRegistered).performClick();
        waitForToast("头像不能为空");
        pickAvatar(reg);
        reg.findViewById(R.id.btRegistered).performClick();
        waitForToast("请选择出生日期");
        pickBirthday(reg);
        reg.findViewById(R.id.btRegistered).performClick();
        waitForToast("请选择地址");
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        // RegisterActivity reads a comma list under loc_detail_items, and its first item, 北京市,
        // becomes the URL-encoded city parameter of the agreement link.
        SPHelper.GetEdit(app).putString("loc_detail_items", "北京市,东城区,东长安街").commit();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.txtAgreement).performClick();
        // The agreement page opens for a result in WebActivity with the URL under wv_content_url.
        Intent toWeb = startedForResult(reg).intent;
        assertEquals(server.baseUrl() + "agreement.html", toWeb.getStringExtra("wv_content_url"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, toWeb).setup().get();
        String loaded = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // WebActivity appends uid and city query parameters to the base URL before loading it.
        assertTrue(loaded, loaded.startsWith(server.baseUrl() + "agreement.html?uid="));
        assertTrue(loaded, loaded.contains("&city=" + ResUtil.UrlEncode("北京市") + "&"));
    }

    // ---- recover a password ----

    @Test
    public void recoverPasswordWithCaptchaAndSmsCode() throws Exception {
        signUp("13800000004", "oldpw", "阿四", "1991-02-03 04:05");
        SPHelper.GetEdit(app).clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txtRetrievePassword).performClick();
        RetrievePasswordActivity rp = Robolectric.buildActivity(RetrievePasswordActivity.class,
                startedForResult(login).intent).setup().get();
        // The captcha image loads asynchronously, so the test polls for a drawable before reading
        // the answer.
        final ImageView captchaImage = (ImageView) rp.findViewById(R.id.imgPictureCode);
        waitUntil("captcha image", new Callable<Boolean>() {
            public Boolean call() {
                return captchaImage.getDrawable() != null;
            }
        });
        // The captcha answer is read from the test server's private store field by reflection,
        // since the image alone cannot be typed.
        Object store = ReflectionHelpers.getField(server, "store");
        Map<String, String> captcha = ReflectionHelpers.getField(store, "captcha");
        type(rp, R.id.etName, "13800000004");
        type(rp, R.id.etPictureCode, captcha.get(""));
        rp.findViewById(R.id.txtPhoneCode).performClick();
        // The SMS code is sent only when both phone and captcha are filled in, and success is
        // confirmed by the toast.
        waitForToast("发送成功");
        type(rp, R.id.etPhoneCode, smsCode("13800000004"));
        rp.findViewById(R.id.txtNext).performClick();
        Intent toChange = assertStarted(ChangePassActivity.class, waitForStarted(rp));
        ChangePassActivity cp = Robolectric.buildActivity(ChangePassActivity.class, toChange).setup().get();
        type(cp, R.id.etPass, "newpw");
        type(cp, R.id.etConfirmPass, "newpw");
        cp.findViewById(R.id.txtConfirm).performClick();
        waitForToast("修改成功");
        Map<String, String> m = new HashMap<String, String>();
        m.put("uname", "13800000004");
        m.put("pwd", "newpw");
        // After the change the new password logs in and the old one fails, both checked on the
        // server directly.
        assertEquals("succ", call(257, "login", m).getString("code"));
        m.put("pwd", "oldpw");
        assertEquals("fail", call(257, "login", m).getString("code"));
    }

    // ---- main screen tabs ----

    @Test
    public void tabsFollowButtonsAndSwipesAndBackTwiceLeaves() throws Exception {
        signUp("13800000006", "pw6", "阿六", "1992-03-04 10:00");
        // A position is seeded so the main screen has coordinates for its tabs.
        SPHelper.GetEdit(app).putString("latitude", "39.9042").putString("longitude", "116.4074").commit();
        ContActivity cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        ViewPager pager = (ViewPager) cont.findViewById(R.id.vpContent);
        View bar = cont.findViewById(R.id.mainTitle);
        TextView title = (TextView) bar.findViewById(R.id.tvTitle);
        // Five pages; page 0's title is 星语.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("星语", title.getText().toString());
        // The bottom button moves the pager to page 1, which hides the title bar's btThers button.
        cont.findViewById(R.id.btnDisc).performClick();
        idle(100);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("寻找缘分", title.getText().toString());
        assertEquals(View.GONE, bar.findViewById(R.id.btThers).getVisibility());
        // Swiping the other way moves the page, and it must also check the matching radio button
        // and update the title. btThers shows again on page 3 and opens CardHolderActivity.
        pager.setCurrentItem(3);
        idle(100);
        assertTrue(((RadioButton) cont.findViewById(R.id.btnMsg)).isChecked());
        assertEquals("私信", title.getText().toString());
        bar.findViewById(R.id.btThers).performClick();
        assertStarted(CardHolderActivity.class, startedForResult(cont).intent);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint.
        cont.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.home_exit_hint)));
        // 2.1 s later the second press counts as a new first press and must not finish. The third
        // press comes straight after it, so it finishes.
        Thread.sleep(2100);
        cont.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(cont.isFinishing());
        cont.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(cont.isFinishing());
    }

    // ---- pick a city ----

    @Test
    public void pickCityByListByLetterAndBySearch() throws Exception {
        SelectCityActivity byList = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        // Item 3 of the full list is 保定 with city code 101090201. The view argument may be null
        // because only the position is used.
        cityList(byList).performItemClick(null, 3, 0);
        assertPicked(byList, "保定", "101090201");

        SelectCityActivity byLetter = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        ListView list = cityList(byLetter);
        // Child 1 of AlphabetListView is the letter column; child 19 is asserted to be S.
        ViewGroup letters = (ViewGroup) ((ViewGroup) byLetter.findViewById(R.id.alphabetlistview)).getChildAt(1);
        View s = letters.getChildAt(19);
        assertEquals("S", ((TextView) s).getText().toString());
        // A touch-down at x 5 on S's vertical middle makes the list jump to the first S city, 三亚.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, s.getTop() + s.getHeight() / 2f, 0));
        idle(100);
        int first = list.getFirstVisiblePosition();
        list.performItemClick(list.getChildAt(0), first, 0);
        assertPicked(byLetter, "三亚", "101310201");

        SelectCityActivity bySearch = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        ((EditText) bySearch.findViewById(R.id.ETName)).setText("沙");
        // Search results appear after a delay, so the looper is advanced 1.6 s after typing.
        idle(1600);
        ListView result = (ListView) bySearch.findViewById(R.id.listresult);
        assertEquals(View.VISIBLE, result.getVisibility());
        // Typing 沙 matches a single city, 长沙, code 101250101.
        assertEquals(1, result.getCount());
        result.performItemClick(null, 0, 0);
        assertPicked(bySearch, "长沙", "101250101");
    }

    // ---- helpers ----

    private static void type(Activity a, int id, String text) {
        EditText et = (EditText) a.findViewById(id);
        et.requestFocus();
        // Robolectric does not update the activity's current focus on requestFocus, so it is set
        // explicitly for code that asks the activity which view has focus.
        shadowOf(a).setCurrentFocus(et);
        et.setText(text);
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running any posted or delayed work that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks the started component's class and returns the intent so it can build the next
     * activity.
     */
    private static Intent assertStarted(Class<?> cls, Intent started) {
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The activity a started for result (taken off both of Robolectric's started lists). */
    private static IntentForResult startedForResult(Activity a) {
        // Leaving the entry on the plain list would make a later getNextStartedActivity or
        // waitForStarted return this stale start.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /**
     * Condition for waitUntil, true once a has called finish.
     */
    private static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    /** Phone -> getvcode -> RegisterActivity; the SMS code and password -> verifycode -> the profile step. */
    private RegisterActivity profileStep(VerificationCodeActivity vc, String phone, String pwd, boolean resend) throws Exception {
        type(vc, R.id.etPhone, phone);
        vc.findViewById(R.id.btVerificationCode).performClick();
        // The send button starts RegisterActivity once the code is sent, and the test builds it
        // from that started intent.
        final RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, waitForStarted(vc)).setup().get();
        assertEquals("", SPHelper.GetValueByKey(app, "code")); // the code goes to the phone only
        if (resend) { // the countdown runs out, 重新发送
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            reg.findViewById(R.id.tvCountdown).performClick();
            waitForToast("发送成功");
        }
        type(reg, R.id.etVreificationCode, smsCode(phone));
        type(reg, R.id.etPassword, pwd);
        reg.findViewById(R.id.btBtnextStep).performClick();
        // With an empty password the next step is refused with the hint toast. The password is
        // then typed as pw so the flow still reaches the profile step.
        if (pwd.isEmpty()) {
            waitForToast(app.getString(R.string.import_password));
            type(reg, R.id.etPassword, "pw");
            reg.findViewById(R.id.btBtnextStep).performClick();
        }
        // The profile section rlRegistered becomes visible only after the server accepts the code,
        // so the poll waits for it.
        waitUntil("profile step", new Callable<Boolean>() {
            public Boolean call() {
                return reg.findViewById(R.id.rlRegistered).getVisibility() == View.VISIBLE;
            }
        });
        return reg;
    }

    /** Avatar from the gallery through PhotoFactoryActivity, answered with a real picture file. */
    private void pickAvatar(RegisterActivity reg) throws Exception {
        reg.findViewById(R.id.ivPortrait).performClick();
        ((CusAlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // PhotoFactoryActivity in turn starts a picker for a result. That result is answered with
        // the URI of a 300x400 solid-colour PNG written to the cache dir, and its result is
        // forwarded to RegisterActivity.
        IntentForResult toPhoto = startedForResult(reg);
        PhotoFactoryActivity photo = Robolectric.buildActivity(PhotoFactoryActivity.class, toPhoto.intent).setup().get();
        Bitmap bm = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.rgb(40, 120, 200));
        File file = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(photo).receiveResult(startedForResult(photo).intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        shadowOf(reg).receiveResult(toPhoto.intent, Activity.RESULT_OK, shadowOf(photo).getResultIntent());
    }

    /** Birthday through the date-time picker. */
    private static void pickBirthday(RegisterActivity reg) {
        reg.findViewById(R.id.tvTime).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(1995, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(((TextView) reg.findViewById(R.id.tvTime)).getText().toString().startsWith("1995年05月20日"));
    }

    /** Waits for the slides from startup, swipes to the last one and taps it. */
    private static void tapLastSlide(WelcomeActivity welcome) throws Exception {
        final ViewPager slides = (ViewPager) welcome.findViewById(R.id.view_pager);
        waitUntil("slides", new Callable<Boolean>() {
            public Boolean call() {
                return slides.getAdapter() != null;
            }
        });
        // Jumps to the last slide without smooth scrolling, then idles 1 s for layout and any
        // delayed page setup.
        slides.setCurrentItem(slides.getAdapter().getCount() - 1, false);
        idle(1000);
        // A ViewPager's child order does not follow page order, so the slide on screen is the
        // child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < slides.getChildCount(); i++)
            if (slides.getChildAt(i).getLeft() == slides.getScrollX())
                slides.getChildAt(i).performClick();
    }

    /** City through SelectCityActivity's list. */
    private static void pickCity(RegisterActivity reg) {
        reg.findViewById(R.id.tvAddress).performClick();
        IntentForResult toCity = startedForResult(reg);
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, toCity.intent).setup().get();
        // As in the list test, item 3 is 保定, which registration later stores as the hometown.
        cityList(city).performItemClick(null, 3, 0);
        shadowOf(reg).receiveResult(toCity.intent, Activity.RESULT_OK, shadowOf(city).getResultIntent());
    }

    private static ListView cityList(SelectCityActivity a) {
        return ((AlphabetListView) a.findViewById(R.id.alphabetlistview)).getListView();
    }

    /**
     * A pick finishes SelectCityActivity with the name under selectCity and the code under
     * cityCode.
     */
    private static void assertPicked(SelectCityActivity a, String name, String code) {
        assertTrue(a.isFinishing());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(name, data.getStringExtra("selectCity"));
        assertEquals(code, data.getStringExtra("cityCode"));
    }
}
