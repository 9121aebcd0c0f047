/*
 * Builds the header of a recommended-article detail screen from a positional string array:
 * picture, title, praise and comment counts, and a video overlay that opens a link. showContent
 * reads the array once, in the constructor, and each index has a fixed meaning (0 article id, 1
 * image URL, 4 comment count, 8 title, 9 praised flag, 10 video flag, 11 link, 12 praise count).
 * Taps on the count view and the video image are acted on only while a callback is set. A tap on
 * the count view reports its screen position and size to IMindOperatorListener.onSupport.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberia.ScaleView.ui.DPIUtil;
import com.brarilor.friend91.R;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.utils.StringHelper;

public class RecommendDetailHeader extends RelativeLayout{

	private TextView txtTitle,tvCommentNums,tvInterestNums,txtRecommend;
	private ImageView imgMindPic,imgVideo;
	private Context context;
	private LinearLayout llHint;
	private IMindOperatorListener callback;
	private Drawable supportDrawable;
	private String linkUrl,mid;
	/**
	 * Side length in dp of the praise icon.
	 */
	private int  dsize=30;
	public TextView getTxtTitle() {
		return txtTitle;
	}

	public RecommendDetailHeader(Context context) {
		// Passes no data and no callback, so showContent returns at once and no tap is acted on.
		this(context, null, null);
	}

	public RecommendDetailHeader(Context context, String[] data,IMindOperatorListener callback) {
		super(context);
		this.context = context;
		this.callback=callback;
		initCtrls();
		showContent(data);
	}
	private void initCtrls() {
		LayoutInflater.from(context).inflate(R.layout.recommend_detail_header, this, true);
		txtTitle=(TextView) findViewById(R.id.txtTitle);
		tvCommentNums=(TextView) findViewById(R.id.tvCommentNums);
		tvInterestNums = (TextView) findViewById(R.id.tvInterestNums);
		txtRecommend=(TextView) findViewById(R.id.txtRecommend);
		imgMindPic=(ImageView) findViewById(R.id.imgPic);
		imgVideo = (ImageView) findViewById(R.id.imgVideo);
		llHint=(LinearLayout) findViewById(R.id.llHint);
		imgMindPic.setOnClickListener(onClickListener);
		imgVideo.setOnClickListener(onClickListener);
		tvCommentNums.setOnClickListener(onClickListener);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgMindPic.getLayoutParams();
		if (lp == null)
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		// The picture and the video overlay share one params object, a square whose side is the
		// screen width minus dip2px(42), so both images get the same size.
		lp.width = DPIUtil.getWidth()-DPIUtil.dip2px(42.0f);
		lp.height = DPIUtil.getWidth()-DPIUtil.dip2px(42.0f);
		imgMindPic.setLayoutParams(lp);
		imgVideo.setLayoutParams(lp);
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no callback every tap is ignored, the video link included.
			if (callback != null) {
				switch (v.getId()) {
				case R.id.tvCommentNums:
					int []loc=new int[2];
					v.getLocationOnScreen(loc);
					supportDrawable=context.getResources().getDrawable(R.drawable.icon_praise_red);
					// Switches the icon to the red praise drawable before notifying, so the tap
					// shows as praised at once.
					supportDrawable.setBounds(0, 0,DPIUtil.dip2px(dsize),DPIUtil.dip2px(dsize));
					tvCommentNums.setCompoundDrawables(null, null, supportDrawable, null);
					// The screen coordinates and the view size let the listener place something
					// over the count; the view's tag is passed as uid and data[0] as mid.
					callback.onSupport(loc[0], loc[1], v.getWidth(), v.getHeight(), (String) v.getTag(),mid);
					break;
				case R.id.imgVideo:
					// Opens the link with ACTION_VIEW only when showContent stored a non-empty
					// data[11].
					if(!StringHelper.isNullOrEmpty(linkUrl)){					
						Intent intent= new Intent(Intent.ACTION_VIEW);    
						Uri uri = Uri.parse(linkUrl);    
						intent.setData(uri);    
						context.startActivity(intent); 
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	public interface IMindOperatorListener {
		void onSupport(int x, int y, int width, int height, String uid,String mid);
		void onClick(int index);
	}

	private void showContent(String[] data){
		// Fewer than 13 entries or an empty image URL leave the inflated layout untouched, and
		// linkUrl and mid stay null.
		if(data==null||data.length<13){return;}
		if(StringHelper.isNullOrEmpty(data[1])){return;}
		// Loads the image from the URL with every "thumbnail_" removed.
		ImageLoader.start(data[1].replace("thumbnail_", ""), imgMindPic);		
		txtRecommend.bringToFront();
		linkUrl=data[11];
		mid=data[0];
		txtTitle.setText(StringHelper.handlerSpannableString(context, txtTitle, data[8]));//文章标题
		/***** 爱心样式及点击事件的使用*******/		
		if(data[9].equals("1")){
		    supportDrawable=context.getResources().getDrawable(R.drawable.icon_praise_red);//1表示赞过，实心图片
		}else{//0未赞过，空心图片
			supportDrawable=context.getResources().getDrawable(R.drawable.icon_comment_news);	
		}	
	    supportDrawable.setBounds(0, 0,DPIUtil.dip2px(dsize),DPIUtil.dip2px(dsize));
	    tvCommentNums.setCompoundDrawables(supportDrawable,null, null, null);
	    if(data[12].equals("0")){//0表示当前赞过0次。0赞状态
	    	tvInterestNums.setText("");
	    }else{
	    	tvInterestNums.setText(data[12]);
	    }
	    if(data[4].equals("0")){//是否有评论
	    	tvCommentNums.setText("");
	    }else{
	    	tvCommentNums.setText(data[4]);
	    }
	    // Only "1" makes the overlay visible; any other value leaves the layout's own visibility.
	    if(data[10].equals("1")){//当前文章是视频
	    	imgVideo.setVisibility(View.VISIBLE);
	    }
	}
	
	public void switchDisplayStatus(boolean hasResult){
		// The hint shows when there is no result.
		llHint.setVisibility(hasResult?View.GONE:View.VISIBLE);
	}
	
	private String formatContent(String picUrl,String cont){
		if(StringHelper.isNullOrEmpty(cont)){
			if(!StringHelper.isNullOrEmpty(picUrl)){
				cont="[图片]";
			}else{
				cont="";
			}
		}
		return cont;
	}
	
}
