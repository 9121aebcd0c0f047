/*
 * Holds one mind record together with its poster's profile, location and counters, kept as strings
 * apart from the Double loveVal and the int mindType. An instance is filled in one of three ways:
 * from the no-argument constructor and setters, from a JSON object read through the key constants,
 * or from a Parcel through CREATOR. writeToParcel and the private Parcel constructor share one
 * fixed field order, which lets the object pass between Android components.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类包含心事实体的定义
 * 
 */
public class MindInfo implements Parcelable {

	public static final String ID = "_id";//主键id
	public static final String USERMINDID = "userMindId";//心事ID
	public static final String TITLE = "title";//标题
	public static final String PIC = "pic";//图片
	public static final String ADDEDTIME = "addedTime";//添加时间
	public static final String LAT = "lat";//纬度
	public static final String LNG = "lng";//经度
	public static final String ADDR = "addr";//地址
	public static final String IP = "iP";//ip地址
	public static final String COMMENTNUMS = "commentNums";//评论数
	public static final String INTERESTNUMS = "interestNums";//感兴趣数
	/**
	 * The key is spelled "usersID" although the field is userId; the JSON constructor looks up
	 * this exact string, so changing it changes which JSON entry is read.
	 */
	public static final String USERID = "usersID";//用户ID
	public static final String HEADPIC = "headPic";//头像
	public static final String CONSTELLATION = "constellation";//星座
	public static final String USERNAME = "userName";//用户姓名
	public static final String NICKNAME = "nickName";// 昵称
	/**
	 * Read with getDouble rather than getString, so a value that cannot be converted to a number
	 * throws and ends the JSON parse at this field.
	 */
	public static final String LOVEVAL = "val";//爱心点
	public static final String GENDER = "gender";//性别	
	public static final String ISINTERESTRECORD = "isInterestRecord";//感兴趣标志
	/**
	 * This key and LINKURL are the only optional ones in the JSON constructor: a missing mindType
	 * becomes 0 and a missing linkUrl becomes an empty string.
	 */
	public static final String MINDTYPE = "mindType";//心事类型	
	public static final String LINKURL = "linkUrl";//新心事链接
	
	/**
	 * The JSON constructor does not set this field, so it stays null there; within this class only
	 * setId or a Parcel fills it.
	 */
	private String id;//心事ID
	private String userMindId;//	心事ID
	private String title;//	标题	string
	private String pic;//	图片地址	string
	private String addedTime;//	String
	private String lat;//	纬度
	private String lng;//	经度
	private String addr;//	地址	string
	private String iP;//	IP地址	string
	private String commentNums;//	评论数
	private String interestNums;//	感兴趣评论数
	private String userId;//	用户ID	string	
	private String headPic;//	头像	string	
	private String constellation;//	星座
	private String userName;//	UserName	string	
	private String nickName;//	nickName	string
	/**
	 * Unlike the private fields above, this field and the four below are public, so other code can
	 * change them without going through the setters.
	 */
	public Double loveVal;//	爱心值
	public String gender;//	性别
	public String isInterestRecord;//	是否感兴趣
	/**
	 * Holds 0 both when the key is missing and when the JSON parse stopped before reaching it, so
	 * a value of 0 cannot tell the two cases apart.
	 */
	public int mindType;//心事类型
	public String linkUrl;//新心事链接
	
	public Double getLoveVal() {
		return loveVal;
	}

