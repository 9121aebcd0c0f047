package com.brarilor.friend91.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XCRoundImageView extends ImageView {
	Path path;// 用于描述圆形裁剪区域（在onDraw()中首次绘制时构造）
	Paint paint ;
	public XCRoundImageView(Context context) {
		this(context, null);
	}
	public XCRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
//抗锯齿
		public PaintFlagsDrawFilter mPaintFlagsDrawFilter;
		private void init() {
			mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,	Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setColor(Color.WHITE);
		}
	@Override
	protected void onDraw(Canvas canvas) {
 
		// 3 px come off both sizes. A 100 px wide view gives w 97, centre 48.5, clip radius 48.5
		// and white circle radius 50.
		float w = getMeasuredWidth()-3;
		float h = getMeasuredHeight()-3;
		// The path is built only on the first draw, so it keeps the size measured at that time.
		if(path==null){
			path = new Path();
			//按圆形描述镂空路径
			path.addCircle(w/2f, h/2f, Math.min(w/2f,h/2), Path.Direction.CCW);
			path.close();
		}
		//白色底圆，略大于裁剪区域作为边框
		canvas.drawCircle(w/2f, h/2f, Math.min(w/2f,h/2)+1.5f, paint);
		int saveCount =canvas.getSaveCount();
		canvas.save();
		canvas.setDrawFilter(mPaintFlagsDrawFilter); 
		// The circle is intersected with the canvas's current clip, so a clipped or scrolled parent
		// still bounds the drawing. restoreToCount below undoes both the clip and the save.
		canvas.clipPath(path);
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
