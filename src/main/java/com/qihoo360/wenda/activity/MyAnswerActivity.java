/*
 * Shows the signed-in user's answered questions in a pull-to-refresh list, paging more rows from
 * the server and reading what is displayed back from a local answer database. A pull or refresh()
 * sends a first-page request (flag 0, offset "0", 10 rows), while getMore() sends a load-more
 * request (flag 1) keyed on the last shown answer id; both go through getMyAnswerList. The
 * response listener then either restores the footer and shows a toast on failure, or, on save
 * completion, reloads the whole list from AnswerDao. The shared fields flag, isRefresh and
 * isFullScreen tell the callbacks which request is in flight and whether the footer should show.
 * findView must run before any request, since every callback touches the views it looks up.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.AccountListener2;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.account.LogoutListener;
import com.qihoo360.wenda.adapter.MyAnswerAdapter;
import com.qihoo360.wenda.commitor.AnswerListCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.AnswerListGetParam;
import com.qihoo360.wenda.dao.AnswerDao;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.response.AnswerListResponseHandler;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.view.PullRefreshListener;
import com.qihoo360.wenda.view.PullRefreshView;

import java.util.List;

/**
 * Also receives login and logout events, so the list reloads after a login and empties after a
 * logout.
 */
public class MyAnswerActivity extends Activity implements LoginCallback, LogoutListener {
    public static final String TAG = "MyAnswerActivity";

    private RelativeLayout rltNoMyAnswer;
    View footer;
    Button more_bar;
    /**
     * The footer button's label as inflated, captured in findView; getMore blanks the button while
     * loading, and this value is put back when a request ends or a new first page starts.
     */
    CharSequence moreBarText;
    LinearLayout loading_state_bar;
    private Button btnAnswer;

    MyInfoTabActivity parentActivity;
    private AppGlobal mAppGlobal;
    /**
     * 0 marks a first-page request and 1 a load-more request; getMyAnswerList stores it, and the
     * response callbacks read it to decide whether to restore or disable the footer.
     */
    int flag;
    private AnswerDao mAnswerDao;
    List<AnswerDao.QuestionAndAnswer> myAnswers;
    private MyAnswerAdapter myAnswerAdapter;


    PullRefreshView pullRefreshView;
    ListView listViewMyAnswer;
    /**
     * True when the list holds more rows than fit on screen; onSaveComplete restores the more bar
     * only in that case, so a short list shows no footer.
     */
    boolean isFullScreen;

    /**
     * Set when refresh() schedules a load and cleared on every response path; while set, onResume
     * skips the empty-state guide so it does not flash before the first page arrives.
     */
    boolean isRefresh;

    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.more_bar:
                    getMore();
                    break;

