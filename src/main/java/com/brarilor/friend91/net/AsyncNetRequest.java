package com.brarilor.friend91.net;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Description:异步网络请求，结果通过回调返回
 */
public class AsyncNetRequest {
    private reqData data;
    private HttpHelper.NetResultCallback callback;

    public AsyncNetRequest(reqData _data, HttpHelper.NetResultCallback _callback) {
        this.data = _data;
        this.callback = _callback;
    }

    public void getResult() {
        new NetworkTask().execute(data);
    }


    /**
     * The request is chosen by what reqData carries. A bitmap wins, then non-empty params
     * (multipart, with files if any). Otherwise a plain GET is sent only when getData is empty.
     */
    class NetworkTask extends AsyncTask<reqData, Integer, String> {
        @Override
        protected String doInBackground(reqData... params) {

            // Stays "" when nothing is sent or the post throws, so the callback gets an empty
            // string rather than null.
            String ret = "";
            if (params != null && params.length > 0) {
                reqData _data = params[0];
                if (_data.getBitmap() != null) {
                    ret = HttpHelper.RequestResult(_data.getServUrl(), _data.getBitmap());
                } else if (_data.getParams() != null && _data.getParams().size() > 0) {
                    if (_data.getFiles() != null && _data.getFiles().size() > 0) {
                        try {
                            ret = HttpHelper.post(_data.getServUrl(), _data.getParams(), _data.getFiles());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            ret = HttpHelper.post(_data.getServUrl(), _data.getParams(), null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (_data.getData() == null || _data.getData().length == 0) {
                        ret = HttpHelper.RequestResult(_data.getServUrl());
                    }
                }
            }


            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The code argument is "0" whatever the outcome, so callers must inspect result.
                // Anything thrown by the callback is swallowed, including a NullPointerException
                // from a null callback.
                callback.resultArrived("0", result);

            } catch (Exception ex) {
                ex.getMessage();
            }
        }
    }
}
