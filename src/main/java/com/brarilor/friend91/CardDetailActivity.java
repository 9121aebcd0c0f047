/*
 * Shows another user's card and a menu of actions on it. initCtrls shows a progress dialog, binds
 * the views and starts cardLoadTask with the launching intent. The task reads carduid, posts a
 * carddetail request, and stores the parsed SnsUser in user. onPostExecute then fills in the text,
 * tags and album thumbnails. The title menu button works only once user is set; it opens
 * showMoreDialog, whose entries start ChatActivity, start RemarkActivity through Jump, or call
 * addToBlacklist. A successful blacklist closes this screen with RESULT_OK.
 */
package com.brarilor.friend91;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.draberia.ScaleView.ui.DPIUtil;
import com.brarilor.friend91.model.SnsUser;
import com.brarilor.friend91.net.AsyncNetRequest;
import com.brarilor.friend91.net.CircleImageLoaderHandler;
import com.brarilor.friend91.net.HttpHelper;
import com.brarilor.friend91.net.ImageLoader;
import com.brarilor.friend91.net.reqData;
import com.brarilor.friend91.ui.MoreColumnView;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.data.SPHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名片详情
 */
@SuppressLint("SimpleDateFormat")
public class CardDetailActivity extends Activity {

	private ImageView imgSex,imgAlbumOne,imgAlbumTwo,imgAlbumThree,ivPortrait;
	private TextView txtName,txtAddress,txtDate,txtIntroduction,tvLabelOne,tvLabelTwo,tvLabelThree,txtHometown;
	private MainTitle mainTitle;
	private ProgressDialog progressDialog;
	private LinearLayout llAlbum, llLabel;	
	private Integer toUID;
	private PopupWindow win;
	private SnsUser user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 载入无标题下的布局
		setContentView(R.layout.carddetail_new);
		initCtrls();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reload reuses getIntent(), so it requests the same carduid again.
		if (resultCode == RESULT_OK) // e.g. collected: reload the card
			new cardLoadTask().execute(getIntent());
	}
	
	private void initCtrls() {
		// The last argument makes the dialog cancelable. It is dismissed only when the card
		// request succeeds; on failure it stays until the user cancels it.
		progressDialog = ProgressDialog.show(CardDetailActivity.this, "",
				getString(R.string.remark_add_date), true, true);
		progressDialog.show();
		
		ivPortrait = (ImageView)findViewById(R.id.ivPortrait);
		imgAlbumOne = (ImageView)findViewById(R.id.imgAlbumOne);
		imgAlbumTwo = (ImageView)findViewById(R.id.imgAlbumTwo);
		imgAlbumThree = (ImageView)findViewById(R.id.imgAlbumThree);
		imgSex = (ImageView)findViewById(R.id.imgSex);
		txtName = (TextView)findViewById(R.id.txtName);
		txtAddress = (TextView)findViewById(R.id.txtAddress);
		txtDate = (TextView)findViewById(R.id.txtDate);
		txtIntroduction = (TextView)findViewById(R.id.txtIntroduction);
		tvLabelOne = (TextView)findViewById(R.id.tvLabelOne);
		tvLabelTwo = (TextView)findViewById(R.id.tvLabelTwo);
		tvLabelThree = (TextView)findViewById(R.id.tvLabelThree);
		txtHometown = (TextView)findViewById(R.id.txtHometown);
		mainTitle = (MainTitle)findViewById(R.id.mainTitle);
		llLabel = (LinearLayout)findViewById(R.id.llLabel);
		llAlbum = (LinearLayout)findViewById(R.id.llAlbum);
		
		// The task starts before the title callback is set, but user stays null until the task
		// returns, so the menu guard covers that gap.
		new cardLoadTask().execute(getIntent());
		mainTitle.hideBackWord();
		mainTitle.setTitleText(getString(R.string.card)); 
		mainTitle.showMenu(R.drawable.icon_card_menu);
		mainTitle.setCallback(new MainTitle.IActionListener(){
			@Override
			public void onClick(int code) {
				// 名片尚未加载成功
				if (user == null) {
					return;
				}
				// The collect and blacklist flags are read from the most recently loaded user, so
				// they reflect the last successful load.
				showMoreDialog(
						SPHelper.GetValueByKey(CardDetailActivity.this, "uid"), 
						String.valueOf(toUID), user.getIsAddCard(), user.getIsAddBlackList());
			}});
	}
	
	public void showMoreDialog(final String selfUid, final String ownerID, 
			final String isAddCard, final String isAddBlackList){
		// Insertion order fixes the pos values clickItem receives: 0 chat, 1 collect card, 2 note,
		// 3 blacklist, 4 report.
		LinkedHashMap<String, Integer> items = new LinkedHashMap<String, Integer>();
		items.put(getResources().getString(R.string.chat), R.drawable.icon_praise_grey);
		items.put(getResources().getString(R.string.collection_card), R.drawable.icon_praise_grey);
		items.put(getResources().getString(R.string.note), R.drawable.icon_praise_grey);
		items.put(getResources().getString(R.string.blacklist), R.drawable.icon_praise_grey);
		items.put(getResources().getString(R.string.report), R.drawable.icon_praise_grey);
		MoreColumnView columnView = new MoreColumnView(this, items,
				new MoreColumnView.ITieColumnAction() {
					@Override
					public void clickItem(int pos) {
						if (pos == 0){			
							Intent intent = new Intent(CardDetailActivity.this,
									ChatActivity.class);
							intent.putExtra("receiverId", ownerID);
							startActivityForResult(intent, ContActivity.MSG_CHAT_REQUEST_CODE);
						}else if (pos == 1){
							// "1" means the card is already collected. The note entry below
							// instead requires collection and refuses when the flag is "0".
							if(isAddCard.equals("1")){
								Toast.makeText(CardDetailActivity.this, "名片已收藏", Toast.LENGTH_LONG).show();
							}else{
								Jump(ownerID, "0"); //点击状态的标注 0 为收藏
							}
						}else if (pos == 2){
							if(isAddCard.equals("0")){
								Toast.makeText(CardDetailActivity.this, "请先收藏名片", Toast.LENGTH_LONG).show();
							}else{ 
								Jump(ownerID, "1"); //点击状态的标注 1 为注解
							}
						}
						else if (pos == 3){
							if(isAddBlackList.equals("1")){
								Toast.makeText(CardDetailActivity.this, "该用户已被拉入黑名单", Toast.LENGTH_LONG).show();
							}else{
								addToBlacklist(ownerID);	
							}
						}
						else if (pos == 4){
							Jump(ownerID, "3");//点击状态的标注  3为举报
						}
						// The popup is dismissed after every choice, including the branches that
						// only show a toast.
						win.dismiss();
					}
				}, MoreColumnView.WhiteMode());
		win = new PopupWindow(columnView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		win.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_card_popupview_bg));
		win.setOutsideTouchable(true);
		// Drops the popup below the title text, shifted right by half the screen width and down by
		// 9 dp converted to pixels.
		win.showAsDropDown(mainTitle.getTxtTitle(),DPIUtil.getWidth()/2,DPIUtil.dip2px(9.0f));
	}
	/**
	 * Uses request code 0. A RESULT_OK from RemarkActivity triggers the reload in
	 * onActivityResult.
	 */
	private void Jump(String ownerID, String pos) {
		Intent intent = new Intent(CardDetailActivity.this, RemarkActivity.class);
		intent.putExtra("carduid", ownerID);
		intent.putExtra("pos", pos);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Posts the common ResUtil parameters plus blackuserid and opstatus 0 to the defriend endpoint
	 * of service 257. On "succ" it sets RESULT_OK and finishes, and CardHolderActivity reloads its
	 * list when it receives that result.
	 */
	private void addToBlacklist(String ownerID) {
		Map<String, String> map = ResUtil.getParams(this);
		map.put("blackuserid", ownerID);
		map.put("opstatus", "0");
		reqData req = new reqData(ResUtil.getReqUrl(257,
				  "defriend"), null, map);
			
		new AsyncNetRequest(req,new HttpHelper.NetResultCallback() {
			@Override
			public void resultArrived(String status, String result) {
				try{
					JSONObject jo=new JSONObject(result);
					if (jo.getString("code").equals("succ")){
						Toast.makeText(CardDetailActivity.this, "用户已被拉黑", Toast.LENGTH_LONG).show();	
						Intent intent = new Intent(CardDetailActivity.this,CardHolderActivity.class);
						setResult(RESULT_OK,intent);
						finish();
					}
				}
				catch(Exception ex){
				}
			}
		}).getResult();
	}
	/**
	 * The result is returned to onPostExecute and also kept in the user field, which the title
	 * menu handler reads.
	 */
	class cardLoadTask extends AsyncTask<Intent, Void, SnsUser> {
		@Override
		protected SnsUser doInBackground(Intent... params) {
			if(params!=null && params.length>=1 && params[0]!=null){
				// A missing extra gives -1. Only positive ids send a request; otherwise the task
				// returns null and nothing is rendered.
				toUID = params[0].getIntExtra("carduid", -1);
				if(toUID > 0)
				{
					Map<String, String> map = ResUtil.getParams(CardDetailActivity.this);
					map.put("carduid", String.valueOf(toUID));
					String ret = "";
					try {
						ret = HttpHelper.post(CardDetailActivity.this, 
								ResUtil.getReqUrl(261,
								"carddetail"), map,null);
						
						JSONObject jo=new JSONObject(ret);
						if(jo.getString("code").equals("succ")){
							// user is assigned here on the background thread, before the result is
							// handed to onPostExecute.
							user = new SnsUser(jo.getJSONObject("result"));
							progressDialog.dismiss();
							return user;
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(SnsUser result) {
			// Renders only when a user with a positive id came back. Each constellation string
			// must be at least two characters, since substring(0,2) throws otherwise. An iSex of
			// "0" (seeking women) selects the male icon.
			if (result!=null && result.getUsersID()>0) {
				// A birthday that fails to parse is only logged, and the rest of the card still
				// renders.
				try{
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					Calendar calendar=Calendar.getInstance();
					calendar.setTime(sdf.parse(ResUtil.getCurTime(result.getBirthday(), "yyyy-MM-dd hh:ss", "yyyy-MM-dd")));
				}
				catch(ParseException e){
					e.printStackTrace();
				}
				//头像
				ImageLoader.start(result.getHeadPic(),new CircleImageLoaderHandler(ivPortrait));
				//姓名
				txtName.setText(result.getNickName());
				//地址
				txtAddress.setText(StringHelper.isNullOrEmpty(result.getNowAddress())?
						   "地址未知":result.getNowAddress());
				//日期
				txtDate.setText(result.getBirthday()+" "+
								  "太阳"+result.getConstellation().substring(0,2)+" "+ 
								  "月亮"+result.getMoonConstellation().substring(0,2)+" "+ 
								  "上升"+result.getUpConstellation().substring(0,2));	
				
				//家乡
				txtHometown.setText("家乡: "+result.getHometown());
				//签名
				txtIntroduction.setText(StringHelper.isNullOrEmpty(result.getSigstatus())?
						   "TA什么都没留下哦~":result.getSigstatus());
				//性别
				Drawable drawableSex = getResources().getDrawable(getIsSex(
						result.getGender().equals("1")));
				imgSex.setImageDrawable(drawableSex);
				
				//标签
				String[] tags=result.getTagList();
				// At most three tags are shown and the rest are ignored. llLabel is made visible
				// only when there is at least one tag; otherwise it keeps its layout state.
				if(tags.length>0){
					tvLabelOne.setVisibility(View.VISIBLE);
					tvLabelOne.setText(tags[0]);
					llLabel.setVisibility(View.VISIBLE);
					setTagWidth(tvLabelOne);
				}
				else{
					tvLabelOne.setVisibility(View.GONE);
				}
				if(tags.length>1){
					tvLabelTwo.setVisibility(View.VISIBLE);
					tvLabelTwo.setText(tags[1]);
					setTagWidth(tvLabelTwo);
				}
				else{
					tvLabelTwo.setVisibility(View.GONE);
				}
				if(tags.length>2){
					tvLabelThree.setVisibility(View.VISIBLE);
					tvLabelThree.setText(tags[2]);
					setTagWidth(tvLabelThree);
				}
				else{
					tvLabelThree.setVisibility(View.GONE);
				}
				
				//相册
				final String[] pics=result.getPhotoList();
				// Only three thumbnails are shown, but tapping the album strip passes the whole
				// pics array to ImageActivity.
				if(pics.length>0){
					imgAlbumOne.setVisibility(View.VISIBLE);
					ImageLoader.start(pics[0],imgAlbumOne);
					llAlbum.setVisibility(View.VISIBLE);
					llAlbum.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivityForResult(new Intent(CardDetailActivity.this,ImageActivity.class)
								.putExtra("pics", pics), ContActivity.ACCOUNT_ALBUM_DETAIL_REQUEST_CODE);
						}
					});
					setPicWidth(imgAlbumOne);
				}
				else{
					imgAlbumOne.setVisibility(View.GONE);
				}
				if(pics.length>1){
					imgAlbumTwo.setVisibility(View.VISIBLE);
					ImageLoader.start(pics[1],imgAlbumTwo);
					setPicWidth(imgAlbumTwo);
				}
				else{
					imgAlbumTwo.setVisibility(View.GONE);
				}
				if(pics.length>2){
					imgAlbumThree.setVisibility(View.VISIBLE);
					ImageLoader.start(pics[2],imgAlbumThree);
					setPicWidth(imgAlbumThree);
				}
				else{
					imgAlbumThree.setVisibility(View.GONE);
				}
			}
		}
	}
	 void setPicWidth(ImageView imgView){
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)imgView.getLayoutParams(); 
		// The width is set to 28% of the screen width; on a 1080 px screen that is 302 px after
		// truncating 302.4.
		lp.width=(int)(DPIUtil.getWidth()*0.28f);
	}
	 void setTagWidth(TextView textView){
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)textView.getLayoutParams(); 
		// The width is set to 22% of the screen width; on a 1080 px screen that is 237 px after
		// truncating 237.6.
		lp.width=(int)(DPIUtil.getWidth()*0.22f);
	}
	 int getIsSex(boolean isMale){
		 return isMale?R.drawable.icon_male:R.drawable.icon_female;
	 }
}
