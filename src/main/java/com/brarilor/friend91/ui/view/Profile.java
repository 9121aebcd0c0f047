/*
 * Shows a user's photo count, birthday with constellation and zodiac, hometown and up to three
 * tags, and turns taps on them into edits. A birthday tap opens a calendar-type menu and then a
 * date picker. Photo and hometown taps start activities for result on the hosting ContActivity,
 * and the label row opens a tag dialog. setValue is the one path that saves: it updates userInfo,
 * redraws the affected views and hands a parameter map to accountAction.onSave. userInfo comes
 * only from the four-argument constructor and is read by setValue and by the birthday and tag
 * paths.
 */
package com.brarilor.friend91.ui.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.PhotoAlbumActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.SelectCityActivity;
import com.brarilor.friend91.fg.AccountFragment;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.DateTimePickDialogUtil;
import com.brarilor.friend91.ui.TagSettingDialog;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Profile extends RelativeLayout {

	Context context;
	TagSettingDialog proDialog;

	UserInfo userInfo;
	/**
	 * Reused by both activity-launching clicks; each click overwrites it.
	 */
	Intent intent;
	
	/**
	 * zodiac and constellation are recomputed on each birthday save, from the parsed date or, for
	 * a lunar pick, from the converted solar date, and then copied into userInfo.
	 */
	private String dateType,zodiac,constellation;
	AlertDialog menuDialog;

	AccountFragment.IAccountAction accountAction;

	TextView txtSex,txtTagOne,txtTagTwo,txtTagThree,txtHometown, tvPhoto,tvBornTime,tvAttribute;
	GridView gvLabel;
	RelativeLayout rlLabel;
	
	public Profile(Context context) {
		this(context, null);
	}

	public Profile(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public Profile(Context context, AttributeSet attrs, UserInfo user,
			AccountFragment.IAccountAction accountAction) {
		super(context, attrs);
		this.context = context;
		this.userInfo = user;
		this.accountAction = accountAction;
		initView();
	}

	private void initView() {
		LayoutInflater.from(this.context).inflate(R.layout.my_data, this, true);
		
		tvBornTime = (TextView) findViewById(R.id.tvBornTime);
		tvPhoto = (TextView) findViewById(R.id.tvPhoto);

		rlLabel = (RelativeLayout) findViewById(R.id.rlLabel);
		txtTagOne = (TextView) findViewById(R.id.tvLabelOne);

		txtTagTwo = (TextView) findViewById(R.id.tvLabelTwo);

		txtTagThree = (TextView) findViewById(R.id.tvLabelThree);

		txtHometown = (TextView) findViewById(R.id.tvHometown);

		// Only the four-argument constructor supplies userInfo, so views built by the other two
		// keep the layout's own text; the click listeners are attached in either case.
		if (this.userInfo != null) {
			displayProfile();
			displayTags();
		}

		rlLabel.setOnClickListener(onClickListener);
		txtHometown.setOnClickListener(onClickListener);
		tvBornTime.setOnClickListener(onClickListener);
		tvPhoto.setOnClickListener(onClickListener);
	}
	/**
	 * The photo and hometown clicks cast context to ContActivity, so this view must be hosted by
	 * one. Results come back to that activity under request codes 7 and
	 * ACCOUNT_HOMETOWN_REQUEST_CODE.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvBornTime:
				 ChoiceDate();
				break;
			case R.id.tvPhoto:
				intent = new Intent(context, PhotoAlbumActivity.class);
				((ContActivity) context).startActivityForResult(
						intent, 7);
				break;
			case R.id.tvHometown:
				intent = new Intent(context, SelectCityActivity.class);
				((ContActivity) context).startActivityForResult(
						intent, ContActivity.ACCOUNT_HOMETOWN_REQUEST_CODE);
				break;
			case R.id.rlLabel:
				setTags();
				break;
			default:
				break;
			}
		}
	};

	private void displayProfile() {
		tvPhoto.setText(userInfo.getPhotoTotalNum() + " 张");
		tvBornTime.setText(userInfo.getBirthday() +" "+userInfo.getConstellation() +" "+userInfo.getZodiac());
		txtHometown.setText(userInfo.getHomeTown());
	}

	private void displayTags() {

		// Hiding all three first clears slots left over from earlier tags when a redraw has fewer
		// of them; tags past the third are not shown.
		txtTagOne.setVisibility(View.GONE);
		txtTagTwo.setVisibility(View.GONE);
		txtTagThree.setVisibility(View.GONE);
		if (userInfo != null && userInfo.getTags() != null && userInfo.getTags().length > 0) {
			txtTagOne.setVisibility(View.VISIBLE);
			txtTagOne.setText(userInfo.getTags()[0]);
			setTagWidth(txtTagOne);
			if (userInfo.getTags().length > 1) {
				txtTagTwo.setVisibility(View.VISIBLE);
				txtTagTwo.setText(userInfo.getTags()[1]);
				setTagWidth(txtTagTwo);
			}

			if (userInfo.getTags().length > 2) {
				txtTagThree.setVisibility(View.VISIBLE);
				txtTagThree.setText(userInfo.getTags()[2]);
				setTagWidth(txtTagThree);
			}

		}
	}

	void setTagWidth(TextView textView) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView
				.getLayoutParams();
		// Changes the existing params in place, so each tag view must sit in a LinearLayout; the
		// width is a fifth of DPIUtil.getWidth(), e.g. 216 when that is 1080.
		lp.width = (int) (DPIUtil.getWidth() * 0.2F);
	}



	public void setTvBornTime(String birthday) {
		// Keeps the constellation and zodiac already stored in userInfo; only the date part shown
		// is replaced.
		tvBornTime.setText(birthday+" "+userInfo.getConstellation() +" "+userInfo.getZodiac());
	}

	public void setTvPhoto(String totalNum) {
		tvPhoto.setText(totalNum);
	}

	@SuppressLint("SimpleDateFormat")
	public void setValue(String type, Object value) {

		// An empty or null type sends nothing, while any other unrecognised type still reaches
		// onSave with a map holding only uid.
		if (type == null || "".equals(type))
			return;

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userInfo.getUserId() + "");

		// The tag views are redrawn from userInfo's tags, which the tag dialog has already
		// changed; value only fills the "tags" parameter.
		if (type.equals("userTags")) {
			params.put("type", "settags");
			params.put("uname", userInfo.getUserName());
			params.put("tags", (String) value);
			displayTags();

		} else if (type.equals("hometown")) {
			// The hometown is stored before the redraw so displayProfile shows the new value.
			userInfo.setHomeTown((String) value);
			params.put("type", "setprofile");
			params.put("hometown", userInfo.getHomeTown());
			displayProfile();
		} else if (type.equals("birthday")) {
			// 定义格式，不显示毫秒

			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm");
			Calendar calendar = Calendar.getInstance();
			try {
				// If parsing fails, the calendar keeps the current date and time, and those values
				// are what get stored.
				calendar.setTime(dateFormat.parse((String) value));
			} catch (ParseException e) {
			}
			// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so
			// 1990年05月08日 14:05 becomes "1990-5-8 14:5".
			userInfo.setBirthday(calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.DAY_OF_MONTH) + " "
					+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
					+ calendar.get(Calendar.MINUTE));
			zodiac = getAnimalYearName(calendar.get(Calendar.YEAR));
			constellation = getConstellation(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
			// dateType is set in ChoiceDate: "1" after 农历, null after 公历.
			if (dateType == "1") {// 1表示农历时间
				// With the birthday "1990-5-8 14:5", dateParts is [1990, 5, "8 14:5"] and
				// dayParts[0] is "8", which gives the lunar year, month and day to convert.
				String[] dateParts = userInfo.getBirthday().split("-");
				String[] dayParts = dateParts[2].split(" ");
				String time = ChineseCalendar.lunarToSolar(Integer.valueOf(dateParts[0]), Integer.valueOf(dateParts[1]), Integer.valueOf(dayParts[0]));
				// Reads the year from characters 0–3 of the converted "yyyyMMdd" string, the month
				// from characters 4–5 and the day from characters 6–7.
				userInfo.setBirthday(time.substring(0, 4) + "-" + time.substring(4, 6)+ "-" + time.substring(6, 8) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
				// Zodiac and constellation are replaced by values taken from the solar date, while
				// the hour and minute still come from the picked time.
				zodiac = getAnimalYearName(Integer.valueOf(time.substring(0, 4)));
				constellation = getConstellation(Integer.valueOf(time.substring(4, 6)), Integer.valueOf(time.substring(6, 8)));
			}
			userInfo.setZodiac(zodiac);
			userInfo.setConstellation(constellation);
			params.put("type", "setprofile");
			params.put("birthday", userInfo.getBirthday());
			displayProfile();
		}

		// Without an accountAction the change is only applied to userInfo and the views; nothing
		// is sent.
		if (accountAction != null) {
			accountAction.onSave(params);
		}
	}
	/**
	 * month must be 1–12. A day before that month's edge day gives index month-1, otherwise index
	 * month. The array ends with a second 摩羯座 so December wraps around. For example, (3, 20) gives
	 * 双鱼座 and (3, 21) gives 白羊座.
	 */
	public static String getConstellation(int month, int day) {
		String[] constellationArr = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
				"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		int[] constellationEdgeDay = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24,
				23, 22 };
		String constellation = "";
		// (12, 22) reaches index 12, the trailing 摩羯座, while (1, 19) stays at index 0.
		if (day < constellationEdgeDay[month - 1])
			constellation = constellationArr[month - 1];
		else
			constellation = constellationArr[month];
		return constellation;
	}

	/**
	 * 计算生肖，无月份参数
	 */
	private String getAnimalYearName(int year) {
		String[] animalYear = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴",
				"鸡", "狗", "猪" };
		// subtractYear returns a non-negative offset from the start of a 60-year cycle, so the
		// remainder is a valid index: 1900 gives 0 (鼠) and 2024 gives 124 % 12 = 4 (龙).
		return animalYear[subtractYear(year) % 12];
	}

	/**
	 * 这种计算方式不符合通常遇到的情况，如节假日，新年等等
	 */
	private int subtractYear(int year) {
		int startYear = 1900;
		int jiaziYear = startYear;
		if (year < jiaziYear) {
			// For years before 1900 the base moves back by whole 60-year cycles past the year:
			// 1899 gives base 1840 and offset 59, and 59 % 12 = 11 (猪).
			jiaziYear = startYear - ((startYear - year) / 60 * 60 + 60);
		}
		return year - jiaziYear;
	}

	private void pickDatetime() {
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				(ContActivity) context, userInfo.getBirthday());
		AlertDialog dialog = dateTimePicKDialog.dateTimePicKDialog(new DateTimePickDialogUtil.IDateDialogResult() {

			@Override
			public void onPicked(String dt) {
				 setValue("birthday", dt);
			}

			@Override
			public void onCancel() {
			}
		});

		// Sizes the dialog window to 90% of the screen width and 70% of its height.
		dialog.getWindow().setLayout((int) (DPIUtil.getWidth() * 0.9),(int) (DPIUtil.getHeight() * 0.7));
	}
	private void setTags() {
		new TagSettingDialog(context,
				R.layout.my_data_gv,
				R.style.storeDialog, userInfo,
				new TagSettingDialog.IDialogResult() {

					@Override
					public void onOk() {
						// Saves only if userInfo holds at least one tag after OK; the tags are
						// joined into one string for the request.
						if (userInfo.getTags().length > 0) {
							setValue(
									"userTags",
									StringHelper.JoinString(userInfo
											.getTags()));
						}
					}
				}).show();
	}
	/**
	 * Runs on a birthday tap; the chosen calendar type stays in dateType for the setValue call
	 * that follows the picker.
	 */
	public void ChoiceDate() {
		final CharSequence[] items = { "公历", "农历" };		
		menuDialog = new CusAlertDialog.Builder(context)
				.setTitle("请选择日期类型")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is 公历 and index 1 is 农历. Only 农历 sets dateType (公历 clears it),
						// and the picker opens for either choice.
						dateType = null;
						if (which == 1) {
							dateType = "1";
							Toast.makeText(context,context.getString(R.string.date_convert), Toast.LENGTH_LONG).show();
						}
						pickDatetime();
					}
				}).create();
		menuDialog.show();
	}
}
