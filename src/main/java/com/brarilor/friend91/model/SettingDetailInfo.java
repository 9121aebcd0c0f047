/*
 * A Parcelable with no fields: writeToParcel writes nothing and CREATOR returns a fresh instance
 * without reading the Parcel, so the two sides stay in step.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SettingDetailInfo implements Parcelable {
    public static final String ID = "_id";
    public static final Parcelable.Creator<SettingDetailInfo> CREATOR = new Parcelable.Creator<SettingDetailInfo>() {
	public SettingDetailInfo createFromParcel(Parcel in) {
	    return new SettingDetailInfo();
	}

	public SettingDetailInfo[] newArray(int size) {
	    return new SettingDetailInfo[size];
	}
    };

    public SettingDetailInfo() {
    }

    @Override
    public int describeContents() {
	return 0;
    }

    /**
     * Adding a field needs a write here and a matching read in createFromParcel, which does not
     * touch its Parcel.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

    }

}
