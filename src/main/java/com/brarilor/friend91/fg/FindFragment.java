/*
 * Loads a list of users from the server once the view is built, then steps through them one card
 * at a time. loadSightTask fills dataList and userCount in the background and hands the first user
 * to showSightInfo. Clicks go through onClickListener, which calls showNext to advance
 * curUserIndex, play the swipe and effect animations and, after a delay, show the next user.
 * curUserId holds the id of the user last passed to showSightInfo, or 0 before any, and it is what
 * both the like request and the detail screen receive.
 */
package com.brarilor.friend91.fg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarilor.friend91.CardDetailActivity;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.NormalLoaderHandler;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows fetched users one at a time as a card; the support button sends a like for the shown user,
 * the support and switch buttons both move to the next user, and tapping the photo or profile
 * button opens the shown user's card.
 */
public class FindFragment extends Fragment{
	/**
	 * Loaded once in onCreate and reused on every swipe: the first pair moves the card out, and
	 * the scale pair animates the love or hate effect image over it.
	 */
	private Animation animSupport,animDislike,animLoveScale,animHateScale;
	
	private LinearLayout llSight;
	private TextView txtName,txtAddress,txtCalcVal;
	private ImageView imgSwitch,imgSupport,imgViewProfile;
	private ImageView imgIndicatorView,imgEffect;
	private ProgressBar pbUpload;
	private List<SnsUser> dataList = new ArrayList<SnsUser>();
	
	/**
	 * curUserIndex is the dataList position of the shown card. It can run past userCount-1 because
	 * showNext increments it before checking. userCount is set only after a successful load, so it
	 * is 0 until then.
	 */
	private int curUserIndex=0,userCount=0,curUserId=0;
	
