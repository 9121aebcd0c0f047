/* Stand-in for com.tencent.mm.sdk.modelmsg.WXMediaMessage of the WeChat SDK (no package registry serves it): a shared message. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** What a message carries (a web page, ...). */
    public interface IMediaObject {
    }
}
