/*
 * Shows the profile screen and, when the label row is tapped, opens a dialog with a grid of the
 * fixed tag names from iconName. The click listener set in initUI sends the tap to
 * showLabelDialog. That method builds the grid, its adapter and the dialog, and repaints the cells
 * on each tap.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料
 */
public class MyDataActivity extends Activity {
	private RelativeLayout rlLabel;
	private GridView gvLabel;
	private View view;
	/** 标签名称数组 */
	private String[] iconName = { "高冷", "逗比", "天然呆", "萌萌哒", "毒舌", "傲娇",
			"暖男", "外貌协会", "有钱任性", "假照勿扰" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_data);
		initUI();
	}

	/**
	 * Runs after setContentView so that findViewById can find the label row.
	 */
	private void initUI() {
		rlLabel = (RelativeLayout) findViewById(R.id.rlLabel);
		rlLabel.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlLabel:
				showLabelDialog();
				break;
			default:
				break;
			}
		};
	};

	@SuppressLint("ResourceAsColor")
	private void showLabelDialog() {
		// The layout is inflated again on each call, so cell colors do not carry over between
		// dialogs.
		view = LayoutInflater.from(this).inflate(R.layout.my_data_gv, null);
		gvLabel = (GridView) view.findViewById(R.id.gvLabel);
		gvLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped cell gets the main background color. Each other child whose index
				// differs from position gets the dark color.
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					if (position == i) {
						view.setBackgroundResource(R.color.main_background);
					} else {
						v.setBackgroundResource(R.color.subscribe_type_name_dark);
					}
				}
			}

		});

		// Each row holds only the name key, which is bound to cbTag in each grid item; for
		// example, index 2 shows the third name.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < iconName.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", iconName[i]);
			rows.add(row);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, rows,
				R.layout.my_data_gv_item, new String[] { "name" },
				new int[] { R.id.cbTag });
		gvLabel.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择标签");
		builder.setMessage("性格特点");
		builder.setView(view);
		builder.show();
	}
}
