/*
 * Shows the user's blacklist and lets them remove people from it. initCtrls reads uid and hashcode
 * from SPHelper and then starts Myblacklist, so both values are set before either request uses
 * them. Myblacklist fetches the list in the background and, in onPostExecute, moves the parsed
 * rows into data behind a new BackListAdapter. Tapping a row opens a confirm dialog through
 * showDialog. Confirming calls removeFromBlacklist, which sends a defriend request with opstatus 1
 * and, on a "succ" code, shows a toast and runs a fresh Myblacklist.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.adapter.BackListAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.data.SPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 黑名单
 */
public class BackListActivity extends Activity {

	private MainTitle mainTitle;
	private ListView lvBacklist;
	
	private String uid;
	private String hashcode;
	private UserInfo userInfo;
	/**
	 * Rows for the adapter, keyed headPic, nickName, birthday and usersID. Each load replaces them on
	 * the UI thread when it ends.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private BackListAdapter adapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 载入无标题下的布局
		setContentView(R.layout.backlist);
		initCtrls();
	}
	private void initCtrls() {
		// The returned values follow the order of the key array: index 0 is uid and index 1 is
		// hashcode.
		String[] spVals = SPHelper.GetValueByKey(BackListActivity.this, new String[]{"uid","hashcode"});
		uid=spVals[0];
		hashcode=spVals[1];
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		lvBacklist = (ListView) findViewById(R.id.lvBacklist);
		
		mainTitle.setTitleText(getString(R.string.set_blacklist));
		mainTitle.hideOther();
		
		// The list loads asynchronously, and lvBacklist has no adapter until onPostExecute, so no
		// row clicks can arrive before data is filled.
		new Myblacklist().execute();
		lvBacklist.setOnItemClickListener(onItemClickListener);	
	}
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes data, the same list the adapter was built on, so the tapped row's
			// usersID becomes the blackuserid of the removal request.
			showDialog(data.get(position).get("usersID").toString());
		}
	};
	public void showDialog(final String ownerID){	
		AlertDialog.Builder builder = new CusAlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("  是否撤销黑名单                                  ");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				removeFromBlacklist(ownerID);
			}
		});
		builder.setNegativeButton("取消",null);
		builder.show();
	}
	private void removeFromBlacklist(String ownerID) {
		// Removal uses opstatus 1 on the defriend endpoint of service 257, while
		// CardDetailActivity sends opstatus 0 there to add someone.
		reqData req = new reqData(
				ResUtil.getServiceUrl(257)+"?type=defriend"+
				"&uid="+uid+"&blackuserid="+ownerID+"&opstatus="+"1"+"&hashcode="+hashcode);
		new AsyncNetRequest(req,new HttpHelper.NetResultCallback() {
			@Override
			public void resultArrived(String status, String result) {	
				// If the reply is not valid JSON or the code is not "succ", nothing happens and
				// the list on screen stays as it was.
				try{
					JSONObject jo=new JSONObject(result);
					if (jo.getString("code").equals("succ")){
						Toast.makeText(BackListActivity.this, 
							"用户已从黑名单移除", Toast.LENGTH_LONG).show();						
						// Reloaded once the removal is done, so the user does not come back.
						new Myblacklist().execute();
					}
				}
				catch(Exception ex){
				}
			}
		}).getResult();
	}
	/**
	 * A new instance is created for every load, because an AsyncTask can be executed only once.
	 */
	class Myblacklist extends AsyncTask<String, Void, Boolean> {	
		// Filled on the background thread; data takes it over in onPostExecute.
		private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		@Override
		protected Boolean doInBackground(String... params) {		
			String url = ResUtil.getServiceUrl(257)+"?type=myblacklist"+
					   "&uid="+uid+"&firstId="+"-1"+"&lastId="+"-1"+"&hashcode="+hashcode;
			try{
				String reqResult=HttpHelper.RequestResult(url);
				JSONObject json = new JSONObject(reqResult);
				if(json.getString("code").equals("succ")){
					JSONArray jarr=json.getJSONArray("result");
					for(int i=0;i<jarr.length();i++){						
						userInfo=new UserInfo(jarr.getJSONObject(i));
						if(userInfo!=null){
							Map<String, Object> row = new HashMap<String, Object>();
							row.put("headPic", userInfo.getUserIconUrl());
							row.put("nickName", userInfo.getNickName());
							row.put("birthday", userInfo.getBirthday());
							row.put("usersID", userInfo.getUserId());
							rows.add(row);
						}
					}	
				}
			}
			catch(Exception ex){
				
			}
			// Returns true even when the request or parsing failed; rows is then empty, so
			// onPostExecute clears the screen to an empty list.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {	
				data.clear();
				data.addAll(rows);
				// Each load builds a new adapter over the same data list instead of notifying the
				// old one.
				adapter=new BackListAdapter(BackListActivity.this,data);
				lvBacklist.setAdapter(adapter);
			}
		}
	}
}
