/*
 * Opens the date-time picker dialog on a Robolectric activity, accepts it without touching the
 * picker, and checks the text handed to onPicked. The unpadded initial value must come back
 * zero-padded in year-month-day form with the Chinese date markers.
 */
package com.brarilor.friend91.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimePickDialogUtilTest {
    @Test
    public void pickingReturnsTheInitialValueInTheChineseForm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback store its result, since it can only
        // capture effectively final locals.
        final String[] picked = new String[1];
        // The unpadded form is how Profile stores a birthday.
        AlertDialog dialog = new DateTimePickDialogUtil(activity, "1990-3-5 8:7").dateTimePicKDialog(
                new DateTimePickDialogUtil.IDateDialogResult() {
                    @Override
                    public void onPicked(String dateTime) {
                        picked[0] = dateTime;
                    }

                    @Override
                    public void onCancel() {
                    }
                });

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper, so onPicked has been called by the
        // time of the check.
        shadowOf(Looper.getMainLooper()).idle();

        // Month 3, day 5, hour 8 and minute 7 each gain a leading zero here: 03, 05, 08 and 07.
        assertEquals("1990年03月05日 08:07", picked[0]);
    }
}
