/*
 * Holds one font entry as five strings and moves it between JSON, an Android Parcel and plain
 * setters. The Parcel constructor and writeToParcel share one fixed field order, so they must
 * change together. The JSON constructor reads its keys in that same order and stops at the first
 * failure.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FontInfo implements Parcelable{

	/**
	 * Key names; each one except ID equals the JSON key read for the field of the same name, and
	 * no field stores an ID.
	 */
	public static final String ID = "_id";
	public static final String USERFONTRETIONID = "userFontRetionID";
	public static final String FONTNAME = "fontName";
	public static final String FONTDOWNURL = "fontDownUrl";
	public static final String ADDEDTIME = "addedTime";
	public static final String ISDOWN = "isDown";
	private String userFontRetionID;
	private String fontName;
	private String fontDownUrl;
	private String addedTime;
	private String isDown;
	
	
	public String getUserFontRetionID() {
		return userFontRetionID;
	}

	public void setUserFontRetionID(String userFontRetionID) {
		this.userFontRetionID = userFontRetionID;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontDownUrl() {
		return fontDownUrl;
	}

	public void setFontDownUrl(String fontDownUrl) {
		this.fontDownUrl = fontDownUrl;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}

	public String getIsDown() {
		return isDown;
	}

	public void setIsDown(String isDown) {
		this.isDown = isDown;
	}


	public FontInfo(){
	}

	/**
	 * Reads in exactly the order writeToParcel writes; because every field is a String, swapping
	 * two lines would put values in the wrong fields without any error.
	 */
	public FontInfo(Parcel in){
		userFontRetionID = in.readString();
		fontName = in.readString();
		fontDownUrl = in.readString();
		addedTime = in.readString();
		isDown = in.readString();
	}
	
	/**
	 * getString throws on a missing key, and the empty catch then leaves that field and every
	 * later one null, so an object lacking addedTime keeps userFontRetionID, fontName and
	 * fontDownUrl but has null addedTime and isDown.
	 */
	public FontInfo(JSONObject jo){
		try
		{
			userFontRetionID = jo.getString("userFontRetionID");
			fontName = jo.getString("fontName");
			fontDownUrl = jo.getString("fontDownUrl");
			addedTime = jo.getString("addedTime");
			isDown = jo.getString("isDown");
			
		} catch (Exception e)
		{
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userFontRetionID);
		out.writeString(fontName);
		out.writeString(fontDownUrl);
		out.writeString(addedTime);
		out.writeString(isDown);
	}

	public static final Parcelable.Creator<FontInfo> CREATOR = new Parcelable.Creator<FontInfo>() {
		public FontInfo createFromParcel(Parcel in) {
			return new FontInfo(in);
		}

		public FontInfo[] newArray(int size) {
			return new FontInfo[size];
		}
	};
}
