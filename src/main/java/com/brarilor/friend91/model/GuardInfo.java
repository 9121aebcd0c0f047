/*
 * Holds two strings, answeritem and answer, filled from JSON or carried through an Android Parcel;
 * both Parcel paths handle them in the same order.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class GuardInfo implements Parcelable{

	public static final String ID = "_id";
	public static final String ANSWERITEM = "answeritem";
	public static final String ANSWER = "answer";
	
	private String answeritem;
	
	private String answer;
	
	/**
	 * Private, so outside code rebuilds instances only through CREATOR.
	 */
	private GuardInfo(Parcel in){
		answeritem = in.readString();
		answer = in.readString();
	}
	
	public GuardInfo(){
		
	}

	/**
	 * If answeritem is missing, both fields stay null; if only answer is missing, answeritem keeps
	 * its value.
	 */
	public GuardInfo(JSONObject jo){
		try
		{
			this.answeritem = jo.getString("answeritem");
			this.answer = jo.getString("answer");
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
		out.writeString(answeritem);
		out.writeString(answer);
	}
	
	public static final Parcelable.Creator<GuardInfo> CREATOR = new Parcelable.Creator<GuardInfo>() {
        public GuardInfo createFromParcel(Parcel in ) {
        	return new GuardInfo(in);
        }

        public GuardInfo[] newArray(int size) {
            return new GuardInfo[size];
        }
	};

	public String getAnsweritem() {
		return answeritem;
	}

	public void setAnsweritem(String answeritem) {
		this.answeritem = answeritem;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
	
	

}
