/*
 * Parses one album photo from a JSON object into three text fields with getters.
 */
package com.brarilor.friend91.model;

import org.json.JSONObject;

/**
 * A photo of the user's album (262/album). url is the thumbnail ("thumbnail_" in its name), and
 * isDefault is "1" for the default photo. Keys are read in order; the first missing one ends
 * parsing.
 */
public class AlbumInfo {
    private String url;
    private String userPhotoID;
    private String isDefault;

    /**
     * getString also turns numbers into text, so a numeric userPhotoID arrives as a string. If
     * userPhotoID is missing, isDefault stays null too.
     */
    public AlbumInfo(JSONObject jo) {
        try {
            url = jo.getString("url");
            userPhotoID = jo.getString("userPhotoID");
            isDefault = jo.getString("isDefault");
        } catch (Exception e) {
        }
    }

    public String getUrl() {
        return url;
    }

    public String getUserPhotoID() {
        return userPhotoID;
    }

    public String getIsDefault() {
        return isDefault;
    }
}
