/*
 * Converts a lunar date to a Gregorian one by counting days. The per-year masks in LUNAR_INFO give
 * each month's length and any leap month. lunarToSolar sums the whole lunar years and whole months
 * before the target, then adds that count to the Gregorian date of lunar 1900-01-01. yearDays,
 * monthDays and leapDays all read the same masks, so they must agree on the bit layout.
 */
package com.brarilor.friend91.ui.view;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lunar to solar (Gregorian) date conversion, table-driven, from lunar 1900-01-01 (1900-01-31) to
 * the last day of lunar year 2100.
 */
public class ChineseCalendar {

    /**
     * One entry per lunar year from 1900: bits 15..4 flag the 30-day months 1..12 (bit 15 is month
     * 1, a clear bit means 29 days), bits 3..0 give the leap month (0 = none) and bit 16 flags a
     * 30-day leap month. Generated from ICU's astronomical Chinese calendar (China time, UTC+8).
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x18da3, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x1b0b6, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04db0, 0x025b0, 0x18573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x1ad47, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096e5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0bca4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x05270, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4f0, 0x05260, 0x0ea65, 0x0d520,
            0x0daa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x092d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520 };

    /**
     * Returns the solar date of the given lunar date as "yyyyMMdd", e.g. lunar (2009, 1, 1) gives
     * "20090126". month is 1-12 and means the month itself, not a leap month of that number.
     */
    public static String lunarToSolar(int year, int month, int day) {
        // day is 1-based, so day 1 adds nothing; e.g. lunar (1900, 1, 1) ends with offset 0 and
        // gives 1900-01-31, "19000131".
        int offset = day - 1;
        for (int y = 1900; y < year; y++)
            offset += yearDays(y);
        // year must lie between 1900 and 2100, because LUNAR_INFO has 201 entries; any other year
        // indexes outside the table and throws ArrayIndexOutOfBoundsException.
        int info = LUNAR_INFO[year - 1900];
        // A leap month is counted right after its base month, so with leap month 4 a target of
        // month 5 counts months 1-4 plus the leap month, while a target of month 4 counts only
        // months 1-3.
        for (int m = 1; m < month; m++) {
            offset += monthDays(info, m);
            if (m == (info & 0xf)) // the leap month follows month m
                offset += leapDays(info);
        }
        // UTC has no daylight-saving shifts, and clear() drops the current time of day, so the
        // fields read back are exactly what set() produced.
        Calendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        // GregorianCalendar is lenient by default, so day 31 + offset rolls into later months and
        // years; e.g. offset 4 gives January 35, read back as 1900-02-04.
        date.set(1900, 0, 31 + offset);
        // Locale.US keeps the digits ASCII whatever the device locale is; MONTH is zero-based,
        // hence the + 1.
        return String.format(Locale.US, "%04d%02d%02d", date.get(Calendar.YEAR),
                date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
    }

    private static int monthDays(int info, int month) {
        // Month 1 tests bit 15 (0x8000) and month 12 tests bit 4 (0x8000 >> 11 = 0x10), so the
        // leap-month number in bits 3..0 is never read as a month length.
        return (info & (0x8000 >> (month - 1))) != 0 ? 30 : 29;
    }

    private static int yearDays(int lunarYear) {
        // A year whose twelve months are all short has 348 days; each 30-day month adds one, and a
        // leap month adds another 29 or 30.
        int info = LUNAR_INFO[lunarYear - 1900];
        int days = 0;
        for (int m = 1; m <= 12; m++)
            days += monthDays(info, m);
        if ((info & 0xf) != 0)
            days += leapDays(info);
        return days;
    }

    private static int leapDays(int info) {
        // This only means something when the low four bits name a leap month, and both callers
        // check that before adding the result.
        return (info & 0x10000) != 0 ? 30 : 29;
    }
}
