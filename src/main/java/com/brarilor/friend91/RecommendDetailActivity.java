/*
 * Shows one recommended mind with its comment list, loaded in pages of 10. The first
 * loadCommentTask reads the launching Intent's extras into mindData, and its progress callback
 * builds the list header and adapter before the comment request is sent. Further pages come
 * through the footer PagerView, which is driven by the shared destpage and isLoading fields. A tap
 * or the long-press menu sets replyCommentId, and the next comment sent through CommentInputView
 * carries it as its refval; a successful send reloads the current page. The header's support
 * callback plays a plus-one animation where the user tapped and posts an addinterest request.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.draberia.ScaleView.ui.DPIUtil;
import com.brarilor.friend91.model.MindComment;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.adapter.MindCommentListAdapter;
import com.brarilor.friend91.ui.view.CommentInputView;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.ui.view.PagerView;
import com.brarilor.friend91.ui.view.RecommendDetailHeader;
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
 * 功能描述：精品的民声详情
 */
public class RecommendDetailActivity extends Activity {
	private MainTitle mainTitle;
	private ListView lvComment;
	private ProgressBar pbLoading;
	private CommentInputView commentInputView;
	private TextView txtSupport;
	private ImageView imgSupport;
	private PagerView pagerView;

	private Animation animText, animImage;
	private RecommendDetailHeader header;
	private AlertDialog menuDialog;
	/**
	 * Id of the comment that the next sent comment answers; null means a plain comment. A tap or
	 * the menu's reply item sets it, and it is cleared after each send.
	 */
	private String replyCommentId;

	/**
	 * Counts support taps on the header; only the first tap also runs supportMind at once, in
	 * addition to the delayed call that every tap posts.
	 */
	private int scount = 0;
	private int offsetY = 0;
	/**
	 * Filled from the launching Intent by the first loadCommentTask. Index 0 is the mind id sent
	 * as mid, index 2 is the sender used for chat, and index 13 is the uid from the request
	 * params. Once it holds an id at index 0, later loads skip the Intent.
	 */
	private String[] mindData;

