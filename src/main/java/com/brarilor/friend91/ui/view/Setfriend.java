/*
 * Shows a profile panel inflated from my_dating: contact values, a dating-preference status, a
 * card status and an iWord mode, all drawn from a UserInfo. Tapping any of the six rows starts
 * PersonalSettingActivity for a result, tagged with a type key. The host is expected to hand the
 * edited UserInfo back through setValue with that same key. setValue then refreshes the matching
 * label and builds a parameter map for accountAction.onSave. Labels are filled at construction
 * only when a UserInfo was supplied.
 */
package com.brarilor.friend91.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.PersonalSettingActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.fg.AccountFragment;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.utils.data.SPHelper;

import java.util.HashMap;
import java.util.Map;

public class Setfriend extends RelativeLayout {
	/**
	 * Used for inflation and by the click handler, which casts it to Activity, so the view must be
	 * created with an Activity context.
	 */
	Context context;
	UserInfo userInfo;
	/**
	 * Null when either of the first two constructors is used; setValue then still updates labels
	 * but sends nothing.
	 */
	AccountFragment.IAccountAction accountAction;

	public Setfriend(Context context) {
		this(context, null);
	}

	/**
	 * Leaves userInfo null, so initView skips the label refresh and the layout's own text shows
	 * until setValue is called.
	 */
	public Setfriend(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Fields are assigned before initView because initView reads userInfo to fill the labels.
	 */
	public Setfriend(Context context, AttributeSet attrs, UserInfo userInfo, AccountFragment.IAccountAction accountAction) {
		super(context, attrs);
		this.context = context;
		this.userInfo = userInfo;
		this.accountAction = accountAction;
		initView();
	}

	TextView tvName;
	TextView tvQq;
	TextView tvPhone;
	TextView tvDating;
	TextView tvCard;
	TextView tvSet;
	RelativeLayout rlWeiXin;
	RelativeLayout rlQq;
	RelativeLayout rlPhone;
	RelativeLayout rlDating;
	RelativeLayout rlCard;
	RelativeLayout rlSet;

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.my_dating, this, true);

		tvName = (TextView) findViewById(R.id.tvName);
		tvQq = (TextView) findViewById(R.id.tvQq);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvDating = (TextView) findViewById(R.id.tvDating);
		tvCard = (TextView) findViewById(R.id.tvCard);
		tvSet = (TextView) findViewById(R.id.tvSet);

		rlWeiXin = (RelativeLayout) findViewById(R.id.rlWeiXin);
		rlQq = (RelativeLayout) findViewById(R.id.rlQq);
		rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
		rlDating = (RelativeLayout) findViewById(R.id.rlDating);
		rlCard = (RelativeLayout) findViewById(R.id.rlCard);
		rlSet = (RelativeLayout) findViewById(R.id.rlSet);


		rlWeiXin.setOnClickListener(onClickListener);
		rlQq.setOnClickListener(onClickListener);
		rlPhone.setOnClickListener(onClickListener);
		rlDating.setOnClickListener(onClickListener);
		rlCard.setOnClickListener(onClickListener);
		rlSet.setOnClickListener(onClickListener);


