/*
 * Turns the JSON "result" array into the "url" string of each element and carries that list, plus
 * an id, across Android Parcels. Only result is filled from JSON; id is set through setId or
 * restored from a Parcel. Both Parcel methods handle id before result.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupmInfo implements Parcelable {
    public static final Creator<StartupmInfo> CREATOR = new Creator<StartupmInfo>() {
        @Override
        public StartupmInfo createFromParcel(Parcel in) {
            return new StartupmInfo(in);
        }

        @Override
        public StartupmInfo[] newArray(int size) {
            return new StartupmInfo[size];
        }
    };

    private String id;
    private String[] result;
    public static final String RESULT = "result";

    public static final String ID = "_id";

    public StartupmInfo() {
    }

    public StartupmInfo(Parcel in) {
        id = in.readString();
        result = in.createStringArray();
    }

    /**
     * With no "result" key the array is empty. If the value is not an array, the exception is
     * caught and result stays null.
     */
    public StartupmInfo(JSONObject jo) {
        try {

            this.result = jo.has(RESULT) ? parseTag(jo.getJSONArray(RESULT)) : new String[]{};
        } catch (Exception e) {

        }
    }

    /**
     * Writes into this.result while building the return value. An element without "url" leaves a
     * null slot, so [{}] yields {null}.
     */
    private String[] parseTag(JSONArray jarr) {
        if (jarr == null || jarr.length() <= 0) {
            return new String[]{};
        }
        this.result = new String[jarr.length()];
        for (int i = 0, len = jarr.length(); i < len; i++) {
            try {
                result[i] = jarr.getJSONObject(i).getString("url");
            } catch (JSONException e) {

            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeStringArray(this.result);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String[] getResult() {
        return result;
    }

    public void setResult(String[] result) {
        this.result = result;
    }


}
