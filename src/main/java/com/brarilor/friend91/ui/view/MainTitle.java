/*
 * Reusable title bar that inflates main_title and routes its back and action controls through one
 * shared click listener. A back tap goes to the history listener if one is set; otherwise it
 * cancels and finishes the hosting Activity. The action icon, card icon and no-map text all report
 * the current actionMode to IActionListener. The public methods toggle visibility and icons.
 * Finish and JumpTurn replace the listener on a single control, and Save puts the shared one back
 * on the action icon. Context is cast to Activity on several paths, so those paths need the bar
 * hosted directly in an Activity.
 */
package com.brarilor.friend91.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.fg.AccountFragment;

public class MainTitle extends RelativeLayout {
    /**
     * Action codes: setActionBarIcon stores one, and IActionListener receives it back on clicks.
     */
    public final static int ACTION_MSG_PORTAL_CODE=0;
    public final static int ACTION_SETTING_CODE=1;
    public final static int ACTION_CREATE_MIND_CODE=2;
    public final static int ACTION_CARD_HOLDER_CODE=3;
    public final static int ACTION_USERCARD_CODE =4;

    public interface IActionListener{
        void onClick(int actionCode);
    }

    public interface IHistoryListener{
        void onBack();
    }

    Button btnBack;
    ImageView btnAction;
    ImageView btnCard;
    TextView txtBack;
    TextView txtNoMap;

    Context context;

    TextView txtTitle;
    IActionListener callback;
    IHistoryListener historyCallback;
    Intent intent;
    String hashcode;
    String uid;
    /**
     * One code covers all three action controls. It starts as ACTION_MSG_PORTAL_CODE until
     * setActionBarIcon changes it.
     */
    int actionMode=ACTION_MSG_PORTAL_CODE;
    /**
     * Dispatches on view id, so each control must keep the id it was inflated with for its branch
     * to run.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvReturn:
                case R.id.btBack:
                    // A history listener takes precedence and stops the default cancel-and-finish
                    // from running.
                    if (historyCallback != null) {
                        historyCallback.onBack();
                    } else {
                        ((Activity) context).setResult(Activity.RESULT_CANCELED);
                        ((Activity) context).finish();
                    }
                    break;
                case R.id.txtNoMap:
                case R.id.btThers:
                case R.id.btnCard:
                    // With no IActionListener set, action taps are ignored.
                    if (callback != null) {
                        callback.onClick(actionMode);
                    }
                    break;
            }
        }
    };

    public TextView getTxtTitle() {
        return txtTitle;
    }

    public void setHistoryCallback(IHistoryListener historyCallback) {
        this.historyCallback = historyCallback;
    }

    /**
     * Chains to the attribute constructor with null attributes, so both paths run initView.
     */
    public MainTitle(Context context) {
        this(context,null);
    }


    public MainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    public void setCallback(IActionListener callback) {
        this.callback = callback;
    }

    private void initView(){
        LayoutInflater.from(context).inflate(R.layout.main_title, this, true);
        btnBack=(Button)findViewById(R.id.btBack);
        btnAction=(ImageView)findViewById(R.id.btThers);
        btnCard=(ImageView)findViewById(R.id.btnCard);
        txtBack=(TextView)findViewById(R.id.tvReturn);
        txtTitle=(TextView)findViewById(R.id.tvTitle);
        txtNoMap=(TextView)findViewById(R.id.txtNoMap);

        btnBack.setOnClickListener(onClickListener);
        txtBack.setOnClickListener(onClickListener);
        btnAction.setOnClickListener(onClickListener);
        btnCard.setOnClickListener(onClickListener);
        txtNoMap.setOnClickListener(onClickListener);
    }

    public void hideBack(){
        btnBack.setVisibility(GONE);
        txtBack.setVisibility(GONE);
    }
    public void showBack(){
        btnBack.setVisibility(VISIBLE);
        txtBack.setVisibility(VISIBLE);
    }
    public void hideBackWord(){
        txtBack.setVisibility(GONE);
    }

    /**
     * Swaps the action icon for the card icon. Card taps still report whatever actionMode was last
     * set.
     */
    public void showMenu(int resId){
        btnAction.setVisibility(GONE);
        btnCard.setVisibility(VISIBLE);
        btnCard.setBackgroundResource(resId);
    }
    public void hideOther(){
        btnAction.setVisibility(GONE);
    }

    /**
     * INVISIBLE keeps the title's space in the layout, unlike GONE.
     */
    public void hideTitle(){
        txtTitle.setVisibility(View.INVISIBLE);
    }
    public void showTitle(){
        txtTitle.setVisibility(View.VISIBLE);
    }
    public void showOther(){
        btnAction.setVisibility(VISIBLE);
    }

    public void showHint(Boolean isMsgArrived){
        btnAction.setVisibility(VISIBLE);
    }
    public void setTitleText(String title){
        txtTitle.setText(title);
    }

    /**
     * Sets the code that later taps report, then shows the icon.
     */
    public void setActionBarIcon(int code,int resId){
        actionMode=code;
        btnAction.setBackgroundResource(resId);
        btnAction.setVisibility(VISIBLE);
    }



    /**
     * Reattaches the shared listener to the action icon, undoing a JumpTurn override.
     */
    public void Save(){
        btnAction.setOnClickListener(onClickListener);
    }

    /**
     * Changes only the icon; actionMode and visibility are left as they were.
     */
    public void setBarIcon(int resId){
        btnAction.setBackgroundResource(resId);
    }

    /**
     * The text replaces the action icon; tapping it reports actionMode like the icon would.
     */
    public void setNoMap(String name){
        txtNoMap.setVisibility(View.VISIBLE);
        btnAction.setVisibility(View.GONE);
        txtNoMap.setText(name);
    }


    /**
     * Overrides the back text only: tapping it finishes with no result and skips historyCallback.
     * The back button keeps the shared behaviour.
     */
    public void Finish(){
        txtBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Runs at once rather than on a tap. It returns RESULT_OK with extra "type" = "finish", then
     * closes the Activity.
     */
    public void SetResult() {
        intent = new Intent(context, AccountFragment.class);
        intent.putExtra("type", "finish");
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    /**
     * The action icon now starts the given intent instead of reporting actionMode, until Save
     * restores the shared listener.
     */
    public void JumpTurn(final Intent intent) {
        btnAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)context).startActivity(intent);
            }
        });
    }
}
