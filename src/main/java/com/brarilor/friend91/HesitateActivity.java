/*
 * Picks one of several user-entered options at random. It starts with one DecideItemView and
 * btnAdd appends more, each numbered one past the current count. The first btnOK press hides the
 * inputs and shows one option chosen at random. A second press closes the activity. displayMode
 * records which of the two steps comes next.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarilor.friend91.ui.view.DecideItemView;
import com.brarilor.friend91.ui.view.MainTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>纠结神器</strong>
 * 
 */
public class HesitateActivity extends Activity {
	private MainTitle mainTitle;
	private TextView btnAdd;
	private TextView btnOK;
	private TextView txtResult;
	private LinearLayout llQuestion;
	private LinearLayout llResult;
	private int displayMode = 0; // 0 输入问题；1 献出答案

	/**
	 * Kept in the same order as the views in llQuestion; it is never empty once initCtrls has
	 * added the first item.
	 */
	private List<DecideItemView> questions = new ArrayList<DecideItemView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.tools_hesitate);
		initCtrls();
	}


	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		btnAdd = (TextView) findViewById(R.id.btnAdd);
		btnOK = (TextView) findViewById(R.id.btnOK);
		txtResult = (TextView) findViewById(R.id.txtResult);
		llQuestion = (LinearLayout) findViewById(R.id.llQuestion);
		llResult = (LinearLayout) findViewById(R.id.llResult);
		
		btnOK.setOnClickListener(this.onClickListener);
		btnAdd.setOnClickListener(this.onClickListener);

		mainTitle.setTitleText(getString(R.string.hesitate));
		mainTitle.hideOther();
		
		this.addQuestion();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnOK:
				showResult();
				break;
			case R.id.btnAdd:
				addQuestion();
				break;
			}
		}
	};

	/**
	 * 添加问题
	 */
	private void addQuestion() {
		// Numbers start at 1: the third item added gets 3.
		DecideItemView decideItem = new DecideItemView(this, questions.size() + 1);
		questions.add(decideItem);
		llQuestion.addView(decideItem);
	}

	/**
	 * 显示结果
	 */
	private void showResult() {
		if (displayMode == 0) {
			llQuestion.setVisibility(View.GONE);
			btnAdd.setVisibility(View.GONE);
			llResult.setVisibility(View.VISIBLE);
			
			// Math.random() lies in [0, 1), so with three options the product lies in [0, 3) and
			// the cast gives 0, 1 or 2, always a valid index.
			int result = (int)(0 + Math.random() * questions.size());
			txtResult.setText(questions.get(result).getQuestion());
			
			btnOK.setText("我知道了");
			
			// The next btnOK press takes the else branch and finishes with RESULT_CANCELED.
			displayMode = 1;
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
