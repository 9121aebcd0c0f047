/*
 * Makes blocking HTTP calls with HttpURLConnection and returns the response body as a string, so
 * callers must run it off the UI thread. post builds a multipart/form-data body from text fields
 * and optional file parts. RequestResult either GETs a URL or POSTs a JPEG-compressed bitmap, with
 * parameters added to the query string. Every entry point first checks
 * NetworkStateReceiver.isConnected. When offline it returns a fixed JSON with code "fail" and does
 * not touch the network, so callers can parse the result the same way either way. Response lines
 * are joined with a trailing "\n" after each.
 */
package com.brarilor.friend91.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.brarilor.friend91.utils.service.NetworkStateReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Description:Http请求，上传图片与表单
 */
public class HttpHelper {

    private static final String DEBUG_TAG = "net.out";

    /**
     * The context is not used; this simply delegates.
     */
    public static String post(Context ctx, String servUrl, Map<String, String> params, Map<String, File> files) throws IOException {
        return post(servUrl, params, files);
    }

    /**
     * params must be non-null because its entries are iterated unconditionally, while files may be
     * null. Unlike RequestResult, connection and write errors are thrown as IOException.
     */
    public static String post(String servUrl, Map<String, String> params, Map<String, File> files) throws IOException {
        if (!NetworkStateReceiver.isConnected)
            return "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
        // A random UUID is used as the boundary, so it is unlikely to occur inside field values or
        // file bytes.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--", LINE_END = "\r\n";
        URL url = new URL(servUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);// 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false); // 不允许使用缓存
        // The connect timeout is 1 second and the read timeout 8 seconds. Going past either one
        // throws from this method.
        conn.setConnectTimeout(1000);
        conn.setReadTimeout(8000);
        conn.setRequestMethod("POST"); // 请求方式
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Charset", "UTF-8");//设置编码
        conn.setRequestProperty("Content-Type", "multipart/form-data;"
                + "boundary=" + BOUNDARY);
        /**
         * 当文件不为空，把文件包装并且上传
         */
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            // Each field becomes one part. For key uid with value 5 this is
            // "--B\r\nContent-Disposition: form-data; name=\"uid\"\r\n\r\n5\r\n", where B is the
            // boundary.
            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"" + LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }
        DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
        // The text parts are encoded with the platform default charset.
        ds.write(sb.toString().getBytes());
        if (files != null)
            for (Map.Entry<String, File> file : files.entrySet()) {
                ds.writeBytes(PREFIX + BOUNDARY + LINE_END);
                // Every file part uses the form name "pic", with the map key as filename.
                // writeBytes keeps only the low byte of each char, so filenames are sent correctly
                // only when ASCII.
                ds.writeBytes("Content-Disposition: form-data; " +
                        "name=\"pic\";filename=\"" + file.getKey() + "\"" + LINE_END);
                ds.writeBytes(LINE_END);
                FileInputStream fStream = new FileInputStream(file.getValue());
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                // Copies the file in 1 KB chunks straight into the request body.
                while ((length = fStream.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }
                ds.writeBytes(LINE_END);
                fStream.close();
            }
        // The closing delimiter "--boundary--" tells the server that the last part is complete.
        ds.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
        ds.flush();

        // Waits here for the server's status line.
        int res = conn.getResponseCode();
        // The body is read only on status 200. Any other status returns a fail JSON with no body
        // read.
        if (res == 200) {
            String resultData = "";
            InputStreamReader in = null;
            try {
                in = new InputStreamReader(
                        conn.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                String inputLine = null;
                while ((inputLine = buffer.readLine()) != null) {
                    resultData += inputLine + "\n";
                }
            } catch (IOException e) {
                // A read error is printed, and whatever lines were read before it are returned.
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    } else {
                        Log.d("url_error", servUrl);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return resultData;
        } else {
            return "{\"code\":\"fail\",\"result\":\"***android req err.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
        }

    }
    /**
     * A GET with default connection settings. It returns the empty string if the URL is malformed
     * or any I/O fails.
     */
    public static String RequestResult(String httpUrl) {
        if (!NetworkStateReceiver.isConnected)
            return "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
        String resultData = "";
        URL url = null;
        try {
            url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            Log.d(DEBUG_TAG, "create URL Exception");
        }
        HttpURLConnection urlConn = null;
        InputStreamReader in = null;
        if (url != null) {
            try {
                urlConn = (HttpURLConnection) url.openConnection();
                in = new InputStreamReader(
                        urlConn.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                String inputLine = null;
                while ((inputLine = buffer.readLine()) != null) {
                    resultData += inputLine + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    } else {
                        // A null reader means the connection or stream failed to open, so the URL
                        // is logged.
                        Log.d("url_error", httpUrl);
                    }
                    urlConn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(DEBUG_TAG, "URL is NULL");
        }
        return resultData;
    }

    /**
     * The context is not used; this simply delegates.
     */
    public static String RequestResult(Context ctx, String httpUrl, Bitmap photo, Map<String, String> params) {
        return RequestResult(httpUrl, photo, params);
    }

    public static String RequestResult(String httpUrl, Bitmap photo) {
        return RequestResult(httpUrl, photo, null);
    }

    /**
     * photo must be non-null, because it is compressed without a check.
     */
    public static String RequestResult(String httpUrl, Bitmap photo, Map<String, String> params) {
        if (!NetworkStateReceiver.isConnected)
            return "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
        String result = "";
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        URL url = null;
        try {
            if (params != null && params.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each entry is appended as "&key=value" without URL encoding. If the URL has
                    // no "?", "?1=1" is inserted so the leading "&" stays valid. For example,
                    // ".../up" with {a: "1"} becomes ".../up?1=1&a=1".
                    sb.append(("&") + entry.getKey() + "=" + entry.getValue());
                }
                if (httpUrl.indexOf("?") != -1) {
                    httpUrl += sb.toString();
                } else {
                    httpUrl += ("?1=1" + sb.toString());
                }
            }
            url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            Log.d(DEBUG_TAG, "create URL Exception");
        }
        HttpURLConnection urlConn = null;
        InputStreamReader in = null;
        if (url != null) {
            try {
                urlConn = (HttpURLConnection) url.openConnection();
                urlConn.setReadTimeout(8000);
                // Allows 3 seconds to connect and 8 seconds to read.
                urlConn.setConnectTimeout(3000);
                urlConn.setDoInput(true);
                urlConn.setDoOutput(true);
                urlConn.setUseCaches(false); // 不允许使用缓存
                urlConn.setRequestMethod("POST"); // 请求方式
                urlConn.setRequestProperty("connection", "keep-alive");
                urlConn.setRequestProperty("Charset", "UTF-8");//设置编码
                urlConn.setRequestProperty("Content-Type", "multipart/form-data;"
                        + "boundary=" + BOUNDARY);
                // The body holds only the JPEG bytes. The boundary appears in the Content-Type
                // header, and no part delimiters are written.
                DataOutputStream outStream = new DataOutputStream(
                        urlConn.getOutputStream());
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                // Compresses at JPEG quality 65 of 100 into memory, then writes the whole array at
                // once.
                photo.compress(Bitmap.CompressFormat.JPEG, 65, ostream);
                byte[] buffer = ostream.toByteArray();
                outStream.write(buffer, 0, buffer.length);
                ostream.close();
                outStream.flush();
                in = new InputStreamReader(
                        urlConn.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                String inputLine = null;
                while ((inputLine = reader.readLine()) != null) {
                    result += inputLine + "\n";
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    // Disconnects even when reading failed, after closing the reader.
                    urlConn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d(DEBUG_TAG, "URL is NULL");
        }
        return result;
    }

    /**
     * code is an outcome tag chosen by the caller, and result is the response text.
     */
    public interface NetResultCallback {
        public void resultArrived(String code, String result);
    }

}
