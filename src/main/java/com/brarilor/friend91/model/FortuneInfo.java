/*
 * Holds a list of labelled index scores, a description and a type number chosen by the caller. It
 * is built from JSON or carried through an Android Parcel in a fixed field order.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FortuneInfo implements Parcelable{

	public static final String ID = "_id";
	public static final String INDEX = "index";
	public static final String DESC = "desc";
	
	private String[] index;
	
	private String desc;
	
	private int indexType;
	
	
	private FortuneInfo(Parcel in){
		index = in.createStringArray();
		desc = in.readString();
		indexType = in.readInt();
	}
	
	public FortuneInfo(){
		
	}

	/**
	 * If index is missing or cannot be parsed, the catch leaves all three fields at their defaults
	 * (null, null and 0), because indexType is assigned last.
	 */
	public FortuneInfo(JSONObject jo, int indexType){
		try
		{
			this.index = parseIndex(jo.getString("index"));
			this.desc = jo.getString("desc");
			this.indexType = indexType;
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Splitting with limit 8 yields at most eight parts, one for each of the eight labels, so
	 * names[i] stays in range; any extra commas stay inside the eighth part. Example: "80,65"
	 * gives two entries, each made of the matching label, a fixed suffix and the number. An empty
	 * string gives one entry holding only the first label and the suffix.
	 */
	public String[] parseIndex(String indexStr){
		String[] parts = indexStr.split(",", 8);
		String[] names = "整体,工作,爱情,财运,健康,学习,家庭,伴侣".split(",");
		for (int i = 0;i<parts.length;i++)
			parts[i] = names[i] + "指数：" + parts[i];
		return parts;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeStringArray(index);
		out.writeString(desc);
		out.writeInt(indexType);
	}
	
	public static final Parcelable.Creator<FortuneInfo> CREATOR = new Parcelable.Creator<FortuneInfo>() {
        public FortuneInfo createFromParcel(Parcel in ) {
        	return new FortuneInfo(in);
        }

        public FortuneInfo[] newArray(int size) {
            return new FortuneInfo[size];
        }
	};

	public String[] getIndex() {
		return index;
	}

	public void setIndex(String[] index) {
		this.index = index;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIndexType() {
		return indexType;
	}

	public void setIndexType(int indexType) {
		this.indexType = indexType;
	}
	
	
}
