/*
 * Inflates its layout into itself and at once copies three texts from the given FateInfo into
 * three text views. Nothing updates them later, so a changed FateInfo needs a new instance.
 */
package com.brarilor.friend91.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.model.FateInfo;

public class FourtuneDetailsUi extends RelativeLayout{

	Context context;
	TextView tvWhole, tvWork,tvRecentDetail;
	FateInfo info;
	
	public FourtuneDetailsUi(Context context,FateInfo info) {
		super(context);
		this.context = context;
		this.info = info;
		initView();
	}
	 
	private void initView(){
		LayoutInflater.from(context).inflate(R.layout.fourtune_details_ui, this, true);
		tvWhole = (TextView) findViewById(R.id.tvWhole);
		tvWork = (TextView) findViewById(R.id.tvWork);
		tvRecentDetail = (TextView) findViewById(R.id.tvRecentDetail);
		tvWhole.setText(info.getValShort());
		tvWork.setText(info.getValLong());
		tvRecentDetail.setText(info.getIntro());
	}
}
