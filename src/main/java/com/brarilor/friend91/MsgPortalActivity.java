/*
 * Lists recent conversations from the "listrecent" request and opens each one by type. initData
 * fills dataList, which the adapter wraps. It runs at start and again when a chat or a portal
 * detail screen returns RESULT_OK. A row of type "0" opens ChatActivity with its sender, and rows
 * whose type equals the Radar or Sight ordinal open MsgPortalDetailActivity with that type and a
 * title.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarilor.friend91.model.MsgPortal;
import com.brarilor.friend91.model.PushMessageData;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.adapter.MsgPortalAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgPortalActivity extends Activity {

	private ListView lvMsg;
	private MainTitle mainTitle;
	/**
	 * Wrapped by the adapter; cleared and refilled on each successful load.
	 */
	private List<MsgPortal> dataList = new ArrayList<MsgPortal>();
	private MsgPortalAdapter adapter;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results reload. The card holder screen never triggers a reload.
		if(resultCode != Activity.RESULT_OK) {
			return;
		}
		
		switch(requestCode) {
		case ContActivity.MSG_CHAT_REQUEST_CODE:
		case ContActivity.MSG_PORTAL_DETAIL_REQUEST_CODE:
			// MsgPortalDetailActivity returns RESULT_OK whenever it is left by back, so coming
			// back from it refreshes the list.
			initData();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_portal);
		initView();


	}
	private void initView(){
		lvMsg=(ListView)this.findViewById(R.id.lvListRecent);
		mainTitle=(MainTitle)this.findViewById(R.id.mainTitle);

		
		adapter=new MsgPortalAdapter(MsgPortalActivity.this,dataList);
		
		lvMsg.setAdapter(adapter);
		initData();
		mainTitle.setTitleText(getString(R.string.chat));
		mainTitle.setBarIcon(R.drawable.see_card);
		mainTitle.setCallback(new MainTitle.IActionListener(){
			@Override
			public void onClick(int code) {
				// Code 0 from the title bar icon opens the card holder screen.
				if(code == 0) {
					Intent intent = new Intent(MsgPortalActivity.this, CardHolderActivity.class);
					startActivityForResult(intent, ContActivity.ACCOUNT_CARD_HOLDER_REQUEST_CODE);
				}
			}
		});
		
		
		lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// position indexes dataList directly because this list adds no header.
				final MsgPortal msg=dataList.get(position);
				if(msg.getMsgType().equals("0")){
					Intent intent=new Intent(MsgPortalActivity.this,ChatActivity.class);
					intent.putExtra("receiverId", msg.getSenderId());
					startActivityForResult(intent, ContActivity.MSG_CHAT_REQUEST_CODE);
				}else if(msg.getMsgType().equals(""+PushMessageData.PushMessageType.Radar.ordinal())){
					Intent intent=new Intent(MsgPortalActivity.this,MsgPortalDetailActivity.class);
					intent.putExtra("msgtype", PushMessageData.PushMessageType.Radar.ordinal());
					intent.putExtra("title", "缘分雷达消息");
					startActivityForResult(intent, ContActivity.MSG_PORTAL_DETAIL_REQUEST_CODE);
				}
				else if(msg.getMsgType().equals(""+PushMessageData.PushMessageType.Sight.ordinal())){
					Intent intent=new Intent(MsgPortalActivity.this,MsgPortalDetailActivity.class);
					intent.putExtra("msgtype", PushMessageData.PushMessageType.Sight.ordinal());
					intent.putExtra("title", "一见钟情消息");
					startActivityForResult(intent, ContActivity.MSG_PORTAL_DETAIL_REQUEST_CODE);
				}
			}
		});
	}
	@SuppressLint("SimpleDateFormat")
	private void initData(){
		Map<String,String> map=ResUtil.getParams(MsgPortalActivity.this);
		reqData req=new reqData(ResUtil.getReqUrl(261,"listrecent"),null,map);
		AsyncNetRequest request=new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
			@Override
			public void resultArrived(String status, String result) {
				JSONObject jo;
				try {
					jo = new JSONObject(result);
					// Any code other than "succ" leaves the current rows in place; exceptions are
					// swallowed, so a bad response skips the update.
					if(jo.getString("code").equals("succ")){
						dataList.clear();
						JSONArray jsonArray=jo.getJSONArray("result");
						for(int i=0;i<jsonArray.length();i++){
							dataList.add(new MsgPortal(jsonArray.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}
			}
		});
		request.getResult();
	}

}
