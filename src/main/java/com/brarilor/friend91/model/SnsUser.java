/*
 * Holds one user profile as received from the server and moves it between JSON and an Android
 * Parcel. The JSONObject constructor reads each field by key. It uses parseTag and parsePhoto to
 * flatten the tag and photo arrays of objects into plain string arrays. writeToParcel and the
 * private Parcel constructor carry the same 37 values in one fixed order, which CREATOR relies on
 * when rebuilding an instance.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsUser implements Parcelable {
	/**
	 * JSON key names matching the fields. The constructor itself uses only TAGS and PHOTOS and
	 * spells the others as literals, so a renamed key must change in both places. PHOTOS and TAGS
	 * name arrays of objects, not of strings.
	 */
	public static final String DISTANCE = "distance", USERSID = "usersID",
			USERNAME = "userName", HOMETOWN = "hometown", GENDER = "gender",
			NICKNAME = "nickName", HEADPIC = "headPic",
			PHOTOTOTALNUM = "photoTotalNum", BIRTHDAY = "birthday",
			LASTADDR = "lastAddr", QQ = "Qq", MOBILE = "Mobile",
			ISEX = "iSex", IAGESTART = "iAgeStart", IAGEEND = "iAgeEnd",
			ICITY = "iCity", IWORD = "iWord", INOTICESW = "iNoticeSW",
			INOTICESHOWSW = "iNoticeShowSW", ISHAKESW = "iShakeSW",
			IVOCESW = "iVoceSW", SIGSTATUS = "sigstatus",
			NOWADDRESS = "nowAddress", LASTLOGINTIME = "lastLoginTime",
			LASTLAT = "lastLat", LASTLNG = "lastLng", EMAIL = "email",
			PUSHTOKEN = "pushToken", CALCVAL = "calcVal",
			DEFAULTTAG = "defaultTag", CONSTELLATION = "constellation",
			MOONCONSTELLATION = "moonConstellation",PHOTOS="photoList",
			UPCONSTELLATION="upConstellation",ISADDCARD="isAddCard",TAGS="tagList"
			,ISADDBLACKLIST="isAddBlackList";


	/**
	 * distance, lastLat and lastLng are doubles, and usersID and calcVal are ints. All are read
	 * with typed getters, so a missing or non-numeric value throws and stops parsing.
	 */
	private double distance;
	private int usersID;
	private String userName;
	private String hometown;
	private String gender;
	private String nickName;
	private String headPic;
	private String photoTotalNum;
	private String birthday;
	private String lastAddr;
	private String Qq;
	private String Mobile;
	/**
	 * These fields are held as strings exactly as parsed, with no conversion to booleans or
	 * numbers here.
	 */
	private String iSex;
	private String iAgeStart;
	private String iAgeEnd;
	private String iCity;
	private String iWord;
	private String iNoticeSW;
	private String iNoticeShowSW;
	private String iShakeSW;
	private String iVoceSW;
	private String sigstatus;
	private String nowAddress;
	private String lastLoginTime;
	private double lastLat;
	private double lastLng;
	private String email;
	private String pushToken;
	private int calcVal;
	private String defaultTag;
	private String constellation;
	private String moonConstellation;
	private String upConstellation;
	/**
	 * These stay "0" when the JSON lacks the key, whereas the other strings are either required or
	 * default to "".
	 */
	private String isAddCard;
	private String isAddBlackList;

	/**
	 * Set to an empty array when the key is absent, but left null if parsing failed earlier.
	 * writeStringArray and createStringArray carry a null through as null, so readers of
	 * getTagList or getPhotoList must allow for both.
	 */
	private String[] tagList;
	private String[] photoList;

	public SnsUser() {
	}

	/**
	 * Mirrors writeToParcel value for value: a double, an int, 22 strings, two doubles, two
	 * strings, an int, six strings and two string arrays. Moving or adding one read without the
	 * matching write shifts every later value.
	 */
	private SnsUser(Parcel in) {
		distance = in.readDouble();
		usersID = in.readInt();
		userName = in.readString();
		hometown = in.readString();
		gender = in.readString();
		nickName = in.readString();
		headPic = in.readString();
		photoTotalNum = in.readString();
		birthday = in.readString();
		lastAddr = in.readString();
		Qq = in.readString();
		Mobile = in.readString();
		iSex = in.readString();
		iAgeStart = in.readString();
		iAgeEnd = in.readString();
		iCity = in.readString();
		iWord = in.readString();
		iNoticeSW = in.readString();
		iNoticeShowSW = in.readString();
		iShakeSW = in.readString();
		iVoceSW = in.readString();
		sigstatus = in.readString();
		nowAddress = in.readString();
		lastLoginTime = in.readString();
		lastLat = in.readDouble();
		lastLng = in.readDouble();
		email = in.readString();
		pushToken = in.readString();
		calcVal = in.readInt();
		defaultTag = in.readString();
		constellation = in.readString();
		moonConstellation = in.readString();
		upConstellation = in.readString();
		isAddCard = in.readString();
		isAddBlackList = in.readString();
		tagList = in.createStringArray();
		photoList = in.createStringArray();
	}

	/**
	 * Required keys are read with plain getters, and optional ones sit behind has checks. Any
	 * exception ends parsing silently and keeps what was already set. With no "moonConstellation",
	 * calcVal, defaultTag and constellation are filled, but moonConstellation and every field
	 * after it stay null.
	 */
	public SnsUser(JSONObject jo) {
		try {
			distance = jo.getDouble("distance");
			usersID = jo.getInt("usersID");
			userName = jo.getString("userName");
			hometown = jo.getString("hometown");
			gender = jo.getString("gender");
			nickName = jo.getString("nickName");
			headPic = jo.getString("headPic");
			photoTotalNum = jo.getString("photoTotalNum");
			birthday = jo.getString("birthday");
			lastAddr = jo.getString("lastAddr");
			Qq = jo.getString("Qq");
			Mobile = jo.getString("Mobile");
			iSex = jo.getString("iSex");
			iAgeStart = jo.getString("iAgeStart");
			iAgeEnd = jo.getString("iAgeEnd");
			iCity = jo.getString("iCity");
			iWord = jo.getString("iWord");
			iNoticeSW = jo.getString("iNoticeSW");
			iNoticeShowSW = jo.getString("iNoticeShowSW");
			iShakeSW = jo.getString("iShakeSW");
			iVoceSW = jo.getString("iVoceSW");
			sigstatus = jo.getString("sigstatus");
			nowAddress = jo.getString("nowAddress");
			lastLoginTime = jo.getString("lastLoginTime");
			lastLat = jo.getDouble("lastLat");
			lastLng = jo.getDouble("lastLng");
			email = jo.getString("email");
			pushToken = jo.getString("pushToken");
			// Optional keys get defaults: 0 for calcVal, and "" for defaultTag and constellation.
			calcVal = jo.has("calcVal") ? jo.getInt("calcVal") : 0;
			defaultTag = jo.has("defaultTag") ? jo.getString("defaultTag") : "";
			constellation = jo.has("constellation") ? jo
					.getString("constellation") : "";
			// moonConstellation and upConstellation are required even though they sit among
			// optional keys.
			moonConstellation = jo.getString("moonConstellation");
			upConstellation = jo.getString("upConstellation");
			isAddCard = jo.has("isAddCard") ? jo
					.getString("isAddCard") : "0";
			isAddBlackList = jo.has("isAddBlackList") ? jo
					.getString("isAddBlackList") : "0";

			// parseTag also assigns tagList itself, so this line stores the same array it just
			// built.
			tagList = jo.has(TAGS) ? parseTag(jo.getJSONArray(TAGS))
					: new String[0];

			photoList = jo.has(PHOTOS) ? parsePhoto(jo
					.getJSONArray(PHOTOS)) : new String[0];


		} catch (Exception e) {

		}
	}

	/**
	 * Writes straight into the photoList field, one string per element from each object's "url"
	 * key. An element that is not an object or lacks the key is skipped and leaves null in its
	 * slot. For example, [{"url":"a"},{"x":1}] gives ["a", null]. The result length equals the
	 * JSON array length. A null or empty input returns a new empty array and leaves the field
	 * untouched.
	 */
	private String[] parsePhoto(JSONArray jarr) {
		if (jarr != null && jarr.length() > 0) {
			photoList = new String[jarr.length()];

			for (int i = 0, len = jarr.length(); i < len; i++) {
				try {
					photoList[i] = jarr.getJSONObject(i).getString("url");
				} catch (JSONException e) {
					continue;
				}
			}
			return photoList;
		}

		return new String[0];

	}

	/**
	 * Same scheme as parsePhoto but with the "tagTitle" key. It fills the tagList field and leaves
	 * null for each element that fails.
	 */
	private String[] parseTag(JSONArray jarr) {
		if (jarr != null && jarr.length() > 0) {
			tagList = new String[jarr.length()];

			for (int i = 0, len = jarr.length(); i < len; i++) {
				try {
					tagList[i] = jarr.getJSONObject(i).getString("tagTitle");
				} catch (JSONException e) {
					continue;
				}
			}
			return tagList;
		}
		return new String[0];
	}

	/**
	 * The write order is the contract with the Parcel constructor. The two arrays go last and may
	 * be null.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(distance);
		out.writeInt(usersID);
		out.writeString(userName);
		out.writeString(hometown);
		out.writeString(gender);
		out.writeString(nickName);
		out.writeString(headPic);
		out.writeString(photoTotalNum);
		out.writeString(birthday);
		out.writeString(lastAddr);
		out.writeString(Qq);
		out.writeString(Mobile);
		out.writeString(iSex);
		out.writeString(iAgeStart);
		out.writeString(iAgeEnd);
		out.writeString(iCity);
		out.writeString(iWord);
		out.writeString(iNoticeSW);
		out.writeString(iNoticeShowSW);
		out.writeString(iShakeSW);
		out.writeString(iVoceSW);
		out.writeString(sigstatus);
		out.writeString(nowAddress);
		out.writeString(lastLoginTime);
		out.writeDouble(lastLat);
		out.writeDouble(lastLng);
		out.writeString(email);
		out.writeString(pushToken);
		out.writeInt(calcVal);
		out.writeString(defaultTag);
		out.writeString(constellation);
		out.writeString(moonConstellation);
		out.writeString(upConstellation);
		out.writeString(isAddCard);
		out.writeString(isAddBlackList);
		out.writeStringArray(tagList);
		out.writeStringArray(photoList);
	}

	public static final Parcelable.Creator<SnsUser> CREATOR = new Creator<SnsUser>() {

		@Override
		public SnsUser createFromParcel(Parcel source) {
			return new SnsUser(source);
		}

		@Override
		public SnsUser[] newArray(int size) {
			return new SnsUser[size];
		}
	};

	/**
	 * Returns "0" when the JSON had no isAddBlackList key, and null if parsing stopped before
	 * reaching it.
	 */
	public String getIsAddBlackList() {
		return isAddBlackList;
	}

	public void setIsAddBlackList(String isAddBlackList) {
		this.isAddBlackList = isAddBlackList;
	}

	public String getIsAddCard() {
		return isAddCard;
	}

	public void setIsAddCard(String isAddCard) {
		this.isAddCard = isAddCard;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	/**
	 * Returns 0 when usersID was missing or not numeric, since the int field then keeps its
	 * default.
	 */
	public int getUsersID() {
		return usersID;
	}

	public void setUsersID(int usersID) {
		this.usersID = usersID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getPhotoTotalNum() {
		return photoTotalNum;
	}

	public void setPhotoTotalNum(String photoTotalNum) {
		this.photoTotalNum = photoTotalNum;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getLastAddr() {
		return lastAddr;
	}

	public void setLastAddr(String lastAddr) {
		this.lastAddr = lastAddr;
	}

	public String getQq() {
		return Qq;
	}

	public void setQq(String qq) {
		this.Qq = qq;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		this.Mobile = mobile;
	}

	public String getiSex() {
		return iSex;
	}

	public void setiSex(String iSex) {
		this.iSex = iSex;
	}

	public String getiAgeStart() {
		return iAgeStart;
	}

	public void setiAgeStart(String iAgeStart) {
		this.iAgeStart = iAgeStart;
	}

	public String getiAgeEnd() {
		return iAgeEnd;
	}

	public void setiAgeEnd(String iAgeEnd) {
		this.iAgeEnd = iAgeEnd;
	}

	public String getiCity() {
		return iCity;
	}

	public void setiCity(String iCity) {
		this.iCity = iCity;
	}

	public String getiWord() {
		return iWord;
	}

	public void setiWord(String iWord) {
		this.iWord = iWord;
	}

	public String getiNoticeSW() {
		return iNoticeSW;
	}

	public void setiNoticeSW(String iNoticeSW) {
		this.iNoticeSW = iNoticeSW;
	}

	public String getiNoticeShowSW() {
		return iNoticeShowSW;
	}

	public void setiNoticeShowSW(String iNoticeShowSW) {
		this.iNoticeShowSW = iNoticeShowSW;
	}

	public String getiShakeSW() {
		return iShakeSW;
	}

	public void setiShakeSW(String iShakeSW) {
		this.iShakeSW = iShakeSW;
	}

	public String getiVoceSW() {
		return iVoceSW;
	}

	public void setiVoceSW(String iVoceSW) {
		this.iVoceSW = iVoceSW;
	}

	public String getSigstatus() {
		return sigstatus;
	}

	public void setSigstatus(String sigstatus) {
		this.sigstatus = sigstatus;
	}

	public String getNowAddress() {
		return nowAddress;
	}

	public void setNowAddress(String nowAddress) {
		this.nowAddress = nowAddress;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * Returns 0.0 unless lastLat was parsed. A failure before it leaves both coordinates at 0.0.
	 */
	public double getLastLat() {
		return lastLat;
	}

	public void setLastLat(double lastLat) {
		this.lastLat = lastLat;
	}

	public double getLastLng() {
		return lastLng;
	}

	public void setLastLng(double lastLng) {
		this.lastLng = lastLng;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	/**
	 * Returns 0 both when calcVal is absent and when parsing failed before it.
	 */
	public int getCalcVal() {
		return calcVal;
	}

	public void setCalcVal(int calcVal) {
		this.calcVal = calcVal;
	}

	public String getDefaultTag() {
		return defaultTag;
	}

	public void setDefaultTag(String defaultTag) {
		this.defaultTag = defaultTag;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	/**
	 * Returns the stored array itself, so changing its elements changes this user's list.
	 */
	public String[] getPhotoList() {
		return photoList;
	}

	/**
	 * A null array is accepted and survives parceling as null.
	 */
	public void setPhotoList(String[] photoList) {
		this.photoList = photoList;
	}

	public String[] getTagList() {
		return tagList;
	}

	public void setTagList(String[] tagList) {
		this.tagList = tagList;
	}

	public String getMoonConstellation() {
		return moonConstellation;
	}

	public void setMoonConstellation(String moonConstellation) {
		this.moonConstellation = moonConstellation;
	}

	public String getUpConstellation() {
		return upConstellation;
	}

	public void setUpConstellation(String upConstellation) {
		this.upConstellation = upConstellation;
	}
}
