/*
 * Runs one question-answer conversation, or a fixed welcome screen when the enter_type extra is 2.
 * In chat mode, onCreate queues a chat-details request through addComponent and registers
 * chatListener with a MsgReceiverRegistry. Successful responses return to onComponentRemoved,
 * which looks the request up by key and branches on its url to fill the adapter, choose the
 * viewer's role and title, or show the best-answer ending. Failures arrive in onResult, which
 * removes any locally added bubble whose key matches the failed request. askId, answerId, userRole
 * and chatAdapter are shared by all of these paths, and onDestroy must undo the registration made
 * in onCreate.
 */
package com.qihoo360.wenda.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.TipsUpdateBroadcastManager;
import com.qihoo360.wenda.common.UnusedToken;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgReceiverRegistry;
import com.qihoo360.wenda.model.Chat;
import com.qihoo360.wenda.model.ChatRecordData;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.ui.adapter.ChatAdapter;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo360.wenda.ui.utils.IntentKey;

import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;

import pl.droidsonroids.gif.GifImageView;

/**
 * 聊天界面
 *
 */
public class ChatActivity extends AbstractAppActivity {

    /**
     * Every PullToRefreshListView scroll in this class goes through chatList.getRefreshableView()
     * and is treated as a ListView.
     */
    PullToRefreshListView chatList;

    EditText inputEdit;

    private TextView sendText;

    private ChatAdapter chatAdapter;
    private MsgReceiverRegistry chatController;

    private Button satisfyButton;
    private TextView titleText;

    private RelativeLayout bottomBar;

    /**
     * Read from the intent extras in onCreate and sent with every request; they stay null in
     * welcome mode.
     */
    String askId;
    String answerId;
    /**
     * 0 is the default, 1 also marks the answer read when the screen opens, and 2 selects welcome
     * mode with no network traffic.
     */
    private int enterType = 0;
    /**
     * When true, the names in the title and hint are replaced by the anonymous text and the
     * adapter is refreshed with true.
     */
    private boolean isHide = false;

    private RelativeLayout loadingLayout;
    LinearLayout failLayout;
    ImageView loadingImage;
    /**
     * Set to true by onResult and reset by clearErrorShown.
     */
    boolean errorShown = false;

    /**
     * 当前用户在对话中的角色：1、2 为对话双方，3 为旁观者
     */
    private int userRole = 1;
    private View footerView;
    GifImageView gifImage;

    private View.OnClickListener clickListener = new ChatClickListener(this);

    /**
     * Queues the choose-best-answer request for the current askId and answerId; its success is
     * handled later in onComponentRemoved.
     */
    static void chooseBestAnswer(ChatActivity activity) {
        activity.addComponent(WendaHelper.buildChooseBestAnswerRequest(ApiClient.getQid(), activity.askId, activity.answerId));
    }

    /**
     * Resets errorShown; the returned value is always false whatever is passed in.
     */
    static boolean clearErrorShown(ChatActivity activity, boolean value) {
        activity.errorShown = false;
        return false;
    }

