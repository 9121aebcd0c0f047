/*
 * Text helpers shared across the screens. handlerSpannableString finds face placeholders with one
 * regular expression and lays the named asset image over each match. The characters underneath
 * stay in place, so the text reads back unchanged.
 */
package com.brarilor.friend91.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers: emptiness, joining, distance text, and face placeholders as images.
 */
public class StringHelper {

    /** A face placeholder as ChatInputView inserts it: "#[face/png/f_static_000.png]#". */
    private static final Pattern FACE = Pattern.compile("#\\[(face/png/[^\\]#]+?\\.png)\\]#");

    /** Boxed, because callers use booleanValue(). */
    public static Boolean isNullOrEmpty(String s) {
        // Whitespace counts as content, so " " is not empty.
        return s == null || s.length() == 0;
    }

    public static String join(String[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        // An empty array gives "", and a null item is appended as "null".
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** The items joined with ",". */
    public static String JoinString(String[] items) {
        return join(items, ",");
    }

    /** Metres as text: "850米" below 1 km, else kilometres with one decimal, "1.2公里". */
    public static String getDistanceString(double meters) {
        // The cast truncates, so 999.9 m shows as "999米", and from 1000 m up the text switches to
        // kilometres.
        if (meters < 1000)
            return (int) meters + "米";
        // Locale.US keeps the decimal mark a dot; e.g. 1234 m gives "1.2公里".
        return String.format(Locale.US, "%.1f公里", meters / 1000);
    }

    /**
     * The text with each "#[face/png/….png]#" placeholder covered by an ImageSpan of that asset
     * image, as ChatInputView shows a face while typing (the bitmap at its own size, so textView is
     * not needed). A placeholder whose asset cannot be read stays plain text.
     */
    public static SpannableStringBuilder handlerSpannableString(Context context, TextView textView, String content) {
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        Matcher m = FACE.matcher(content);
        // The character class [^\]#] with a lazy + keeps each match inside one placeholder, so two
        // faces written back to back give two matches.
        while (m.find()) {
            try {
                // group(1) is the asset path without "#[" and "]#", while the span covers the
                // whole placeholder; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of
                // the image.
                sb.setSpan(new ImageSpan(context, BitmapFactory.decodeStream(context.getAssets().open(m.group(1)))),
                        m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb;
    }
}
