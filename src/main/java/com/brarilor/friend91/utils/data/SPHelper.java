/*
 * Reads and writes values in one private preferences file, Friend_cache, which each method reopens
 * from the given Context, so all methods share the same stored data.
 */
package com.brarilor.friend91.utils.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared Preference 相关的辅助类
 *
 */
public class SPHelper {
    public static String GetValueByKey(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("Friend_cache", Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static Boolean GetBooleanValueByKey(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("Friend_cache", Context.MODE_PRIVATE);
        // A key that was never stored reads as true, not false.
        return sp.getBoolean(key, true);
    }

    public static boolean PutValue(Context context, String key, String val) {
        SharedPreferences sp = context.getSharedPreferences("Friend_cache", Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return sp.edit().putString(key, val).commit();
    }


    public static SharedPreferences.Editor GetEdit(Context context) {
        SharedPreferences sp = context.getSharedPreferences("Friend_cache", Context.MODE_PRIVATE);
        // The caller must commit or apply this editor; nothing is saved otherwise.
        return sp.edit();
    }

    public static String[] GetValueByKey(Context context, String[] key) {

        SharedPreferences sp = context.getSharedPreferences("Friend_cache", Context.MODE_PRIVATE);
        // The result matches the key array in length and order, with "" for each missing key, and
        // an empty key array gives an empty result.
        String[] vals = new String[key.length];
        int i = 0;
        for (String k : key) {
            vals[i++] = sp.getString(k, "");
        }
        return vals;
    }
}
