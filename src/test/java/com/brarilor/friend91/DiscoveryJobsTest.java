/*
 * Tests the discovery features against the server replacement: swipe-card likes on the find tab
 * and sight screen, nearby users on the map, radar scans and radar messages. Several users are
 * registered in a row, each replacing the stored session, and their sessions are kept so the tests
 * can later read those users' inboxes with call and as. A user's position reaches the server
 * through locate, which stores coordinates and then makes a request. Inbox checks look for notices
 * of type 3 and compare their text.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.brarilor.friend91.utils.data.SPHelper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Love at first sight, nearby users on the map, radar, radar messages. */
public class DiscoveryJobsTest extends AppTestBase {

    private String[] session() {
        // Read right after a signUp, this captures that user's session before the next signUp
        // replaces it.
        return SPHelper.GetValueByKey(app, new String[]{"uid", "hashcode"});
    }

    /** The given user's session for one call, while the app keeps its own. */
    private static Map<String, String> as(String[] session) {
        // Passed as extra to call, these keys replace the app's own uid and hashcode for that one
        // request.
        Map<String, String> m = new HashMap<String, String>();
        m.put("uid", session[0]);
        m.put("hashcode", session[1]);
        return m;
    }

    /** The current user's position as the app's location service stores it; the next request reports it. */
    private void locate(double lat, double lng) throws Exception {
        // Coordinates are stored as strings, as the location service stores them.
        SPHelper.GetEdit(app).putString("latitude", "" + lat).putString("longitude", "" + lng).commit();
        // The stored coordinates travel with this request, so the server records the position.
        call(258, "sight", null);
    }