    /**
     * Trimmed input that is empty only shows a toast and sends nothing. Otherwise the bubble is
     * added locally first and tagged with a key, and the append request then carries the same key
     * so onResult can remove that bubble if the send fails.
     */
    static void sendMessage(ChatActivity activity) {
        String content = activity.inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, R.string.chat_content_empty, Toast.LENGTH_SHORT).show();
        } else {
            // senderType is 0 when the first listed message belongs to the current user and 1
            // otherwise, including when the list is still empty.
            int senderType = !activity.isFirstMessageMine() ? 1 : 0;
            // 以秒级时间戳加随机数作为本条消息的 key
            String key = "" + (System.currentTimeMillis() / 1000L * 1000L + WendaHelper.randomNumber(100, 999));
            activity.addMyMessage(content);
            // addMyMessage appends at the end, so index getCount() - 1 is the bubble just added.
            activity.chatAdapter.getMessage(activity.chatAdapter.getCount() - 1).setKey(key);
            activity.inputEdit.setText("");
            activity.addComponent(WendaHelper.buildAppendRequest(ApiClient.getQid(), activity.askId, activity.answerId, senderType, key, content));
            ListView listView = activity.chatList.getRefreshableView();
            listView.setSelection(listView.getCount() - 1);
        }
    }

    /**
     * 构造进入聊天室的Intent
     *
     * @param ask_id    问题Id
     * @param answer_id 回答Id
     */
    public static Intent createIntent(String ask_id, String answer_id, boolean isHide, int enterType) {

        // Builds the intent from the application context, so no Activity is needed to create it;
        // the extra names must match the ones read in onCreate.
        Intent intent = new Intent(GlobalContext.getInstance(), ChatActivity.class);
        intent.putExtra("ask_id", ask_id);
        intent.putExtra("answer_id", answer_id);
        intent.putExtra("isHide", isHide);
        intent.putExtra("enter_type", enterType);
        return intent;

    }

    /**
     * 聊天Callback
     *
     */
    private final MsgListener chatListener = new ChatAnswerCallback(this);

    /**
     * The argument is ignored; only enter_type 2 is set, so askId, answerId and isHide fall back
     * to null and false.
     */
    public static Intent createWelcomeIntent(int reserved) {

        Intent intent = new Intent(GlobalContext.getInstance(), ChatActivity.class);
        intent.putExtra("enter_type", 2);
        return intent;

    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        setContentView(R.layout.chat_activity);
        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        askId = getIntent().getStringExtra("ask_id");
        answerId = getIntent().getStringExtra("answer_id");
        enterType =  getIntent().getIntExtra("enter_type", 0);
        isHide = getIntent().getBooleanExtra("isHide", false);

        /**
         * 初始化Actionbar
         *
         */
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("");
        ab.setDisplayShowCustomEnabled(true);
        // The custom action-bar view holds the satisfy button, so it must be inflated before that
        // button is looked up.
        View customView = LayoutInflater.from(activityContext).inflate(R.layout.chat__activity_actions, null);
        ab.setCustomView(customView);
        satisfyButton = (Button) customView.findViewById(R.id.btn_satisfy);
        titleText = (TextView) findViewById(R.id.txt_title);

        inputEdit = (EditText) findViewById(R.id.edt_input);
        sendText = (TextView) findViewById(R.id.txt_send);

        chatList = (PullToRefreshListView) findViewById(R.id.lst_chat);
        bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom_bar);

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        failLayout = (LinearLayout) findViewById(R.id.layout_fail);
        loadingImage = (ImageView) findViewById(R.id.img_loading);

        // The footer is inflated once here and is added to the list only after a best answer is
        // shown.
        footerView = LayoutInflater.from(activityContext).inflate(R.layout.best_answer_footer, null);
        gifImage = (GifImageView) footerView.findViewById(R.id.gif_img_best_answer);

        chatAdapter = new ChatAdapter(activityContext);
        chatList.setAdapter(chatAdapter);

        // Welcome mode sends no request and registers no chatController. onDestroy relies on this
        // by skipping the unregister when enterType is 2.
        if (enterType == 2) {
            loadingLayout.setVisibility(View.GONE);
            satisfyButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            titleText.setText("360问答团队");

            addMessage("-1", "欢迎来到360问答社区！在这里，您的才识将照亮他人的路途，您的困惑将消解于热心人的帮助。随时随地，有求必应，我们愿您每天都能在这里触碰到人情的温度。");

            /**
             *  处理系统消息
             */
            if (ApiClient.isSystemMsgFirst()) {
                // The flag is cleared before the broadcast, so the tips-update broadcast is sent
                // only on the first welcome visit while isSystemMsgFirst is true.
                ApiClient.setSystemMsgFirst(false);
                new TipsUpdateBroadcastManager(Objects.requireNonNull(new UnusedToken()));
                Intent intent = new Intent("com.qihoo.wenda.tipsupdate.bc");
                activityContext.sendBroadcast(intent);
            }

            // Uses list mode 2, the same value onComponentRemoved sets when the current user is
            // the second participant.
            chatAdapter.setListMode(2);
        } else {

            satisfyButton.setOnClickListener(clickListener);
            sendText.setOnClickListener(clickListener);

            HttpRequest request = WendaHelper.buildChatDetailsRequest(ApiClient.getQid(), askId, answerId);

            // The response comes back through onComponentRemoved under this request's key; the
            // loading overlay stays visible until then.
            this.addComponent(request);

            if (enterType == 1) {
                // Entry type 1 marks the answer read at once; finish marks it again for every
                // non-welcome entry.
                GlobalContext.getConfig().getMsgManagerProvider().getMsgManager().markAnswerRead(askId, answerId);
            }

            // Created only outside welcome mode; onDestroy unregisters it under the same enterType
            // check.
            chatController = new MsgReceiverRegistry(Objects.requireNonNull(new ClientOptions()));
            chatController.register(activityContext, chatListener);
            loadingLayout.setOnClickListener(clickListener);

            LinearInterpolator interpolator = new LinearInterpolator();
            // Two full turns around the view's centre every 1200 ms, repeating forever; it is
            // built only in chat mode and stays null in welcome mode.
            rotateAnimation = new RotateAnimation(0, 720,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setInterpolator(interpolator);
            rotateAnimation.setDuration(1200);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);

        }
    }

    private Animation rotateAnimation;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }

    /**
     * Called with the request key and response body. Any response hides the loading overlay, and
     * nothing runs once activityContext is null.
     */
    @Override
    public final void onComponentRemoved(String key, String str) {
        if (null != activityContext) {
            loadingLayout.setVisibility(View.GONE);

            HttpRequest request = getComponent(key);
            if (request.url.equals("ask/getchatdetails")) {
                ChatRecordData chatListData = WendaHelper.parseChatRecord(str).getData();

                // An empty or missing list returns early, so role, title, bottom bar and scroll
                // position keep their previous state.
                if (chatListData.getList() == null || chatListData.getList().size() == 0)
                    return;

                chatAdapter.setUsers(chatListData.getUser_info());
                List<Chat> chats = chatListData.getList();

                /**
                 * 判断userRole用于刷新标题和adapter
                 *
                 */
                List<UserInfo> users = chatListData.getUser_info();
                // The role comes from the first two user_info entries. If the first matches the
                // current qid, the role is 1 and the title names the second user. If the second
                // matches, the role is 2 and the title names the first. Otherwise the role is 3,
                // an observer. With fewer than two users, userRole keeps its previous value and
                // the list mode is not changed.
                if (users.size() >= 2) {
                    UserInfo user1 = users.get(0);
                    UserInfo user2 = users.get(1);

                    if (user1.getQid().equals(ApiClient.getQid())) {
                        userRole = 1;
                        if (isHide) {
                            titleText.setText("与匿名网友的对话");
                            inputEdit.setHint("与匿名网友的对话");
                            chatAdapter.refresh(true);
                        } else {
                            titleText.setText(String.format("与%s的对话", user2.getUserName()));
                            inputEdit.setHint(String.format("与%s的对话", user2.getUserName()));
                        }

                    } else if (user2.getQid().equals(ApiClient.getQid())) {
                        userRole = 2;
                        if (isHide) {
                            titleText.setText("与匿名网友的对话");
                            inputEdit.setHint("与匿名网友的对话");
                            chatAdapter.refresh(true);

                        } else {
                            titleText.setText(String.format("与%s的对话", user1.getUserName()));
                            inputEdit.setHint(String.format("与%s的对话", user1.getUserName()));
                        }

                    } else {

                        if (isHide) {
                            chatAdapter.refresh(true);
                        }

                        userRole = 3;
                        titleText.setText("查看讨论");
                    }

                    chatAdapter.setListMode(userRole);
                }

                chatAdapter.setMessages(chats);

                // The bottom input bar is hidden for a conversation with status 20 and for
                // observers, whatever the status.
                if ((chatListData.getStatus() == 20) || userRole == 3) {
                    // 结束
                    bottomBar.setVisibility(View.GONE);
                    String bestAnswerId = chatListData.getBest_ans_id();
                    // When the best answer is this answer, a thank-you bubble is added under the
                    // first user_info qid, followed by the footer and a delayed hide.
                    if (bestAnswerId.equals(answerId)) {
                        addMessage(chatListData.getUser_info().get(0).getQid(), "您的答案就是我最想要的！感谢您的帮助！");
                        ListView listView = chatList.getRefreshableView();
                        listView.addFooterView(footerView);
                        scheduleHide();
                    }
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }

                // Checked after setMessages, so the first message comes from the loaded history;
                // the satisfy button appears only if the current user wrote it and the status is
                // not 20.
                if (isFirstMessageMine() && chatListData.getStatus() != 20) {
                    satisfyButton.setVisibility(View.VISIBLE);
                } else {
                    satisfyButton.setVisibility(View.GONE);
                }

            } else if (request.url.equals("ask/chosebestans")) {

                // After a successful best-answer request, the thank-you bubble is added as the
                // current user's, input is closed, and the caller gets RESULT_OK with the answerId
                // extra.
                addMyMessage("您的答案就是我最想要的！感谢您的帮助！");
                ListView listView = chatList.getRefreshableView();
                listView.addFooterView(footerView);
                scheduleHide();

                bottomBar.setVisibility(View.GONE);
                satisfyButton.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.putExtra("answerId", answerId); //将需要返回的值保持到Intent中
                setResult(Activity.RESULT_OK, intent); //回传是判断成功的结果码和返回的Intent对象
            } else if (request.url.equals("ask/append")) {

            }

            // Runs for every url, including append. Observers scroll to the top 100 ms later
            // through a posted runnable; everyone else jumps to the last row.
            if (userRole == 3) {
                chatList.getRefreshableView().postDelayed(new ChatScrollToTopRunnable(this), 100);
            } else {
                ListView listView = chatList.getRefreshableView();
                listView.setSelection(listView.getCount() - 1);
            }
        }
    }

    private void scheduleHide() {

        // new Handler() binds to the calling thread's looper; the end-frame runnable runs 3000 ms
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new ChatEndFrameRunnable(this), 3000);

    }

    /**
     * Any failure hides the spinner, shows the fail layout, sets errorShown and toasts the error
     * message.
     */
    @Override
    public final void onResult(String key, ErrorCode result) {
        loadingImage.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        this.errorShown = true;

        if (null != activityContext) {
            Toast.makeText(activityContext, result.getMessage(), Toast.LENGTH_SHORT).show();
        }

        /**
         * 如果是发送失败（append), 则判断其参数中的key值是否存在，存在就删除聊天框中的对应项
         *
         */
        HttpRequest req = getComponent(key);

        // Only a request that carries a param named IntentKey.KEY_KEY, such as an append from
        // sendMessage, removes a bubble; other failed requests only show the error.
        for (NameValuePair pair : req.params) {
            if (pair.getName().equals(IntentKey.KEY_KEY.getValue())) {
                String index = pair.getValue();

                chatAdapter.removeMessageByKey(index);

                ListView listView = chatList.getRefreshableView();
                listView.setSelection(listView.getCount() - 1);

            }
        }

    }

    /**
     * 根据用户提交内容，添加到聊天记录中
     *
     * @param user
     */
    private void addMessage(String user, String content) {

        // Creates an unsent Chat stamped with the current time in seconds; the sender qid is given
        // by the caller, unlike addMyMessage.
        Chat confirmChat = new Chat();
        confirmChat.setAsk_id(askId);
        confirmChat.setAns_id(answerId);
        confirmChat.setQid(user);
        confirmChat.setCreate_time(System.currentTimeMillis() / 1000);
        confirmChat.setContent(content);
        confirmChat.setSendSuccess(false);

        chatAdapter.addMessage(confirmChat);
    }

    /**
     * Same as addMessage, but the sender is always the logged-in qid.
     */
    private void addMyMessage(String content) {

        Chat confirmChat = new Chat();
        confirmChat.setAsk_id(askId);
        confirmChat.setAns_id(answerId);
        confirmChat.setQid(ApiClient.getQid());
        confirmChat.setCreate_time(System.currentTimeMillis() / 1000);
        confirmChat.setContent(content);
        confirmChat.setSendSuccess(false);

        chatAdapter.addMessage(confirmChat);
    }

    /**
     * Returns false when the adapter is null or empty, when the first item is null, or when the
     * current qid is empty. Otherwise it compares the first message's qid with ApiClient.getQid().
     */
    final boolean isFirstMessageMine() {
        boolean isFirstMessageMine = false;
        if (chatAdapter != null && chatAdapter.getCount() > 0) {
            Chat firstChat = chatAdapter.getMessage(0);
            if (null != firstChat) {
                String user = firstChat.getQid();
                if (!TextUtils.isEmpty(ApiClient.getQid()) && user.equals(ApiClient.getQid())) {
                    isFirstMessageMine = true;
                }
            }
        }
        return isFirstMessageMine;
    }

    @Override
    public void finish() {
        // Outside welcome mode, marks the answer read and hides the keyboard using inputEdit's
        // window token before the activity closes.
        if (enterType != 2) {
            GlobalContext.getConfig().getMsgManagerProvider().getMsgManager().markAnswerRead(askId, answerId);

            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏键盘
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        super.finish();

    }

    @Override
    protected void onDestroy() {
        // Welcome mode never creates chatController, so the unregister must be skipped there.
        if (enterType != 2) {
            chatController.unregister(activityContext);
        }
        super.onDestroy();
    }
}
