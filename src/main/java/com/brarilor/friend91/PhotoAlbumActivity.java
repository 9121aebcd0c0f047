/*
 * Shows the user's album in a grid and lets the user add, delete or mark photos as default through
 * server requests. A photoAlbum task posts for one page and turns each result entry into a grid
 * row plus a full-size URL. A tap opens ImageActivity over those URLs, and a long press offers
 * set-default or delete through editUserPhoto. The title action picks a source in
 * PhotoFactoryActivity, and its result is uploaded by addUserPhoto. Each operation opens the
 * shared progressDialog, and a reload on success or the failure path closes it.
 */
package com.brarilor.friend91;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.model.AlbumInfo;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.adapter.AlbumAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.interactive.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends Activity {
	private MainTitle mainTitle;
	private GridView gvBacklist;
	private ProgressDialog progressDialog;
	/**
	 * Not changed in this class, so only the first page of 15 is ever requested.
	 */
	private Integer destpage=1;
	/**
	 * data is replaced on the UI thread when a load succeeds.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Full-size URLs at the same indexes as the rows in data. They are replaced together with
	 * data.
	 */
	private String[] pics;
	/**
	 * Reused for both the photo menu and the source menu.
	 */
	private AlertDialog menuDialog ;

	final public static int CODE_OF_PHOTO = 0;
	/**
	 * Request code for PhotoFactoryActivity, and the only code onActivityResult acts on.
	 */
	final public static int CODE_OF_PIC_SELECTOR = 4;

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The whole pics array is passed with the tapped position. onActivityResult handles
			// only CODE_OF_PIC_SELECTOR, so this code gets no handling.
			startActivityForResult(
					new Intent(PhotoAlbumActivity.this, ImageActivity.class)
							.putExtra("pics", pics).putExtra("pos", position), ContActivity.ACCOUNT_ALBUM_DETAIL_REQUEST_CODE);
		}
	};
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The id comes from the row built during the last load. Returning true consumes the
			// long press, so no click follows.
			ChoiceDate(data.get(pos).get("userPhotoID").toString());
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_OF_PIC_SELECTOR:
				if (data != null) {
					String oriUrl = data.getStringExtra("ori_uri");
					// An empty or missing path starts no upload and shows no dialog.
					if (!StringHelper.isNullOrEmpty(oriUrl)) {
						progressDialog = ProgressDialog.show(PhotoAlbumActivity.this,
								 "", "上传中,请稍候...", true, false);
						progressDialog.show();

						// On success the upload chains into a reload, which refreshes the grid and
						// closes the dialog.
						new addUserPhoto().execute(oriUrl);

					}
				}
				break;
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album);
		initCtrls();
	}

	private void initCtrls() {
		mainTitle = (MainTitle) findViewById(R.id.mainTitle);
		gvBacklist = (GridView) findViewById(R.id.gvBacklist);
		mainTitle.setTitleText("相册");
		mainTitle.setNoMap("添加");
		mainTitle.hideBackWord();
		// The first load's onPostExecute closes this dialog on both success and failure.
		progressDialog = ProgressDialog.show(PhotoAlbumActivity.this,
				 "", "请稍候...", true, false);
		progressDialog.show();
		new photoAlbum().execute();

		gvBacklist.setOnItemClickListener(onItemClickListener);
		gvBacklist.setOnItemLongClickListener(onItemLongClickListener);
		// The code passed in is ignored, so the action always opens the source menu.
		mainTitle.setCallback(new MainTitle.IActionListener() {
			
			@Override
			public void onClick(int code) {
				reflashImg();
			}
		});

	}
	/**
	 * Item 0 sends "updateuserphoto" and any other item sends "deleteuserphoto" for the
	 * long-pressed photo.
	 */
	public void ChoiceDate(final String userPhotoId) {
		final CharSequence[] items = { "设置为默认图片", "删除图片" };

		menuDialog = new CusAlertDialog.Builder(PhotoAlbumActivity.this)
				.setTitle("相册设置").setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which ==0) {
							editUserPhoto("updateuserphoto",userPhotoId );
						} else {
							editUserPhoto("deleteuserphoto",userPhotoId );
						}
					}
				}).create();
		menuDialog.show();
	}
	/**
	 * The reload runs only when the reply code is "succ"; otherwise the wait dialog is closed here.
	 */
	private void editUserPhoto(String type, String userPhotoId) {
		progressDialog = ProgressDialog.show(PhotoAlbumActivity.this,
				"", "请稍候...", true, false);
		progressDialog.show();
		// The common parameters from ResUtil plus the target id, posted to the URL ResUtil builds
		// from 262 and the action name.
		Map<String, String> map = ResUtil.getParams(this);
		map.put("userphotoid", userPhotoId);
		reqData req = new reqData(ResUtil.getReqUrl(
				262, type), null,
				map);	
		new AsyncNetRequest(req, new HttpHelper.NetResultCallback() {

			  @Override
			          public void resultArrived(String flag, String info) {
				     try {
					 // A reply that is not JSON or has no "code" falls through to the dismiss
					 // below, the same as a non-"succ" code.
					 JSONObject jsonObject = new JSONObject(info);  		      
					 if (jsonObject.getString("code").equals("succ")) {
						 new photoAlbum().execute();
						 return;
					 } 
				     } catch (Exception e) {}
				     // 操作失败时关闭等待框
				     if (progressDialog != null)
					     progressDialog.dismiss();

			  }

		     }).getResult();

	}
	/**
	 * Item index 0 starts PhotoFactoryActivity with mode 0 and index 1 with mode 1. noCrop is true
	 * in both, and both results return under CODE_OF_PIC_SELECTOR.
	 */
	public void reflashImg() {
		final CharSequence[] items = { getString(R.string.photo),
				getString(R.string.camera) };

		menuDialog = new CusAlertDialog.Builder(PhotoAlbumActivity.this)
				.setTitle(getString(R.string.change_img_source)).setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which ==0) {
							startActivityForResult(new Intent(PhotoAlbumActivity.this,
									PhotoFactoryActivity.class).putExtra("mode", 0).putExtra("noCrop", true),
									CODE_OF_PIC_SELECTOR);
						} else {

							startActivityForResult(new Intent(PhotoAlbumActivity.this,
									PhotoFactoryActivity.class).putExtra("mode", 1).putExtra("noCrop", true),
									CODE_OF_PIC_SELECTOR);

						}
					}
				}).create();
		menuDialog.show();
	
	}
	/**
	 * Takes the picked file path, scales it within 720 by 1280, re-encodes it as JPEG, and posts
	 * it to "adduserphoto". Returns true only on a "succ" reply, otherwise null.
	 */
	class addUserPhoto extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Map<String, String> map = ResUtil.getParams(PhotoAlbumActivity.this);
			map.put("title", "");
			map.put("summary", "");
			try {
				Map<String, File> files = new HashMap<String, File>();

				String photoOriUrl = params[0];
				Bitmap bm = BitmapUtil.getScaleBitmap(photoOriUrl,
						720, 1280);
				// 生成实际提交的文件

				String lext = photoOriUrl.substring(photoOriUrl
						.lastIndexOf("."));
				File imgFile;
				imgFile = new File(photoOriUrl.replace(lext, "x2" + lext));

				// If the file already exists, createNewFile returns false and the stream below
				// overwrites it.
				imgFile.createNewFile();
				FileOutputStream ostream = new FileOutputStream(
						imgFile);

				// Always JPEG at quality 65, whatever the extension in the file name.
				bm.compress(Bitmap.CompressFormat.JPEG,
						65, ostream);
				ostream.close();

				files.put("big" + lext, imgFile);
				String ret = HttpHelper.post(PhotoAlbumActivity.this,
						ResUtil.getReqUrl(262,
								"adduserphoto"),
						map, files);
				
				JSONObject jsonObject = new JSONObject(ret); 
				if(jsonObject.getString("code").equals("succ")) {
					return true;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Failure yields null, which onPostExecute treats like false.
			return null;
		
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result != null && result) {
				new photoAlbum().execute();
			} else if (progressDialog != null) {
				// 上传失败时关闭等待框
				progressDialog.dismiss();
			}

		}
		

	}


	class photoAlbum extends AsyncTask<String, Void, Boolean> {
		// Filled on the background thread; data and pics take them over in onPostExecute.
		private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		private String[] urls;
		@Override
		protected Boolean doInBackground(String... params) {

			Map<String, String> map = ResUtil.getParams(PhotoAlbumActivity.this);
			// The page number and page size sent with the common parameters.
			map.put("destpage", destpage.toString() );
			map.put("pagesize", "15");
			try {

				String reqResult = HttpHelper.post(PhotoAlbumActivity.this,
						ResUtil.getReqUrl(262,
								"album"),
						map, null);
				JSONObject json = new JSONObject(reqResult); 
				String code = json.getString("code");
				    if(code.equals("succ")) {
				    	JSONArray jarr = json.getJSONArray("result");
				    	// urls has one slot per entry, filled at the same index as the row.
				    	urls = new String[jarr.length()];
						for (int i = 0; i < jarr.length(); i++) {
							AlbumInfo albumInfo = new AlbumInfo(jarr.getJSONObject(i));
							if (albumInfo != null) {
								Map<String, Object> row = new HashMap<String, Object>();
								row.put("url", albumInfo.getUrl());
								row.put("userPhotoID", albumInfo.getUserPhotoID());
								row.put("isDefault", albumInfo.getIsDefault());
								rows.add(row);
								// Dropping "thumbnail_" gives the full-size URL for ImageActivity.
								// For example, ".../thumbnail_a.jpg" becomes ".../a.jpg".
								urls[i] = albumInfo.getUrl().replace("thumbnail_", "");
							}
						}
						return true;
				    }

			} catch (Exception exc) {
			}
			// A non-"succ" code or any exception returns false, so the grid keeps its previous
			// rows.
			return false;
	    
		}

	
		
	     @Override
		protected void onPostExecute(Boolean result) {
			if (result != null && result) {
				// data is refilled in place and a new adapter is set on each successful load.
				data.clear();
				data.addAll(rows);
				pics = urls;
				AlbumAdapter albumAdapter = new AlbumAdapter(PhotoAlbumActivity.this, data);
				gvBacklist.setAdapter(albumAdapter);
			} 
			// The dialog closes whether or not the load succeeded.
			if(progressDialog!=null)progressDialog.dismiss();

		}
	}

	 
}
