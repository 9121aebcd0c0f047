/*
 * Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the WeChat SDK (no package registry
 * serves it). Nothing leaves the process: the handle answers as a WeChat app that is not installed,
 * or, when a test sets wxAppInstalled, as an installed one that takes every request and keeps the
 * last one for the test to read.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** Whether the handles answer as an installed WeChat app (set by tests; false by default). */
    public static boolean wxAppInstalled;
    /** The last request an installed WeChat app took, or null (read back by tests). */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return wxAppInstalled;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!wxAppInstalled) {
                    return false;
                }
                lastReq = req;
                return true;
            }
        };
    }
}
