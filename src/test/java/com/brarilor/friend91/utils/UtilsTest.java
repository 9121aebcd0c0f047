/*
 * Checks several helpers. ResUtil builds URLs from the friend91.server system property and request
 * parameters from SharedPreferences, and packs parameters into one encoded value. StringHelper
 * turns a face placeholder into an ImageSpan, and ChineseCalendar converts lunar dates to solar
 * ones. The property is cleared after each test so it cannot leak into other tests.
 */
package com.brarilor.friend91.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.brarilor.friend91.ui.view.ChineseCalendar;
import com.brarilor.friend91.utils.data.SPHelper;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearSetting() {
        System.clearProperty("friend91.server");
    }

    @Test
    public void resUtilBuildsUrlsFromTheSettingAndCarriesSessionAndLocation() throws Exception {
        System.setProperty("friend91.server", "http://127.0.0.1:5000/");
        // Service URLs are the server setting, then "api/", then the number, so 257 gives
        // .../api/257; getReqUrl with a type also appends "?type=" and that type.
        assertEquals("http://127.0.0.1:5000/api/257", ResUtil.getServiceUrl(257));
        assertEquals("http://127.0.0.1:5000/api/260?type=list", ResUtil.getReqUrl(260, "list"));
        // The path's leading '/' is joined without doubling the server setting's own trailing
        // slash.
        assertEquals("http://127.0.0.1:5000/Files/font/a.ttf", ResUtil.getReqUrl("/Files/font/a.ttf"));

        BBLocation loc = new BBLocation("深圳市南山区", "113.9", "22.5");
        // The preference keys differ from the request names: latitude becomes lat, longitude lng,
        // locationCity city, and location (stored as BBLocation.toStringEx) yields only the
        // address as addr.
        SPHelper.GetEdit(context).putString("uid", "7").putString("hashcode", "tok")
                .putString("latitude", "22.5").putString("longitude", "113.9")
                .putString("location", loc.toStringEx()).putString("locationCity", "深圳市").commit();
        Map<String, String> params = ResUtil.getParams(context);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("uid", "7");
        expected.put("hashcode", "tok");
        expected.put("lat", "22.5");
        expected.put("lng", "113.9");
        expected.put("addr", "深圳市南山区");
        expected.put("city", "深圳市");
        // p is not stored in preferences; getParams adds it itself.
        expected.put("p", "android");
        assertEquals(expected, params);

        // decoded as the server does: Base64, then a URL-encoded query
        Map<String, String> plain = new LinkedHashMap<String, String>(ResUtil.getParams());
        // '&', '=' and a space would break the decoded query apart unless each key and value is
        // URL-encoded before Base64.
        plain.put("note", "a&b=c 张");
        Map<String, String> packed = ResUtil.encryParams(plain);
        assertEquals(1, packed.size());
        Map<String, String> decoded = new HashMap<String, String>();
        for (String pair : new String(Base64.getDecoder().decode(packed.get("data")), "UTF-8").split("&")) {
            // Splitting at the first '=' only keeps any later '=' inside the value.
            String[] kv = pair.split("=", 2);
            decoded.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        assertEquals(plain, decoded);
    }

    @Test
    public void facePlaceholderBecomesAnImageSpan() {
        String text = "hi#[face/png/f_static_000.png]#!";
        SpannableStringBuilder sb = StringHelper.handlerSpannableString(context, new TextView(context), text);
        ImageSpan[] spans = sb.getSpans(0, sb.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // "hi" is two characters, so the span starts at 2 and ends before the final '!', covering
        // the whole #[...]# placeholder.
        assertEquals(2, sb.getSpanStart(spans[0]));
        assertEquals(text.length() - 1, sb.getSpanEnd(spans[0]));
        // A positive width shows that a real face picture was loaded rather than an empty
        // drawable.
        assertTrue(spans[0].getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void chineseCalendarGivesSolarDatesOfLunarDates() {
        // Results are zero-padded yyyyMMdd strings.
        assertEquals("20090126", ChineseCalendar.lunarToSolar(2009, 1, 1));   // new year 2009
        assertEquals("20240209", ChineseCalendar.lunarToSolar(2023, 12, 30)); // eve, across the year
        assertEquals("20230420", ChineseCalendar.lunarToSolar(2023, 3, 1));   // after leap month 2
    }
}
