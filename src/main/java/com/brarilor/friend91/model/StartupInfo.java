/*
 * Collects the "url" string of each object in a JSON "result" array and carries it, with an id,
 * across Android Parcels. The JSON constructor fills only result, and id comes from setId or a
 * Parcel. writeToParcel writes id and then result, in the same order the Parcel constructor reads
 * them.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupInfo implements Parcelable {
    public static final Creator<StartupInfo> CREATOR = new Creator<StartupInfo>() {
        @Override
        public StartupInfo createFromParcel(Parcel in) {
            return new StartupInfo(in);
        }

        @Override
        public StartupInfo[] newArray(int size) {
            return new StartupInfo[size];
        }
    };


    private String id;
    private String[] result;
    public static final String RESULT = "result";

    public static final String ID = "_id";

    public StartupInfo() {
    }

    public StartupInfo(Parcel in) {
        id = in.readString();
        result = in.createStringArray();
    }

    /**
     * A missing "result" key gives an empty array. A value that is not an array throws, the
     * exception is caught, and result stays null.
     */
    public StartupInfo(JSONObject jo) {
        try {
            this.result = jo.has(RESULT) ? parseImgs(jo.getJSONArray(RESULT)) : new String[]{};
        } catch (Exception e) {

        }
    }

    /**
     * Assigns this.result as well as returning it. For [{"url":"a"},{}] it returns {"a", null},
     * because an element that fails leaves its slot null.
     */
    private String[] parseImgs(JSONArray jarr) {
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
