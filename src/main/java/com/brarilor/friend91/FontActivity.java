/*
 * Lists downloadable fonts and lets the user pick one. fontListLoader fetches the list and turns
 * each entry into a row map with name, download name, id and an isDown flag. isDown is "1" when
 * the entry matches the name saved under "fontCache". The task then hands dataList to a
 * FontAdapter. Tapping a row starts fontDownloadTask with that row's fontDownUrl, which reuses a
 * file already in the image cache or downloads it there, then marks only that row as downloaded
 * and saves its name under "fontCache".
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brarilor.friend91.model.FontInfo;
import com.brarilor.friend91.net.BbSite;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageCache;
import com.brarilor.friend91.ui.adapter.FontAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class FontActivity extends Activity {
	private MainTitle mainTitle;
	private ListView lvBacklist;

	/**
	 * Shared by both tasks and the adapter: fontListLoader adds the rows and updateCache rewrites
	 * their isDown flags.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private FontAdapter adapter;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.backlist);
		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		lvBacklist = (ListView) findViewById(R.id.lvBacklist);

		mainTitle.setTitleText(getString(R.string.set_typeface));
		mainTitle.hideOther();

		new fontListLoader().execute();

		lvBacklist.setOnItemClickListener(onItemClickListener);
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// Not cancelable, so no other row can be tapped until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(FontActivity.this, "", "字体下载中,请稍候...", true, false);
			progressDialog.show();
			new fontDownloadTask().execute(dataList.get(pos).get("fontDownUrl"));
		}
	};

	class fontDownloadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			if (params == null || params.length <= 0 || StringHelper.isNullOrEmpty(params[0])) {
				return false;
			}

			try {
				// The font file lives at the image cache path for its name, so an existing file
				// skips the download and only switches the selection.
				File fontFile = new File(ImageCache.getCacheUri(params[0]));
				if (fontFile.exists()) {
					return this.updateCache(params[0]);
				}
				BbSite bs = new BbSite();
				HttpEntity httpEntity = bs
						.getHttpEntity(ResUtil.getReqUrl("/Files/font/" + params[0]));

				InputStream in = httpEntity.getContent();
				FileOutputStream ostream = new FileOutputStream(ImageCache.getCacheUri(params[0]));
				int bufferSize = 1024;
				byte[] data = new byte[bufferSize];
				int count = -1;
				// Becomes true after the first chunk is written. An empty body therefore returns
				// null, which is shown as a failure, and its empty file is removed.
				boolean isSucc = false;
				while ((count = in.read(data, 0, bufferSize)) != -1) {
					ostream.write(data, 0, count);
					if (!isSucc)
						isSucc = true;
				}
				in.close();
				ostream.close();
				if (isSucc) {
					return this.updateCache(params[0]);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A failed or empty download leaves no file behind, so the next tap downloads again.
			new File(ImageCache.getCacheUri(params[0])).delete();
			return null;
		}

		/**
		 * For example, with rows a.ttf and b.ttf and cacheName b.ttf, a gets isDown "0" and b gets
		 * "1". It always returns true, so the caller can return it as the task result.
		 */
		private boolean updateCache(String cacheName) {
			// update model cache info
			for (Map<String, String> map : dataList) {
				map.put("isDown", map.get("fontDownUrl").equals(cacheName) ? "1" : "0");
			}
			Editor editor = SPHelper.GetEdit(FontActivity.this);
			editor.putString("fontCache", cacheName).commit();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			// null comes from a failed or empty download, false from a missing name; both show the
			// toast.
			if (ret == null || !ret) {
				Toast.makeText(FontActivity.this, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
			} else {
				adapter.notifyDataSetChanged();
			}
			progressDialog.dismiss();
		}
	}

	class fontListLoader extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {

			Map<String, String> map = ResUtil.getParams(FontActivity.this);

			try {
				String reqResult = HttpHelper.post(FontActivity.this,
						ResUtil.getReqUrl(262, "fontlist"), map, null);
				JSONObject json = new JSONObject(reqResult);
				// Any other code leaves dataList empty.
				if (json.getString("code").equals("succ")) {
					String fontCache = SPHelper.GetValueByKey(FontActivity.this, "fontCache");

					JSONArray jarr = json.getJSONArray("result");
					for (int i = 0; i < jarr.length(); i++) {
						FontInfo fontInfo = new FontInfo(jarr.getJSONObject(i));
						if (fontInfo == null) {
							continue;
						}
						Map<String, String> row = new HashMap<String, String>();
						row.put("fontName", fontInfo.getFontName());
						// Marks the entry already saved as the chosen font, so the list shows it
						// as downloaded on open.
						row.put("isDown", fontInfo.getFontDownUrl().equals(fontCache) ? "1" : "0");
						row.put("fontDownUrl", fontInfo.getFontDownUrl());
						row.put("userFontRetionID", fontInfo.getUserFontRetionID());
						dataList.add(row);
					}

				}
			} catch (Exception e) {
			}

			// Returns true even when the request or parsing threw, so the adapter is always set
			// and an error shows as an empty or partial list.
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				adapter = new FontAdapter(FontActivity.this, dataList);
				lvBacklist.setAdapter(adapter);
			}
		}

	}

}
