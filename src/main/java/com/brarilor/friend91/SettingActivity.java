/*
 * Wires every row of the settings layout to one click listener that starts another screen, clears
 * the cache folders or logs out. Rows that can change the profile go through openDetail with
 * startActivityForResult, so onActivityResult sees their outcome. The cache label comes from
 * showCacheSize, which sums sizeOf; it is computed at start and again after delete empties the
 * folders. logout clears the stored session before it broadcasts, then closes this screen.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.model.dal.UserService;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.VersionVerifier;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.File;
import java.util.Locale;

/**
 * 设置: the settings menu of the account tab. Each row opens the screen it names: account
 * security, user name and nick name (SettingDetailActivity types "5" and "6"), blacklist, chat
 * reminders (type "1"), chat font; it also shows and clears the cache, checks for an update and
 * logs out. Returns RESULT_OK after a nick name change, once the profile with the new name has
 * been reloaded into the preferences, so the caller can show it.
 */
public class SettingActivity extends Activity {
	public static final int CODE_OF_DETAIL = 1;

	private MainTitle mainTitle;
	private TextView tvCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		tvCache = (TextView) findViewById(R.id.tvCache);
		mainTitle.setTitleText("设置");
		mainTitle.hideOther();

		// Ids of the clickable rows and the logout button; each one must also be a case in
		// onClickListener for a tap to do anything.
		int[] rows = { R.id.rlAccount, R.id.rlUserName, R.id.rlNickName, R.id.rlBlacklist,
				R.id.rlPrivateLetter, R.id.rlTypeface, R.id.rlCache, R.id.rlCheckAndUpdate,
				R.id.btnOut };
		for (int id : rows) {
			findViewById(id).setOnClickListener(onClickListener);
		}
		showCacheSize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SettingDetailActivity reports a changed nick name but not the name itself, so the
		// profile is reloaded, which stores "nickName" again.
		if (requestCode == CODE_OF_DETAIL && resultCode == RESULT_OK && data != null
				&& "1".equals(data.getStringExtra("upNickNameData"))) {
			// The reload is asynchronous, so setResult may run after this method returns, and the
			// result only reaches the caller if it is set before this screen finishes. A failed
			// load (null user) leaves the earlier result in place.
			new UserService(this, new UserService.IOperateListener() {
				@Override
				public void onLoaded(UserInfo user) {
					if (user != null) {
						setResult(RESULT_OK);
					}
				}
			}).getCurrentUser();
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlAccount:
				startActivity(new Intent(SettingActivity.this, AccountSecrityActivity.class));
				break;
			case R.id.rlUserName:
				openDetail("5");
				break;
			case R.id.rlNickName:
				// Any type other than "1" to "5" is the nick name page.
				openDetail("6");
				break;
			case R.id.rlPrivateLetter:
				openDetail("1");
				break;
			case R.id.rlBlacklist:
				startActivity(new Intent(SettingActivity.this, BackListActivity.class));
				break;
			case R.id.rlTypeface:
				startActivity(new Intent(SettingActivity.this, FontActivity.class));
				break;
			case R.id.rlCache:
				// Empties both the internal cache folder and, when present, the external one. The
				// label is then recomputed rather than set to zero, so files that could not be
				// deleted still count.
				delete(getCacheDir());
				if (getExternalCacheDir() != null) {
					delete(getExternalCacheDir());
				}
				showCacheSize();
				break;
			case R.id.rlCheckAndUpdate:
				// true: "already the newest version" is shown too.
				new VersionVerifier(SettingActivity.this, null).checkUpgrade(true);
				break;
			case R.id.btnOut:
				logout();
				break;
			}
		}
	};

	private void openDetail(String type) {
		startActivityForResult(new Intent(this, SettingDetailActivity.class).putExtra("type", type),
				CODE_OF_DETAIL);
	}

	/**
	 * Forgets the session as SettingDetailActivity does after a phone change, and sends the
	 * user.auth broadcast with usersID -1, on which ContActivity opens LoginActivity and closes.
	 */
	private void logout() {
		// commit writes to storage before returning, so the cleared keys are saved before the
		// broadcast goes out.
		SPHelper.GetEdit(this)
				.putString("uid", "").putString("userName", "").putString("nickName", "")
				.putString("hashcode", "").putString("qq", "").putString("wxname", "")
				.putString("phone", "").putString("headPic", "").commit();
		Intent intent = new Intent("com.brarilor.f91.android.user.auth");
		intent.putExtra("usersID", -1);
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Size of the app's cache folders, in MB with two decimals, e.g. "1.50M".
	 */
	private void showCacheSize() {
		long size = sizeOf(getCacheDir());
		if (getExternalCacheDir() != null) {
			size += sizeOf(getExternalCacheDir());
		}
		// Float division keeps the fraction, so 5000000 bytes / 1048576 is about 4.77, shown as
		// 4.77M; the default locale may write the decimal point as a comma.
		tvCache.setText(String.format(Locale.getDefault(), "%.2fM", size / 1048576f));
	}

	/**
	 * A file counts its length; a folder counts the sum of its children, recursively, and an
	 * unreadable folder (listFiles null) counts 0.
	 */
	private long sizeOf(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * Deletes everything inside dir; dir itself stays.
	 */
	private void delete(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Sub-folders are emptied first because File.delete removes a folder only when it
				// is empty.
				if (child.isDirectory()) {
					delete(child);
				}
				child.delete();
			}
		}
	}
}
