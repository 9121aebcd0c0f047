/*
 * Reports a payment-result broadcast to the registered listener as success or failure.
 */
package com.brarilor.friend91.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarilor.friend91.utils.StringHelper;

public class WXShareReceiver extends BroadcastReceiver {
    private IResultListener callback;

    public WXShareReceiver() {
    }

    public WXShareReceiver(Context context, IResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && callback != null) {
            // Only the exact value pay_ok counts as success; any other non-empty code goes to
            // onFail, and a missing or empty code calls neither.
            String code = intent.getStringExtra("pay_result");
            if (!StringHelper.isNullOrEmpty(code)) {
                if (code.equals("pay_ok")) {
                    // The message argument is always an empty string.
                    callback.onSucc(code, "");
                } else {
                    callback.onFail(code, "");
                }
            }
        }
    }

    public interface IResultListener {
        void onSucc(String code, String msg);

        void onFail(String code, String msg);
    }
}
