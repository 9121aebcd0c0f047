/*
 * Forwards a user id and UserInfo from an authentication broadcast to the registered listener,
 * doing nothing when no listener was given.
 */
package com.brarilor.friend91.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brarilor.friend91.model.UserInfo;

public class UserAuthReceiver extends BroadcastReceiver {

    private IAuthResultListener callback;

    public UserAuthReceiver() {
    }

    public UserAuthReceiver(Context context, IAuthResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && callback != null) {
            // A missing usersID extra arrives as -1, and a missing _id extra as a null UserInfo;
            // both are passed on unchecked.
            int userId = intent.getIntExtra("usersID", -1);
            UserInfo userInfo = intent.getParcelableExtra("_id");
            callback.onSucc(userId, userInfo);
        }
    }

    // 认证结果回调接口
    public interface IAuthResultListener {
        void onSucc(int userId, UserInfo userInfo);
    }

}
