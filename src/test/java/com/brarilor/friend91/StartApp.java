/*
 * Starts the app the way a host would, following one activity to the next. Each screen gets a
 * short wait that both advances the main looper's clock and sleeps in real time, so delayed posts
 * and background replies can land. Then its visible texts are printed and the next started intent
 * is built into a new activity. The walk ends when a screen starts nothing or starts an intent
 * with no component, and the server is stopped even if a step fails.
 */
package com.brarilor.friend91;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarilor.friend91.server.MockServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app as its host would. It starts the server replacement on
 * 127.0.0.1, points the base-URL setting at it, launches the launcher activity (MainActivity) and
 * follows each activity that gets started, printing each screen it reaches.
 * Run: mvn -B test -Dtest=StartApp [-Dstart.port=8091]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A start.port of 0, the default, lets the server take any free port.
        MockServer server = MockServer.start(Integer.getInteger("start.port", 0));
        System.setProperty("friend91.server", server.baseUrl());
        System.out.println("server replacement at " + server.baseUrl());
        AppTestBase.connectWifi();
        try {
            Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            while (screen != null) {
                Intent next = null;
                // At most 100 rounds of 50 ms looper time plus a 50 ms sleep: about 5 seconds of
                // clock time and 5 of real time per screen.
                for (int i = 0; i < 100 && next == null; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    next = shadowOf(screen).getNextStartedActivity();
                    if (next == null)
                        Thread.sleep(50);
                }
                // Printed after the wait, so texts filled in by replies are shown.
                print(screen);
                // An intent without a component, such as a view or share intent, cannot be built
                // as an activity here, so the walk stops.
                if (next == null || next.getComponent() == null)
                    break;
                // asSubclass throws if the named class is not an Activity, which stops the walk
                // with an error.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : "") + ": " + texts);
    }

    private static void collect(View v, List<String> texts) {
        // A hidden or gone view is skipped with all its children, so only what a user could see is
        // printed.
        if (v.getVisibility() != View.VISIBLE)
            return;
        // Buttons and edit fields are TextViews too, so their labels and contents are listed;
        // empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
