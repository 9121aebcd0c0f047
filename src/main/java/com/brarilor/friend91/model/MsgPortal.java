/*
 * Adds two inbox fields, read from the same JSON object, to the parsed message.
 */
package com.brarilor.friend91.model;

import org.json.JSONObject;

/**
 * A row of the message inbox (261/listrecent): the latest message of a conversation, with the
 * unread count and the sender's head picture. The message keys are read by MsgDetail first, then
 * "noReadNums" and "sendHeadPic".
 */
public class MsgPortal extends MsgDetail {
    private String noReadNums;
    private String sendHeadPic;

    public MsgPortal(JSONObject jo) {
        super(jo);
        // Runs after MsgDetail has read its keys. A missing noReadNums also leaves sendHeadPic
        // null, and a missing key never makes the constructor fail.
        try {
            noReadNums = jo.getString("noReadNums");
            sendHeadPic = jo.getString("sendHeadPic");
        } catch (Exception e) {
        }
    }

    /** "0" when everything is read. */
    public String getNoReadNums() {
        return noReadNums;
    }

    public String getSendHeadPic() {
        return sendHeadPic;
    }
}
