/*
 * Fetches the recent-message list from the server and shows it in a ListView; tapping a row opens
 * a chat or a per-type detail screen. loadDataTask parses rows off the UI thread, then on the UI
 * thread copies them into dataList and, 350 ms later, binds a fresh MsgPortalAdapter over that
 * list. The item click listener, attached 600 ms after the view is built, reads the tapped row
 * from the same dataList, so positions line up with the adapter's rows. initData reruns the load
 * for callers outside the fragment.
 */
package com.brarilor.friend91.fg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarilor.friend91.ChatActivity;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.MsgPortalDetailActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.MsgPortal;
import com.brarilor.friend91.model.PushMessageData;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.adapter.MsgPortalAdapter;
import com.brarilor.friend91.utils.ResUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
	private ListView lvMsg;
	private MsgPortalAdapter adapter;
	/**
	 * Shared by the adapter and the click listener. It is refilled in place rather than
	 * reassigned, so an existing adapter keeps seeing the current rows.
	 */
	private List<MsgPortal> dataList = new ArrayList<MsgPortal>();
	
	/**
	 * Runs the delayed UI steps; new Handler() binds to the looper of the thread that creates the
	 * fragment.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.msg_portal, container, false);
		lvMsg = (ListView) v.findViewById(R.id.lvListRecent);
		// msg_portal's own title bar serves MsgPortalActivity; inside ContActivity the activity's
		// title bar is shown instead.
		v.findViewById(R.id.mainTitle).setVisibility(View.GONE);
		// Rows appear only after this task's onPostExecute plus the 350 ms adapter delay.
		new loadDataTask().execute();
		// Until this 600 ms delay passes, taps on rows do nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (lvMsg!=null) {
					lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// position indexes dataList directly; no header views are added to
							// this list here.
							MsgPortal msg = dataList.get(position);
							// Type "0" opens a chat with the sender. Other types are compared with
							// the ordinal strings of three PushMessageType values, and a type
							// matching none of them opens nothing.
							if (msg.getMsgType().equals("0")) {
								Intent intent = new Intent(getActivity(),ChatActivity.class);
								intent.putExtra("receiverId", msg.getSenderId());
								// Started on the activity, so the result goes to the activity's
								// onActivityResult with MSG_CHAT_REQUEST_CODE, not to this
								// fragment.
								getActivity().startActivityForResult(intent, ContActivity.MSG_CHAT_REQUEST_CODE);
							}else {
								if (msg.getMsgType().equals(PushMessageData.PushMessageType.Radar.ordinal()+"")) {
									// Each detail screen gets the type ordinal as an int extra
									// plus its own title string.
									Intent intent = new Intent(getActivity(),MsgPortalDetailActivity.class);
									intent.putExtra("msgtype", PushMessageData.PushMessageType.Radar.ordinal());
									intent.putExtra("title", "缘分雷达消息");
									getActivity().startActivityForResult(intent, ContActivity.MSG_PORTAL_DETAIL_REQUEST_CODE);
								}else if (msg.getMsgType().equals(PushMessageData.PushMessageType.Sight.ordinal()+"")) {
									Intent intent = new Intent(getActivity(),MsgPortalDetailActivity.class);
									intent.putExtra("msgtype", PushMessageData.PushMessageType.Sight.ordinal());
									intent.putExtra("title", "一见钟情消息");
									getActivity().startActivityForResult(intent, ContActivity.MSG_PORTAL_DETAIL_REQUEST_CODE);
								}else if (msg.getMsgType().equals(PushMessageData.PushMessageType.Comments.ordinal()+"")) {
									Intent intent = new Intent(getActivity(),MsgPortalDetailActivity.class);
									intent.putExtra("msgtype", PushMessageData.PushMessageType.Comments.ordinal());
									intent.putExtra("title", "星语");
									getActivity().startActivityForResult(intent, ContActivity.MSG_PORTAL_DETAIL_REQUEST_CODE);
								}
							}
						}
					});
				}
			}
		}, 600);
		return v;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void initData(){
		new loadDataTask().execute();
	}
	
	class loadDataTask extends AsyncTask<Void, Integer, Boolean>{
		// Filled in the background; dataList takes these rows on the UI thread.
		List<MsgPortal> rows = new ArrayList<MsgPortal>();

		@Override
		protected Boolean doInBackground(Void... params) {
			// Returns TRUE when the code is succ, even for an empty array. Returns null on other
			// codes or on IO or JSON errors, and in that case dataList is left untouched.
			Boolean result=null;
			Map<String, String> map = ResUtil.getParams(getActivity());
			try {
				String out = HttpHelper.post(getActivity(), ResUtil.getReqUrl(261, "listrecent"), map, null);
				JSONObject jo = new JSONObject(out);
				if (jo.getString("code").equals("succ")) {
					JSONArray jsonArray = jo.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						rows.add(new MsgPortal(jsonArray.getJSONObject(i)));
					}
					result=true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result!=null && result) {
				dataList.clear();
				dataList.addAll(rows);
				// On a reload the current adapter is refreshed at once; the 350 ms step below
				// still builds and sets a new adapter, and on the first load that step is the only
				// binding.
				if (adapter!=null)
					adapter.notifyDataSetChanged();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (lvMsg!=null) {
							// Assigning adapter here is what gives the notifyDataSetChanged call
							// above an adapter from the second load on.
							adapter = new MsgPortalAdapter(getActivity(),dataList);
							lvMsg.setAdapter(adapter);
						}
					}
				}, 350);
			}
		}
	}
}
