/*
 * Shows the signed-in user's account page: a header with name, round portrait, gender icon and
 * sun/moon/rising signs, a tab area that swaps between Profile and Setfriend panels, and a daily
 * text fetched over HTTP. onCreateView asks UserService for the current user, caches photo URL and
 * nickname in shared preferences, fills the header and checks the profile tab, which makes
 * onCheckedChanged build the panel. Panels hand edits back through IAccountAction to saveVals,
 * which posts them with the stored hashcode. Portrait changes start PhotoFactoryActivity on the
 * host activity, which later calls onSetCamera to show and upload the picture; the host also
 * drives onSave, onUpdateName and onSetCheckedStatus. Two Handler delays, 60 ms and 600 ms, fill
 * the date text and attach click listeners after creation.
 */
package com.brarilor.friend91.fg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.LuckActivity;
import com.brarilor.friend91.MyMoodActivity;
import com.brarilor.friend91.PhotoFactoryActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.SettingActivity;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.model.dal.UserService;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.BbSite;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.view.Profile;
import com.brarilor.friend91.ui.view.Setfriend;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, ContActivity.IEditResult {
	/**
	 * The panel currently shown in llContainer; it keeps its last value when a tab builds no new
	 * panel, and onSave casts it to the panel type it expects.
	 */
	private View contentView = null;
	private TextView txtSetting;
	private RadioGroup segGroup;
	private RadioButton rbProfile;
	private LinearLayout llContainer;
	private TextView txtConstellation;
	private TextView txtDate;
	private TextView txtIndexDesc;
	private Handler handler = new Handler();
	private LinearLayout llLuck;
	/**
	 * Filled by the 60 ms runnable posted in onCreate and copied to txtDate by the 600 ms runnable
	 * in onCreateView, so the date shows only if the first runs before the second.
	 */
	private String timeInfo = "";
	private ImageView imgSex;
	/**
	 * Built on the background thread by loadIndexTask; the llLuck click only forwards it when it
	 * holds text.
	 */
	private StringBuilder sb;
	/**
	 * Compared with the index of the chosen dialog item in reflashImg, so the order of the items
	 * array must match these values.
	 */
	public final static int CODE_OF_PHOTO = 0;// 相册
	public final static int CODE_OF_CAMERA = 1;// 相机
	private AlertDialog menuDialog;
	private ImageView ivPortrait;
	private ImageView camera;// 拍摄头像
	private TextView tvName;
	private UserInfo userInfo;
	private String uname;
	private String photoUrl;
	private String constellation;
	private String moonConstellation;
	private String upConstellation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The weekday is appended straight after the formatted date with no separator
				// between them.
				timeInfo = ResUtil.getCurTime("yyyy - MM - dd")
						+ ResUtil.getWeekDay(Calendar.getInstance());
			}
		}, 60);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.faccount, container, false);
		txtIndexDesc = (TextView) v.findViewById(R.id.txtIndexDesc);
		ivPortrait = (ImageView) v.findViewById(R.id.ivPortrait) ;
		camera = (ImageView) v.findViewById(R.id.camera);
		imgSex = (ImageView) v.findViewById(R.id.imgSex);
		tvName = (TextView) v.findViewById(R.id.tvName);
		txtConstellation = (TextView) v.findViewById(R.id.txtConstellation);
		txtDate = (TextView) v.findViewById(R.id.txtDate);
		txtSetting = (TextView) v.findViewById(R.id.txtSet);
		segGroup = (RadioGroup) v.findViewById(R.id.segContainer);
		rbProfile = (RadioButton) v.findViewById(R.id.rbProfile);
		llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
		llLuck = (LinearLayout) v.findViewById(R.id.llLuck);
		segGroup.setOnCheckedChangeListener(this);
		// The callback fills the fields only for a non-null user whose id is above zero; otherwise
		// the header keeps its layout defaults and no panel is built.
		new UserService(this.getActivity(), new UserService.IOperateListener() {

			@Override
			public void onLoaded(UserInfo user) {
				userInfo = user;
				if(null != userInfo && userInfo.getUserId() > 0) {
					uname = userInfo.getNickName();
					photoUrl = userInfo.getUserIconUrl();
					constellation = userInfo.getConstellation();
					moonConstellation = userInfo.getMoonConstellation();
					upConstellation = userInfo.getUpConstellation();
					// Caching these lets onUpdateName and other screens read the nickname and
					// photo URL without reloading the user.
					SPHelper.GetEdit(getActivity()).putString("photoUrl", photoUrl)
					.putString("nickName", uname).commit();
					displayHeader();
					// Checking the profile button fires onCheckedChanged, which builds the Profile
					// panel with the user just loaded.
					if(null != rbProfile)
						rbProfile.setChecked(true);
				}
				
			}
		}).getCurrentUser();
		// Click listeners are attached only after this delay, so taps on the portrait, camera,
		// luck area or settings before then do nothing.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				txtDate.setText(timeInfo);
				camera.setOnClickListener(onClickListener);
				ivPortrait.setOnClickListener(onClickListener);
				llLuck.setOnClickListener(onClickListener);
				txtSetting.setOnClickListener(onClickListener);
			}
		}, 600);
		// The argument 1 becomes the type parameter of the request URL built in loadIndexTask.
		new loadIndexTask().execute(1);
		return v;
	}

	@SuppressLint("SimpleDateFormat")
	private void displayHeader() {
		tvName.setText(uname);
		// The sign line is written only when the sun sign is non-empty; the moon and rising values
		// are concatenated as they are.
		if (!StringHelper.isNullOrEmpty(constellation)) {
			txtConstellation.setText("太阳" + constellation + " 月亮" + moonConstellation
					+ " 上升" + upConstellation);
		}
		ivPortrait.setImageBitmap(CircleImageLoaderHandler
				.getRoundedCornerBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.default_comment_user_man_icon)));
		if (!StringHelper.isNullOrEmpty(photoUrl))
			ImageLoader.start(photoUrl, new CircleImageLoaderHandler(
				ivPortrait));
		// A true gender picks the male icon; a false gender or a null user picks the female icon.
		imgSex.setImageResource(userInfo != null && userInfo.getGender()?R.drawable.icon_male:R.drawable.icon_female);
	}

	@Override
	public void onCheckedChanged(RadioGroup view, int checkedId) {
		// Clearing first keeps at most one panel in the container.
		llContainer.removeAllViews();
		switch (checkedId) {
		case R.id.rbMind:
			contentView = new Setfriend(getActivity(), null, userInfo,
					accountAction);
			break;
		// This case leaves contentView as it was, so the previously built panel is added back
		// while MyMoodActivity starts under ACCOUNT_MY_MOOD_REQUEST_CODE on the host activity.
		case R.id.rbSetting:
			getActivity().startActivityForResult(new Intent(getActivity(),MyMoodActivity.class).putExtra("user", userInfo),
					ContActivity.ACCOUNT_MY_MOOD_REQUEST_CODE);
			break;
		case R.id.rbProfile:
			contentView = new Profile(getActivity(), null, userInfo,
					accountAction);
			break;
		default:
			break;
		}
		// Null only when no panel has been built yet, for example when the mood tab is the first
		// one chosen.
		if (contentView != null)
			llContainer.addView(contentView);
	}

	/**
	 * Forwards every save request from the Profile and Setfriend panels to saveVals.
	 */
	IAccountAction accountAction = new IAccountAction() {

		@Override
		public void onSave(Map<String, String> params) {
			saveVals(params);

		}
	};

	/**
	 * Contract the Profile and Setfriend panels use to hand their edited fields back as name/value
	 * pairs.
	 */
	public interface IAccountAction {
		void onSave(Map<String, String> params);
	}

	@Override
	public void onSave(int code, String type, Object val) {
		// "hometown" goes to the Profile panel; any other type requires contentView to be a
		// Setfriend at that moment, and its edited UserInfo is kept for the next panel.
		if(type.equals("hometown"))
			((Profile)contentView).setValue(type, val);
		else
			((Setfriend) contentView).setValue(type, userInfo = (UserInfo) val);
	}
	
	public void onUpdateName() {
		// Reads the nickname from shared preferences, where the user load stores it.
		tvName.setText(SPHelper.GetValueByKey(getActivity(), "nickName"));
	}
	
	public void onSetCheckedStatus() {
		// Re-selects the profile tab only once a user has been loaded.
		if(null != userInfo)
			rbProfile.setChecked(true);
	}
	
	/**
	 * A non-null path is decoded and shown immediately; the upload runs in every case, sending no
	 * file when the path is null or empty.
	 */
	public void onSetCamera(String path, String oriString) {
		if (path != null)
			ivPortrait.setImageBitmap(CircleImageLoaderHandler.getRoundedCornerBitmap(BitmapFactory.decodeFile(path)));
		UpDateheadPortrait(path);
	}

	private void initData() {
		// Reads six keys but copies only indices 1, 3, 4 and 5; uid and hashcode at 0 and 2 are
		// not kept.
		String[] spVals = SPHelper.GetValueByKey(getActivity(),
				new String[] { "uid", "nickName", "hashcode",
						"constellation", "moonConstellation",
						"upConstellation" });
		uname = spVals[1];
		constellation = spVals[3];
		moonConstellation = spVals[4];
		upConstellation = spVals[5];
	}

	private void saveVals(Map<String, String> params) {
		// Service code 262 selects the endpoint that receives the edited profile fields.
		reqData req = new reqData(ResUtil.getServiceUrl(262));
		// The caller's map is changed in place to add the stored session token as "hashcode".
		params.put("hashcode", SPHelper.GetValueByKey(getActivity(), "hashcode"));
		req.setParams(params);
		new AsyncNetRequest(req,
				new HttpHelper.NetResultCallback() {
					@Override
					public void resultArrived(String error, String result) {
						try {
							JSONObject jobj = new JSONObject(result);
							// A "succ" code shows nothing; any other code, or a response that
							// fails to parse, shows the failure toast.
							if (jobj.get("code").toString().equals("succ")) {
							} else {
								Toast.makeText(getActivity(), "保存失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Toast.makeText(getActivity(), "保存失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					}
				}).getResult();
	}
	private void UpDateheadPortrait(final String path) {
		// The common request parameters from ResUtil.getParams go with the file to the
		// "updateheadportrait" action under service code 257.
		Map<String, String> map = ResUtil.getParams(getActivity());
		reqData req = new reqData(ResUtil.getReqUrl(257,
				"updateheadportrait"), null, map);
		Map<String, File> files = new HashMap<String, File>();
		// A null or empty path sends the request with no file; otherwise the file is keyed by its
		// own path.
		if (!StringHelper.isNullOrEmpty(path))
			files.put(path, new File(path));
		req.setFiles(files);
		new AsyncNetRequest(req,
				new HttpHelper.NetResultCallback() {

					@Override
					public void resultArrived(String error, String result) {
						try {
							JSONObject jobj = new JSONObject(result);
							if (jobj.get("code").toString().equals("succ")) {
								// On success the cached user's icon URL is set to the local file
								// path, not to a server URL.
								userInfo.setUserIconUrl(path);
								Toast.makeText(getActivity(), getString(R.string.modify_portrait_succ), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getActivity(), getString(R.string.modify_portrait_fail), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Toast.makeText(getActivity(), "保存失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					}
				}).getResult();
	}

	/**
	 * Shared by the portrait, camera, luck area and settings label; the portrait and camera both
	 * open the picture-source dialog.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivPortrait:
			case R.id.camera:
				reflashImg();
				break;
			case R.id.txtSet:
				getActivity().startActivityForResult(new Intent(getActivity(),SettingActivity.class), ContActivity.ACCOUNT_SETTING_REQUEST_CODE);
				break;
			case R.id.llLuck:
				if (sb != null && !StringHelper.isNullOrEmpty(sb.toString())) {
					Intent intent = new Intent(getActivity(), LuckActivity.class);
					intent.putExtra("luck", sb.toString());
					// Started on the fragment itself, unlike the other launches here, so its
					// result comes back to this fragment rather than only the host.
					startActivityForResult(intent, ContActivity.ACCOUNT_FULL_SCREEN_CODE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a fresh two-item dialog on each call and keeps it in menuDialog.
	 */
	public void reflashImg() {
		CharSequence[] items = { getString(R.string.photo),
				getString(R.string.camera) };
		menuDialog = new CusAlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.change_img_source))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens PhotoFactoryActivity in mode 0 for the album; any other
						// choice uses mode 1 for the camera. Both start on the host activity with
						// CODE_OF_PIC_SELECTOR, so the result arrives there rather than in this
						// fragment.
						if (which == CODE_OF_PHOTO) {
							getActivity().startActivityForResult(
									new Intent(getActivity(),
											PhotoFactoryActivity.class)
											.putExtra("mode", 0),
									ContActivity.CODE_OF_PIC_SELECTOR);
						} else {
							getActivity().startActivityForResult(
									new Intent(getActivity(),
											PhotoFactoryActivity.class)
											.putExtra("mode", 1),
									ContActivity.CODE_OF_PIC_SELECTOR);
						}
					}
				}).create();

		menuDialog.show();
	}

	private void getTimeDate() {
		Time t = new Time();
		t.setToNow();
		Calendar lastDate = Calendar.getInstance();
		String day = ResUtil.getWeekDay(lastDate);
		// Writes the date as "year - month - day weekday" from the Time fields and the weekday
		// name from ResUtil.
		txtDate.setText(t.year + " - " + t.month + " - " + t.monthDay + " "
				+ day);
	}

	/**
	 * Fetches the daily text in the background and returns it, or null on any failure;
	 * onPostExecute puts it on the page.
	 */
	class loadIndexTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// No usable type argument ends the task with null, leaving the text view unchanged.
			if (params == null || params.length < 1 || params[0] == null)
				return null;
			try {
				// Index 0 is the user id and indices 2 and 3 the stored latitude and longitude;
				// the hashcode is read but not sent.
				String[] spVals = SPHelper.GetValueByKey(getActivity(),
						new String[] { "uid", "hashcode", "latitude", "longitude" });
				// The three placeholders take, in order, the user id, the location string from
				// getLocString and the type argument.
				String url = ResUtil.getReqUrl("admin/bunt.ashx") + "?userid=%s&NowGeographic=%s&type=%s";
				url = String.format(Locale.getDefault(), url, spVals[0],
						getLocString(spVals[2], spVals[3]), params[0]);
				HttpEntity httpEntity = new BbSite().getHttpEntity(url);
				
				InputStream in = httpEntity.getContent();
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int count;
				// Copies the whole response body in 1024-byte chunks before decoding it.
				while ((count = in.read(data, 0, data.length)) != -1) {
		           ostream.write(data, 0, count);
		        }
				byte[] body = ostream.toByteArray();
				// The body is decoded as GB2312 and must be a JSON array of objects each holding
				// an "Explain" string; anything else ends in JSONException and a null result.
				JSONArray jarr = new JSONArray(new String(body, "gb2312"));
				sb = new StringBuilder();
				for(int i=0;i<jarr.length();i++){
				  JSONObject jo = jarr.getJSONObject(i);
				  // Each entry is followed by a blank line, so entries "A" and "B" give
				  // "A\r\n\r\nB\r\n\r\n".
				  sb.append(jo.getString("Explain")).append("\r\n\r\n");
		    	}
				return sb.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		// Longitude first, as "deg:fraction:00E@deg:fraction:00N"; "" with no stored position
		private String getLocString(String lat, String lng) {
			// For example lat "31.234" and lng "121.5" format to "31.23" and "121.50", giving
			// "121:50:00E@31:23:00N".
			if (lat.equals("") || lng.equals(""))
				return "";
			// Locale.US keeps the separator a "." so indexOf finds it.
			String latText = String.format(Locale.US, "%.2f",
					Double.valueOf(lat));
			String lngText = String.format(Locale.US, "%.2f",
					Double.valueOf(lng));
			return String.format(
					Locale.getDefault(),
					"%s:%s:00E@%s:%s:00N",
					lngText.substring(0, lngText.indexOf(".")),
					lngText.substring(lngText.indexOf(".") + 1),
					latText.substring(0, latText.indexOf(".")),
					latText.substring(latText.indexOf(".") + 1));
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty result keeps whatever text the view already shows.
			if (!StringHelper.isNullOrEmpty(result))
				txtIndexDesc.setText(result);
		}
	}
}
