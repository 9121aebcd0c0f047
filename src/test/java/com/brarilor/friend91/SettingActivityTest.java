/*
 * Drives the settings hub: each row tap must start the screen it names, and the logout button must
 * clear the stored session. Logout must also broadcast a user id of -1 and close the hub. A fresh
 * hub is built before each test.
 */
package com.brarilor.friend91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.brarilor.friend91.utils.data.SPHelper;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Taps a row and takes the intent it started off the shadow queue, so each call sees only its
     * own tap.
     */
    private Intent click(int rowId) {
        activity.findViewById(rowId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheScreensTheyName() {
        assertEquals(AccountSecrityActivity.class.getName(), click(R.id.rlAccount).getComponent().getClassName());
        assertEquals(BackListActivity.class.getName(), click(R.id.rlBlacklist).getComponent().getClassName());
        assertEquals(FontActivity.class.getName(), click(R.id.rlTypeface).getComponent().getClassName());
        Intent detail = click(R.id.rlPrivateLetter);
        assertEquals(SettingDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page picks its content from the type extra, so each row must pass its own
        // value.
        assertEquals("1", detail.getStringExtra("type"));
        assertEquals("5", click(R.id.rlUserName).getStringExtra("type"));
        String nick = click(R.id.rlNickName).getStringExtra("type");
        // The nickname row must use a type distinct from the other detail pages (1 to 5).
        assertFalse("1 2 3 4 5".contains(nick));
    }

    @Test
    public void logoutForgetsTheSessionAndBroadcastsUsersIdMinusOne() {
        // Stores a token first so the test can see logout clear it.
        SPHelper.PutValue(activity, "hashcode", "token");
        activity.findViewById(R.id.btnOut).performClick();

        assertEquals("", SPHelper.GetValueByKey(activity, "hashcode"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent auth = sent.get(sent.size() - 1);
        assertEquals("com.brarilor.f91.android.user.auth", auth.getAction());
        // A default of 0 means the extra must really be present with -1, not just missing.
        assertEquals(-1, auth.getIntExtra("usersID", 0));
        assertTrue(activity.isFinishing());
    }
}
