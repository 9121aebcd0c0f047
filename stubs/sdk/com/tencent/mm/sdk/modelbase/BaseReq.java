/* Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat SDK (no package registry serves it): a request sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** The caller's id of the request, given back in WeChat's answer. */
    public String transaction;
}
