/*
 * Shows users from the "sight" endpoint one at a time, with picture, name, birth year,
 * constellation and address, and colours the name by gender. loadSightTask fills dataList in the
 * background, then the first entry is shown. The user can open the shown user's profile, skip to
 * the next one, or send a "support" request that moves on after it succeeds. curUserIndex and
 * curUserId track the entry on screen, and the screen returns RESULT_OK and closes when skipping
 * past the last one.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SightActivity extends Activity {
	
	private MainTitle mainTitle;
	private ImageView imgIndicatorView;
	private TextView txtName, txtBrithday, txtConstellation, txtAddress;
	private TextView txtViewProfile, txtSupport, txtSwitch;
	/**
	 * Filled on the background thread by loadSightTask and read on the main thread only after that
	 * task finishes.
	 */
	private List<SnsUser> dataList = new ArrayList<SnsUser>();
	/**
	 * userCount is set from the length of the head-picture array, which equals the number of
	 * entries one load added.
	 */
	private int curUserIndex = 0, userCount = 0;
	/**
	 * Id passed to the profile screen and to the support request; it stays 0 until the first user
	 * is shown.
	 */
	private int curUserId = 0;
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				// Tapping the picture or the profile text does the same thing.
				case R.id.imgIndicatorView:
				case R.id.txtViewProfile:
					viewProfile();
					break;
				case R.id.txtSwitch:
					showNext();
					break;
				case R.id.txtSupport:
					// A new task per click, since an AsyncTask instance can run only once.
					new helloTask().execute(curUserId);
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_sight);
		initCtrls();
	}
	private void initCtrls() {
		mainTitle = (MainTitle)findViewById(R.id.mainTitle);
		imgIndicatorView = (ImageView)findViewById(R.id.imgIndicatorView);
		txtName = (TextView)findViewById(R.id.txtName);
		txtBrithday = (TextView)findViewById(R.id.txtBrithday);
		txtConstellation = (TextView)findViewById(R.id.txtConstellation);
		txtAddress = (TextView)findViewById(R.id.txtAddress);
		txtViewProfile = (TextView)findViewById(R.id.txtViewProfile);
		txtSwitch = (TextView)findViewById(R.id.txtSwitch);
		txtSupport = (TextView)findViewById(R.id.txtSupport);
		
		// Runs before data exists, so until it finishes, Switch closes the screen right away (0 +
		// 1 >= 0), and the profile and support actions use id 0.
		new loadSightTask().execute();
		
		imgIndicatorView.setOnClickListener(onClickListener);
		txtSwitch.setOnClickListener(onClickListener);
		txtSupport.setOnClickListener(onClickListener);
		txtViewProfile.setOnClickListener(onClickListener);
		
		mainTitle.setTitleText("一见钟情");
		mainTitle.hideOther();
		
		int dsize = 35;
		Drawable switchDrawable = getResources().getDrawable(R.drawable.icon_cancel);
		// Both action icons are given the same square bounds of 35 dp converted to pixels, since
		// setCompoundDrawables uses the bounds as set.
		switchDrawable.setBounds(0, 0, DPIUtil.dip2px(dsize), DPIUtil.dip2px(dsize));
		txtSwitch.setCompoundDrawables(null, switchDrawable, null, null);
		
		Drawable supportDrawable = getResources().getDrawable(R.drawable.icon_praise_red);
		supportDrawable.setBounds(0, 0, DPIUtil.dip2px(dsize), DPIUtil.dip2px(dsize));
		txtSupport.setCompoundDrawables(null, supportDrawable, null, null);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imgIndicatorView.getLayoutParams();
		if (lp != null){
			// Makes the picture 80% of the screen width tall, e.g. 864 px on a 1080 px wide
			// screen.
			lp.height = (int) (DPIUtil.getWidth() * 0.8f);
		}
	}
	/**
	 * Called only with a non-empty result, so dataList has at least one entry and index 0 exists.
	 */
	private void showSight(String[] imgData) {
		userCount = imgData.length;
		showSightInfo(dataList.get(0));
		curUserId = dataList.get(0).getUsersID();
	}
	private void showSightInfo(SnsUser sightInfo) {
		ImageLoader.start(sightInfo.getHeadPic(), imgIndicatorView);
		txtName.setText(sightInfo.getNickName());
		// The two patterns passed in read the birthday as date and time and display only its year.
		txtBrithday.setText(ResUtil.getCurTime(sightInfo.getBirthday(), "yyyy-MM-dd HH:mm", "yyyy年"));
		txtConstellation.setText(sightInfo.getConstellation());
		txtAddress.setText(sightInfo.getNowAddress());
		curUserId = sightInfo.getUsersID();
		
		// A gender of "1" picks the male icon and colour; any other value picks the female ones.
		Drawable leftDrawable = getResources().getDrawable(
				getTagPaddingImage(sightInfo.getGender().equals("1")));  
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		txtName.setCompoundDrawables(leftDrawable, null, null, null);
		txtName.setTextColor(getResources().getColor(getTagColor(sightInfo.getGender().equals("1"))));
	}
	/**
	 * Returns a resource id, which the caller resolves with getColor.
	 */
	int getTagColor(boolean isMale){
		return isMale ? R.color.chat_item_tag_male_bg : R.color.chat_item_tag_female_bg;
	}
	int getTagPaddingImage(boolean isMale){
		return isMale ? R.drawable.icon_male : R.drawable.icon_female;
	}
	//查看他的资料
	private void viewProfile() {
		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("carduid", curUserId);
		// Opens the profile of the user on screen, using ContActivity's request code.
		startActivityForResult(intent, ContActivity.CARD_HOLDER_DETAIL_REQUEST_CODE);
	}
	//下一个
	private void showNext() {
		// Guard example: with 3 users and index 2, 2 + 1 >= 3, so the toast shows, RESULT_OK is
		// set and the activity finishes before any index is read.
		if (curUserIndex + 1 >= dataList.size()){
			Toast.makeText(SightActivity.this, "已经是最后一个啦~", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
			return;
		}
		curUserId = dataList.get(++curUserIndex).getUsersID();
		showSightInfo(dataList.get(curUserIndex));
		curUserIndex = curUserIndex > userCount - 1 ? 0 : curUserIndex;
	}
	
	/**
	 * Posts astype "1" and the target id to "sightsupport". It returns true only when the reply
	 * code is "succ"; a missing id, network or JSON error, or any other code yields null.
	 */
	class helloTask extends AsyncTask<Integer, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Integer ... params) {
			if (params != null && params.length >= 1 && params[0] != null){
				Map<String, String> map = ResUtil.getParams(SightActivity.this);
				map.put("astype", "1");
				map.put("receiveid", "" + params[0]);
				String ret;
				try {
					ret = HttpHelper.post(SightActivity.this, ResUtil.getReqUrl(258, "sightsupport"), map, null);
					JSONObject jo = new JSONObject(ret);
					if (jo.getString("code").equals("succ")){
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// doInBackground returns null instead of false, so the null check is needed before
			// unboxing.
			if (result != null && result){
				showNext();
				Toast.makeText(SightActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(SightActivity.this, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			// After a successful showNext, curUserId already points to the next user, so that
			// user's name is shown; after a failure, it is the current user's name.
			for (SnsUser user : dataList){
				if (user.getUsersID() == curUserId){
					Toast.makeText(SightActivity.this, user.getUserName(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
	
	class loadSightTask extends AsyncTask<Void, Integer, String[]>{

		@Override
		protected String[] doInBackground(Void ... params) {
			Map<String, String> map = ResUtil.getParams(SightActivity.this);
			String ret;
			try {
				// The response must carry code "succ" and a "result" array. Each element is
				// appended to dataList as a SnsUser, and its head picture URL goes to headPics at
				// the same index.
				ret = HttpHelper.post(SightActivity.this, ResUtil.getReqUrl(258, "sight"), map, null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getString("code").equals("succ")){
					JSONArray jarr = jo.getJSONArray("result");
					// Sized to the array so each index lines up with the user added in the same
					// loop pass.
					String[] headPics = new String[jarr.length()];
					for (int i = 0; i < jarr.length(); ++i){
						SnsUser si = new SnsUser(jarr.getJSONObject(i));
						dataList.add(si);
						headPics[i] = si.getHeadPic();
					}
					return headPics;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On failure or a non-"succ" code nothing is returned, and onPostExecute leaves the
			// screen empty.
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			// An empty result array is ignored as well, so showSight never reads from an empty
			// list.
			if (result != null && result.length > 0){
				showSight(result);
			}
		}
	}
}
