/*
 * Shows the user's own posts in a paged ListView. MyPourTask loads each page of ten from the
 * "mypour" endpoint and merges it into moodData, the list the adapter reads. Reaching the footer
 * calls loadMore, which appends the next page, while onRefresh reloads page one and puts it at the
 * top. The fields currentPage, updateMode, firstId, lastId and isLoading are shared between these
 * entry points and the task. Tapping a row opens its detail screen, and a long press offers
 * deletion through "delpour", which removes the local row only after the server answers "succ".
 */
package com.brarilor.friend91.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.MindDetailActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.fg.AccountFragment;
import com.brarilor.friend91.model.PourInfo;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.adapter.CommonListAdapter;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStar extends RelativeLayout {

	Context context;
	ListView lvStar;
	private boolean isLoading = false;
	private int currentPage = 1;
	private int updateMode = 0;// 0表示上啦，1表示下拉
	private int firstId = -1;// 第一个的userMindId
	private int lastId = -1;// 最后一个的userMindId
	ImageView imgPicture;
	List<Map<String, Object>> moodData = new ArrayList<Map<String, Object>>();
	CommonListAdapter adapter;
	Map<String, Object> carMap = new HashMap<String, Object>();
	Handler handler = new Handler();

	AlertDialog menuDialog;// 长按弹出的菜单按钮
	UserInfo userInfo;
	/**
	 * 账号相关的接口回调
	 */
	AccountFragment.IAccountAction accountAction;
	Intent intent = new Intent();// 传入的实参

	public MyStar(Context context, AttributeSet attrs, UserInfo userInfo,
			AccountFragment.IAccountAction action) {
		super(context, attrs);
		this.context = context;
		this.userInfo = userInfo;
		this.accountAction = action;
		// The context must be an Activity. Only this constructor takes the host's intent; the others
		// keep an empty one. onRefresh and loadMore write extras into it.
		this.intent = ((Activity) context).getIntent();
		// The task starts before initView runs. onPostExecute is queued to the UI thread, so when
		// this constructor runs there the adapter exists before the first page is merged.
		new MyPourTask().execute(intent);

		initView();
	}

	/**
	 * Inflates the layout but starts no load, so rows appear only after onRefresh or loadMore.
	 */
	public MyStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MyStar(Context context) {
		super(context);

	}

	/**
	 * Binds the five row keys to the item views. Click and long press both index moodData with the
	 * row position directly. That holds because the list has no header and the footer is added as
	 * not selectable.
	 */
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.my_star, this, true);
		lvStar = (ListView) findViewById(R.id.lvStar);
		lvStar.addFooterView(new PagerView(context,
				new PagerView.IPagerListener() {
					@Override
					public void onLoadMore() {
						// isLoading is cleared only in onPostExecute, so footer triggers while a
						// page is in flight start no second request. The 30 ms post runs loadMore
						// from the handler's queue instead of inside the footer callback.
						if (!isLoading) {
							isLoading = true;
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loadMore();

								}
							}, 30);
						}
					}

				}), null, false);
		adapter = new CommonListAdapter(context, moodData, R.layout.my_star_item,
				new String[] { "title", "pic", "addedTime", "commentNums","interestNums" },
				new int[] { R.id.txtName, R.id.imgPicture, R.id.txtTime,
						R.id.txtZambia,R.id.txtInterestNums });
		lvStar.setAdapter(adapter);
		lvStar.setOnItemClickListener(onItemClickListener);
		lvStar.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row map must hold userMindId. Returning true consumes the press, so the
				// click listener does not also fire.
				ChoiceDate(moodData.get(position).get("userMindId").toString());
				return true;
			}
		});
	}

	/**
	 * 设置ListView的单击事件效果
	 * 跳转到留言板的详情页
	 * **/
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row must hold userMindId, pic, usersID and addr, since toString is called on
			// each. userName comes from saved preferences, not from the row.
			Map<String, Object> map = moodData.get(position);
			Intent intent = new Intent(context, MindDetailActivity.class);
			intent.putExtra("userMindId", map.get("userMindId").toString());
			intent.putExtra("pic", map.get("pic").toString());
			intent.putExtra("userName",
					SPHelper.GetValueByKey(context, "userName"));
			intent.putExtra("usersID", map.get("usersID").toString());
			intent.putExtra("addr", map.get("addr").toString());
			intent.putExtra("constellation", "");
			((Activity) getContext()).startActivityForResult(intent, ContActivity.MIND_DETAIL_REQUEST_CODE);
		}
	};

	/**
	 * 长按删除
	 * **/
	public void ChoiceDate(final String userMindId) {

		// Index 0 deletes and index 1 only closes. The listener reads the menuDialog field because
		// the dialog does not exist yet when the listener is built.
		final CharSequence[] items = new CharSequence[2];
		items[0] = "删除该记录";
		items[1] = "取消";
		menuDialog = new CusAlertDialog.Builder(context).setTitle("请选择操作")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							delMind(userMindId);
						}
						menuDialog.dismiss();
					}

				}).create();
		menuDialog.show();
	}

	/**
	 * 删除记录
	 */
	private void delMind(final String userMindId) {
		// An empty id ends the host activity with RESULT_CANCELED instead of sending a request.
		if (StringHelper.isNullOrEmpty(userMindId)) {
			showError();
			backToParent();
		} else {
			Map<String, String> map = ResUtil.getParams(context);
			map.put("delid", userMindId);
			reqData req = new reqData(ResUtil.getReqUrl(262, "delpour"), null, map);
			new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {

				@Override
				public void resultArrived(String status, String result) {
					try {
						JSONObject jo = new JSONObject(result);
						// Only a "succ" code removes a row: the first one with that userMindId,
						// after which the loop stops. Any other code, or a body that is not JSON,
						// shows the failure toast and leaves the list unchanged.
						if (jo.getString("code").equals("succ")) {
							for (int i = 0; i < moodData.size(); i++) {
								if (moodData.get(i).get("userMindId")
										.toString().equals(userMindId)) {
									moodData.remove(i);
									adapter.notifyDataSetChanged();
									break;
								}
							}
						} else {
							showError();
						}

					} catch (JSONException e) {
						showError();
					}

				}

			}).getResult();
		}
	}

	private void backToParent() {
		((Activity) getContext()).setResult(Activity.RESULT_CANCELED);
		((Activity) getContext()).finish();
	}

	private void showError() {
		Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Runs one page request. The page number and ids come from the view's fields, not from the
	 * Intent passed to execute.
	 */
	class MyPourTask extends AsyncTask<Intent, Integer, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Intent... intents) {
			Map<String, String> params = ResUtil.getParams(context);
			params.put("destpage", currentPage + "");
			params.put("pagesize", "10");
			// Both ids start at -1, so the first request sends -1 for each.
			params.put("lastId", lastId + "");
			params.put("firstId", firstId + "");
			try {
				String ret = HttpHelper.post(context,
						ResUtil.getReqUrl(262, "mypour"),params, null);
				JSONObject jo = new JSONObject(ret);
				List<Map<String, Object>> list = new ArrayList<>();
				if (jo.getString("code").equals("succ")) {
					JSONArray jarr = jo.getJSONArray("result");
					// Reports the page size so that onProgressUpdate can show a toast when it is
					// zero.
					publishProgress(jarr.length());
					Map<String, Object> map = null;
					for (int i = 0, len = jarr.length(); i < len; i++) {
						map = PourInfo.parseMapData(jarr.getJSONObject(i));
						list.add(map);
						int userMindId=-1;
						if(map!=null){
							userMindId=Integer.parseInt((String) map.get("userMindId"));
						}
						// firstId keeps the largest id seen at the head of a page, and lastId the
						// smallest id seen in any row. Example: a first page of 50, 48, 45 gives
						// firstId 50 and lastId 45. A refresh whose head is 53 then raises firstId
						// to 53 and leaves lastId at 45.
						if (i == 0) {
							if (map != null) {
								if (userMindId > firstId) {
									firstId = userMindId;
								}
								if (lastId == -1) {
									lastId = userMindId;
								}
							}
						}
						if (map != null) {
							if (userMindId < lastId) {
								lastId =userMindId;
							}
						}
					}
					return list;
				}
				// A code other than "succ" returns an empty list, so nothing is merged and no
				// toast appears. A parse or network error returns null, which onPostExecute also
				// ignores.
				return list;

			} catch (JSONException e) {

			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			isLoading = false;
			if (updateMode == 0) {
				if (result != null && result.size() > 0) {

					// Mode 0 (loadMore) appends at the end, and mode 1 (onRefresh) inserts the
					// page ahead of the rows already shown. Example: with 10 rows, the next page
					// of 10 goes to positions 10 to 19.
					int start = moodData.size() != 0 ? moodData.size() : 0;
					moodData.addAll(start, result);
					adapter.notifyDataSetChanged();
				}
			} else {
				if (result != null && result.size() > 0) {
					moodData.addAll(0, result);
					adapter.notifyDataSetChanged();
				}
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values != null && values.length == 1) {
				if(values[0]<=0){
					Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT)
					.show();
				} 
			}
          
		}

	}
	/**
	 * Resets to page one in prepend mode. The task reads currentPage and updateMode from these
	 * fields.
	 */
	public void onRefresh() {
		updateMode = 1;
		currentPage = 1;
		intent.putExtra("updateMode", updateMode);
		intent.putExtra("page", currentPage);
		new MyPourTask().execute(intent);
	}

	public void loadMore() {
		updateMode = 0;// 上啦的情况
		intent.putExtra("updateMode", updateMode);
		// currentPage is incremented before the request, so the first loadMore after construction
		// asks for page 2.
		intent.putExtra("page", ++currentPage);
		new MyPourTask().execute(intent);// 上啦加载更多
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the host activity with RESULT_OK, and other keys go to the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((Activity) getContext()).setResult(Activity.RESULT_OK);
			((Activity) getContext()).finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
