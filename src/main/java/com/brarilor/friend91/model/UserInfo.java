/*
 * Holds one user's profile, contact details, match preferences, notification switches and
 * last-login data, built from a server JSON object or restored from an Android Parcel. The JSON
 * constructor reads fields through the key constants in a fixed sequence and stops at the first
 * missing or mistyped key. A partial object therefore keeps every field set before that point and
 * Java defaults after it. parseTags flattens tag objects to their "tagTitle" strings.
 * writeToParcel and the private Parcel constructor must visit fields in the same order with the
 * same types.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements Parcelable {

    /**
     * createFromParcel hands off to the private Parcel constructor, so outside code can rebuild an
     * instance from a Parcel only through this CREATOR.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
    /**
     * Read from the "sigstatus" key as a raw string. In the Parcel layout it sits between the four
     * switch ints and nowAddress.
     */
    private String sigstatus;


    /**
     * Filled only by setId or from a Parcel; the JSON constructor never assigns it, so it stays
     * null there.
     */
    private String id;
    /**
     * Taken from the "usersID" key, which is read first, so it stays 0 whenever parsing fails at
     * the very first key.
     */
    private int userId; //用户ID

    private String userName; //用户名
    private String homeTown; //家乡
    /**
     * Sent through a Parcel as one byte, 1 for true and 0 for false.
     */
    private boolean gender; //性别

    private String nickName; //昵称
    private String userIconUrl;//用户图标的url


    private int photoTotalNum; //用户上传的图片总数

    /**
     * loginMode is declared just below these accessors. It is read from "loginMode" near the end
     * of the JSON sequence, so it stays null if any earlier key is missing.
     */
    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    private String loginMode;
    /**
     * Read right after the tags array, so a missing or non-array "userTags" value leaves token and
     * every later field null.
     */
    private String token;

    private String birthday; //生日

    private String wxName; //微信
    private String qq;  //qq号码
    private String mobile; //移动电话

    private String iMobile; //交友需求手机
    private boolean iSex; //交友需求的 性别

    private String iAgeStart; //交友需求的年龄

    private String iAgeEnd; //交友需求的 年龄止
    private String iCity; //交友需求城市

    private String iWord; //交友需求

    /**
     * The four switch fields are plain ints taken with getInt, which also accepts numeric strings.
     * No range is enforced in this class.
     */
    private int iNoticeSW; //通知开关 语音和文字是否接收推送信息  以下都是用户设置内容
    private int iNoticeShowSW; //通知提示开关 是否有声音 振动
    private int iShakeSW; //摇摇晃晃开关
    private int iVoiceSW; //语音聊天开关

    /**
     * Holds only the tagTitle of each tag object. Entries whose object lacks that key stay null.
     */
    private String[] tags; //用户的标签
    private String nowAddress; //现居地

    private String lastAddr; //最后登录的城市

    /**
     * Kept as the server's string; nothing in this class parses it into a time value.
     */
    private String lastLoginTime;

    /**
     * Coordinates are kept as strings exactly as the JSON gives them; getString turns a JSON
     * number into its text form.
     */
    private String lastLat;//最后登录的lat

    private String lastLng;
    private String email; //邮箱
    private String pushToken; //推送token

    /**
     * A string, not a boolean, read with getString from "isLoginProtection".
     */
    private String isLoginProtection; //是否登录保护

    public String getIsLoginProtection() {
        return isLoginProtection;
    }

    public void setIsLoginProtection(String isLoginProtection) {
        this.isLoginProtection = isLoginProtection;
    }


    private String constellation; // 星座
    private String zodiac;  //属相
    private String moonConstellation; //月亮星座
    private String upConstellation; //上升星座

    public String getiMobile() {
        return iMobile;
    }

    public void setiMobile(String iMobile) {
        this.iMobile = iMobile;
    }

    public String getLastLat() {
        return lastLat;
    }

    public void setLastLat(String lastLat) {
        this.lastLat = lastLat;
    }

    public String getLastLng() {
        return lastLng;
    }

    public void setLastLng(String lastLng) {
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

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLastAddr() {
        return lastAddr;
    }

    public void setLastAddr(String lastAddr) {
        this.lastAddr = lastAddr;
    }

    /**
     * Returns the stored array itself, so a caller's changes show up in this object and in later
     * parcelling.
     */
    public String[] getTags() {
        return tags;
    }

    /**
     * Stores the caller's array as is. A null array is allowed and passes through writeStringArray
     * and createStringArray as null.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getNowAddress() {
        return nowAddress;
    }

    public void setNowAddress(String nowAddress) {
        this.nowAddress = nowAddress;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHomeTown() {
        return homeTown;
    }

    public void setHomeTown(String homeTown) {
        this.homeTown = homeTown;
    }

    public boolean getGender() {
        return gender;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserIconUrl() {
        return userIconUrl;
    }

    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    public int getPhotoTotalNum() {
        return photoTotalNum;
    }

    public void setPhotoTotalNum(int photoTotalNum) {
        this.photoTotalNum = photoTotalNum;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getWxName() {
        return wxName;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean getiSex() {
        return iSex;
    }

    public void setiSex(boolean iSex) {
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

    public int getiNoticeSW() {
        return iNoticeSW;
    }

    public void setiNoticeSW(int iNoticeSW) {
        this.iNoticeSW = iNoticeSW;
    }

    public int getiNoticeShowSW() {
        return iNoticeShowSW;
    }

    public void setiNoticeShowSW(int iNoticeShowSW) {
        this.iNoticeShowSW = iNoticeShowSW;
    }

    public int getiShakeSW() {
        return iShakeSW;
    }

    public void setiShakeSW(int iShakeSW) {
        this.iShakeSW = iShakeSW;
    }

    public int getiVoiceSW() {
        return iVoiceSW;
    }

    public void setiVoiceSW(int iVoiceSW) {
        this.iVoiceSW = iVoiceSW;
    }

    public String getSigstatus() {
        return sigstatus;
    }

    public void setSigstatus(String sigstatus) {
        this.sigstatus = sigstatus;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getZodiac() {
        return zodiac;
    }

    public void setZodiac(String zodiac) {
        this.zodiac = zodiac;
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

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other shifts every later read and scrambles the rebuilt
     * object.
     */
    private UserInfo(Parcel in) {
        id = in.readString();
        userId = in.readInt();
        userName = in.readString();
        homeTown = in.readString();
        // A boolean travels as a single byte, and any non-zero byte reads back as true.
        gender = in.readByte() != 0;
        nickName = in.readString();
        userIconUrl = in.readString();
        photoTotalNum = in.readInt();
        birthday = in.readString();
        wxName = in.readString();
        qq = in.readString();
        mobile = in.readString();
        iMobile = in.readString();
        iSex = in.readByte() != 0;
        iAgeStart = in.readString();
        iAgeEnd = in.readString();
        iCity = in.readString();
        iWord = in.readString();
        iNoticeSW = in.readInt();
        iNoticeShowSW = in.readInt();
        iShakeSW = in.readInt();
        iVoiceSW = in.readInt();
        sigstatus = in.readString();
        nowAddress = in.readString();
        // Returns null when the writer passed a null tags array, otherwise a new array with the
        // written strings.
        tags = in.createStringArray();
        lastAddr = in.readString();
        token = in.readString();
        lastLoginTime = in.readString();
        lastLat = in.readString();
        lastLng = in.readString();
        email = in.readString();
        pushToken = in.readString();
        isLoginProtection = in.readString();
        constellation = in.readString();
        zodiac = in.readString();
        // loginMode comes after zodiac here and in writeToParcel, unlike its place among the field
        // declarations. Only the two Parcel methods need to agree; declaration order does not
        // matter.
        loginMode = in.readString();
        moonConstellation = in.readString();
        upConstellation = in.readString();


    }

    /**
     * Leaves every field at its Java default, for callers that fill the object through setters.
     */
    public UserInfo() {
    }

    /**
     * Reads keys in a fixed sequence with throwing getters, and the first JSONException is caught
     * and ends parsing. For example, with no "Qq" key, userId through wxName are set while qq and
     * everything after stay null, 0 or false.
     */
    public UserInfo(JSONObject jo) {
        try {
            // getInt accepts a number or a numeric string. A non-numeric or missing value throws
            // here, before anything else is assigned, so the whole object keeps its defaults.
            this.userId = jo.getInt(USERID);
            this.userName = jo.getString(USERNAME);
            this.homeTown = jo.getString(HOMETOWN);
            // getBoolean accepts true or false, or the strings "true" and "false" in any case; any
            // other value throws and stops parsing at this point.
            this.gender = jo.getBoolean(GENDER);

            this.nickName = jo.getString(NICKNAME);
            this.userIconUrl = jo.getString(USERICONURL);
            this.photoTotalNum = jo.getInt(PHOTOTOTALNUM);

            this.birthday = jo.getString(BIRTHDAY);

            this.wxName = jo.getString(WXNAME);
            this.qq = jo.getString(QQ);
            this.mobile = jo.getString(MOBILE);


            this.iMobile = jo.getString(IMOBILE);
            this.iSex = jo.getBoolean(ISEX);

            this.iAgeStart = jo.getString(IAGESTART);

            this.iAgeEnd = jo.getString(IAGEEND);
            this.iCity = jo.getString(ICITY);

            this.iWord = jo.getString(IWORD);

            this.iNoticeSW = jo.getInt(INOTICESW);
            this.iNoticeShowSW = jo.getInt(INOTICESHOWSW);
            this.iShakeSW = jo.getInt(ISHAKESW);
            this.iVoiceSW = jo.getInt(IVOCESW);

            this.sigstatus = jo.getString(SIGSTATUS);

            this.nowAddress = jo.getString(NOWADDRESS);
            // getJSONArray throws if "userTags" is absent or not an array, which skips token and
            // every field after it. An empty array yields an empty tags array.
            this.tags = parseTags(jo.getJSONArray(TAGS));
            this.token = jo.getString(TOKEN);

            this.lastAddr = jo.getString(LASTADDR);
            this.lastLoginTime = jo.getString(LASTLOGINTIME);
            this.lastLat = jo.getString(LASTLAT);
            this.lastLng = jo.getString(LASTLNG);
            this.email = jo.getString(EMAIL);
            this.pushToken = jo.getString(PUSHTOKEN);
            this.isLoginProtection = jo.getString(ISLOGINPROTECTION);

            this.constellation = jo.getString(CONSTELLATION);
            this.zodiac = jo.getString(ZODIAC);
            this.loginMode = jo.getString(LOGINMODE);
            this.moonConstellation = jo.getString(MOONCONSTELLATION);
            // Last key read. Reaching the end of this block means every earlier key was present
            // with a usable type.
            this.upConstellation = jo.getString(UPCONSTELLATION);
        } catch (JSONException e) {

        }
    }

    /**
     * Turns an array of tag objects into their "tagTitle" strings, storing the result in this.tags
     * as well as returning it. For [{"tagTitle":"music"},{"name":"x"}] the result is {"music",
     * null}: a failure on one element leaves that slot null and moves on.
     */
    private String[] parseTags(JSONArray jsonArray) {
        // A null or empty array returns a new empty array without touching this.tags. The
        // constructor then stores that empty array.
        if (jsonArray == null || jsonArray.length() <= 0) {
            return new String[]{};
        }

        if (jsonArray.length() > 0) {
            this.tags = new String[jsonArray.length()];
        }
        // Loops over tags.length, which equals jsonArray.length() after the allocation above.
        for (int i = 0; i < tags.length; i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                this.tags[i] = jsonObject.getString("tagTitle");
            } catch (JSONException e) {

            }
        }
        return tags;
    }

    public static final String ID = "_id";
    /**
     * Server key for userId. It is "usersID", differing from the field name, and must match the
     * JSON exactly because key lookups are case-sensitive.
     */
    public static final String USERID = "usersID";  //用户ID
    public static final String USERNAME = "userName"; //用户名
    public static final String HOMETOWN = "hometown"; //家乡
    public static final String GENDER = "gender"; //性别
    public static final String NICKNAME = "nickName"; //昵称
    /**
     * The avatar URL arrives under "headPic" and is stored in userIconUrl.
     */
    public static final String USERICONURL = "headPic";//用户图标
    public static final String PHOTOTOTALNUM = "photoTotalNum"; //用户上传的图片总数
    public static final String BIRTHDAY = "birthday"; //生日
    public static final String WXNAME = "wXName"; //微信

    public static final String TOKEN = "token";

    /**
     * Keys are case-sensitive, so "Qq" and "Mobile" must keep their capital first letters to match
     * the JSON.
     */
    public static final String QQ = "Qq";  //qq号码
    public static final String MOBILE = "Mobile"; //移动电话
    public static final String IMOBILE = "iMobile"; //交友需求手机
    public static final String ISEX = "iSex"; //交友需求的 性别
    public static final String IAGESTART = "iAgeStart"; //交友需求的年龄
    public static final String IAGEEND = "iAgeEnd"; //交友需求的 年龄
    public static final String ICITY = "iCity"; //交友需求城市
    public static final String IWORD = "iWord"; //交友需求

    public static final String INOTICESW = "iNoticeSW"; //通知开关 语音和文字是否接收推送信息
    public static final String INOTICESHOWSW = "iNoticeShowSW"; //通知提示开关 是否有声音
    public static final String ISHAKESW = "iShakeSW"; //摇摇晃晃开关
    /**
     * Key for the iVoiceSW field. The JSON spelling "iVoceSW" differs from the field name and must
     * stay as is for the lookup to match.
     */
    public static final String IVOCESW = "iVoceSW"; //语音聊天开关

    /**
     * Each element is expected to be an object carrying a "tagTitle" string, which parseTags
     * extracts.
     */
    public static final String TAGS = "userTags";
    public static final String NOWADDRESS = "nowAddress"; //现居地

    public static final String LASTADDR = "lastAddr"; //最后登录的城市
    public static final String LASTLOGINTIME = "lastLoginTime";
    public static final String LASTLAT = "lastLat";
    public static final String LASTLNG = "lastLng";
    public static final String EMAIL = "email";
    public static final String PUSHTOKEN = "pushToken";

    public static final String SIGSTATUS = "sigstatus"; //签名档开关

    public static final String ISLOGINPROTECTION = "isLoginProtection";

    public static final String CONSTELLATION = "constellation";

    public static final String ZODIAC = "zodiac";

    public static final String LOGINMODE = "loginMode";

    public static final String MOONCONSTELLATION = "moonConstellation"; //月亮星座

    public static final String UPCONSTELLATION = "upConstellation"; //上升星座

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id first, then the fields in the order the Parcel constructor reads them. Booleans go
     * out as one byte, and tags goes through writeStringArray, which also accepts null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(id);

        out.writeInt(userId);
        out.writeString(userName);
        out.writeString(homeTown);
        out.writeByte((byte) (gender ? 1 : 0));
        out.writeString(nickName);
        out.writeString(userIconUrl);
        out.writeInt(photoTotalNum);
        out.writeString(birthday);
        out.writeString(wxName);

        out.writeString(qq);
        out.writeString(mobile);
        out.writeString(iMobile);
        out.writeByte((byte) (iSex ? 1 : 0));

        out.writeString(iAgeStart);
        out.writeString(iAgeEnd);
        out.writeString(iCity);

        out.writeString(iWord);

        out.writeInt(iNoticeSW);
        out.writeInt(iNoticeShowSW);
        out.writeInt(iShakeSW);
        out.writeInt(iVoiceSW);
        out.writeString(sigstatus);
        out.writeString(nowAddress);
        out.writeStringArray(tags);

        out.writeString(lastAddr);
        out.writeString(token);
        out.writeString(lastLoginTime);
        out.writeString(lastLat);
        out.writeString(lastLng);
        out.writeString(email);
        out.writeString(pushToken);
        out.writeString(isLoginProtection);
        out.writeString(constellation);
        out.writeString(zodiac);
        out.writeString(loginMode);
        out.writeString(moonConstellation);
        // upConstellation is the last value on both sides, so a new field goes after it in both
        // this method and the Parcel constructor.
        out.writeString(upConstellation);

    }

    public String getId() {
        return id;
    }

    /**
     * Set id here if it needs to survive parcelling, because writeToParcel sends it before every
     * other field.
     */
    public void setId(String id) {
        this.id = id;
    }
}
