/*
 * Holds one card-holder record as eight strings, filled either from a JSON object or rebuilt from
 * an Android Parcel. The JSON constructor reads seven of the strings by literal key. The Parcel
 * constructor and writeToParcel move all eight in one shared order, so those two methods must
 * change together.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CardholderInfo implements Parcelable {
    /**
     * These are key names for the record's fields. The JSON constructor spells the same keys out
     * as literals, and it never reads the key held in ID.
     */
    public static final String ID = "_id";
    public static final String USERID = "userID";
    public static final String PIC = "pic";
    public static final String TITLE = "title";
    public static final String NOTE = "note";
    public static final String CARDHOLDERID = "cardHolderID";
    public static final String OWNERID = "ownerID";
    public static final String ADDEDTIME = "addedTime";


    /**
     * Filled only through setId or a parcel, because the JSON constructor leaves it null.
     */
    private String id;
    private String userID;
    private String pic;
    private String title;
    private String note;
    private String cardHolderID;
    private String ownerID;
    private String addedTime;

    public String getCardHolderID() {
        return cardHolderID;
    }

    public void setCardHolderID(String mCardHolderID) {
        this.cardHolderID = mCardHolderID;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String mAddedTime) {
        this.addedTime = mAddedTime;
    }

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
     * @return the pic
     */
    public String getPic() {
        return pic;
    }

    /**
     * @param pic the pic to set
     */
    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * @return the ownerID
     */
    public String getOwnerID() {
        return ownerID;
    }

    /**
     * @param ownerID the ownerID to set
     */
    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    /**
     * @return the userID
     */
    public String getUserID() {
        return userID;
    }

    /**
     * @param userID the userID to set
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CardholderInfo() {
        super();
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. If two reads were
     * swapped, the title would land in pic, for example, and no error would be raised.
     */
    private CardholderInfo(Parcel in) {
        id = in.readString();
        cardHolderID = in.readString();
        pic = in.readString();
        title = in.readString();
        addedTime = in.readString();
        note = in.readString();
        ownerID = in.readString();
        userID = in.readString();
    }

    /**
     * Each getString throws JSONException for an absent key, and the catch only prints the trace.
     * Fields read before the missing key keep their values and the rest stay null. Example: with
     * no "addedTime" key, cardHolderID, pic and title are set, while addedTime, note, ownerID and
     * userID remain null.
     */
    public CardholderInfo(JSONObject jo) {
        try {
            cardHolderID = jo.getString("cardHolderID");
            pic = jo.getString("pic");

            title = jo.getString("title");
            addedTime = jo.getString("addedTime");

            note = jo.getString("note");

            ownerID = jo.getString("ownerID");
            userID = jo.getString("userID");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<CardholderInfo> CREATOR = new Parcelable.Creator<CardholderInfo>() {
        public CardholderInfo createFromParcel(Parcel in) {
            return new CardholderInfo(in);
        }

        public CardholderInfo[] newArray(int size) {
            return new CardholderInfo[size];
        }
    };

    /**
     * Writes in the order id, cardHolderID, pic, title, addedTime, note, ownerID, userID. Null
     * strings are written as well, so the reader always finds eight entries.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(cardHolderID);
        out.writeString(pic);
        out.writeString(title);
        out.writeString(addedTime);
        out.writeString(note);
        out.writeString(ownerID);
        out.writeString(userID);

    }
}
