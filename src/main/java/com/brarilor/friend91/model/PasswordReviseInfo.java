/*
 * Carries two strings, oprateFlag and hashCode, read from a JSON object or moved through a Parcel
 * in that order; the Parcel constructor and writeToParcel must keep the same order. Any exception
 * during the JSON read is dropped, so a missing "oprateFlag" leaves both fields null.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 此类包含了修改密码实体的定义
 * 
 * 
 */
public class PasswordReviseInfo implements Parcelable {

	public static final String ID = "_id";
	public static final String OPRATEFLAG = "oprateFlag";
	public static final String HASHCODE = "hashCode";
	
	private String oprateFlag;
	private String hashCode;

	public PasswordReviseInfo()
	{

	}

	public PasswordReviseInfo(Parcel in)
	{
		oprateFlag = in.readString();
		hashCode = in.readString();
	}

	public static final Parcelable.Creator<PasswordReviseInfo> CREATOR = new Parcelable.Creator<PasswordReviseInfo>() {

		public PasswordReviseInfo createFromParcel(Parcel in)
		{
			return new PasswordReviseInfo(in);
		}

		public PasswordReviseInfo[] newArray(int size)
		{
			return new PasswordReviseInfo[size];
		}

	};

	public PasswordReviseInfo(JSONObject jo)
	{
		try
		{
			oprateFlag = jo.getString(OPRATEFLAG);
			hashCode = jo.getString(HASHCODE);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(oprateFlag);
		out.writeString(hashCode);
	}

	public String getOprateFlag()
	{
		return oprateFlag;
	}

	public void setOprateFlag(String oprateFlag)
	{
		this.oprateFlag = oprateFlag;
	}

	/**
	 * Returns the stored string and is separate from Object.hashCode(), which this class does not
	 * override.
	 */
	public String getHashCode()
	{
		return hashCode;
	}

	public void setHashCode(String hashCode)
	{
		this.hashCode = hashCode;
	}
}
