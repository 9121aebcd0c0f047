/*
 * Only inflates the my_dating layout when created; it holds no state or listeners.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.os.Bundle;

/**
 * 已报名约聊
 */
public class MyDatingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_dating);
	}
}