	private int imageSize;
	
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Side length in pixels for the photo and effect views: DPIUtil.getWidth() less 46 dp in
		// pixels. For example, 1080 less 138 (46 dp at density 3) gives 942.
		imageSize = DPIUtil.getWidth()-DPIUtil.dip2px(46.0F);
		animSupport = AnimationUtils.loadAnimation(getActivity(), R.anim.find_sight_like);
		animDislike = AnimationUtils.loadAnimation(getActivity(), R.anim.find_sight_dislike);
		animLoveScale = AnimationUtils.loadAnimation(getActivity(),R.anim.find_love_scale);
		animHateScale = AnimationUtils.loadAnimation(getActivity(),R.anim.find_hate_scale);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.find_sight_new, container, false);
		imgIndicatorView = (ImageView) v.findViewById(R.id.imgDicatorView);
		txtName = (TextView) v.findViewById(R.id.txtName);
		txtAddress=(TextView) v.findViewById(R.id.txtAddress);
		imgViewProfile = (ImageView) v.findViewById(R.id.imgViewProfile);
		txtCalcVal = (TextView) v.findViewById(R.id.txtCalcVal);
		imgSwitch = (ImageView) v.findViewById(R.id.imgSwitch);
		imgSupport = (ImageView) v.findViewById(R.id.imgSupport);
		llSight = (LinearLayout) v.findViewById(R.id.llSight);
		pbUpload=(ProgressBar) v.findViewById(R.id.pbUpload);
		imgEffect = (ImageView) v.findViewById(R.id.imgEffect);
		
		// The fetch starts at once, and the first card appears from onPostExecute only when the
		// list is non-empty.
		new loadSightTask().execute();
		
		// Sizing the photo and effect views and attaching the click listeners runs 60 ms later, so
		// taps in the first 60 ms do nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				imgEffect.setImageResource(R.drawable.icon_find_love);
				// The casts assume both views sit in a RelativeLayout; a null params object is
				// skipped.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgIndicatorView.getLayoutParams();
				if (lp!=null) {
					lp.width=imageSize;lp.height=imageSize;
				}
				RelativeLayout.LayoutParams effectLp = (RelativeLayout.LayoutParams) imgEffect.getLayoutParams();
				if (effectLp!=null) {
					effectLp.width=imageSize;effectLp.height=imageSize;
				}
				imgIndicatorView.setOnClickListener(onClickListener);
				imgSwitch.setOnClickListener(onClickListener);
				imgSupport.setOnClickListener(onClickListener);
				imgViewProfile.setOnClickListener(onClickListener);
			}
		}, 60);
		
		return v;
	}

	/**
	 * Fills the card from one user. It starts the rounded photo load, shows the progress bar until
	 * the loader callback swaps in the bitmap, and records the user's id in curUserId for the like
	 * and detail actions.
	 */
	private void showSightInfo(SnsUser sightInfo){
		ImageLoader.start(sightInfo.getHeadPic(), new NormalLoaderHandler(new NormalLoaderHandler.ILoaderListener() {
			@Override
			public void onloaded(Bitmap bitmap) {
				imgIndicatorView.setImageBitmap(bitmap);
				switchDisplayStatus(false);
			}
		}), ImageLoader.LoaderMode.rounder);
		switchDisplayStatus(true);
		txtName.setText(sightInfo.getNickName());
		// Takes the first four characters of the birthday as the year, so a birthday shorter than
		// four characters throws StringIndexOutOfBoundsException here.
		txtAddress.setText(sightInfo.getBirthday().substring(0, 4)+"年 "+" "+sightInfo.getConstellation()+"  "+sightInfo.getNowAddress());
		txtCalcVal.setText(sightInfo.getCalcVal()+"");
		curUserId = sightInfo.getUsersID();
		// A gender string of "1" picks the male icon; any other value picks the female one.
		Drawable genderDrawable = getResources().getDrawable(getTagPaddingImage(sightInfo.getGender().equals("1")));
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; with empty bounds the icon would not show.
		genderDrawable.setBounds(0, 0, genderDrawable.getMinimumWidth(), genderDrawable.getMinimumHeight());
		txtName.setCompoundDrawables(null, null, genderDrawable, null);
	}
	
	/**
	 * INVISIBLE keeps the photo's space in the layout while the progress bar is up, so the card
	 * keeps its size when the bitmap arrives.
	 */
	private void switchDisplayStatus(boolean isLoading){
		if(isLoading){
			pbUpload.setVisibility(View.VISIBLE);
			imgIndicatorView.setVisibility(View.INVISIBLE);
		}else{
			pbUpload.setVisibility(View.GONE);
			imgIndicatorView.setVisibility(View.VISIBLE);
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgDicatorView:
			case R.id.imgViewProfile:
				// Opens the detail screen for curUserId; before the first card is shown that id is
				// still 0. Because this is the fragment's own startActivityForResult, the result
				// comes back to this fragment.
				Intent intent=new Intent(FindFragment.this.getActivity(), CardDetailActivity.class);
				intent.putExtra("carduid", curUserId);
				startActivityForResult(intent, ContActivity.CARD_HOLDER_DETAIL_REQUEST_CODE);
				break;
			case R.id.imgSwitch:
				showNext(false);
				break;
			case R.id.imgSupport:
				// Worked case with userCount 3 and the last card (index 2) shown: the first tap
				// sees 2 < 3, sends a like, and showNext moves the index to 3 and shows the toast.
				// Later taps see 3 < 3 as false and send nothing.
				if (curUserIndex < userCount) // only while a card is shown
					new helloTask().execute(curUserId);
				showNext(true);
				break;
			}
		}
	};
	
	/**
	 * Advances curUserIndex first, then either animates to that user or, once past the end, shows
	 * a toast and leaves the card as it is.
	 */
	private void showNext(final boolean isSupport){
		curUserIndex++;
		if (curUserIndex<=userCount-1) {
			// Support and switch use different swipe and effect animations, and the effect image
			// is made visible and animated 30 ms after the swipe starts.
			llSight.startAnimation(isSupport? animSupport:animDislike);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					imgEffect.setVisibility(View.VISIBLE);
					imgEffect.setImageResource(isSupport? R.drawable.icon_find_love:R.drawable.icon_find_hate);
					imgEffect.startAnimation(isSupport? animLoveScale:animHateScale);
				}
			}, 30);
			// The next card appears 550 ms later, after the swipe animation. It shows the index
			// taken when posted, so a further tap before then cannot push it past the end.
			final int next = curUserIndex;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showSightInfo(dataList.get(next));
				}
			}, 550);
		}else {
			// Shown on every tap once the list is exhausted, and also when no users were loaded,
			// since userCount then stays 0.
			Toast.makeText(getActivity(), "已经是最后一个啦~", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns TRUE for a non-empty list and FALSE when the server succeeds with an empty one.
	 * Returns null when the code is not succ or when the request or JSON parsing fails.
	 */
	class loadSightTask extends AsyncTask<Void, Integer, Boolean>{
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result=null;
			Map<String, String> map = ResUtil.getParams(getActivity());
			try {
				String ret = HttpHelper.post(getActivity(), ResUtil.getReqUrl(258, "sight"), map, null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getString("code").equals("succ")) {
					JSONArray jarr = jo.getJSONArray("result");
					// Old entries are dropped only after a successful response.
					dataList.clear();
					for (int i = 0; i < jarr.length(); i++) {
						SnsUser user = new SnsUser(jarr.getJSONObject(i));
						user.setHeadPic(user.getHeadPic()+"?scene=show");
						dataList.add(user);
					}
					// Stored here so that showNext and the support guard can bound curUserIndex.
					userCount = dataList.size();
					return userCount>0;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result!=null && result) {
				showSightInfo(dataList.get(0));
			}
		}
	}
	
	/**
	 * Sends one like for the user id passed to execute, posting astype 1 and the id as receiveid.
	 * Returns TRUE on a succ code and null otherwise, including when no id is given.
	 */
	class helloTask extends AsyncTask<Integer, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean result=null;
			if (params!=null && params.length>=1 && params[0]!=null) {
				Map<String, String> map = ResUtil.getParams(getActivity());
				map.put("astype", "1");
				map.put("receiveid", params[0]+"");
				try {
					String ret = HttpHelper.post(getActivity(), ResUtil.getReqUrl(258, "sightsupport"), map, null);
					JSONObject jo = new JSONObject(ret);
					if (jo.getString("code").equals("succ")) {
						result=true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result!=null) {
				result.booleanValue();
			}
		}
	}
	
	/**
	 * Maps the gender flag to the icon drawn after the name.
	 */
	int getTagPaddingImage(boolean isMale) {
		return isMale? R.drawable.icon_male:R.drawable.icon_female;
	}
}
