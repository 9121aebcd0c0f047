/*
 * Lists recommended minds page by page. retrieveData starts loadMindTask, which posts destpage and
 * pagesize to listrecommend and appends the parsed MindInfo rows to dataList, the list behind the
 * adapter. The footer PagerView calls onLoadMore, which, under the isLoading guard, raises
 * destpage and loads again after 30 ms. A support tap from the adapter plays a plus-one animation
 * at the tapped spot, and the delayed call posts addinterest; a successful request marks the
 * matching row as interested.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.ScaleView.ui.DPIUtil;
import com.brarilor.friend91.model.MindInfo;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.adapter.RecommendMindAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.ui.view.PagerView;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：精品推荐民声列表
 */
public class RecommendMindActivity extends Activity {
	private MainTitle mainTitle;
	private ListView lvMind;
	private ProgressBar pbLoading;
	private PagerView pagerView;
	private TextView txtSupport;
	private ImageView imgSupport;

	private RecommendMindAdapter adapter;

	/**
	 * Set by onLoadMore and cleared in every onPostExecute, so a failed page can be requested
	 * again.
	 */
	private boolean isLoading = false;
	/**
	 * Next page to request, starting at 1; only onLoadMore raises it.
	 */
	private int destpage = 1;
	private int pagesize = 10;
	/**
	 * Counts support taps; only the first tap also plays the animation at once, without sending a
	 * request.
	 */
	private int scount = 0;
	private int offsetY = 0;

	private Animation animText, animImage;
	private Handler handler = new Handler();

	private List<MindInfo> dataList = new ArrayList<MindInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mind_header_detail);
		animText = AnimationUtils.loadAnimation(RecommendMindActivity.this,
				R.anim.mind_list_item_plus_one);
		animImage = AnimationUtils.loadAnimation(RecommendMindActivity.this,
				R.anim.mind_list_item_support_img);
		// Status bar height, already in pixels; 0 if the lookup fails.
		offsetY = getStatusHeight();
		initCtrls();
	}
	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		lvMind = (ListView) findViewById(R.id.lvHeaderDetail);
		pbLoading = (ProgressBar) findViewById(R.id.pbUpload);
		txtSupport = (TextView) findViewById(R.id.txtSupport);
		imgSupport = (ImageView) findViewById(R.id.imgSupport);
		mainTitle.setTitleText("最强星战官方号");
		mainTitle.hideBackWord();
		pagerView = new PagerView(this, new PagerView.IPagerListener() {
			@Override
			public void onLoadMore() {
				if (!isLoading) {
					isLoading = true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							destpage++;
							retrieveData();
						}
					}, 30);
				}
			}
		});
		adapter = new RecommendMindAdapter(this, dataList, new RecommendMindAdapter.IMindOperatorListener() {
			@Override
			public void onSupport(final int x, final int y, final int width, final int height, String mindId, final String interestMindId) {
				if (scount++ == 0) {
					supportMind(x, y, width, height, interestMindId, false);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						supportMind(x, y, width, height, interestMindId, true);
					}
				}, 30);
			}
		});
		// The footer is added before setAdapter, and it is not selectable.
		lvMind.addFooterView(pagerView, null, false);
		lvMind.setAdapter(adapter);
		// Loads the first page; the list is made visible only when a page arrives.
		retrieveData();
	}

	private void supportMind(int left, int top, int width, int height, String interestMindId, boolean isPost) {
		// Centres on the tapped view: half of its width and height, passed through DPIUtil.px2dip,
		// are added to left and top, and the status bar height is taken off y.
		int x = left + DPIUtil.px2dip(this, width) / 2;
		int y = top + DPIUtil.px2dip(this, height) / 2 - offsetY;

		txtSupport.setVisibility(TextView.VISIBLE);
		imgSupport.setVisibility(ImageView.VISIBLE);

		txtSupport.layout(x, y, x + txtSupport.getWidth(), y + txtSupport.getHeight());
		txtSupport.startAnimation(animText);

		imgSupport.layout(x, y, x + txtSupport.getWidth(), y + txtSupport.getHeight());
		imgSupport.startAnimation(animImage);
		// Only the delayed call passes isPost as true, so each tap sends one request.
		if (isPost) {
			new addinterest().execute(interestMindId);
		}
	}

	/**
	 * Resolves the internal status_bar_height dimen by reflection; any failure gives 0.
	 */
	public int getStatusHeight() {
		int statusHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {

		}
		return statusHeight;
	}

	private void retrieveData() {
		new loadMindTask().execute();
	}

	/**
	 * 异步加载民声
	 */
	class loadMindTask extends AsyncTask<Void, Integer, List<MindInfo>> {

		@Override
		protected List<MindInfo> doInBackground(Void... params) {
			Map<String, String> par = ResUtil.getParams(RecommendMindActivity.this);
			par.put("destpage", "" + destpage);
			par.put("pagesize", "" + pagesize);
			try {
				String jsonStr = HttpHelper.post(RecommendMindActivity.this,
						ResUtil.getReqUrl(260, "listrecommend"), par, null);
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.getString("code").equals("succ")) {
					List<MindInfo> mindList = new ArrayList<MindInfo>();
					JSONArray jarr = jsonObject.getJSONArray("result");
					for (int i = 0; i < jarr.length(); i++) {
						mindList.add(new MindInfo(jarr.getJSONObject(i)));
					}
					return mindList;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The result is null for a code other than succ or for an IO or JSON error.
			return null;
		}

		@Override
		protected void onPostExecute(List<MindInfo> result) {
			isLoading = false;
			if (result != null) {
				// Each page is appended after the rows already held; earlier rows stay as they
				// are.
				dataList.addAll(result);
				adapter.notifyDataSetChanged();
				lvMind.setVisibility(ListView.VISIBLE);
				pbLoading.setVisibility(ProgressBar.GONE);
			}
			if (pagerView != null) {
				// A failed load also passes false, so the footer stops offering more. With
				// pagesize 10, a page of 10 rows gives true and a page of 9 gives false.
				pagerView.switchDisplayStatus(false, result != null && result.size() >= pagesize);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values != null && values.length == 1 && values[0] <= 0) {
				Toast.makeText(RecommendMindActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 为民声点赞
	 */

	class addinterest extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String ret = null;
			if (params == null || params.length < 1 || StringHelper.isNullOrEmpty(params[0])) {
				return ret;
			}
			Map<String, String> par = ResUtil.getParams(RecommendMindActivity.this);
			par.put("uid", SPHelper.GetValueByKey(RecommendMindActivity.this, "uid"));
			par.put("mid", params[0]);
			try {

				String jsonStr = HttpHelper.post(RecommendMindActivity.this,
						ResUtil.getReqUrl(260, "addinterest"), par, null);
				JSONObject jo = new JSONObject(jsonStr);
				if (jo.getString("code").equals("succ")) {
					ret = params[0];
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String ret) {
			// Marks the first row whose id matches with isInterestRecord "1" and refreshes the
			// list; a null result from a failed request changes nothing.
			if (!StringHelper.isNullOrEmpty(ret)) {
				for (MindInfo mi : dataList) {
					if (mi.getUserMindId().equals(ret)) {
						mi.setIsInterestRecord("1");
						adapter.notifyDataSetChanged();
						return;
					}
				}
			}
		}

	}
}
