package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile record that can be built from a JSON object or rebuilt from a Parcel. Each field has a
 * constant holding its key name. The JSON constructor uses its own string literals with the same
 * values, so editing a constant alone does not change parsing.
 */
public class CarddetailInfo implements Parcelable {

    private String id;
    public static final String ID = "_id";
    private String distance;
    public static final String DISTANCE = "distance";
    private String usersID;
    public static final String USERID = "usersID";
    private String userName;
    public static final String USERNAME = "userName";
    private String hometown;
    public static final String HOMETOWN = "hometown";
    private String gender;
    public static final String GENDER = "gender";
    private String nickName;
    public static final String NICKNAME = "nickName";
    private String headPic;
    public static final String HEADPIC = "headPic";
    private String photoTotalNum;
    public static final String PHOTOTOTALNUM = "photoTotalNum";
    private String nowAddress;
    public static final String NOWADDRESS = "nowAddress";
    private String lastLoginTime;
    public static final String LASTLOGINTIME = "lastLoginTime";
    private String birthday;
    public static final String BIRTHDAY = "birthday";
    private String wXName;
    public static final String WXNAME = "wXName";
    private String Qq;
    public static final String QQ = "Qq";
    private String Mobile;
    public static final String MOBILE = "Mobile";
    private String iMobile;
    public static final String IMOBILE = "iMobile";
    private Boolean iSex;
    public static final String ISEX = "iSex";
    private String iAgeStart;
    public static final String IAGESTATR = "iAgeStart";
    private String iAgeEnd;
    public static final String IAGEEND = "iAgeEnd";
    private String iCity;
    public static final String ICITY = "iCity";
    private String iWord;
    public static final String IWORD = "iWord";
    private String iNoticeSW;
    public static final String INOTICESW = "iNoticeSW";
    private String iNoticeShowSW;
    public static final String INOTICESHOWSW = "iNoticeShowSW";
    private String iShakeSW;
    public static final String ISHAKESW = "iShakeSW";
    private String iVoceSW;
    public static final String IVOCESW = "iVoceSW";
    private String sigstatus;
    public static final String SIGSTATUS = "sigstatus";
    private String lastLat;
    public static final String LASTLAT = "lastLat";
    private String lastLng;
    public static final String LASTLNG = "lastLng";
    private String email;
    public static final String EMAIL = "email";
    private String pushToken;
    public static final String PUSHTOKEN = "pushToken";
    private String answer;
    public static final String ANSWER = "answer";
    private String answerItem;
    public static final String ANSWERITEM = "answerItem";
    private String isLoginProtection;
    public static final String ISLOGINPROTECTION = "isLoginProtection";
    private String constellation;
    public static final String CONSTELLATION = "constellation";
    private String[] photolist;
    public static final String PHOTOLIST = "photolist";
    private String[] tagTitle;
    /**
     * The key for the tag array is "tagList", but the field it fills is tagTitle. "tagTitle" is
     * also the key parseTags reads from each array element.
     */
    public static final String TAGLIST = "tagList";
    /**
     * Required by Parcelable. It rebuilds instances through the private Parcel constructor, so
     * that constructor and writeToParcel must stay in step.
     */
    public static final Parcelable.Creator<CarddetailInfo> CREATOR = new Parcelable.Creator<CarddetailInfo>() {
        public CarddetailInfo createFromParcel(Parcel in) {
            return new CarddetailInfo(in);
        }

        public CarddetailInfo[] newArray(int size) {
            return new CarddetailInfo[size];
        }
    };

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the distance
     */
    public String getDistance() {
        return distance;
    }

    /**
     * @param distance the distance to set
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * @return the usersID
     */
    public String getUserID() {
        return usersID;
    }

