/*
 * Shows one question with its answers in a pull-to-refresh list, lets other users answer it, and
 * keeps the local QuestionService cache in step. onCreate places the question header above the
 * list, queues the first ask/get request through loadAnswers(0) and registers an
 * EmotionDetailCallback. Responses come back in onComponentRemoved, by request url, or in onResult
 * on failure. bindDetail fills the header and bottom bar from the stored detail and appends its
 * answer list once per response, guarded by answersBound; onStart repeats it when the screen
 * returns. A best answer adopted in EmotionChatActivity comes back through onActivityResult and is
 * moved to the head of the list.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgReceiverRegistry;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionService;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionDetailData;
import com.qihoo360.wenda.ui.adapter.AnswerListAdapter2;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.ExpandableTextView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.RefreshMode;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo360.wenda.ui.utils.ListKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 情感求助详情界面
 */
public class EmotionDetailActivity extends AbstractAppActivity {
    // 界面控件
    private ExpandableTextView  contentView;            // 提问内容
    private TextView            userNameView;           // 提问人昵称
    private ImageView           sexView;                // 提问人性别
    private TextView            dateView;               // 提问时间
    private TextView            helpCountView;          // 帮助X个人
    Button             comfortButton;          // 安慰按钮
    private LinearLayout        bottomBar;            // 底部输入区域
    // 其他控件
    private ActionBar           actionBar;              // 标题Bar
    EditText           answerInput;            // 回答框
    private Button      sendButton;           // 提交按钮
    private Button      appendButton;          // 追问按钮
    PullToRefreshListView  answerListView;         // 回答列表
    AnswerListAdapter2         answerAdapter;          // 回答列表适配器
    /** 提问ID */
    String             askId;          
                                
    String             lastCursor      = "";          // 分页游标
    /**
     * Latest ask/get response. It is null until the first one arrives, and submitAnswer, onStart
     * and onActivityResult read it, so they depend on a successful load.
     */
    QuestionDetailData detail;             // 详情数据
    /**
     * Set as a side effect of containsMyAnswer to the ans_id of the current user's first answer in
     * the adapter.
     */
    String             myAnswerId;
    String				askerName;
    private RelativeLayout loadingLayout; // 加载中布局
    LinearLayout failLayout; // 加载失败布局
    ImageView loadingImage; // 加载进度图片
    Animation loadingAnimation;
    /**
     * True when the asker's qid equals the current user's; recomputed on each bindDetail.
     */
    boolean isMine = false;
    /**
     * Read from the "flag" extra, defaulting to false, so Intents from hasComponent leave it
     * false.
     */
    private boolean       fromMessage;           // 是否来自消息
    /**
     * Set by onResult on any failed request; resetLoadFailed clears it.
     */
    boolean loadFailed = false;
    private boolean answersBound = false; // 当前详情数据的答案是否已加入列表
    private MsgReceiverRegistry requestManager; // 请求管理器

    /**
     * Static entry point to the private loadAnswers for code that holds the activity.
     */
    static void requestAnswers(EmotionDetailActivity activity, int offset) {
        activity.loadAnswers(offset);
    }

    /**
     * Clears loadFailed; the value argument is not read and the result is always false.
     */
    static boolean resetLoadFailed(EmotionDetailActivity activity, boolean value) {
        activity.loadFailed = false;
        return false;
    }