		// An empty type makes updateProfileSetting refresh all three contact labels at once.
		if (userInfo != null) {
			updateProfileSetting("");
			updateSnsSetting();
			updateCardSetting();
			updateIWordSetting();
		}


	}

	OnClickListener onClickListener = new OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, PersonalSettingActivity.class);

			// The type extra is the key that setValue branches on, so the two sets of keys must
			// stay in step.
			switch (v.getId()) {
			case R.id.rlWeiXin:
				intent.putExtra("type", "wXName");
				intent.putExtra("desc", "微信号");
				break;
			case R.id.rlQq:
				intent.putExtra("type", "Qq");
				intent.putExtra("desc", "QQ号");
				break;
			case R.id.rlPhone:
				intent.putExtra("type", "iMobile");
				intent.putExtra("desc", "手机号");
				break;
			case R.id.rlDating:
				intent.putExtra("type", "iSex");
				intent.putExtra("desc", "交友倾向");
				break;
			case R.id.rlCard:
				intent.putExtra("type", "sigstatus");
				intent.putExtra("desc", "我的名片");
				break;
			case R.id.rlSet:
				intent.putExtra("type", "iWord");
				intent.putExtra("desc", "搭讪");
			default:
				break;
			}
			// The whole UserInfo is passed as curValue. ACCOUNT_REQUEST_CODE lets the host activity
			// route the result back here.
			intent.putExtra("curValue", userInfo);

			((Activity) context).startActivityForResult(intent, ContActivity.ACCOUNT_REQUEST_CODE);

		}
	};

	String sex;

	/**
	 * Replaces the held UserInfo with val, which must be a UserInfo, then builds the request by
	 * type. For example, type Qq sends type=setcontact with all three contact fields but refreshes
	 * only tvQq. A type matching no branch still calls onSave, with only uid in the map.
	 */
	public void setValue(String type, Object val) {
		userInfo = (UserInfo) val;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userInfo.getUserId() + "");
		if (type.equals("wXName") || type.equals("Qq") || type.equals("iMobile")) {
			params.put("type", "setcontact");
			params.put("wXName", userInfo.getWxName());
			params.put("Qq", userInfo.getQq());
			params.put("iMobile", userInfo.getiMobile());
			updateProfileSetting(type);
		} else if (type.equals("iSex")) {
			// Sex is sent as 1 or 0 from the boolean getter; stime and etime carry the two age
			// bounds.
			params.put("type", "settend");
			params.put("city", userInfo.getiCity());
			params.put("sex", userInfo.getiSex() ? "1" : "0");
			params.put("stime", userInfo.getiAgeStart());
			params.put("etime", userInfo.getiAgeEnd());
			updateSnsSetting();

		} else if (type.equals("sigstatus")) {
			// The sigstatus and iWord branches send the same three fields and differ only in which
			// label they refresh.
			params.put("type", "setfriend");
			params.put("addr", userInfo.getNowAddress());
			params.put("sigstatus", userInfo.getSigstatus());
			params.put("iword", userInfo.getiWord());
			updateCardSetting();
		} else if (type.equals("iWord")) {
			params.put("type", "setfriend");
			params.put("addr", userInfo.getNowAddress());
			params.put("sigstatus", userInfo.getSigstatus());
			params.put("iword", userInfo.getiWord());
			updateIWordSetting();
		}

		if (accountAction != null) {
			accountAction.onSave(params);
		}

	}

	/**
	 * Refreshes one contact label for a specific type, or all three when type is empty. A
	 * non-empty value stored by SPHelper wins over the UserInfo field; the preference keys wxname
	 * and qq differ in case from the type keys.
	 */
	private void updateProfileSetting(String type) {
		if (type.equals("wXName") || type.equals("")) {
			if (!"".equals(SPHelper.GetValueByKey(getContext(), "wxname"))) {
				tvName.setText(SPHelper.GetValueByKey(getContext(), "wxname"));
			} else {
				tvName.setText(userInfo.getWxName());
			}

		}
		if (type.equals("Qq") || type.equals("")) {
			if (!"".equals(SPHelper.GetValueByKey(getContext(), "qq"))) {
				tvQq.setText(SPHelper.GetValueByKey(getContext(), "qq"));
			} else {
				tvQq.setText(userInfo.getQq());
			}
		}
		if (type.equals("iMobile") || type.equals("")) {
			if (!"".equals(SPHelper.GetValueByKey(getContext(), "iMobile"))) {
				tvPhone.setText(SPHelper.GetValueByKey(getContext(), "iMobile"));
			} else {
				tvPhone.setText(userInfo.getiMobile());
			}
		}

	}

	/**
	 * An empty iWord selects the default-setting label and any other value the custom one;
	 * getiWord must not return null.
	 */
	private void updateIWordSetting() {
		tvSet.setText(userInfo.getiWord().equals("") ? "使用默认设置" : "使用自定义设置");
	}

	/**
	 * Shows the not-set label only when both sigstatus and the current address are empty.
	 */
	private void updateCardSetting() {
		if (userInfo.getSigstatus().equals("") && userInfo.getNowAddress().equals("")) {
			tvCard.setText("未设置");
		} else {
			tvCard.setText("已设置");
		}
	}

	/**
	 * Shows the not-set label only when the city and both age bounds are empty; the sex flag plays
	 * no part.
	 */
	private void updateSnsSetting() {
		if (userInfo.getiCity().equals("") && userInfo.getiAgeStart().equals("") && userInfo.getiAgeEnd().equals("")) {
			tvDating.setText("未设置");
		} else {
			tvDating.setText("已设置");
		}

	}
}