	private List<MindComment> dataList = new ArrayList<MindComment>();
	private MindCommentListAdapter adapter;
	/**
	 * Page requested next, starting at 1; onLoadMore raises it before each further load, and
	 * addComment reloads whatever page it currently holds.
	 */
	private Integer destpage = 1;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend_detail);
		animText = AnimationUtils.loadAnimation(RecommendDetailActivity.this,
				R.anim.mind_list_item_plus_one);
		animImage = AnimationUtils.loadAnimation(RecommendDetailActivity.this,
				R.anim.mind_list_item_support_img);
		// Status bar height, already in pixels. supportMind subtracts it from the
		// vertical position. If the lookup fails it is 0 and nothing is subtracted.
		offsetY = getStatusHeight();
		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		lvComment = (ListView) findViewById(R.id.lvComment);
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		commentInputView = (CommentInputView) findViewById(R.id.commentInputView);
		txtSupport = (TextView) findViewById(R.id.txtSupport);
		imgSupport = (ImageView) findViewById(R.id.imgSupport);
		// Only this first load gets the Intent, so it can fill mindData; every later load runs
		// with no arguments.
		new loadCommentTask().execute(getIntent());
		mainTitle.hideBackWord();
		mainTitle.hideOther();
		mainTitle.setTitleText(getString(R.string.rccommend_detail));
		pbLoading.setVisibility(ProgressBar.VISIBLE);

		pagerView = new PagerView(this, new PagerView.IPagerListener() {
			@Override
			public void onLoadMore() {
				// The guard drops repeat footer triggers until onPostExecute of the running task
				// clears isLoading.
				if (!isLoading) {
					isLoading = true;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							destpage++;
							new loadCommentTask().execute();
						}
					}, 30);
				}
			}
		});
		// Added as not selectable, so the footer takes no item clicks; the header is added later,
		// in onProgressUpdate.
		lvComment.addFooterView(pagerView, null, false);
		commentInputView
				.setCallback(new CommentInputView.IChatOperatorListener() {
					@Override
					public void onClick(int opCode, String[] params) {
						// The face toggle only hides the keyboard. Send sends params[0] with the current
						// replyCommentId as refval, then clears it. A tap on the text box scrolls to the
						// end after a 50 ms delay.
						if (opCode == CommentInputView.TOGGLE_EMOTION_ACTION_CODE) {
							ResUtil.hideSoftInputView(RecommendDetailActivity.this);
						} else if (opCode == CommentInputView.SEND_ACTION_CODE) {
							commentInputView.hideEmotionStatus();
							ResUtil.hideSoftInputView(RecommendDetailActivity.this);
							addComment(params[0], replyCommentId);
							replyCommentId = null;
						} else if (opCode == CommentInputView.INPUT_METHOD_ACTION_CODE) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (adapter != null)
										lvComment.setSelection(adapter.getCount());
								}
							}, 50);
						}
					}
				});
		// 点击列表某一项的操作
		lvComment.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header occupies list position 0, so position - 1 is the dataList index.
				// replyCommentId is the reply target of the next comment sent.
				replyCommentId = dataList.get(position - 1).getMindCommentId();
				commentInputView.ItemClick(position);
			}
		});

		// 长按列表某一项的操作
		lvComment
				.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Uses the same position - 1 offset as the tap handler; returning true
						// keeps the long press from also firing an item click.
						ChoiceDate(dataList.get(position - 1).getSenderId(),
								dataList.get(position - 1).getMindCommentId(),
								position);
						return true;
					}
				});

	}

	/**
	 * Long-press menu. Item 0 opens a chat with the sender (MSG_CHAT_REQUEST_CODE). Item 1 makes that
	 * comment the reply target. Any other item opens RemarkActivity with pos "2".
	 */
	public void ChoiceDate(final String receiverId, final String commentId,
			final int position) {

		// The order of these labels matches the which values 0, 1 and 2 that the click handler
		// checks.
		final CharSequence items[] = { "私信TA", "回复TA", "举报TA" };
		menuDialog = new CusAlertDialog.Builder(RecommendDetailActivity.this)
				.setTitle("请选择操作").setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(
									RecommendDetailActivity.this,
									ChatActivity.class);
							intent.putExtra("receiverId", receiverId);
							startActivityForResult(intent, ContActivity.MSG_CHAT_REQUEST_CODE);
						} else if (which == 1) {
							replyCommentId = commentId;
							commentInputView.ItemClick(position);

						} else {
							Intent intent = new Intent(
									RecommendDetailActivity.this,
									RemarkActivity.class);
							intent.putExtra("carduid", receiverId);
							intent.putExtra("pos", "2");
							startActivityForResult(intent, 0);
						}
					}
				}).create();
		menuDialog.show();
	}

	private void supportMind(int left, int top, int width, int height,
			String userMindId) {
		// Aims at the middle of the tapped view: half of its width and half of its height, each
		// passed through DPIUtil.px2dip, are added to left and top, and the status bar height is
		// taken off y.
		int x = left + DPIUtil.px2dip(this, width) / 2;
		int y = top + DPIUtil.px2dip(this, height) / 2 - offsetY;

		txtSupport.setVisibility(TextView.VISIBLE);
		imgSupport.setVisibility(ImageView.VISIBLE);

		// layout sets the view's position directly to x, y without a layout pass, and the
		// animation then starts from there.
		txtSupport.layout(x, y, x + txtSupport.getWidth(), y
				+ txtSupport.getHeight());
		txtSupport.startAnimation(animText);

		imgSupport.layout(x, y, x + txtSupport.getWidth(), y
				+ txtSupport.getHeight());
		imgSupport.startAnimation(animImage);
		// Every call sends an addinterest request for the mind; on this screen the result changes
		// nothing.
		new addinterest().execute(userMindId);
	}

	/**
	 * Reads the platform's internal status_bar_height dimen id by reflection and resolves it to
	 * pixels; any exception in the lookup leaves the result at 0.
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

	/**
	 * Set by onLoadMore and cleared by every loadCommentTask onPostExecute, whether the load
	 * succeeded or not, so a failed page can be requested again.
	 */
	boolean isLoading = false;

	/**
	 * 发布评论
	 */
	private void addComment(String intro, String refval) {
		ResUtil.hideSoftInputView(this);
		// Adds the mind id, the URL-encoded text and the reply target to the common params; the
		// reply target is null for a plain comment.
		Map<String, String> params = ResUtil.getParams(this);
		// mindData is filled only by the first loadCommentTask, so a comment can be sent only
		// after that load has run.
		params.put("mid", mindData[0]);
		params.put("intro", ResUtil.UrlEncode(intro));
		params.put("refval", refval);
		reqData req = new reqData(
				ResUtil.getReqUrl(260, "addcomment"), null, params);
		new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
			@Override
			public void resultArrived(String taskKey, String result) {
				// A reply that is not JSON, or that has no code field, ends in the empty catch and
				// shows no toast.
				try {
					JSONObject jo = new JSONObject(result);
					if (jo.getString("code").equals("succ")) {
						// The page last loaded is loaded again, so a comment that ends it shows.
						new loadCommentTask().execute();
					} else {
						Toast.makeText(RecommendDetailActivity.this,
								"评论失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		}).getResult();
	}

	/**
	 * 为民声点赞
	 */
	class addinterest extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String ret = null;
			// With no id, no request is sent and the result is null.
			if (params == null || params.length < 1
					|| StringHelper.isNullOrEmpty(params[0])) {
				return ret;
			}
			Map<String, String> par = ResUtil.getParams(RecommendDetailActivity.this);
			par.put("uid", SPHelper.GetValueByKey(RecommendDetailActivity.this, "uid"));
			par.put("mid", params[0]);
			try {
				String jsonStr = HttpHelper.post(RecommendDetailActivity.this,
						ResUtil.getReqUrl(260, "addinterest"), par, null);
				JSONObject jo = new JSONObject(jsonStr);
				if (jo.getString("code").equals("succ")) {
					// The id is returned only when the server answers succ; an IO or JSON error
					// leaves the result null.
					ret = params[0];
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}

		/**
		 * Nothing on the UI changes after a support on this screen.
		 */
		@Override
		protected void onPostExecute(String ret) {

		}
	}

	/**
	 * 异步加载评论列表
	 */
	class loadCommentTask extends AsyncTask<Intent, Integer, Boolean> {
		// The page read in the background; onPostExecute puts it into dataList on the UI thread.
		private List<MindComment> rows = new ArrayList<MindComment>();
		/**
		 * Copied from destpage when the reply succeeds, so onPostExecute places the rows at that
		 * page even if destpage changes in the meantime.
		 */
		private int page;

		@Override
		protected Boolean doInBackground(Intent... params) {
			Map<String, String> par = ResUtil.getParams(RecommendDetailActivity.this);
			// The Intent is read only while mindData is not yet set up; once it holds its 14
			// values with an id, this block is skipped.
			if (mindData == null || mindData.length < 6
					|| StringHelper.isNullOrEmpty(mindData[0])) {
				if (params == null || params.length < 1 || params[0] == null) {
					return false;
				}
				mindData = new String[] { params[0].getStringExtra("userMindId"),
						params[0].getStringExtra("pic"), params[0].getStringExtra("usersID"),
						params[0].getStringExtra("userName"), params[0].getStringExtra("interestNums"),
						params[0].getStringExtra("constellation"), params[0].getStringExtra("lat"),
						params[0].getStringExtra("lng"), params[0].getStringExtra("title"),
						params[0].getStringExtra("isInterestRecord"), params[0].getStringExtra("mindType"),
						params[0].getStringExtra("linkUrl"), params[0].getStringExtra("commentNums"),
						par.get("uid") };
				// A missing id, or one of zero or below, ends the task with false, and the header is
				// never built.
				if (StringHelper.isNullOrEmpty(mindData[0]) || Integer.valueOf(mindData[0]) <= 0) {
					return false;
				}
				// Progress value 1 builds the header and adapter on the UI thread before the
				// comment request is sent.
				this.publishProgress(1);
			}
			par.put("destpage", destpage.toString());
			par.put("pagesize", "10");
			par.put("mid", mindData[0]);
			try {
				String jsonStr = HttpHelper.post(RecommendDetailActivity.this,
						ResUtil.getReqUrl(260, "listcomment"), par, null);
				JSONObject jo = new JSONObject(jsonStr);
				if (jo.getString("code").equals("succ")) {
					// onPostExecute puts this page in place of its rows of 10 (page 1 replaces all).
					page = destpage;
					JSONArray jarr = jo.getJSONArray("result");
					for (int i = 0; i < jarr.length(); i++) {
						rows.add(new MindComment(jarr.getJSONObject(i)));
					}
					// Progress value 2 means a full page came back; value 3 means fewer than 10
					// rows came back.
					this.publishProgress(jarr.length() >= 10 ? 2 : 3);
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached on a code other than succ or on an IO or JSON error. onPostExecute treats
			// null like false, and the footer status stays as it was.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			isLoading = false;
			if (result != null && result) {
				// With page 3 and 25 rows held, rows 20 to 24 are dropped and the new page is
				// appended. With only 15 rows held, min gives 15, so nothing is dropped and the
				// page is simply appended.
				dataList.subList(Math.min((page - 1) * 10, dataList.size()), dataList.size()).clear();
				dataList.addAll(rows);
				adapter.notifyDataSetChanged();
				// An empty list leaves the progress bar invisible but still taking its space;
				// otherwise the bar is removed from the layout.
				if (dataList.size() == 0) {
					pbLoading.setVisibility(ProgressBar.INVISIBLE);
				} else {
					pbLoading.setVisibility(ProgressBar.GONE);
				}
			}
			// A first load that returned false built no header.
			if (header != null)
				header.switchDisplayStatus(dataList.size() > 0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (values != null && values.length == 1 && values[0] > 0) {
				if (values[0] == 1) {// 初始化
					header = new RecommendDetailHeader(
							RecommendDetailActivity.this, mindData,
							new RecommendDetailHeader.IMindOperatorListener() {
								@Override
								public void onClick(int opCode) {
									// opCode 0 opens sharing and 2 opens a chat with the mind's
									// sender, mindData[2]; any other code does nothing.
									switch (opCode) {
									case 0:
										Intent shareIntent = new Intent(
												RecommendDetailActivity.this,
												ShareActivity.class);
										startActivityForResult(shareIntent, ContActivity.TOOLS_OF_SHARE_REQUEST_CODE);
										break;
									case 2:
										Intent chatIntent = new Intent(
												RecommendDetailActivity.this,
												ChatActivity.class);
										chatIntent.putExtra("receiverId", mindData[2]);
										startActivityForResult(chatIntent, ContActivity.MSG_CHAT_REQUEST_CODE);
										break;
									default:
										break;
									}
								}

								@Override
								public void onSupport(final int x, final int y, final int width, final int height, String mindId, final String interestMindId) {
									// The first tap runs supportMind at once and again after 30
									// ms, so it sends two requests; every later tap goes only
									// through the delayed call.
									if (scount++ == 0) {
										supportMind(x, y, width, height, interestMindId);
									}
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											supportMind(x, y, width, height, interestMindId);
										}
									}, 30);
								}
							});
					// Adding the header before setAdapter makes it list position 0, which is why
					// the click handlers subtract 1.
					lvComment.addHeaderView(header, null, false);
					adapter = new MindCommentListAdapter(
							RecommendDetailActivity.this, dataList);
					lvComment.setAdapter(adapter);
				} else if (values[0] == 2 || values[0] == 3) {
					if (pagerView != null) {
						// The footer gets false as its first flag; the second flag is true only
						// for progress value 2, a full page.
						pagerView.switchDisplayStatus(false, values[0] == 2);
					}
				}
			}
		}
	}
}