                case R.id.btn_answer:
                    goQuestionActivity();
                    break;
            }

        }
    };

    private PullRefreshListener refreshListener = new PullRefreshListener() {

        // These fields shadow the activity's flag; the value is only passed into getMyAnswerList,
        // which copies it into the activity's own flag.
        private int flag;

        private String offset;


        @Override
        public void onRefresh() {

            if (!CommonUtils.isNetworkConnected(MyAnswerActivity.this)) {
                Toast.makeText(MyAnswerActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
                // Without the reset, the pull header would stay in its refreshing state, because
                // no request is sent that could clear it.
                pullRefreshView.resetToIdle();
            } else {
                flag = 0;
                offset = "0";
                getMyAnswerList(flag, offset, 10);
            }

        }


        @Override
        public void onPullUpRefresh() {


        }

    };


    private OnScrollListener onScrollListener = new OnScrollListener() {


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // totalItemCount includes the footer view, so with 3 answers, 4 items are counted; if
            // all 4 are visible, everything fits and the footer is hidden.
            if (visibleItemCount == totalItemCount) {
                isFullScreen = false;
                footer.setVisibility(View.GONE);
                more_bar.setVisibility(View.GONE);
                loading_state_bar.setVisibility(View.GONE);
            } else if (visibleItemCount > 0 && visibleItemCount < totalItemCount) {
                isFullScreen = true;
                footer.setVisibility(View.VISIBLE);
                more_bar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int lastVisibleItem = view.getLastVisiblePosition();
            int itemCount = view.getCount();
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_IDLE:
                    // load more once the last row is fully scrolled into view
                    if (lastVisibleItem == itemCount - 1) {
                        View lastView = view.getChildAt(view.getChildCount() - 1);
                        // Index itemCount - 1 is the footer row; its bottom may sit up to 5 dp
                        // below the list's height, which is 10 px at a density of 2, and still
                        // count as reached.
                        if (lastView != null
                                && lastView.getBottom() <= view.getMeasuredHeight() + (int) CommonUtils.dipToPx(5.0F, MyAnswerActivity.this)) {
                            getMore();
                        }

                    }
                    break;
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                    break;
            }

        }

    };

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // A tap on the footer gives a position equal to myAnswers.size(), for example 10 with
            // 10 answers, so the bounds check ignores it.
            if (myAnswers != null && position >= 0 && position < myAnswers.size()) {
                AnswerDao.QuestionAndAnswer entry = myAnswers.get(position);
                if (entry != null) {
                    Question question = entry.getQuestion();
                    if (question != null) {
                        // Questions whose status is "3" do not open a detail screen.
                        if ("3".equals(question.getStatus())) {
                            return;
                        } else {
                            String ask_id = question.getAsk_id();

                            Intent intent = new Intent();
                            // The source value selects which detail screen opens; both receive the
                            // question's ask_id.
                            if (question.getSrc() == 28) {
                                intent.setClass(MyAnswerActivity.this, QuestionDetailEmotionActivity.class);
                            } else {
                                intent.setClass(MyAnswerActivity.this, QuestionDetailActivity.class);
                            }
                            intent.putExtra("ask_id", ask_id);
                            startActivity(intent);
                        }
                    }
                }
            }
        }

    };

    private ResponseListener onReceiveListener = new ResponseListener() {

        @Override
        public void onBasicValid(boolean btmResult, int error, BaseResponse response) {
            // On failure, the pull state and isRefresh are cleared, and the list and guide are
            // chosen from what the adapter already holds; for a load-more request, the more bar
            // comes back because getMore hid it.
            if (!btmResult) {
                pullRefreshView.resetToIdle();
                isRefresh = false;
                showListViewByItemCount();
                showGuideByItemCount();
                if (flag == 1) {
                    showMoreBar();
                }
                Toast.makeText(MyAnswerActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onOptionValid(boolean fOptionResult, int optionError, BaseResponse response) {
            if (!fOptionResult) {
                pullRefreshView.resetToIdle();
                isRefresh = false;
                showListViewByItemCount();
                showGuideByItemCount();
                if (flag == 1) {
                    showMoreBar();
                }
                // Error 100002 on a load-more turns the footer into a disabled "no record" label,
                // which stays until the next first-page request re-enables it in getMyAnswerList;
                // on a first-page request it changes nothing.
                switch (optionError) {
                    case 100001:
                        Toast.makeText(MyAnswerActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        break;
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
                        Toast.makeText(MyAnswerActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }

        @Override
        public void onSaveComplete() {
            // The response rows are not appended directly; the list is reloaded in full from the
            // database through obtainAndFillQuestions.
            pullRefreshView.resetToIdle();
            isRefresh = false;
            more_bar.setText(moreBarText);
            obtainAndFillQuestions();
            showListViewByItemCount();
            showGuideByItemCount();
            if (flag == 1 && isFullScreen) {
                showMoreBar();
            }
            // Tells the hosting tab activity to update its tab's unread marker.
            parentActivity.setTabUnread();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "MyAnswerActivity onCreate");
        super.onCreate(savedInstanceState);
        mAppGlobal = AppGlobal.getInstance(this);
        // The DAO and account listeners are set up before the layout, and findView runs before
        // refresh because the refresh path uses the list and pull views.
        initDao();
        registerListener();
        setContentView(R.layout.my_answer_list);
        findView();
        if (mAppGlobal.isLoggedIn()) {
            refresh();
        }

    }

    @Override
    protected void onResume() {
        Log.i(TAG, "MyAnswerActivity onResume");
        super.onResume();
        // The list is reloaded from the database on every resume, so stored answers appear without
        // a network round trip.
        if (mAppGlobal.isLoggedIn()) {
            obtainAndFillQuestions();
            showListViewByItemCount();
            if (!isRefresh) {
                showGuideByItemCount();
            }

        }
    }

    private void findView() {
        rltNoMyAnswer = (RelativeLayout) findViewById(R.id.rlt_no_my_answer);
        // The footer is inflated with no parent and is added to the list before setAdapter, which
        // older ListView versions require for footer views.
        footer = LayoutInflater.from(MyAnswerActivity.this).inflate(R.layout.more_info_footer, null);
        more_bar = (Button) footer.findViewById(R.id.more_bar);
        moreBarText = more_bar.getText();
        more_bar.setOnClickListener(onClickListener);
        loading_state_bar = (LinearLayout) footer.findViewById(R.id.loading_state_bar);
        btnAnswer = (Button) findViewById(R.id.btn_answer);
        // Assumes this screen is hosted inside MyInfoTabActivity; goQuestionActivity and
        // onSaveComplete both depend on this parent.
        parentActivity = (MyInfoTabActivity) MyAnswerActivity.this.getParent();

        pullRefreshView = (PullRefreshView) findViewById(R.id.pull_refresh_view);
        pullRefreshView.setOnRefreshListener(refreshListener);
        listViewMyAnswer = (ListView) pullRefreshView.getRefreshView();
        listViewMyAnswer.addFooterView(footer);
        listViewMyAnswer.setOnScrollListener(onScrollListener);
        listViewMyAnswer.setOnItemClickListener(onItemClickListener);
        myAnswerAdapter = new MyAnswerAdapter(this);
        listViewMyAnswer.setAdapter(myAnswerAdapter);
        btnAnswer.setOnClickListener(onClickListener);

    }

    public void refresh() {

        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
        } else {
            // isRefresh is set before the 500 ms delay so that an onResume during the delay still
            // holds back the empty guide.
            isRefresh = true;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CommonUtils.updateListView(listViewMyAnswer);
                    pullRefreshView.startTopRefresh();

                }
            }, 500);

        }

    }

    /**
     * Uses the ans_id of the adapter's last row as the paging cursor, or "0" when the adapter is
     * empty or that row has no answer, and requests 10 more rows; the more bar is swapped for the
     * loading bar until a callback restores it.
     */
    final void getMore() {
        if (!CommonUtils.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
        } else {
            flag = 1;
            more_bar.setText("");
            more_bar.setVisibility(View.GONE);
            loading_state_bar.setVisibility(View.VISIBLE);
            String ans_id = "0";
            List<AnswerDao.QuestionAndAnswer> listData = myAnswerAdapter.getData();
            if (listData != null && listData.size() > 0) {
                AnswerDao.QuestionAndAnswer qa = listData.get(listData.size() - 1);
                if (qa != null) {
                    Answer answer = qa.getAnswer();
                    if (answer != null) {
                        ans_id = answer.getAns_id();
                    }
                }
            }
            getMyAnswerList(flag, ans_id, 10);
        }
    }

    /**
     * For a first page, the footer is re-enabled and its label restored, which undoes the disabled
     * "no record" state left by an earlier 100002. If building or running the request throws, only
     * the pull state and isRefresh are reset, and flag keeps the new value.
     */
    final void getMyAnswerList(int flag, String ans_id, int count) {
        try {
            this.flag = flag;
            if (flag == 0) {
                footer.setEnabled(true);
                more_bar.setClickable(true);
                more_bar.setText(moreBarText);
            }
            // The user id is passed twice, matching the two user-id arguments of the database
            // query in obtainQuestionsFromDB.
            AnswerListGetParam getParam = new AnswerListGetParam(this, "user/answerlist", mAppGlobal.getUserId(), flag, ans_id, count, mAppGlobal.getUserId());
            AnswerListResponseHandler handler = new AnswerListResponseHandler(
                    this, onReceiveListener);
            AnswerListCommitor commitor = new AnswerListCommitor(this, getParam, handler);
            commitor.execute();
        } catch (Exception e) {
            e.printStackTrace();
            pullRefreshView.resetToIdle();
            isRefresh = false;
        }
    }

    /**
     * Walks two levels of parent activities up to the main tab host and switches it to tab index
     * 1; it does nothing if either parent is missing.
     */
    final void goQuestionActivity() {
        if (parentActivity != null) {
            Activity mainActivity = parentActivity.getParent();
            if (mainActivity != null) {
                ((MainTabActivity) mainActivity).alterTab(1);
            }
        }
    }

    private void showListView() {

        listViewMyAnswer.setVisibility(View.VISIBLE);
        // The list and the guide can share the screen, so the one being shown is raised above the
        // other.
        listViewMyAnswer.bringToFront();

    }

    private void hideListView() {

        listViewMyAnswer.setVisibility(View.GONE);

    }

    private void showGuide() {
        rltNoMyAnswer.setVisibility(View.VISIBLE);
        rltNoMyAnswer.bringToFront();

    }

    private void hideGuide() {
        rltNoMyAnswer.setVisibility(View.GONE);
    }

    /**
     * Decides from the adapter's count rather than myAnswers, so it reflects what is actually
     * displayed.
     */
    final void showListViewByItemCount() {
        if (myAnswerAdapter.getCount() > 0) {
            showListView();
        } else {
            hideListView();
        }
    }

    final void showMoreBar() {
        more_bar.setText(moreBarText);
        more_bar.setVisibility(View.VISIBLE);
        loading_state_bar.setVisibility(View.GONE);
    }

    final void showGuideByItemCount() {
        if (myAnswerAdapter.getCount() == 0) {
            showGuide();

        } else {
            hideGuide();
        }
    }

    private void initDao() {
        mAnswerDao = new AnswerDao(this);
    }

    public void obtainAndFillQuestions() {
        obtainQuestionsFromDB();
        fillQuestions();
    }

    private void obtainQuestionsFromDB() {
        // Reads the stored question and answer pairs for the current user; the same id fills both
        // arguments.
        myAnswers = mAnswerDao.selectQuestionAnswer(mAppGlobal.getUserId(), mAppGlobal.getUserId());
    }

    private void fillQuestions() {
        // A null or empty result leaves the adapter's current rows in place, so the list is not
        // cleared by an empty read.
        if (myAnswers != null && myAnswers.size() > 0) {
            myAnswerAdapter.setData(myAnswers);
            try {
                myAnswerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered with both account listener classes; onDestroy unregisters from both so they stop
     * holding this activity.
     */
    private void registerListener() {
        new AccountListener(this);
        AccountListener.addListener(this);
        new AccountListener2(this);
        AccountListener2.addListener(this);
    }

    /**
     * A successful login reloads the first page from the server.
     */
    @Override
    public void onSuccess() {
        refresh();
    }

    @Override
    public void onFail(int error) {
    }

    public void onBegin() {
    }

    @Override
    public void onCheckUsername(boolean btmExisted) {
    }

    /**
     * Logout clears the rows and hides the guide as well, so the screen shows neither answers nor
     * the empty-state prompt.
     */
    @Override
    public void onSuccessLogout() {
        Log.i(TAG, "MyAnswerActivityonSuccessLogout");
        myAnswerAdapter.clearData();
        myAnswerAdapter.notifyDataSetChanged();
        rltNoMyAnswer.setVisibility(View.GONE);
    }

    public void onFailLogout(int error) {
    }

    public void onBeginLogout() {
    }

    @Override
    protected void onDestroy() {
        // The login listeners added in onCreate hold this screen until removed.
        AccountListener.unregister(this);
        AccountListener2.unregister(this);
        super.onDestroy();
    }
}
