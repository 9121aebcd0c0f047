/* Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the WeChat SDK (no package registry serves it): the app's handle on WeChat. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
