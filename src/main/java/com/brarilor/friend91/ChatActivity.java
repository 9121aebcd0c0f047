/*
 * One-to-one chat screen. loadMsgTask fetches the conversation with the partner named by the
 * launching Intent's "receiverId" extra, fills dataList and the title, and on the first load marks
 * the partner's messages read. pushMsgTask and pushImgTask add a local bubble at once, then post
 * to "addusermsg" and replace the bubble's random keyid with the id the server returns. Pushed
 * messages arrive through MsgProcessSignalReceiver, are moved to the main thread by handler and go
 * to processMsgTask, which keeps only those from the current partner. The tasks share receiverId,
 * msgInfo and dataList; receiverId is set by loadMsgTask.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarilor.friend91.model.Message;
import com.brarilor.friend91.model.MsgInfo;
import com.brarilor.friend91.model.PushMessageData;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.model.dal.UserService;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.adapter.ChatAdapter;
import com.brarilor.friend91.ui.view.ChatInputView;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.AppManager;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.BitmapUtil;
import com.brarilor.friend91.utils.service.MsgProcessSignalReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天页面
 */
public class ChatActivity extends Activity {
	private MainTitle mainTitle;
	private ChatInputView chatInputView;
	private ListView listChat;
	private ChatAdapter adapter;
	private MsgProcessSignalReceiver signalReceiver;
	/**
	 * Holds the latest conversation reply; it is still null when the adapter is built and is
	 * replaced on each successful load.
	 */
	private MsgInfo msgInfo;
	/**
	 * Backs the adapter. It is changed only in onProgressUpdate or in Runnables posted to handler,
	 * so list updates run on the main thread.
	 */
	private List<Message> dataList=new ArrayList<Message>();
	private Intent intent;
	private String receiverId;
	/**
	 * Page sent as "destpage". Nothing in this class changes it, so every load is page 1 and
	 * replaces dataList instead of appending.
	 */
	private Integer destpage = 1;
	/**
	 * Stays true until a load finishes with success, and limits the "markmsg" call to that first
	 * load.
	 */
	private boolean isInit = true;
	private Handler handler = new Handler();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picture picker returns the picked image path in "ori_uri". A null or empty path
		// is ignored.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case ContActivity.CODE_OF_PIC_SELECTOR://返回的图片路径
				if(data!=null){
					String pickedPath=data.getStringExtra("ori_uri");
					if(!StringHelper.isNullOrEmpty(pickedPath)){
						new pushImgTask().execute(pickedPath);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat);		
		initCtrls();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the current activity while it is visible; onPause and onDestroy
		// clear it again.
		AppManager.getInstance().setCurrentActivity(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getInstance().setCurrentActivity(null);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in initCtrls.
		ResUtil.unregisterReceiverSafe(signalReceiver, this);
		AppManager.getInstance().setCurrentActivity(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key and the title's back button both end in goHistory, so the
			// caller gets RESULT_OK either way.
			goHistory();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goHistory(){
		setResult(RESULT_OK);
		finish();
	}
	
	@SuppressLint("ClickableViewAccessibility") 
	private void initCtrls() {
		listChat=(ListView)findViewById(R.id.llChat);
		mainTitle=(MainTitle)findViewById(R.id.mainTitle);
		chatInputView=(ChatInputView)findViewById(R.id.chatInputView);
		// msgInfo is still null here; setMsgInfo in onProgressUpdate gives the adapter the real
		// data, and the list gets its adapter only then.
		adapter=new ChatAdapter(this,msgInfo,dataList);
		new loadMsgTask().execute(getIntent());
		mainTitle.hideOther();
		mainTitle.setHistoryCallback(new MainTitle.IHistoryListener() {
			@Override
			public void onBack() {
				goHistory();
			}
		});
		chatInputView.setCallback(new ChatInputView.IChatOperatorListener() {
			@Override
			public void onClick(int opCode, String[] args) {
				// Send and attachment both send args through pushMsgTask; the attachment hides the
				// keyboard first. A tap on the text box scrolls to the last row 50 ms later.
				if(opCode == ChatInputView.TOGGLE_EMOTION_ACTION_CODE){
					// The emotion toggle only hides the soft keyboard and sends nothing.
					ResUtil.hideSoftInputView(ChatActivity.this);
				}else if(opCode == ChatInputView.SEND_ACTION_CODE){
					new pushMsgTask().execute(args);
				}else if(opCode == ChatInputView.INPUT_METHOD_ACTION_CODE){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						    listChat.setSelection(adapter.getCount());
						}
					}, 50);
				}else if(opCode == ChatInputView.TOGGLE_ATT_ACTION_CODE){
					ResUtil.hideSoftInputView(ChatActivity.this);
					new pushMsgTask().execute(args);
				}
			}
		});
		listChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent=new Intent(ChatActivity.this,CardDetailActivity.class);
				// The list has no header, so the position indexes dataList directly. Rows this user
				// sends are marked "1" by the push tasks, so only rows marked "0" open the card, and
				// the card always uses the conversation's sender id rather than the row's.
				if("0".equals(dataList.get(position).getOtherStatus())){
					intent.putExtra("carduid", Integer.valueOf(msgInfo.getSenderId()));
					startActivityForResult(intent, ContActivity.CARD_HOLDER_DETAIL_REQUEST_CODE);
				}
			}
		});

		// onMsg reposts to handler, which was created with the activity on the main thread, so
		// processMsgData starts its task from there.
		signalReceiver = new MsgProcessSignalReceiver(this,new MsgProcessSignalReceiver.IXGPushListener() {
			@Override
			public void onMsg(final PushMessageData msgData) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						processMsgData(msgData);
					}
				});
			}
			@Override
			public void onFate(String title, String content, PushMessageData msgData) {
				
			}
		});
		// Only broadcasts with this exact action reach the receiver, and it stays registered until
		// onDestroy.
		registerReceiver(signalReceiver, new IntentFilter("com.brarilor.f91.android.service.push.signal"));
		// Loads the signed-in user asynchronously; the input view gets the user data only when
		// onLoaded fires.
		new UserService(ChatActivity.this, new UserService.IOperateListener() {
			@Override
			public void onLoaded(UserInfo userInfo) {
				chatInputView.setUsrData(userInfo);
			}
		}).getCurrentUser();
	}
	public void processMsgData(PushMessageData msgData){
		new processMsgTask().execute(msgData);
	}
	public class MyReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context,Intent intent) {  
				// Turns the broadcast's "senderId" extra into the "receiverId" extra that
				// loadMsgTask reads, then reloads.
				new loadMsgTask().execute(new Intent().putExtra("receiverId",intent.getStringExtra("senderId")));
		}
	}
	/**
	 * Returns true when both requests finish without an IO or JSON exception, false when no Intent
	 * is given, and null when an exception is caught.
	 */
	class loadMsgTask extends AsyncTask<Intent, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(Intent... params) {
			Boolean success = null;
			if(params!=null && params.length >= 1 && params[0] !=null){
				receiverId=params[0].getStringExtra("receiverId");
				Map<String,String>map=ResUtil.getParams(ChatActivity.this);
				map.put("destpage", destpage.toString());
				// Asks for 10 messages per page.
				map.put("pagesize","10");
				map.put("receiver",receiverId);
				String ret;
				try {
					ret = HttpHelper.post(ChatActivity.this, ResUtil.getReqUrl(261, "chat"), map, null);
					JSONObject jsonObject = new JSONObject(ret);
					// A missing "code" key throws JSONException, so the result stays null and
					// isInit stays true.
					if(jsonObject.get("code").toString().equals("succ")){
						msgInfo=new MsgInfo(jsonObject.getJSONObject("result"));
						if(msgInfo != null && msgInfo.getMsg() !=null){
							// onProgressUpdate puts the rows into dataList on the UI thread.
							publishProgress(1);
						}
					}
					// The "senderid" here is the partner, so their messages to this user are the
					// ones marked.
					if(isInit && destpage == 1){
						map=ResUtil.getParams(ChatActivity.this);
						map.put("senderid",receiverId);
						map.put("msgtype","0");
						HttpHelper.post(ChatActivity.this, ResUtil.getReqUrl(261, "markmsg"), map, null);
					}
					// This is reached even when the code was not "succ", so a failed reply still
					// clears isInit and no later load calls "markmsg".
					success = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				success=false;
			}
			return success;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result!=null && result){
				isInit=false;
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Only the single value 1 sent from doInBackground is handled.
			if(values!=null && values.length == 1 && values[0] == 1){
				if(destpage==1){
					dataList.clear();
				}
				dataList.addAll(Arrays.asList(msgInfo.getMsg()));
				adapter.setMsgInfo(msgInfo);
				listChat.setAdapter(adapter);
				// Selecting the position equal to the count scrolls to the newest row.
				listChat.setSelection(adapter.getCount());
				mainTitle.setTitleText("与"+msgInfo.getSenderName()+"聊天中");
				// True when the partner (the sender) is a woman: the accost lines address her.
				chatInputView.setM2f(msgInfo.getSenderSex().equals("0"));
			}
		}
	}

	/**
	 * Always returns null; new rows reach the list through the private publishProgress below, not
	 * through onProgressUpdate.
	 */
	class processMsgTask extends AsyncTask<PushMessageData, List<Message>, Boolean>{
		@Override
		protected Boolean doInBackground(PushMessageData... params) {
			if(params!=null && params.length >= 1 && params[0] !=null && params[0].getAttrs()!=null){
				try {
					// The push attrs must be a JSONObject whose "result" has the same shape as the
					// chat reply. Only the open conversation's partner's messages belong here.
					MsgInfo pushed = new MsgInfo(((JSONObject) params[0].getAttrs()).getJSONObject("result"));
					List<Message> list = Arrays.asList(pushed.getMsg());
					// Messages from any other sender are dropped and are not marked read.
					if(receiverId.equals(pushed.getSenderId()) && list != null && list.size() > 0){
						publishProgress(list);
						Map<String,String>map=ResUtil.getParams(ChatActivity.this);
						map.put("senderid",receiverId);
						map.put("msgtype","0");
						HttpHelper.post(ChatActivity.this, ResUtil.getReqUrl(261, "markmsg"), map, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		/**
		 * This overload takes one List rather than AsyncTask's varargs, so the call in
		 * doInBackground binds here and posts the rows straight to handler.
		 */
		private void publishProgress(final List<Message> list){
			handler.post(new Runnable() {
				@Override
				public void run() {
					dataList.addAll(list);
					adapter.notifyDataSetChanged();
					listChat.setSelection(adapter.getCount());
				}
			});
		}
	}

	/**
	 * Uploads a picked image and shows it in the list before the upload finishes. Returns the
	 * reply's "hashCode" on success, otherwise null.
	 */
	class pushImgTask extends AsyncTask<String, Message, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if(params != null && params.length >= 1 && !StringHelper.isNullOrEmpty(params[0])){
		    	try {
					String photoOriUrl=params[0];
					Map<String,File> files = new HashMap<String, File>();
					// Two scaled versions are made from the picked file: the 720/1280 one is
					// uploaded, and the 320/480 one is shown in the bubble.
					Bitmap bm  = BitmapUtil.getScaleBitmap(photoOriUrl, 720, 1280);
					// The extension keeps its dot, so for "/sdcard/a.jpg" lext is ".jpg" and the
					// upload file is "/sdcard/ax2.jpg".
					String lext=photoOriUrl.substring(photoOriUrl.lastIndexOf("."));
					File imgFile = new File(photoOriUrl.replace(lext, "x2"+lext));
					imgFile.createNewFile(); 
					FileOutputStream ostream = new FileOutputStream(imgFile);
					// The image is always encoded as JPEG at quality 60, whatever lext is.
					bm.compress(Bitmap.CompressFormat.JPEG, 60, ostream);
					ostream.close();
					// The form field name carries the extension, e.g. "big.jpg".
					files.put("big"+lext, imgFile);
					Message msg=new Message();
					msg.setOtherStatus("1");
					msg.setSpannable(true);
					msg.setSpannableBitmap(BitmapUtil.getScaleBitmap(photoOriUrl, 320, 480));
					msg.setIsRead("1");
					msg.setStatus("1");
					// This random id is sent as "keyid" and stays on the bubble until the server's
					// id replaces it.
					msg.setUserMessageID(ResUtil.newRandomString(false));
					// onProgressUpdate adds the bubble to dataList on the UI thread.
					publishProgress(msg);
					Map<String, String> map = ResUtil.getParams(ChatActivity.this);
					map.put("receiver", receiverId);
					map.put("keyid", msg.getUserMessageID());
					String ret = HttpHelper.post(ChatActivity.this, ResUtil.getReqUrl(261, "addusermsg"), 
												map, files);
                    JSONObject jo = new JSONObject(ret);
					if(jo.getString("code").equals("succ")){
						// The server id is written only while the bubble is still in dataList.
						if(dataList.contains(msg)){
							msg.setUserMessageID(jo.getString("result"));
						}
						result = jo.getString("hashCode"); 
					}
				}catch (IOException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!StringHelper.isNullOrEmpty(result)){
				// A non-empty hashCode means the send succeeded, so the list is redrawn 50 ms
				// later to show the new id.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				}, 50);
			}
		}
		
		@Override
		protected void onProgressUpdate(Message... values) {
			if(values != null && values.length == 1 && values[0] !=null){
				dataList.add(values[0]);
				adapter.notifyDataSetChanged();
				listChat.setSelection(adapter.getCount());
			}
		}
	}
	/**
	 * Same flow as pushImgTask, but for text taken from args[0]. An empty or null text sends
	 * nothing and returns null.
	 */
	class pushMsgTask extends AsyncTask<String, Message, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if(params != null && params.length >= 1 && !StringHelper.isNullOrEmpty(params[0])){
					Message msg=new Message();
					msg.setOtherStatus("1");
					msg.setMsgContent(params[0]);
					msg.setIsRead("1");
					msg.setStatus("1");
					msg.setUserMessageID(ResUtil.newRandomString(false));
					// onProgressUpdate adds the bubble to dataList on the UI thread.
					publishProgress(msg);
					Map<String, String> map = ResUtil.getParams(ChatActivity.this);
					map.put("receiver", receiverId);
					// Only the request value is URL-encoded; the bubble shows the raw text set
					// above.
					map.put("message", ResUtil.UrlEncode(params[0]));
					map.put("keyid", msg.getUserMessageID());
					try {
						String ret = HttpHelper.post(ChatActivity.this, ResUtil.getReqUrl(261, "addusermsg"), 
								map, null);
				        JSONObject jo = new JSONObject(ret);
						if(jo.getString("code").equals("succ")){
							// As with images, the bubble gets the server id only if it is still in
							// dataList.
							if(dataList.contains(msg)){
								msg.setUserMessageID(jo.getString("result"));
							}
							result = jo.getString("hashCode");
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if(!StringHelper.isNullOrEmpty(result)){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				}, 50);
			}
		}
		
		@Override
		protected void onProgressUpdate(Message... values) {
			if(values != null && values.length == 1 && values[0] !=null){
				dataList.add(values[0]);
				adapter.notifyDataSetChanged();
				listChat.setSelection(adapter.getCount());
			}
		}
	}
}
