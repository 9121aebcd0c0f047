/*
 * Builds request URLs from one base address and assembles the common request parameters from the
 * stored session and location. It also packs parameters into a single Base64 field and formats
 * times, distances and place names, alongside keyboard and receiver helpers. getParams(Context)
 * starts from getParams() and adds the stored values, and encryParams turns any such map into the
 * one-entry map {data}.
 */
package com.brarilor.friend91.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.model.LatLng;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Server URLs, common request parameters, and small formatting helpers.
 */
public class ResUtil {

    /**
     * Base URL of the server, ending in "/": the system property "friend91.server", or the host the
     * app names.
     */
    private static String getBaseUrl() {
        // The property is read on every call, so setting it at runtime changes all later URLs.
        return System.getProperty("friend91.server", "http://203.0.113.10:801/");
    }

    /** The endpoint of a service group, e.g. 257 gives ".../api/257". */
    public static String getServiceUrl(int service) {
        return getBaseUrl() + "api/" + service;
    }

    public static String getReqUrl(int service, String type) {
        // type is appended as it is, without URL-encoding; e.g. (257, "x") gives
        // ".../api/257?type=x".
        return getServiceUrl(service) + "?type=" + type;
    }

    /** A file on the server, e.g. "agreement.html" or "/Files/font/a.ttf". */
    public static String getReqUrl(String path) {
        // One leading slash is dropped so it does not double the base URL's trailing one;
        // "/Files/font/a.ttf" and "Files/font/a.ttf" give the same URL.
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * A new map with the session (uid, hashcode) and the last stored location (lat, lng, addr,
     * city) of SharedPreferences, plus p=android. Missing values are "".
     */
    public static Map<String, String> getParams(Context context) {
        // vals is read by key position, so vals[0] is uid and vals[5] is locationCity; adding or
        // reordering keys means shifting every index below.
        String[] vals = SPHelper.GetValueByKey(context, new String[]{"uid", "hashcode",
                "latitude", "longitude", "location", "locationCity"});
        // The location key holds BBLocation JSON, and only its place text is sent, as addr.
        BBLocation location = BBLocation.fromString(vals[4]);
        Map<String, String> params = getParams();
        params.put("uid", vals[0]);
        params.put("hashcode", vals[1]);
        // lat and lng come from the separate latitude and longitude keys, not from the stored
        // BBLocation.
        params.put("lat", vals[2]);
        params.put("lng", vals[3]);
        params.put("addr", location != null ? location.getLoc() : "");
        params.put("city", vals[5]);
        return params;
    }

    /** The parameters every request carries without a session: p=android. */
    public static Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", "android");
        return params;
    }

    /**
     * Packs the parameters into one field "data": the URL-encoded query string "k1=v1&k2=v2" as
     * Base64 (UTF-8, no line breaks).
     */
    public static Map<String, String> encryParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so {p=android, uid=7} may pack as
        // "p=android&uid=7" or "uid=7&p=android". Keys and values are encoded separately, so an
        // "&" or "=" inside one cannot split a pair.
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0)
                sb.append('&');
            // A null value is written as an empty one, e.g. "uid=", because UrlEncode turns null
            // into "".
            sb.append(UrlEncode(e.getKey())).append('=').append(UrlEncode(e.getValue()));
        }
        Map<String, String> ret = new HashMap<String, String>();
        try {
            // NO_WRAP keeps the Base64 text on one line; on UnsupportedEncodingException the
            // returned map stays empty.
            ret.put("data", Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /** URL-encodes as UTF-8; null gives "". */
    public static String UrlEncode(String s) {
        if (s == null)
            return "";
        try {
            // URLEncoder writes a space as "+" and escapes everything except letters, digits and .
            // - * _, so "a b&c" gives "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Now, formatted with pattern. */
    public static String getCurTime(String pattern) {
        // A new SimpleDateFormat is built on each call, in the default locale and time zone,
        // because SimpleDateFormat instances are not thread-safe.
        return new SimpleDateFormat(pattern).format(Calendar.getInstance().getTime());
    }

    /** Now moved by yearOffset years, formatted with pattern: (…, -18) is 18 years ago. */
    public static String getCurTime(String pattern, int yearOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, yearOffset);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    /**
     * Reformats a date text, e.g. ("1990-05-01 08:00", "yyyy-MM-dd HH:mm", "yyyy年") gives
     * "1990年". Text that does not parse gives "".
     */
    public static String getCurTime(String value, String fromPattern, String toPattern) {
        try {
            // parse reads from the start and ignores any trailing text, so "1990-05-01 08:00" with
            // fromPattern "yyyy-MM-dd" still parses as May 1.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
        } catch (ParseException e) {
            return "";
        }
    }

    /** The day of the week, e.g. "星期一". */
    public static String getWeekDay(Calendar calendar) {
        String[] days = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes the array
        // starting at Sunday.
        return days[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Great-circle distance from pos to (lat, lng), as StringHelper.getDistanceString shows it. */
    public static String getDistance(LatLng pos, String lat, String lng) {
        // Double.valueOf throws NumberFormatException for lat or lng text that is not a number,
        // and NullPointerException for null.
        double lat1 = Math.toRadians(pos.latitude), lat2 = Math.toRadians(Double.valueOf(lat));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.valueOf(lng) - pos.longitude);
        // Haversine formula: a is the squared half-chord between the two points on a unit sphere.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // 6371000 m is the mean Earth radius, and the clamp to 1 keeps rounding from handing asin
        // a value above 1, which would give NaN. E.g. two points 0.01° of latitude apart are about
        // 1112 m apart, shown as "1.1公里".
        double meters = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
        return StringHelper.getDistanceString(meters);
    }

    /**
     * Shortens a place name to the part below the province: a leading "中国" and a province
     * ("…省" or "…自治区") are dropped, e.g. "广东省深圳市南山区" gives "深圳市南山区".
     */
    public static String filterZone(String zone) {
        // Only a leading "中国" is removed; one found later in the name stays.
        String ret = zone.startsWith("中国") ? zone.substring(2) : zone;
        for (String province : new String[]{"省", "自治区"}) {
            int i = ret.indexOf(province);
            // The first "省" is tried before "自治区", and a marker at the very end is not cut off, so
            // "广东省" is returned whole.
            if (i >= 0 && i + province.length() < ret.length())
                return ret.substring(i + province.length());
        }
        return ret;
    }

    /** The extension with its dot, e.g. "/sdcard/p.jpg" gives ".jpg"; "" when there is none. */
    public static String getFileExtends(String path) {
        // The last dot counts, so "a.tar.gz" gives ".gz".
        int i = path.lastIndexOf(".");
        return i < 0 ? "" : path.substring(i);
    }

    /** The bitmap as PNG bytes; needRecycle frees the bitmap afterwards. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle)
            bmp.recycle();
        return output.toByteArray();
    }

    /** A random UUID text; withDashes false drops the "-". */
    public static String newRandomString(boolean withDashes) {
        String s = UUID.randomUUID().toString();
        // A UUID text has 36 characters, or 32 once its four dashes are dropped.
        return withDashes ? s : s.replace("-", "");
    }

    public static void hideSoftInputView(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token, so the keyboard can
        // be hidden anyway.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Unregisters receiver; a null or unregistered receiver is ignored. */
    public static void unregisterReceiverSafe(BroadcastReceiver receiver, Context context) {
        if (receiver == null)
            return;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is swallowed, so a second call is harmless.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }
}
