/*
 * Copies three values of a JSON object into fields at construction; the getters only return them.
 */
package com.brarilor.friend91.utils.sns;

import org.json.JSONObject;

/**
 * The "fail" result of 257/openlogin: step 0 = authorized but more data is needed (uid > 0, data is
 * the user name to send back), 1 = saving failed, -1 = error (data is the message).
 */
public class AuthResult {
    private int step;
    private int uid;
    private String data;

    public AuthResult(JSONObject jo) {
        // Keys are read in order, so a missing or mistyped key leaves it and every later field at
        // 0 or null.
        try {
            step = jo.getInt("step");
            uid = jo.getInt("uid");
            data = jo.getString("data");
        } catch (Exception e) {
        }
    }

    public int getStep() {
        return step;
    }

    public int getUid() {
        return uid;
    }

    public String getData() {
        return data;
    }
}
