/*
 * Shows the signed-in user's own questions in a pull-to-refresh list that has a "more" footer, and
 * shows a guide panel when the list is empty. Network loads go through getMyQuestionList, which
 * starts a MyQuestionCommitor request. When it completes, MyQuestionReceiveListener reloads the
 * rows from QuestionDao and redraws, so the list is filled from the local database rather than
 * straight from the response. The helper listener classes share this activity's package-visible
 * fields, mainly flag (0 for a top refresh, 1 for loading more), isRefresh and isFullScreen. Login
 * starts a refresh and logout clears the list.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.qihoo360.wenda.adapter.MyQuestionAdapter;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.MyQuestionCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.MyQuestionGetParam;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.receiver.MyQuestionReceiver;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.view.PullRefreshListener;
import com.qihoo360.wenda.view.PullRefreshView;

import java.util.List;

public class MyQuestionActivity extends Activity implements LoginCallback, LogoutListener {
	public static final String TAG = "MyQuestionActivity";

	private AppGlobal mAppGlobal;
	private QuestionDao mQuestionDao;

	private MyQuestionAdapter myQuestionAdapter;

	private RelativeLayout rltNoMyQuestion;

	/**
	 * Last rows read from QuestionDao. MyQuestionItemClickListener indexes into this list by list
	 * position, so it must stay in step with what the adapter shows.
	 */
	List<Question> myQuestions;

	/**
	 * Set by refresh() and cleared when a response, a failure or a request exception arrives;
	 * onResume does not show the empty guide while it is set.
	 */
	boolean isRefresh;
	/**
	 * Set by MyQuestionScrollListener when the rows overflow the screen; onSaveComplete only
	 * brings back the more bar in that case.
	 */
	boolean isFullScreen;
	View footer;
	Button more_bar;
	private CharSequence moreBarText;
	LinearLayout loading_state_bar;


	/**
	 * Kind of request in flight: 0 for a top refresh, 1 for a bottom "more" load. The receive
	 * listener reads it to decide whether to restore the footer.
	 */
	int flag;
	private Button btnAsk;
	MyInfoTabActivity parentActivity;

	ListView listViewMyQuestion;
	PullRefreshView pullRefreshView;

	/**
	 * These listeners only store the reference to this activity, but they touch views that exist
	 * only after findView has run.
	 */
	private View.OnClickListener onClickListener = new MyQuestionClickListener(this);
	private PullRefreshListener refreshListener = new MyQuestionRefreshListener(this);
	private AbsListView.OnScrollListener onScrollListener = new MyQuestionScrollListener(this);
	private AdapterView.OnItemClickListener onItemClickListener =new MyQuestionItemClickListener(this);
	private ResponseListener onReceiveListener = new MyQuestionReceiveListener(this);

	/**
	 * Pushes myQuestions into the adapter and makes the list visible; a null or empty result
	 * leaves the adapter's current rows as they are.
	 */
	private void fillQuestions(){
		if (myQuestions != null && myQuestions.size() > 0) {
			if (listViewMyQuestion.getVisibility() == View.GONE) {
				listViewMyQuestion.setVisibility(View.VISIBLE);
			}
			myQuestionAdapter.setQuestions(myQuestions);
			try {
				myQuestionAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Requires setContentView to have run first. The footer button's original text is kept in
	 * moreBarText so it can be restored after getMore blanks it.
	 */
	private void findView(){
		rltNoMyQuestion = findViewById(R.id.rlt_no_my_question);

		// 设置footer
		footer = LayoutInflater.from(this).inflate(R.layout.more_info_footer,
				null);
		more_bar = footer.findViewById(R.id.more_bar);
		moreBarText = more_bar.getText();
		more_bar.setOnClickListener(onClickListener);

		loading_state_bar = footer.findViewById(
				R.id.loading_state_bar);

		btnAsk = findViewById(R.id.btn_ask);

		// Assumes this screen is hosted inside a MyInfoTabActivity; onSaveComplete calls back into
		// it.
		parentActivity = (MyInfoTabActivity) getParent();
		pullRefreshView = findViewById(
				R.id.pull_refresh_view);
		pullRefreshView.setOnRefreshListener(refreshListener);

		listViewMyQuestion = (ListView) pullRefreshView.getRefreshView();
		// The footer is added before setAdapter, an order that older platform versions require for
		// ListView footers.
		listViewMyQuestion.addFooterView(footer); // 设置列表底部视图
		listViewMyQuestion.setOnScrollListener(onScrollListener);
		listViewMyQuestion.setOnItemClickListener(onItemClickListener);

		// 设置将内容填充到listview
		myQuestionAdapter = new MyQuestionAdapter(this);
		listViewMyQuestion.setAdapter(myQuestionAdapter);

		btnAsk.setOnClickListener(onClickListener);
	}

	/**
	 * Loads the page after the last question the adapter holds. It swaps the more bar for the
	 * loading bar and sends the last ask id as the offset, with a page size of 10. With an empty
	 * adapter the offset is "0", the same as a top refresh. Without network it shows only a toast
	 * and changes nothing.
	 */
	final void getMore() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.error_network_disconnect,
					Toast.LENGTH_SHORT).show();
		} else {
			flag = 1;
			more_bar.setText("");
			more_bar.setVisibility(View.GONE);
			loading_state_bar.setVisibility(View.VISIBLE);

			// 获取最后一个Ask的ID
			List<Question> qs = myQuestionAdapter.getQuestions();
			String last_ask_id;
			if (qs == null || qs.size() == 0) {
				last_ask_id = "0";
			} else {
				Question q = qs.get(qs.size() - 1);
				last_ask_id = q.getAsk_id();
			}

			getMyQuestionList(flag, last_ask_id, 10);
		}
	}

	/**
	 * Sends the list request for the given flag (0 refresh, 1 more), starting at offset, for count
	 * rows; the result arrives asynchronously in MyQuestionReceiveListener.
	 */
	final void getMyQuestionList(final int flag, final String offset,
									   final int count) {
		try {
			// 设置标志位，区分是顶部刷新还是底部刷新
			this.flag = flag;
			// A top refresh re-enables the footer and restores its text. This undoes the disabled
			// no-record state that the receive listener sets when a "more" load finds nothing.
			if (flag == 0) {
				footer.setEnabled(true);
				more_bar.setClickable(true);
				more_bar.setText(moreBarText);
			}

			// 获取请求参数
			MyQuestionGetParam param = new MyQuestionGetParam(this,
					"user/asklist", mAppGlobal.getUserId(),
					flag, offset, count);

			// 创建接收监听
			MyQuestionReceiver receiveListener = new MyQuestionReceiver(this,
					onReceiveListener);
			new MyQuestionCommitor(this, param,
					receiveListener).execute();
		} catch (Exception e) {
			e.printStackTrace();
			pullRefreshView.resetToIdle();
			isRefresh = false;
		}
	}

	final void goAskActivity() {
		Intent intent = new Intent(this, AskActivity.class);
		startActivity(intent);
	}

	private void hideGuide(){
		rltNoMyQuestion.setVisibility(View.GONE);
	}

	private void hideListView(){
		listViewMyQuestion.setVisibility(View.GONE);
	}

	private void initDao(){
		mQuestionDao = new QuestionDao(this);
	}

	private void obtainQuestionsFromDB(){
		// Filters by the user id currently held in mAppGlobal.
		myQuestions = mQuestionDao.selectMyQuestion(mAppGlobal.getUserId());
	}
	/**
	 * Registers for login and logout events; onDestroy removes both registrations.
	 */
	private void registerListener(){
		// 接收登录及注销的事件
		new AccountListener(this);
		AccountListener.register(this);
		new AccountListener2(this);
		AccountListener2.register(this);
	}

	private void showGuide(){
		rltNoMyQuestion.setVisibility(View.VISIBLE);
		rltNoMyQuestion.bringToFront();
	}

	/**
	 * Uses the adapter's own count, which does not include the list footer, so the guide shows
	 * exactly when there are no question rows.
	 */
	final void showGuideByItemCount(){
		if (myQuestionAdapter.getCount() == 0) {
			showGuide();
		} else {
			hideGuide();
		}
	}

	private void showListView(){
		listViewMyQuestion.setVisibility(View.VISIBLE);
		listViewMyQuestion.bringToFront();
	}

	// 列表数量大于0时，显示ListView，并把ListView置于最顶端
	final void showListViewByItemCount(){
		if (myQuestionAdapter.getCount() > 0) {
			showListView();
		} else {
			hideListView();
		}
	}

	/**
	 * Returns the footer to its idle state after a "more" load by restoring the saved text and
	 * hiding the loading bar.
	 */
	final void showMoreBar(){
		more_bar.setText(moreBarText);
		more_bar.setVisibility(View.VISIBLE);
		loading_state_bar.setVisibility(View.GONE);
	}

	/**
	 * Also called by the receive listener once the response has been saved to the database.
	 */
	public void obtainAndFillQuestions(){
		obtainQuestionsFromDB();
		fillQuestions();
	}

	public void onBegin() {
	}

	public void onBeginLogout() {
	}

	@Override
	public void onCheckUsername(boolean flag) {
	}

	/**
	 * 生命周期：activity首次创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "MyQuestionActivity onCreate");
		super.onCreate(savedInstanceState);

		// Obtained first because refresh and the database reads need the user id it holds.
		mAppGlobal = AppGlobal.getInstance(this);

		initDao();
		registerListener();

		setContentView(R.layout.my_question_list);

		findView();

		// The first load only starts if a user is already signed in; otherwise onSuccess starts it
		// after login.
		if(mAppGlobal.isLogin()){
			refresh();
		}
	}

	@Override
	public void onFail(int failCode) {

	}

	public void onFailLogout(int failCode) {

	}

	/**
	 * 已登录时从数据库读取问题并更新列表显示
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "MyQuestionActivity onResume");
		super.onResume();
		if(mAppGlobal.isLogin()) {
			// Redraws from the database each time the screen comes back, for example on return
			// from AskActivity.
			obtainAndFillQuestions();
			showListViewByItemCount();
			// 正在刷新时不显示引导
			if (!isRefresh) {
				showGuideByItemCount();
			}
		}
	}

	@Override
	public void onSuccess() {
		// Runs after a successful login and reloads the list for that user.
		refresh();
	}

	@Override
	public void onSuccessLogout() {
		Log.i(TAG, "MyQuestionActivityonSuccessLogout");
		// Empties the list and hides the guide on logout; the database is not touched here.
		myQuestionAdapter.clear();
		myQuestionAdapter.notifyDataSetChanged();
		rltNoMyQuestion.setVisibility(View.GONE);
	}

	public void refresh(){
		// 判断网络是否连通，如果连通、则以异步方式更新当前页面
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.error_network_disconnect,
					Toast.LENGTH_SHORT).show();
		} else {
			Log.i(TAG, "Prepare refresh...");
			// Marks the refresh as running. About 500 ms later, on this thread's looper, it runs
			// MyQuestionRefreshTask, which scrolls up and starts the pull view's top refresh.
			isRefresh = true;
			// 延时500毫秒执行异步刷新
			Handler handler = new Handler();
			Runnable refreshTask = new MyQuestionRefreshTask(this);
			handler.postDelayed(refreshTask, 500);
		}
	}

	@Override
	protected void onDestroy() {
		// The login listeners added in onCreate hold this screen until removed.
		AccountListener.unregister(this);
		AccountListener2.unregister(this);
		super.onDestroy();
	}
}
