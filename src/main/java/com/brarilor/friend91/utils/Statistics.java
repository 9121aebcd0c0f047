/*
 * Thin static layer over StatService, so the rest of the app reaches analytics through one class.
 * Each method passes its arguments on unchanged and keeps no state. Resume and Pause are paired
 * around a screen's visible time, and onEventStart and onEventEnd with the same timeName and key
 * bracket one timed event.
 */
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
	public static void onEventStart(Context context, String timeName, String key) {
		StatService.onEventStart(context, timeName, key);
	}

	public static void onEventEnd(Context context, String timeName, String key) {
		StatService.onEventEnd(context, timeName, key);
	}

	public static void Duration(Context context, String timeName,
			String appName, int duration) {
		StatService.onEventDuration(context, timeName, appName, duration);
	}

	public static void onEvent(Context context, String eventId,
			String appName, int count) {
		StatService.onEvent(context, eventId, appName, count);
	}

	/**
	 * Uses the three-argument StatService.onEvent overload, so unlike onEvent above no count is
	 * sent.
	 */
	public static void onLabelEvent(Context context,String id,String event) {
		StatService.onEvent(context, id, event);
	}
}