    /** The sight notices (type 3) in the user's inbox, or null. */
    private JSONObject sightNotice(String[] session) throws Exception {
        // Returns the first type-3 row only; its noReadNums counts the notices merged into it.
        JSONArray rows = call(261, "listrecent", as(session)).getJSONArray("result");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("msgType").equals("3"))
                return rows.getJSONObject(i);
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitText(final View root, final int id, final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                return text(root, id).equals(text);
            }
        });
    }

    @Test
    public void findTabLikeNotifiesTheShownUserAndEndsAfterTheLastCard() throws Exception {
        String hong = signUp("13800000011", "secret", "小红", "1991-03-15 08:00");
        final String[] hongSession = session();
        signUp("13800000012", "secret", "小明", "1990-05-01 08:00");
        locate(39.9, 116.4);
        ContActivity cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        cont.findViewById(R.id.btnDisc).performClick();
        shadowOf(cont.getMainLooper()).idle();
        Fragment find = cont.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":1");
        View v = find.getView();
        waitText(v, R.id.txtName, "小红");
        // The address line begins with the shown user's birth year.
        assertTrue(text(v, R.id.txtAddress).startsWith("1991年"));
        v.findViewById(R.id.imgViewProfile).performClick();
        Intent card = waitForStarted(cont);
        assertEquals(CardDetailActivity.class.getName(), card.getComponent().getClassName());
        // The card extra is an int, so the id string from signUp is parsed for comparison.
        assertEquals(Integer.parseInt(hong), card.getIntExtra("carduid", 0));

        v.findViewById(R.id.imgSupport).performClick();
        // With only one other user, liking the one card ends the deck.
        waitForToast("已经是最后一个啦~");
        waitUntil("the like in 小红's inbox", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sightNotice(hongSession) != null;
            }
        });
        assertEquals("小明 喜欢了你", sightNotice(hongSession).getString("msgContent"));
        // The deck is already exhausted, so this tap must send nothing.
        v.findViewById(R.id.imgSupport).performClick(); // after the end: no card, no like
        // A fixed pause gives a wrongly sent like time to arrive before the count is checked.
        Thread.sleep(500);
        // One unread notice shows that only the first like was delivered.
        assertEquals("1", sightNotice(hongSession).getString("noReadNums"));
    }

    @Test
    public void findTabSecondTapBeforeTheLastCardAppearsKeepsThatCard() throws Exception {
        signUp("13800000013", "secret", "小红", "1991-03-15 08:00");
        signUp("13800000014", "secret", "小兰", "1992-07-20 08:00");
        signUp("13800000015", "secret", "小明", "1990-05-01 08:00");
        locate(39.9, 116.4);
        ContActivity cont = Robolectric.buildActivity(ContActivity.class).setup().get();
        cont.findViewById(R.id.btnDisc).performClick();
        shadowOf(cont.getMainLooper()).idle();
        View v = cont.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vpContent + ":1").getView();
        waitUntil("first card", () -> !text(v, R.id.txtName).isEmpty());
        // The card order is not fixed, so the expected last card is whichever of the two other
        // users was not shown first.
        String last = text(v, R.id.txtName).equals("小红") ? "小兰" : "小红";
        v.findViewById(R.id.imgSwitch).performClick();
        // The second tap comes before the first swipe finishes and must not skip past the last
        // card.
        v.findViewById(R.id.imgSwitch).performClick(); // before the swipe to the last card ends
        waitForToast("已经是最后一个啦~");
        // Idling one second lets any swipe animation finish before reading the shown name.
        shadowOf(cont.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(last, text(v, R.id.txtName));
    }

    @Test
    public void sightScreenLikesEachCardAndStopsAfterTheLast() throws Exception {
        Map<String, String[]> sessions = new HashMap<String, String[]>();
        signUp("13800000021", "secret", "小红", "1991-03-15 08:00");
        sessions.put("小红", session());
        signUp("13800000022", "secret", "小兰", "1992-07-20 08:00");
        sessions.put("小兰", session());
        signUp("13800000023", "secret", "小明", "1990-05-01 08:00");
        SightActivity sight = Robolectric.buildActivity(SightActivity.class).setup().get();
        View v = sight.getWindow().getDecorView();
        waitUntil("first card", new Callable<Boolean>() {
            public Boolean call() {
                return !text(v, R.id.txtName).isEmpty();
            }
        });
        String first = text(v, R.id.txtName);
        v.findViewById(R.id.txtSupport).performClick();
        waitForToast("操作成功");
        // After liking the first card, the other user's card must be shown.
        String last = first.equals("小红") ? "小兰" : "小红";
        assertEquals(last, text(v, R.id.txtName));
        assertFalse(sight.isFinishing());
        v.findViewById(R.id.txtSwitch).performClick();
        // Switching away from the last card finishes the activity at once; the toast comes after.
        assertTrue(sight.isFinishing());
        waitForToast("已经是最后一个啦~");
        // The like went to the first card's user, read through that user's saved session.
        assertEquals("小明 喜欢了你", sightNotice(sessions.get(first)).getString("msgContent"));
    }

    private static Marker markerAt(BaiduMap map, double lat) {
        // Every overlay is assumed to be a Marker; a 1e-9 tolerance matches latitudes computed
        // from decimal sums.
        for (Overlay o : map.getOverlays())
            if (Math.abs(((Marker) o).getPosition().latitude - lat) < 1e-9)
                return (Marker) o;
        return null;
    }

    @Test
    public void aroundMapMarksNearbyUsersGreetsThemAndPagesOnRefresh() throws Exception {
        final String[] hong = signUpAt("13800000031", "小红", 39.901);
        String[] far = null;
        // 20 users at latitudes 39.91, 39.92, ... 40.10; with the user at 39.901 that makes 21, so
        // one page holds 20 and the farthest, at 40.10, is alone on page 2.
        for (int i = 0; i < 20; i++) // with 小红 these fill page 1; the farthest is alone on page 2
            far = signUpAt("1390000" + (1000 + i), "路人" + i, 39.91 + i * 0.01);
        final String[] farthest = far;
        signUpAt("13800000032", "小明", 39.9);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow location manager returns this fix, so the map centres on 39.9, 116.4.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        AroundActivity around = Robolectric.buildActivity(AroundActivity.class).setup().get();
        final BaiduMap map = ((MapView) around.findViewById(R.id.bmapView)).getMap();
        waitUntil("20 markers", new Callable<Boolean>() {
            public Boolean call() {
                return map.getOverlays().size() == 20;
            }
        });
        // The map must be centred on the current user's position.
        assertEquals(39.9, map.getMapStatus().target.latitude, 1e-9);
        // The marker 0.001 degrees north is the closest user; clicking it opens the panel.
        assertTrue(map.clickMarker(markerAt(map, 39.901)));
        View panel = around.findViewById(R.id.mapMarkerView);
        assertEquals("小红", text(panel, R.id.txtSenderName));
        panel.findViewById(R.id.txtSayHello).performClick();
        waitForToast("操作成功");
        // The greeting reaches that user's inbox as a type-3 notice.
        assertEquals("小明 向你打了个招呼", sightNotice(hong).getString("msgContent"));

        // Refresh loads the next page, replacing the 20 markers with the one farthest user.
        around.findViewById(R.id.imgRefresh).performClick();
        waitUntil("page 2: one marker", new Callable<Boolean>() {
            public Boolean call() {
                return map.getOverlays().size() == 1 && markerAt(map, 40.1) != null;
            }
        });
        // This hello goes to the one user shown on page 2, the farthest user.
        around.findViewById(R.id.txtHello).performClick();
        waitUntil("the greeting in the shown user's inbox", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sightNotice(farthest) != null;
            }
        });
    }

    /** Signs a user up at the given latitude (longitude 116.4); returns its session. */
    private String[] signUpAt(String phone, String name, double lat) throws Exception {
        signUp(phone, "secret", name, "1990-05-01 08:00");
        // locate uses the session just created, so each user's position is recorded as that user.
        locate(lat, 116.4);
        return session();
    }

    @Test
    public void radarFindsFriendsAndTheResultRowOpensTheChat() throws Exception {
        String hong = signUp("13800000041", "secret", "小红", "1991-03-15 08:00");
        signUp("13800000042", "secret", "小明", "1990-05-01 08:00");
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        radar.findViewById(R.id.tvFriend).performClick();
        Intent result = waitForStarted(radar);
        // The friend scan starts the result screen with target type 3.
        assertEquals(3, result.getIntExtra("targetType", 0));

        RadarScanResultActivity list = Robolectric.buildActivity(RadarScanResultActivity.class, result).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.lvRadarResult);
        waitUntil("the result list", new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        });
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("小红", text(row, R.id.txtName));
        // The result row's content begins with the friend-compatibility label.
        assertTrue(text(row, R.id.txtContent).startsWith("朋友缘份"));
        row.findViewById(R.id.txtChat).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens for the found user, whose id is passed as a string.
        assertEquals(hong, chat.getStringExtra("receiverId"));
    }

    @Test
    public void radarTappedTwiceListsOneScanAndAFailedScanStopsTheSweep() throws Exception {
        signUp("13800000043", "secret", "小红", "1991-03-15 08:00");
        signUp("13800000044", "secret", "小明", "1990-05-01 08:00");
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class).setup().get();
        radar.findViewById(R.id.tvFriend).performClick();
        // A second tap while the first scan runs must not start a second scan.
        radar.findViewById(R.id.tvFriend).performClick();
        // The first start is read and dropped; the second read returns the next started activity,
        // which must list exactly one result.
        waitForStarted(radar);
        assertEquals(1, waitForStarted(radar).getParcelableArrayListExtra("scanResult").size());

        // Loopback port 1 is not the server's port, so the next scan's request fails.
        System.setProperty("friend91.server", "http://127.0.0.1:1/"); // the network is down
        radar.findViewById(R.id.tvMarry).performClick();
        waitForToast("操作失败，请稍后重试！");
        // A failed scan must end the scanner animation.
        assertTrue(radar.findViewById(R.id.imgScanner).getAnimation().hasEnded());
    }

    @Test
    public void radarMessagesListTheUsersWhoseRadarFoundMe() throws Exception {
        signUp("13800000051", "secret", "小红", "1991-03-15 08:00");
        String[] hong = session();
        signUp("13800000052", "secret", "小明", "1990-05-01 08:00");
        Map<String, String> friend = new HashMap<String, String>();
        friend.put("targetType", "3");
        // The current user scans for friends, which records a radar message for the other user.
        call(258, "radar", friend);
        // The app then acts as the first user, whose radar messages are listed.
        SPHelper.GetEdit(app).putString("uid", hong[0]).putString("hashcode", hong[1]).commit();

        Intent intent = new Intent(app, RadarMsgActivity.class).putExtra("startype", "3");
        RadarMsgActivity msgs = Robolectric.buildActivity(RadarMsgActivity.class, intent).setup().get();
        final ListView lv = (ListView) msgs.findViewById(R.id.lvMessage);
        waitUntil("the list", new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        });
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("小明", text(row, R.id.tvTitle));
        // The time column shows the finder's hometown, which signUp always registers as 北京.
        assertEquals("北京", text(row, R.id.tvTime));
    }
}
