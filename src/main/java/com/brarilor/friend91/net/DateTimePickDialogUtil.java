/*
 * Shows a dialog with a date picker and a 24-hour time picker, preset from a text timestamp, and
 * reports the choice through IDateDialogResult. The constructors only store the activity, the
 * preset text and the noFuture flag. Nothing happens until dateTimePicKDialog is called; it
 * builds, shows and returns the dialog so the caller can dismiss it. Input and output use
 * different text formats.
 */
package com.brarilor.friend91.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.brarilor.friend91.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Description:日期时间选择对话框，初始值为"yyyy-MM-dd HH:mm"，选中后返回"yyyy年MM月dd日 HH:mm"
 */
public class DateTimePickDialogUtil {
    private Activity activity;
    private String initDateTime;
    private boolean noFuture;

    /**
     * Called from the dialog buttons on the main thread; closing the dialog any other way calls
     * neither method.
     */
    public interface IDateDialogResult {
        void onPicked(String dateTime);

        void onCancel();
    }

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this(activity, initDateTime, false);
    }

    /**
     * noFuture true (the registration screens) stops the date picker at today, since a birthday
     * cannot lie ahead.
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime, boolean noFuture) {
        this.activity = activity;
        this.initDateTime = initDateTime;
        this.noFuture = noFuture;
    }

    /**
     * Builds and shows the dialog. An initial value that does not parse starts the pickers at now.
     * "设置" reports the picked value, "取消" reports onCancel.
     */
    public AlertDialog dateTimePicKDialog(final IDateDialogResult result) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(initDateTime));
        } catch (ParseException e) {
        }
        View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
        // setMaxDate takes milliseconds since the epoch, so passing now makes today the last day
        // that can be picked.
        if (noFuture)
            datePicker.setMaxDate(System.currentTimeMillis());
        // Calendar.MONTH is 0-based, as DatePicker expects, so the month passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        // setIs24HourView only changes the display; hours are set and read as 0 to 23, matching
        // HH.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("设置日期时间")
                .setView(view)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // Seconds and milliseconds keep the current time's values, but the output
                        // format drops them. For example, picking 9:05 in the evening gives a
                        // string ending in 21:05.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        result.onPicked(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())
                                .format(picked.getTime()));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.onCancel();
                    }
                }).create();
        dialog.show();
        return dialog;
    }
}
