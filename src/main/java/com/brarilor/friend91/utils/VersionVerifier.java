/*
 * Checks a server for a newer build, offers it, downloads the package and opens the system
 * installer. checkUpgrade starts an AsyncTask whose background step asks the server and compares
 * the reply with the installed versionCode. Its UI-thread step then opens the update dialog or,
 * when a hint was requested, a "latest version" notice. Accepting the dialog creates pBar, and a
 * plain thread writes the file into the app's files folder. That thread posts back through the
 * Handler to close the progress and launch the installer, so pBar must exist before downFile runs.
 */
package com.brarilor.friend91.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.model.VersionInfo;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.ui.VersionDialog;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.interactive.DPIUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionVerifier {
	
	private static final String TAG = "friend91.Version"; 
    private static final String PACKAGE_TAG = "com.brarilor.friend91";
    private static final String UPDATE_SAVENAME = "Friend91.apk";
    private ProgressDialog pBar;
    private Context context;
    /**
     * Bound to the looper of the thread that builds this object, so down and downFailed run their
     * dialog and toast work there.
     */
    private Handler handler = new Handler(); 
    private Upgradecallback callback;
    private VersionInfo info;
    private VersionDialog dialog;
    
	/**
	 * 获取本地软件版本号
	 */
    public String getVerCode() {
    	// Stays -1 if the package lookup fails, so the caller gets the string "-1".
    	int verCode = -1;
        try {
                // Looks up the fixed PACKAGE_TAG name, not context.getPackageName().
                verCode = context.getPackageManager().getPackageInfo(PACKAGE_TAG, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
        }
        return ""+verCode;
    }
    
	/**
	 * 获取本地软件版本号名称
	 */
    public String getVerName() {
    	String verName = "";
        try {
        	verName = context.getPackageManager().getPackageInfo(PACKAGE_TAG, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, e.getMessage());
        }
        // Also stores the name in shared preferences under "version_name"; commit writes
        // synchronously.
        SPHelper.GetEdit(context).putString("version_name",verName).commit();
        return verName;
    }
    
    public interface Upgradecallback{
    	void showNotice(String[] noticeStr);
    	void showAds(String[] showAdsStr);
    	void doUpdate(String[] updateStr);
    }
    
    public VersionVerifier(Context context,Upgradecallback callback){
    	this.context = context;
    	this.callback = callback;
    }
	
    /**
     * 检查版本更新
     */
    public void checkUpgrade(boolean isShowHint){
    	// The flag reaches doInBackground as params[0]. Only its true or false value decides
    	// whether a "no update" notice appears.
    	new versionCheckTask().execute(isShowHint);
    }
    
	/**
	 * 版本检测
	 * @return 返回[name,version,minversion,url,intro]，无需更新时为空数组
	 */
	class versionCheckTask extends AsyncTask<Boolean, Map<String,String[]>, String[]>{
		
		Boolean isShowHint = true;
		
		protected String[] doInBackground(Boolean... params) {
			String[] paramsInfo = null;
			// A null result makes onPostExecute do nothing.
			if(params==null || params.length<1 || params[0]==null){
				return null;
			}
			
			isShowHint = params[0]; 
			try {
				// The reply is JSON whose "code" must be "succ", with the version data under
				// "result".
				String ret = HttpHelper.post(ResUtil.getReqUrl(257,"getappver"), ResUtil.encryParams(ResUtil.getParams()), null);
				JSONObject jobj = new JSONObject(ret);
				String status = jobj.getString("code");
			
				if(status.equals("succ")){
					info = new VersionInfo(jobj.getJSONObject("result"));
					paramsInfo =new String[]{
							info.getName(),
							info.getVersion(),
							info.getMinversion(),
							info.getUrl(),
							info.getIntro()
					};
					// An update is offered only when the server version differs from the installed
					// code and minversion is higher than it. With installed 5 and server version
					// 6, minversion 6 returns the array, while minversion 5 returns an empty one.
					if((!info.getVersion().equals(getVerCode()))
							&&Integer.valueOf(info.getMinversion())
							>Integer.valueOf(getVerCode())){
						return paramsInfo;
					}else{
						// An empty array means "no update", which is kept apart from null, meaning
						// failure.
						return new String[]{};
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Also reached when "code" is anything but "succ".
			return null;
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			if(result != null ){
				if(result.length>0){
					// The array order is [name, version, minversion, url, intro], so the version
					// goes to vcode and the name to vname.
					doNewVersionUpdate(result[1],result[0],result[3],result[4]);
					if(callback!=null){
						callback.doUpdate(result);
					}
				}else{
					// Silent checks pass false and show nothing when up to date.
					if(isShowHint){
						notNewVersionShow();
					}
				}
			}
		}
	}
    
	/**
	 * 没有新版本时的界面显示
	 */
	private void notNewVersionShow() {
		// Calling getVerName here also stores the name in preferences.
		String verName = getVerName();
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append("\n已是最新版，无需更新!");
		AlertDialog.Builder builder = new CusAlertDialog.Builder(context);
		builder.setTitle("更新提示");
		builder.setMessage(sb.toString());
		builder.setNegativeButton("确定", null);
		AlertDialog dialog = builder.create();
		dialog.show();
		
		//宽度为屏幕的0.85，高度为屏幕的0.45
		dialog.getWindow().setLayout((int)(DPIUtil.getWidth()* 0.85), (int)(DPIUtil.getHeight() * 0.45));
	}

	private void doNewVersionUpdate(String vcode,String vname,
			final String newUrl,String vintro){
    	//显示版本更新对话框
    	dialog = new VersionDialog(context, vname, vintro, new VersionDialog.UpgradeCallback() {
			
			@Override
			public void doUpgrade() {
				// downFile calls pBar.show(), so pBar must be built before it runs.
				pBar = new ProgressDialog(context);
				pBar.setTitle("正在下载");
				pBar.setMessage("请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.dismiss();
				downFile(newUrl);
			}
			
			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
    }
	
    private void downFile(final String url) {
		// Runs on the caller's thread; the network work happens on the new thread below.
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// The app's own folder: no other app can replace the package before it is
						// installed; the installer may read it.
						File file = new File(
								context.getFilesDir(),
								UPDATE_SAVENAME);
						fileOutputStream = new FileOutputStream(file);
						file.setReadable(true, false);
						byte[] buffer = new byte[1024];
						int count;
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						while ((count = is.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, count);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Called from the worker thread; down only posts work to the Handler.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Both failure types take the same path: close the progress and show a toast.
					downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					downFailed();
				}
			}
		}.start();
	}

    void down() {

		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				// The progress closes before the installer opens.
				update();
			}
		});
	}

    void downFailed() {

		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

    void update() {
		// Hands the saved file, tagged with the package-archive MIME type, to whatever activity
		// handles that type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(
						context.getFilesDir(),
						UPDATE_SAVENAME)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	

}
