/*
 * Shows an expert's profile and a paged list of the questions that expert has answered, fetching
 * both from a server and displaying them from the local database. onCreate requests the expert
 * info, and when its response handler calls onSaveComplete the activity reads the expert from the
 * DB, fills the header and calls refresh. After 500 ms, refresh starts a top pull-refresh whose
 * listener asks for the first 10 answers. getMore, from the footer button or from scrolling to the
 * bottom, asks for 10 more after the last loaded answer id. The field flag tells the answer
 * callbacks whether the pending request was a refresh (0) or an append (1), and isRefresh stops
 * onResume from showing the empty guide while a refresh is pending.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.db.DBHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.account.AccountListener2;
import com.qihoo360.wenda.account.LogoutListener;
import com.qihoo360.wenda.adapter.ExpertAnswerAdapter;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.AnswerListCommitor;
import com.qihoo360.wenda.commitor.SpecialistCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.AnswerListGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.SpecialistGetParam;
import com.qihoo360.wenda.dao.AnswerDao;
import com.qihoo360.wenda.dao.UserDao;
import com.qihoo360.wenda.model.Answer;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.response.AnswerListResponseHandler;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.response.SpecialistResponseHandler;
import com.qihoo360.wenda.util.AvatarLoader;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.util.ImageLoadCallback;
import com.qihoo360.wenda.view.PullRefreshListener;
import com.qihoo360.wenda.view.PullRefreshView;

import java.util.List;

/**
 * Passes itself to AccountListener.addListener and AccountListener2.addListener in onCreate, so a
 * login success triggers a refresh and a logout success empties the list.
 */
public class ExpertHotlineActivity extends Activity implements LoginCallback, LogoutListener {
	public static final String TAG = "ExpertHotlineActivity";
	/**
	 * The receiver registered in onCreate re-requests the expert info whenever a broadcast with
	 * this action arrives.
	 */
	public static final String ACTION_ALTER_TAB_EXPERT_HOTLINE = "alter_tab_expert_hotline";
	/**
	 * Passed to AvatarLoader as the size limit for the loaded avatar.
	 */
	private static final int AVATAR_MAX_LENGTH = 130;

	/**
	 * Set only while the receiver is registered, so registerReceiver and onDestroy each act at
	 * most once.
	 */
	private boolean isRegistered = false;

	/** App Global Data */
	private AppGlobal mAppGlobal;
	/** DAO and DB */
	private AnswerDao mAnswerDao;
	private UserDao	mUserDao;

	/** Data */
	private UserInfo expert;

	/** The avatar */
	ImageView imgAvatar;
	/** Name of the expert */
	private TextView txtUsername;
	/** Description of the expert */
	private TextView txtDesc;
	/** Button for ask question to the expert */
	private Button btnAskExpert;

	/** No answer view */
	private RelativeLayout rltNoExpertAnswer;


	/** List view */
	PullRefreshView pullRefreshView;  //for pull refresh
	ListView listViewExpertAnswer;
	

	/** Button for loading more */
	Button more_bar;
	/**
	 * The footer button's layout text, captured in findView so it can be put back after getMore
	 * blanks it or after the no-record text replaces it.
	 */
	CharSequence moreBarText;

	/** Progress bar for loading more */
	LinearLayout loading_state_bar;

	/** Footer view, To be bound to the ListView*/
	View footer;

	/** Adapter for the expert's answers */
	private ExpertAnswerAdapter expertAnswerAdapter;

	/** Array of question answer */
	List<AnswerDao.QuestionAndAnswer> expertAnswers;

	/** Refresh Flag */
	boolean isFullScreen;
	/**
	 * isFullScreen is set by onScroll to true when the list has more rows than fit on screen.
	 * isRefresh is true from refresh() until the answer request ends or fails.
	 */
	boolean isRefresh;

	/** Flag */
	int flag; // 0:Refresh; 1:Append.


	/**
	 * Passes the expert's qid as the int extra "to_qid"; if no expert is loaded yet, the screen
	 * opens without it.
	 */
	final void askExpert() {
		Intent intent = new Intent(this, AskEmotionActivity.class);
		if (expert != null) {
			intent.putExtra("to_qid", DBHelper.toInt(expert.getQid()));
		}
		startActivity(intent);
	}
	
