/*
 * A dialog that lets the user pick a personal tag from a grid. The list shown depends on
 * UserInfo's gender flag, and the user's current tags start out checked. Checking a box replaces
 * the whole selection with that one tag, and unchecking removes it. Save writes the selection back
 * to userInfo, dismisses the dialog and then notifies the optional callback. The window is centred
 * at 85% of screen width and 65% of screen height.
 */
package com.brarilor.friend91.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagSettingDialog extends Dialog {

	//男 
	String[] tags_m = new String[]{"外貌协会", "文艺范儿", "学院派", "暖男纸", "大叔", "安静的美男子", "我是好人", "旅行控", "长腿欧巴", "吃货", "高帅富", "宅男一枚", "光棍一枚", "留学党", "球迷", "动漫控", "爱运动", "汪汪控", "星座控", "lol", "微胖界"}; 
	//女
	String[] tags_f = new String[]{"小清新", "文艺范儿", "稳重", "双重人格", "外貌协会", "御姐", "萌妹子", "小吃货", "起床困难户", "旅行控", "女神经", "暖妹子", "高冷小公举", "缺一枚男友", "宅妹子", "微胖界", "留学党", "动漫控", "麦霸", "星座控", "剁手党"};
	private UserInfo userInfo;
	private Context context;
	private IDialogResult callback;
	
	public interface IDialogResult {
		void onOk();
	}
	
	public TagSettingDialog(Context context, int contentid, int theme, UserInfo userInfo, IDialogResult callback) {
		super(context, theme);
		setContentView(contentid);
		this.userInfo = userInfo;
		this.context = context;
		this.callback = callback;
		GridView gv = (GridView) findViewById(R.id.gvLabel);
		Button save = (Button) findViewById(R.id.btnSave);
		List<Map<String, String>> items = new ArrayList<>();
		// A true gender flag shows tags_m; false shows tags_f.
		if (userInfo.getGender()) {
			for (int i = 0; i < tags_m.length; i++) {
				Map<String, String> item = new HashMap<>();
				item.put("name", tags_m[i]);
				items.add(item);
			}
		} else {
			for (int i = 0; i < tags_f.length; i++) {
				Map<String, String> item = new HashMap<>();
				item.put("name", tags_f[i]);
				items.add(item);
			}
		}
		// The adapter copies userInfo's current tags into its selection. Tags not present in this
		// grid stay selected until a box is checked.
		final TagsAdapter adapter = new TagsAdapter(items);
		gv.setAdapter(adapter);
		save.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				// Saves exactly what is selected; this is an empty array if the user unchecked
				// everything.
				userInfo.setTags(adapter.getSelectTags());
				dismiss();
				if (TagSettingDialog.this.callback != null) TagSettingDialog.this.callback.onOk();
			}
		});
		
		Window window = getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		// DPIUtil's screen size is scaled and cast to int, so the fractional pixels are dropped.
		attrs.width = (int) (DPIUtil.getWidth() * 0.85);
		attrs.height = (int) (DPIUtil.getHeight() * 0.65);
		attrs.gravity = Gravity.CENTER;
		window.setAttributes(attrs);
	}
	
	class TagsAdapter extends BaseAdapter {

		private List<Map<String, String>> list;
		/**
		 * The only record of check state; recycled row views are re-synced from it in getView.
		 */
		private ArrayList<String> selTags = new ArrayList<>();
		
		public TagsAdapter(List<Map<String, String>> list) {
			this.list = list;
			for (String tag : userInfo.getTags()) {selTags.add(tag);}
		}
		
		public String[] getSelectTags() {return selTags.toArray(new String[selTags.size()]);}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row gets a fresh holder, which is stored with setTag further down so that
			// recycled rows can get it back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.my_data_gv_item, null);
				holder = new ViewHolder();
				holder.cbTag = (CheckBox) convertView.findViewById(R.id.cbTag);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String, String> map = list.get(position);
			holder.cbTag.setText(map.get("name"));
			// 复用的视图上仍挂着旧监听，先移除，避免设置选中状态时误改选中的标签
			holder.cbTag.setOnCheckedChangeListener(null);
			holder.cbTag.setChecked(selTags.contains(map.get("name")));
			holder.cbTag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking a new tag clears every other one first, so at most one tag remains
					// selected. Any other change removes the tag by its text.
					if (isChecked && !selTags.contains(buttonView.getText().toString())) {
						//只能选择一个标签
						selTags.clear();
						selTags.add(buttonView.getText().toString());
					} else {
						selTags.remove(buttonView.getText().toString());
					}
					// Redraws every row so the box that was checked before shows unchecked.
					refreshData();
				}
			});
			convertView.setTag(holder);
			return convertView;
		}
		
		void refreshData() {
			notifyDataSetChanged();
		}
		
		class ViewHolder {
			public CheckBox cbTag;
		}
	}
}
