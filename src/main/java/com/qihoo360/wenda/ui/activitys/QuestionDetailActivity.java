/*
 * Shows one question and its answers, with the question in a header view above a pull-to-refresh
 * answer list and a bottom bar for answering. onCreate wires views and listeners, registers
 * requestListener and sends the first ask/get request. Each successful response arrives in
 * onComponentRemoved, which stores detailData, rebuilds the pinned answers on a first-page load
 * and calls bindDetail to fill the title, header, bottom bar and list. A successful ask/answer
 * triggers a reload from offset 0, and failed requests land in onResult. Many fields are
 * package-private and the static helpers take the activity as an argument, so same-package classes
 * such as the listeners built with this can reach them.
 */
package com.qihoo360.wenda.ui.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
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
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionService;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionDetailData;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.client.MsgListener;
import com.qihoo360.wenda.client.MsgReceiverRegistry;
import com.qihoo360.wenda.ui.adapter.AnswerAdapter;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.ExpandableTextView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo360.wenda.ui.utils.ListKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import pl.droidsonroids.gif.GifImageView;

/**
 * 问题详情页面
 *
 */
public class QuestionDetailActivity extends AbstractAppActivity {
    // 标题栏
    private TextView titleView; // 标题栏标题
    private Button readAllButton; // 标题栏一键已读按钮

    // 问题详情
    private ExpandableTextView contentView; // 问题内容
    ImageView picView; // 问题配图
    private TextView userNameView; // 用户昵称
    private TextView dateView; // 提问日期
    private TextView answerNumView; // 回答人数
    private TextView label1View; // 一级标签
    private TextView label2View; // 二级标签
    private TextView label3View; // 三级标签

    // loading
    private RelativeLayout loadingLayout; // 加载界面
    LinearLayout failLayout; // 加载失败界面
    GifImageView loadingImage; // 加载动画图片
    /**
     * Set to true by onResult whenever a request fails, and reset to false by clearLoadFailed.
     */
    boolean loadFailed = false; // 是否加载失败

    // 底部工具条
    private RelativeLayout bottomBar; // 底部工具条
    EditText inputEdit; // 回答输入框
    private TextView sendView; // 发送按钮
    private Button appendButton; // 补充回答

    // Load more 列表
    PullToRefreshListView listView; // 答案相关列表

    // 无答案
    private View noAnswerForMeView; // 给自己的问题，无答案提示
    private TextView noAnswerForOtherView; // 给他人的问题，无答案提示

    // 用于构建 HttpRequest
    String askId; // 问题 id
    private String userName;// 问题创建人姓名
    private boolean fromMessage = false;// 是否来自消息中心
    /**
     * loadAnswers requests pageSize + 1 = 11 items so that bindDetail can tell from an eleventh
     * item whether another page exists; that extra item is dropped before display.
     */
    private int pageSize = 10; // 每一页答案数量
    private boolean hasMore = true; // 是否有更多数据
    private QuestionService questionService;
    /**
     * Filled by bindDetail from the question's user info. Comparing it with ApiClient.getQid()
     * picks the owner layout and decides which no-answer hint shows.
     */
    private String questionOwnerId = "";// 问题创建人id

    private Animation loadingAnimation;
    ProgressDialog progressDialog;

    // 分页参数
    int type = 0; //  0 查看问题 1 查看答案
    String lastAnswerId = ""; // 最后一个答案的 id
    /**
     * Taken from my_answer in an ask/get response, or in bindDetail from the answer_list entry
     * whose user qid matches the logged-in user.
     */
    String myAnswerId = ""; // 我的回答 id

    // 问题详情信息
    QuestionDetailData detailData;
    /**
     * Reset to false for each ask/get response and set by bindDetail once that response's
     * answer_list has been appended. onStart calls bindDetail again with the same data, and this
     * flag keeps those answers from being added twice.
     */
    private boolean answersBound = false; // 当前详情数据的答案是否已加入列表
    private final MsgListener requestListener = new QuestionDetailDataListener(this);

    private View.OnClickListener clickListener = new QuestionDetailClickListener(this); // 详情页面按钮点击监听器
    // 答案点击事件监听
    private AdapterView.OnItemClickListener itemClickListener = new QuestionDetailItemClickListener(this);
    private OnRefreshListener refreshListener; // 刷新事件监听器

    AnswerAdapter answerAdapter; // 回答列表 adapater

