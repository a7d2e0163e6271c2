/*
 * Shows one question, chosen by the ask id in the launching intent, with its best answer, the
 * signed-in user's own answer and a paged list of the other answers, and lets the user agree with
 * the question, agree with the best answer or post an answer. Network requests are built as a
 * get-param, a receiver and a commitor. The receiver reports back through a ResponseListener, and
 * after a save that listener re-reads the question and answers from the local DAOs and binds them
 * to the views. The activity field flag is shared between a request and its response: 0 is a full
 * reload from offset "0", 1 is a next page, and the response handling uses it to decide how the
 * list footer looks. The views must be bound in findView before refresh, onResume or any listener
 * touches them. Account listeners registered in onCreate deliver login and logout events to
 * onSuccess and onSuccessLogout and are unregistered in onDestroy.
 */
package com.qihoo360.wenda.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.LogoutListener;
import com.qihoo360.wenda.account.AccountListener2;
import com.qihoo360.wenda.adapter.QuestionDetailAdapter;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.AgreeAskCommitor;
import com.qihoo360.wenda.commitor.AnswerCommitor;
import com.qihoo360.wenda.commitor.QuestionDetailCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.AgreeAskGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.AnswerGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.QuestionDetailGetParam;
import com.qihoo360.wenda.dao.AnswerDao;
import com.qihoo360.wenda.dao.QuestionAgreeDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.receiver.AgreeAskReceiver;
import com.qihoo360.wenda.receiver.AnswerReceiver;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.receiver.QuestionDetailReceiver;
import com.qihoo360.wenda.util.AvatarLoader;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.util.ImageLoadCallback;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.view.PullRefreshListener;
import com.qihoo360.wenda.view.PullRefreshView;

import java.util.Date;
import java.util.List;

/**
 * Implementing LoginCallback and LogoutListener is how registerListener can hand this activity to
 * the account listeners, so that sign-in and sign-out reach onSuccess and onSuccessLogout.
 */