    /**
     * 提交输入框中的回答
     */
    static void submitAnswer(EmotionDetailActivity activity) {
        // The ask id is taken from detail's ask info, not from askId, so a question must already
        // be loaded. An empty trimmed input only shows a toast.
        String content = activity.answerInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, R.string.answer_content_empty, Toast.LENGTH_SHORT).show();
        } else {
            activity.addComponent(WendaHelper.buildAnswerRequest(ApiClient.getQid(),
                    activity.detail.getAsk_info().getAsk_info().getAsk_id(), content));
        }
    }

    /**
     * 得到提问详情跳转intent
     */
    public static Intent hasComponent(String askId) {
        // Intent carrying only ask_id, so onCreate reads flag as false and responses never save
        // the question as a message source.
        Intent intent = new Intent(GlobalContext.getInstance(), EmotionDetailActivity.class);
        intent.putExtra("ask_id", askId);
        return intent;
    }
    
    public static Intent newIntent(String askId, String answerId, boolean fromMessage) {
        // The flag extra becomes fromMessage; when it is true, every ask/get response saves the
        // question with Question.SOURCE_MESSAGE.
        Intent intent = new Intent(GlobalContext.getInstance(), EmotionDetailActivity.class);
        intent.putExtra("ask_id", askId);
        intent.putExtra("answer_id", answerId);
        intent.putExtra("flag", fromMessage);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏input软键盘
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // 初始actionbar
        actionBar = getSupportActionBar();// 初始化ActionBar
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setTitle("Ta的困惑");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The ActionBar is set up before the content view; the header is inflated from
        // activityContext and attached to the list further down.
        setContentView(R.layout.emotion_detail_activity);
        // 加载头部视图
        View headerView = LayoutInflater.from(activityContext).inflate(R.layout.emotion_detail_list_header, null);

        askId = getIntent().getStringExtra("ask_id");
        fromMessage = getIntent().getBooleanExtra("flag", false);

        contentView = (ExpandableTextView) headerView.findViewById(R.id.custom_content);
        userNameView = (TextView) headerView.findViewById(R.id.txt_usrName);
        sexView = (ImageView) headerView.findViewById(R.id.img_sex);
        dateView = (TextView) headerView.findViewById(R.id.txt_date);
        comfortButton = (Button) headerView.findViewById(R.id.btn_comfort);
        answerListView = (PullToRefreshListView) findViewById(R.id.lst_othersAnswer);
        answerListView.setLoadingDrawable(getResources().getDrawable(R.drawable.progress_small_emotion));
        ((ListView) answerListView.getRefreshableView()).addHeaderView(headerView);
        answerAdapter = new AnswerListAdapter2(activityContext, askId);
        helpCountView = (TextView) findViewById(R.id.txt_helpNum);
        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom_bar); // 输入框外的父布局
        answerInput = (EditText) findViewById(R.id.edt_input);
        sendButton = (Button) findViewById(R.id.btn_send);
        // The header was added above, before this setAdapter call; older ListView versions reject
        // addHeaderView once an adapter is set.
        answerListView.setAdapter(answerAdapter);
        appendButton = (Button) findViewById(R.id.btn_append);

        comfortButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        appendButton.setOnClickListener(clickListener);
        answerListView.setOnRefreshListener(refreshListener);
        // The first page is requested right after this, before the loading views are looked up and
        // before requestManager.register runs at the end of onCreate.
        answerListView.setOnItemClickListener(itemClickListener);
        
        // 加载请求数据
        loadAnswers(0);
        
        // 查找loadingLayout,failLayout,loadingImage,设置监听
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        failLayout = (LinearLayout) findViewById(R.id.layout_fail);
        loadingImage = (ImageView) findViewById(R.id.img_loading);
        loadingLayout.setOnClickListener(clickListener);
        // 进度条转动
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // Rotates the spinner from 0 to 720 degrees about its centre in 1200 ms, linearly,
        // repeating without end (count -1): two turns every 1.2 s until clearAnimation is called.
        loadingAnimation = new RotateAnimation(0f, 720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(linearInterpolator);
        loadingAnimation.setDuration(1200);
        loadingAnimation.setRepeatCount(-1);
        loadingAnimation.setRepeatMode(Animation.RESTART);
        loadingImage.startAnimation(loadingAnimation);
        
        // Must exist before the first ask/get response is handled, because that branch writes the
        // answer count into the cache.
        questionService = new QuestionService(activityContext);

        // 框架监听处理
        requestManager = new MsgReceiverRegistry(new ClientOptions());
        // The registration is undone in onDestroy.
        requestManager.register(activityContext, requestCallback);
    }

    @Override
	protected void onStart() {
		super.onStart();
        // detail is non-null only after an ask/get response, so the first onStart after onCreate
        // skips this. Later starts rebind the header and buttons, and answersBound keeps the
        // answers from being appended twice.
        if (detail != null) {
            bindDetail(detail);
        }

        answerAdapter.notifyDataSetChanged();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 加载回答数据
     */
    private void loadAnswers(int offset) {
        // Asks for 11 answers from offset with the stored cursor; bindDetail treats exactly 11 as
        // a sign that another page exists. A null request queues nothing.
        HttpRequest request = WendaHelper.buildAskGetRequest(ApiClient.getQid(), askId, offset, lastCursor, 11);
        if (request != null) {
            addComponent(request);
        }
    }

    // ---------------------------请求回调处理-开始----------------------------------------------
    /**
     * 业务处理及UI更新完成时回调
     */
    @Override
    public final void onComponentRemoved(String id, String json) {

        if (activityContext == null) {
            return;
        }

        // 消除加载进度
        loadingImage.clearAnimation();
        // Any successful response clears the loading state and ends a running pull refresh.
        loadingLayout.setVisibility(View.GONE);
        // 关闭刷新
        answerListView.onRefreshComplete();

        HttpRequest request = getComponent(id);
        if (request == null) {
            return;
        }
        if (request.url.equals("ask/get")) {
            // Each ask/get response replaces detail and resets answersBound, so bindDetail appends
            // this response's answer list exactly once.
            detail = WendaHelper.parseQuestionDetail(json).getData();
            answersBound = false;
            for (NameValuePair param : request.params) {
                // Only the first page clears the adapter, so later pages append below what is
                // already shown. The pinned answers go in before bindDetail adds the page's own
                // list.
                if (param.getName().equals(ListKey.KEY_OFFSET.getValue()) && TextUtils.isEmpty(param.getValue())) {// 加载第一页
                    answerAdapter.clearAnswers();
                    // 并且置顶最佳答案,我的回答,热门回答

                    // 添加最佳回答
                    AnswerInfo bestAnswer = detail.getBest_answer();
                    if (bestAnswer != null) {
                        // setBestAnswer(true) marks the pinned best answer; onActivityResult
                        // clears this flag on the old best when another answer is adopted.
                        bestAnswer.setBestAnswer(true);
                        answerAdapter.addAnswer(bestAnswer);
                    }
                    // 添加我的回答
                    AnswerInfo myAnswer = detail.getMy_answer();
                    if (myAnswer != null) {
                    	myAnswer.getAnswer_info().getAns_id();
                        answerAdapter.addAnswer(myAnswer);
                    }
                    // 添加热门回答
                    AnswerInfo hotAnswer = detail.getRecommend_answer();
                    if (hotAnswer != null) {
                        answerAdapter.addAnswer(hotAnswer);
                    }
                }
            }

            // Binds the header and answers, then writes the response's answer count into the
            // QuestionService cache.
            bindDetail(detail);

            // 更新缓存
            questionService.addAnswerCount(askId, detail.getAsk_info().getAsk_info().getAnswer_cnt());

            // 如果是来自消息，则存储此问题到本地
            if (fromMessage) {
                // Runs on every ask/get response while fromMessage is true, including reloads
                // after an answer is posted.
                questionService.save(detail.getAsk_info().getAsk_info(), Question.SOURCE_MESSAGE);
            }
        }

        // Posting an answer clears the box, hides the keyboard and reloads from offset 0, which
        // passes through the ask/get branch again and rebuilds the list.
        if (request != null && request.url.equals("ask/answer")) {
            answerInput.setText("");
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    answerInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            loadAnswers(0);
        }
    }

    @Override
    public final void onResult(String id, ErrorCode errCode) {
        // Any failed request sets loadFailed, swaps the spinner for the fail layout and stops a
        // pull refresh.
        loadFailed = true;
        // 加载失败
        loadingImage.setVisibility(View.GONE);
        loadingImage.clearAnimation();
        failLayout.setVisibility(View.VISIBLE);
        
        Toast.makeText(activityContext, errCode.message, Toast.LENGTH_SHORT).show();
        // 关闭刷新
        answerListView.onRefreshComplete();
    }

    // ---------------------------请求回调处理-结束----------------------------------------------

    /**
     * 绑定数据
     * 
     * @param detail
     */
    private void bindDetail(QuestionDetailData detail) {
        // 是否是我的求助
        isMine = detail.getAsk_info().getUser_info().getQid().equals(ApiClient.getQid());

        // 提问人昵称
        askerName = detail.getAsk_info().getUser_info().getUserName();
        // 是否我的求助
        if (isMine) {
            // The asker sees the "my" title and gets no answer bar; everyone else gets the bar,
            // subject to the status check below.
            actionBar.setTitle("我的困惑");
            bottomBar.setVisibility(View.GONE);
        } else {
            actionBar.setTitle("Ta的困惑");
            bottomBar.setVisibility(View.VISIBLE);
        }
        // 是否显示评论输入框
        if (detail.getAsk_info().getAsk_info().getStatus().equals("20") || detail.getAsk_info().getAsk_info().getStatus().equals("11")) {
            // Status "20" or "11", compared as strings, hides the bar for everyone and overrides
            // the visibility set just above.
            bottomBar.setVisibility(View.GONE);
        } 

        // 提问内容
        contentView.setText(detail.getAsk_info().getAsk_info().getContent());

        // 提问人昵称
        userNameView.setText(WendaHelper.maskString(detail.getAsk_info().getUser_info().getUserName()));
        // 提问人性别
        int sex = detail.getAsk_info().getUser_info().getSex();
        // Sex 1 shows the male icon; any other value shows the female one.
        sexView.setImageResource(sex == 1 ? R.drawable.sex_male : R.drawable.sex_female);

       
        // 提问时间
        String time = detail.getAsk_info().getAsk_info().getCreate_time();
        if (!TextUtils.isEmpty(time)) {
            // create_time holds seconds and is multiplied by 1000 for formatRelativeTime; for
            // example, "90" becomes 90000 ms. It must be a decimal number, or Long.valueOf throws.
            dateView.setText(DateTimeUtils.formatRelativeTime(Long.valueOf(time) * 1000));
        }
        
        // 安慰数
        int effect = Integer.valueOf(detail.getAsk_info().getAsk_info().getAgree_cnt());
        // agree_cnt must parse with Integer.valueOf and shows as, for example, "3个安慰".
        // agree_status 0 selects the unchecked background; any other value selects the checked
        // one.
        comfortButton.setText(effect + "个安慰");
        comfortButton.setBackgroundResource(
        		detail.getAsk_info().getAsk_info().getAgree_status() == 0 ? R.drawable.selector_btn_anwei_count_uncheck : R.drawable.selector_btn_anwei_count_checked);
        
        // 多少人帮助他
        int answerCount = detail.getAsk_info().getAsk_info().getAnswer_cnt();
        // The help count shows the answer count as, for example, "4人帮助Ta".
        helpCountView.setText(answerCount + "人帮助Ta");
        
        // 回答列表
        List<AnswerInfo> answers = this.detail.getAnswer_list();
        // answersBound limits this to once per ask/get response. onStart calls bindDetail again on
        // every return, which would otherwise append the same answers again.
        if (!answersBound) {
            answersBound = true;
            int c = answers.size();
            // 11 answers, the count asked for in loadAnswers, means another page exists: the 11th
            // is dropped and pull mode stays on. Fewer, for example 7, are all shown and
            // pull-to-refresh is disabled. The removal edits detail's own list, which
            // onActivityResult later searches.
            if (c == 11) {
                answers.remove(answers.size() - 1);
            } else {
                answerListView.setMode(RefreshMode.DISABLED);
            }

            answerAdapter.addAnswers(answers);
        }
        
        // 我已回答,则隐藏回答框
        if (containsMyAnswer(answerAdapter.getAllAnswers())) {
            // Once any adapter answer belongs to the current user, the answer box and send button
            // are hidden and the append button is shown; no code path shows them again.
            answerInput.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            appendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // 取消异步请求
        requestManager.unregister(activityContext);
        // Unregisters the callback registered in onCreate before the base teardown runs.
        super.onDestroy();
    }

    /**
     * 检查列表中是否有我的回答
     * 
     * @param answers
     * @return
     */
    private boolean containsMyAnswer(List<AnswerInfo> answers) {
        // Returns at the first match, so myAnswerId holds the user's first answer in adapter
        // order; an empty list returns false and leaves myAnswerId unchanged.
        String qid = ApiClient.getQid();
        for (AnswerInfo answerInfo : answers) {
            if (answerInfo.getUser_info().getQid().equals(qid)) {
                myAnswerId = answerInfo.getAnswer_info().getAns_id();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK is what EmotionChatActivity returns after an adoption,
        // with the chosen id under answerId.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            String answerId = data.getStringExtra("answerId");
            List<AnswerInfo> listAnswer = detail.getAnswer_list();
            // 最佳答案细览
            for (AnswerInfo answerInfo : listAnswer) {
                // Only detail's answer list is searched, so an answer held only as detail's my or
                // recommended answer is not matched and the list is left as it was.
                if (answerInfo.getAnswer_info().getAns_id().equals(answerId)) {
                    AnswerInfo oldBest = detail.getBest_answer();
                    // The previous best loses its flag before the new one is set, so only one
                    // answer stays marked.
                    if (oldBest != null) {
                        oldBest.setBestAnswer(false);
                    }
                    answerInfo.setBestAnswer(true);
                    detail.setBest_answer(answerInfo);
                    // Removing from the list being iterated is followed at once by break, which
                    // avoids a ConcurrentModificationException. The best answer heads the
                    // adapter, followed by the answers shown before (addAnswer skips its repeat).
                    listAnswer.remove(answerInfo);
                    List<AnswerInfo> shown = new ArrayList<AnswerInfo>(answerAdapter.getAllAnswers());
                    answerAdapter.clearAnswers();
                    answerAdapter.addAnswer(detail.getBest_answer());
                    answerAdapter.addAnswers(shown);
                    break;
                }
            }
        }
    }
    /**
     * These listener objects get this activity at field initialisation. clickListener serves the
     * comfort, send and append buttons and the loading layout; refreshListener serves the list's
     * pull refresh.
     */
    private AdapterView.OnItemClickListener itemClickListener = new EmotionDetailItemClickListener(this);
    private View.OnClickListener clickListener = new EmotionDetailClickListener(this);
    private OnRefreshListener refreshListener = new EmotionDetailRefreshListener(this);
    /**
     * Created in onCreate and updated with the answer count on every ask/get response.
     */
    QuestionService questionService;
    /**
     * Passed to requestManager.register at the end of onCreate.
     */
    private final MsgListener requestCallback = new EmotionDetailCallback(this);
}
