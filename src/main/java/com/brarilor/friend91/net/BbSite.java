/*
 * Fetches a URL with a blocking GET through Apache HttpClient and returns the response body
 * unread.
 */
package com.brarilor.friend91.net;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.IOException;

/**
 * Description:HttpClient GET请求，返回响应实体（图片、字体等文件的下载）
 */
public class BbSite {

    /**
     * Plain GET. The entity is returned whatever the status code; the caller reads getContent().
     * Each call uses its own client, so ImageLoader's threads can share one BbSite.
     */
    public HttpEntity getHttpEntity(String url) throws ClientProtocolException, IOException {
        // Blocks the calling thread until the response arrives, so it must not run on the main
        // thread; network errors surface as IOException.
        HttpClient client = new DefaultHttpClient();
        return client.execute(new HttpGet(url)).getEntity();
    }
}