public class QuestionDetailActivity extends QihooBaseActivity implements
        LoginCallback, LogoutListener {

    /**
     * Read from the KEY_ASK_ID extra in getIntentData and read again in onNewIntent; every DAO
     * query and every request in this class is keyed by it.
     */
    private String askId;
    public static final int MIN_ANSWER_LENGTH = 6;
    /**
     * Trimmed input text captured by sendAnswer, used for both the local pending record and the
     * request body.
     */
    private String answerContent;
    /**
     * First image URL of the question, kept so previewPicture can pass it on; it stays null when
     * the question has no images.
     */
    private String localImage;
    /**
     * Question text copied by setQuestionContent; when it is empty, fillQuestionInfo stops before
     * binding the image, time, user and counts.
     */
    private String content;
    /**
     * 0 for a full reload and 1 for loading the next page, stored by getQuestionDetail and read by
     * onReceiveListener to decide the footer state.
     */
    int flag;
    private AnswerDao mAnswerDao;
    private QuestionDao mQuestionDao;
    private QuestionAgreeDao mQuestionAgreeDao;
    private QuestionInfo questionInfo;
    List<AnswerInfo> answerInfos;
    private AnswerInfo bestAnswerInfo;
    private AnswerInfo myAnswerInfo;
    /**
     * Local agree count, loaded from the database in obtainQuestionInfoFromDB and pre-incremented
     * by agreeQuestion before the server answers.
     */
    private int questionAgreeCnt;
    Question question;

    public static final String KEY_ASK_ID = "ask_id";
    public static final String TAG = "QuestionDetailActivity";

    Button btnBack;
    private TextView txtContent;
    ImageView imgPicture;
    protected ImageView imgSex;
    protected TextView txtUsername;
    private TextView txtCreateTime;
    protected TextView txtAnswerCnt;
    protected RadioButton rbtnAgree;

    private View viewBestAnswer;
    private ImageView imgAvatarBestAnswer;
    private TextView txtUsernameBestAnswer;
    protected ImageView imgSexBestAnswer;
    protected ImageView imgExpertTagBestAnswer;
    private TextView txtContentBestAnswer;
    private TextView txtCreateTimeBestAnswer;
    private RadioButton rbtnAgreeBestAnswer;

    private View viewMyAnswer;
    private ImageView imgAvatarMyAnswer;
    private TextView txtUsernameMyAnswer;
    protected ImageView imgSexMyAnswer;
    protected ImageView imgExpertTagMyAnswer;
    private TextView txtContentMyAnswer;
    private TextView txtCreateTimeMyAnswer;
    private Button btnAppendAnswer;

    private FrameLayout fl_desc;
    TextView tv_desc_short;
    TextView tv_desc_long;
    Button bt_more;
    ImageView iv_more_line;
    /**
     * Set once the question text has been measured, so the pre-draw listener decides about the
     * fold button only on the first draw that has text.
     */
    boolean isInit = false;
    /**
     * True while the short, clipped question text is shown; fold flips it after swapping the two
     * text views.
     */
    private boolean isShowShortText = true;

    private FrameLayout fl_desc_best_answer;
    TextView tv_desc_short_best_answer;
    TextView tv_desc_long_best_answer;
    Button bt_more_best_answer;
    ImageView iv_more_line_best_answer;
    boolean isInit_best_answer = false;
    private boolean isShowShortText_best_answer = true;
    /**
     * Lets fillBestAnswer auto-expand the best answer only on its first fill, not on every later
     * refresh or resume.
     */
    boolean isFirstTime = true;

    protected RelativeLayout rltNoAnswer;
    protected RelativeLayout rltNoAnswerOtherQuestion;

    private View viewShadowBottom;
    private LinearLayout lltBottomBar;
    private Button btnSend;
    private Button btnLogin;
    EditText edtInput;

    protected QuestionDetailAdapter questionDetailAdapter;
    public ListView listViewAnswer;
    protected View footer;
    Button more_bar;
    /**
     * Original footer text captured in findView, so it can be restored after getMore blanks the
     * bar and after the "no record" text has been shown.
     */
    CharSequence moreBarText;
    LinearLayout loading_state_bar;

    PullRefreshView pullRefreshView;
    /**
     * Set by refresh and cleared when the detail request ends or fails; while it is true, onResume
     * leaves the bottom bar and the empty-state guide to the response listener.
     */
    boolean isRefresh;
    /**
     * Set by onScroll: true when the list holds more rows than are visible, which is the only case
     * where a finished page load brings the "more" bar back.
     */
    boolean isFullScreen;
    RelativeLayout rltParent;
    View viewMask;

    AppGlobal mAppGlobal;

    private int[] location;

    /**
     * Shows the loaded question image; a null bitmap leaves imgPicture as setQuestionImage left
     * it.
     */
    private ImageLoadCallback onLoadCallback = new ImageLoadCallback() {

        @Override
        public void onComplete(Bitmap bitmap, String url) {
            if (bitmap != null) {
                imgPicture.setVisibility(View.VISIBLE);
                imgPicture.setImageBitmap(bitmap);
            }
        }
    };

    /**
     * One click handler shared by every button; both the my-answer container and its append button
     * open the conversation screen through appendAnswer.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_send:
                sendAnswer();
                break;
            case R.id.btn_login:
                Intent intent = new Intent(QuestionDetailActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_fold_best_answer:
                fold_best_answer();
                break;
            case R.id.btn_append_answer:
                appendAnswer();
                break;
            case R.id.btn_fold:
                fold();
                break;
            case R.id.img_picture:
                previewPicture();
                break;
            case R.id.layout_my_answer:
                appendAnswer();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Acts only when a button becomes checked, so unchecking sends nothing; callers that restore
     * the checked state from data first detach this listener so that restoring does not count as a
     * new agree.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            if (isChecked) {
                switch (buttonView.getId()) {
                case R.id.rbtn_agree:
                    agreeQuestion();
                    break;
                case R.id.rbtn_agree_best_answer:
                    agreeBestAnswer();
                    break;
                }
            }
        }
    };

    /**
     * Handles the result of posting an answer; every failure path and the success path dismiss the
     * progress dialog that sendAnswer showed.
     */
    private ResponseListener onReceiveListenerForAnswer = new ResponseListener() {

        @Override
        public void onBasicValid(boolean status, int errorCode,
                BaseResponse requestInfo) {
            // Each listed error code maps to its own message, and any other code falls back to the
            // generic server error text.
            if (!status) {
                switch (errorCode) {
                case 200004:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.error_invalid_username,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 200010:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.error_invalid_user_id, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 210008:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.error_invalid_user, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 1000001:
                case 1000002:
                case 1000003:
                    CommonUtils.showToast(QuestionDetailActivity.this,
                            R.string.server_error, 2000);
                    break;
                case 200023:
                    CommonUtils.showToast(QuestionDetailActivity.this,
                            R.string.error_answer_length_illegal,
                            2000);
                    break;
                case 200028:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.error_forbidden_user, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 200025:
                    CommonUtils.showToast(QuestionDetailActivity.this,
                            R.string.error_ask_and_answer_oneself,
                            2000);
                    break;
                default:
                    CommonUtils.showToast(QuestionDetailActivity.this,
                            R.string.server_error, 2000);
                    break;
                }
                dismissProgressDialog();
            }
        }

        @Override
        public void onOptionValid(boolean status, int errorCode,
                BaseResponse requestInfo) {
            // Both the listed code and any other code show the same server error text.
            if (!status) {
                switch (errorCode) {
                case 100001:
                    CommonUtils.showToast(QuestionDetailActivity.this,
                            R.string.server_error, 2000);
                    break;
                default:
                    CommonUtils.showToast(QuestionDetailActivity.this,
                            R.string.server_error, 2000);
                    break;
                }
                dismissProgressDialog();
            }
        }

        // Success path: the input is cleared and the bar and guide are hidden before the user's
        // own answer is re-read, so the my-answer section takes the place of the input bar.
        @Override
        public void onSaveComplete() {
            Toast.makeText(QuestionDetailActivity.this, R.string.answer_success,
                    Toast.LENGTH_LONG).show();
            edtInput.setText("");
            hideBar();
            hideGuide();
            // The user's own answer is re-read before the question, and the question before the
            // answer count, so setQuestionAnswerCnt formats the count from the freshly loaded
            // question row.
            obtainAndFillMyAnswer();
            obtainQuestionInfoFromDB();
            setQuestionAnswerCnt();
            notifySendAnswer();
            CommonUtils.adjustListHeight(listViewAnswer);
            dismissProgressDialog();
        }
    };

    /**
     * Pull-to-refresh handler; its own flag and offset fields shadow the activity's, but
     * getQuestionDetail writes the activity's flag anyway. onlyAnswer keeps its default false, so
     * a pull refresh asks for the question as well as the answers.
     */
    private PullRefreshListener refreshListener = new PullRefreshListener() {

        private boolean onlyAnswer;
        private int flag;
        private String offset;

        @Override
        public void onRefresh() {
            // Without a network connection the spinner is reset at once, because no response will
            // arrive to reset it.
            if (!CommonUtils.isNetworkConnected(QuestionDetailActivity.this)) {
                Toast.makeText(QuestionDetailActivity.this,
                        R.string.error_network_disconnect, Toast.LENGTH_SHORT)
                        .show();
                pullRefreshView.resetToIdle();
            } else {
                // A pull refresh always restarts from offset "0" and asks for 10 answers.
                flag = 0;
                offset = "0";
                getQuestionDetail(onlyAnswer, flag, offset, 10);
            }
        }

        @Override
        public void onPullUpRefresh() {

        }
    };

    /**
     * Shows or hides the list footer depending on whether the list overflows the screen, and loads
     * the next page when scrolling stops at the bottom.
     */
    private android.widget.AbsListView.OnScrollListener onScrollListener = new android.widget.AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // When every row is visible, footer row included (for example 4 visible rows out of
            // 4), there is nothing to page to, so the footer and both of its bars are hidden.
            if (visibleItemCount == totalItemCount) {
                isFullScreen = false;
                footer.setVisibility(View.GONE);
                more_bar.setVisibility(View.GONE);
                loading_state_bar.setVisibility(View.GONE);
            } else if (0 < visibleItemCount && visibleItemCount < totalItemCount) {
                isFullScreen = true;
                footer.setVisibility(View.VISIBLE);
                more_bar.setVisibility(View.VISIBLE);
            }

        }

        // On scroll idle, the last row must be the last item and its bottom must lie within 5dp of
        // the list height. For example, a 1000px list at density 2 gives delta 10, so a last-row
        // bottom of 1008 triggers getMore and 1011 does not.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = view.getLastVisiblePosition();
            int itemsCnt = view.getCount();
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                int lastIndex = itemsCnt - 1;
                if (itemsLastIndex == lastIndex) {
                    // The last child view is the last visible row; it can be null when the list
                    // has no children attached.
                    View v = (View) view
                            .getChildAt(view.getChildCount() - 1);
                    if (v != null) {
                        int lastBottomPos = v.getBottom();
                        int screenHeight = view.getMeasuredHeight();
                        int delta = (int) CommonUtils
                                .dp2px(5, QuestionDetailActivity.this);
                        if (lastBottomPos <= screenHeight + delta) {
                            getMore();
                        }
                    }
                }
                break;
            }
        }

    };

    /**
     * Opens the conversation screen for an answer, but only for the question's owner (user id
     * equal to qid) and only when question.contains("1") is true.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> a, View v, int position,
                long id) {
            Log.i(TAG, "onItemClick");
            if (question != null && question.contains("1")
                    && String.valueOf(mAppGlobal.getUserId()).equals(question.getQid())
                    && answerInfos != null && answerInfos.size() > 0
                    && position < answerInfos.size()) {
                AnswerInfo info = answerInfos.get(position);
                if (info != null) {
                    Answer answer = info.getAnswer_info();
                    if (answer != null) {
                        // When the question status is "20", only the best answer or an answer that
                        // has appended content opens; with any other status, every answer row
                        // opens.
                        if ("20".equals(question.getStatus())) {
                            boolean isBestAnswer = answer.getIs_best() == 1;
                            boolean hasAppendAnswer = answer.hasAppend();
                            if (isBestAnswer || hasAppendAnswer) {
                                goAskCloselyPage(answer.getAsk_id(),
                                        answer.getAns_id());
                            }
                        } else {
                            goAskCloselyPage(answer.getAsk_id(),
                                    answer.getAns_id());
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the question-detail response for both full reloads and page loads.
     */
    private ResponseListener onReceiveListener = new ResponseListener() {

        @Override
        public void onBasicValid(boolean status, int errorCode, BaseResponse response) {
            // On a basic failure the spinner and isRefresh are reset, the list and guide are
            // reconciled with what is already cached, and a page load gets its "more" bar back so
            // it can be retried.
            if (!status) {
                pullRefreshView.resetToIdle();
                isRefresh = false;

                showListViewByItemCount();
                showGuideByItemCountAndBestAndMyAnswer();
                if (flag == 1) {
                    showMoreBar();
                }
                Toast.makeText(QuestionDetailActivity.this,
                        R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onOptionValid(boolean status, int errorCode, BaseResponse response) {
            // The question, bars, list and guide are refreshed from the database on every option
            // check, whatever the status.
            obtainAndFillQuestionInfo();
            showViewByQuestionAndAnswerInfo();
            showListViewByItemCount();
            showGuideByItemCountAndBestAndMyAnswer();
            // Code 100003 on a successful page load shows the "no record" footer and makes the
            // footer and bar unclickable until the next full reload re-enables them in
            // getQuestionDetail.
            if (status
                    && errorCode == 100003
                    && flag == 1) {
                loading_state_bar.setVisibility(View.GONE);
                more_bar.setVisibility(View.VISIBLE);
                more_bar.setText(R.string.pull_fresh_footer_no_record);
                footer.setEnabled(false);
                more_bar.setClickable(false);
            }
            if (!status) {
                pullRefreshView.resetToIdle();
                isRefresh = false;
                if (flag == 1) {
                    showMoreBar();
                }
                switch (errorCode) {
                case 100001:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.server_error, Toast.LENGTH_SHORT).show();
                    break;
                // Code 100002 on a failed page load produces the same disabled "no record" footer,
                // with no toast.
                case 100002:
                    if (flag == 1) {
                        loading_state_bar.setVisibility(View.GONE);
                        more_bar.setVisibility(View.VISIBLE);
                        more_bar.setText(R.string.pull_fresh_footer_no_record);
                        footer.setEnabled(false);
                        more_bar.setClickable(false);
                    }
                    break;
                default:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.server_error, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        // After the response has been saved, every section is re-read from the database and
        // re-bound. The list height is adjusted only on a full reload, and the "more" bar is
        // restored only after a page load while the list still overflows the screen.
        @Override
        public void onSaveComplete() {
            pullRefreshView.resetToIdle();
            isRefresh = false;
            more_bar.setText(moreBarText);
            obtainAndFillBestAnswer();
            obtainAndFillMyAnswer();
            obtainAndFillAnswers();
            showViewByQuestionAndAnswerInfo();
            showListViewByItemCount();
            showGuideByItemCountAndBestAndMyAnswer();
            if (flag == 0) {
                CommonUtils.adjustListHeight(listViewAnswer);
            }
            if (flag == 1 && isFullScreen) {
                showMoreBar();
            }
        }
    };

    /**
     * Handles the result of agreeing with the question; only a completed save broadcasts the
     * change.
     */
    private ResponseListener onReceiveListenerForAgreeQuestion = new ResponseListener() {

        @Override
        public void onBasicValid(boolean status, int errorCode,
                BaseResponse requestInfo) {
            // Codes outside the listed ones show nothing here.
            if (!status) {
                switch (errorCode) {
                case 200004:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.error_invalid_username,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 200010:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.error_invalid_user_id, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 210008:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.error_invalid_user, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 200028:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.error_forbidden_user, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
            }
        }

        @Override
        public void onOptionValid(boolean status, int errorCode,
                BaseResponse requestInfo) {
            if (!status) {
                switch (errorCode) {
                case 100001:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.server_error, Toast.LENGTH_SHORT).show();
                    break;
                case 100002:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.server_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(QuestionDetailActivity.this,
                            R.string.server_error, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        @Override
        public void onSaveComplete() {
            notifyAgreeQuestion();
        }
    };

    /**
     * After sign-in the login bar is hidden, the adapter state is cleared and the whole question
     * is reloaded, so user-specific data comes back under the new account.
     */
    @Override
    public void onSuccess() {
        hideLoginBar();
        questionDetailAdapter.reset();
        questionDetailAdapter.notifyDataSetChanged();
        refresh();
    }

    @Override
    public void onFail(int reason) {
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onCheckUsername(boolean occupied) {

    }

    /**
     * Sign-out clears the adapter state but starts no reload.
     */
    @Override
    public void onSuccessLogout() {
        Log.i(TAG, "QuestionDetailActivity"
                + "onSuccessLogout");
        questionDetailAdapter.reset();
        questionDetailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailLogout(int reason) {
    }

    @Override
    public void onBeginLogout() {

    }


    /**
     * getIntentData must run first because askId keys the DAOs and requests. setLayout must come
     * before findView, and findView before refresh, which posts work that uses listViewAnswer and
     * pullRefreshView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "QuestionDetailActivity onCreate");
        super.onCreate(savedInstanceState);
        getIntentData();
        mAppGlobal = AppGlobal.getInstance(this);
        initDao();
        registerListener();
        setLayout();
        findView();
        setListnerToRootView();
        refresh();
    }

    /**
     * Called from findView just before the adapter is attached to the list.
     */
    protected void createAdapter() {
        questionDetailAdapter = new QuestionDetailAdapter(this);
    }

    /**
     * Binds every view and wires every listener. The best-answer and my-answer sub-views are
     * looked up inside their own containers, so both sections can use their own ids.
     */
    protected void findView() {
        btnBack = (Button) findViewById(R.id.btn_back);
        txtContent = (TextView) findViewById(R.id.txt_content);
        imgPicture = (ImageView) findViewById(R.id.img_picture);
        txtUsername = (TextView) findViewById(R.id.txt_username);
        imgSex = (ImageView) findViewById(R.id.img_sex);
        txtCreateTime = (TextView) findViewById(R.id.txt_create_time);
        txtAnswerCnt = (TextView) findViewById(R.id.txt_answer_cnt);
        rbtnAgree = (RadioButton) findViewById(R.id.rbtn_agree);

        viewBestAnswer = findViewById(R.id.layout_best_answer);
        imgAvatarBestAnswer = (ImageView) viewBestAnswer
                .findViewById(R.id.img_avatar_best_answer);
        txtUsernameBestAnswer = (TextView) viewBestAnswer
                .findViewById(R.id.txt_username_best_answer);
        imgSexBestAnswer = (ImageView) viewBestAnswer
                .findViewById(R.id.img_sex_best_answer);
        imgExpertTagBestAnswer = (ImageView) viewBestAnswer
                .findViewById(R.id.img_expert_tag_best_answer);
        txtCreateTimeBestAnswer = (TextView) viewBestAnswer
                .findViewById(R.id.txt_create_time_best_answer);
        rbtnAgreeBestAnswer = (RadioButton) viewBestAnswer
                .findViewById(R.id.rbtn_agree_best_answer);

        viewMyAnswer = findViewById(R.id.layout_my_answer);
        imgAvatarMyAnswer = (ImageView) viewMyAnswer
                .findViewById(R.id.img_avatar_my_answer);
        txtUsernameMyAnswer = (TextView) viewMyAnswer
                .findViewById(R.id.txt_username_my_answer);
        imgSexMyAnswer = (ImageView) viewMyAnswer
                .findViewById(R.id.img_sex_my_answer);
        imgExpertTagMyAnswer = (ImageView) viewMyAnswer
                .findViewById(R.id.img_expert_tag_my_answer);
        txtContentMyAnswer = (TextView) viewMyAnswer
                .findViewById(R.id.txt_content_my_answer);
        txtCreateTimeMyAnswer = (TextView) viewMyAnswer
                .findViewById(R.id.txt_create_time_my_answer);
        btnAppendAnswer = (Button) viewMyAnswer
                .findViewById(R.id.btn_append_answer);

        fl_desc = (FrameLayout) findViewById(R.id.flt_content);
        tv_desc_short = (TextView) findViewById(R.id.txt_content_short);
        tv_desc_long = (TextView) findViewById(R.id.txt_content_long);
        bt_more = (Button) findViewById(R.id.btn_fold);
        iv_more_line = (ImageView) findViewById(R.id.img_fold_line);

        // Question text is measured on the first pre-draw pass that has text in both views, since
        // heights are only known after layout; returning true lets the draw continue.
        fl_desc.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        String short_text = tv_desc_short.getText().toString();
                        String long_text = tv_desc_long.getText().toString();
                        if (!TextUtils.isEmpty(short_text)
                                && !TextUtils.isEmpty(long_text)) {
                            if (!isInit) {
                                if (mesureDescription(tv_desc_short,
                                        tv_desc_long)) {
                                    iv_more_line.setVisibility(View.VISIBLE);
                                    bt_more.setVisibility(View.VISIBLE);
                                }
                                isInit = true;
                            }
                        }
                        return true;
                    }
                });

        bt_more.setOnClickListener(onClickListener);

        fl_desc_best_answer = (FrameLayout) viewBestAnswer
                .findViewById(R.id.flt_content_best_answer);
        tv_desc_short_best_answer = (TextView) viewBestAnswer
                .findViewById(R.id.txt_content_short_best_answer);
        tv_desc_long_best_answer = (TextView) viewBestAnswer
                .findViewById(R.id.txt_content_long_best_answer);
        bt_more_best_answer = (Button) viewBestAnswer
                .findViewById(R.id.btn_fold_best_answer);
        iv_more_line_best_answer = (ImageView) viewBestAnswer
                .findViewById(R.id.img_fold_line_best_answer);

        bt_more_best_answer.setOnClickListener(onClickListener);

        rltNoAnswer = (RelativeLayout) findViewById(R.id.rlt_no_answer);
        rltNoAnswerOtherQuestion = (RelativeLayout) findViewById(R.id.rlt_no_answer_other_question);

        viewShadowBottom = findViewById(R.id.view_shadow_bottom);
        lltBottomBar = (LinearLayout) findViewById(R.id.llt_bottom_bar);
        edtInput = (EditText) findViewById(R.id.edt_input);
        btnSend = (Button) findViewById(R.id.btn_send);
        btnLogin = (Button) findViewById(R.id.btn_login);
        rltParent = (RelativeLayout) findViewById(R.id.rlt_parent);
        viewMask = findViewById(R.id.view_mask);

        pullRefreshView = (PullRefreshView) findViewById(R.id.pull_refresh_view);
        pullRefreshView.setOnRefreshListener(refreshListener);
        listViewAnswer = (ListView) pullRefreshView.getRefreshView();
        // The footer must be inflated here before more_bar and loading_state_bar can be looked up
        // inside it.
        setFooter();

        more_bar = (Button) footer.findViewById(R.id.more_bar);
        moreBarText = more_bar.getText();
        loading_state_bar = (LinearLayout) footer
                .findViewById(R.id.loading_state_bar);
        more_bar.setOnClickListener(onClickListener);
        // The footer is added before setAdapter is called below, which older Android list views
        // require.
        listViewAnswer.addFooterView(footer, null, true);

        btnBack.setOnClickListener(onClickListener);
        imgPicture.setOnClickListener(onClickListener);
        rbtnAgree.setOnCheckedChangeListener(onCheckedChangeListener);

        listViewAnswer.setOnScrollListener(onScrollListener);
        listViewAnswer.setOnItemClickListener(onItemClickListener);

        createAdapter();
        listViewAnswer.setAdapter(questionDetailAdapter);

        btnSend.setOnClickListener(onClickListener);
        btnLogin.setOnClickListener(onClickListener);

        rbtnAgreeBestAnswer
                .setOnCheckedChangeListener(onCheckedChangeListener);

        viewMyAnswer.setOnClickListener(onClickListener);
        btnAppendAnswer.setOnClickListener(onClickListener);
    }

    /**
     * Starts a full reload: isRefresh is set now, and after 500ms the list height is adjusted and
     * the pull view's top refresh starts, which is handled by refreshListener.
     */
    public void refresh() {
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(QuestionDetailActivity.this,
                    R.string.error_network_disconnect, Toast.LENGTH_SHORT)
                    .show();
        } else {
            isRefresh = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.adjustListHeight(listViewAnswer);
                    pullRefreshView.startTopRefresh();
                }
            }, 500);
        }
    }

    /**
     * Loads the next 10 answers after the last cached one. For example, if the last answer has
     * ans_id "5812", the request uses offset "5812" with flag 1.
     */
    final void getMore() {
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(QuestionDetailActivity.this,
                    R.string.error_network_disconnect, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The footer switches to its loading state before the checks below, so an empty or
            // incomplete last entry returns with the loading bar still showing.
            flag = 1;
            more_bar.setText("");
            more_bar.setVisibility(View.GONE);
            loading_state_bar.setVisibility(View.VISIBLE);
            if (answerInfos == null) {
                return;
            }
            int size = answerInfos.size();
            if (size <= 0) {
                return;
            }
            AnswerInfo info = answerInfos.get(size - 1);
            if (info == null) {
                return;
            }
            Answer answer = info.getAnswer_info();
            if (answer == null) {
                return;
            }
            String offset = answer.getAns_id();
            getQuestionDetail(false, flag, offset, 10);
        }
    }

    protected void setFooter() {
        footer = LayoutInflater.from(this).inflate(
                R.layout.more_info_footer, null);
    }

    /**
     * Binds the question header; a missing question binds nothing, and empty text stops after the
     * text views are set.
     */
    private void fillQuestionInfo() {
        if (question == null) {
            return;
        }
        setQuestionContent();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        setQuestionImage();
        setQuestionCreateTime();
        setQuestionUserInfo();
        setQuestionAnswerCnt();
        setQuestionAgreeStatus();
        setQuestionAgreeCnt();
    }

    /**
     * The my-answer section is hidden when there is no own answer or when that answer is the best
     * one, since the best-answer section already shows it.
     */
    private void fillMyAnswer() {
        if (myAnswerInfo == null
                || myAnswerInfo.getAnswer_info().getIs_best() == 1) {
            viewMyAnswer.setVisibility(View.GONE);
            return;
        }
        if (viewMyAnswer.getVisibility() == View.GONE) {
            viewMyAnswer.setVisibility(View.VISIBLE);
        }
        // Someone who has already answered gets no input bar.
        hideBar();
        UserInfo myUserInfo = myAnswerInfo.getUser_info();
        Answer mMyAnswer = myAnswerInfo.getAnswer_info();
        if (myUserInfo == null || mMyAnswer == null
                || questionDetailAdapter == null) {
            return;
        }
        questionDetailAdapter.bindUserInfo(imgAvatarMyAnswer,
                txtUsernameMyAnswer, imgSexMyAnswer, imgExpertTagMyAnswer,
                mMyAnswer, myUserInfo);
        questionDetailAdapter.bindContent(txtContentMyAnswer, mMyAnswer);
        questionDetailAdapter.bindCreateTime(txtCreateTimeMyAnswer, mMyAnswer);
    }

    /**
     * Binds the best answer into its fixed section above the list; nothing is bound when the
     * answer or its user info is missing.
     */
    private void fillBestAnswer() {
        if (bestAnswerInfo == null) {
            return;
        }
        final UserInfo bestUserInfo = bestAnswerInfo.getUser_info();
        final Answer bestAnswer = bestAnswerInfo.getAnswer_info();
        if (bestUserInfo == null || bestAnswer == null
                || questionDetailAdapter == null) {
            return;
        }
        questionDetailAdapter.bindUserInfo(imgAvatarBestAnswer,
                txtUsernameBestAnswer, imgSexBestAnswer,
                imgExpertTagBestAnswer, bestAnswer, bestUserInfo);
        // The same content goes into both the short and the long view, and mesureDescription later
        // decides which one shows.
        questionDetailAdapter.bindContent(tv_desc_short_best_answer, bestAnswer);
        questionDetailAdapter.bindContent(tv_desc_long_best_answer, bestAnswer);
        questionDetailAdapter.bindCreateTime(txtCreateTimeBestAnswer, bestAnswer);
        questionDetailAdapter.bindAgree(rbtnAgreeBestAnswer, bestAnswer);
        // The agree listener is detached while the stored agree state is applied, so a checked
        // state coming from data does not send another agree request.
        rbtnAgreeBestAnswer.setOnCheckedChangeListener(null);
        questionDetailAdapter.bindAgreeStatus(rbtnAgreeBestAnswer, bestAnswer);
        rbtnAgreeBestAnswer.setOnCheckedChangeListener(onCheckedChangeListener);

        // The measuring listener is added only when the section first changes from GONE to
        // visible, so it is not stacked on later fills.
        if (viewBestAnswer.getVisibility() == View.GONE) {
            viewBestAnswer.setVisibility(View.VISIBLE);
            fl_desc_best_answer.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            String short_text = tv_desc_short_best_answer
                                    .getText().toString();
                            String long_text = tv_desc_long_best_answer
                                    .getText().toString();
                            if (!TextUtils.isEmpty(short_text)
                                    && !TextUtils.isEmpty(long_text)) {
                                if (!isInit_best_answer) {
                                    if (mesureDescription(
                                            tv_desc_short_best_answer,
                                            tv_desc_long_best_answer)) {
                                        iv_more_line_best_answer
                                                .setVisibility(View.VISIBLE);
                                        bt_more_best_answer
                                                .setVisibility(View.VISIBLE);
                                    }
                                    isInit_best_answer = true;
                                }
                            }
                            return true;
                        }
                    });
        }
        // After 50ms, for a question with at most 3 answers and on the first fill only,
        // fold_best_answer runs once. Because the short text starts out shown, this leaves the
        // best answer expanded.
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (question != null && question.getAnswer_cnt() <= 3
                        && isFirstTime) {
                    fold_best_answer();
                    isFirstTime = false;
                }
            }
        }, 50);
    }

    /**
     * Shows the short view and returns true when the long view is taller, for example heights 120
     * and 300. Otherwise, for example 200 and 200, it shows the long view and returns false; true
     * is what makes callers show the fold button.
     */
    final boolean mesureDescription(TextView tv_short, TextView tv_long) {

        int h1 = tv_short.getHeight();
        int h2 = tv_long.getHeight();

        if (h2 > h1) {
            tv_short.setVisibility(View.VISIBLE);
            tv_long.setVisibility(View.GONE);
            return true;
        } else {
            tv_short.setVisibility(View.GONE);
            tv_long.setVisibility(View.VISIBLE);
            return false;
        }
    }

    /**
     * Swaps the short and long question text and the button label; the list height is readjusted
     * 150ms later so it measures after the new layout.
     */
    final void fold() {
        if (isShowShortText) {
            tv_desc_short.setVisibility(View.GONE);
            tv_desc_long.setVisibility(View.VISIBLE);
        } else {

            tv_desc_short.setVisibility(View.VISIBLE);
            tv_desc_long.setVisibility(View.GONE);
        }
        toogleMoreButton(bt_more);
        isShowShortText = !isShowShortText;
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                CommonUtils.adjustListHeight(listViewAnswer);
            }
        }, 150);
    }

    /**
     * Works like fold, but for the best-answer text and its own state flag.
     */
    final void fold_best_answer() {
        if (isShowShortText_best_answer) {
            tv_desc_short_best_answer.setVisibility(View.GONE);
            tv_desc_long_best_answer.setVisibility(View.VISIBLE);
        } else {

            tv_desc_short_best_answer.setVisibility(View.VISIBLE);
            tv_desc_long_best_answer.setVisibility(View.GONE);
        }
        toogleMoreButton(bt_more_best_answer);
        isShowShortText_best_answer = !isShowShortText_best_answer;
        Handler mhandler = new Handler();
        mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                CommonUtils.adjustListHeight(listViewAnswer);
            }
        }, 150);
    }

    /**
     * Opens the conversation screen with which_activity 1 plus the ask and answer ids.
     */
    public void goAskCloselyPage(String ask_id, String ans_id) {
        
        Intent intent = goWhichPage();
        intent.putExtra("which_activity", 1);
        intent.putExtra("ask_id", ask_id);
        intent.putExtra("answer_id", ans_id);
        startActivity(intent);
    }
    
    /**
     * Target of goAskCloselyPage, returned as an Intent so a subclass can point the same extras at
     * another screen.
     */
    protected Intent goWhichPage() {
        return new Intent(QuestionDetailActivity.this, ConversationActivity.class);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            askId = intent.getStringExtra(KEY_ASK_ID);
        }
    }

    /**
     * A question whose is_hide is "1" shows the anonymous user name instead of the asker's name.
     */
    private boolean isHide() {
        if (question != null) {
            if ("1".equals(question.getIs_hide())) {
                return true;
            }
        }
        return false;
    }

    public Question getQuestion() {
        return question;
    }

    public String getUserName(UserInfo userInfo) {

        return userInfo != null ? userInfo.getUserName() : null;
    }

    private void setQuestionUserInfo() {
        if (questionInfo != null) {
            UserInfo userInfo = questionInfo.getUser_info();
            if (userInfo != null) {
                setQuestionUserInfoUsername(userInfo);
                setQuestionUserInfoSex(userInfo);
            }
        }
    }

    /**
     * Sex 0 hides the icon, 1 and 2 pick an icon, and any other value leaves the icon as it was.
     */
    private void setQuestionUserInfoSex(UserInfo userInfo) {
        if (userInfo != null) {
            switch (userInfo.getSex()) {
            case 0:
                imgSex.setVisibility(View.GONE);
                break;
            case 1:
                imgSex.setImageResource(R.drawable.sex_male);
                break;
            case 2:
                imgSex.setImageResource(R.drawable.sex_female);
                break;
            }
        }
    }

    /**
     * Hides only the shadow and the bar container; the children's visibility is left unchanged.
     */
    final void hideBar() {
        viewShadowBottom.setVisibility(View.GONE);
        lltBottomBar.setVisibility(View.GONE);
    }

    private void showBar() {
        viewShadowBottom.setVisibility(View.VISIBLE);
        lltBottomBar.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        listViewAnswer.setVisibility(View.VISIBLE);
    }

    private void hideListView() {
        listViewAnswer.setVisibility(View.GONE);
    }

    /**
     * When there are no answers, the owner sees one empty-state layout and anyone else sees the
     * other.
     */
    private void showGuide() {
        if (isMyQuestion()) {
            rltNoAnswer.setVisibility(View.VISIBLE);
            rltNoAnswerOtherQuestion.setVisibility(View.GONE);
        } else {
            rltNoAnswer.setVisibility(View.GONE);
            rltNoAnswerOtherQuestion.setVisibility(View.VISIBLE);
        }
    }

    private boolean isRelatedSearchQuestion() {
        return question != null ? question.contains("2")
                : false;
    }
    /**
     * Compares the signed-in user id, as a string, with the question's qid; false while no
     * question is loaded.
     */
    public  boolean isMyQuestion() {
        return question != null ? (String.valueOf(mAppGlobal
                .getUserId()).equals(question.getQid())) : false;
    }

    private void hideSoftInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Stores a pending answer locally before the request: ans_id is the placeholder "-1", create
     * time is in seconds, and the key is the same fid sent to the server. A DAO failure is only
     * printed, so sending still goes ahead.
     */
    private void insertSendRecord(String fid) {
        Answer answer = new Answer();
        answer.setAsk_id(askId);
        answer.setAns_id("-1");
        answer.setQid(String.valueOf(mAppGlobal.getUserId()));
        answer.setCreate_time(System.currentTimeMillis() / 1000);
        answer.setContent(answerContent);
        answer.setKey(fid);
        if (mAnswerDao != null) {
            try {
                mAnswerDao.insertAnswer(answer, mAppGlobal.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setQuestionContent() {
        if (question != null) {
            content = question.getContent();
        }
        tv_desc_short.setText(content);
        tv_desc_long.setText(content);
    }

    /**
     * Formats the answer count into the question_answer_cnt string resource.
     */
    final void setQuestionAnswerCnt() {
        if (question != null) {
            String answerCnt = String.format(
                    getString(R.string.question_answer_cnt),
                    question.getAnswer_cnt());
            txtAnswerCnt.setText(answerCnt);
        }
    }

    /**
     * create_time must be a decimal count of seconds; Long.parseLong throws on anything else.
     */
    private void setQuestionCreateTime() {
        if (question != null) {
            txtCreateTime.setText(getHumanReadableTime(Long.parseLong(question
                    .getCreate_time())));
        }
    }

    /**
     * Protected so the user-name text can be formed differently in a subclass; here it is the
     * anonymous label when isHide is true.
     */
    protected void setQuestionUserInfoUsername(UserInfo userInfo) {
        if (userInfo != null) {
            txtUsername.setText(isHide() ? getString(R.string.anonymous_user)
                    : getUserName(userInfo));
        }
    }

    /**
     * The image view's visibility follows has_img; only the first URL in imgs is loaded, bounded
     * to 240 by 310 by the loader.
     */
    private void setQuestionImage() {
        if (question == null) {
            return;
        }
        boolean hasImg = question.getHas_img() == 1;
        imgPicture.setVisibility(hasImg ? View.VISIBLE : View.GONE);
        if (hasImg) {
            List<String> imgs = question.getImgs();
            if (imgs != null && imgs.size() > 0) {
                localImage = imgs.get(0);
                if (localImage != null) {
                    int maxWidth = 240;
                    int maxHeight = 310;
                    new AvatarLoader(this, localImage, onLoadCallback,
                            maxWidth, maxHeight).load();
                }
            }
        }
    }

    final void previewPicture() {
        Intent intent = new Intent(QuestionDetailActivity.this,
                PreviewQuestionDetailPictureActivity.class);
        intent.putExtra("image_url",
                localImage);
        startActivity(intent);
    }

    /**
     * The shown count is bumped before the request, so 7 becomes "8" at once; exceptions while
     * building or running the request are only printed.
     */
    final void agreeQuestion() {
        String agreeCntFormat = getString(R.string.question_agree_cnt);
        rbtnAgree.setText(String.format(agreeCntFormat, ++questionAgreeCnt));
        try {
            AgreeAskGetParam getparam = new AgreeAskGetParam(this,
                    "ask/agreeask", mAppGlobal.getUserId(),
                    askId);
            AgreeAskReceiver receiver = new AgreeAskReceiver(this,
                    onReceiveListenerForAgreeQuestion);
            AgreeAskCommitor commitor = new AgreeAskCommitor(this, getparam,
                    receiver);
            commitor.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The agree count is read back from the button text and shown plus one, so "12" becomes "13".
     * Text that is not a number keeps its value, and the adapter still sends the agree.
     */
    final void agreeBestAnswer() {
        if (bestAnswerInfo == null) {
            return;
        }
        final Answer bestAnswer = bestAnswerInfo.getAnswer_info();
        if (bestAnswer == null) {
            return;
        }
        String agreeCnt = rbtnAgreeBestAnswer.getText().toString().trim();
        if (!TextUtils.isEmpty(agreeCnt)) {
            try {
                int cnt = Integer.parseInt(agreeCnt);
                rbtnAgreeBestAnswer.setText(String.valueOf(cnt + 1));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        questionDetailAdapter.agreeAnswer(askId, bestAnswer.getAns_id());
    }

    /**
     * Input bar: the edit box and send button are shown and the login button is hidden.
     */
    private void showAnswerBar() {
        showBar();
        edtInput.setVisibility(View.VISIBLE);
        btnSend.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.GONE);
    }

    private void hideAnswerBar() {
        hideBar();
        edtInput.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
    }

    /**
     * Login bar: only the login button is shown inside the bar.
     */
    private void showLoginBar() {
        showBar();
        edtInput.setVisibility(View.GONE);
        btnSend.setVisibility(View.GONE);
        btnLogin.setVisibility(View.VISIBLE);
    }

    private void hideLoginBar() {
        hideBar();
        btnLogin.setVisibility(View.GONE);
    }

    /**
     * Converts seconds to milliseconds before formatting, so 1000 becomes 1,000,000ms.
     */
    private String getHumanReadableTime(long utc) {
        Date date = new Date(utc * 1000);
        return DateTimeUtils.formatRelativeTime(date.getTime());
    }

    /**
     * Opens the conversation for the user's own answer; nothing happens when none is cached.
     */
    final void appendAnswer() {
        if (myAnswerInfo == null) {
            return;
        }
        Answer myAnswer = myAnswerInfo.getAnswer_info();
        if (myAnswer != null) {
            goAskCloselyPage(myAnswer.getAsk_id(), myAnswer.getAns_id());
        }
    }

    /**
     * Re-reads every section from the database, so changes made on other screens appear on return.
     * While isRefresh is set, the bar and guide decisions wait for the detail response.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "QuestionDetailActivity onResume");
        super.onResume();
        obtainAndFillQuestionInfo();
        obtainAndFillBestAnswer();
        obtainAndFillMyAnswer();
        obtainAndFillAnswers();
        CommonUtils.adjustListHeight(listViewAnswer);
        if(!isRefresh){
            showViewByQuestionAndAnswerInfo();
        }
        showListViewByItemCount();
        if(!isRefresh){
            showGuideByItemCountAndBestAndMyAnswer();
        }
    }

    /**
     * Broadcasts the agree for this ask id to the question list screen, with the update type sent
     * as its enum ordinal.
     */
    final void notifyAgreeQuestion() {
        Intent intent = new Intent(
                "action.emotion.updata");
        intent.putExtra(
                "actname_type",
                Emotion_Qustions_List_Activity.EMOTION_ACTION_UPDATA_TYPE.TYPE_UPDATA_CONFORM
                        .ordinal());
        intent.putExtra("askid",
                askId);
        sendBroadcast(intent);
    }

    /**
     * Same broadcast as notifyAgreeQuestion, but with the help-count update type.
     */
    final void notifySendAnswer() {
        Intent intent = new Intent(
                "action.emotion.updata");
        intent.putExtra(
                "actname_type",
                Emotion_Qustions_List_Activity.EMOTION_ACTION_UPDATA_TYPE.TYPE_UPDATA_HELP_NUM
                        .ordinal());
        intent.putExtra("askid",
                askId);
        sendBroadcast(intent);
    }

    final void hideGuide() {
        rltNoAnswer.setVisibility(View.GONE);
        rltNoAnswerOtherQuestion.setVisibility(View.GONE);
    }

    /**
     * Checks that the input is non-empty and a network is connected, then stores the local record
     * and sends it. fid is whole seconds times 1000 plus CommonUtils.randomInt(100, 999): seconds
     * 1234 and random 457 give "1234457".
     */
    final void sendAnswer() {
        answerContent = edtInput.getText().toString().trim();
        if (TextUtils.isEmpty(answerContent)) {
            Toast.makeText(QuestionDetailActivity.this,
                    R.string.answer_content_empty, Toast.LENGTH_SHORT).show();
        } else if (!CommonUtils.isNetworkConnected(QuestionDetailActivity.this)) {
            Toast.makeText(QuestionDetailActivity.this,
                    R.string.error_network_disconnect, Toast.LENGTH_SHORT)
                    .show();
        } else {
            hideSoftInputMethod();
            String fid = String.valueOf((System.currentTimeMillis() / 1000)
                    * 1000 + CommonUtils.randomInt(100, 999));
            // The local record is written before the request, under the same fid the request
            // carries.
            insertSendRecord(fid);
            setProgressDialogMessage(getString(R.string.sending_answer_request));
            showProgressDialog();
            try {
                AnswerGetParam getParam = new AnswerGetParam(
                        QuestionDetailActivity.this, "ask/answer", fid,
                        mAppGlobal.getUserId(),
                        askId, answerContent, false);
                AnswerReceiver receiver = new AnswerReceiver(
                        QuestionDetailActivity.this,
                        onReceiveListenerForAnswer);
                AnswerCommitor commitor = new AnswerCommitor(
                        QuestionDetailActivity.this, getParam, receiver);
                commitor.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The single entry point for detail requests. Storing flag first lets the response listener
     * tell a reload from a page load, and a reload re-enables the footer that a "no record" result
     * disabled.
     */
    final void getQuestionDetail(boolean onlyAnswer, int flag, String offset,
            int count) {
        try {
            this.flag = flag;
            if (flag == 0) {
                footer.setEnabled(true);
                more_bar.setClickable(true);
                more_bar.setText(moreBarText);
            }
            QuestionDetailGetParam getparam = new QuestionDetailGetParam(this,
                    "ask/get", mAppGlobal.getUserId(),
                    askId, onlyAnswer, flag, offset, count);
            QuestionDetailReceiver receiver = new QuestionDetailReceiver(this,
                    onReceiveListener);
            QuestionDetailCommitor commitor = new QuestionDetailCommitor(this,
                    getparam, receiver);
            commitor.execute();
        } catch (Exception e) {
            e.printStackTrace();
            pullRefreshView.resetToIdle();
            isRefresh = false;
        }
    }

    /**
     * setIntent must run first so getIntentData reads the new ask id before the reload.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "QuestionDetailActivity onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        getIntentData();
        refresh();
    }

    private void setQuestionAgreeCnt() {
        if (question != null) {
            String agreeCntFormat = getString(R.string.question_agree_cnt);
            rbtnAgree.setText(String.format(agreeCntFormat,
                    question.getAgree_cnt()));
        }
    }

    final void obtainAndFillQuestionInfo() {
        obtainQuestionInfoFromDB();
        fillQuestionInfo();
    }

    /**
     * Loading also resets questionAgreeCnt from the stored row, replacing any local increment.
     */
    final void obtainQuestionInfoFromDB() {
        questionInfo = mQuestionDao.selectQuestionInfo(askId,
                mAppGlobal.getUserId());
        if (questionInfo != null) {
            question = questionInfo.getAsk_info();
            questionAgreeCnt = question.getAgree_cnt();
        }
    }

    final void obtainAndFillMyAnswer() {
        obtainMyAnswerFromDB();
        fillMyAnswer();
    }

    private void obtainMyAnswerFromDB() {
        myAnswerInfo = mAnswerDao.selectMyAnswerInfo(askId,
                mAppGlobal.getUserId());
    }

    public void obtainAndFillBestAnswer() {
        obtainBestAnswerFromDB();
        fillBestAnswer();
    }

    private void obtainBestAnswerFromDB() {
        bestAnswerInfo = mAnswerDao.selectBestAnswerInfo(askId,
                mAppGlobal.getUserId());
    }

    public void obtainAndFillAnswers() {
        obtainAnswersFromDB();
        fillAnswers();
    }

    private void obtainAnswersFromDB() {
        answerInfos = mAnswerDao
                .selectAnswerInfo(askId, mAppGlobal.getUserId());
    }

    /**
     * The list is made visible once answers exist but is not hidden here; showListViewByItemCount
     * handles that. Exceptions from notifyDataSetChanged are printed instead of propagated.
     */
    private void fillAnswers() {
        if (answerInfos != null && answerInfos.size() > 0
                && listViewAnswer.getVisibility() == View.GONE) {
            listViewAnswer.setVisibility(View.VISIBLE);
        }
        questionDetailAdapter.setAnswers(answerInfos);
        try {
            questionDetailAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a stored agree by the MD5 of the device id, the user id (passed twice) and the ask
     * id, and checks the button with its listener detached so that no request is sent.
     */
    private void setQuestionAgreeStatus() {
        if (mQuestionAgreeDao != null) {
            boolean suc = mQuestionAgreeDao
                    .exist(CommonUtils.md5(CommonUtils
                            .getDeviceId(QuestionDetailActivity.this)),
                            mAppGlobal.getUserId(), askId, mAppGlobal
                                    .getUserId());
            rbtnAgree.setOnCheckedChangeListener(null);
            rbtnAgree.setChecked(suc);
            rbtnAgree.setOnCheckedChangeListener(onCheckedChangeListener);
        }
    }

    /**
     * Protected so another layout can be supplied, as long as it has every id findView looks up.
     */
    protected void setLayout() {
        setContentView(R.layout.question_detail);
    }

    private void initDao() {
        mQuestionDao = new QuestionDao(this);
        mAnswerDao = new AnswerDao(this);
        mQuestionAgreeDao = new QuestionAgreeDao(this);
    }

    /**
     * Builds and registers both account listeners with this activity; onDestroy removes them.
     */
    private void registerListener() {
        new AccountListener(this);
        AccountListener.register(this);
        new AccountListener2(this);
        AccountListener2.register(this);
    }

    /**
     * The guide is shown only when there is no best answer, no own answer and the adapter is
     * empty; in every other case it is hidden.
     */
    final void showGuideByItemCountAndBestAndMyAnswer() {
        if (bestAnswerInfo == null && myAnswerInfo == null
                && questionDetailAdapter.getCount() == 0) {
            showGuide();
            return;
        }
        hideGuide();
    }

    /**
     * Logged out on an open question gives the login bar. Otherwise a loaded question gets the
     * input bar only if it is not the user's own, not a contains("2") question, not status "20"
     * and not yet answered by the user; in all other cases the input bar is hidden. With no
     * question loaded and a signed-in user, the bar is left as it is.
     */
    final void showViewByQuestionAndAnswerInfo() {
        boolean isClosed = false;
        if (question != null) {
            isClosed = "20".equals(question.getStatus());
        }
        if (!mAppGlobal.isLogin() && !isClosed) {
            showLoginBar();
        } else if (question != null) {
            if (!isMyQuestion() && !isRelatedSearchQuestion()
                    && !isClosed && myAnswerInfo == null) {
                showAnswerBar();
            } else {
                hideAnswerBar();
            }
        }
    }

    final void showListViewByItemCount() {
        if (questionDetailAdapter.getCount() > 0) {
            showListView();
        } else {
            hideListView();
        }
    }
    
    /**
     * Puts the footer back into its idle "more" state with the original text.
     */
    final void showMoreBar() {
        more_bar.setText(moreBarText);
        more_bar.setVisibility(View.VISIBLE);
        loading_state_bar.setVisibility(View.GONE);
    }
    
    /**
     * Switches the label between the fold_more and fold_pack_up strings; any label other than
     * fold_more becomes fold_more. The cast expects getText to return a String.
     */
    private  void toogleMoreButton(Button btn){
        String text =(String)btn.getText();
        String collapse = getString(R.string.fold_more);
        String expandText = getString(R.string.fold_pack_up);
        boolean isCollapse = collapse.equals(text);
        if(isCollapse){
            btn.setText(expandText);
        }else{
            btn.setText(collapse);
        }
    }

    public void setListnerToRootView() {
        rltParent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A large height difference means the soft keyboard is shown
                        int heightDiff = rltParent.getRootView().getHeight()
                                - rltParent.getHeight();
                        // A difference of 100 pixels or less counts as closed; for example, a
                        // 1920px root and an 1100px parent give 820, so the mask is shown and the
                        // back button is disabled.
                        if (heightDiff > 100) {
                            isOpened = true;
                            viewMask.setVisibility(View.VISIBLE);
                            btnBack.setClickable(false);
                        } else if (isOpened) {
                            isOpened = false;
                            viewMask.setVisibility(View.GONE);
                            btnBack.setClickable(true);
                        }
                    }
                });
    }

    /**
     * Tracks whether the soft keyboard was last seen open by the global layout listener.
     */
    boolean isOpened = false;

    @Override
    protected void onDestroy() {
        // The login listeners added in onCreate hold this screen until removed.
        AccountListener.unregister(this);
        AccountListener2.unregister(this);
        super.onDestroy();
    }
}
