package com.brarilor.friend91.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

public class  Statistics {

	public static void setAppKey(String appKey){
		StatService.setAppKey(appKey);
	}
	public static void getVersion(){
		StatService.getSdkVersion();
	}
	public static void Resume(Context context) {
		StatService.onResume(context);
	}
	public static void Pause(Context context) {
		StatService.onPause(context);
	}
	public static void setOn(Context context) {
		StatService.setOn(context, 1);
	}
	public static void onEventStart(Context context, String TimeName, String key) {
		StatService.onEventStart(context, TimeName, key);
	}

	public static void onEventEnd(Context context, String TimeName, String key) {
		StatService.onEventEnd(context, TimeName, key);
	}

	public static void Duration(Context context, String TimeName,
			String AppName, int Duration) {
		StatService.onEventDuration(context, TimeName, AppName, Duration);
	}

	public static void onEvent(Context context, String event_id,
			String appName, int Count) {
		StatService.onEvent(context, event_id, appName, Count);
	}

	public static void onLabelEvent(Context context,String id,String event) {
		StatService.onEvent(context, id, event);
	}
}
