/*
 * Sets up each job test: a new MockServer on a free port, the base-URL system property pointed at
 * it, a connected Wi-Fi network and the display and image-loader state normally set at app start.
 * Tests then use call to talk to the server as the stored session, signUp to register a user and
 * store its session, and the wait helpers to poll for work done on background threads while the
 * main looper is idled. The server is stopped after every test, so nothing carries over between
 * tests.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.brarilor.friend91.net.BbSite;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.server.MockServer;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.BitmapUtil;
import com.brarilor.friend91.utils.interactive.DPIUtil;
import com.brarilor.friend91.utils.service.NetworkStateReceiver;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job tests: a fresh server replacement on a free loopback port, the base-URL setting pointed at it,
 * and the start-up state MainActivity leaves behind (connectivity flag, metrics, image loader).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MockServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, so parallel or repeated runs do not collide.
        server = MockServer.start(0);
        // Set before any request is made, so every request the app builds goes to this server.
        System.setProperty("friend91.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        connectWifi();
        // Set directly, since no broadcast reaches the receiver in a test.
        NetworkStateReceiver.isConnected = true;
        WindowManager wm = (WindowManager) app.getSystemService(Application.WINDOW_SERVICE);
        // Display density and the default display are set by hand because no launcher activity
        // runs here to set them.
        DPIUtil.setDensity(app.getResources().getDisplayMetrics().density);
        DPIUtil.setDefaultDisplay(wm.getDefaultDisplay());
        BitmapUtil.setDefaultDisplay(wm.getDefaultDisplay());
        ImageLoader.setNetwork(new BbSite());
        // The network is set before initialize so the loader fetches images through BbSite.
        ImageLoader.initialize(app);
    }

    /** The host's network as a device reports it: a connected Wi-Fi network named "WIFI". */
    static void connectWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // newInstance takes no type name, so the field is set by reflection.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (background requests run on real threads). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of real time; each pass idles 50 ms of looper time, then
        // sleeps 20 ms so background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        // Reached only on timeout; fails with the name of what was awaited.
        assertTrue("timed out waiting for: " + what, false);
    }

    protected static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Waits until the activity starts another one and returns that intent. */
    protected static Intent waitForStarted(final Activity activity) throws Exception {
        // A one-element array lets the anonymous Callable hand its result out.
        final Intent[] started = new Intent[1];
        waitUntil("an activity started from " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Posts one operation to the server replacement with the current session's params. */
    protected JSONObject call(int group, String type, Map<String, String> extra) throws Exception {
        // The session params come first, so extra replaces keys such as uid and hashcode when a
        // test calls as another user.
        Map<String, String> map = ResUtil.getParams(app);
        if (extra != null)
            map.putAll(extra);
        // The response body must be a JSON object, or the constructor throws.
        return new JSONObject(HttpHelper.post(ResUtil.getReqUrl(group, type), map, null));
    }

    /** The code the server replacement sent by SMS to the phone: what the user reads and types. */
    protected String smsCode(String phone) {
        // The code is read from the server's store field and its sms map by reflection; it is null
        // if no code was sent to that phone.
        return ReflectionHelpers.<Map<String, String>>getField(ReflectionHelpers.getField(server, "store"), "sms").get(phone);
    }

    /**
     * Registers a user on the server (SMS code, then register) and stores the session the way
     * LoginActivity does for the keys requests carry; returns the user's id.
     */
    protected String gender = "1"; // the sex signUp registers: "1" male, "0" female

    /**
     * Each call replaces the stored session, so the last user signed up is the one the app acts
     * as.
     */
    protected String signUp(String phone, String pwd, String nickname, String birthday) throws Exception {
        // Clearing first removes every key, including any location a test stored earlier.
        SPHelper.GetEdit(app).clear().commit();
        Map<String, String> m = new java.util.HashMap<>();
        m.put("phone", phone);
        // Must come before register, which needs the code the server just issued.
        call(257, "getvcode", m);
        String code = smsCode(phone);
        m.clear();
        m.put("uname", phone);
        m.put("code", code);
        m.put("pwd", pwd);
        // Non-ASCII values are URL-encoded before posting; phone, code and password are sent
        // unchanged.
        m.put("nickname", ResUtil.UrlEncode(nickname));
        m.put("gender", gender);
        m.put("birthday", ResUtil.UrlEncode(birthday));
        m.put("hometown", ResUtil.UrlEncode("北京"));
        m.put("token", "push-" + phone);
        JSONObject user = call(257, "register", m).getJSONObject("result");
        // Only the keys requests carry are stored; other keys remain empty after the clear.
        SPHelper.GetEdit(app).putString("uid", user.getString("usersID"))
                .putString("hashcode", user.getString("token"))
                .putString("pushToken", user.getString("pushToken"))
                .putString("nickName", user.getString("nickName"))
                .putString("userName", user.getString("userName"))
                .putString("phone", phone).commit();
        return user.getString("usersID");
    }
}
