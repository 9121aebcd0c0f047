/* Stand-in for com.tencent.mm.sdk.modelmsg.SendMessageToWX of the WeChat SDK (no package registry serves it): sharing a message. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        /** Share into a chat. */
        public static final int WXSceneSession = 0;
        /** Share onto the timeline (Moments). */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
