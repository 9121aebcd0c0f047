/*
 * Hosts a five-page tab screen in which a ViewPager of fragments and a RadioGroup of tab buttons
 * stay in step, and a MainTitle bar changes its text and action icon for each page. Tapping a tab
 * moves the pager, and every page change comes back through setDisplayStatus, which checks the
 * matching button, restyles the title and records curIndex. Screens started from here return
 * through onActivityResult, which switches on the request code and passes the result to the page
 * fragment found by its pager tag. Three broadcast receivers registered during onCreate feed push,
 * auth and share events into the same flow, and onDestroy unregisters them.
 */
package com.brarilor.friend91;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.draberia.ScaleView.ui.DPIUtil;
import com.brarilor.friend91.fg.AccountFragment;
import com.brarilor.friend91.fg.MessageFragment;
import com.brarilor.friend91.fg.ToolsFragment;
import com.brarilor.friend91.model.FateInfo;
import com.brarilor.friend91.model.PushMessageData;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.ui.adapter.NormalFragmentAdapter;
import com.brarilor.friend91.ui.view.MainTitle;
import com.brarilor.friend91.utils.AppManager;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.VersionVerifier;
import com.brarilor.friend91.utils.data.SPHelper;
import com.brarilor.friend91.utils.service.MsgProcessSignalReceiver;
import com.brarilor.friend91.utils.service.UserAuthReceiver;
import com.brarilor.friend91.utils.service.WXShareReceiver;

import org.json.JSONObject;

/**
 * Page indexes used throughout are 0 mind, 1 disc, 2 pour, 3 msg and 4 account; the same numbers
 * tie together titles, the tab buttons, setDisplayStatus and the fragment tags.
 */
public class ContActivity extends FragmentActivity {
    /**
     * Request codes label each startActivityForResult call so onActivityResult can tell which
     * screen answered. The TOOLS_ group is written in decimal (1793 to 1801) and the rest in hex,
     * so MSG_CHAT_REQUEST_CODE 0x00000402 is 1026 and FIND_OF_REQUEST_CODE 0x00000801 is 2049.
     */
    public static final int TOOLS_OF_LUCK_REQUEST_CODE = 1794;
    public static final int TOOLS_OF_REQUEST_CODE = 1793;
    public static final int TOOLS_OF_FATE_REQUEST_CODE = 1795;
    public static final int TOOLS_QRCODE_REQUEST_CODE = 1796;
    public static final int TOOLS_OF_FATE_RESULT_REQUEST_CODE = 1797;
    public static final int TOOLS_OF_FORTUNE_REQUEST_CODE = 1798;
    public static final int TOOLS_OF_DECIDE_REQUEST_CODE = 1799;
    public static final int TOOLS_OF_SHARE_REQUEST_CODE = 1800;
    public static final int TOOLS_OF_FATE_DETAIL_REQUEST_CODE = 1801;
    
    public static final int CARD_HOLDER_DETAIL_REQUEST_CODE = 1030;
    public static final int MSG_CHAT_REQUEST_CODE = 0x00000402;
    public static final int MSG_PORTAL_DETAIL_REQUEST_CODE = 0x00000403;

    //DISC
    public static final int FIND_OF_DAILYLUCK_REQUEST_CODE = 0x00000802;
    public static final int FIND_OF_RADAR_REQUEST_CODE = 0x00000803;
    public static final int FIND_OF_RADAR_RESULT_REQUEST_CODE = 0x00000804;
    public static final int FIND_OF_SIGHT_REQUEST_CODE = 0x00000805;
    public static final int FIND_OF_ARROW_REQUEST_CODE = 0x00000806;
    public static final int FIND_OF_AROUND_REQUEST_CODE =0x00000806;
    
    public static final int FIND_OF_REQUEST_CODE =0x00000801;
    public static final int SET_OF_NICK_NAME_CODE = 0x00000901;
     
