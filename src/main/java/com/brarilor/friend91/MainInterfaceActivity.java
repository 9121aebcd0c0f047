/*
 * Friends screen whose title bar hides the back controls and offers a dropdown with a single
 * account entry. Choosing that entry clears the "Friend_cache" preferences and restarts the
 * launcher activity MainActivity.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarilor.friend91.ui.MoreColumnView;

import java.util.LinkedHashMap;

public class MainInterfaceActivity extends Activity{
	
	private TextView tvTitle,tvReturn;
	private ImageView btThers;
	private Button btBack;
	private PopupWindow win;
	private SharedPreferences shared;
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btThers:
				showMoreDialog();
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
		setContentView(R.layout.main_interface);
		
		initUI();
	}

	private void initUI() {
		
		shared=getSharedPreferences("Friend_cache", Activity.MODE_PRIVATE);
		
		btBack=(Button)findViewById(R.id.btBack);
		btThers=(ImageView)findViewById(R.id.btThers);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvReturn=(TextView)findViewById(R.id.tvReturn);
		
		tvTitle.setText(getString(R.string.main_friends));
		tvReturn.setVisibility(View.INVISIBLE);
		btBack.setVisibility(View.INVISIBLE);
		btThers.setOnClickListener(onClickListener);
	}
	public void showMoreDialog()
	{
		LinkedHashMap<String, Integer> items=new LinkedHashMap<String, Integer>();
		// LinkedHashMap keeps insertion order, so this first entry is the one clickItem receives
		// as position 0.
		items.put(getResources().getString(R.string.account), R.drawable.icon_praise_grey);
		
		MoreColumnView moreView=new MoreColumnView(this, items, new MoreColumnView.ITieColumnAction() {
			@Override
			public void clickItem(int pos) {
				switch (pos) {
				case 0:
					// clear cached data and go back to the launcher
					shared.edit().clear().commit();
					startActivity(new Intent(MainInterfaceActivity.this, MainActivity.class));
					finish();
					
					break;
				
				default:
					break;
				}
				// win is assigned below before the popup is shown, so it is set by the time any
				// item can be clicked.
				win.dismiss();
			}
		},MoreColumnView.WhiteMode());
		
		// The popup is focusable, and the background drawable together with outside-touchable lets
		// a tap outside dismiss it.
		win=new PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.base_dropdown_panel_bg));
		win.setOutsideTouchable(true);
		// The popup drops below the title, shifted right by half the title's width. The title has
		// been laid out by the time the button can be tapped, so its width is non-zero.
		win.showAsDropDown(tvTitle, tvTitle.getWidth()/2, 0);
	}
}
