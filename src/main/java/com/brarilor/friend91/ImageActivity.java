/*
 * Full-screen pager over a list of image addresses, with a "current / total" indicator and a back
 * button. initData takes the "pics" array and start index "pos" from the Intent. It stores the
 * array in TouchImageAdapter's static field, which getCount, instantiateItem and showIndicator all
 * read, so it must run before the adapter is set. Each page is a NoCropImageView filled by
 * ImageLoader and removed again when the pager destroys it.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberia.ScaleView.ui.NoCropImageView;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.ui.ExtendedViewPager;

import java.util.Locale;

public class ImageActivity extends Activity {
	private ImageView imgBack;
	private TextView txtIndicator;

	private int curIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_slide);

		initData();
		ExtendedViewPager viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new TouchImageAdapter());
		showIndicator(curIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				showIndicator(pos);
			}
		});
		// Opens on the page the caller asked for through "pos".
		viewPager.setCurrentItem(curIndex);

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void goBack() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void showIndicator(int pos) {
		// Positions are shown 1-based: pos 2 with five pictures shows "3 / 5".
		txtIndicator.setText(String.format(Locale.getDefault(), "%d / %d", pos + 1,
				TouchImageAdapter.getPics().length));
	}

	private void initData() {
		txtIndicator = (TextView) findViewById(R.id.txtIndicator);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		Intent intent = this.getIntent();
		if (intent != null && intent.getStringArrayExtra("pics") != null) {
			TouchImageAdapter.setPics(intent.getStringArrayExtra("pics"));
			curIndex = intent.getIntExtra("pos", 0);
		} else {
			goBack();
		}
	}

	static class TouchImageAdapter extends PagerAdapter {
		/**
		 * Static, so every adapter instance shares the array and it stays set after the activity
		 * finishes until the next setPics.
		 */
		private static String[] pics;

		public static String[] getPics() {
			return pics;
		}

		public static void setPics(String[] pics) {
			TouchImageAdapter.pics = pics;
		}

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new view whose image ImageLoader loads from that position's
			// address.
			NoCropImageView img = new NoCropImageView(container.getContext());
			ImageLoader.start(pics[position], img);

			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Matches because instantiateItem returns the page view itself as its key object.
			return view == object;
		}

	}
}
