/*
 * Shows one mind entry with its comments and lets the user comment, reply, chat with or report a
 * commenter. loadCommentTask first fills mindData, from intent extras or from a "detail" request.
 * It then publishes progress 1 so the UI thread builds the header and adapter, and fetches one
 * page of 10 comments from "listcomment". The footer PagerView asks for later pages through
 * destpage and isLoading, and a successful addComment reruns the task for the current page.
 * replyCommentId is set by a row tap or the reply menu item and is used by the next send.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.model.MindComment;
import com.brarilor.friend91.model.MindInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.adapter.MindCommentListAdapter;
import com.brarilor.friend91.ui.view.CommentInputView;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.ui.view.MindDetailHeader;
import com.brarilor.friend91.ui.view.PagerView;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MindDetailActivity extends Activity {

	private PagerView pagerView;
	private MindDetailHeader header;
	/**
	 * Entry fields by index: 0 mind id, 1 pic, 2 poster's user id, 3 user name, 4 addr, 5
	 * constellation, 6 lat, 7 lng, 8 title, 9 the "uid" request parameter. It stays null until an
	 * entry load fills it; addComment and the header both read it.
	 */
	private String[] mindData;
	
	private ListView lvComment;
	
	private List<MindComment> dataList = new ArrayList<MindComment>();
	private MindCommentListAdapter adapter;
	/**
	 * Page number sent as "destpage". A loaded page replaces its own rows in dataList and any
	 * after them, so a reload after a comment shows the page again without doubling it.
	 */
	private Integer destpage = 1;
	private MainTitle mainTitle;
	private ProgressBar pbLoading;
	/**
	 * Comment id the next sent comment replies to; null sends a plain comment.
	 */
	private String replyCommentId;

	private AlertDialog menuDialog;
	private CommentInputView commentInputView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mind_detail);
		initCtrls();
	}

	private void initCtrls(){
		mainTitle = (MainTitle)this.findViewById(R.id.mainTitle);
		lvComment = (ListView)this.findViewById(R.id.lvComment);
		pbLoading = (ProgressBar)this.findViewById(R.id.pbLoading);
		commentInputView = (CommentInputView)this.findViewById(R.id.commentInputView);
		
		// Only the first run needs the intent, to find the entry; later runs pass nothing.
		new loadCommentTask().execute(getIntent());

		mainTitle.hideBackWord();
		mainTitle.hideOther();
		mainTitle.setTitleText(getString(R.string.stars_details));
		pbLoading.setVisibility(View.VISIBLE);
		pagerView = new PagerView(this, new PagerListener());
		lvComment.addFooterView(pagerView, null, false);
		commentInputView.setCallback(new CommentInputView.IChatOperatorListener() {
			@Override
			public void onClick(int opCode, String[] args) {
				if (opCode == CommentInputView.TOGGLE_EMOTION_ACTION_CODE) {
					ResUtil.hideSoftInputView(MindDetailActivity.this);
				} else if (opCode == CommentInputView.SEND_ACTION_CODE){
					commentInputView.hideEmotionStatus();
					ResUtil.hideSoftInputView(MindDetailActivity.this);

					// args[0] is the typed text. Clearing replyCommentId afterwards makes the next
					// comment a plain one unless a reply target is picked again.
					addComment(args[0],replyCommentId);
					replyCommentId = null;
				}else if(opCode == CommentInputView.INPUT_METHOD_ACTION_CODE){
					// The 50 ms delay lets the soft keyboard resize the list before it scrolls to
					// the last row.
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
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view, so list position n is dataList index n-1; tapping
				// position 3 replies to dataList.get(2).
				replyCommentId = dataList.get(position-1).getMindCommentId();
				commentInputView.ItemClick(position);
			}
		});
		
		lvComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ChoiceDate(dataList.get(position-1).getSenderId(),dataList.get(position-1).getMindCommentId(),position);
				return true;				
			}
		});
	}
	/**
	 * Builds a three-item menu for a long-pressed comment. Item 0 opens ChatActivity with the
	 * commenter as receiver. Item 1 makes the comment the reply target and focuses the input as a
	 * tap does. Any other item opens RemarkActivity with the commenter's id as "carduid" and "pos"
	 * "2".
	 */
	public void ChoiceDate(final String receiverId,final String commentId,final int position){
		CharSequence[] items = new CharSequence[] {"私信TA", "回复TA", "举报TA"};
         menuDialog = new CusAlertDialog
                .Builder(this)
                .setTitle("请选择操作")
                .setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							Intent intent = new Intent(MindDetailActivity.this, ChatActivity.class);
							intent.putExtra("receiverId", receiverId);
							startActivityForResult(intent, ContActivity.MSG_CHAT_REQUEST_CODE);
						}else if(which == 1){
							replyCommentId = commentId;
							commentInputView.ItemClick(position);
						}else{
							Intent intent = new Intent(MindDetailActivity.this, RemarkActivity.class);
							intent.putExtra("carduid", receiverId);
							intent.putExtra("pos", "2");
							startActivityForResult(intent, 0);
						}
					}
				}).create();
         menuDialog.show();  
	}
	/**
	 * Posts a comment, replying to refval when one was picked. On "succ" it reloads the current
	 * destpage in place of that page's rows.
	 */
	private void addComment(String intro,String refval) {
		ResUtil.hideSoftInputView(MindDetailActivity.this);
		// The entry failed to load, so there is nothing to comment on.
		if (mindData == null) {
			Toast.makeText(MindDetailActivity.this, "评论失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> map = ResUtil.getParams(this);
		map.put("mid", mindData[0]);
		map.put("intro", ResUtil.UrlEncode(intro));
		// refval stays null when no reply target was chosen.
		map.put("refval", refval);
		reqData req = new reqData(
				ResUtil.getReqUrl(260, "addcomment"),
				null, map);
		AsyncNetRequest request = new AsyncNetRequest(req,
				new HttpHelper.NetResultCallback() {

					@Override
					public void resultArrived(String tag, String result) {
						try {
							JSONObject jo = new JSONObject(result);
							if (jo.getString("code").equals("succ")) {
								// Run without an intent: with mindData filled, the task skips the
								// entry lookup and reloads only the current destpage.
								new loadCommentTask().execute();
							} else {
								Toast.makeText(MindDetailActivity.this, "评论失败，请稍后重试！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception ex) {

						}
					}
				});
		request.getResult();
	}

	/**
	 * Runs one load: the entry when mindData has no id yet, then one page of comments. It returns
	 * true for a loaded page, false when there is no intent or the id is bad, and null when a
	 * request fails. onPostExecute changes the list only on true.
	 */
	class loadCommentTask extends AsyncTask<Intent, Integer, Boolean> {
		/** The page read in the background; onPostExecute puts it into dataList on the UI thread. */
		private List<MindComment> rows = new ArrayList<MindComment>();
		/**
		 * Copy of destpage taken when the page arrives; onPostExecute uses it to place the rows.
		 */
		private int page;

		@Override
		protected Boolean doInBackground(Intent... params) {
			Map<String, String> map = ResUtil.getParams(MindDetailActivity.this);

			// The entry is loaded only while mindData lacks a usable id; once it has one, every
			// run goes straight to the comment request.
			if (mindData == null
					|| mindData.length < 6
					|| StringHelper.isNullOrEmpty(mindData[0])) {
				if (params == null || params.length < 1
						|| params[0] == null) {
					return false;
				}

				// getBooleanExtra defaults to true, so an intent without "noData" also fetches the
				// entry from the server by "userMindId".
				if (params[0].getBooleanExtra("noData", true)) {
					try {
						map.put("mid", params[0].getStringExtra("userMindId"));
						String ret = HttpHelper.post(
								MindDetailActivity.this,
								ResUtil.getReqUrl(260, "detail"), 
								map, null);
						JSONObject json = new JSONObject(ret);
						if(json.getString("code").equals("succ")){
							MindInfo info = new MindInfo(json.getJSONObject("result"));
							if(null != info){
								// Same index layout as the extras branch; the id comes from the
								// intent, not from the response.
								mindData = new String[]{
									params[0].getStringExtra("userMindId"),
									info.getPic(),info.getUserId(),info.getUserName(),
									info.getAddr(),info.getConstellation(),
									info.getLat(),info.getLng(),info.getTitle(),map.get("uid")
								};
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				} else {
					mindData = new String[]{
						params[0].getStringExtra("userMindId"),
						params[0].getStringExtra("pic"),
						params[0].getStringExtra("usersID"),
						params[0].getStringExtra("userName"),
						params[0].getStringExtra("addr"),
						params[0].getStringExtra("constellation"),
						params[0].getStringExtra("lat"),
						params[0].getStringExtra("lng"),
						params[0].getStringExtra("title"),
						map.get("uid")
					};
				}

				// A failed detail request leaves mindData unset.
				if (mindData == null) {
					return null;
				}
				// The mind id must be given and parse as an integer greater than 0.
				if (StringHelper.isNullOrEmpty(mindData[0]) || Integer.valueOf(mindData[0]) <= 0) {
					return false;
				} 

				// 1: build the header and the list adapter
				publishProgress(1);
			}

			// The page size of 10 must match the 10 used for row placement in onPostExecute and
			// for the full-page check below.
			map.put("destpage", destpage.toString());
			map.put("pagesize", "10");
			map.put("mid", mindData[0]);

			try {
				String ret = HttpHelper.post(
						MindDetailActivity.this,
						ResUtil.getReqUrl(260, "listcomment"), map, null);
				JSONObject jo = new JSONObject(ret);
				if (jo.getString("code").equals("succ")) {
					// onPostExecute puts this page in place of its rows of 10 (page 1 replaces all).
					page = destpage;
					
					JSONArray jarr = jo.getJSONArray("result");
					for (int i = 0; i < jarr.length(); i++) {
						rows.add(new MindComment(jarr.getJSONObject(i)));
					}

					// 2: a full page arrived, more may follow; 3: last page
					if (jarr.length() >= 10) {
						publishProgress(2);
					} else {
						publishProgress(3);
					}

					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch(JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {	
			// Cleared for every outcome, so a failed page still lets the pager ask again.
			isLoading = false;
			if (result != null) {
				if (result) {
					// Drops rows from the page's start index onward, then appends. With 25 rows, a
					// page 3 result clears indexes 20 to 24 and adds the new rows, and page 1
					// clears everything. With 5 rows and page 2, min keeps the start at 5, so
					// nothing is removed.
					dataList.subList(Math.min((page - 1) * 10, dataList.size()), dataList.size()).clear();
					dataList.addAll(rows);
					adapter.notifyDataSetChanged();
					if(dataList.size() == 0){
						pbLoading.setVisibility(View.INVISIBLE);
					}else {
						pbLoading.setVisibility(View.GONE);
					}
				}
			}
			
			// Runs for every result so the header reflects whether any comments exist; a first load
			// that returned false or null built no header.
			if (header != null)
				header.switchDisplayStatus(dataList.size() > 0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {	
			if (values == null || values.length != 1 || values[0] <= 0) return;
			if (values[0] == 1) {	
				// Header actions: code 0 opens ShareActivity and code 2 opens a chat with the
				// poster (mindData[2]); other codes do nothing.
				header = new MindDetailHeader(MindDetailActivity.this, mindData, new MindDetailHeader.IMindOperatorListener() {
					@Override
					public void onClick(int opCode) {
						switch(opCode) {
						case 0:
							Intent shareIntent = new Intent(MindDetailActivity.this, ShareActivity.class);
							startActivityForResult(shareIntent, ContActivity.TOOLS_OF_SHARE_REQUEST_CODE);
							break;
						case 2:
							Intent chatIntent = new Intent(MindDetailActivity.this, ChatActivity.class);
							chatIntent.putExtra("receiverId", mindData[2]);
							startActivityForResult(chatIntent, ContActivity.MSG_CHAT_REQUEST_CODE);
							break;
						}
					}
				});
				lvComment.addHeaderView(header, null, false);

				// The adapter wraps dataList itself, so the in-place edits in onPostExecute show
				// after notifyDataSetChanged.
				adapter = new MindCommentListAdapter(MindDetailActivity.this,dataList);
				lvComment.setAdapter(adapter);
			} 	else if (values[0] == 2
					||values[0] == 3) {
				if (pagerView != null) {
					// The second argument is true only for a full page, meaning more may follow.
					pagerView.switchDisplayStatus(false, values[0] == 2);
				}
			}
		}			
	}
	
	Handler handler = new Handler();
	/**
	 * Blocks a second load-more while one is pending. It is set before the delayed post and
	 * cleared in onPostExecute.
	 */
	boolean isLoading = false;
	class PagerListener implements PagerView.IPagerListener {
		@Override
		public void onLoadMore() {
			if(!isLoading){
				isLoading=true;
				// destpage moves forward only when this runnable runs, and the new task then
				// requests that page.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						destpage++;

						new loadCommentTask().execute();
					}
				}, 30);
			}
		}
	}
}
