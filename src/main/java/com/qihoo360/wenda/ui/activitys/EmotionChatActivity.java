/*
 * Shows the chat between the asker and one answerer for the askId/answerId pair passed in the
 * Intent, and lets the user send follow-up messages or adopt the answer as best. onCreate
 * registers a MsgReceiverRegistry with an EmotionChatAnswerCallback, marks the answer read and
 * queues a chat-details request through addComponent. Successful responses arrive in
 * onComponentRemoved, which branches on the request url; failures arrive in onResult. A sent
 * message goes into the adapter at once with a local key, before its append request is queued.
 * Adopting the answer returns its id to the caller through setResult, and onDestroy unregisters
 * what onCreate registered.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgReceiverRegistry;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.Chat;
import com.qihoo360.wenda.model.ChatRecordData;
import com.qihoo360.wenda.ui.adapter.ConversationAdapter;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.PopupDialog;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.util.List;

/**
 * 情感对话界面
 */
public class EmotionChatActivity extends AbstractAppActivity {
    // 界面控件
    private Button                btn_sndMsg;
    private PullToRefreshListView chatListView;
    private LinearLayout          chatBottomBar;
    private View                  footerView;
    private RelativeLayout loadingLayout; // 加载中布局
    LinearLayout failLayout; // 加载失败布局
    ImageView loadingImage; // 加载进度图片
    // 自定义控件
    ConversationAdapter           chatAdapter;       // 对话内容适配器
    PopupDialog                   moreMenu;          // 更多菜单
    EditText                      edt_input; // 输入框
    private Button                btn_adopt; // 采纳按钮(更多菜单里的按钮)
    private Button                btn_cancel; // 取消按钮(更多菜单里的按钮)

    // 成员变量
    String                        askId;             // 提问ID
    String                        answerId;          // 回答ID
    /**
     * Spinner animation for loadingImage; it keeps turning until the first success or error
     * callback calls clearAnimation.
     */
    Animation                     loadAnimation;

    // 数据变量
    private MsgReceiverRegistry   requestManager;    // 请求管理器
    /**
     * Set by onResult on any failed request, not only on sends; resetSendFail clears it.
     */
    boolean                       isSendFail    = false;          // 发送消息是否失败
    private boolean               isFirst       = false;

