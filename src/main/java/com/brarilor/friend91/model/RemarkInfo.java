/*
 * Holds a note with a title tied to a card holder ID. It is built from JSON or through setters,
 * and passed between Android components as a Parcel whose four strings are written and read in the
 * same order.
 */
package com.brarilor.friend91.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RemarkInfo implements Parcelable {
    public static final String ID = "_id", CARDHOLDERID = "cardHolderID",
	    NOTE = "note", TITILE = "title";
    private String id, cardHolderID, note, title;

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getCardHolderID() {
	return cardHolderID;
    }

    public void setCardHolderID(String cardHolderID) {
	this.cardHolderID = cardHolderID;
    }

    public String getNote() {
	return note;
    }

    public void setNote(String note) {
	this.note = note;
    }

    public String getTitle() {
	return title;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public RemarkInfo() {
    }

    /**
     * The read order id, cardHolderID, note, title must stay identical to writeToParcel, or values
     * land in the wrong fields.
     */
    private RemarkInfo(Parcel in) {
	id = in.readString();
	cardHolderID = in.readString();
	note = in.readString();
	title = in.readString();
    }

    /**
     * id is not read here and stays null. Catching Exception also covers a null jo, which leaves
     * every field null. A missing key stops parsing at that point and leaves the later fields
     * null.
     */
    public RemarkInfo(JSONObject jo) {
	try {
	    this.cardHolderID = jo.getString(RemarkInfo.CARDHOLDERID);
	    this.note = jo.getString(RemarkInfo.NOTE);
	    this.title = jo.getString(RemarkInfo.TITILE);
	} catch (Exception e) {

	}
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
	out.writeString(id);
	out.writeString(cardHolderID);
	out.writeString(note);
	out.writeString(title);

    }

    @Override
    public int describeContents() {
	return 0;
    }

    public static final Parcelable.Creator<RemarkInfo> CREATOR = new Creator<RemarkInfo>() {

	@Override
	public RemarkInfo createFromParcel(Parcel source) {
	    return new RemarkInfo(source);
	}

	@Override
	public RemarkInfo[] newArray(int size) {
	    return new RemarkInfo[size];
	}
    };

}
