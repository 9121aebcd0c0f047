/*
 * Wraps a single result string read from a JSON object's "result" key and carries it through a
 * Parcel as one string. ID names an "_id" key that is neither parsed nor parceled here.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class SecrityInfo implements Parcelable {
    public static final String RESULT = "result", ID = "_id";
    private String result;

    public String getResult() {
	return result;
    }

    public void setResult(String result) {
	this.result = result;
    }

    public SecrityInfo() {
    }

    private SecrityInfo(Parcel in) {
	result = in.readString();
    }

    /**
     * A missing "result" key or a null jo leaves result null, because any exception is caught.
     */
    public SecrityInfo(JSONObject jo) {
	try {
	    this.result = jo.getString(SecrityInfo.RESULT);
	} catch (Exception e) {

	}
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
	out.writeString(result);

    }

    @Override
    public int describeContents() {
	return 0;
    }

    public static final Parcelable.Creator<SecrityInfo> CREATOR = new Creator<SecrityInfo>() {

	@Override
	public SecrityInfo createFromParcel(Parcel source) {
	    return new SecrityInfo(source);
	}

	@Override
	public SecrityInfo[] newArray(int size) {
	    return new SecrityInfo[size];
	}
    };
}
