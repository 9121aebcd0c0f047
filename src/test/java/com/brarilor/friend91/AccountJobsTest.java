/*
 * Drives the account tab end to end against the server replacement: each test registers a user,
 * opens ContActivity on its fifth page and acts through clicks, dialogs and activity results.
 * Results are checked both on screen and through direct profile or album calls to the server.
 * Child screens such as PersonalSettingActivity, PhotoAlbumActivity and SettingActivity are built
 * by the test itself. Their results are handed back with receiveResult, so the order that matters
 * is: click, take the started intent, answer it, then wait for the save to reach the server. The
 * fields cont and account are reset on every openAccountTab call, and the helpers read views
 * through the fragment last found.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brarilor.friend91.fg.AccountFragment;
import com.brarilor.friend91.ui.view.Setfriend;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My account tab: header, avatar, profile, dating settings, album, settings hub. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest extends AppTestBase {
    /**
     * The main screen from the latest openAccountTab; child-screen results are delivered to it.
     */
    private ContActivity cont;
    /**
     * Found by its pager tag once its view and header texts exist; view and text read through this
     * field.
     */
    private AccountFragment account;

    /**
     * signUp clears the preferences first, so the location keys must be written after it or they
     * would be wiped.
     */
    private void signUpHere() throws Exception {
        signUp("13800000001", "secret", "小明", "1990-05-01 08:00");
        SPHelper.GetEdit(app).putString("latitude", "39.9042").putString("longitude", "116.4074")
                .putString("locationCity", "北京市").commit(); // what locService stores at start
    }

    /** Opens the main screen, taps the bottom tabs given, last "my", and waits for the profile. */
    private void openAccountTab(int... tabsFirst) throws Exception {
        // A fresh ContActivity each call, so a second call in a test shows values reloaded from
        // the server rather than what the old screen held.
        cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        for (int tab : tabsFirst) {
            cont.findViewById(tab).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user's pace
        }
        cont.findViewById(R.id.btnAccount).performClick();
        waitUntil("profile shown", () -> {
            // The tag is the one the support FragmentPagerAdapter gives page 4 of the pager
            // vpContent; it is null until the page has been created.
            account = (AccountFragment) cont.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vpContent + ":4");
            // The name alone is not enough: the test clicks rows right after this returns, and the
            // date text is set together with their listeners.
            return account != null && account.getView() != null && text(R.id.tvName).length() > 0
                    && text(R.id.txtDate).length() > 0; // the date comes with the click listeners
        });
    }

    private View view(int id) {
        // Throws a NullPointerException if called before openAccountTab has found the fragment.
        return account.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** A text of the panel under the segments (Setfriend's tvName is the WeChat row). */
    private String panel(int id) {
        // Searching from the container rather than the root avoids the header's own tvName, which
        // is found first from the root.
        return ((TextView) view(R.id.llContainer).findViewById(id)).getText().toString();
    }

    private JSONObject profile() throws Exception {
        return call(262, "profile", null).getJSONObject("result");
    }

    /** What the system hands the next activity: a parcelled copy. */
    private static Intent copy(Intent intent) {
        // Writing to a parcel and reading back gives a new Intent whose extras are unmarshalled,
        // so the receiver cannot share objects with the sender.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent c = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Without the test's class loader, custom Parcelable extras in the copy could not be
        // unparcelled when first read.
        c.setExtrasClassLoader(AccountJobsTest.class.getClassLoader());
        return c;
    }

    /** A solid-colour JPEG as a picked picture. */
    private File picture(String name, int color) throws Exception {
        // A single colour makes the later pixel check independent of how the image is scaled or
        // cropped.
        Bitmap bm = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bm.eraseColor(color);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Chooses the album in the image-source menu and answers PhotoFactoryActivity with the file. */
    private void pickPicture(Activity host, File f) {
        // The latest alert dialog must be the image-source menu the caller just opened; item 0 is
        // the album entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhotoFactoryActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The same path goes in as both uri and ori_uri, so whichever key the host reads, it gets
        // the picked file.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("uri", f.getPath()).putExtra("ori_uri", f.getPath()));
    }

    @Test
    public void accountHeaderShowsNameSignsGenderDateAndItsSegments() throws Exception {
        signUpHere();
        openAccountTab();
        assertEquals("小明", text(R.id.tvName));
        // The expected signs are those the app derives from the registered birthday 1990-05-01
        // 08:00.
        assertEquals("太阳金牛座 月亮巨蟹座 上升双子座", text(R.id.txtConstellation));
        assertEquals(R.drawable.icon_male,
                shadowOf(((ImageView) view(R.id.imgSex)).getDrawable()).getCreatedFromResId());
        // The header date is built with the format's " - " separators followed directly by
        // ResUtil's weekday text, with no space between.
        assertEquals(new SimpleDateFormat("yyyy - MM - dd").format(new Date())
                + ResUtil.getWeekDay(Calendar.getInstance()), text(R.id.txtDate));
        assertTrue(text(R.id.tvBornTime).startsWith("1990-05-01 08:00 金牛座"));

        // The mind segment swaps the Setfriend panel into llContainer as its first child.
        view(R.id.rbMind).performClick();
        assertTrue(((ViewGroup) view(R.id.llContainer)).getChildAt(0) instanceof Setfriend);
        // The setting segment does not change the panel; it opens MyMoodActivity for a result.
        view(R.id.rbSetting).performClick();
        IntentForResult moods = shadowOf(cont).getNextStartedActivityForResult();
        assertEquals(MyMoodActivity.class.getName(), moods.intent.getComponent().getClassName());
    }

    @Test
    public void luckNamesThePlaceWhereTheDecimalSeparatorIsAComma() throws Exception {
        // In the German locale a number formats with a comma, so 116.4074 would become "116,4074";
        // the assertion expects whole degrees 116 and 39 from the stored coordinates.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            signUpHere();
            openAccountTab();
            waitUntil("luck shown", () -> text(R.id.txtIndexDesc).contains("东经116度，北纬39度，幸运方位"));
        } finally {
            // Restored in finally so a failed assertion cannot leave the default locale changed
            // for later tests.
            Locale.setDefault(before);
        }
    }

    @Test
    public void newAvatarIsShownUploadedAndReturnedByTheProfile() throws Exception {
        signUpHere();
        openAccountTab();
        File avatar = picture("avatar.jpg", Color.GREEN);
        view(R.id.ivPortrait).performClick();
        pickPicture(cont, avatar);
        // The toast marks the upload's success; only after it are the image view and the profile
        // checked.
        waitForToast(app.getString(R.string.modify_portrait_succ));

        Bitmap shown = ((BitmapDrawable) ((ImageView) view(R.id.ivPortrait)).getDrawable()).getBitmap();
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // JPEG compression shifts the colour slightly, so the check uses thresholds: green above
        // 200, red and blue below 60.
        assertTrue(Color.green(centre) > 200 && Color.red(centre) < 60 && Color.blue(centre) < 60);
        // The profile's headPic URL is downloaded and must equal the uploaded file byte for byte,
        // so the server stored it unchanged.
        try (InputStream in = new URL(profile().getString("headPic")).openStream()) {
            assertArrayEquals(Files.readAllBytes(avatar.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void lunarBirthdayHometownAndTagAreSavedAndShownAfterAReload() throws Exception {
        signUpHere();
        openAccountTab();
        // a password change gives a new session token: the edits below go with it
        SettingDetailActivity pwd = Robolectric.buildActivity(SettingDetailActivity.class,
                new Intent().putExtra("type", "2")).setup().get();
        ((TextView) pwd.findViewById(R.id.etOidPass)).setText("secret");
        ((TextView) pwd.findViewById(R.id.etNewPass)).setText("secret99");
        ((TextView) pwd.findViewById(R.id.etConfirmNewPass)).setText("secret99");
        // Waiting for the success toast keeps the edits below from going out before the new token
        // is stored.
        pwd.findViewById(R.id.btnSave).performClick();
        waitForToast("修改成功");
        view(R.id.tvBornTime).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 农历
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(1991, 1, 10); // lunar 1991-02-10
        // The test expects the profile to hold 1991-03-25 for this lunar pick, so what is saved
        // differs from the picked day.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        view(R.id.tvHometown).performClick();
        IntentForResult city = shadowOf(cont).getNextStartedActivityForResult();
        assertEquals(SelectCityActivity.class.getName(), city.intent.getComponent().getClassName());
        // The city code is passed along with the name, but only the name is checked below.
        shadowOf(cont).receiveResult(city.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectCity", "杭州").putExtra("cityCode", "101210101"));

        view(R.id.rlLabel).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        GridView gv = (GridView) tags.findViewById(R.id.gvLabel);
        // A row built by the adapter outside the grid still has its listener, so clicking its
        // checkbox selects tag 7.
        gv.getAdapter().getView(7, null, gv).findViewById(R.id.cbTag).performClick(); // 旅行控
        // Saving closes the tag dialog and sends the one selected tag.
        tags.findViewById(R.id.btnSave).performClick();

        // All three edits go out separately, so the wait lasts until every field has reached the
        // server.
        waitUntil("saved", () -> profile().getString("birthday").startsWith("1991-03-25")
                && profile().getString("hometown").equals("杭州") && profile().getJSONArray("userTags").length() == 1);
        // Reopening builds a new main screen, so the texts below come from a reload.
        openAccountTab();
        // The born-time row shows the date and hour, then the sign and the year animal.
        assertEquals("1991-03-25 08:00 白羊座 羊", text(R.id.tvBornTime));
        assertEquals("杭州", text(R.id.tvHometown));
        assertEquals("旅行控", text(R.id.tvLabelOne));
    }

    /** Taps a row of 交友设置, edits it in PersonalSettingActivity and hands the answer back. */
    private void editSetting(int row, Consumer<PersonalSettingActivity> edit) {
        // The row must belong to the panel shown, so the caller first selects the mind segment.
        view(row).performClick();
        IntentForResult start = shadowOf(cont).getNextStartedActivityForResult();
        // The copied intent is what the settings screen would receive from the system; its extras
        // tell it which setting to edit.
        PersonalSettingActivity ps = Robolectric.buildActivity(PersonalSettingActivity.class,
                copy(start.intent)).setup().get();
        edit.accept(ps);
        // Saving sets the activity's result code and intent, which are read back right after.
        ps.findViewById(R.id.btSave).performClick();
        // The original request intent is passed so cont matches the result to its request; the
        // result intent is copied like a real delivery.
        shadowOf(cont).receiveResult(start.intent, shadowOf(ps).getResultCode(),
                copy(shadowOf(ps).getResultIntent()));
    }

    @Test
    public void contactDatingCardAndAccostAreSavedAndShownAfterAReload() throws Exception {
        signUpHere();
        openAccountTab();
        view(R.id.rbMind).performClick();
        editSetting(R.id.rlQq, ps -> ((EditText) ps.findViewById(R.id.etName)).setText("10001"));
        // Switching segments between edits checks that the panel and its listeners still work
        // after being rebuilt.
        view(R.id.rbProfile).performClick(); // a look at the other segment and back
        view(R.id.rbMind).performClick();
        editSetting(R.id.rlWeiXin, ps -> ((EditText) ps.findViewById(R.id.etName)).setText("xm_wx"));
        editSetting(R.id.rlDating, ps -> {
            ((RadioButton) ps.findViewById(R.id.rbMale)).setChecked(true);
            ps.findViewById(R.id.tvStartAge).performClick();
            // Item 2 of the start-age list is picked; the profile below expects that as a birth
            // year 28 years before the current year.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            ps.findViewById(R.id.tvAddress).performClick();
            // The city picker's request is answered straight away with a city name only.
            shadowOf(ps).receiveResult(shadowOf(ps).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().putExtra("selectCity", "上海"));
        });
        editSetting(R.id.rlCard, ps -> ((EditText) ps.findViewById(R.id.etEdit)).setText("你好"));
        editSetting(R.id.rlSet, ps -> {
            ((CheckBox) ps.findViewById(R.id.cbCustomSwitch)).setChecked(true);
            ((EditText) ps.findViewById(R.id.etCustomIword)).setText("一起看星星吗");
        });

        // The age is stored as a year, so the expected value depends on the current year: current
        // year minus 28.
        String year = "" + (Calendar.getInstance().get(Calendar.YEAR) - 28);
        // Only the last edit's field is waited for; the other fields are then read from one
        // profile call.
        waitUntil("saved", () -> profile().getString("iWord").equals("一起看星星吗"));
        JSONObject p = profile();
        assertEquals("10001 xm_wx 上海 true " + year + " 你好",
                p.getString("Qq") + " " + p.getString("wXName") + " " + p.getString("iCity") + " "
                        + p.getBoolean("iSex") + " " + p.getString("iAgeStart") + " " + p.getString("sigstatus"));
        openAccountTab();
        view(R.id.rbMind).performClick();
        // The panel shows the two contact values as typed, and only set or custom labels for the
        // dating, card and accost rows.
        assertEquals("xm_wx 10001 已设置 已设置 使用自定义设置", panel(R.id.tvName) + " " + panel(R.id.tvQq)
                + " " + panel(R.id.tvDating) + " " + panel(R.id.tvCard) + " " + panel(R.id.tvSet));
    }

    @Test
    public void datingAndCardSavedWithoutPickingACityStoreNoCity() throws Exception {
        signUpHere();
        openAccountTab();
        view(R.id.rbMind).performClick();
        editSetting(R.id.rlDating, ps -> ((RadioButton) ps.findViewById(R.id.rbMale)).setChecked(true));
        editSetting(R.id.rlCard, ps -> ((EditText) ps.findViewById(R.id.etEdit)).setText("你好"));
        waitUntil("saved", () -> profile().getBoolean("iSex") && profile().getString("sigstatus").equals("你好"));
        assertEquals("[] []", "[" + profile().getString("iCity") + "] [" + profile().getString("nowAddress") + "]");
    }

    @Test
    public void theNextAccountOnThisPhoneSeesItsOwnContacts() throws Exception {
        // Registered first, so its session is later replaced by the next signUp, which clears the
        // preferences.
        signUp("13800000002", "secret2", "小红", "1992-03-03 10:00");
        signUpHere();
        openAccountTab();
        view(R.id.rbMind).performClick();
        editSetting(R.id.rlWeiXin, ps -> ((EditText) ps.findViewById(R.id.etName)).setText("xm_wx"));
        // The logout button is tapped on a separately built SettingActivity; it must clear what
        // the next account would otherwise see.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.btnOut).performClick();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etName)).setText("13800000002");
        ((EditText) login.findViewById(R.id.etPass)).setText("secret2");
        login.findViewById(R.id.btLogin).performClick();
        // Login moves on only after the server answers and the session is stored.
        waitForStarted(login);
        openAccountTab();
        view(R.id.rbMind).performClick();
        // An empty WeChat row shows the contact saved by the previous account was not carried
        // over.
        assertEquals("", panel(R.id.tvName));
    }

    @Test
    public void albumAddsOpensSetsDefaultAndDeletes() throws Exception {
        signUpHere();
        openAccountTab();
        // The album screen is built from the started intent rather than through the system.
        view(R.id.tvPhoto).performClick();
        IntentForResult start = shadowOf(cont).getNextStartedActivityForResult();
        PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, start.intent).setup().get();
        GridView gv = (GridView) album.findViewById(R.id.gvBacklist);
        for (String name : new String[] { "a.jpg", "b.jpg" }) {
            // On the first pass old is null, so this waits for the initial load; later passes wait
            // for the load after the previous add.
            ListAdapter old = waitForGrid(gv, null);
            album.findViewById(R.id.txtNoMap).performClick(); // 添加
            pickPicture(album, picture(name, Color.BLUE));
            // Each add triggers a reload that sets a new adapter; waiting on it keeps the next add
            // from racing the reload.
            waitForGrid(gv, old);
        }
        // newest first: b, then a, the first photo and so the default
        assertEquals("2 false true", gv.getAdapter().getCount() + " " + badge(gv, 0) + " " + badge(gv, 1));
        // Clicking row 1 opens ImageActivity at position 1 with both photos' URLs.
        gv.performItemClick(gv.getAdapter().getView(1, null, gv), 1, 1);
        Intent image = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(1, image.getIntExtra("pos", -1));
        assertEquals(2, image.getStringArrayExtra("pics").length);

        ListAdapter old = gv.getAdapter();
        // A null view is enough, as the listener uses the position to pick the row.
        gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
        // After setting row 0 as default, its badge turns on and row 1's turns off.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 设置为默认图片
        waitForGrid(gv, old);
        assertEquals("true false", badge(gv, 0) + " " + badge(gv, 1));
        old = gv.getAdapter();
        gv.getOnItemLongClickListener().onItemLongClick(gv, null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除图片
        waitForGrid(gv, old);
        assertEquals(1, gv.getAdapter().getCount());
        // The remaining photo's id is read from the server, then deleted there directly, so the
        // app's delete below refers to a photo that no longer exists.
        String last = call(262, "album", null).getJSONArray("result").getJSONObject(0).getString("userPhotoID");
        call(262, "deleteuserphoto", Collections.singletonMap("userphotoid", last)); // deleted on another phone
        gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除图片: the server says no
        // The latest dialog is the wait dialog the delete opens; even when the server refuses, it
        // must close.
        Dialog wait = ShadowDialog.getLatestDialog();
        waitUntil("wait dialog closed", () -> !wait.isShowing());
    }

    /**
     * Waits until the album grid has an adapter other than old (each load sets a new one); the grid
     * and the rows it shows agree all the while.
     */
    private static ListAdapter waitForGrid(GridView gv, ListAdapter old) throws Exception {
        // The assertion runs on every poll, so a grid whose count differs from its adapter's fails
        // at once instead of timing out.
        waitUntil("album loaded", () -> {
            assertTrue(gv.getAdapter() == null || gv.getCount() == gv.getAdapter().getCount());
            return gv.getAdapter() != null && gv.getAdapter() != old;
        });
        return gv.getAdapter();
    }

    private static boolean badge(GridView gv, int i) {
        // A row is the default when its imgDefault badge is visible.
        return gv.getAdapter().getView(i, null, gv).findViewById(R.id.imgDefault).getVisibility() == View.VISIBLE;
    }

    @Test
    public void settingsHubReturnsTheNewNickNameToTheHeader() throws Exception {
        signUpHere();
        // Visiting another tab first checks that the account page still finds its views when it is
        // not the first page shown.
        openAccountTab(R.id.btnPour); // after a look at another tab
        view(R.id.txtSet).performClick();
        IntentForResult hub = shadowOf(cont).getNextStartedActivityForResult();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, hub.intent).setup().get();
        setting.findViewById(R.id.rlNickName).performClick();
        IntentForResult detail = shadowOf(setting).getNextStartedActivityForResult();
        // The nickname is changed on the server directly, standing for what the nickname screen
        // saves before it answers.
        call(262, "updateusername", Collections.singletonMap("nickname", ResUtil.UrlEncode("星星")));
        shadowOf(setting).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("upNickNameData", "1"));
        // The hub sets its own result only after reloading, so the test waits for that before
        // passing it on.
        waitUntil("hub answers", () -> shadowOf(setting).getResultCode() == Activity.RESULT_OK);

        // The header must show the new name from this result alone, without reopening the tab.
        shadowOf(cont).receiveResult(hub.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
        assertEquals("星星", text(R.id.tvName));
    }
}
