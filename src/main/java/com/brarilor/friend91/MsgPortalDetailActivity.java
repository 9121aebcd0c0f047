/*
 * Shows the messages of one push type, given by the "msgtype" and "title" extras.
 * loadMsgDetailTask sets the title, loads "getusermsglist" into msgData and refreshes the adapter
 * through progress codes. It then posts "markmsg" for the same type with senderid "0". Leaving by
 * the back key or the title's back button returns RESULT_OK, which makes MsgPortalActivity reload
 * its list. Tapping a row opens the mind entry for comment messages and the sender's card
 * otherwise.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarilor.friend91.model.Message;
import com.brarilor.friend91.model.MsgInfo;
import com.brarilor.friend91.model.PushMessageData;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.adapter.MsgPortalDetailAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgPortalDetailActivity extends Activity {
	private int targetType;
	private ListView lvPortalDetail;
	private MainTitle mainTitle;
	private ArrayList<MsgInfo> msgData = new ArrayList<MsgInfo>();
	private MsgPortalDetailAdapter adapter;
	private String title;
	private int msgType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_portal_detail);
		initCtrls();
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		
		// The back key is consumed here so the result is set before finishing; other keys get the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goHistory();
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}

		return isHandled;
	}
	
	private void goHistory() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void initCtrls() {
		lvPortalDetail=(ListView)this.findViewById(R.id.lvPortalDetail);
		mainTitle=(MainTitle)this.findViewById(R.id.mainTitle);
		// The adapter wraps msgData, so rows the task appends show once onProgressUpdate calls
		// notifyDataSetChanged.
		adapter=new MsgPortalDetailAdapter(MsgPortalDetailActivity.this,msgData,targetType);
		lvPortalDetail.setAdapter(adapter);
		new loadMsgDetailTask().execute(getIntent());
		
		mainTitle.hideOther();
		mainTitle.setHistoryCallback(new MainTitle.IHistoryListener() {
			@Override
			public void onBack() {
				goHistory();
			}
		});
		lvPortalDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A comment message opens its mind entry. noData=true makes MindDetailActivity
				// fetch the entry by the subject id of the item's first message.
				if(PushMessageData.PushMessageType.Comments.ordinal()==getIntent().getIntExtra("msgtype", -1)){
					Message msg=msgData.get(position).getMsg()[0];
					Intent intent=new Intent(MsgPortalDetailActivity.this,MindDetailActivity.class);
					intent.putExtra("noData", true);
					intent.putExtra("userMindId", msg.getSubjectId());
					startActivityForResult(intent, ContActivity.MIND_DETAIL_REQUEST_CODE);
				}else{
					Intent intent=new Intent(MsgPortalDetailActivity.this,CardDetailActivity.class);
					// carduid is sent as an Integer parsed from the sender id string.
					intent.putExtra("carduid",Integer.valueOf(msgData.get(position).getSenderId()));
					startActivityForResult(intent, ContActivity.CARD_HOLDER_DETAIL_REQUEST_CODE);
				}
			}
		});
	}
	class loadMsgDetailTask extends AsyncTask<Intent,Integer,Boolean>{

		@Override
		protected Boolean doInBackground(Intent...params) {
			// Without an intent there is nothing to load, and the null result changes nothing.
			if(params==null || params.length<1 || params[0]==null){
				return null;
			}
			
			title=params[0].getStringExtra("title");
			// A missing extra gives -1, which is still sent as the msgtype parameter.
			msgType=params[0].getIntExtra("msgtype", -1);
			// Code 0 sets the title on the UI thread; code 1, published after parsing, refreshes
			// the list.
			publishProgress(0);
			
			Map<String,String> map=ResUtil.getParams(MsgPortalDetailActivity.this);
			map.put("msgtype", ""+msgType);
			
			try {
				String ret = HttpHelper.post(MsgPortalDetailActivity.this, ResUtil.getReqUrl(261,"getusermsglist"), map, null);
				JSONObject jo = new JSONObject(ret);
				if(jo.getString("code").equals("succ")){
					JSONArray jarr = jo.getJSONArray("result");
					for(int i=0;i<jarr.length();i++){
						msgData.add(new MsgInfo(jarr.getJSONObject(i)));
					}
					
					publishProgress(1);
					
					// Fresh parameters keep the list request's fields from carrying over. The
					// markmsg response is not read and does not affect the returned true.
					map=ResUtil.getParams(MsgPortalDetailActivity.this);
					map.put("senderid","0");
					map.put("msgtype",""+msgType);

					HttpHelper.post(MsgPortalDetailActivity.this, ResUtil.getReqUrl(261,"markmsg"), map, null);
					
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch(JSONException e){
				e.printStackTrace();
			}
			// Reached on a non-"succ" code or after a caught I/O or JSON error.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result!=null){
				if(result){
				}else{
				}
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			if(values==null || values.length!=1){
				return;
			}
			
			if(values[0]==0){
				mainTitle.setTitleText(title);
			}else if(values[0]==1){
				adapter.notifyDataSetChanged();
			}
		}
	}
}
