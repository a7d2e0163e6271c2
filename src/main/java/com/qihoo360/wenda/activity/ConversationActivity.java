/*
 * Shows the follow-up chat between one question and one answer, identified by the ask and answer
 * ids in the launching intent. onCreate builds the views and popup menu, then asks the server for
 * the chat record through a commitor and handler pair. When the handler reports the save is
 * complete, the chats are read back from the local ChatDao, turned into layouts for the adapter,
 * and the title, popup title, adopt button, bottom bar and input hint are set. Sending inserts a
 * pending local record before posting it to the server. Adopting posts the choice, then writes it
 * to the local database and reloads the list. onResume repeats the local sync and UI setup.
 * Subclasses change only the layout, adapter, popup layout and detail target through the protected
 * hooks.
 */
package com.qihoo360.wenda.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.adapter.ChatAdapter;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.AdoptAnswerCommitor;
import com.qihoo360.wenda.commitor.AskCloselyCommitor;
import com.qihoo360.wenda.commitor.ChatRecordCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.AdoptAnswerGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.AskCloselyGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.ChatRecordHttpGetParam;
import com.qihoo360.wenda.handler.AdoptAnswerHandler;
import com.qihoo360.wenda.handler.AskCloselyHandler;
import com.qihoo360.wenda.handler.ChatRecordHandler;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.dao.AnswerDao;
import com.qihoo360.wenda.dao.ChatDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Chat;
import com.qihoo360.wenda.model.ChatInfo;
import com.qihoo360.wenda.model.ChatLayoutBuilder;
import com.qihoo360.wenda.model.ChatWithLayout;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.ui.libs.PopupDialog;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends QihooBaseActivity {

    public static final String TAG = "ConversationActivity";

    /**
     * Values for the FROM_WHICH_ACTIVITY extra; they decide whether a failed chat fetch closes
     * this screen, and getIntentData uses -1 when the extra is absent.
     */
    public static final int ACTIVITY_MY_CONVERSATION = 0;
    public static final int ACTIVITY_QUESTION_DETAIL = 1;
    public static final String FROM_WHICH_ACTIVITY = "which_activity";

    public static final String KEY_ASK_ID = "ask_id";
    public static final String KEY_ANSWER_ID = "answer_id";
    private static final int MAX_MY_CHAT_COUNT = 6;


    /**
     * Protected so that createAdapter overrides in subclasses can assign their own adapter type.
     */
    protected ChatAdapter mConversationAdapter;
    /**
     * Replaced by a freshly built list in fillChats each time chats are loaded from the database.
     */
    private List<ChatWithLayout> mChatWithLayouts;
    
    private Question question;
    /**
     * Loaded from ChatDao; the first entry's qid decides isMyQuestion and, for the title, the
     * second or first entry's user is used.
     */
    private List<ChatInfo> chatInfos;

    private AppGlobal mAppGlobal;

    private QuestionDao mQuestionDao;
    private AnswerDao mAnswerDao;
    private ChatDao mChatDao;
    private UserDao mUserDao;

    // 界面元素：
    private TextView txtTitle;
    private Button btnBack;
    private Button btnMore;
    EditText edtInput;
    private Button btnSend;
    private View viewShadowBottom;
    private LinearLayout lltBottomBar;
    private PopupDialog mPopupDialog;
    TextView txtTitlePopup;
    private Button btnAdopt;
    private Button btnQuestionDetail;
    private Button btnCancel;

    private ListView listViewConversation;

    private String askId;
    private String answerId;
    int whichActivity;
    /**
     * Copied from the stored question's status in obtainQuestionFromDB and set to 20 after a
     * successful adoption; synchDefaultChats syncs the adoption record only when it is 20.
     */
    int status;

    // 要发送的内容：
    private String content;
    private int appendType;

    /**
     * Shared by the title bar buttons and the popup menu buttons; each click is routed by view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    hideSoftInputMethod();
                    finish();
                    break;
                case R.id.btn_more:
                    showPopupWindow();
                    hideSoftInputMethod();
                    break;
                case R.id.btn_send:
                    askClosely();
                    break;
                case R.id.btn_cancel:
                    dismissPopupWindow();
                    break;
                case R.id.btn_adopt:
                    dismissPopupWindow();
                    adoptAnswer();
                    break;
                case R.id.btn_question_detail:
                    dismissPopupWindow();
                    goQuestionDetail();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Trims the input; empty text or no network only shows a toast and leaves the input as it was.
     * Otherwise the input is cleared, a pending record is inserted locally and shown at once, and
     * only then is the append request sent; request setup errors are printed and do not remove the
     * pending record.
     */
    final void askClosely() {
        content = edtInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.chat_content_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (!CommonUtils.isNetworkConnected(this)) {
                Toast.makeText(this, R.string.error_network_disconnect,
                        Toast.LENGTH_SHORT).show();
            } else {
                edtInput.setText("");
                // Seconds-precision time in milliseconds plus a random number, then made a string;
                // the long addition runs before the string concatenation, e.g. 123456789 ms
                // becomes 123456000 + 457 = "123456457".
                String key = System.currentTimeMillis() / 1000 * 1000
                        + CommonUtils.randomInt(100, 999) + "";
                insertSendRecord(key);
                // 0 when the current user asked the question, 1 otherwise; sent as the append
                // type.
                int type = isMyQuestion() ? 0 : 1;
                Log.i(TAG, "append type:" + type);
                try {
                    AskCloselyGetParam httpGetParam = new AskCloselyGetParam(this,
                            "ask/append", type, key, mAppGlobal
                                    .getUserId(), askId, answerId, content);
                    AskCloselyHandler askCloselyHandler = new AskCloselyHandler(
                            this,
                            this.onReceiveListenerForAskClosely);
                    AskCloselyCommitor askCloselyCommitor = new AskCloselyCommitor(
                            this, httpGetParam, askCloselyHandler);
                    askCloselyCommitor.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the append reply: a failed basic or option check shows a toast chosen by error code
     * and closes the progress dialog, and a saved reply just closes it.
     */
    private ResponseListener onReceiveListenerForAskClosely = new ResponseListener() {

        @Override
        public void onBasicValid(boolean isValid, int code, BaseResponse response) {
            if (!isValid) {
                switch (code) {
                    // These three codes and any unlisted code all show the same server error toast
                    // for 2000 ms.
                    case 1000001:
                    case 1000002:
                    case 1000003:
                        CommonUtils.showToast(ConversationActivity.this,
                                R.string.server_error, 2000);
                        break;
                    case 200004:
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_invalid_username,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 200010:
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_invalid_user_id,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 200028:
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_forbidden_user,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 203001:
                        CommonUtils.showToast(ConversationActivity.this,
                                R.string.error_bestans_exist, 2000);
                        break;
                    case 210008:
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_invalid_user,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        CommonUtils.showToast(ConversationActivity.this,
                                R.string.server_error, 2000);
                        break;
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onOptionValid(boolean isValid, int code, BaseResponse response) {
            if (!isValid) {
                switch (code) {
                    case 100001:
                        CommonUtils.showToast(ConversationActivity.this,
                                R.string.server_error, 2000);
                        break;
                    default:
                        CommonUtils.showToast(ConversationActivity.this,
                                R.string.server_error, 2000);
                        break;
                }
                dismissProgressDialog();
            }

        }

        @Override
        public void onSaveComplete() {
            dismissProgressDialog();
        }

    };

    /**
     * Checks the network first; failures while building or starting the request are only printed.
     */
    final void adoptAnswer() {
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.error_network_disconnect,
                    Toast.LENGTH_SHORT).show();
        } else {
            try {
                getAdoptAnswer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to "ask/chosebestans" with the user, ask and answer ids; this handler is built from
     * the listener alone, with no context.
     */
    private void getAdoptAnswer() {
        AdoptAnswerGetParam httpGetParam = new AdoptAnswerGetParam(this,
                "ask/chosebestans", mAppGlobal.getUserId(), askId, answerId);
        AdoptAnswerHandler adoptAnswerHandler = new AdoptAnswerHandler(
                onReceiveListenerForAdopt);
        AdoptAnswerCommitor adoptAnswerCommitor = new AdoptAnswerCommitor(
                this, httpGetParam, adoptAnswerHandler);
        adoptAnswerCommitor.execute();
    }

    private ResponseListener onReceiveListenerForAdopt = new ResponseListener() {

        @Override
        public void onBasicValid(boolean isValid, int code, BaseResponse response) {
            if (!isValid) {
                switch (code) {
                    case 200004:
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_invalid_username,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 200010:
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_invalid_user_id,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 200028:
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_forbidden_user,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 203001:
                        Log.i(TAG, "already adopt");
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_already_adopt, Toast.LENGTH_LONG)
                                .show();
                        break;
                    case 210008:
                        Toast.makeText(ConversationActivity.this,
                                R.string.error_invalid_user,
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(ConversationActivity.this,
                                R.string.adopt_failure, Toast.LENGTH_SHORT)
                                .show();
                        break;
                }
            }
        }

        // Failed option checks give no feedback on adoption.
        @Override
        public void onOptionValid(boolean isValid, int code, BaseResponse response) {
        }

        // On success status becomes 20 so a later synchDefaultChats also syncs the adoption
        // record. The input bar and adopt button are hidden before the database is updated, and
        // the list is then reloaded so it reflects what adoptAnswerForDB wrote.
        @Override
        public void onSaveComplete() {
            Toast.makeText(ConversationActivity.this,
                    R.string.question_solve_success, Toast.LENGTH_SHORT).show();
            status = 20;
            hideBottomBar();
            hideAdoptButton();
            adoptAnswerForDB();
            obtainAndFillChats();
        }

    };

    /**
     * Marks the answer adopted in AnswerDao first; the adoption chat is synced only when the
     * current user is found in UserDao, and errors from that sync are printed.
     */
    final void adoptAnswerForDB() {
        mAnswerDao.adoptAnswer(askId, answerId, mAppGlobal.getUserId());
        UserInfo user = mUserDao.selectUser(mAppGlobal.getUserId());
        if (user != null) {
            try {
                mChatDao.synchAdopt(askId, answerId, user, mAppGlobal.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 初始化Dao
    private void initDao() {
        mQuestionDao = new QuestionDao(this);
        mAnswerDao = new AnswerDao(this);
        mChatDao = new ChatDao(this);
        mUserDao = new UserDao(this);
    }

    /**
     * Needs the content view set by setLayout, so onCreate calls setLayout first. The popup is
     * built here, and the adapter starts on an empty layout list until chats are filled.
     */
    private void findView() {
        txtTitle = (TextView) findViewById(R.id.txt_title);
        btnBack = (Button) findViewById(R.id.btn_back);
        btnMore = (Button) findViewById(R.id.btn_more);
        edtInput = (EditText) findViewById(R.id.edt_input);
        btnSend = (Button) findViewById(R.id.btn_send);
        viewShadowBottom = findViewById(R.id.view_shadow_bottom);
        lltBottomBar = (LinearLayout) findViewById(R.id.llt_bottom_bar);

        listViewConversation = (ListView) findViewById(R.id.listview_conversation);

        initPopupWindow();

        mChatWithLayouts = new ArrayList<ChatWithLayout>();
        createAdapter();
        listViewConversation.setAdapter(mConversationAdapter);

        btnBack.setOnClickListener(onClickListener);
        btnMore.setOnClickListener(onClickListener);
        btnSend.setOnClickListener(onClickListener);
    }

    /**
     * Hook for subclasses to supply a different chat adapter.
     */
    protected void createAdapter() {
        mConversationAdapter = new ChatAdapter(this);
    }

    /**
     * A null intent leaves the previous ids in place; a missing origin extra gives -1.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            askId = intent.getStringExtra(KEY_ASK_ID);
            answerId = intent.getStringExtra(KEY_ANSWER_ID);
            whichActivity = intent.getIntExtra(FROM_WHICH_ACTIVITY, -1);
        }
    }

    /**
     * The target class comes from goWhichActivity, and only the ask id is passed along.
     */
    final void goQuestionDetail() {
        Intent intent = goWhichActivity();
        intent.putExtra(KEY_ASK_ID, askId);
        startActivity(intent);
    }

    /**
     * Hook for subclasses to open a different question detail screen.
     */
    protected Intent goWhichActivity() {
        return new Intent(this, QuestionDetailActivity.class);
    }

    final void showAdoptButton() {
        btnAdopt.setVisibility(View.VISIBLE);
    }

    final void hideAdoptButton() {
        btnAdopt.setVisibility(View.GONE);
    }

    final void showBottomBar() {
        lltBottomBar.setVisibility(View.VISIBLE);
        viewShadowBottom.setVisibility(View.VISIBLE);
    }

    final void hideBottomBar() {
        lltBottomBar.setVisibility(View.GONE);
        viewShadowBottom.setVisibility(View.GONE);
    }

    /**
     * With no network the screen shows a toast and closes later. Otherwise a progress dialog is
     * shown, and the chat record listener closes it on both failure and success.
     */
    private void refreshChatRecord() {
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.error_network_disconnect,
                    Toast.LENGTH_SHORT).show();
            finishActivityLater();
        } else {
            setProgressDialogMessage(getString(R.string.sending_get_chat_request));
            showProgressDialog();
            try {
                getChatRecord();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: DAOs before any database use, setLayout before findView so views can be
     * found, and getIntentData before refreshChatRecord so the request carries the ask and answer
     * ids.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "ConversationActivity onCreate");
        super.onCreate(savedInstanceState);
        mAppGlobal = AppGlobal.getInstance(this);

        initDao();
        setLayout();
        findView();
        getIntentData();

        refreshChatRecord();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntentData reads the new ids, not the ones from the
        // first launch.
        setIntent(intent);
        getIntentData();

        refreshChatRecord();
    }

    protected void setLayout() {
        setContentView(R.layout.conversation);
    }

    /**
     * Requests "ask/getchatdetails" for this user, question and answer.
     */
    private void getChatRecord() {
        ChatRecordHttpGetParam httpGetParam = new ChatRecordHttpGetParam(this,
                "ask/getchatdetails", mAppGlobal.getUserId(), askId, answerId);
        ChatRecordHandler chatRecordHandler = new ChatRecordHandler(this,
                this.onReceiveListenerForChatRecord);
        ChatRecordCommitor chatRecordCommitor = new ChatRecordCommitor(this,
                httpGetParam, chatRecordHandler);
        chatRecordCommitor.execute();
    }

    private ResponseListener onReceiveListenerForChatRecord = new ResponseListener() {

        @Override
        public void onBasicValid(boolean isValid, int code, BaseResponse response) {
            // Any failed basic check closes the dialog. Codes 1000001 to 1000003 show no toast and
            // other codes show a server error. A screen opened from the conversation list then
            // closes later, one opened from question detail stays open, and an unknown origin such
            // as -1 shows a second server error toast.
            if (!isValid) {
                dismissProgressDialog();
                switch (code) {
                    case 1000001:
                    case 1000002:
                    case 1000003:
                        break;
                    default:
                        CommonUtils.showToast(ConversationActivity.this,
                                R.string.server_error, 2000);
                        break;
                }
                switch (whichActivity) {
                    case ACTIVITY_QUESTION_DETAIL:
                        break;
                    case ACTIVITY_MY_CONVERSATION:
                        finishActivityLater();
                        break;
                    default:
                        CommonUtils.showToast(ConversationActivity.this,
                                R.string.server_error, 2000);
                        break;
                }
            }
        }

        @Override
        public void onOptionValid(boolean isValid, int code, BaseResponse response) {
            if (!isValid) {
                dismissProgressDialog();
                // Codes 100001 and 100002 close the screen only when it was opened from the
                // conversation list, 100003 does nothing, and other codes show a server error
                // while the screen stays open.
                switch (code) {
                    case 100001:
                    case 100002:
                        switch (whichActivity) {
                            case ACTIVITY_QUESTION_DETAIL:
                                break;
                            case ACTIVITY_MY_CONVERSATION:
                                finishActivityLater();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 100003:
                        break;
                    default:
                        CommonUtils.showToast(ConversationActivity.this,
                                R.string.server_error, 2000);
                        break;
                }
            }
        }

        // Reads the saved chats back from the database and sets the same UI state as onResume.
        @Override
        public void onSaveComplete() {
            obtainAndFillChats();
            obtainAndFillTitle();
            txtTitlePopup.setText(isMyQuestion() ? R.string.title_popup_menu_append_ask
                    : R.string.title_popup_menu_append_answer);

            // The adopt entry is offered only to the asker, and only while no adoption is
            // recorded.
            if (isMyQuestion() && !isAdopt()) {
                showAdoptButton();
            } else {
                hideAdoptButton();
            }

            if (isAdopt()) {
                hideBottomBar();
            } else {
                showBottomBar();
            }

            if (isMyQuestion()) {
                edtInput.setHint(R.string.hint_append_ask);
            } else {
                edtInput.setHint(R.string.hint_append_answer);
            }
            dismissProgressDialog();
        }

    };

    /**
     * True only when the first chat's qid equals the current user id as text, e.g. id 42 matches
     * "42"; a null or empty list, or a null first chat, gives false.
     */
    final boolean isMyQuestion() {
        if (chatInfos != null && chatInfos.size() > 0) {
            Chat chat = chatInfos.get(0).getChat();
            if (chat != null) {
                if (String.valueOf(mAppGlobal.getUserId()).equals(chat.getQid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queries ChatDao on every call, so each UI update runs a fresh database check.
     */
    final boolean isAdopt() {
        return mChatDao.existAdopt(askId, mAppGlobal.getUserId());
    }

    /**
     * Needs at least two chats; with fewer, the title is left as it was. The second entry's user
     * is used when the current user asked, otherwise the first, and a null user also leaves the
     * title unchanged.
     */
    final void obtainAndFillTitle() {
        if (chatInfos != null && chatInfos.size() >= 2) {
            ChatInfo chatInfo = null;
            if (isMyQuestion()) {
                chatInfo = chatInfos.get(1);
            } else {
                chatInfo = chatInfos.get(0);
            }
            if (chatInfo != null) {
                UserInfo user = chatInfo.getUser();
                if (user != null) {
                    String userName = user.getUserName();
                    txtTitle.setVisibility(View.VISIBLE);
                    String titleContent = String.format(
                            getString(R.string.someone_answer), userName);
                    txtTitle.setText(titleContent);
                }
            }
        }
    }

    final void hideSoftInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        inputMethodManager.hideSoftInputFromWindow(edtInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    final void showPopupWindow() {
        if (mPopupDialog != null) {
            mPopupDialog.show();
        }
    }

    final void dismissPopupWindow() {
        if (null != mPopupDialog && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
    }

    /**
     * The popup view comes from the inflateLayout hook and its three buttons use the shared click
     * listener; the dialog itself is only created while mPopupDialog is null.
     */
    private void initPopupWindow() {
        View view = inflateLayout(LayoutInflater.from(this));

        txtTitlePopup = (TextView) view.findViewById(R.id.txt_title_popup);
        btnAdopt = (Button) view.findViewById(R.id.btn_adopt);
        btnQuestionDetail = (Button) view.findViewById(R.id.btn_question_detail);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnAdopt.setOnClickListener(onClickListener);
        btnQuestionDetail.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        if (mPopupDialog == null) {
            mPopupDialog = new PopupDialog(this, view, R.style.popup_dialog);
        }
    }

    /**
     * Hook for subclasses to supply a different popup menu layout.
     */
    protected View inflateLayout(LayoutInflater inflate) {
        return inflate.inflate(R.layout.popup_menu_conversation, null);
    }

    // 答案已被采纳时同步采纳记录
    private void synchAdoptChat() {
        // Syncs the adoption record only when the locally stored answer has is_best equal to 1.
        UserInfo user = mUserDao.selectUser(mAppGlobal.getUserId());
        Answer answer = mAnswerDao.selectAnswer(askId, answerId, mAppGlobal
                .getUserId());
        if (answer != null && answer.getIs_best() == 1) {
            mChatDao.synchAdopt(askId, answerId, user, mAppGlobal.getUserId());
        }
    }

    // 同步问题、首次回答，状态为20时再同步采纳记录
    private void synchDefaultChats() {
        synchQuestionAndFirstAnswerChats();
        // Status 20 comes either from the stored question or from a successful adoption in this
        // screen.
        if (status == 20) {
            synchAdoptChat();
        }
    }

    // 同步问题及首次回答
    private void synchQuestionAndFirstAnswerChats() {
        mChatDao.synchQuestionAndFirstAnswer(askId, answerId, mAppGlobal
                .getUserId());
    }

    /**
     * When no question is stored, status keeps its previous value.
     */
    private void obtainQuestionFromDB() {
        question = mQuestionDao.selectQuestion(askId, mAppGlobal.getUserId());
        if (question != null) {
            status = DBHelper.toInt(question.getStatus());
        }
    }

    final void obtainAndFillChats() {
        obtainChatsFromDB();
        fillChats();
    }

    private int obtainMyChatCount() {
        return mChatDao.selectMyChatCount(askId, answerId, mAppGlobal
                .getUserId());
    }

    // 从数据库读取追问
    private void obtainChatsFromDB() {
        chatInfos = mChatDao.selectChat(askId, answerId, mAppGlobal.getUserId());
    }

    // 填充数据
    private void fillChats() {
        // A null or empty result leaves the adapter showing whatever it had before.
        if (chatInfos != null && chatInfos.size() > 0) {
            mChatWithLayouts = new ChatLayoutBuilder(this)
                    .build(chatInfos);
            mConversationAdapter.setChatWithLayouts(mChatWithLayouts);
            try {
                mConversationAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 插入发送的问题
    private void insertSendRecord(String key) {
        // The pending record uses append_id "-1", the current user as qid, a create time in
        // seconds and sendSuccess false; the key ties it to the request sent in askClosely. An
        // insert failure is printed and the list is still reloaded.
        Chat chat = new Chat();
        chat.setAsk_id(askId);
        chat.setAns_id(answerId);
        chat.setAppend_id("-1");
        chat.setQid(String.valueOf(mAppGlobal.getUserId()));
        chat.setCreate_time(System.currentTimeMillis() / 1000);
        chat.setContent(content);
        chat.setKey(key);
        chat.setSendSuccess(false);

        if (mChatDao != null) {
            try {
                mChatDao.insertChat(chat, mAppGlobal.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        obtainAndFillChats();
    }

    /**
     * Runs after onCreate and on every return to the screen, so it fills the list from local data
     * before the server fetch started in onCreate has finished. The question and first answer are
     * synced only when the question is stored locally.
     */
    @Override
    protected void onResume() {
        super.onResume();
        obtainQuestionFromDB();
        if (question != null) {
            synchDefaultChats();
        }
        obtainAndFillChats();
        obtainAndFillTitle();
        txtTitlePopup.setText(isMyQuestion() ? R.string.title_popup_menu_append_ask
                : R.string.title_popup_menu_append_answer);

        if (isMyQuestion() && !isAdopt()) {
            showAdoptButton();
        } else {
            hideAdoptButton();
        }

        if (isAdopt()) {
            hideBottomBar();
        } else {
            showBottomBar();
        }

        if (isMyQuestion()) {
            edtInput.setHint(R.string.hint_append_ask);
        } else {
            edtInput.setHint(R.string.hint_append_answer);
        }

    }

}
