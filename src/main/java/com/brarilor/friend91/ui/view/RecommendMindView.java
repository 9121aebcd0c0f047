/*
 * A tappable card that previews a recommended post with a picture, an optional video overlay, a
 * title and a fixed round header icon. Construction only inflates the layout and makes the whole
 * view open RecommendMindActivity for result under MIND_RECOMMEND_MIND_CODE. showContent then
 * fills the card from a MindInfo.
 */
package com.brarilor.friend91.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.RecommendMindActivity;
import com.brarilor.friend91.model.MindInfo;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

public class RecommendMindView extends RelativeLayout{

	private TextView txtTitle,txtRecommend;
	private RelativeLayout rlContent;    
	private ImageView ivHeadPic, imgPic, imgVideo;
	private Context context;

	public RecommendMindView(Context context) {
		this(context, null);
	}

	/**
	 * mindInfo is not used here. showContent must be called to fill the view.
	 */
	public RecommendMindView(Context context, MindInfo mindInfo) {
		super(context);
		this.context = context;
		initCtrls();
	}
	private void initCtrls() {
		LayoutInflater.from(context).inflate(R.layout.mind_header, this, true);
		
		ivHeadPic = (ImageView) findViewById(R.id.ivHeadPic);
		imgPic=(ImageView) findViewById(R.id.imgPic);
		imgVideo = (ImageView) findViewById(R.id.imgVideo);
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		txtRecommend=(TextView) findViewById(R.id.txtRecommend);
		rlContent=(RelativeLayout) findViewById(R.id.rlContent);
		this.setOnClickListener(onClickListener);
	}

	/**
	 * The context is cast to Activity, so the card must be hosted by one for the tap to work.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			((Activity) context).startActivityForResult(new Intent(context,RecommendMindActivity.class),ContActivity.MIND_RECOMMEND_MIND_CODE);
		}
	};
	public void showContent(MindInfo mindInfo){
		txtRecommend.bringToFront();
		txtRecommend.setVisibility(View.VISIBLE);
		rlContent.setVisibility(View.VISIBLE);
		LayoutParams lp = (LayoutParams) imgPic.getLayoutParams();

		// Without existing params the picture becomes a square of full screen width; with params
		// it is half that, e.g. 540 on a 1080-wide screen. The overlay shares the same object, so
		// it always matches the picture.
		if(lp==null)
			lp = new LayoutParams(DPIUtil.getWidth(), DPIUtil.getWidth());
		else{
			lp.width = DPIUtil.getWidth()/2;
			lp.height = DPIUtil.getWidth()/2;
		}
	
		imgPic.setLayoutParams(lp);
		imgVideo.setLayoutParams(lp);
		// mindType 1 marks a video post; any other value hides the overlay, which resets a view
		// that is filled again.
		if(1==mindInfo.getMindType())
			imgVideo.setVisibility(View.VISIBLE);
		else
			imgVideo.setVisibility(View.GONE);
		ImageLoader.start(mindInfo.getPic(), imgPic);		
		// The head icon is always a rounded copy of a bundled drawable, not taken from mindInfo.
		ivHeadPic.setImageBitmap(CircleImageLoaderHandler.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_video_title)));		
		txtTitle.setText(StringHelper.handlerSpannableString(context, txtTitle, mindInfo.getTitle()));
	}

}
