/*
 * Carries one request's server URL plus optional body bytes, text parameters and files. It only
 * stores them, and AsyncNetRequest reads them through the getters.
 */
package com.brarilor.friend91.net;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Map;

/**
 * Description:一次网络请求的内容（地址、参数、文件），交给AsyncNetRequest发送
 */
public class reqData {
    private String servUrl;
    private byte[] data;
    private Map<String, String> params;
    private Map<String, File> files;
    // No caller sets a bitmap, so getBitmap stays null and AsyncNetRequest never posts one.
    private Bitmap bitmap;

    /**
     * URL only; data, params and files stay null until set, and data has no setter.
     */
    public reqData(String servUrl) {
        this.servUrl = servUrl;
    }

    /**
     * The params map is kept as given, not copied, and setParams may replace it later.
     */
    public reqData(String servUrl, byte[] data, Map<String, String> params) {
        this.servUrl = servUrl;
        this.data = data;
        this.params = params;
    }

    public String getServUrl() {
        return servUrl;
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public void setFiles(Map<String, File> files) {
        this.files = files;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
