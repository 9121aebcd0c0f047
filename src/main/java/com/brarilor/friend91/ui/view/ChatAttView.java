/*
 * Shows a grid of chat attachment options from ChatAttAdapter and turns a tapped cell into a
 * ChatAttType for an IAttListener. The view inflates chat_att into itself during construction.
 * getAttType translates the grid position, and taps are ignored while no listener is set. The
 * listener can be passed to the three-argument constructor or set later through setCallback.
 */
package com.brarilor.friend91.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brarilor.friend91.R;
import com.brarilor.friend91.ui.adapter.ChatAttAdapter;

public class ChatAttView extends LinearLayout {
    public enum ChatAttType {
        Pic, Camera, WX, QQ, Accost, Mobile, Gift
    }

    public interface IAttListener {
        void onItemClick(ChatAttType attType);
    }

    /**
     * Layout inflation constructor: it starts with no listener, so the host must call setCallback
     * before taps have any effect.
     */
    public ChatAttView(Context context, AttributeSet attrs) {
        this(context, attrs,null);
    }

    Context context;
    IAttListener callback;
    GridView gvAtt;

    public ChatAttView(Context context, AttributeSet attrs, IAttListener callback) {
        super(context, attrs);
        this.context=context;
        this.callback=callback;
        initCtrls();
    }

    private void initCtrls() {
        LayoutInflater.from(context).inflate(R.layout.chat_att,
                this, true);

        gvAtt = (GridView) findViewById(R.id.gvAtt);

        ChatAttAdapter adapter=new ChatAttAdapter(context);
        gvAtt.setAdapter(adapter);
        gvAtt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(callback!=null){
                    callback.onItemClick(getAttType(position));
                }
            }
        });
    }

    /**
     * Maps positions 0 to 6 to Pic, Camera, WX, QQ, Accost, Mobile and Gift in that order; any
     * other position, such as 7 or -1, falls back to Pic.
     */
    ChatAttType getAttType(int pos){
        ChatAttType type;
        switch (pos){
            case 0:type=ChatAttType.Pic;break;
            case 1:type=ChatAttType.Camera;break;
            case 2:  type=ChatAttType.WX; break;
            case 3: type=ChatAttType.QQ;break;
            case 4: type=ChatAttType.Accost;break;
            case 5: type=ChatAttType.Mobile;break;
            case 6:   type=ChatAttType.Gift;break;
            default: type=ChatAttType.Pic;
        }
        return type;
    }

    public IAttListener getCallback() {
        return callback;
    }

    public void setCallback(IAttListener callback) {
        this.callback = callback;
    }
}
