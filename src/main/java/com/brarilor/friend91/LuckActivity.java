/*
 * Shows the text passed in the "luck" extra and closes with RESULT_CANCELED when either that text
 * or the surrounding layout is tapped.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LuckActivity extends Activity{
	
	private TextView txtLuck;
	private RelativeLayout rlLuck;
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Both the full-screen layout and the text close the screen, so a tap anywhere
			// dismisses it.
			case R.id.rlLuck:
			case R.id.txtLuck:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_luck_details);
		
		initCtrls();
	}

	private void initCtrls() {
		
		txtLuck=(TextView)findViewById(R.id.txtLuck);
		rlLuck=(RelativeLayout)findViewById(R.id.rlLuck);
		
		// The text is taken from the launching intent's "luck" extra.
		if(getIntent()!=null)
		txtLuck.setText(getIntent().getStringExtra("luck"));
		
		txtLuck.setOnClickListener(onClickListener);
		rlLuck.setOnClickListener(onClickListener);
	}
}