	public void setLoveVal(Double loveVal) {
		this.loveVal = loveVal;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getAddedTime() {
		return addedTime;
	}

	public void setAddedTime(String addedTime) {
		this.addedTime = addedTime;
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

	public String getiP() {
		return iP;
	}

	public void setiP(String iP) {
		this.iP = iP;
	}

	public String getCommentNums() {
		return commentNums;
	}

	public void setCommentNums(String commentNums) {
		this.commentNums = commentNums;
	}

	public String getInterestNums() {
		return interestNums;
	}

	public void setInterestNums(String interestNums) {
		this.interestNums = interestNums;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}
	
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getIsInterestRecord() {
		return isInterestRecord;
	}

	public void setIsInterestRecord(String isInterestRecord) {
		this.isInterestRecord = isInterestRecord;
	}
	
	public int getMindType() {
		return mindType;
	}

	public void setMindType(int mindType) {
		this.mindType = mindType;
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public MindInfo()
	{
		
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: sixteen strings, then a
	 * Double value, two strings, an int and linkUrl. Both methods must change together, or
	 * every later field is read from the wrong position.
	 */
	private MindInfo(Parcel in)
	{
		id=in.readString();
		userMindId=in.readString();
		title = in.readString();
		pic=in.readString();
		addedTime=in.readString();
		lat=in.readString();
		lng=in.readString();
		addr = in.readString();
		iP=in.readString();
		commentNums=in.readString();
		interestNums=in.readString();
		userId=in.readString();
		headPic=in.readString();
		constellation=in.readString();
		userName = in.readString();
		nickName = in.readString();
		// readValue consumes the type tag that writeValue stored before the number and returns
		// null if null was written, so the cast needs no null check.
		loveVal = (Double) in.readValue(Double.class.getClassLoader());
		gender = in.readString();
		isInterestRecord = in.readString();
		mindType = in.readInt();
		linkUrl = in.readString();
	}
	
	/**
	 * Android rebuilds a Parcelable through a public static field named CREATOR, so its name and
	 * modifiers must stay as they are; newArray lets the platform create typed MindInfo arrays.
	 */
	public static final Parcelable.Creator<MindInfo> CREATOR = new Parcelable.Creator<MindInfo>() {

		public MindInfo createFromParcel(Parcel in)
		{
			return new MindInfo(in);
		}

		public MindInfo[] newArray(int size)
		{
			return new MindInfo[size];
		}

	};
	
	/**
	 * Reads the keys one at a time with throwing getters, so the first missing or unconvertible
	 * required key leaves that field and all later ones at their defaults. Example: JSON without
	 * "gender" leaves gender, isInterestRecord and linkUrl null and mindType 0, even if "mindType"
	 * and "linkUrl" are present, while earlier fields keep their parsed values.
	 */
	public MindInfo(JSONObject jo)
	{
		try
		{
			userMindId=jo.getString(USERMINDID);
			title = jo.getString(TITLE);
			pic=jo.getString(PIC);
			addedTime=jo.getString(ADDEDTIME);
			lat=jo.getString(LAT);
			lng=jo.getString(LNG);
			addr = jo.getString(ADDR);
			iP=jo.getString(IP);
			// getString turns a numeric JSON value into text, so a count of 12 is stored as "12".
			commentNums=jo.getString(COMMENTNUMS);
			interestNums=jo.getString(INTERESTNUMS);
			userId=jo.getString(USERID);
			headPic=jo.getString(HEADPIC);
			constellation=jo.getString(CONSTELLATION);
			userName = jo.getString(USERNAME);
			nickName = jo.getString(NICKNAME);
			loveVal = jo.getDouble(LOVEVAL);
			gender = jo.getString(GENDER);
			isInterestRecord = jo.getString(ISINTERESTRECORD);
			mindType = jo.has(MINDTYPE)?jo.getInt(MINDTYPE):0;
			linkUrl = jo.has(LINKURL)?jo.getString(LINKURL):"";
		}
		catch (JSONException e)
		{
			// The exception is printed and swallowed, so the caller receives a partly filled
			// object with no signal that parsing stopped.
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	public int describeContents()
	{
		// Returning 0 declares that the flattened data contains no file descriptors.
		return 0;
	}
	
	/**
	 * The flags argument is ignored. Every field is written, including id, which the JSON
	 * constructor leaves unset, so an object rebuilt from this Parcel carries the same values as
	 * its source.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(userMindId);
		out.writeString(title);
		out.writeString(pic);
		out.writeString(addedTime);
		out.writeString(lat);
		out.writeString(lng);
		out.writeString(addr);
		out.writeString(iP);
		out.writeString(commentNums);
		out.writeString(interestNums);
		out.writeString(userId);
		out.writeString(headPic);
		out.writeString(constellation);
		out.writeString(userName);
		out.writeString(nickName);
		// writeValue also carries a null loveVal, as in objects whose JSON parse stopped
		// before "val".
		out.writeValue(loveVal);
		out.writeString(gender);
		out.writeString(isInterestRecord);
		out.writeInt(mindType);
		out.writeString(linkUrl);
	}

}
