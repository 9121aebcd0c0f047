/*
 * Runs the account-security, detail, blacklist, font and update-check screens against the local
 * server of the base class. Most tests sign up first so a session token is stored. They then act
 * through the UI and read the result back both from the screen and from the server, via the
 * profile and raw call helpers. Server replies arrive on other threads, so results are awaited
 * with polling helpers rather than asserted at once.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brarilor.friend91.net.ImageCache;
import com.brarilor.friend91.ui.VersionDialog;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Account security, the setting detail pages, blacklist, chat font, update check. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Sets the field text directly, without simulated key input, so text listeners see one change.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a row of the account security screen and opens the detail page it asks for. */
    private static SettingDetailActivity openRow(AccountSecrityActivity sec, int row) {
        // The detail activity is built from the exact intent the row fired, so the row's extras
        // reach it as in the app.
        sec.findViewById(row).performClick();
        Intent next = shadowOf(sec).getNextStartedActivity();
        return Robolectric.buildActivity(SettingDetailActivity.class, next).setup().get();
    }

    /**
     * Opens a detail page with the given type directly, without going through the security screen.
     */
    private static SettingDetailActivity detail(String type) {
        return Robolectric.buildActivity(SettingDetailActivity.class,
                new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Logs in through a raw server call, outside the app, and returns the server's JSON reply
     * unchanged.
     */
    private JSONObject login(String name, String pwd) throws Exception {
        Map<String, String> m = new HashMap<>();
        m.put("uname", name);
        m.put("pwd", pwd);
        return call(257, "login", m);
    }

    private JSONObject profile() throws Exception {
        // Reads the account as the server now holds it, using the stored session, so tests can
        // check what the UI actually saved.
        return call(262, "profile", null).getJSONObject("result");
    }

    /**
     * Saving finishes the page only after the server replies, so a direct isFinishing check would
     * race the reply.
     */
    private static void waitForFinish(final Activity a) throws Exception {
        waitUntil(a.getClass().getSimpleName() + " finishing", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    @Test
    public void securityShowsTheLevelAndItsRowsOpenTheDetailPages() throws Exception {
        signUp("13800000101", "secret", "小明", "1990-05-01 08:00");
        AccountSecrityActivity sec = Robolectric.buildActivity(AccountSecrityActivity.class).setup().get();
        final TextView level = (TextView) sec.findViewById(R.id.tvSecrity);
        // The level text is filled in after a server reply, so it is polled for the value shown
        // for this freshly signed-up account.
        waitUntil("level", new Callable<Boolean>() {
            public Boolean call() {
                return level.getText().toString().equals("安全级别:低");
            }
        });
        // Row i opens type i + 2: password change gets "2", phone binding "3" and login protection
        // "4", matching the types used with detail below.
        int[] rows = {R.id.rlPassModify, R.id.rlPhoneBinding, R.id.rlLogin};
        for (int i = 0; i < rows.length; i++) {
            sec.findViewById(rows[i]).performClick();
            // These rows start their pages for a result, so they are taken from the for-result
            // queue.
            Intent next = shadowOf(sec).getNextStartedActivityForResult().intent;
            assertEquals(SettingDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("" + (i + 2), next.getStringExtra("type"));
        }
    }

    @Test
    public void passwordChangeStoresTheNewTokenAndTheNewPasswordLogsIn() throws Exception {
        signUp("13800000102", "secret", "小明", "1990-05-01 08:00");
        String oldToken = SPHelper.GetValueByKey(app, "hashcode");
        // Reached through the security screen so the intent the row really sends is used.
        SettingDetailActivity d = openRow(
                Robolectric.buildActivity(AccountSecrityActivity.class).setup().get(), R.id.rlPassModify);
        type(d, R.id.etOidPass, "secret");
        type(d, R.id.etNewPass, "secret99");
        type(d, R.id.etConfirmNewPass, "secret99");
        d.findViewById(R.id.btnSave).performClick();
        waitForToast("修改成功");
        assertTrue(d.isFinishing());
        // The password change replaces the stored token, so the old one must be gone.
        assertNotEquals(oldToken, SPHelper.GetValueByKey(app, "hashcode"));
        assertEquals("13800000102", profile().getString("Mobile")); // the stored token is the session
        // The server now accepts the new password, not only the client's stored state.
        assertEquals("succ", login("13800000102", "secret99").getString("code"));
    }

    @Test
    public void passwordChangeSendsThePasswordsAndTheSessionInTheBodyNotInTheUrl() throws Exception {
        signUp("13800000113", "secret", "小明", "1990-05-01 08:00");
        SettingDetailActivity d = detail("2");
        type(d, R.id.etOidPass, "secret");
        type(d, R.id.etNewPass, "secret99");
        type(d, R.id.etConfirmNewPass, "secret99");
        // Port 0 takes any free loopback port, and the app is pointed at it through the base-URL
        // property. The socket only reads the request line and never replies.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("friend91.server", "http://127.0.0.1:" + proxy.getLocalPort() + "/");
            d.findViewById(R.id.btnSave).performClick(); // the request as a proxy on the way logs it
            // Without a timeout the accept would block forever if the app sent nothing.
            proxy.setSoTimeout(10000);
            try (Socket s = proxy.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                // The request line is method, path with query, and protocol. The trailing space
                // pins the query to exactly type=pwd.
                assertTrue(line, line.startsWith("POST /api/263?type=pwd "));
                // Neither the old password, the new one nor the stored token may appear in the
                // request line, so they must travel in the body.
                assertFalse(line, line.contains("secret") || line.contains(SPHelper.GetValueByKey(app, "hashcode")));
            }
        }
    }

    @Test
    public void passwordChangeAsksForAllFieldsAndTheSameNewPassword() throws Exception {
        signUp("13800000103", "secret", "小明", "1990-05-01 08:00");
        SettingDetailActivity d = detail("2");
        type(d, R.id.etOidPass, "secret");
        d.findViewById(R.id.btnSave).performClick();
        // Asserted with no wait: the checks run before any request, so the toast is already there.
        assertEquals("请输入所有的信息", ShadowToast.getTextOfLatestToast());
        type(d, R.id.etNewPass, "secret99");
        type(d, R.id.etConfirmNewPass, "secret98");
        d.findViewById(R.id.btnSave).performClick();
        // With all fields filled, a differing confirmation gives its own message, and the page
        // stays open.
        assertEquals("请输入相同的密码", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());
    }

    @Test
    public void phoneChangeBindsTheNewPhoneAndLogsOut() throws Exception {
        signUp("13800000104", "secret", "小明", "1990-05-01 08:00");
        SPHelper.PutValue(app, "loginMode", "0");
        SPHelper.PutValue(app, "nickName", "小明 & 小红"); // sent again with the new phone
        SettingDetailActivity d = openRow(
                Robolectric.buildActivity(AccountSecrityActivity.class).setup().get(), R.id.rlPhoneBinding);
        // The steps run in this order: confirm, enter the new phone, request a code, then type the
        // code the server sent.
        d.findViewById(R.id.btnConfirmModify).performClick();
        type(d, R.id.etPhone, "13900000104");
        d.findViewById(R.id.btnNextStep).performClick();
        waitForToast("发送成功");
        // smsCode reads the code the server issued for the new number, so the step passes as a
        // real user would.
        type(d, R.id.etVreificationCode, smsCode("13900000104"));
        d.findViewById(R.id.btBtnextStep).performClick();
        waitUntil("confirm dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The positive button confirms the change; only then is the phone rebound.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast(d.getString(R.string.set_finish));
        // A changed phone ends the session: the login screen starts and the token is cleared.
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(d.isFinishing());
        assertEquals("", SPHelper.GetValueByKey(app, "hashcode"));
        // The nickname, ampersand included, comes back whole under the new phone and the old
        // password, so the change carried the stored nickname along intact.
        assertEquals("小明 & 小红", login("13900000104", "secret").getJSONObject("result").getString("nickName"));
    }

    @Test
    public void loginProtectionSavesTheAnswersAndShowsThemAgain() throws Exception {
        signUp("13800000105", "secret", "小明", "1990-05-01 08:00");
        AccountSecrityActivity sec = Robolectric.buildActivity(AccountSecrityActivity.class).setup().get();
        SettingDetailActivity d = openRow(sec, R.id.rlLogin);
        ((CheckBox) d.findViewById(R.id.cbLonginProtection)).performClick();
        // Checking the box shows the question panel before any answers are entered.
        assertEquals(View.VISIBLE, d.findViewById(R.id.llProblem).getVisibility());
        d.findViewById(R.id.btnModify).performClick();
        // Saving with empty answers only shows a message and sends nothing.
        assertEquals("请输入问题答案", ShadowToast.getTextOfLatestToast());
        type(d, R.id.etAnswerOne, "红色");
        type(d, R.id.etAnswerTwo, "北京");
        type(d, R.id.etAnswerThree, "小红");
        d.findViewById(R.id.btnModify).performClick();
        waitForFinish(d);
        // Activities built apart are not linked, so the detail page's result is handed to the
        // security screen by hand.
        shadowOf(sec).receiveResult(d.getIntent(), Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals(sec.getString(R.string.set_open), ((TextView) sec.findViewById(R.id.tvOpen)).getText().toString());
        // A new security screen shows the same label, so the state is stored, not only held in the
        // first screen.
        AccountSecrityActivity reopened = Robolectric.buildActivity(AccountSecrityActivity.class).setup().get();
        assertEquals(sec.getString(R.string.set_open), ((TextView) reopened.findViewById(R.id.tvOpen)).getText().toString());

        final SettingDetailActivity again = detail("4");
        // The saved answers are loaded from the server into a fresh page, so they are polled for.
        waitUntil("answers shown", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) again.findViewById(R.id.etAnswerTwo)).getText().toString().equals("北京");
            }
        });
        assertTrue(((CheckBox) again.findViewById(R.id.cbLonginProtection)).isChecked());
        assertEquals("1", SPHelper.GetValueByKey(app, "isLoginProtection"));
    }

    @Test
    public void reminderSwitchesAreStoredAndSentToTheServer() throws Exception {
        signUp("13800000106", "secret", "小明", "1990-05-01 08:00");
        // Preset to "1" so the reminder box starts checked.
        SPHelper.PutValue(app, "inoticesw", "1");
        SettingDetailActivity d = detail("1");
        CheckBox reminder = (CheckBox) d.findViewById(R.id.cbMessageReminder);
        assertTrue(reminder.isChecked());
        reminder.performClick();
        // The local setting flips at once, while the server copy follows later and is polled
        // below.
        assertEquals("0", SPHelper.GetValueByKey(app, "inoticesw"));
        waitUntil("remind stored", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return profile().getInt("iNoticeSW") == 0;
            }
        });
        CheckBox sound = (CheckBox) d.findViewById(R.id.cbSound);
        sound.performClick();
        // After two taps the notification stream is muted, and a third tap unmutes it and stores
        // "1".
        sound.performClick();
        AudioManager am = (AudioManager) d.getSystemService(Activity.AUDIO_SERVICE);
        assertTrue(am.isStreamMute(AudioManager.STREAM_NOTIFICATION));
        sound.performClick();
        assertFalse(am.isStreamMute(AudioManager.STREAM_NOTIFICATION));
        assertEquals("1", SPHelper.GetValueByKey(app, "inoticeshowsw"));
    }

    @Test
    public void userNameIsSetOnceAndTheNickNameChanges() throws Exception {
        signUp("13800000107", "secret", "小明", "1990-05-01 08:00");
        SettingDetailActivity d = detail("5");
        type(d, R.id.etUserName, "xiaoming107");
        // Sets the user name through the page, which the server keeps.
        d.findViewById(R.id.btnUserName).performClick();
        waitForToast("修改成功");
        assertEquals("xiaoming107", profile().getString("userName"));
        SPHelper.PutValue(app, "userName", "xiaoming107"); // as the next login or profile load stores it
        SettingDetailActivity again = detail("5");
        assertEquals("xiaoming107", ((TextView) again.findViewById(R.id.txtName)).getText().toString());
        // Once a user name is stored the set button is hidden, so it cannot be changed again.
        assertEquals(View.GONE, again.findViewById(R.id.btnUserName).getVisibility());

        SettingDetailActivity nick = detail("6");
        // The nickname page starts from the nickname given at sign-up.
        assertEquals("小明", ((TextView) nick.findViewById(R.id.etNickName)).getText().toString());
        type(nick, R.id.etNickName, "大明");
        nick.findViewById(R.id.btnNickName).performClick();
        waitForFinish(nick);
        // The result extra marks the nickname as changed for the screen that opened the page.
        assertEquals("1", shadowOf(nick).getResultIntent().getStringExtra("upNickNameData"));
        assertEquals("大明", profile().getString("nickName"));
    }

    @Test
    public void blacklistShowsTheBlockedUserAndATapTakesHimOff() throws Exception {
        // The first sign-up's id is the user to block. The second sign-up's session is the one the
        // screens and the raw call then use.
        String other = signUp("13800000108", "secret", "小红", "1992-03-01 08:00");
        signUp("13800000109", "secret", "小明", "1990-05-01 08:00");
        Map<String, String> m = new HashMap<>();
        m.put("blackuserid", other);
        m.put("opstatus", "0");
        call(257, "defriend", m);
        BackListActivity b = Robolectric.buildActivity(BackListActivity.class).setup().get();
        final ListView list = (ListView) b.findViewById(R.id.lvBacklist);
        waitUntil("blacklist", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // The list is reloaded by setting a new adapter, so the old instance is kept to see the
        // reload.
        final Object first = list.getAdapter();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小红", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        list.performItemClick(row, 0, 0);
        // A tap asks first; the positive button starts the removal on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        list.performItemClick(row, 0, 0); // a second tap while the removal runs still finds the row
        // The row stays until the reload arrives, so the count is still 1.
        assertEquals(1, list.getAdapter().getCount());
        waitForToast("用户已从黑名单移除");
        waitUntil("reloaded list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != first;
            }
        });
        assertEquals(0, list.getAdapter().getCount());
        // The server's own blacklist is empty too, not just the screen.
        assertEquals(0, call(257, "myblacklist", null).getJSONArray("result").length());
    }

    @Test
    public void tappingAFontDownloadsItAndMarksItUsedAlsoAfterAnEmptyDownload() throws Exception {
        signUp("13800000110", "secret", "小明", "1990-05-01 08:00");
        FontActivity f = Robolectric.buildActivity(FontActivity.class).setup().get();
        final ListView list = (ListView) f.findViewById(R.id.lvBacklist);
        waitUntil("font list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        // Reaches the server's stored files through reflection so one download can be made to
        // fail.
        Map<String, byte[]> files = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "files");
        // put returns the previous bytes, which are kept to restore the real font after the failed
        // try.
        byte[] font = files.put("Files/font/font1.ttf", new byte[0]); // the first download comes back empty
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // An empty download counts as a failure and must not mark the font used.
        waitForToast("操作失败，请稍后重试");
        files.put("Files/font/font1.ttf", font);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The second tap, with the real bytes back, must still work after the failed one.
        waitUntil("font stored", new Callable<Boolean>() {
            public Boolean call() {
                return "font1.ttf".equals(SPHelper.GetValueByKey(app, "fontCache"));
            }
        });
        // The cached font file must hold data, not the empty first download.
        assertTrue(new File(ImageCache.getCacheUri("font1.ttf")).length() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已使用", ((TextView) row.findViewById(R.id.txtHint)).getText().toString());
    }

    @Test
    public void aNewerRequiredVersionIsOfferedAtStartAndDownloaded() throws Exception {
        signUp("13800000111", "secret", "小明", "1990-05-01 08:00");
        // The server now reports a newer version than the app's, so an update dialog is due.
        server.setVersion("2", "2");
        SPHelper.GetEdit(app).putString("latitude", "39.9042").putString("longitude", "116.4074").commit();
        ContActivity c = Robolectric.buildActivity(ContActivity.class).setup().get();
        waitUntil("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof VersionDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_now_text_view).performClick();
        Intent install = null;
        long end = System.currentTimeMillis() + 10000;
        // The activity may start other screens first, so started intents are taken until the view
        // intent appears. The 10-second deadline stops an endless loop.
        while (install == null || !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = waitForStarted(c);
            assertTrue(System.currentTimeMillis() < end);
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file holds exactly the bytes the server served as the package.
        assertEquals("placeholder package",
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "US-ASCII"));
        // kept in the app's own folder, where no other app can replace it before it is installed
        assertEquals(app.getFilesDir(), new File(install.getData().getPath()).getParentFile());
    }

    @Test
    public void aFailedUpdateDownloadClosesTheSpinnerAndSaysSo() throws Exception {
        signUp("13800000113", "secret", "小明", "1990-05-01 08:00");
        server.setVersion("2", "2");
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        hub.findViewById(R.id.rlCheckAndUpdate).performClick();
        waitUntil("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof VersionDialog;
            }
        });
        // The server stops after the dialog is up, so the download request fails.
        server.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_now_text_view).performClick();
        // The dialog shown right after the tap is the progress spinner, held to check that it
        // closes.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        waitForToast("下载失败，请稍后重试");
        // The spinner closes once the failure toast shows.
        assertFalse(spinner.isShowing());
    }

    @Test
    public void theHubSaysAlreadyNewestWhenNoUpdateIsThere() throws Exception {
        // With no newer version set, the server reports the current one, and the hub says so.
        signUp("13800000112", "secret", "小明", "1990-05-01 08:00");
        SettingActivity hub = Robolectric.buildActivity(SettingActivity.class).setup().get();
        hub.findViewById(R.id.rlCheckAndUpdate).performClick();
        waitUntil("already newest", new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && shadowOf(d).getMessage().toString().contains("已是最新版");
            }
        });
    }
}
