/*
 * Lists the user's own posts page by page, deletes one on the server after a long press, and opens
 * a detail screen on tap. MyPourTask posts the currentPage field with the firstId and lastId
 * cursors, parses the result array, and on the UI thread merges the row maps into moodData, which
 * the adapter renders. The PagerView footer asks for more rows through loadMore. isLoading blocks
 * overlapping load-more requests until onPostExecute clears it.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.model.PourInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.adapter.CommonListAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.ui.view.PagerView;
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

/**
 * 我的星语
 */
public class MyMoodActivity extends Activity {

	/**
	 * Pages start at 1, and loadMore increments before sending, so the first load-more asks for
	 * page 2.
	 */
	private int currentPage = 1;
	private int updateMode = 0; //0——加载更多，1——刷新
	/**
	 * Cursor ids parsed from userMindId: firstId keeps the largest first-row id seen and lastId
	 * the smallest id seen, with -1 meaning none yet. MyPourTask writes both from its background
	 * thread.
	 */
	private int firstId = -1;
	private int lastId = -1;	
	/**
	 * A result shorter than this turns off the footer's load-more state in onPostExecute.
	 */
	private int pagesize = 10;

	private CommonListAdapter adapter;	
	private Handler handler = new Handler();

	/**
	 * PagerListener sets this before scheduling loadMore and onPostExecute clears it, so footer
	 * triggers during a load are dropped.
	 */
	private boolean isLoading = false;

