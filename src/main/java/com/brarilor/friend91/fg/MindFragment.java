/*
 * Runs a paged list of minds: a header shows one recommended item, a footer pager asks for further
 * pages, and a tap on an item's support control plays a floating animation and sends an interest
 * request. Data loads through loadMindTask, which on page 1 also fetches the recommendation and
 * pushes it to the header through publishProgress before the list request. onPostExecute appends
 * results to the list shared with the adapter, advances destpage and sets whether the footer
 * offers more pages. The isLoading flag is set by the footer callback and cleared on every
 * finished load, so footer requests cannot overlap.
 */
package com.brarilor.friend91.fg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.ScaleView.ui.DPIUtil;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.MindInfo;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.adapter.MindListAdapter;
import com.brarilor.friend91.ui.view.PagerView;
import com.brarilor.friend91.ui.view.RecommendMindView;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MindFragment extends Fragment {

	private ListView lvMind;
	private ProgressBar pbLoading;
	/**
	 * Next page to request; it moves on only after a non-null result, so a failed page is asked
	 * for again on the next load.
	 */
	private Integer destpage = 1;
	private List<MindInfo> dataList = new ArrayList<MindInfo>();
	private MindListAdapter adapter;
	private Handler handler = new Handler();
	/**
	 * Touched only on the main thread: set in onLoadMore and cleared in onPostExecute, whatever
	 * the outcome.
	 */
	private boolean isLoading = false;
	private PagerView pagerView;
	private RecommendMindView recommendView;
	/**
	 * Status bar height in pixels, taken from the support animation's top so the views line up
	 * under the status bar.
	 */
	private int offsetY = 0;

	private TextView txtSupport;
	private Animation animText;
	private Animation animImage;
	private ImageView imgSupport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		animText = AnimationUtils.loadAnimation(getActivity(), R.anim.mind_list_item_plus_one);
		animImage = AnimationUtils.loadAnimation(getActivity(), R.anim.mind_list_item_support_img);
		offsetY = getStatusHeight();

		recommendView = new RecommendMindView(getActivity());
		// Footer callback: a second call while a load is running is ignored, and the load itself
		// is deferred 30 ms onto the main handler.
		pagerView = new PagerView(getActivity(), new PagerView.IPagerListener() {

			@Override
			public void onLoadMore() {
				if (isLoading == false) {
					isLoading = true;
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							retrieveData();
						}
					}, 30);
				}
			}
		});
		adapter = new MindListAdapter(getActivity(), dataList, new MindListAdapter.IMindOperatorListener() {
			@Override
			public void onSupport(final int x, final int y, final int w, final int h, String mindId, final String userMindId) {
				if (supportCount++ == 0) {
					supportMind(x, y, w, h, userMindId);
				}
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						supportMind(x, y, w, h, userMindId);
					}
				}, 30);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fmind, container, false);
		lvMind = (ListView) v.findViewById(R.id.lvTitle);
		pbLoading = (ProgressBar) v.findViewById(R.id.pbUpload);
		txtSupport = (TextView) v.findViewById(R.id.txtSupport);
		imgSupport = (ImageView) v.findViewById(R.id.imgSupport);

		// Header and footer are passed as not selectable and added before setAdapter, which older
		// ListView versions require for header and footer views.
		lvMind.addHeaderView(recommendView, null, false);
		lvMind.addFooterView(pagerView, null, false);
		lvMind.setAdapter(adapter);
		// The first page is loaded directly, without going through isLoading.
		retrieveData();
		return v;
	}

	private void supportMind(int x, final int y, int w, final int h, String userMindId) {
		// Centres both views on the tapped item: x=100 and w=200 px at density 2 give 200 px → 100
		// dip, halved to 50, so left=150.
		final int left = x + DPIUtil.px2dip(getActivity(), w) / 2;
		final int top = y + DPIUtil.px2dip(getActivity(), h) / 2 - offsetY;
		txtSupport.setVisibility(View.VISIBLE);
		imgSupport.setVisibility(View.VISIBLE);
		txtSupport.layout(left, top, left + txtSupport.getWidth(), top + txtSupport.getHeight());
		txtSupport.startAnimation(animText);
		imgSupport.layout(left, top, left + txtSupport.getWidth(), top + txtSupport.getHeight());
		imgSupport.startAnimation(animImage);

		// The interest request starts alongside the animation; an empty userMindId makes the task
		// return at once.
		new addinterest().execute(userMindId);
	}

	public int getStatusHeight() {
		int statusHeight = 0;
		try {
			// Reads the status_bar_height id from the platform's internal dimen class by
			// reflection, then resolves it to pixels through this fragment's resources.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			// falls back to 0 when the internal resource is unavailable
		}
		return statusHeight;
	}

	private void retrieveData() {
		new loadMindTask().execute();
	}

	private int supportCount = 0;
	private int pagesize = 10;

	class addinterest extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Null, empty or missing ids are skipped before any network call.
			if (params == null || params.length < 1 || StringHelper.isNullOrEmpty(params[0])) {
				return null;
			}
			Map<String, String> map = ResUtil.getParams(getActivity());
			map.put("uid", SPHelper.GetValueByKey(getActivity(), "uid"));
			map.put("mid", params[0]);
			try {
				String result = HttpHelper
						.post(getActivity(),
								ResUtil.getReqUrl(
										260,
										"addinterest"), map, null);
				JSONObject jo = new JSONObject(result);
				if (jo.getString("code").equals("succ")) {

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	class loadMindTask extends AsyncTask<Void, Object, List<MindInfo>> {
		// Items the server sent for this page, before the type filter.
		int pageCount = 0;

		@Override
		protected List<MindInfo> doInBackground(Void... params) {

			// The recommendation is fetched only with the first page and is sent to the header
			// before the list request runs.
			if (destpage == 1) {

				// 获取推荐内容
				MindInfo recommendInfo = getRecommendMind();
				if (recommendInfo != null) {
					publishProgress(recommendInfo);
				}
			}
			try {
				// Every page asks for pagesize (10) items; onPostExecute compares against this
				// value to decide whether more pages exist.
				Map<String, String> map = ResUtil.getParams(getActivity());
				map.put("destpage", destpage.toString());
				map.put("pagesize", "" + pagesize);
				String result = HttpHelper
						.post(getActivity(),
								ResUtil.getReqUrl(
										260,
										"list"), map, null);
				JSONObject jobj = new JSONObject(result);
				if (jobj.getString("code").equals("succ")) {
					List<MindInfo> data = new ArrayList<MindInfo>();
					JSONArray jarr = jobj.getJSONArray("result");
					// Raw page size from the server, kept for onPostExecute's more-pages check.
					pageCount = jarr.length();
					// An empty page sends 0 to onProgressUpdate, which shows a no-more-data toast.
					if (jarr.length() <= 0) {
						publishProgress(jarr.length());
					}
					for (int index = 0; index < jarr.length(); index++) {
						MindInfo mindInfo = new MindInfo(
								jarr.getJSONObject(index));
						// Only type 0 is listed; whether more pages exist is judged on the page as
						// sent (pageCount).
						if (mindInfo.getMindType() == 0) {
							data.add(mindInfo);
						}
					}
					return data;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Network or JSON failure, or a non-"succ" code, yields null: nothing is added and
			// destpage stays put.
			return null;
		}

		MindInfo getRecommendMind() {
			Map<String, String> map = ResUtil.getParams(getActivity());
			map.put("destpage", "1");
			map.put("pagesize", "1");
			try {
				String result = HttpHelper.post(
						getActivity(),
						ResUtil.getReqUrl(
								260,
								"listrecommend"), map, null);
				JSONObject jobj = new JSONObject(result);
				if (jobj.getString("code").equals("succ")) {
					JSONArray jarr = jobj.getJSONArray("result");
					if (jarr.length() > 0) {
						return new MindInfo(jarr.getJSONObject(0));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<MindInfo> result) {
			isLoading = false;
			if (result != null) {
				// Post-increment, so the test sees the page just loaded: page 1 clears the old
				// list, and later pages only append.
				if (destpage++ == 1) {
					dataList.clear();
					// After the first page the pager is told to load more, which starts the next
					// page without scrolling.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							pagerView.loadMoreFromExternal();
						}
					}, 30);
				}
				dataList.addAll(result);
				adapter.notifyDataSetChanged();
				lvMind.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.GONE);
			}
			if (pagerView != null) {
				// More pages are offered only when the server sent at least pagesize items for the
				// last load; null always turns them off.
				pagerView.switchDisplayStatus(
						false,
						result == null || pageCount < pagesize ? false
								: true);
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Only single values are handled: a MindInfo fills the header and an Integer of 0 or
			// less shows a toast.
			if (values == null || values.length != 1) {
				return;
			}
			if (values[0] instanceof MindInfo) {
				if (values[0] != null) {
					MindInfo resMind = (MindInfo) values[0];
					recommendView.showContent(resMind);
				}
			} else if (values[0] instanceof Integer) {
				if ((Integer) values[0] <= 0) {
					Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