    private MsgReceiverRegistry requestManager; // 网络请求接口

    /**
     * Carries only ask_id, so onCreate falls back to type 0 and fromMessage false.
     */
    public static Intent hasComponent(String askId) {
        Intent intent = new Intent(GlobalContext.getInstance(), QuestionDetailActivity.class);
        intent.putExtra("ask_id", askId);
        return intent;
    }

    /**
     * Writes type as 1 and flag as true, so the opened screen sets fromMessage and saves each
     * loaded question with Question.SOURCE_MESSAGE.
     */
    public static Intent newAnswerIntent(String askId, String answerId, int type, boolean flag) {
        Intent intent = new Intent(GlobalContext.getInstance(), QuestionDetailActivity.class);
        intent.putExtra("ask_id", askId);
        intent.putExtra("answer_id", answerId);
        intent.putExtra("type", 1);
        intent.putExtra("flag", true);
        return intent;
    }

    public static Intent newUserIntent(String askId, String userName) {
        Intent intent = new Intent(GlobalContext.getInstance(), QuestionDetailActivity.class);
        intent.putExtra("ask_id", askId);
        intent.putExtra("userName", userName);
        return intent;
    }

    /**
     * Creates the refresh listener bound to this activity before onCreate hands it to the list.
     */
    public QuestionDetailActivity() {
        new QuestionDetailHolder(this);
        refreshListener = new QuestionDetailRefreshListener(this);
    }

    // 加载答案
    static void requestAnswers(QuestionDetailActivity activity, int offset) {
        activity.loadAnswers(offset);
    }

    // 重置加载失败标记
    static boolean clearLoadFailed(QuestionDetailActivity activity, boolean failed) {
        // Resets the activity's failure flag; the value returned is false in every case.
        activity.loadFailed = false;
        return false;
    }

