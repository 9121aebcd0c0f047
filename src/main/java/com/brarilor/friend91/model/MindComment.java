/*
 * Holds one comment record, mostly strings plus an array of reference texts, and moves it between
 * JSON, an Android Parcel and setters. The JSON constructor fills every field except id and date,
 * supplies defaults for gender and constellation, and turns the refInfo array of objects into
 * plain strings through parseTags. The Parcel path carries all twenty-four fields, including id
 * and date, in one order shared by the private constructor and writeToParcel. A record built from
 * JSON therefore arrives from a Parcel with id and date still null unless setters filled them.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MindComment implements Parcelable {
	/**
	 * Key-name constants; most equal the JSON keys the constructor reads, while ID and DATE name
	 * fields the JSON constructor never fills, and REINFO holds the key refInfo.
	 */
	public static final String ID = "_id";
	public static final String MINDCOMMENTID = "mindCommentId";
	public static final String INTRO = "intro";
	public static final String SENDERID = "senderId";
	public static final String SENDERNAME = "senderName";
	public static final String THREADID = "threadId";
	public static final String PARENTID = "parentId";
	public static final String ISLAST = "isLast";
	public static final String ADDEDTIME = "addedTime";
	public static final String IP = "ip";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String ADDR = "addr";
	public static final String ORDERS = "orders";
	public static final String ISSAFA = "isSafa";
	public static final String HOTVAL = "hotVal";
	public static final String REFVAL = "refVal";
	public static final String STATUS = "status";
	public static final String DATE = "date";
	public static final String REINFO = "refInfo";
	public static final String USERMINDID = "userMindId";
	public static final String HEADPIC = "headpic";
	public static final String CONSTELLATION = "constellation";
	public static final String GENDER = "gender";
	private String id;
	private String mindCommentId;
	private String intro;
	private String senderId;
	private String senderName;
	private String threadId;
	private String parentId;
	private String isLast;
	private String addedTime;
	private String ip;
	private String lat;
	private String lng;
	private String addr;
	private String orders;
	private String isSafa;
	private String hotVal;
	private String refVal;
	private String status;
	private String date;
	/**
	 * Null when the JSON has no refInfo array or an empty one; otherwise it has one slot per array
	 * element, and a slot stays null when its element has no refIntro string.
	 */
	private String[] refInfo;
	private String userMindId;
	private String headpic;
	private String gender;
	private String constellation;

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMindCommentId() {
		return mindCommentId;
	}

	public void setMindCommentId(String mindCommentId) {
		this.mindCommentId = mindCommentId;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsLast() {
		return isLast;
	}

	public void setIsLast(String isLast) {
		this.isLast = isLast;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

	public String getIsSafa() {
		return isSafa;
	}

	public void setIsSafa(String isSafa) {
		this.isSafa = isSafa;
	}

	public String getHotVal() {
		return hotVal;
	}

	public void setHotVal(String hotVal) {
		this.hotVal = hotVal;
	}

	public String getRefVal() {
		return refVal;
	}

	public void setRefVal(String refVal) {
		this.refVal = refVal;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUserMindId() {
		return userMindId;
	}

	public void setUserMindId(String userMindId) {
		this.userMindId = userMindId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String[] getRefInfo() {
		return refInfo;
	}

	public void setRefInfo(String[] refInfo) {
		this.refInfo = refInfo;
	}

	/**
	 * Reads twenty-three strings and then the array, in exactly the order writeToParcel writes
	 * them; any change to one list must be mirrored in the other, or every later field shifts.
	 */
	private MindComment(Parcel in) {
		id = in.readString();
		date = in.readString();
		mindCommentId = in.readString();
		intro = in.readString();
		senderId = in.readString();
		senderName = in.readString();
		threadId = in.readString();
		parentId = in.readString();
		isLast = in.readString();
		addedTime = in.readString();
		ip = in.readString();
		lat = in.readString();
		lng = in.readString();
		addr = in.readString();
		orders = in.readString();
		isSafa = in.readString();
		hotVal = in.readString();
		refVal = in.readString();
		status = in.readString();
		userMindId = in.readString();
		headpic = in.readString();
		gender = in.readString();
		constellation = in.readString();

		// The array goes last on both sides; a null array written by writeStringArray comes back
		// as null here.
		refInfo = in.createStringArray();

	}

	public MindComment() {

	}

	/**
	 * Required keys are read with getString, which throws when a key is absent, and the catch then
	 * abandons the rest. A record missing headpic therefore ends with gender and constellation
	 * null rather than their defaults, and with refInfo null.
	 */
	public MindComment(JSONObject jo) {
		try {
			mindCommentId = jo.getString("mindCommentId");
			intro = jo.getString("intro");
			senderId = jo.getString("senderId");
			senderName = jo.getString("senderName");
			threadId = jo.getString("threadId");
			parentId = jo.getString("parentId");
			isLast = jo.getString("isLast");
			addedTime = jo.getString("addedTime");
			ip = jo.getString("ip");
			lat = jo.getString("lat");
			lng = jo.getString("lng");
			addr = jo.getString("addr");
			orders = jo.getString("orders");
			isSafa = jo.getString("isSafa");
			hotVal = jo.getString("hotVal");
			refVal = jo.getString("refVal");
			status = jo.getString("status");
			userMindId = jo.getString("userMindId");
			headpic = jo.getString("headpic");
			// has() guards the two optional keys, so their absence yields "0" and the empty string
			// instead of an exception.
			gender = jo.has("gender") ? jo.getString("gender") : "0";
			constellation = jo.has("constellation") ? jo
					.getString("constellation") : "";

			// Read last, so a missing or non-array refInfo throws only after every other field is
			// already set; refInfo then stays null.
			refInfo = parseTags(jo.getJSONArray("refInfo"));

		} catch (Exception e) {
		}
	}

	/**
	 * Besides returning the array, stores it straight into the refInfo field, so the constructor's
	 * assignment writes the same reference again. Example: [{"refIntro":"a"},{"x":1}] gives ["a",
	 * null], because the inner catch skips the failing element and the loop goes on.
	 */
	private String[] parseTags(JSONArray jsonArray) {
		// An empty array returns null, not a zero-length array, and leaves the field unchanged.
		if (jsonArray == null || jsonArray.length() <= 0)
			return null;
		if (jsonArray.length() > 0) {
			refInfo = new String[jsonArray.length()];
		}
		for (int i = 0; i < refInfo.length; i++) {
			try {
				refInfo[i] = jsonArray.getJSONObject(i).getString("refIntro");
			} catch (JSONException e) {

			}
		}

		return refInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(date);
		out.writeString(mindCommentId);
		out.writeString(intro);
		out.writeString(senderId);
		out.writeString(senderName);
		out.writeString(threadId);
		out.writeString(parentId);
		out.writeString(isLast);
		out.writeString(addedTime);
		out.writeString(ip);
		out.writeString(lat);
		out.writeString(lng);
		out.writeString(addr);
		out.writeString(orders);
		out.writeString(isSafa);
		out.writeString(hotVal);
		out.writeString(refVal);
		out.writeString(status);
		out.writeString(userMindId);
		out.writeString(headpic);
		out.writeString(gender);
		out.writeString(constellation);
		out.writeStringArray(refInfo);
	}

	/**
	 * Rebuilds through the private Parcel constructor; newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<MindComment> CREATOR = new Parcelable.Creator<MindComment>() {
		public MindComment createFromParcel(Parcel in) {
			return new MindComment(in);
		}

		public MindComment[] newArray(int size) {
			return new MindComment[size];
		}
	};

}
