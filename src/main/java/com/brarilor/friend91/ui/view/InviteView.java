/*
 * Invitation panel that offers two channels in a radio group and reports the user's choice to the
 * IShareListener given at construction. Checking the WX button reports mode 1 with empty data at
 * once. Checking the SMS button reports nothing; it hides the radio group so the number field and
 * send text remain. Tapping send then reports mode 2 with the typed number. Both icons are sized
 * to 50 dp and placed above their button text.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarilor.friend91.R;
import com.brarilor.friend91.utils.interactive.DPIUtil;

public class InviteView extends LinearLayout {

    /**
     * mode 1 comes with empty data; mode 2 comes with the text of txtMobile.
     */
    public interface IShareListener{
        void onSelect(int mode,String data);
    }

    private RadioButton btnWX;
    private RadioButton btnSMS;

    TextView txtMobile;
    TextView txtMore;
    TextView txtSendSms;

    Context context;

    /**
     * Used without a null check, so a null listener makes the first selection or send tap throw.
     */
    IShareListener callback;
    private RadioGroup funcContainer;

    public InviteView(Context context,IShareListener callback) {
        super(context);
        this.context=context;
        this.callback=callback;
        initCtrls();
    }

    private void initCtrls(){
        LayoutInflater.from(context).inflate(R.layout.fate_invite,this,true);

        btnWX=(RadioButton)findViewById(R.id.btnWX);
        btnSMS=(RadioButton)findViewById(R.id.btnSMS);

        txtMobile=(TextView)findViewById(R.id.txtMobile);
        txtSendSms=(TextView)findViewById(R.id.txtSendSms);

        funcContainer =(RadioGroup)findViewById(R.id.funcContainer);
        funcContainer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId== R.id.btnWX){
                    callback.onSelect(1,"");
                } else if(checkedId== R.id.btnSMS){
                    // Choosing SMS only swaps the visible controls; the report waits for the send
                    // tap.
                    funcContainer.setVisibility(GONE);
                }
            }
        });

        txtSendSms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is passed exactly as typed, with no validation in this class.
                callback.onSelect(2, txtMobile.getText().toString());
            }
        });


        // The icon edge in dp is converted to pixels for each icon. setBounds is required because
        // setCompoundDrawables draws a drawable at the bounds it already has.
        int fsize=50;
        Drawable wxDrawable = getResources().getDrawable(R.drawable.icon_fate_invite_wx);
        wxDrawable.setBounds(0, 0, DPIUtil.dip2px(fsize), DPIUtil.dip2px(fsize));
        btnWX.setCompoundDrawables(null, wxDrawable, null, null);

        Drawable smsDrawable = getResources().getDrawable(R.drawable.icon_fate_invite_sms);
        smsDrawable.setBounds(0, 0, DPIUtil.dip2px(fsize), DPIUtil.dip2px(fsize));
        btnSMS.setCompoundDrawables(null, smsDrawable, null, null);

    }
}