    // 提交回答
    static void submitAnswer(QuestionDetailActivity activity) {
        // Checks the trimmed input before sending: empty text and text under 6 characters each get
        // their own toast, so "hello" (5 characters) is refused and "hello!" (6) is sent. The ask
        // id comes from detailData, so a question must already be loaded. The progress dialog
        // opened here is closed by the ask/get response of the reload that follows a successful
        // answer, or by onResult on failure.
        String content = activity.inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, R.string.answer_content_empty, Toast.LENGTH_SHORT).show();
        } else if (content.length() < 6) {
            Toast.makeText(activity, R.string.error_content_too_short, Toast.LENGTH_SHORT).show();
        } else {
            activity.addComponent(WendaHelper.buildAnswerRequest(ApiClient.getQid(),
                    activity.detailData.getAsk_info().getAsk_info().getAsk_id(), content));
            activity.progressDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ssoEnabled = true;
        super.onCreate(savedInstanceState);
        //设置界面
        setContentView(R.layout.question_detail_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 初始化参数
        askId = getIntent().getStringExtra("ask_id");
        userName = getIntent().getStringExtra("userName");
        fromMessage = getIntent().getBooleanExtra("flag", false);

        // 设置标题栏
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowCustomEnabled(true);
        bar.setTitle("");
        View v = LayoutInflater.from(activityContext).inflate(R.layout.detail__activity_actions, null);
        titleView = (TextView) v.findViewById(R.id.txt_title);
        readAllButton = (Button) v.findViewById(R.id.btn_allRead);
        bar.setCustomView(v);

        // 找到控件，设置监听器
        listView = (PullToRefreshListView) findViewById(R.id.lst_othersAnswer);
        bottomBar = (RelativeLayout) findViewById(R.id.layout_bottom_bar);
        sendView = (TextView) findViewById(R.id.txt_send);
        inputEdit = (EditText) findViewById(R.id.edt_input);
        appendButton = (Button) findViewById(R.id.btn_append);
        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        failLayout = (LinearLayout) findViewById(R.id.layout_fail);
        loadingImage = (GifImageView) findViewById(R.id.img_loading);
        loadingLayout.setOnClickListener(clickListener);

        // 加载动画
        LinearInterpolator lir = new LinearInterpolator();
        // Spins twice around its own centre every 1200 ms, which is one turn per 600 ms, at
        // constant speed and restarting forever.
        loadingAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        loadingAnimation.setInterpolator(lir);
        loadingAnimation.setDuration(1200);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setRepeatMode(Animation.RESTART);

        questionService = new QuestionService(activityContext);

        // The header is inflated without a parent and added before listView.setAdapter below.
        // Before Android 4.4, ListView accepts header views only before an adapter is set.
        View header = LayoutInflater.from(activityContext).inflate(R.layout.question_list_header, null);
        contentView = (ExpandableTextView) header.findViewById(R.id.custom_content);
        picView = (ImageView) header.findViewById(R.id.img_pic);
        userNameView = (TextView) header.findViewById(R.id.txt_usrName);
        dateView = (TextView) header.findViewById(R.id.txt_date);
        answerNumView = (TextView) header.findViewById(R.id.txt_answerNum);
        label1View = (TextView) header.findViewById(R.id.txt_labal1);
        label2View = (TextView) header.findViewById(R.id.txt_labal2);
        label3View = (TextView) header.findViewById(R.id.txt_labal3);
        noAnswerForOtherView = (TextView) header.findViewById(R.id.txt_no_answer_for_other);
        // This hint is laid out as an answer row: the avatar and name become the secretary's, the
        // tip and time are hidden, and the guide text may wrap over several lines.
        noAnswerForMeView = header.findViewById(R.id.layout_no_answer_for_me);

        ((ImageView) noAnswerForMeView.findViewById(R.id.img_avatar)).setImageResource(R.drawable.secretary);
        ((TextView) noAnswerForMeView.findViewById(R.id.txt_tip)).setVisibility(View.GONE);
        ((TextView) noAnswerForMeView.findViewById(R.id.txt_usrName)).setText(R.string.wenda_secretary);
        ((TextView) noAnswerForMeView.findViewById(R.id.txt_time)).setVisibility(View.GONE);
        TextView tv = (TextView) noAnswerForMeView.findViewById(R.id.txt_content);
        tv.setSingleLine(false);
        tv.setText(R.string.guide_no_answer_for_me);

        ((ListView) listView.getRefreshableView()).addHeaderView(header);
        answerAdapter = new AnswerAdapter(activityContext, askId);
        listView.setAdapter(answerAdapter);

        sendView.setOnClickListener(clickListener);
        appendButton.setOnClickListener(clickListener);
        picView.setOnClickListener(clickListener);
        readAllButton.setOnClickListener(clickListener);

        // 设置load more 的监听器
        listView.setOnRefreshListener(refreshListener);

        // 注册答案点击监听器，
        listView.setOnItemClickListener(itemClickListener);

        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setMessage("请稍候");
        type = getIntent().getIntExtra("type", 0);

        requestManager = new MsgReceiverRegistry(new ClientOptions());
        requestManager.register(activityContext, requestListener);

        loadAnswers(0);
    }

    /**
     * Re-binds data already loaded when the screen returns to the front, for example after
     * onActivityResult changed the best answer. answersBound stops the answer list from being
     * appended again, and notifyDataSetChanged redraws the rows.
     */
    @Override protected void onStart() {
        super.onStart();
        if (detailData != null) {
            bindDetail(detailData);
        }
        answerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Asks for pageSize + 1 = 11 answers from offset, with lastAnswerId as the cursor. A null
     * request from WendaHelper is dropped; otherwise addComponent sends it, and the reply arrives
     * in onComponentRemoved under the same id.
     */
    private void loadAnswers(int offset) {
        HttpRequest request = WendaHelper.buildAskGetRequest(ApiClient.getQid(), askId, offset, lastAnswerId,
                pageSize + 1);
        if (request != null) {
            addComponent(request);
        }
    }

    /**
     * Returns at once when activityContext is null. Otherwise it always hides the loading layout
     * and ends any pull-to-refresh, then looks up the stored request by id to see which call was
     * answered.
     */
    @Override public final void onComponentRemoved(String id, String r) {
        if (activityContext == null) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        listView.onRefreshComplete();
        HttpRequest request = getComponent(id);
        // Only ask/get responses replace detailData; an id with no stored request skips both
        // branches.
        if (request != null && request.url.equals("ask/get")) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            detailData = WendaHelper.parseQuestionDetail(r).getData();
            answersBound = false;
            for (NameValuePair pair : request.params) {
                // 如果请求中包含 offset = "" 说明这是一次初始化或刷新
                if (pair.getName().equals(ListKey.KEY_OFFSET.getValue())) {
                    // An empty offset value rebuilds the pinned rows: the adapter is cleared, then
                    // the best, my and recommended answers are added in that order when present.
                    // For example, a best and a recommended answer give [best, recommended], and
                    // bindDetail then appends answer_list after them. Any other offset keeps the
                    // existing rows.
                    if (TextUtils.isEmpty(pair.getValue())) {
                        answerAdapter.clearAnswers();
                        AnswerInfo bestAnswer = detailData.getBest_answer();
                        if (bestAnswer != null) {
                            bestAnswer.setBestAnswer(true);
                            answerAdapter.addAnswer(bestAnswer);
                        }
                        AnswerInfo myAnswer = detailData.getMy_answer();
                        if (myAnswer != null) {
                            myAnswerId = myAnswer.getAnswer_info().getAns_id();
                            answerAdapter.addAnswer(myAnswer);
                        }
                        AnswerInfo recommendAnswer = detailData.getRecommend_answer();
                        if (recommendAnswer != null) {
                            answerAdapter.addAnswer(recommendAnswer);
                        }
                    }
                }
            }
            bindDetail(detailData);
            // Writes the answer count to the local question store on every load. When the screen
            // was opened from a message, the question itself is also saved with the message
            // source.
            questionService.addAnswerCount(askId, detailData.getAsk_info().getAsk_info().getAnswer_cnt()); //更新数据库中答案数量
            if (fromMessage) {
                questionService.save(detailData.getAsk_info().getAsk_info(), Question.SOURCE_MESSAGE);
            }
        }
        // 回答问题成功后，清空输入框，重新刷新页面
        if (request != null && request.url.equals("ask/answer")) {
            // After a successful answer, clears the input and hides the keyboard, then reloads
            // from offset 0 so the new answer and the updated bottom bar appear. That reload's
            // ask/get response also closes the progress dialog.
            Toast.makeText(getApplicationContext(), R.string.answer_success, Toast.LENGTH_LONG).show();
            inputEdit.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            loadAnswers(0);
        }
    }

    @Override protected void onDestroy() {
        requestManager.unregister(activityContext);
        super.onDestroy();
    }

    /**
     * Runs for a failed request of either kind, ask/get or ask/answer. It closes the progress
     * dialog, marks loadFailed, swaps the loading animation for the failure layout, shows the
     * error message and ends any refresh in progress.
     */
    @Override public final void onResult(String componentId, ErrorCode errorCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        loadFailed = true;
        loadingImage.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        Toast.makeText(activityContext, errorCode.message, Toast.LENGTH_SHORT).show();
        listView.onRefreshComplete();
    }

    /**
     * 绑定详情数据
     *
     * @param data 详情数据
     */
    private void bindDetail(QuestionDetailData data) {
        // Works out whether the current user has answered. It first scans detailData's answer_list
        // for an entry whose user qid equals the logged-in qid, then checks my_answer, which wins
        // when present.
        List<AnswerInfo> answerLists = detailData.getAnswer_list();
        String qid = ApiClient.getQid();
        boolean hasAnswered = false;
        for (AnswerInfo answerInfo : answerLists) {
            if (answerInfo.getUser_info().getQid().equals(qid)) {
                myAnswerId = answerInfo.getAnswer_info().getAns_id();
                hasAnswered = true;
                break;
            }
        }
        AnswerInfo info = data.getMy_answer();
        if (info != null) {
            myAnswerId = info.getAnswer_info().getAns_id();
            hasAnswered = true;
        }

        // 底部工具条
        if (TextUtils.isEmpty(ApiClient.getQid())) {
            // With no logged-in qid, the views tagged first are hidden and the append button
            // invites the user to log in.
            List<View> firstList = WendaHelper.findViewsByTag(bottomBar, "first");
            for (View vi : firstList) {
                vi.setVisibility(View.GONE);
            }
            appendButton.setVisibility(View.VISIBLE);
            appendButton.setText("登录回答问题");
        } else if (hasAnswered) {
            List<View> firstList = WendaHelper.findViewsByTag(bottomBar, "first");
            for (View vi : firstList) {
                vi.setVisibility(View.GONE);
            }
            appendButton.setVisibility(View.VISIBLE);
            appendButton.setText("补充回答");
        } else {
            List<View> firstList = WendaHelper.findViewsByTag(bottomBar, "first");
            for (View vi : firstList) {
                vi.setVisibility(View.VISIBLE);
            }
            appendButton.setVisibility(View.GONE);
        }

        // 根据问题所属人 id 不同，设置不同界面
        userName = data.getAsk_info().getUser_info().getUserName();
        // is_hide must be a numeric string, since Integer.parseInt below throws
        // NumberFormatException otherwise.
        String isHide = data.getAsk_info().getAsk_info().getIs_hide();
        questionOwnerId = data.getAsk_info().getUser_info().getQid();
        // The owner sees the title 我的提问, no bottom bar and the read-all button. Anyone else gets
        // the bottom bar and a title naming the asker, or 匿名网友 when is_hide is not 0.
        if (questionOwnerId.equals(ApiClient.getQid())) {
            titleView.setText("我的提问");
            bottomBar.setVisibility(View.GONE);
            readAllButton.setVisibility(View.VISIBLE);
        } else {
            if (Integer.parseInt(isHide) == 0) {
                titleView.setText(String.format("%s的提问", userName));
            } else {
                titleView.setText(String.format("%s的提问", "匿名网友"));
            }
            readAllButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
        }

        // 问题状态为 20 或 11 时隐藏底部工具条
        if (Integer.valueOf(data.getAsk_info().getAsk_info().getStatus()) == 20 || Integer
                .valueOf(data.getAsk_info().getAsk_info().getStatus()) == 11) {
            // Runs after the owner check, so status 20 or 11 hides the bar for every viewer.
            bottomBar.setVisibility(View.GONE);
        }

        // 设置 answerHeader
        contentView.setText(data.getAsk_info().getAsk_info().getContent());
        if (Integer.parseInt(isHide) == 1) {
            userNameView.setText("匿名网友");
        } else {
            userNameView.setText(data.getAsk_info().getUser_info().getUserName());
        }
        // create_time holds seconds, and multiplying by 1000L gives milliseconds, so "90" becomes
        // 90000. An empty value leaves the date view as it was.
        String createTime = data.getAsk_info().getAsk_info().getCreate_time();
        if (!TextUtils.isEmpty(createTime)) {
            dateView.setText(DateTimeUtils.formatRelativeTime(Long.valueOf(createTime) * 1000L));
        }

        // With zero answers, one hint shows, chosen by whether the viewer owns the question. Any
        // other count hides whichever hint is visible, so a later reload that has answers removes
        // it.
        int answerCount = data.getAsk_info().getAsk_info().getAnswer_cnt();
        answerNumView.setText(answerCount + "人回答");
        if (answerCount == 0) {
            if (questionOwnerId.equals(ApiClient.getQid())) {
                noAnswerForMeView.setVisibility(View.VISIBLE);
            } else {
                noAnswerForOtherView.setVisibility(View.VISIBLE);
            }
        } else {
            if (noAnswerForMeView.getVisibility() == View.VISIBLE) {
                noAnswerForMeView.setVisibility(View.GONE);
            }
            if (noAnswerForOtherView.getVisibility() == View.VISIBLE) {
                noAnswerForOtherView.setVisibility(View.GONE);
            }
        }

        // Paging relies on the extra item from loadAnswers. With 11 items another page exists, so
        // the eleventh is removed and the list allows pulling from both ends. With 10 or fewer
        // this is the last page, so only pull-from-start remains and hasMore is cleared; for
        // example, 7 answers are all appended and load more is off.
        int size = data.getAnswer_list().size();
        if (size > 0 && !answersBound) { // 如果数据大于 0
            answersBound = true;
            if (size > pageSize) {
                data.getAnswer_list().remove(size - 1); // 去掉最后一个
                listView.setMode(Mode.BOTH);
            } else { // 如果没有那么多数据，禁用 load more
                listView.setMode(Mode.PULL_FROM_START);
                hasMore = false;
            }
            answerAdapter.addAnswers(data.getAnswer_list());
        }

        Question ask = data.getAsk_info().getAsk_info();
        // Wrap-content params pinned to the parent's right edge with a 12 dp right margin. They go
        // to the level-2 label, or to the level-1 label when no level-2 name exists.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, WendaHelper.dpToPx(12.0F), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        ask.getCid3_name();
        String cid2Name = ask.getCid2_name();
        String cid1Name = ask.getCid1_name();
        label3View.setVisibility(View.GONE);
        label2View.setLayoutParams(layoutParams);
        // Rebuilds the level-2 background as a nine-patch with 25 dp left and 12 dp right padding.
        // With no nine-patch chunk the drawable stays null, and on API 16 and later
        // setBackground(null) removes the background. Before API 16, which lacks setBackground,
        // the resource is set directly.
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_label_2_2);
        NinePatchDrawable drawable2;
        if (bitmap2.getNinePatchChunk() != null) {
            byte[] chunk2 = bitmap2.getNinePatchChunk();
            Rect rectPadding2 = new Rect(WendaHelper.dpToPx(25.0F), 0, WendaHelper.dpToPx(12.0F), 0);
            drawable2 = new NinePatchDrawable(getResources(), bitmap2, chunk2, rectPadding2, null);
        } else {
            drawable2 = null;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            label2View.setBackground(drawable2);
        } else {
            label2View.setBackgroundResource(R.drawable.bg_label_2_2);
        }
        // Without a level-2 name, the level-1 label takes its place on the right, using a
        // nine-patch with 15 dp padding on both sides built the same way.
        if (cid2Name != null) {
            label2View.setText(cid2Name);
        } else {
            label2View.setVisibility(View.GONE);
            label1View.setLayoutParams(layoutParams);
            Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_label_1_1);
            NinePatchDrawable drawable1;
            if (bitmap1.getNinePatchChunk() != null) {
                byte[] chunk1 = bitmap1.getNinePatchChunk();
                Rect rectPadding1 = new Rect(WendaHelper.dpToPx(15.0F), 0, WendaHelper.dpToPx(15.0F), 0);
                drawable1 = new NinePatchDrawable(getResources(), bitmap1, chunk1, rectPadding1, null);
            } else {
                drawable1 = null;
            }
            if (Build.VERSION.SDK_INT >= 16) {
                label1View.setBackground(drawable1);
            } else {
                label1View.setBackgroundResource(R.drawable.bg_label_1_1);
            }
        }
        if (cid1Name != null) {
            label1View.setText(cid1Name);
        } else {
            label1View.setVisibility(View.GONE);
        }

        // 配图
        if (data.getAsk_info().getAsk_info().getImgs().size() != 0) {
            // Only the first image is shown. loadImage receives a 400 by 800 request with a
            // callback bound to this activity; a bitmap returned at once is set straight away, and
            // a null return leaves picView unchanged here.
            imageUrl = data.getAsk_info().getAsk_info().getImgs().get(0);
            ImageLoadRequest request = new ImageLoadRequest(new ClientOptions());
            request.url = imageUrl;
            request.height = 800;
            request.width = 400;
            request.callback = new QuestionDetailBitmapCallback(this);

            Bitmap bitmap = GlobalContext.getSettings().loadImage(request);
            if (bitmap != null) {
                picView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Handles request code 0 with RESULT_OK by looking up the returned answerId in answer_list and
     * making the match the best answer. No match, another request code or another result leaves
     * everything unchanged.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String answerId = data.getStringExtra("answerId");
            List<AnswerInfo> answerList = detailData.getAnswer_list();

            for (AnswerInfo info : answerList) {
                // The chosen answer becomes best, leaves the answer list and heads the rebuilt
                // adapter, followed by the answers shown before (addAnswer skips its repeat).
                if (info.getAnswer_info().getAns_id().equals(answerId)) {
                    // 原来的最佳问题清空，新的最佳回答提前至最佳回答的位置
                    AnswerInfo oldBest = detailData.getBest_answer();
                    if (oldBest != null) {
                        oldBest.setBestAnswer(false);
                    }
                    info.setBestAnswer(true);
                    detailData.setBest_answer(info);
                    // Returning right after this removal matters: the for-each never advances its
                    // iterator over the changed list, which would throw
                    // ConcurrentModificationException.
                    answerList.remove(info);

                    // The visible rows are copied first because clearAnswers empties the adapter
                    // they are read from.
                    List<AnswerInfo> shown = new ArrayList<AnswerInfo>();
                    for (int i = 0; i < answerAdapter.getCount(); i++) {
                        shown.add(answerAdapter.getAnswer(i));
                    }
                    answerAdapter.clearAnswers();
                    answerAdapter.addAnswer(detailData.getBest_answer());
                    answerAdapter.addAnswers(shown);
                    return;
                }
            }
        }
    }

    // 用于获取图片
    String imageUrl;
}
