/*
 * Holds one entry's descriptive data as a mutable bean of strings, two coordinates and a child
 * count, and implements Parcelable so Android can copy it between components. Callers fill it
 * through setters after the no-argument constructor, while the platform rebuilds it by calling
 * CREATOR, which hands the Parcel to the private constructor. writeToParcel and that constructor
 * share one fixed field order, and any change must keep the two in step.
 */
package com.brarilor.friend91.utils.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 大类实体 用于智能列表展现大类
 */
public class Type implements Parcelable {
    /**
     * String keys naming this entity's properties, plus several flag names; the code does not tie
     * them to the fields, so LAST_UPDATE_TIME, for example, names the field spelled lastUpdatTime.
     */
    public static final String TYPE_ID = "typeId",
        TYPE_NAME = "typeName",
        TYPE_INTRO = "intro",
        FLAG_START_POS = "NormalNewsActivity",
        TYPE_IMG = "typePic",
        IS_PICMODE = "picMode",
        ID = "_id",
        PARENT_ID = "parentId",
        IS_SOURCE = "isSource",
        CHILD_NUMS = "childNums",
        FLAG_ISPRESSED = "isPressed",
        FLAG_PTYPE_SEL="pTypeSel",
        LAST_UPDATE_TIME = "lastUpdateTime",
        LAST_INFO_TITLE = "lastInfoTitle",
        LAST_INFO_PIC = "lastInfoPic",
        EDITOR_ID = "editorId",
        DISTANCE = "distance",
        TEL = "tel",
        ATTENTION_COUNT = "attentionCount",
        LOCATION = "loc",
        USER_TYPE = "userType",
        SOURCE_TYPE = "sourceType";
    public static final String IS_SYSTEM = "isSystem";
    public static final String SOURCE_URL = "sourceUrl";
    public static final String LONGITUDE = "lng";
    public static final String LATITUDE = "lat";

    /**
     * Android calls createFromParcel to rebuild an instance through the private Parcel
     * constructor, and newArray to size arrays of this type; the field must stay public static
     * final and named CREATOR for the platform to find it.
     */
    public static final Parcelable.Creator<Type> CREATOR = new Parcelable.Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel source) {
            return new Type(source);
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
        }
    };
    /**
     * Only these four string fields start as empty strings; a bean built with the no-argument
     * constructor returns "" for them but null for the other string properties until they are set.
     */
    private String typeId = "";
    private String typeName = "";
    private String intro = "";
    private String parentId = "";
    private String isPicMode;
    private String typeImg;
    /**
     * Kept as an int and sent last in the parcel, after every string and double.
     */
    private int childNums;
    private String isSource;
    private String sourceType;

    private String lastInfoPic;
    private String lastInfoTitle;
    private String lastUpdatTime;
    private String editorId;
    private String distance;

    /**
     * Both coordinates default to 0.0 when never set; the parcel writes latitude before longitude,
     * the opposite of their declaration order here.
     */
    private double longitude;
    private double latitude;
    private String location;
    private  String tel;
    private String attentionCount;
    private String isSystem;

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Declared after its accessors but parcelled like the rest, as the second-to-last value.
     */
    private String sourceUrl;

    public String getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(String isSystem) {
        this.isSystem = isSystem;
    }



    public String getAttentionCount() {
        return attentionCount;
    }

    public void setAttentionCount(String attentionCount) {
        this.attentionCount = attentionCount;
    }


    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public double getLatitude() {

        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public String getLastUpdatTime() {
        return lastUpdatTime;
    }

    public void setLastUpdatTime(String lastUpdatTime) {
        this.lastUpdatTime = lastUpdatTime;
    }

    public String getLastInfoPic() {
        return lastInfoPic;
    }

    public void setLastInfoPic(String lastInfoPic) {
        this.lastInfoPic = lastInfoPic;
    }

    public String getLastInfoTitle() {
        return lastInfoTitle;
    }

    public void setLastInfoTitle(String lastInfoTitle) {
        this.lastInfoTitle = lastInfoTitle;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getIsSource() {
        return isSource;
    }

    public void setIsSource(String isSource) {
        this.isSource = isSource;
    }

    public int getChildNums() {
        return childNums;
    }

    public void setChildNums(int childNums) {
        this.childNums = childNums;
    }

    public String getTypeImg() {
        return typeImg;
    }

    public void setTypeImg(String typeImg) {
        this.typeImg = typeImg;
    }

    public String getIsPicMode() {
        return isPicMode;
    }

    public void setIsPicMode(String isPicMode) {
        this.isPicMode = isPicMode;
    }

    public String getParentId() {
        return this.parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * Returning 0 tells the platform the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the private constructor reads back one for one;
     * adding, removing or reordering a write without changing the reader shifts every later value
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typeId);
        dest.writeString(this.typeName);
        dest.writeString(this.intro);
        dest.writeString(this.parentId);
        dest.writeString(this.typeImg);
        dest.writeString(this.isPicMode);
        dest.writeString(this.isSource);
        dest.writeString(this.sourceType);

        dest.writeString(this.lastInfoPic);
        dest.writeString(this.lastInfoTitle);
        dest.writeString(this.lastUpdatTime);
        dest.writeString(this.editorId);
        dest.writeString(this.distance);
        // Doubles sit between strings here, so the reader must also call readDouble at this exact
        // point, latitude first.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.location);
        dest.writeString(this.tel);
        dest.writeString(this.attentionCount);
        dest.writeString(this.isSystem);
        dest.writeString(this.sourceUrl);
        dest.writeInt(this.childNums);
    }

    /**
     * Mirrors writeToParcel in sequence and type: for example the 14th and 15th reads are the
     * doubles for latitude and longitude, and the final read is the int childNums.
     */
    private Type(Parcel in) {

        // A null string written by writeString comes back as null, so a field set to null stays
        // null after a round trip instead of returning to its empty-string default.
        this.typeId = in.readString();
        this.typeName = in.readString();
        this.intro = in.readString();
        this.parentId = in.readString();
        this.typeImg = in.readString();
        this.isPicMode = in.readString();
        this.isSource = in.readString();
        this.sourceType = in.readString();

        this.lastInfoPic = in.readString();
        this.lastInfoTitle = in.readString();
        this.lastUpdatTime = in.readString();
        this.editorId = in.readString();
        this.distance = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.location = in.readString();
        this.tel = in.readString();
        this.attentionCount = in.readString();
        this.isSystem = in.readString();
        this.sourceUrl = in.readString();
        this.childNums = in.readInt();

    }

    /**
     * Leaves every property at its declared default so a caller can fill it through the setters.
     */
    public Type() {
        super();
    }
}
