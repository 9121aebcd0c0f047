/*
 * Chat input bar combining a text box, a send button that swaps places with a more button, a paged
 * emoticon panel and the ChatAttView attachment grid. Button taps become opcodes sent to an
 * IChatOperatorListener, and the emotion and attachment panels toggle through a shared Handler
 * after short delays. Emoticons are inserted as "#[name]#" tokens covered by an ImageSpan. The
 * delete cell removes a whole token when the text before the cursor matches the face pattern.
 * Attachment choices either open PhotoFactoryActivity or build a text from the UserInfo given
 * through setUsrData and ask for confirmation before sending it.
 */
package com.brarilor.friend91.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberia.Alter.ui.CusAlertDialog;
import com.brarilor.friend91.ContActivity;
import com.brarilor.friend91.PhotoFactoryActivity;
import com.brarilor.friend91.R;
import com.brarilor.friend91.model.UserInfo;
import com.brarilor.friend91.ui.ChatEditbox;
import com.brarilor.friend91.ui.adapter.ChatEmotionGridAdapter;
import com.brarilor.friend91.ui.adapter.ChatEmotionViewPagerAdapter;
import com.brarilor.friend91.utils.ResUtil;
import com.brarilor.friend91.utils.StringHelper;
import com.brarilor.friend91.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatInputView extends LinearLayout {


    /**
     * Opcodes passed to IChatOperatorListener.onClick. TOGGLE_ATT_ACTION_CODE is also sent, with
     * the text in args[0], when an attachment text is confirmed.
     */
    public static final int SEND_ACTION_CODE = 1;
    public static final int TOGGLE_EMOTION_ACTION_CODE = 2;
    public static final int INPUT_METHOD_ACTION_CODE = 3;
    public static final int TOGGLE_ATT_ACTION_CODE = 4;
    /**
     * One emoticon GridView per page, filled by InitViewPager and handed to the pager adapter.
     */
    private List<View> views = new ArrayList<View>();
    private Button btnSend;
    private ImageView imgEmotion;
    private ImageView imgVoice;
    private ImageView imgMore;
    private ChatEditbox txtContent;
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    private LinearLayout chat_face_container;
    private ChatAttView chatAttView;

    /**
     * Each emoticon page has columns * rows = 24 cells: 23 faces from staticFacesList plus one
     * delete icon, which is why every slice and page count below divides by 23.
     */
    private int columns = 6;
    private int rows = 4;

    /**
     * Face file names listed from the assets folder face/png, minus the delete icon. It must be
     * filled before initCtrls runs, since the page count comes from its size.
     */
    private List<String> staticFacesList;
    private IChatOperatorListener callback;
    private Context context;
    private boolean isM2f = true;

    public boolean isM2f() {
        return isM2f;
    }

    public void setM2f(boolean m2f) {
        isM2f = m2f;
    }

    public void setUsrData(UserInfo usrData) {
        this.usrInfo = usrData;
    }

    /**
     * sendTxt reads this directly, so setUsrData must run before the WX, QQ, Mobile or Accost
     * attachment is chosen.
     */
    private UserInfo usrInfo;

    /**
     * Layout inflation constructor: there is no listener until setCallback is called, and opcodes
     * are dropped until then.
     */
    public ChatInputView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public ChatInputView(Context context, AttributeSet attrs,
                         IChatOperatorListener callback) {
        super(context, attrs);
        this.context = context;
        this.callback = callback;
        // Order matters here, because InitViewPager inside initCtrls reads staticFacesList to
        // count pages.
        initStaticFaces();
        initCtrls();
    }

    private void initCtrls() {
        LayoutInflater.from(context).inflate(R.layout.chat_input,
                this, true);
        btnSend = (Button) findViewById(R.id.btnSend);
        imgEmotion = (ImageView) findViewById(R.id.imgEmotion);
        txtContent = (ChatEditbox) findViewById(R.id.txtContent);
        imgVoice = (ImageView) findViewById(R.id.imgVoice);
        imgMore = (ImageView) findViewById(R.id.imgMore);
        chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
        mViewPager = (ViewPager) findViewById(R.id.face_viewpager);
        mViewPager.setOnPageChangeListener(new PageChangeListener());

        mDotsLayout = (LinearLayout) findViewById(R.id.face_dots_container);

        chatAttView = (ChatAttView) findViewById(R.id.chatAttView);

        // Runs after mViewPager and mDotsLayout are looked up, since it fills both.
        InitViewPager();

        txtContent.addTextChangedListener(new InputTextWatcher());

        chatAttView.setCallback(new ChatAttView.IAttListener() {
            @Override
            public void onItemClick(ChatAttView.ChatAttType attType) {
                // Contact and greeting options need confirmation before they are sent. Pic maps to
                // picker mode 0 and Camera to mode 1, while Gift matches neither branch, so
                // nothing happens for it here.
                if (attType == ChatAttView.ChatAttType.WX || attType == ChatAttView.ChatAttType.QQ || attType == ChatAttView.ChatAttType.Mobile || attType == ChatAttView.ChatAttType.Accost) {
                    sendTxt(attType);
                } else if (attType == ChatAttView.ChatAttType.Pic || attType == ChatAttView.ChatAttType.Camera) {
                    showPicSelector(attType == ChatAttView.ChatAttType.Pic ? 0 : 1);
                }

            }
        });

        btnSend.setOnClickListener(onClickListener);
        imgEmotion.setOnClickListener(onClickListener);
        imgVoice.setOnClickListener(onClickListener);
        txtContent.setOnClickListener(onClickListener);
        imgMore.setOnClickListener(onClickListener);
    }

    /**
     * type 0 is Pic and 1 is Camera, passed as "mode". The attachment grid is toggled shut before
     * the picker starts with CODE_OF_PIC_SELECTOR, so the result arrives in the hosting Activity.
     * context must be an Activity.
     */
    void showPicSelector(final int type) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchAttStatus();
                ((Activity) context).startActivityForResult(new Intent(context, PhotoFactoryActivity.class).putExtra("mode", type).putExtra("noCrop", true), ContActivity.CODE_OF_PIC_SELECTOR);
            }
        }, 30);
    }


    /**
     * Builds the text for an attachment type. Accost uses the user's own iWord, or a generated
     * greeting from constellation and birth year when iWord is empty. WX, QQ and every other type
     * become a fixed prefix plus the value of getWxName, getQq or getMobile.
     */
    void sendTxt(ChatAttView.ChatAttType attType) {
        String text;
        if (attType == ChatAttView.ChatAttType.Accost) {
            if (StringHelper.isNullOrEmpty(usrInfo.getiWord())) {
                // The birthday is passed to ResUtil.getCurTime with the patterns yyyy-MM-dd HH:mm
                // and yyyy, and that result becomes the year argument.
                text = getSysIword(usrInfo.getConstellation(), ResUtil.getCurTime(usrInfo.getBirthday(), "yyyy-MM-dd HH:mm", "yyyy"));
            } else {
                text = usrInfo.getiWord();
            }
        } else if (attType == ChatAttView.ChatAttType.WX) {
            text = "我的微信是：" + usrInfo.getWxName();
        } else if (attType == ChatAttView.ChatAttType.QQ) {
            text = "我的QQ是：" + usrInfo.getQq();
        } else {
            text = "我的手机是：" + usrInfo.getMobile();
        }

        // Held in a final array so the dialog listener can capture the text; it reaches the
        // listener as args[0].
        final String[] args = {text};
        AlertDialog.Builder builder = new CusAlertDialog.Builder(context);
        builder.setTitle("确认发送以下内容吗？");
        builder.setMessage("\r\n " + text + "\r\n");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirmed text is sent 30 ms later with TOGGLE_ATT_ACTION_CODE; cancelling, or
                // having no listener, sends nothing.
                if (callback != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onClick(ChatInputView.TOGGLE_ATT_ACTION_CODE, args);
                        }
                    }, 30);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private String getSysIword(String starname, String year) {
        return Utils.getAccostString(!isM2f, year, starname); // isMale: the partner's sex
    }

    /**
     * Created on the thread that constructs the view and bound to that thread's looper. Every
     * delayed toggle, the confirmed send and the send-button swap run through it.
     */
    private Handler handler = new Handler();

    public void setCallback(IChatOperatorListener callback) {
        this.callback = callback;
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int opCode = -1;
            switch (view.getId()) {
                // Sends the whole box text as args[0], then clears the box even when there is no
                // listener. Clearing fires InputTextWatcher, which brings back the more button.
                case R.id.btnSend:
                    opCode = SEND_ACTION_CODE;
                    if (callback != null && opCode != -1)
                        callback.onClick(opCode, new String[]{txtContent.getText().toString()});
                    txtContent.setText("");
                    break;
                // Tapping the text box closes both panels before the input-method opcode goes out.
                case R.id.txtContent:
                    hideEmotionStatus();
                    opCode = INPUT_METHOD_ACTION_CODE;
                    if (callback != null && opCode != -1)
                        callback.onClick(opCode, null);
                    break;
                case R.id.imgEmotion:
                    // The listener hears the opcode first, and the panel toggles 50 ms later,
                    // after that call has returned.
                    opCode = TOGGLE_EMOTION_ACTION_CODE;
                    if (callback != null && opCode != -1)
                        callback.onClick(opCode, null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchEmotionStatus();
                        }
                    }, 50);
                    break;
                case R.id.imgMore:
                    // Same order as the emotion button: opcode first, then the attachment grid
                    // toggles 50 ms later.
                    opCode = TOGGLE_ATT_ACTION_CODE;
                    if (callback != null && opCode != -1)
                        callback.onClick(opCode, null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switchAttStatus();
                        }
                    }, 50);

                    break;
            }
        }
    };

    /**
     * Flips only the attachment grid and leaves the emotion panel as it is; hideEmotionStatus is
     * the call that closes both.
     */
    public void switchAttStatus() {
        if (chatAttView.getVisibility() == View.VISIBLE) {
            chatAttView.setVisibility(View.GONE);
        } else {
            chatAttView.setVisibility(View.VISIBLE);
        }
    }

    public void switchEmotionStatus() {
        if (chat_face_container.getVisibility() == View.VISIBLE) {
            chat_face_container.setVisibility(View.GONE);
        } else {
            chat_face_container.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmotionStatus() {
        chat_face_container.setVisibility(View.GONE);
        chatAttView.setVisibility(View.GONE);
    }

    /**
     * 初始化表情列表数据
     */
    private void InitViewPager() {
        // 获取页数
        for (int i = 0; i < getPagerCount(); i++) {
            // Each page adds one grid and one 16 by 16 pixel dot, so a dot's index equals its
            // page's index for PageChangeListener.
            views.add(viewPagerItem(i));
            LayoutParams params = new LayoutParams(16, 16);
            mDotsLayout.addView(dotsItem(i), params);
        }

        ChatEmotionViewPagerAdapter pagerAdapter = new ChatEmotionViewPagerAdapter(views);
        mViewPager.setAdapter(pagerAdapter);
        // Marks dot 0 selected to match the pager's first page.
        mDotsLayout.getChildAt(0).setSelected(true);
    }

    /**
     * 表情页的Gridview
     */
    private View viewPagerItem(int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.chat_emotion, this, false);
        GridView gridview = (GridView) layout.findViewById(R.id.chart_face_gv);
        List<String> subList = new ArrayList<String>();
        // Slices this page's faces. With 50 faces, page 0 takes [0, 23), page 1 takes [23, 46) and
        // page 2 takes [46, 50), because the end is capped at the list size.
        subList.addAll(staticFacesList
                .subList(
                        position * (columns * rows - 1),
                        (columns * rows - 1) * (position + 1) > staticFacesList
                                .size() ? staticFacesList.size()
                                : (columns * rows - 1) * (position + 1)));
		/*
		 * 末尾添加删除图标
		 */
        subList.add("emotion_del_normal.png");
        ChatEmotionGridAdapter gridAdapter = new ChatEmotionGridAdapter(subList, context);
        gridview.setAdapter(gridAdapter);
        gridview.setNumColumns(columns);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Expects each cell to be a LinearLayout whose second child is a TextView
                    // holding the asset name. A different cell layout throws, the exception is
                    // printed and the tap is ignored.
                    String png = ((TextView) ((LinearLayout) view).getChildAt(1)).getText().toString();
                    if (!png.contains("emotion_del_normal")) {
                        insert(getFace(png));
                    } else {
                        delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return gridview;
    }

    /**
     * Returns the token "#[png]#" with an ImageSpan, decoded from the asset named png, covering
     * all of it. If the asset cannot be opened, the exception is printed and the token comes back
     * as plain text, because it was appended before the span was set.
     */
    private SpannableStringBuilder getFace(String png) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        try {
            String tempText = "#[" + png + "]#";
            sb.append(tempText);
            sb.setSpan(new ImageSpan(context, BitmapFactory
                            .decodeStream(context.getAssets().open(png))),
                    sb.length() - tempText.length(), sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb;
    }

    /**
     * 向输入框里添加表情
     */
    private void insert(CharSequence text) {
        int iCursorStart = Selection.getSelectionStart(txtContent
                .getText());
        int iCursorEnd = Selection.getSelectionEnd(txtContent
                .getText());
        // A selection is replaced: its text is removed first, then the face goes in at the
        // remaining cursor.
        if (iCursorStart != iCursorEnd) {
            txtContent.getText().replace(iCursorStart,
                    iCursorEnd, "");
        }
        int iCursor = Selection.getSelectionEnd(txtContent
                .getText());
        txtContent.getText().insert(iCursor, text);
    }

    /**
     * 删除图标执行事件 使用自带的删除键删除插入的表情
     */
    private void delete() {
        // Empty text or a cursor at 0 leaves the box unchanged, and a selection is deleted whole.
        if (txtContent.getText().length() != 0) {
            int iCursorEnd = Selection.getSelectionEnd(txtContent.getText());
            int iCursorStart = Selection.getSelectionStart(txtContent.getText());
            if (iCursorEnd > 0) {
                if (iCursorEnd == iCursorStart) {
                    // The placeholder is used only for its length of 29 characters. A cursor at 35
                    // right after a face token deletes positions 6 to 35; otherwise a single
                    // character goes.
                    if (isDeletePng(iCursorEnd)) {
                        String placeholder = "#[face/png/f_static_000.png]#";
                        txtContent.getText().delete(iCursorEnd - placeholder.length(), iCursorEnd);
                    } else {
                        txtContent.getText().delete(iCursorEnd - 1, iCursorEnd);
                    }
                } else {
                    txtContent.getText().delete(
                            iCursorStart, iCursorEnd);
                }
            }
        }
    }

    /**
     * 判断即将删除的字符串是否是图片占位字符串 如果是：则删除整个表情字符串，否则删除一个字符
     */
    private boolean isDeletePng(int cursor) {
        String placeholder = "#[face/png/f_static_000.png]#";
        // Checks the 29 characters before the cursor against the face token pattern with any three
        // digits. Text shorter than a token, or a token of another length, is not treated as a
        // face.
        String content = txtContent.getText().toString().substring(0, cursor);
        if (content.length() >= placeholder.length()) {
            String checkStr = content.substring(content.length() - placeholder.length(),
                    content.length());
            String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(checkStr);
            return m.matches();
        }
        return false;
    }

    /**
     * ViewPager底部圆点
     */
    private ImageView dotsItem(int position) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dot_image, this, false);
        ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
        // The dot's view id is its page index.
        iv.setId(position);
        return iv;
    }

    /**
     * 获取表情的总页数
     */
    private int getPagerCount() {
        int count = staticFacesList.size();
        // Ceiling division by 23: 46 faces give 2 pages, 50 give 3, and none gives 0.
        return count % (columns * rows - 1) == 0 ? count / (columns * rows - 1)
                : count / (columns * rows - 1) + 1;
    }

    private void initStaticFaces() {
        try {
            // Created before the listing call, so a failure while listing assets leaves an empty
            // list and zero pages rather than null.
            staticFacesList = new ArrayList<String>();
            String[] faces = context.getAssets().list("face/png");
            // 将Assets中的表情名称转为字符串一一添加进staticFacesList
            for (int i = 0; i < faces.length; i++) {
                staticFacesList.add(faces[i]);
            }
            // 去掉删除图片
            staticFacesList.remove("emotion_del_normal.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Clears every dot, then selects the one at the new page index; this relies on there
            // being one dot per page.
            for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                mDotsLayout.getChildAt(i).setSelected(false);
            }
            mDotsLayout.getChildAt(pos).setSelected(true);

        }

    }

    class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs toggleSendButton through the handler instead of inside the watcher callback.
            handler.post(toggleSendButton);
        }
    }

    // 根据输入内容切换发送按钮与更多按钮
    Runnable toggleSendButton = new Runnable() {
        @Override
        public void run() {
            String content = txtContent.getText().toString();
            // The text box's LEFT_OF anchor follows whichever of imgMore or btnSend is showing,
            // and addRule replaces the previous anchor.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtContent.getLayoutParams();
            if (StringHelper.isNullOrEmpty(content)) {
                imgMore.setVisibility(View.VISIBLE);
                btnSend.setVisibility(View.GONE);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.imgMore);
            } else {
                imgMore.setVisibility(View.GONE);
                btnSend.setVisibility(View.VISIBLE);
                lp.addRule(RelativeLayout.LEFT_OF, R.id.btnSend);
            }
        }
    };

    public void sendPic(String picUri) {

    }

    /**
     * args is null for the toggle and input-method opcodes; for sends and confirmed attachment
     * texts it holds one string.
     */
    public interface IChatOperatorListener {
        void onClick(int opCode, String[] args);
    }
}