    public static final int ACCOUNT_REQUEST_CODE = 0x00000601;
    public static final int CODE_OF_PIC_SELECTOR = 0x00000004;
    public static final int ACCOUNT_HOMETOWN_REQUEST_CODE = 0x00000602;
    public static final int ACCOUNT_MY_MOOD_REQUEST_CODE = 0x00000603;
    public static final int ACCOUNT_SETTING_REQUEST_CODE =0x00000604;
    public static final int ACCOUNT_CARD_HOLDER_REQUEST_CODE =0x00000605;
    public static final int ACCOUNT_CARD_DETAIL_REQUEST_CODE =0x00000606;
    public static final int ACCOUNT_ALBUM_DETAIL_REQUEST_CODE =0x00000607; 
    public static final int ACCOUNT_VIEW_MY_MOOD_REQUEST_CODE = 0x00000608;
    public static final int ACCOUNT_AGREEMENT_REQUEST_CODE = 0x00000609;
    public static final int ACCOUNT_RESET_PASSWORD_CODE = 0x00000611;//用户修改密码
    public static final int ACCOUNT_FORGOT_PASSWORD_CODE = 0x00000610;//忘记密码
    
    public static final int ACCOUNT_REGISTER_REQUEST_CODE = 0x0000612;
    public static final int ACCOUNT_REGISTER_VERIFY_CODE = 0x0000613;
    public static final int ACCOUNT_FULL_SCREEN_CODE = 0x0000614;

    public static final int MIND_REQUEST_CODE = 0x00000501;
    public static final int MIND_ADD_REQUEST_CODE = 0x00000502;
    public static final int MIND_DETAIL_REQUEST_CODE = 0x00000503;
    public static final int MIND_CREATE_REQUEST_CODE = 0x00000504;
    public static final int MIND_RECOMMEND_MIND_CODE = 0x00000505;
    
