/*
 * Uploads or fetches for one reqData on an AsyncTask and returns the response text to a
 * NetResultCallback on the UI thread. The constructor also keeps an upload URL, a parameter map
 * and a file map. The task's choice of request is made from the reqData alone. A bitmap becomes a
 * JPEG POST body. Non-empty params become a multipart POST, with any files added as parts. A
 * request with neither becomes a GET, provided its raw data is empty. The callback receives code
 * "0" in every case.
 */
package com.brarilor.friend91.net;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Description:图片上传使用
 */
public class AsyncNetRequestUploadImg {
    private reqData data;
    private HttpHelper.NetResultCallback callback;
    private Map<String, String> paramsUpLoad;
    private Map<String, File> filesUpLoad;
    private String urlParamsUpLoad;


    /**
     * getResult runs the task with data only. The URL and maps passed here are held in fields.
     */
    public AsyncNetRequestUploadImg(String urlParamsUpLoad, Map<String, String> paramsUpLoad, Map<String, File> filesUpLoad, reqData data, HttpHelper.NetResultCallback callback) {
        this.urlParamsUpLoad = urlParamsUpLoad;
        this.paramsUpLoad = paramsUpLoad;
        this.filesUpLoad = filesUpLoad;
        this.data = data;
        this.callback = callback;
    }

    public void getResult() {
        new NetworkTask().execute(data);
    }


    class NetworkTask extends AsyncTask<reqData, Integer, String> {
        @Override
        protected String doInBackground(reqData... params) {
            String ret = "";
            if (params != null && params.length > 0) {
                reqData request = params[0];
                // The bitmap is sent compressed as JPEG, and no form fields go with it.
                if (request.getBitmap() != null) {
                    ret = HttpHelper.RequestResult(request.getServUrl(), request.getBitmap());
                } else if (request.getParams() != null && request.getParams().size() > 0) {
                    // Each file goes out as a part named "pic", with its map key as the filename.
                    if (request.getFiles() != null && request.getFiles().size() > 0) {
                        try {
                            ret = HttpHelper.post(request.getServUrl(), request.getParams(), request.getFiles());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ret = HttpHelper.post(request.getServUrl(), request.getParams(), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Raw data with no bitmap or params sends nothing, and the result stays empty.
                    if (request.getData() == null || request.getData().length == 0) {
                        ret = HttpHelper.RequestResult(request.getServUrl());
                    }
                }
            }
            // An empty string means no request was made or an IOException was caught.
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An exception from the callback, including one from a null callback, is
                // swallowed.
                callback.resultArrived("0", result);
            } catch (Exception ignored) {
            }
        }
    }
}