    /**
     * @param usersID the usersID to set
     */
    public void setUserID(String usersID) {
        this.usersID = usersID;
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
     * @return the hometown
     */
    public String getHometown() {
        return hometown;
    }

    /**
     * @param hometown the hometown to set
     */
    public void setHometown(String hometown) {
        this.hometown = hometown;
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
     * @return the photoTotalNum
     */
    public String getPhotoTotalNum() {
        return photoTotalNum;
    }

    /**
     * @param photoTotalNum the photoTotalNum to set
     */
    public void setPhotoTotalNum(String photoTotalNum) {
        this.photoTotalNum = photoTotalNum;
    }

    /**
     * @return the wXName
     */
    public String getwXName() {
        return wXName;
    }

    /**
     * @param wXName the wXName to set
     */
    public void setwXName(String wXName) {
        this.wXName = wXName;
    }

    /**
     * @return the qq
     */
    public String getQq() {
        return Qq;
    }

    /**
     * @param qq the qq to set
     */
    public void setQq(String qq) {
        Qq = qq;
    }

    /**
     * @return the mobile
     */
    public String getMobile() {
        return Mobile;
    }

    /**
     * @param mobile the mobile to set
     */
    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    /**
     * @return the iMobile
     */
    public String getiMobile() {
        return iMobile;
    }

    /**
     * @param iMobile the iMobile to set
     */
    public void setiMobile(String iMobile) {
        this.iMobile = iMobile;
    }

    /**
     * @return the iSex
     */
    public Boolean getiSex() {
        return iSex;
    }

    /**
     * @param iSex the iSex to set
     */
    public void setiSex(Boolean iSex) {
        this.iSex = iSex;
    }

    /**
     * @return the iAgeStart
     */
    public String getiAgeStart() {
        return iAgeStart;
    }

    /**
     * @param iAgeStart the iAgeStart to set
     */
    public void setiAgeStart(String iAgeStart) {
        this.iAgeStart = iAgeStart;
    }

    /**
     * @return the iAgeEnd
     */
    public String getiAgeEnd() {
        return iAgeEnd;
    }

    /**
     * @param iAgeEnd the iAgeEnd to set
     */
    public void setiAgeEnd(String iAgeEnd) {
        this.iAgeEnd = iAgeEnd;
    }

    /**
     * @return the iCity
     */
    public String getiCity() {
        return iCity;
    }

    /**
     * @param iCity the iCity to set
     */
    public void setiCity(String iCity) {
        this.iCity = iCity;
    }

    /**
     * @return the iWord
     */
    public String getiWord() {
        return iWord;
    }

    /**
     * @param iWord the iWord to set
     */
    public void setiWord(String iWord) {
        this.iWord = iWord;
    }

    /**
     * @return the iNoticeSW
     */
    public String getiNoticeSW() {
        return iNoticeSW;
    }

    /**
     * @param iNoticeSW the iNoticeSW to set
     */
    public void setiNoticeSW(String iNoticeSW) {
        this.iNoticeSW = iNoticeSW;
    }

    /**
     * @return the iNoticeShowSW
     */
    public String getiNoticeShowSW() {
        return iNoticeShowSW;
    }

    /**
     * @param iNoticeShowSW the iNoticeShowSW to set
     */
    public void setiNoticeShowSW(String iNoticeShowSW) {
        this.iNoticeShowSW = iNoticeShowSW;
    }

    /**
     * @return the iShakeSW
     */
    public String getiShakeSW() {
        return iShakeSW;
    }

    /**
     * @param iShakeSW the iShakeSW to set
     */
    public void setiShakeSW(String iShakeSW) {
        this.iShakeSW = iShakeSW;
    }

    /**
     * @return the iVoceSW
     */
    public String getiVoceSW() {
        return iVoceSW;
    }

    /**
     * @param iVoceSW the iVoceSW to set
     */
    public void setiVoceSW(String iVoceSW) {
        this.iVoceSW = iVoceSW;
    }

    /**
     * @return the sigstatus
     */
    public String getSigstatus() {
        return sigstatus;
    }

    /**
     * @param sigstatus the sigstatus to set
     */
    public void setSigstatus(String sigstatus) {
        this.sigstatus = sigstatus;
    }

    /**
     * @return the lastLat
     */
    public String getLastLat() {
        return lastLat;
    }

    /**
     * @param lastLat the lastLat to set
     */
    public void setLastLat(String lastLat) {
        this.lastLat = lastLat;
    }

    /**
     * @return the lastLng
     */
    public String getLastLng() {
        return lastLng;
    }

    /**
     * @param lastLng the lastLng to set
     */
    public void setLastLng(String lastLng) {
        this.lastLng = lastLng;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @return the pushToken
     */
    public String getPushToken() {
        return pushToken;
    }

    /**
     * @param pushToken the pushToken to set
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * @return the answer
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * @param answer the answer to set
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * @return the answerItem
     */
    public String getAnswerItem() {
        return answerItem;
    }

    /**
     * @param answerItem the answerItem to set
     */
    public void setAnswerItem(String answerItem) {
        this.answerItem = answerItem;
    }

    /**
     * @return the isLoginProtection
     */
    public String getIsLoginProtection() {
        return isLoginProtection;
    }

    /**
     * @param isLoginProtection the isLoginProtection to set
     */
    public void setIsLoginProtection(String isLoginProtection) {
        this.isLoginProtection = isLoginProtection;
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
     * @return the tagList
     */
    public String[] getTagList() {
        // Returns the tagTitle field itself, not a copy, so changes to the array show in this
        // object and in what writeToParcel sends.
        return tagTitle;
    }

    /**
     * @param tagList the tagList to set
     */
    public void setTagList(String[] tagList) {
        this.tagTitle = tagList;
    }

    /**
     * @return the photolist
     */
    public String[] getPhotolist() {
        return photolist;
    }

    /**
     * @param photolist the photolist to set
     */
    public void setPhotolist(String[] photolist) {
        this.photolist = photolist;
    }

    /**
     * @return the birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * @param birthday the birthday to set
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * @return the nowAddress
     */
    public String getNowAddress() {
        return nowAddress;
    }

    /**
     * @param nowAddress the nowAddress to set
     */
    public void setNowAddress(String nowAddress) {
        this.nowAddress = nowAddress;
    }

    /**
     * @return the lastLoginTime
     */
    public String getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * @param lastLoginTime the lastLoginTime to set
     */
    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public CarddetailInfo() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, which is not the declaration
     * order: birthday follows photoTotalNum, and nowAddress and lastLoginTime follow sigstatus.
     * Parcel reads are positional, so adding, removing or moving a field on one side only puts
     * every later read onto the wrong value.
     */
    private CarddetailInfo(Parcel in) {

        id = in.readString();
        distance = in.readString();
        usersID = in.readString();
        userName = in.readString();
        hometown = in.readString();
        gender = in.readString();
        nickName = in.readString();
        headPic = in.readString();
        photoTotalNum = in.readString();
        birthday = in.readString();
        wXName = in.readString();
        Qq = in.readString();
        Mobile = in.readString();
        iMobile = in.readString();
        // iSex travels as a value, so null comes back as null.
        iSex = (Boolean) in.readValue(Boolean.class.getClassLoader());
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
        lastLat = in.readString();
        lastLng = in.readString();
        email = in.readString();
        pushToken = in.readString();
        answer = in.readString();
        answerItem = in.readString();
        isLoginProtection = in.readString();
        constellation = in.readString();
        // Each pairs with a writeStringArray; photolist is the last write. Anything appended must
        // go after it on both sides.
        tagTitle = in.createStringArray();
        photolist = in.createStringArray();
    }

    /**
     * Scalar keys are read with getString or getBoolean, which throw when a key is absent. One
     * outer try covers them all, so the first missing or mistyped key ends parsing. Fields read
     * earlier keep their values, and that field and all later ones stay at their defaults (null).
     * No exception reaches the caller. id is never filled here; only setId or a Parcel sets it.
     */
    public CarddetailInfo(JSONObject jo) {
        try {
            distance = jo.getString("distance");

            usersID = jo.getString("usersID");

            userName = jo.getString("userName");
            hometown = jo.getString("hometown");

            gender = jo.getString("gender");

            nickName = jo.getString("nickName");

            headPic = jo.getString("headPic");

            photoTotalNum = jo.getString("photoTotalNum");

            birthday = jo.getString("birthday");

            wXName = jo.getString("wXName");

            Qq = jo.getString("Qq");

            Mobile = jo.getString("Mobile");

            iMobile = jo.getString("iMobile");

            // iSex is the only boolean key. A value getBoolean cannot read as a boolean ends
            // parsing at this point, leaving every later field null.
            iSex = jo.getBoolean("iSex");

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
            lastLat = jo.getString("lastLat");

            lastLng = jo.getString("lastLng");

            email = jo.getString("email");

            pushToken = jo.getString("pushToken");

            answer = jo.getString("answer");

            answerItem = jo.getString("answerItem");

            isLoginProtection = jo.getString("isLoginProtection");

            constellation = jo.getString("constellation");

            // Tags sit in their own try, so a missing or malformed "tagList" leaves tagTitle
            // unchanged instead of reaching the outer catch. This is the last step, so every other
            // field has already been set by then.
            try {
                tagTitle = parseTags(jo.getJSONArray("tagList"), tagTitle);
            } catch (Exception e) {
            }

        } catch (Exception e) {

        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is the wire format shared with the Parcel constructor. Keep both lists identical
     * in order and in type, since iSex is a value and tagTitle a string array.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(distance);
        out.writeString(usersID);
        out.writeString(userName);
        out.writeString(hometown);
        out.writeString(gender);
        out.writeString(nickName);
        out.writeString(headPic);
        out.writeString(photoTotalNum);
        out.writeString(birthday);
        out.writeString(wXName);
        out.writeString(Qq);
        out.writeString(Mobile);
        out.writeString(iMobile);
        // Written as a value, which also carries null, to match the read in the Parcel constructor.
        out.writeValue(iSex);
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
        out.writeString(lastLat);
        out.writeString(lastLng);
        out.writeString(email);
        out.writeString(pushToken);
        out.writeString(answer);
        out.writeString(answerItem);
        out.writeString(isLoginProtection);
        out.writeString(constellation);
        out.writeStringArray(tagTitle);
        out.writeStringArray(photolist);
    }

    /**
     * Turns an array of objects into their "tagTitle" strings, index for index. A null or empty
     * array gives an empty array, never null. Every path returns a newly created array, so
     * whatever is passed as tags is never returned or filled. Example: [{"tagTitle":"a"},{"x":1}]
     * gives ["a", null].
     */
    private String[] parseTags(JSONArray arr, String[] tags) {
        if (arr == null || arr.length() <= 0)
            return new String[]{};
        if (arr.length() > 0)

            tags = new String[arr.length()];
        JSONObject jo;
        // tags.length equals arr.length() here, so every element of the source is visited once.
        for (int i = 0; i < tags.length; i++) {
            // An element that is not an object or lacks "tagTitle" leaves null at its index. The
            // loop goes on with the next element, so the result always keeps the source length.
            try {
                jo = arr.getJSONObject(i);
                tags[i] = jo.getString("tagTitle");
            } catch (JSONException e) {

            }

        }
        return tags;
    }
}
