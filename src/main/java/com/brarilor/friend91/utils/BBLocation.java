/*
 * Holds a place as strings and round-trips it through JSON. toStringEx writes the five fields
 * under the keys loc, lng, lat, postCode and getTime, and fromString expects exactly those keys,
 * so renaming one would stop stored values from being read back.
 */
package com.brarilor.friend91.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A located place as stored in SharedPreferences "location": the place text, longitude, latitude,
 * postcode and the time of the fix. toStringEx writes it as JSON and fromString reads it back.
 */
public class BBLocation {
    private String loc;
    private String lng;
    private String lat;
    private String postCode = "";
    private String getTime = "";

    public BBLocation(String loc, String lng, String lat) {
        this.loc = loc;
        this.lng = lng;
        this.lat = lat;
    }

    /** The place text. */
    public String getLoc() {
        return loc;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public void setGetTime(String getTime) {
        this.getTime = getTime;
    }

    public String toStringEx() {
        try {
            // JSONObject.put removes a key whose value is null, so a null loc, lng or lat is left
            // out, and fromString then fails on that key and returns null.
            return new JSONObject().put("loc", loc).put("lng", lng).put("lat", lat)
                    .put("postCode", postCode).put("getTime", getTime).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** Reads what toStringEx wrote; null for an empty or unreadable text. */
    public static BBLocation fromString(String s) {
        try {
            JSONObject jo = new JSONObject(s);
            // getString throws when a key is missing, so a text that lacks any of the five keys
            // gives null rather than a partly filled location.
            BBLocation location = new BBLocation(jo.getString("loc"), jo.getString("lng"), jo.getString("lat"));
            location.setPostCode(jo.getString("postCode"));
            location.setGetTime(jo.getString("getTime"));
            return location;
        } catch (JSONException e) {
            return null;
        }
    }
}