	/**
	 * Fill listViewExpertAnswer with expertAnswers
	 */
	private void fillExpertAnswers() {
		// On a null or empty list the adapter is not updated, so it keeps the rows it already had.
		if (expertAnswers != null && expertAnswers.size() > 0) {
			if (listViewExpertAnswer.getVisibility() == View.GONE) {
				listViewExpertAnswer.setVisibility(View.VISIBLE);
			}
			expertAnswerAdapter.setAnswers(expertAnswers);
			try {
				expertAnswerAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fill UI with expert
	 */
	private void fillExpertInfo() {
		if (expert != null) {
			txtUsername.setText(expert.getUserName());
			txtDesc.setText(expert.getDesc());

			// Load avatar
			if (DBHelper.toInt(expert.getImageFlag()) == 0) {
				new AvatarLoader(ExpertHotlineActivity.this, expert.getImageUrl(), onLoadCallback, AVATAR_MAX_LENGTH).load();
			}
		}
	}

	private void findView() {
		imgAvatar = (ImageView)findViewById(R.id.img_avatar);
		txtUsername = (TextView)findViewById(R.id.txt_username);
		txtDesc = (TextView)findViewById(R.id.txt_desc);
		btnAskExpert = (Button) findViewById(R.id.btn_ask_expert);
		rltNoExpertAnswer = (RelativeLayout) findViewById(R.id.rlt_no_expert_answer);

		// Inflated with no parent because it is attached to the list as a footer below, not to the
		// layout.
		footer = LayoutInflater.from(ExpertHotlineActivity.this).inflate(R.layout.more_info_footer_emotion,null);
		more_bar = (Button)footer.findViewById(R.id.more_bar);
		// Read once here, before any code changes the button text, so later restores get the
		// layout text.
		moreBarText = more_bar.getText();
		more_bar.setOnClickListener(onClickListener);
		loading_state_bar = (LinearLayout) footer.findViewById(R.id.loading_state_bar);

		btnAskExpert.setOnClickListener(onClickListener);

		pullRefreshView = (PullRefreshView) findViewById(R.id.pull_refresh_view);
		pullRefreshView.setOnRefreshListener(refreshListener);
		listViewExpertAnswer = (ListView)pullRefreshView.getRefreshView();
		// Added before setAdapter, which older Android versions require for footer views.
		listViewExpertAnswer.addFooterView(footer);
		listViewExpertAnswer.setDivider(getResources().getDrawable(R.drawable.emotion_expert_answer_list_divider));
		// Divider height is 7 dp converted to pixels for the current screen density.
		listViewExpertAnswer.setDividerHeight( (int)CommonUtils.dpToPx(7, ExpertHotlineActivity.this));
		listViewExpertAnswer.setFooterDividersEnabled(false);
		listViewExpertAnswer.setOnScrollListener(onScrollListener);
		listViewExpertAnswer.setOnItemClickListener(onItemClickListener);

		expertAnswerAdapter = new ExpertAnswerAdapter(this);
		listViewExpertAnswer.setAdapter(expertAnswerAdapter);
	}

	/**
	 * Get expert' s answer list from server
	 * @param flag 0 to refresh, 1 to append
	 * @param ansId id of the answer to continue from
	 * @param size number of answers to request
	 */
	final void getExpertAnswerList(int flag, String ansId, int size) {
		if (expert != null) {
			try {
				// Set flag
				this.flag = flag;
				// A refresh re-enables the footer that the 100002 "no record" case disables during
				// an append.
				if (flag == 0) {
					footer.setEnabled(true);
					more_bar.setClickable(true);
					more_bar.setText(moreBarText);
				}
				
				// Get param
				AnswerListGetParam httpGetParam = new AnswerListGetParam(
						ExpertHotlineActivity.this, "user/answerlist",
						DBHelper.toInt(expert.getQid()), flag, ansId, size, mAppGlobal.getUserId(),
						13);
				// Get listener
				AnswerListResponseHandler onHttpResCallback = new AnswerListResponseHandler(ExpertHotlineActivity.this, onReceiveListenerForExpertAnswer);
				// Get request
				AnswerListCommitor loader = new AnswerListCommitor(ExpertHotlineActivity.this, httpGetParam, onHttpResCallback);
				// Go
				loader.execute();
			} catch(Exception e) {
				e.printStackTrace();
				pullRefreshView.resetToIdle();
				isRefresh = false;
			}
		}
	}
	/**
	 * Get expert info from server
	 */
	final void getExpertInfo() {
		// When offline only a toast is shown and no request is made.
		if (!CommonUtils.isNetworkConnected(ExpertHotlineActivity.this)) {
			Toast.makeText(ExpertHotlineActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
		} else {
			try {
				// Get param
				SpecialistGetParam httpGetParam = new SpecialistGetParam(
						ExpertHotlineActivity.this, "user/specialist");
				// Get listener
				SpecialistResponseHandler onHttpResCallback = new SpecialistResponseHandler(ExpertHotlineActivity.this, onReceiveListener);
				// Get request
				SpecialistCommitor loader = new SpecialistCommitor(ExpertHotlineActivity.this, httpGetParam, onHttpResCallback);
				// Go
				loader.execute();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	final void getMore() {
		if (!CommonUtils.isNetworkConnected(ExpertHotlineActivity.this)) {
			Toast.makeText(ExpertHotlineActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
		} else {
			// Set flag
			flag = 1;
			// Change view
			more_bar.setText("");
			more_bar.setVisibility(View.GONE);
			loading_state_bar.setVisibility(View.VISIBLE);
			// Get Answer ID
			String ansId = "0";
			List<AnswerDao.QuestionAndAnswer> answers = expertAnswerAdapter.getAnswers();
			if (answers != null && answers.size() > 0) {
				AnswerDao.QuestionAndAnswer answer = answers.get(answers.size()-1);
				if (answer != null) {
					Answer ans = answer.getAnswer();
					if (ans != null) {
						ansId = ans.getAns_id();
					}
				}
			}
			// Get answer list
			getExpertAnswerList(flag, ansId, 10);
		}

	}
	private void hideGuide() {
		rltNoExpertAnswer.setVisibility(View.GONE);
	}

	private void hideListView() {
		listViewExpertAnswer.setVisibility(View.GONE);
	}

	private void initDao() {
		mAnswerDao = new AnswerDao(ExpertHotlineActivity.this);
		mUserDao = new UserDao(ExpertHotlineActivity.this);
	}

	/**
	 * Obtain data from DB and fill UI
	 */
	final void obtainAndFillExpertInfo() {
		obtainExpertInfoFromDB();
		fillExpertInfo();
	}

	/**
	 * Get expert answers from DB to local data container
	 */
	private void obtainExpertAnswersFromDB() {
		if (expert != null) {
			// Answers are selected by the expert's qid and the current user's id.
			expertAnswers = mAnswerDao.selectQuestionAnswer(DBHelper.toInt(expert.getQid()), mAppGlobal.getUserId());
		}
	}
	/**
	 * Get expert from DB to local data container
	 */
	private void obtainExpertInfoFromDB() {
		// Null until the expert info has been saved to the DB, which is why every user of expert
		// checks for null.
		expert = mUserDao.selectExpert();
	}

	private void registerListener() {
		// Each listener class is constructed with this context before the activity is added to it.
		new AccountListener(ExpertHotlineActivity.this);
		AccountListener.addListener(ExpertHotlineActivity.this);
		new AccountListener2(ExpertHotlineActivity.this);
		AccountListener2.addListener(ExpertHotlineActivity.this);
	}

	private void registerReceiver() {
		if (!isRegistered) {
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_ALTER_TAB_EXPERT_HOTLINE);
			this.registerReceiver(receiver, intentFilter);
			isRegistered = true;
		}
	}

	private void showGuide() {
		rltNoExpertAnswer.setVisibility(View.VISIBLE);
		// Brought to front so the guide shows above the list view.
		rltNoExpertAnswer.bringToFront();
	}

	final void showGuideByItemCount() {
		if (expertAnswerAdapter.getCount() == 0) {
			showGuide();
		} else {
			hideGuide();
		}
	}

	private void showListView() {
		listViewExpertAnswer.setVisibility(View.VISIBLE);
		listViewExpertAnswer.bringToFront();
	}

	final void showListViewByItemCount() {
		if (expertAnswerAdapter.getCount() > 0) {
			// bringToFront puts the list above the guide when answers exist.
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


	public void obtainAndFillExpertAnswers() {
		obtainExpertAnswersFromDB();
		// Refresh UI
		fillExpertAnswers();
	}

	public void onBegin() {
	}

	public void onBeginLogout() {
	}
	
	@Override
	public void onCheckUsername(boolean target) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the DAOs exist before anything reads the DB, setContentView comes
		// before findView, and findView comes before getExpertInfo so the response callbacks find
		// their views.
		Log.i(TAG, "ExpertHotlineActivity onCreate");
		super.onCreate(savedInstanceState);
		// Get APP Global
		mAppGlobal = AppGlobal.getInstance(this);
		// Get Dao
		initDao();
		// Register Listener
		registerListener();
		// Set content view
		setContentView(R.layout.expert_hotline);
		// Find view
		findView();
		// Get data from net
		getExpertInfo();
		// Register receiver
		registerReceiver();

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "ExpertHotlineActivity onDestroy");
		super.onDestroy();
		// Unregister receiver
		if (isRegistered) {
			unregisterReceiver(receiver);
			isRegistered = false;
		}
	}
	@Override
	public void onFail(int msgCode) {
	}

	public void onFailLogout(int msgCode) {
	}
	@Override
	protected void onResume() {
		// Data is re-read from the DB on every resume, so answers saved while another screen was
		// shown appear. While a refresh is pending the guide is not shown, so the empty hint does
		// not flash before the first page arrives.
		Log.i(TAG, "ExpertHotlineActivity onResume");
		super.onResume();
		// Obtain and fill data from DB
		obtainAndFillExpertInfo();
		obtainAndFillExpertAnswers();

		// Show views by item count
		showListViewByItemCount();
		if (!isRefresh) {
			showGuideByItemCount();
		}
	}


	@Override
	public void onSuccess() {
		refresh();
	}
	@Override
	public void onSuccessLogout() {
		Log.i(TAG, "ExpertHotlineActivityonSuccessLogout");
		// Only the adapter is emptied; the guide is hidden too, so the screen is left blank rather
		// than showing the empty hint.
		expertAnswerAdapter.clear();
		expertAnswerAdapter.notifyDataSetChanged();
		rltNoExpertAnswer.setVisibility(View.GONE);
	}

	public void refresh() {
		if (!CommonUtils.isNetworkConnected(ExpertHotlineActivity.this)) {
			Toast.makeText(ExpertHotlineActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
		} else {
			Log.i(TAG, "Prepare refresh...");
			// Set before the delay so an onResume during the 500 ms wait does not show the guide.
			isRefresh = true;
			// 延迟一会儿再刷新... 0.5s
			Handler mH = null;
			mH = new Handler();
			// After 500 ms the list is scrolled to the top and the pull view starts its top
			// refresh; refreshListener, set in findView, is this view's listener and makes the
			// first-page request.
			mH.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "Begin refresh...");
					CommonUtils.scrollListToTop(listViewExpertAnswer);
					pullRefreshView.startTopRefresh();
				}
			}, 500L);
		}
	}

	// Listener

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ask_expert:
				askExpert();
				break;
			case R.id.more_bar:
				getMore();
				break;
			default:
				break;
			}
		}
	};
	private ResponseListener onReceiveListener = new ResponseListener(){

		@Override
		public void onBasicValid(boolean isValid, int code, BaseResponse result) {
			if (!isValid) {
				Toast.makeText(ExpertHotlineActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
			}			
		}

		@Override
		public void onOptionValid(boolean isValid, int code, BaseResponse result) {
			if (!isValid) {
				switch(code) {
				// Both branches show the same server-error toast.
				case 100001:
					Toast.makeText(ExpertHotlineActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(ExpertHotlineActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onSaveComplete() {
			// The expert is read and shown first, so the answer refresh that follows has a qid to
			// query.
			obtainAndFillExpertInfo();
			// Refresh
			refresh();
		}
		
	};
	// Avatar load callback
	private ImageLoadCallback onLoadCallback = new ImageLoadCallback() {
		@Override
		public void onComplete(Bitmap result, String id) {
			// round
			Bitmap bitmaps = CommonUtils.toRoundBitmap(result);
			// A null result from toRoundBitmap leaves the current avatar image.
			if (bitmaps != null) {
				imgAvatar.setImageBitmap(bitmaps);
			}
		}
	};
	// Pull refresh listener
	private PullRefreshListener refreshListener = new PullRefreshListener() {
		// These shadow the activity's flag; the value reaches the activity field only through
		// getExpertAnswerList.
		private int flag;
		private String offset;

		@Override
		public void onPullUpRefresh() {
		}

		@Override
		public void onRefresh() {
			if (!CommonUtils.isNetworkConnected(ExpertHotlineActivity.this)) {
				Toast.makeText(ExpertHotlineActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
				// Resetting stops the pull view's refreshing state, since no request will end it.
				pullRefreshView.resetToIdle();
			} else {
				// 清空指针
				flag = 0;
				offset = "0";
				// 获取列表
				getExpertAnswerList(flag, offset, 10);
			}
		}
	};

	// Add More Listener
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// All rows, the footer included, fit on screen, so there is nothing to page by
			// scrolling and the whole footer is hidden. Example: 3 answers plus the footer gives 4
			// total, and with 4 visible the footer is hidden.
			if (visibleItemCount == totalItemCount) {
	            isFullScreen = false;
	            footer.setVisibility(View.GONE);
	            more_bar.setVisibility(View.GONE);
	            loading_state_bar.setVisibility(View.GONE);
	        } else if ((visibleItemCount > 0) && (visibleItemCount < totalItemCount)){
	            isFullScreen = true;
	            footer.setVisibility(View.VISIBLE);
	            more_bar.setVisibility(View.VISIBLE);
	        }
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 最后一条可见列表
			int end = view.getLastVisiblePosition();
			// 总条数-1
			final int last = view.getCount() - 1;
			
			switch(scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// 正常情况下，其实代表滑动到最底部
				if (end == last) {
					// 拿到最后一条
					View v = view.getChildAt(view.getChildCount() - 1);
					// 判断是否为空
					if (v == null) {
						return;
					}
					// 判断条目位置
					final int gap = v.getBottom() - view.getMeasuredHeight();
					// 有误差，当误差在5dp以内的时候也视为到底部
					final int valid = (int) CommonUtils.dpToPixels(5, ExpertHotlineActivity.this);
					// 是否到底部
					if (gap<=valid) {
						getMore();
					}
				}
				break;
			default:
				break;
			}
		}	
	};
	// ListView item on click
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer's position equals expertAnswers.size(), so the bound check keeps footer
			// clicks from opening a question.
			if (expertAnswers != null && position >= 0 && position < expertAnswers.size()) {
				// Get question and answer by position
				AnswerDao.QuestionAndAnswer qna = expertAnswers.get(position);
				if (qna != null) {
					// Get question from qna
					Question que = qna.getQuestion();
					if (que != null) {
						// Get que's status
						final int status = DBHelper.toInt(que.getStatus());
						// Questions whose status converts to 2 or 3 do not open the detail screen.
						if (status!=2 && status!=3) {
							// Forward
							String askId = que.getAsk_id();
							Intent intent = new Intent(ExpertHotlineActivity.this, QuestionDetailEmotionActivity.class);
							intent.putExtra("ask_id", askId);
							startActivity(intent);
						}
					}
				}
			}
		}
	};
	private ResponseListener onReceiveListenerForExpertAnswer = new ResponseListener(){

		@Override
		public void onBasicValid(boolean isValid, int code, BaseResponse result) {
			if (!isValid) {
				// Any failure ends the refresh state and sets the list and guide visibility from
				// the adapter count. An append also gets its footer button back in place of the
				// progress bar.
				pullRefreshView.resetToIdle();
				isRefresh = false;
				// 显示list和提示用语
				showListViewByItemCount();
				showGuideByItemCount();
				if (flag == 1) {
					showMoreBar();
				}

				Toast.makeText(ExpertHotlineActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
			}			
		}

		@Override
		public void onOptionValid(boolean isValid, int code, BaseResponse result) {
			if (!isValid) {
				// 结束刷新
				pullRefreshView.resetToIdle();
				isRefresh = false;

				// 显示list和提示用语
				showListViewByItemCount();
				showGuideByItemCount();
				// showMoreBar runs before the switch so that the 100002 branch can then override
				// its text.
				if (flag == 1) {
					showMoreBar();
				}

				switch(code) {
				// 空数据【分页没有数据】
				case 100002:
					if (flag == 1) {
						loading_state_bar.setVisibility(View.GONE);
						more_bar.setVisibility(View.VISIBLE);
						more_bar.setText(R.string.pull_fresh_footer_no_record);
						footer.setEnabled(false);
						more_bar.setClickable(false);
					}
					break;
				case 100001:
					Toast.makeText(ExpertHotlineActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(ExpertHotlineActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onSaveComplete() {
			// 结束刷新
			pullRefreshView.resetToIdle();
			isRefresh = false;
			// Restores the text that getMore cleared before the request.
			more_bar.setText(moreBarText);
			// Get and fill at the same time
			obtainAndFillExpertAnswers();

			// 显示list和提示用语
			showListViewByItemCount();
			showGuideByItemCount();
			// 显示button 隐藏progress bar
			if (flag == 1 && isFullScreen) {
				showMoreBar();
			}
		}
	};
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is handled; the filter registered in onCreate matches no other.
			if (intent.getAction().equals(ACTION_ALTER_TAB_EXPERT_HOTLINE)) {
				getExpertInfo();
			}
		}
	};

}
