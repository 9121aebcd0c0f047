/*
 * Loads the signed-in user's profile from the server and caches location updates, each on its own
 * AsyncTask. getCurrentUser posts this context's request parameters to the profile URL and parses
 * the JSON reply into a UserInfo. It then writes the profile fields into SharedPreferences and
 * hands the user, or null, to the IOperateListener on the UI thread. refreshCurrentLocation packs
 * coordinates, a comma-separated location string and detail items into one Object array. The save
 * task stores these in preferences and broadcasts them. The constructor's context is shared by
 * both tasks for requests, preferences and broadcasts.
 */
package com.brarilor.friend91.model.dal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.utils.BBLocation;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserService {
    private Context context = null;
    /**
     * Receives the loaded user. When it is null, the load still runs and caches the profile, but
     * the result is dropped.
     */
    private IOperateListener callback = null;

    public UserService(Context context, IOperateListener listener) {
        this.context = context;
        this.callback = listener;
    }

    /**
     * Returns at once. The listener is called later on the UI thread, after the background request
     * finishes.
     */
    public void getCurrentUser() {
        new loadUserTask().execute();
    }

    // 是否把加载到的用户信息保存到 SharedPreferences
    private Boolean updateSP = true;

    /**
     * The four values are boxed into one array in a fixed order, and the save task reads them back
     * by index. location must be non-null because it is split on commas, and items must be
     * non-null and non-empty because items[0] is stored as the city.
     */
    public void refreshCurrentLocation(double latitude, double longitude, String location, String[] items) {
        new saveLocationTask().execute(new Object[]{latitude, longitude, location, items});

    }

    /**
     * onLoaded gets null when the request fails, the reply code is not "succ", or the user id is
     * not positive.
     */
    public interface IOperateListener {
        void onLoaded(UserInfo user);
    }

    /**
     * The String varargs are ignored. All inputs come from the enclosing context.
     */
    class loadUserTask extends AsyncTask<String, Void, UserInfo> {
        @Override
        public UserInfo doInBackground(String... params) {
            // These parameters are sent as multipart form fields by HttpHelper.post.
            Map<String, String> map = ResUtil.getParams(context);
            try {
                // With no network, HttpHelper returns a fail JSON instead of throwing. That reply
                // ends at the code check below and yields null.
                String ret = HttpHelper.post(context, ResUtil.getReqUrl(262, "profile"), map, null);
                JSONObject jo = new JSONObject(ret);
                // Any code other than "succ" falls through to return null. A missing "code" or
                // "result" key throws JSONException, which is caught below.
                if (jo.getString("code").equals("succ")) {
                    final UserInfo result = new UserInfo(jo.getJSONObject("result"));
                    // A user id of 0 or less is rejected: nothing is cached and null is returned.
                    if (result != null && result.getUserId() > 0) {
                        if (updateSP) {
                            // commit writes synchronously, which is fine here because this runs on
                            // the background thread. The id is stored as a decimal string, and
                            // gender is stored as "1" for true and "0" for false.
                            SPHelper.GetEdit(context)
                                    .putString("uid", "" + result.getUserId())
                                    .putString("userName", result.getUserName())
                                    .putString("lastAddr", result.getLastAddr())
                                    .putString("lastLng", result.getLastLng())
                                    .putString("lastLat", result.getLastLat())
                                    .putString("gender", result.getGender() ? "1" : "0")
                                    .putString("nickName", result.getNickName())
                                    .putString("email", result.getEmail())
                                    .putString("pushToken", result.getPushToken())
                                    .putString("hashcode", result.getToken())
                                    .putString("isLoginProtection", result.getIsLoginProtection())
                                    .putString("qq", result.getQq())
                                    .putString("wxname", result.getWxName())
                                    .putString("phone", result.getMobile())
                                    .putString("loginMode", result.getLoginMode())
                                    .putString("constellation", result.getConstellation())  //星座
                                    .putString("headPic", result.getUserIconUrl())
                                    .putString("constellation", result.getConstellation())//星座
                                    .putString("moonConstellation", result.getMoonConstellation())//月亮星座
                                    .putString("upConstellation", result.getUpConstellation())//上升星座
                                    .commit();

                        }
                        return result;
                    }
                }
            } catch (IOException e) {
                // I/O and JSON failures are only printed. The method then returns null, so the
                // listener is still called.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(UserInfo result) {
            // Runs on the UI thread after doInBackground.
            if (callback != null)
                callback.onLoaded(result);
        }
    }

    class saveLocationTask extends AsyncTask<Object[], Void, Object[]> {
        @SuppressLint("SimpleDateFormat")
        @Override
        protected Object[] doInBackground(Object[]... params) {
            Object[] objects = null;
            if (params != null && params.length >= 1 && params[0] != null) {
                // The casts require params[0] to hold a Double, a Double, a String and a String[]
                // in that order, as refreshCurrentLocation builds it. Any other layout throws
                // ClassCastException.
                double latitude = (double) params[0][0];
                double longitude = (double) params[0][1];
                String location = (String) params[0][2];
                String[] items = (String[]) params[0][3];
                // Only the first two comma pieces are used. For example, "Park Road,12345" gives
                // place "Park Road" and postcode "12345". A string with no comma becomes the
                // place, with an empty postcode.
                String[] loc = location.split(",");
                String place = loc[0];
                String postcode = loc.length > 1 ? loc[1] : "";
                // BBLocation takes longitude before latitude, both as strings.
                BBLocation bbLocation = new BBLocation(place, longitude + "", latitude + "");
                bbLocation.setPostCode(postcode);
                // The fetch time is the device's local time, to the second.
                bbLocation.setGetTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                // items is joined with commas for storage, and items[0] is also stored alone under
                // locationCity.
                SPHelper.GetEdit(context)
                        .putString("location", bbLocation.toStringEx())
                        .putString("latitude", String.valueOf(latitude))
                        .putString("longitude", String.valueOf(longitude))
                        .putString("loc_detail_items", StringHelper.join(items, ","))
                        .putString("locationCity", items[0])
                        .commit();
                // Pairs the serialized location with the original items array for the broadcast.
                objects = new Object[]{bbLocation.toStringEx(), items};
            }
            return objects;
        }
        @Override
        protected void onPostExecute(Object[] result) {
            // A null result, which comes from missing params, sends no broadcast.
            if (result != null && result.length == 2) {
                //发出广播
                Intent intent = new Intent("com.brarilor.f91.android.service.loc");
                // Receivers read the type, location and items extras.
                intent.putExtra("type", "loc");  //更新的类型
                intent.putExtra("location", result[0].toString());
                intent.putExtra("items", (String[]) result[1]);
                context.sendBroadcast(intent);
            }
        }

    }
}
