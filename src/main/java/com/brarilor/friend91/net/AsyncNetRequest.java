/*
 * Runs one reqData request on an AsyncTask and delivers the response body to a NetResultCallback
 * on the UI thread. The task chooses the HTTP form from what the request holds. A bitmap is
 * uploaded as JPEG. Non-empty params are posted as multipart, with files if any. Otherwise a plain
 * GET is made, but only when raw data is empty. The callback always gets code "0", so success or
 * failure must be read from the result string.
 */
package com.brarilor.friend91.net;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Description:异步网络请求，结果通过回调返回
 */
public class AsyncNetRequest {
    private reqData data;
    private HttpHelper.NetResultCallback callback;

    public AsyncNetRequest(reqData data, HttpHelper.NetResultCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    public void getResult() {
        // Each call starts a new task. The same instance can be run again with the same reqData.
        new NetworkTask().execute(data);
    }


    class NetworkTask extends AsyncTask<reqData, Integer, String> {
        @Override
        protected String doInBackground(reqData... params) {

            String ret = "";
            if (params != null && params.length > 0) {
                reqData request = params[0];
                // Branch order matters: a bitmap wins even when params are set, and params win
                // over raw data.
                if (request.getBitmap() != null) {
                    ret = HttpHelper.RequestResult(request.getServUrl(), request.getBitmap());
                } else if (request.getParams() != null && request.getParams().size() > 0) {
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
                    // When only raw data is present, nothing is sent and the empty string is
                    // returned.
                    if (request.getData() == null || request.getData().length == 0) {
                        ret = HttpHelper.RequestResult(request.getServUrl());
                    }
                }
            }


            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An exception thrown by the callback is caught here and goes no further.
                callback.resultArrived("0", result);

            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }
}