	private Intent intent;
	private MainTitle mainTitle;
	private ListView lvMind;
	private List<Map<String, Object>> moodData = new ArrayList<Map<String, Object>>();
	private AlertDialog menuDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_pour);
		intent=getIntent();
		initCtrls();
		// The first load runs with updateMode 0 and currentPage 1, so its rows are appended to the
		// empty list.
		new MyPourTask().execute(intent);
	}
	private PagerView pagerView;

	private void initCtrls() {

		lvMind=(ListView) findViewById(R.id.lvMind);
		mainTitle=(MainTitle) findViewById(R.id.mainTitle);
		mainTitle.hideOther();
		mainTitle.setTitleText("我的星语");
		pagerView = new PagerView(MyMoodActivity.this, new PagerListener());
		// The footer is not selectable, so the positions passed to the item listeners index
		// moodData directly for data rows.
		lvMind.addFooterView(pagerView, null, false);


		adapter = new CommonListAdapter(this, moodData, R.layout.my_pour_list_item_v2, 
				new String[] {"title","pic","addedTime","commentNums","interestNums"},
				new int[] {R.id.txtMind,R.id.imgMind,R.id.txtTime,R.id.txtCommentNums,R.id.txtInterestNums});
		lvMind.setAdapter(adapter);
		lvMind.setOnItemClickListener(onItemClickListener);
		lvMind.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ChoiceDate(moodData.get(position).get("userMindId").toString());
				return true;
			}
		});

	}

	/**
	 * 长按删除
	 */

	public void ChoiceDate(final String userMindId) {
		CharSequence[] items = { "删除该记录", "取消" };
		menuDialog = new CusAlertDialog.Builder(this)

		.setTitle("请选择操作")

		.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Index 0 is the delete entry; cancel or any other index only closes the dialog.
				switch (which) {
				case 0:				
					delMind(userMindId);
					break;				
				default:
					break;
				}

				menuDialog.dismiss();
			}

		}).create();

		menuDialog.show();

	}

	private void delMind(final String userMindId) {
		// With no id, shows the error toast and closes the screen with RESULT_CANCELED.
		if (StringHelper.isNullOrEmpty(userMindId)) {
			showError();
			backToParent();
			return;
		}

		Map<String, String> par = ResUtil.getParams(this);
		par.put("delid", userMindId);

		reqData req = new reqData(ResUtil.getReqUrl(
				262,
				"delpour"),
				null, par);
		AsyncNetRequest request = new AsyncNetRequest(req,
				new HttpHelper.NetResultCallback() {

			@Override
			public void resultArrived(String id, String result) {
				try {
					JSONObject res = new JSONObject(result);
					if (res.getString("code").equals("succ")) {
						// On success only the first row whose userMindId matches is removed; if
						// none matches, the list stays unchanged.
						for(int i=0;i<moodData.size();i++){
							if(moodData.get(i).get("userMindId").toString().equals(userMindId)){
								moodData.remove(i);
								adapter.notifyDataSetChanged();
								break;
							}
						}

					} else {
						showError();

					}
				} catch (JSONException e) {
					// A response that is not JSON or has no code field gets the same toast as a
					// code other than succ.
					showError();
				}

			}
		});
		request.getResult();
	}

	private void backToParent() {
		setResult(RESULT_CANCELED);
		finish();

	}

	private void showError() {
		Toast.makeText(this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	private class PagerListener implements PagerView.IPagerListener {

		@Override
		public void onLoadMore() {
			if (!isLoading) {
				isLoading = true;
				// Defers loadMore by 30 ms on the main-thread handler instead of running it inside
				// the footer callback.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMore();
					}
				}, 30);
			}
		}

	}

	// 刷新
	public void onRefresh() {
		// Refresh resets to page 1 in mode 1, so onPostExecute inserts the new rows ahead of the
		// existing ones; the cursors are not reset.
		updateMode=1;
		currentPage = 1;
		intent.putExtra("updateMode", updateMode);
		intent.putExtra("page", currentPage);
		new MyPourTask().execute(intent);
	}

	// 加载更多
	public void loadMore() {
		updateMode=0;
		intent.putExtra("updateMode", updateMode);
		intent.putExtra("page", ++currentPage);
		new MyPourTask().execute(intent);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns RESULT_OK, whereas backToParent returns RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	class MyPourTask extends AsyncTask<Intent, Integer, List<Map<String, Object>>> {

		@Override
		protected List<Map<String, Object>> doInBackground(Intent... intent) {
			if (intent != null && intent.length > 0) {
				try {
					Map<String, String> rmap = ResUtil
							.getParams(MyMoodActivity.this);
					// currentPage is read from the field here, not from the Intent extras passed
					// in.
					rmap.put("destpage", currentPage + "");
					rmap.put("pagesize", pagesize + "");
					rmap.put("lastId", lastId + "");
					rmap.put("firstId", firstId + "");
					String ret = HttpHelper.post(
							MyMoodActivity.this,
							ResUtil.getReqUrl(262,
									"mypour"), rmap, null);
					JSONObject json = new JSONObject(ret);
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					int id = -1;
					if (json.getString("code").equals("succ")) {
						JSONArray jarr = json.getJSONArray("result");
						// Reports the row count so that onProgressUpdate can show a toast when the
						// page is empty.
						publishProgress(jarr.length());					
						int len = jarr.length();
						for (int i = 0; i < len; i++) {
							Map<String, Object> map = PourInfo
									.parseMapData(jarr.getJSONObject(i));
							list.add(map);
							// Example: a first page with ids 58, 57 and 55 gives firstId 58 and
							// lastId 55; a next page with 54 and 50 keeps firstId 58 and lowers
							// lastId to 50.
							id = map != null ? Integer.parseInt((String) map.get("userMindId")) : -1;
							if (i == 0 && map != null) {
								if (id > firstId) {
									firstId = id;
								}
								if (lastId == -1) {
									lastId = id;
								}
							}

							if (map != null && id < lastId) {
								lastId = id;
							}

						}
					}
					// A code other than succ returns an empty list, while a JSON or IO failure
					// falls through to null.
					return list;
				} catch (JSONException e) {

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Cleared first so the footer can ask again whatever the outcome.
			isLoading = false;	
			if (updateMode == 0) {
				if (result != null && result.size() > 0) {
					// The index equals moodData.size() in both branches, so load-more always
					// appends at the end.
					int index = moodData.size() == 0 ? 0 : moodData.size();
					moodData.addAll(index, result);
					adapter.notifyDataSetChanged();
				}
			} else {
				if (result != null && result.size() > 0) {
					moodData.addAll(0, result);
					adapter.notifyDataSetChanged();
				}
			}
			if (pagerView != null) {
				// The second argument is true only for a full page, such as 10 rows with pagesize
				// 10; 0 to 9 rows or null pass false.
				pagerView.switchDisplayStatus(false, result != null && result.size() >= pagesize);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Shows a toast only for a single count of zero or less, which means an empty result
			// array.
			if (values != null && values.length == 1 && values[0] <= 0) {
				Toast.makeText(MyMoodActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();				
			}
		}

	}

	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every extra is read with toString, so each row map needs userMindId, pic, usersID
			// and addr; the user name comes from stored preferences and constellation is sent
			// empty.
			Map<String, Object> map=moodData.get(position);
			Intent intent=new Intent(MyMoodActivity.this,MindDetailActivity.class);
			intent.putExtra("userMindId", map.get("userMindId").toString());
			intent.putExtra("pic", map.get("pic").toString());
			intent.putExtra("userName", SPHelper.GetValueByKey(MyMoodActivity.this, "userName"));
			intent.putExtra("usersID",map.get("usersID").toString());
			intent.putExtra("addr", map.get("addr").toString());
			intent.putExtra("constellation","");
			startActivityForResult(intent, ContActivity.MIND_DETAIL_REQUEST_CODE);
			
		}
		
	};
}
