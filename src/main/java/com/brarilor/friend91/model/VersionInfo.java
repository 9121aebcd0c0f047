/*
 * Parses the version record from a JSON object into five text fields, each with a getter; nothing
 * here compares versions.
 */
package com.brarilor.friend91.model;

import org.json.JSONObject;

/**
 * The latest app version (257/getappver). version and minversion are version codes as text; intro
 * may hold literal "\n" sequences. Keys are read in order; the first missing one ends parsing.
 */
public class VersionInfo {
    private String name;
    private String version;
    private String minversion;
    private String url;
    private String intro;

    public VersionInfo(JSONObject jo) {
        // Exceptions are swallowed. For example, with no url key, name, version and minversion are
        // set while url and intro stay null, so callers must allow for null.
        try {
            name = jo.getString("name");
            version = jo.getString("version");
            minversion = jo.getString("minversion");
            url = jo.getString("url");
            intro = jo.getString("intro");
        } catch (Exception e) {
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMinversion() {
        return minversion;
    }

    /** Where the APK is downloaded from. */
    public String getUrl() {
        return url;
    }

    public String getIntro() {
        return intro;
    }
}
