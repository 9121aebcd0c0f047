/*
 * Shows a fortune result as a grid of index lines under a title and a description. The layout is
 * inflated into this view once, when it is constructed. One showContent overload lists the strings
 * a FortuneInfo supplies under a period heading. The other formats four scores for a pair into
 * labelled lines and widens the grid.
 */
package com.brarilor.friend91.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.model.FortuneInfo;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.util.Locale;

public class FortuneIndex extends RelativeLayout {
	SVGridView gvIndex;
	TextView txtIndexTitle, txtIndexDesc, txtIndex;
	ImageView imgLeft, imgRight;
	Context context;

	/**
	 * The children are inflated and looked up here, so they exist before either showContent is
	 * called.
	 */
	public FortuneIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initCtrls();
	}

	@SuppressLint("NewApi")
	private void initCtrls() {
		LayoutInflater.from(context).inflate(
				R.layout.tools_fortune_details, this, true);
		imgLeft = (ImageView) findViewById(R.id.imgLeft);
		imgRight = (ImageView) findViewById(R.id.imgRight);
		gvIndex = (SVGridView) findViewById(R.id.gvIndex);
		txtIndex = (TextView) findViewById(R.id.txtIndex);
		txtIndexTitle = (TextView) findViewById(R.id.txtIndexTitle);
		txtIndexDesc = (TextView) findViewById(R.id.txtIndexDesc);

		imgLeft.setCropToPadding(true);
		imgRight.setCropToPadding(true);
	}

	/**
	 * An indexType of 1 picks the daily heading and 2 picks the monthly heading; any other value
	 * gives the yearly heading.
	 */
	public void showContent(int indexType, FortuneInfo fortuneInfo) {
		gvIndex.setAdapter(new ArrayAdapter<String>(context,
				R.layout.find_fortune_index_item, R.id.txtTitle, fortuneInfo
						.getIndex()));
		txtIndexTitle.setText(indexType == 1 ? "您的今日运势"
				: indexType == 2 ? "您的本月运势" : "您的今年运势");

		txtIndexDesc.setText(fortuneInfo.getDesc());
	}

	public void showContent(String title, String intro, int[] indexData) {
		String[] dataString = { "你们的                     ", "", "浓情蜜意指数: %d",
				"天长地久指数: %d", "两肋插刀指数: %d", "互惠互旺指数: %d" };

		// Needs exactly four scores with a positive first one, or the view is left unchanged. For
		// example, {80, 90, 70, 60} turns the last four lines into their labels followed by 80,
		// 90, 70 and 60. The first two entries stay as written.
		if (indexData == null || indexData.length != 4 || indexData[0] <= 0)
			return;
		for (int i = 0; i < indexData.length; i++) {
			dataString[i + 2] = String.format(Locale.getDefault(),
					dataString[i + 2], indexData[i]);
		}
		LayoutParams lp = (LayoutParams) gvIndex.getLayoutParams();
		// The grid width is 72.5% of DPIUtil's width, truncated; a width of 1080 gives 783.
		lp.width = (int) (DPIUtil.getWidth() * 0.725);
		gvIndex.setAdapter(new ArrayAdapter<String>(context,
				R.layout.find_fortune_index_item, R.id.txtTitle, dataString));
		txtIndex.setText(title);
		txtIndexTitle.setText("您和TA的鉴定结果");
		txtIndexDesc.setText(intro);
	}
}
