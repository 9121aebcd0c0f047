/*
 * Shows four parsed scores in a grid as formatted index lines, and can make any tap on the grid
 * open FateResultActivity for a given user. Scores come either from a comma-separated string at
 * construction or from showContent. gvIndex is found and sized in initCtrls, which each
 * constructor runs before anything else touches the grid.
 */
package com.brarilor.friend91.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.FateResultActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.ui.SVGridView;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.util.Locale;

public class StartIndexView extends LinearLayout {
	Context context;
	SVGridView gvIndex;
	/**
	 * Entries 2 to 5 are format templates, one per score; the first two are shown as they stand.
	 */
	String[] dataString={"你们的                     ","","浓情蜜意指数：%d","天长地久指数：%d","两肋插刀指数：%d","互惠互旺指数：%d"};
	
	public StartIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initCtrls();
	}
	public StartIndexView(Context context,String indexData) {
		super(context);
		this.context = context;
		initCtrls();
		
		int[] values;
		try
		{
			// The limit of 4 keeps any extra commas in the last part, so "1,2,3,4,5" fails to
			// parse and yields an empty array, which showContent ignores. Fewer parts leave the
			// rest as 0, so "80" shows 80, 0, 0, 0.
			String[] parts = indexData.split(",", 4);
			values = new int[4];
			for (int i = 0; i < parts.length; i++)
			{
				values[i] = Integer.valueOf(parts[i]);
			}
		}
		catch (Exception e)
		{
			values = new int[0];
		}
		showContent(values);
}
	public void showContent(int[] indexData)
	{
		// Nothing is shown unless exactly four values arrive and the first is positive.
		if(indexData==null||indexData.length!=4||indexData[0]<=0){
			return;
		}
		// The templates stay in dataString, so a later call formats its own values.
		String[] shown = dataString.clone();
		for (int i = 0; i < indexData.length; i++) {
			shown[i+2] = String.format(Locale.getDefault(), dataString[i+2], indexData[i]);
		}
		gvIndex.setAdapter(new ArrayAdapter<String>(context, R.layout.msg_start_index_item, R.id.txtTitle,
				shown));
	}
	@SuppressLint("ClickableViewAccessibility")
	public void setCallback(final String toUserId)
	{
		// Returning true consumes every touch, so the grid's own click and scroll handling never
		// runs; each ACTION_UP opens FateResultActivity.
		gvIndex.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					;
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Intent intent = new Intent(context, FateResultActivity.class);
					intent.putExtra("toUserId", toUserId);
					((Activity) context).startActivityForResult(intent, ContActivity.TOOLS_OF_FATE_DETAIL_REQUEST_CODE);
				}
				return true;
			}
		});
	}
	private void initCtrls() {
		LayoutInflater.from(context).inflate(R.layout.msg_start_index, this, true);
		gvIndex = (SVGridView) findViewById(R.id.gvIndex);
		
		// The cast requires gvIndex's parent in msg_start_index to be a RelativeLayout. A width of
		// 1080 from DPIUtil.getWidth() gives 756.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gvIndex.getLayoutParams();
		layoutParams.width = (int) (DPIUtil.getWidth() * 0.7);
	}
}
