/*
 * Lists the cards the user has collected. onCreate binds the title and list, then calls initData.
 * initData posts a cardholder request on service 261 with the common ResUtil parameters and, on a
 * "succ" code, refills list and sets a new CardHolderAdapter over it. Tapping an entry opens
 * CardDetailActivity for that card's owner. Any RESULT_OK that comes back, for example after a
 * blacklist, runs initData again.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarilor.friend91.model.CardholderInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.adapter.CardHolderAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名片夹
 */
public class CardHolderActivity extends Activity {
	
	private MainTitle mainTitle;
	private ListView lvCardholder;
	private List<CardholderInfo> list = new ArrayList<CardholderInfo>();
	private CardHolderAdapter adapter;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is not filtered by requestCode, so RESULT_OK from any started activity
		// triggers a reload.
		if(resultCode==RESULT_OK){
			initData();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 载入无标题下的布局
		setContentView(R.layout.cardholder);
		iniView();
		initData();
	}

	private void iniView() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		lvCardholder = (ListView) findViewById(R.id.lvCardholder);	
		
		mainTitle.setTitleText(getString(R.string.cardholder));
		mainTitle.hideOther();
		
		lvCardholder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CardHolderActivity.this,
						CardDetailActivity.class);
				// CardDetailActivity reads carduid with getIntExtra, so the owner id is sent as an
				// int. Without it, the detail screen falls back to -1 and loads nothing.
				intent.putExtra("carduid", Integer.valueOf(list.get(position).getOwnerID()));
				startActivityForResult(intent, ContActivity.CARD_HOLDER_DETAIL_REQUEST_CODE);
			}
		});
	}
	private void initData() {
		Map<String, String> map = ResUtil.getParams(CardHolderActivity.this);
		reqData req = new reqData(ResUtil.getReqUrl(261,
			  "cardholder"), null, map);
		new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {
			
			@Override
			public void resultArrived(String status, String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// On a non-"succ" code or a parse failure, the previous list and adapter stay
					// on screen.
					if (jsonObject.get("code").toString().equals("succ")) {
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						// The list is cleared before refilling so that reloads after RESULT_OK do
						// not duplicate entries.
						list.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(new CardholderInfo(jsonArray.getJSONObject(i)));
						}
						adapter = new CardHolderAdapter(CardHolderActivity.this, list);
						lvCardholder.setAdapter(adapter);
					
					}
				} catch (Exception e) {
				}
			}
		}).getResult();
	}
}