    /**
     * Indexed by page number through titles[pos] in setDisplayStatus, so the order must match the
     * page indexes, and a pos outside 0 to 4 would throw.
     */
    private String[] titles = new String[] { "星语", "寻找缘分", "鉴爱神器", "私信","我的" };
    private ViewPager viewPager;
    private RadioButton btnMind, btnDisc, btnPour, btnMsg, btnAccount;
    private MainTitle mainTitle;
    private NormalFragmentAdapter adapter;
    private RadioGroup funcContainer;
    /**
     * Page last applied by setDisplayStatus; onActivityResult and refreshMsgList read it to decide
     * which fragment to address.
     */
    private int curIndex = 0;
    /**
     * Built during activity construction on the main thread, so runnables posted here run on the
     * UI thread.
     */
    private Handler handler = new Handler(); // 动画停顿后执行动作
    private MsgProcessSignalReceiver signalReceiver;
    private UserAuthReceiver userAuthReceiver;
    private WXShareReceiver wxShareReceiver;
    
    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int index) {
        this.curIndex = index;
    }
    
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime;
    
    
    /**
     * Callback shape for passing an edited value back by request code and key;
     * AccountFragment.onSave is called with the same three arguments in onActivityResult.
     */
    public interface IEditResult{
        public void onSave(int requestCode, String key,  Object value);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, so no fragment is refreshed when the user backs
        // out of a screen.
        if(resultCode == RESULT_OK){
            switch(requestCode){
            case CODE_OF_PIC_SELECTOR:
                if(data != null){
                    String photoUrl = data.getStringExtra("uri");
                    String oriUrl = data.getStringExtra("ori_uri");
                    // The returned uri is stored under "photoUrl" first, then the fragment
                    // receives both it and the "ori_uri" extra.
                    SPHelper.PutValue(this, "photoUrl", photoUrl);
                    // Fragments are found by the tag "android:switcher:<pager id>:<page>", so with
                    // a pager id of 7 and page 4 the tag is android:switcher:7:4. Here the page
                    // comes from curIndex, and the cast assumes the account page was showing when
                    // the picker returned.
                    AccountFragment fg = (AccountFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":"+ curIndex);
                    fg.onSetCamera(photoUrl, oriUrl);
                }
                break;
            case MSG_CHAT_REQUEST_CODE:
            case MSG_PORTAL_DETAIL_REQUEST_CODE:
                refreshMsgList();
                break;
            case MIND_ADD_REQUEST_CODE:
                // After a mood is added the user goes on to MyMoodActivity, and its result comes
                // back as ACCOUNT_VIEW_MY_MOOD_REQUEST_CODE below.
                Intent intent = new Intent(this,MyMoodActivity.class);
                startActivityForResult(intent,ACCOUNT_VIEW_MY_MOOD_REQUEST_CODE);
                break;
            case ACCOUNT_REQUEST_CODE:
            case ACCOUNT_HOMETOWN_REQUEST_CODE:
            case ACCOUNT_MY_MOOD_REQUEST_CODE:
            case ACCOUNT_SETTING_REQUEST_CODE: {
                // All four codes update the account page, which is looked up as page 4 whatever
                // curIndex is.
                AccountFragment fg = (AccountFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":4");
                switch(requestCode){
                case ACCOUNT_REQUEST_CODE: //更改账户信息【Profile】
                    // Unlike the picture case, data is read without a null check, so the profile
                    // screen must return an intent carrying "type" and "val".
                    fg.onSave(requestCode, data.getStringExtra("type"), data.getParcelableExtra("val"));
                    break;
                case ACCOUNT_HOMETOWN_REQUEST_CODE: {//出生地
                    fg.onSave(requestCode, "hometown", data.getStringExtra("selectCity"));
                    }
                    break;
                case ACCOUNT_MY_MOOD_REQUEST_CODE:
                    fg.onSetCheckedStatus(); //更新发布心情按钮状态
                    break;
                case ACCOUNT_SETTING_REQUEST_CODE:
                    //更新用户姓名
                    fg.onUpdateName();
                    break;
                }
            }
                break;
            case ACCOUNT_CARD_HOLDER_REQUEST_CODE:{
                // Returning from the card holder reloads the message page, index 3.
                MessageFragment fg = (MessageFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":3");
                fg.initData();
                }
                break;
            case ACCOUNT_VIEW_MY_MOOD_REQUEST_CODE:
                // Reapplies the current page's tab state and title bar after MyMoodActivity
                // returns.
                setDisplayStatus(curIndex);
                break;
            case TOOLS_QRCODE_REQUEST_CODE:
                if(data != null){
                    Bundle extras = data.getExtras();
                    // The scanned text in the "result" extra goes to the tools page, index 2, for
                    // evaluation.
                    ToolsFragment fg = (ToolsFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":"+ 2);
                    fg.evalFate(extras.getString("result"));
                }
                break;
            // request codes carrying a fragment index in the upper 16 bits
            case 198161: {
                // 198161 is 0x30611: the upper 16 bits are 3 and the lower 16 bits are 0x611, the
                // same value as ACCOUNT_RESET_PASSWORD_CODE; the account page's name is refreshed.
                AccountFragment fg = (AccountFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":4");
                fg.onUpdateName();
                }
                break;
            // 198914 is 0x30902: the upper 16 bits are 3 and the lower 16 bits are 0x902. This
            // result sends the user to LoginActivity and closes the tab screen.
            case 198914:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            }
            
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cont);
        
        // Views, listeners and receivers are all set up before the version check starts.
        initCtrls();
        checkVersion();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Marks this activity as current while it is in the foreground; onPause clears it, and
        // setDisplayStatus also sets or clears it depending on the page.
        AppManager.getInstance().setCurrentActivity(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AppManager.getInstance().setCurrentActivity(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Removes the three receivers registered once in initReceiver.
        ResUtil.unregisterReceiverSafe(userAuthReceiver,this);
        ResUtil.unregisterReceiverSafe(wxShareReceiver,this);
        ResUtil.unregisterReceiverSafe(signalReceiver,this);
        
        AppManager.getInstance().setCurrentActivity(null);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rst = false;
        // Only the first event of a held key counts, so auto-repeat cannot act as the second
        // press. Two presses within 2000 ms close the screen: a press at t=10000 with mExitTime 0
        // shows the hint and stores 10000, a press at 11500 finishes, and a press at 12500 would
        // show the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                mExitTime = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.home_exit_hint), Toast.LENGTH_SHORT)
                        .show();
            } else {
                finish();
                rst = true;
            }
        } else {
            // Other keys, and repeats of back, get the default handling.
            rst = super.onKeyDown(keyCode, event);
        }
        return rst;
    }
    
    private void checkVersion(){
        // All three upgrade callbacks are empty, so ads, update data and notices from the check
        // are dropped here.
        VersionVerifier verifier = new VersionVerifier(this, new VersionVerifier.Upgradecallback() {

            @Override
            public void showAds(String[] adData) {
            }

            @Override
            public void doUpdate(String[] vData) {
            }

            @Override
            public void showNotice(String[] notice) {
            }
        });
        verifier.checkUpgrade(false);
    }
    
    private void initCtrls(){
        viewPager = (ViewPager) findViewById(R.id.vpContent);
        btnMind = (RadioButton) findViewById(R.id.btnMind);
        btnDisc = (RadioButton) findViewById(R.id.btnDisc);
        btnPour = (RadioButton) findViewById(R.id.btnPour);
        btnMsg = (RadioButton) findViewById(R.id.btnMsg);
        btnAccount = (RadioButton) findViewById(R.id.btnAccount);
        mainTitle = (MainTitle) findViewById(R.id.mainTitle);
        funcContainer = (RadioGroup) findViewById(R.id.funcContainer);

        // The adapter uses the same support fragment manager that the tag lookups in
        // onActivityResult and refreshMsgList search.
        adapter = new NormalFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Listeners are attached before setDisplayStatus so that checking the first button also
        // drives the pager to that page.
        initCallback();
        
        boolean jumpToOld = getIntent()!=null&&getIntent().getBooleanExtra(
                "noticeClick", false) ;
        // When the launching intent carries "noticeClick" true, the screen opens on the message
        // page (3); otherwise it opens on page 0.
        setDisplayStatus(jumpToOld?3:0);

        initReceiver();
        initNavSize();
    }
    
    private void initReceiver(){
        // A fate push opens FateResultActivity with a FateInfo built from the message attributes,
        // which must be a JSONObject for the cast. Any other message reloads the message list if
        // that page is showing.
        signalReceiver =  new MsgProcessSignalReceiver(this, new MsgProcessSignalReceiver.IXGPushListener() {

            @Override
            public void onFate(String title, String content, PushMessageData msgData) {
                //弹缘分结果
                Intent intent = new Intent(ContActivity.this, FateResultActivity.class);
                intent.putExtra("fate", new FateInfo((JSONObject)msgData.getAttrs()));
                startActivityForResult(intent, TOOLS_OF_FATE_RESULT_REQUEST_CODE);
            }

            @Override
            public void onMsg(PushMessageData msgData) {
                refreshMsgList();//刷新消息列表
            }

        });
        
        userAuthReceiver = new UserAuthReceiver(this, new UserAuthReceiver.IAuthResultListener() {
            
            @Override
            public void onSucc(int userId,UserInfo userInfo) {
                // A non-positive user id from the auth broadcast sends the user to LoginActivity
                // and closes this screen; a positive id does nothing.
                if(userId <= 0){//user auth verifiy fail , to login 
                    startActivity(new Intent(ContActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });
        

        wxShareReceiver = new WXShareReceiver(this,new WXShareReceiver.IResultListener() {

            @Override
            public void onSucc(String errCode, String data) {
                // Only success is reported, with a short toast; failures are silent.
                Toast.makeText(ContActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String errCode, String data) {
            }
        });
        
        // Each receiver listens for one action string, and the same instances are unregistered in
        // onDestroy.
        registerReceiver(wxShareReceiver,new IntentFilter("com.nsy.ecar.android.share.wx"));
        registerReceiver(userAuthReceiver,new IntentFilter("com.brarilor.f91.android.user.auth"));
        registerReceiver(signalReceiver,new IntentFilter("com.brarilor.f91.android.service.push.signal"));
    }
    
    private void initCallback() {
        funcContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unknown checked id leaves tag at 0, which moves the pager to the first page.
                int tag = 0;
                switch (checkedId) {
                case R.id.btnMind:tag = 0;break;
                case R.id.btnDisc:tag = 1;break;
                case R.id.btnPour:tag = 2;break;
                case R.id.btnMsg:  tag=3;break;
                case R.id.btnAccount: tag=4;break;
                }
                // When setDisplayStatus caused this change, the pager is asked for the page it
                // already shows.
                viewPager.setCurrentItem(tag);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int pos) {
                // The status update is deferred 30 ms through handler. setDisplayStatus then
                // checks a tab button, which re-enters the RadioGroup listener above with that
                // page already selected.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setDisplayStatus(pos);
                    }
                }, 30); //30毫秒动画延迟
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mainTitle.setCallback(new MainTitle.IActionListener() {
            @Override
            public void onClick(int code) {
                // These codes match the slot numbers given to setActionBarIcon: 2 is the release
                // icon on page 0, 3 the card icon on page 3 and 1 the setting icon on page 4. Each
                // starts its screen with a request code handled in onActivityResult.
                switch (code) {
                case 3:
                    startActivityForResult(new Intent(ContActivity.this,CardHolderActivity.class), ACCOUNT_CARD_HOLDER_REQUEST_CODE);
                    break;
                case 1:
                    startActivityForResult(new Intent(ContActivity.this,SettingActivity.class), ACCOUNT_SETTING_REQUEST_CODE);
                    break;
                case 2:
                    startActivityForResult(new Intent(ContActivity.this,AddMoodActivity.class), MIND_ADD_REQUEST_CODE);
                    break;
                }
            }
        });

    }

    private void initNavSize() {
        // A single 26 dp size, converted to pixels, is used for all five tab icons.
        int imgSize = DPIUtil.dip2px(26f);

        Drawable icon = getResources().getDrawable(R.drawable.maintab_mind);
        // setCompoundDrawables draws with the drawable's existing bounds, so each icon gets
        // setBounds before it is placed in the top slot.
        icon.setBounds(0, 0, imgSize, imgSize);
        btnMind.setCompoundDrawables(null, icon, null, null);

        icon = getResources().getDrawable(R.drawable.maintab_disc);
        icon.setBounds(0, 0, imgSize, imgSize);
        btnDisc.setCompoundDrawables(null, icon, null, null);

        icon = getResources().getDrawable(R.drawable.maintab_mood);
        icon.setBounds(0, 0, imgSize, imgSize);
        btnPour.setCompoundDrawables(null, icon, null, null);

        icon = getResources().getDrawable(R.drawable.maintab_tools);
        icon.setBounds(0, 0, imgSize, imgSize);
        btnMsg.setCompoundDrawables(null, icon, null, null);

        icon = getResources().getDrawable(R.drawable.maintab_account);
        icon.setBounds(0, 0, imgSize, imgSize);
        btnAccount.setCompoundDrawables(null, icon, null, null);
    }

    private void setDisplayStatus(int pos) {
        switch (pos) {
        case 0:
            // Checking the button fires the RadioGroup listener, which points the pager at the
            // same page.
            btnMind.setChecked(true);
            mainTitle.hideBack();
            mainTitle.setActionBarIcon(2,
                    R.drawable.icon_release);
            mainTitle.setVisibility(View.VISIBLE);
            break;
        case 1:
            btnDisc.setChecked(true);
            mainTitle.hideBack();
            mainTitle.hideOther();
            mainTitle.setVisibility(View.VISIBLE);
            break;
        case 2:
            btnPour.setChecked(true);
            mainTitle.hideBack();
            mainTitle.hideOther();
            mainTitle.setVisibility(View.VISIBLE);
            break;
        case 3:
            btnMsg.setChecked(true);

            mainTitle.hideBack();
            mainTitle.setActionBarIcon(3,
                    R.drawable.icon_msg_view_card);
            mainTitle.setVisibility(View.VISIBLE);

            break;
        case 4:
            btnAccount.setChecked(true);
            // On the account page the title bar is hidden, yet its slot 1 still gets the setting
            // icon.
            mainTitle.setActionBarIcon(1,
                    R.drawable.icon_setting);
            mainTitle.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        // curIndex is set even when the default case ran, and titles[pos] follows, so callers must
        // pass 0 to 4.
        curIndex = pos;
        mainTitle.setTitleText(titles[pos]);

        // Only the message page marks this activity as current in AppManager; every other page
        // clears it, overriding what onResume set.
        if (curIndex == 3) {
            AppManager.getInstance().setCurrentActivity(this);
        } else {
            AppManager.getInstance().setCurrentActivity(null);
        }
    }

    // 更新消息列表
    private void refreshMsgList() {
        // Reloads the message fragment only while page 3 is current; the null check covers the
        // case where no fragment has that tag.
        if (curIndex == 3) {
            MessageFragment msgFragment = (MessageFragment) getSupportFragmentManager()
                    .findFragmentByTag(
                            "android:switcher:" + viewPager.getId() + ":"
                                    + curIndex);
            if (msgFragment != null) {
                msgFragment.initData();
            }
        }
    }
}
