/*
 * One numbered question row: inflates hesitate_item into itself, labels it "问题" plus the index
 * plus "：", and returns the typed question through getQuestion.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilor.friend91.R;

public class DecideItemView extends LinearLayout {
	private TextView txtTitle;
	private EditText txtQuestion;
	private Context context;

	/**
	 * Without an index, the row is numbered 1.
	 */
	public DecideItemView(Context context) {
		this(context, 1);
	}

	public DecideItemView(Context context, int index) {
		super(context);
		this.context = context;
		initCtrls(index);
	}

	private void initCtrls(int index) {
		LayoutInflater.from(context).inflate(R.layout.hesitate_item,
				this, true);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtQuestion = (EditText) findViewById(R.id.txtQuestion);
		setTitle(index);
	}

	public String getQuestion() {
		return txtQuestion.getText().toString();
	}

	/**
	 * Changes only the label; any typed question is kept.
	 */
	public void setTitle(int i) {
		txtTitle.setText("问题" + i + "：");
	}
}
