/*
 * Holds one push message parsed from JSON: time and icon strings, an integer type, and an untyped
 * attrs value that may be any JSON value.
 */
package com.brarilor.friend91.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageData {
    public static final String TIME = "time", TYPE = "type", ICON = "icon",
	    ATTRS = "attrs";
    private String time, icon;
    private int type;
    private Object attrs;

    public PushMessageData() {
	super();
    }

    /**
     * time and icon default to "" when absent. type and attrs are required, so a missing type
     * leaves type at 0 and both icon and attrs null.
     */
    public PushMessageData(JSONObject jo) {
	try {
	    this.time = jo.has("time") ? jo.getString("time") : "";
	    this.type = jo.getInt("type");
	    this.icon = jo.has("icon") ? jo.getString("icon") : "";
	    this.attrs = jo.get("attrs");

	} catch (JSONException e) {

	}
    }

    public String getTime() {
	return time;
    }

    public void setTime(String time) {
	this.time = time;
    }

    public int getType() {
	return type;
    }

    public void setType(int type) {
	this.type = type;
    }

    public String getIcon() {
	return icon;
    }

    public void setIcon(String icon) {
	this.icon = icon;
    }

    public Object getAttrs() {
	return attrs;
    }

    public void setAttrs(Object attrs) {
	this.attrs = attrs;
    }

    public enum PushMessageType {
	Normal, Login, Refresh, Sight, Radar, Fate, Around, Comments;
    }
}
