/*
 * Holds one record of coordinates, an address, a title, a picture and counters as text fields, and
 * moves it between JSON, a flat map and an Android Parcel. A server JSON object becomes an
 * instance through the JSONObject constructor, or a key-to-string map through parseMapData. Both
 * use the key names held in the string constants. Instances cross component boundaries through
 * writeToParcel and CREATOR, which must read the eleven strings in the order they were written.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PourInfo implements Parcelable {
	/**
	 * JSON key names. parseMapData uses each one as both the lookup key and the map key, so a
	 * caller reading that map must use these same constants. ID is read by neither parser.
	 */
	public static final String USERID = "usersID", TITLE = "title",
			ID = "_id", PIC = "pic", INTERESTNUMS = "interestNums",
			ADDEDTIME = "addedTime", LNG = "lng", LAT = "lat",
			COMMENTNUMS = "commentNums", ADDR = "addr",
			USERMINDID="userMindId";
	/**
	 * Every value is kept as text, including counts and coordinates, so callers parse them when
	 * they need numbers.
	 */
	private String id, pic, interestNums, addedTime, lat, lng, title,
			commentNums;
	private String addr;
	private String usersID,userMindId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserMindId() {
		return userMindId;
	}

	public void setUserMindId(String userMindId) {
		this.userMindId = userMindId;
	}

	public String getUsersID() {
		return usersID;
	}

	public void setUsersID(String usersID) {
		this.usersID = usersID;
	}

	public String getCommentNums() {
		return commentNums;
	}

	public void setCommentNums(String commentNums) {
		this.commentNums = commentNums;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getInterestNums() {
		return interestNums;
	}

	public void setInterestNums(String interestNums) {
		this.interestNums = interestNums;
	}

	public PourInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the eleven strings in exactly the order writeToParcel writes them. A field added to
	 * one side but not at the same position in the other shifts every later field into the wrong
	 * slot.
	 */
	private PourInfo(Parcel in) {
		id= in.readString();
		pic = in.readString();
		interestNums = in.readString();
		addedTime = in.readString();
		lat = in.readString();
		lng = in.readString();
		title = in.readString();
		commentNums = in.readString();
		addr = in.readString();
		usersID=in.readString();
		userMindId=in.readString();
	}

	/**
	 * Uses literal keys that match the constants. id is not read here, so it stays null unless
	 * setId is called. Keys are read top to bottom, and the first missing one throws into the
	 * empty catch. With no "lat" key, pic, interestNums and addedTime are set, while lat through
	 * userMindId stay null.
	 */
	public PourInfo(JSONObject jo) {
		try {
			pic = jo.getString("pic");
			interestNums = jo.getString("interestNums");
			addedTime = jo.getString("addedTime");
			lat = jo.getString("lat");
			lng = jo.getString("lng");
			title = jo.getString("title");
			commentNums = jo.getString("commentNums");
			addr = jo.getString("addr");
			usersID=jo.getString("usersID");
			userMindId=jo.getString("userMindId");
		} catch (JSONException e) {

		}
	}

	/**
	 * The order must match the Parcel constructor. A null field is written as a null string and
	 * comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(pic);
		out.writeString(interestNums);
		out.writeString(addedTime);
		out.writeString(lat);
		out.writeString(lng);
		out.writeString(title);
		out.writeString(commentNums);
		out.writeString(addr);
		out.writeString(usersID);
		out.writeString(userMindId);

	}
	public static final Parcelable.Creator<PourInfo> CREATOR = new Creator<PourInfo>() {

		@Override
		public PourInfo createFromParcel(Parcel source) {
			return new PourInfo(source);
		}

		@Override
		public PourInfo[] newArray(int size) {
			return new PourInfo[size];
		}
	};

	/**
	 * Copies ten fields into a new map keyed by the constants, storing String values under Object.
	 * A failure is only logged, so a partial map is returned. If "pic" is missing, the map holds
	 * just userMindId and title. The map never contains ID.
	 */
	public static Map<String, Object> parseMapData(JSONObject jobj) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put(PourInfo.USERMINDID, jobj.getString(PourInfo.USERMINDID));
			map.put(PourInfo.TITLE, jobj.getString(PourInfo.TITLE));
			map.put(PourInfo.PIC, jobj.getString(PourInfo.PIC));
			map.put(PourInfo.ADDEDTIME, jobj.getString(PourInfo.ADDEDTIME));
			map.put(PourInfo.LAT, jobj.getString(PourInfo.LAT));
			map.put(PourInfo.LNG, jobj.getString(PourInfo.LNG));
			map.put(PourInfo.ADDR, jobj.getString(PourInfo.ADDR));
			map.put(PourInfo.COMMENTNUMS, jobj.getString(PourInfo.COMMENTNUMS));
			map.put(PourInfo.INTERESTNUMS, jobj.getString(PourInfo.INTERESTNUMS));
			map.put(PourInfo.USERID, jobj.getString(PourInfo.USERID));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

}
