/*
 * Holds a record with two sets of profile strings (one plain, one prefixed "to"), two identifiers,
 * short and long texts, and four integer scores. It is built from a JSON object or restored from a
 * Parcel through CREATOR. writeToParcel and the private Parcel constructor share one fixed order:
 * seventeen strings, four ints, then a final string. The id field is on neither path and is
 * reached only through its getter and setter.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class FateInfo implements Parcelable {
   
    /**
     * This is the first key the JSON constructor reads, so if it is absent every field keeps its
     * default.
     */
    private String starRecordID;
    public static final String STARRECORDID = "starRecordID";
    /**
     * Neither read from JSON nor written to a Parcel, so a copy created by CREATOR has id null
     * even when the source had one set.
     */
    private String id;
    public static final String ID = "_id";
    private String userId;
    public static final String USERID = "userId";
    private String toUserId;
    public static final String TOUSERID = "toUserId";
    private String addedTime;
    public static final String ADDEDTIME = "addedTime";
    private String intro;
    public static final String INTRO = "intro";
    private String userName;
    public static final String USERNAME = "userName";
    private String nickName;
    public static final String NICKNAME = "nickName";
    private String gender;
    public static final String GENDER = "gender";
    private String constellation;
    public static final String CONSTELLATION = "constellation";
    private String headPic;
    public static final String HEADPIC = "headPic";
    /**
     * The to-prefixed fields mirror the five profile fields above (name, nickname, gender,
     * constellation, picture). They follow those fields directly in both the JSON order and the
     * parcel order.
     */
    private String touserName;
    public static final String TOUSERNAME = "touserName";
    private String tonickName;
    public static final String TONICKNAME = "tonickName";
    private String togender;
    public static final String TOGENDER = "togender";
    private String toconstellation;
    public static final String TOCONSTELLATION = "toconstellation";
    private String toHeadPic;
    public static final String TOHEADPIC = "toHeadPic";
    private String valLong;
    public static final String VALLONG = "valLong";
    private String valShort;
    public static final String VALSHORT = "valShort";
    /**
     * The four score fields are ints, so they are 0 rather than null when never assigned. The JSON
     * constructor also uses 0 for an absent key.
     */
    private int loveIndex;
    public static final String LOVEINDEX = "loveIndex";
    private int marriageIndex;
    public static final String MARRIAGEINDEX = "marriageIndex";
    private int friendIndex;
    public static final String FRIENDINDEX = "friendIndex";
    private int elegantIndex;
    public static final String ELEGANTINDEX = "elegantIndex";
    private String longIntro;
    public static final String LONGINTRO = "longIntro";

    /**
     * Leaves every string null and every score 0 until setters run.
     */
    public FateInfo() {
    }

    /**
     * Must mirror writeToParcel step for step: seventeen readString calls, then four readInt
     * calls, then one more readString.
     */
    private FateInfo(Parcel in) {
        starRecordID = in.readString();
        userId = in.readString();
        toUserId = in.readString();
        addedTime = in.readString();
        intro = in.readString();
        userName = in.readString();
        nickName = in.readString();
        gender = in.readString();
        constellation = in.readString();
        headPic = in.readString();
        touserName = in.readString();
        tonickName = in.readString();
        togender = in.readString();
        toconstellation = in.readString();
        toHeadPic = in.readString();
        valLong = in.readString();
        valShort = in.readString();
        // Each readInt pairs with a writeInt. Reading one of these as a string instead would
        // misalign every value that follows.
        loveIndex = in.readInt();
        marriageIndex = in.readInt();
        friendIndex = in.readInt();
        elegantIndex = in.readInt();
        // Read after the four ints, matching the final writeString.
        longIntro = in.readString();
    }

    /**
     * Reads keys in the order written and swallows any exception, so parsing stops at the first
     * failure and every later field keeps its default. Example: if "valShort" is missing, the
     * fields through valLong are set, valShort and longIntro stay null, and all four scores stay
     * 0.
     */
    public FateInfo(JSONObject jo) {
        try {
            starRecordID = jo.getString("starRecordID");
            userId = jo.getString("userId");
            toUserId = jo.getString("toUserId");
            addedTime = jo.getString("addedTime");
            intro = jo.getString("intro");
            userName = jo.getString("userName");
            nickName = jo.getString("nickName");
            gender = jo.getString("gender");
            constellation = jo.getString("constellation");
            headPic = jo.getString("headPic");
            touserName = jo.getString("touserName");
            tonickName = jo.getString("tonickName");
            togender = jo.getString("togender");
            toconstellation = jo.getString("toconstellation");
            toHeadPic = jo.getString("toHeadPic");
            // valLong and valShort have no presence check. A missing one ends the parse before any
            // score is read.
            valLong = jo.getString("valLong");
            valShort = jo.getString("valShort");
            // has() guards only presence. An absent score key gives 0 and parsing continues. A
            // present value that getInt cannot convert throws instead, leaving that score and
            // everything after it at 0 or null.
            loveIndex = jo.has("loveIndex") ? jo.getInt("loveIndex") : 0;
            marriageIndex = jo.has("marriageIndex") ? jo.getInt("marriageIndex") : 0;
            friendIndex = jo.has("friendIndex") ? jo.getInt("friendIndex") : 0;
            elegantIndex = jo.has("elegantIndex") ? jo.getInt("elegantIndex") : 0;
            // Read last, so any earlier failure leaves it null. It has no has() guard, but its own
            // absence affects only itself.
            longIntro = jo.getString("longIntro");
        } catch (Exception e) {

        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances through the private Parcel constructor. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<FateInfo> CREATOR = new Parcelable.Creator<FateInfo>() {
        public FateInfo createFromParcel(Parcel in) {
            return new FateInfo(in);
        }

        public FateInfo[] newArray(int size) {
            return new FateInfo[size];
        }
    };

    /**
     * Defines the parcel layout that the private constructor reads back, and id is left out.
     * Adding a field means appending a matching write and read at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(starRecordID);
        out.writeString(userId);
        out.writeString(toUserId);
        out.writeString(addedTime);
        out.writeString(intro);
        out.writeString(userName);
        out.writeString(nickName);
        out.writeString(gender);
        out.writeString(constellation);
        out.writeString(headPic);
        out.writeString(touserName);
        out.writeString(tonickName);
        out.writeString(togender);
        out.writeString(toconstellation);
        out.writeString(toHeadPic);
        out.writeString(valLong);
        out.writeString(valShort);
        // Scores go out as raw ints, which keeps their 0 defaults intact and is why the reader
        // switches to readInt at this point.
        out.writeInt(loveIndex);
        out.writeInt(marriageIndex);
        out.writeInt(friendIndex);
        out.writeInt(elegantIndex);
        out.writeString(longIntro);
    }

    public String getValLong() {
        return valLong;
    }

    public void setValLong(String valLong) {
        this.valLong = valLong;
    }

    public String getValShort() {
        return valShort;
    }

    public void setValShort(String valShort) {
        this.valShort = valShort;
    }

    /**
     * @return the id
     */
    public String getId() {
        // Returns null unless setId was called on this same instance, because no constructor fills
        // id.
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getStarRecordID() {
        return starRecordID;
    }

    public void setStarRecordID(String starRecordID) {
        this.starRecordID = starRecordID;
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the toUserId
     */
    public String getToUserId() {
        return toUserId;
    }

    /**
     * @param toUserId the toUserId to set
     */
    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * @return the addedTime
     */
    public String getAddedTime() {
        return addedTime;
    }

    /**
     * @param addedTime the addedTime to set
     */
    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    /**
     * @return the intro
     */
    public String getIntro() {
        return intro;
    }

    /**
     * @param intro the intro to set
     */
    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the nickName
     */
    public String getNickName() {
        return nickName;
    }

    /**
     * @param nickName the nickName to set
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender the gender to set
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @return the constellation
     */
    public String getConstellation() {
        return constellation;
    }

    /**
     * @param constellation the constellation to set
     */
    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    /**
     * @return the headPic
     */
    public String getHeadPic() {
        return headPic;
    }

    /**
     * @param headPic the headPic to set
     */
    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    /**
     * @return the touserName
     */
    public String getTouserName() {
        return touserName;
    }

    /**
     * @param touserName the touserName to set
     */
    public void setTouserName(String touserName) {
        this.touserName = touserName;
    }

    /**
     * @return the tonickName
     */
    public String getTonickName() {
        return tonickName;
    }

    /**
     * @param tonickName the tonickName to set
     */
    public void setTonickName(String tonickName) {
        this.tonickName = tonickName;
    }

    /**
     * @return the togender
     */
    public String getTogender() {
        return togender;
    }

    /**
     * @param togender the togender to set
     */
    public void setTogender(String togender) {
        this.togender = togender;
    }

    /**
     * @return the toconstellation
     */
    public String getToconstellation() {
        return toconstellation;
    }

    /**
     * @param toconstellation the toconstellation to set
     */
    public void setToconstellation(String toconstellation) {
        this.toconstellation = toconstellation;
    }

    /**
     * @return the toHeadPic
     */
    public String getToHeadPic() {
        return toHeadPic;
    }

    /**
     * @param toHeadPic the toHeadPic to set
     */
    public void setToHeadPic(String toHeadPic) {
        this.toHeadPic = toHeadPic;
    }

    /**
     * @return the loveIndex
     */
    public int getLoveIndex() {
        // Returns 0 when the JSON had no "loveIndex" key or parsing stopped before reaching it.
        return loveIndex;
    }

    /**
     * @param loveIndex the loveIndex to set
     */
    public void setLoveIndex(int loveIndex) {
        this.loveIndex = loveIndex;
    }

    /**
     * @return the marriageIndex
     */
    public int getMarriageIndex() {
        // Like the other scores, this is 0 both for an absent key and for a record built with the
        // no-argument constructor.
        return marriageIndex;
    }

    /**
     * @param marriageIndex the marriageIndex to set
     */
    public void setMarriageIndex(int marriageIndex) {
        this.marriageIndex = marriageIndex;
    }

    /**
     * @return the friendIndex
     */
    public int getFriendIndex() {
        return friendIndex;
    }

    /**
     * @param friendIndex the friendIndex to set
     */
    public void setFriendIndex(int friendIndex) {
        this.friendIndex = friendIndex;
    }

    /**
     * @return the elegantIndex
     */
    public int getElegantIndex() {
        return elegantIndex;
    }

    /**
     * @param elegantIndex the elegantIndex to set
     */
    public void setElegantIndex(int elegantIndex) {
        this.elegantIndex = elegantIndex;
    }

    /**
     * @return the longIntro
     */
    public String getLongIntro() {
        // Null after JSON construction whenever any earlier key was missing or unreadable, since
        // this is the last value the parser sets.
        return longIntro;
    }

    /**
     * @param longIntro the longIntro to set
     */
    public void setLongIntro(String longIntro) {
        this.longIntro = longIntro;
    }

}
