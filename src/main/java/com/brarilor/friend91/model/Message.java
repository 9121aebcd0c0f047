/*
 * Holds one message record as twelve strings filled from a JSON object, plus two display-only
 * fields, a flag and a Bitmap, that only the setters change. Unlike the other models here it is
 * not Parcelable, so instances cannot be written into a Parcel. The string constants repeat the
 * JSON key names, apart from ID.
 */
package com.brarilor.friend91.model;

import android.graphics.Bitmap;

import org.json.JSONObject;

public class Message {
    public static final String ID = "_id";
	public static final String USERMESSAGEID = "userMessageID";
	public static final String TITLE = "title";
	public static final String MSGCONTENT = "msgContent";
	public static final String PICURL = "picUrl";
	public static final String ISREAD = "isRead";
	public static final String READTIME = "readTime";
	public static final String ISRESPOND = "isRespond";
	public static final String RESPONDCONTENT = "respondContent";
	public static final String SUBJECTID = "subjectId";
	public static final String ADDEDTIME = "addedTime";
	public static final String STATUS = "status";
	public static final String OTHERSTATUS = "otherStatus";
	
	private String userMessageID;
	private String title;
	private String msgContent;
	private String picUrl;
	private String isRead;
	private String readTime;
	private String isRespond;
	private String respondContent;
	private String subjectId;
	private String addedTime;
	private String status;
	private String otherStatus;
	/**
	 * Defaults to false and stays false unless setSpannable is called; the JSON constructor leaves
	 * it untouched.
	 */
	private boolean isSpannable = false;
	public boolean isSpannable() {
		return isSpannable;
	}

	public void setSpannable(boolean isSpannable) {
		this.isSpannable = isSpannable;
	}

	/**
	 * Null until setSpannableBitmap is called; the field keeps a reference to the Bitmap for as
	 * long as this Message is reachable.
	 */
	private Bitmap spannableBitmap;
	public Bitmap getSpannableBitmap() {
		return spannableBitmap;
	}

	public void setSpannableBitmap(Bitmap spannableBitmap) {
		this.spannableBitmap = spannableBitmap;
	}

	public String getUserMessageID() {
		return userMessageID;
	}

	public void setUserMessageID(String userMessageID) {
		this.userMessageID = userMessageID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getIsRespond() {
		return isRespond;
	}

	public void setIsRespond(String isRespond) {
		this.isRespond = isRespond;
	}

	public String getRespondContent() {
		return respondContent;
	}

	public void setRespondContent(String respondContent) {
		this.respondContent = respondContent;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}
    
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getOtherStatus() {
		return otherStatus;
	}

	public void setOtherStatus(String otherStatus) {
		this.otherStatus = otherStatus;
	}

	/**
	 * Leaves every string field null and the flag false; fill it through the setters.
	 */
	public Message(){
	}

	
	/**
	 * Keys are read in field order, and getString throws on a missing key. The empty catch then
	 * leaves that field and all later ones null, so a record lacking isRead also has null readTime
	 * through otherStatus, while userMessageID, title, msgContent and picUrl are kept.
	 */
	public Message(JSONObject jo){
		try
		{
			userMessageID = jo.getString("userMessageID");
			title = jo.getString("title");
			msgContent = jo.getString("msgContent");
			picUrl = jo.getString("picUrl");
			isRead = jo.getString("isRead");
			readTime = jo.getString("readTime");
			isRespond = jo.getString("isRespond");
			respondContent = jo.getString("respondContent");
			subjectId = jo.getString("subjectId");
			addedTime = jo.getString("addedTime");
			status = jo.getString("status");
			otherStatus = jo.getString("otherStatus");
			
		} catch (Exception e)
		{
		}
	}
}