    /**
     * 发送输入框中的消息
     */
    static void sendMessage(EmotionChatActivity activity) {
        String content = activity.edt_input.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, R.string.chat_content_empty, Toast.LENGTH_SHORT).show();
        } else {
            // 第一条消息是否由自己发出
            Chat firstChat;
            // The conversation counts as started by me when the adapter's first message carries
            // the current user's qid. An empty adapter gives false, so chatType is 1; if the first
            // message's qid equals ApiClient.getQid(), chatType is 0.
            boolean startedByMe = activity.chatAdapter != null && activity.chatAdapter.getCount() > 0
                    && (firstChat = activity.chatAdapter.getMessage(0)) != null
                    && firstChat.getQid().equals(ApiClient.getQid());
            int chatType = startedByMe ? 0 : 1;
            // 本地生成的消息key
            String key = "" + (System.currentTimeMillis() / 1000 * 1000 + WendaHelper.randomNumber(100, 999));
            Chat sendChat = new Chat();
            sendChat.setAsk_id(activity.askId);
            sendChat.setAns_id(activity.answerId);
            sendChat.setAppend_id("-1");
            sendChat.setQid(ApiClient.getQid());
            sendChat.setCreate_time(System.currentTimeMillis() / 1000);
            sendChat.setContent(content);
            sendChat.setKey(key);
            sendChat.setSendSuccess(false);
            // The message is shown right away, marked not yet sent, before the server replies; the
            // input is cleared only after its text has been read into content.
            activity.chatAdapter.addMessage(sendChat);
            activity.edt_input.setText("");
            activity.addComponent(WendaHelper.buildAppendRequest(ApiClient.getQid(), activity.askId,
                    activity.answerId, chatType, key, content));
        }
    }

    /**
     * Clears isSendFail; the value argument is not read and the result is always false.
     */
    static boolean resetSendFail(EmotionChatActivity activity, boolean value) {
        activity.isSendFail = false;
        return false;
    }

    /**
     * 请求采纳当前回答为最佳答案
     */
    static void requestBestAnswer(EmotionChatActivity activity) {
        // The response returns through onComponentRemoved under url ask/chosebestans, which closes
        // the chat locally and sets the activity result.
        activity.addComponent(WendaHelper.buildChooseBestAnswerRequest(ApiClient.getQid(), activity.askId,
                activity.answerId));
    }

    /**
     * 得到对话界面跳转intent
     */
    public static Intent newIntent(String askId, String answerId, String userName, boolean isMyQuestion) {
    	// Built against the application context from GlobalContext, so it can be created without
    	// an Activity; ask_id, answer_id and userName are read back in onCreate.
    	Intent intent = new Intent(GlobalContext.getInstance(), EmotionChatActivity.class);
        intent.putExtra("ask_id", askId);
        intent.putExtra("answer_id", answerId);
        intent.putExtra("userName", userName);
        intent.putExtra("myQuestion", isMyQuestion);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emotion_chat_activity);

        // 隐藏input软键盘
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 取参数
        askId = getIntent().getStringExtra("ask_id");
        answerId = getIntent().getStringExtra("answer_id");
        // askerName only decides whether a title is set; the title itself re-reads the userName
        // extra and masks it with WendaHelper.maskString.
        String askerName = getIntent().getStringExtra("userName");

        // 初始化ActionBar
        final ActionBar actionbar = getSupportActionBar();
        actionbar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);
        if (!TextUtils.isEmpty(askerName)) {// 有名字才设置
            actionbar.setTitle(String.format("与%s的对话", WendaHelper.maskString(getIntent().getStringExtra("userName"))));
        }

        // 初始化顶层控件
        edt_input = (EditText) findViewById(R.id.edt_input);
        btn_sndMsg = (Button) findViewById(R.id.btn_send); // “发送”按钮
        chatListView = (PullToRefreshListView) findViewById(R.id.lst_chat); // 对话列表
        chatBottomBar = (LinearLayout) findViewById(R.id.layout_bottom_bar); // 底部输入区域
        // The footer is inflated here but added to the list only when this answer is, or becomes,
        // the best answer.
        footerView = LayoutInflater.from(activityContext).inflate(R.layout.best_answer_footer_emotion, null); // 最佳答案尾部
        // 填充会话
        chatAdapter = new ConversationAdapter(activityContext);
        chatListView.setAdapter(chatAdapter);

        btn_sndMsg.setOnClickListener(clickListener);

        // 初始化数据
        // 监听异步请求
        requestManager = new MsgReceiverRegistry(new ClientOptions());
        // The callback is registered before the first request below is queued; onDestroy
        // unregisters it.
        requestManager.register(activityContext, requestCallback);
        // 设置需要监听的提问与回答id
        GlobalContext.getConfig().getMsgManagerProvider().getMsgManager().markAnswerRead(askId, answerId);
        // 加载聊天内容
        HttpRequest initRequest = WendaHelper.buildChatDetailsRequest(ApiClient.getQid(), askId, answerId);
        // The details response comes back in onComponentRemoved under url ask/getchatdetails and
        // replaces the adapter's messages.
        addComponent(initRequest);
        // 查找loadingLayout,failLayout,loadingImage,设置监听
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        failLayout = (LinearLayout) findViewById(R.id.layout_fail);
        loadingImage = (ImageView) findViewById(R.id.img_loading);
        loadingLayout.setOnClickListener(clickListener);
        // 进度条转动
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Rotates the spinner from 0 to 720 degrees about its centre in 1200 ms, linearly, with
        // repeat count -1 (no end). That is two full turns every 1.2 s until a callback calls
        // clearAnimation.
        loadAnimation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadAnimation.setInterpolator(linearInterpolator);
        loadAnimation.setDuration(1200);
        loadAnimation.setRepeatCount(-1);
        loadAnimation.setRepeatMode(Animation.RESTART);
        loadingImage.startAnimation(loadAnimation);
        
        // 初始化弹出菜单
        initPopupMenu();
    }

    /**
     * Kept from onCreateOptionsMenu so response handling can hide action_more. onComponentRemoved
     * calls findItem on it, so the options menu must exist before a closed-chat or best-answer
     * response is handled.
     */
    private Menu menu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.emotion_chat_activity_actions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_more:
            if (moreMenu != null) {
                // moreMenu is created by initPopupMenu at the end of onCreate.
                moreMenu.show();
            }
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden from edt_input's window whenever this item is chosen, even if
            // moreMenu was null.
            imm.hideSoftInputFromWindow(edt_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 初始化弹出菜单
     */
    private void initPopupMenu() {
        View menuView = LayoutInflater.from(this).inflate(R.layout.popup_menu_conversation, null);
        btn_adopt = (Button) menuView.findViewById(R.id.btn_adopt);
        btn_cancel = (Button) menuView.findViewById(R.id.btn_cancel);
        btn_adopt.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);
        // Both popup buttons share clickListener; the dialog is built only while moreMenu is still
        // null.
        if (moreMenu == null) {
            moreMenu = new PopupDialog(this, menuView, R.style.popup_dialog);
        }
    }

    // ---------------------------请求回调处理-开始----------------------------------------------
    /**
     * 业务处理及UI更新完成时回调
     */
    @Override
    public final void onComponentRemoved(String id, String resultBody) {

        if (activityContext == null) {
            return;
        }

        // 消除加载进度
        loadingImage.clearAnimation();
        // Any successful response ends the loading state, whichever request it answers.
        loadingLayout.setVisibility(View.GONE);
        HttpRequest request = getComponent(id);

        // 聊天详情
        if (request.url.equals("ask/getchatdetails")) {
            // The adapter gets the server list before the empty check, so an empty or null list
            // still clears the screen. That early return also skips the closed-status check and
            // the final scroll.
            ChatRecordData detail = WendaHelper.parseChatRecord(resultBody).getData();
            List<Chat> list = detail.getList();
            chatAdapter.setMessages(list);
            if (detail.getList() == null || detail.getList().size() == 0) {
                return;
            }

            // 状态为20时关闭对话
            if (detail.getStatus() == 20) {
                chatBottomBar.setVisibility(View.GONE); // 隐藏底部
                menu.findItem(R.id.action_more).setVisible(false); // 隐藏更多菜单
                // When the question's best answer is this conversation's answer, a local closing
                // message and the best-answer footer are appended. A closed chat whose best answer
                // is a different one only loses its input bar and menu.
                if (detail.getBest_ans_id().equals(answerId)) {
                    // 如果我的回答就是最佳答案,则显示采纳提示
                    hasComponent("我采纳你的回答了！满意！");
                    ((ListView) chatListView.getRefreshableView()).addFooterView(footerView);
                }
            }else {
                // Any status other than 20 shows the input bar again.
                chatBottomBar.setVisibility(View.VISIBLE);
            }

        } else if (request.url.equals("ask/chosebestans")) {
            // After a successful adoption, the same closing steps as for a status-20 chat are
            // applied locally, without reloading the details.
            hasComponent("您的答案就是我最想要的！感谢您的帮助！");
            menu.findItem(R.id.action_more).setVisible(false); // 隐藏更多菜单
            ((ListView) chatListView.getRefreshableView()).addFooterView(footerView);
            chatBottomBar.setVisibility(View.GONE);
            // 如果成功选择了最佳答案
            // 将选择的最佳答案id返回给上一界面
            Intent data = new Intent();
            data.putExtra("answerId", answerId);
            // EmotionDetailActivity.onActivityResult reads this RESULT_OK and answerId (request
            // code 0) and moves that answer to the head of its list.
            setResult(RESULT_OK, data);
        }
        // 滚动到最后一条
        ((ListView) chatListView.getRefreshableView()).setSelection(((ListView) chatListView.getRefreshableView()).getCount() - 1);
    }

    /**
     * 网络错误
     */
    @Override
    public final void onResult(String id, ErrorCode errCode) {
    	// Any failed request, including details loads and best-answer requests, sets isSendFail
    	// and swaps the spinner for the fail layout.
    	isSendFail = true;
        // 加载失败
        loadingImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        failLayout.setVisibility(View.VISIBLE);

        if (activityContext != null) {
            Toast.makeText(activityContext, errCode.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passed to requestManager.register in onCreate. clickListener serves the send button, the
     * loading layout and both popup buttons.
     */
    private final MsgListener requestCallback = new EmotionChatAnswerCallback(this);
    // 点击事件监听
    private View.OnClickListener clickListener = new EmotionChatClickListener(this);

    /**
     * Hides the keyboard while edt_input still has a window token, then finishes.
     */
    @Override
    public void finish() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // 消除异步请求服务
        requestManager.unregister(activityContext);
        // Unregisters the callback registered in onCreate before the base teardown runs.
        super.onDestroy();
    }

    /**
     * Adds a local-only message in the current user's name to the adapter. Unlike sendMessage, it
     * sets no key and queues no request, so the text never goes to the server.
     */
    private void hasComponent(String content) {
        Chat addChat = new Chat();
        addChat.setAsk_id(askId);
        addChat.setAns_id(answerId);
        addChat.setAppend_id("-1");
        addChat.setQid(ApiClient.getQid());// 用户自己的Qid
        addChat.setCreate_time(System.currentTimeMillis() / 1000);
        addChat.setContent(content);
        addChat.setSendSuccess(false);
        chatAdapter.addMessage(addChat);
    }
}
