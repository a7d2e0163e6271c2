/*
 * Shows one emotion question list with pull-to-refresh paging: the hot list or the need-help list,
 * chosen by an intent extra. The list type picks the adapter in findView and the request kind in
 * getMore. The helper listeners in this package send clicks, refresh gestures, server responses
 * and broadcasts back into the adapter and views held in package-private fields here. Logging in
 * or out clears the adapter and reloads it, and each resume asks the adapter to redraw.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.adapter.EmotionListAdapter;
import com.qihoo360.wenda.adapter.HotQuestionAdapter;
import com.qihoo360.wenda.adapter.QuestionSubmitter;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.http_request_emotion_questions;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.AccountListener2;
import com.qihoo360.wenda.account.LogoutListener;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.view.OutoFrefreshListView;
import com.qihoo360.wenda.view.RefreshListener;

/**
 * 情感问题列表页面
 */
public class Emotion_Qustions_List_Activity extends Activity
		implements LoginCallback, LogoutListener {
	public static final String TAG = "Emotion_Qustions_List_Activity";

	/** 列表类型 */
	public static final String KEY_LIST_TYPE = "list_type";
	public static final String EMOTION_ACTION_NAME_UPDATA = "action.emotion.updata";
	public static final String ACTTION_UPDATA_TYPE_NAME = "actname_type";
	public static final String ACTION_UPDATA_ASK_ID = "askid";

	/**
	 * Ordinal of EMOTION_LIST_TYPE; it stays at the hot list unless the intent says otherwise, and
	 * it must be set before findView picks the adapter.
	 */
	int mcurtype = EMOTION_LIST_TYPE.TYPE_MOST_ATTTION.ordinal();

	/**
	 * Category id sent with every list request and returned by getCid.
	 */
	private final int cid = 13;

	/** 布局组件 */
	OutoFrefreshListView pullRefreshView;// 可刷新的问题列表
	ListView listViewQuestion; // 问答列表
	EmotionListAdapter emotionAdapter;
	AppGlobal mAppGlobal;

	private RelativeLayout rltNoQuestion;// 没有问题时的提示
	private Button btnRefresh;// 刷新问题

	/** 问题列表的数据回调侦听 */
	private View.OnClickListener onClickListener = new EmotionItemClickListener(this);
	private RefreshListener refreshListener = new EmotionRefreshListener(this);
	private AdapterView.OnItemClickListener onItemClickListener = new EmotionItemSelectListener(
			this);
	private ResponseListener onReceiveListenerForQuestion = new EmotionResponseListener(
			this);

	/** 拿到列表类型 */
	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			mcurtype = intent.getIntExtra(KEY_LIST_TYPE,
					EMOTION_LIST_TYPE.TYPE_MOST_ATTTION.ordinal());
		}
	}

	/** 查找页面组件并设置 */
	private void findView() {
		/** 暂时没有提问 */
		rltNoQuestion = (RelativeLayout) findViewById(R.id.rlt_no_question);

		/** 热门列表或求助列表的适配器 */
		emotionAdapter = IsHotList() ? new HotQuestionAdapter(this,
				onClickListener) : new QuestionSubmitter(this, onClickListener);

		/** 外围布局 */
		pullRefreshView = (OutoFrefreshListView) findViewById(R.id.pull_refresh_view);
		// Without the refresh view, neither the list nor its adapter is attached.
		if (pullRefreshView != null) {

			pullRefreshView.setFooterVisible(true);
			pullRefreshView.setRefreshListener(refreshListener);
			listViewQuestion = (ListView) pullRefreshView.getContentView();
			if (listViewQuestion != null) {
				listViewQuestion.setOnItemClickListener(onItemClickListener);
				listViewQuestion.setAdapter(emotionAdapter);
			}
		}

		/** 刷新试试 */
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(onClickListener);
		}
	}

	/** 是否是热点列表 */
	boolean IsHotList() {
		// Any type other than TYPE_MOST_ATTTION, including an unknown ordinal, counts as the
		// need-help list.
		return mcurtype == EMOTION_LIST_TYPE.TYPE_MOST_ATTTION.ordinal() ;
	}

	public static final String ACTION_NEWQUESTION_KEY = "newquestion_key";
	public static final String EMOTION_ACTION_NAME_NEWQUESTION = "action.emotion.new.question";

	private BroadcastReceiver emotionUpdata = new EmotionUpdateReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "Emotion_Qustions_List_Activity onCreate");

		super.onCreate(savedInstanceState);
		mAppGlobal = AppGlobal.getInstance(this);

		// getIntentData must come before findView, which chooses the adapter by list type, and
		// findView must follow setContentView; refresh comes last because it uses the views found
		// there.
		getIntentData();
		registerListener();
		setContentView(R.layout.emotion_questions_list);
		findView();

		refresh();

		/** 注册一些事件 */
		IntentFilter filter = new IntentFilter();
		filter.addAction(EMOTION_ACTION_NAME_UPDATA);
		// Only the need-help list listens for new questions, because its adapter is the
		// QuestionSubmitter that EmotionUpdateReceiver casts to.
		if(!IsHotList()){
			filter.addAction(EMOTION_ACTION_NAME_NEWQUESTION);
		}
		registerReceiver(emotionUpdata, filter);

	}

	/** 注册监听器 */
	private void registerListener() {
		AccountListener listener = new AccountListener(this);
		listener.addListener(this);
		AccountListener2 listener2 = new AccountListener2(this);
		listener2.addListener(this);
	}

	@Override
	protected void onDestroy() {
		// Undoes the broadcast and account registrations made in onCreate.
		unregisterReceiver(emotionUpdata);
		AccountListener.unregister(this);
		AccountListener2.unregister(this);
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "Emotion_Qustions_List_Activity onResume");
		super.onResume();
		LoadNewQuestions();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCheckUsername(boolean ok) {

	}

	public void onBegin() {

	}

	@Override
	public void onSuccess() {
		Log.i(TAG, "Emotion_Qustions_List_ActivityonSuccess Login");

		// Login changes whose data is shown, so the old rows are dropped before reloading; logout
		// does the same.
		emotionAdapter.clearData();
		refresh();
	}

	@Override
	public void onFail(int errCode) {

	}

	public void onBeginLogout() {

	}

	@Override
	public void onSuccessLogout() {
		Log.i(TAG, "Emotion_Qustions_List_ActivityonSuccessLogout");
		emotionAdapter.clearData();
		refresh();
	}

	public void onFailLogout(int errCode) {

	}

	public int getCid() {

		return cid;
	}

	/** 加载新问题 */
	public void LoadNewQuestions() {
		mAppGlobal.getAccessToken();
		emotionAdapter.notifyDataChanged();
	}

	/** 列表或指引语 切换 */
	public void SwitchListAndGuid() {
		// listempty is true when the adapter has rows; then the list is shown and the no-question
		// guide hidden, and an empty adapter does the reverse.
		boolean listempty = emotionAdapter.getCount() > 0;
		View gone = listempty ? rltNoQuestion : listViewQuestion;
		View visible = !listempty ? rltNoQuestion : listViewQuestion;
		visible.setVisibility(View.VISIBLE);
		visible.bringToFront();
		gone.setVisibility(View.GONE);
	}

	/** 下拉刷新刷新 */
	final void getMore(final int xFlags) {
		// Without a network no request is made, so the header is reset here instead of by the
		// response listener.
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.error_network_disconnect,
					Toast.LENGTH_SHORT).show();
			pullRefreshView.resetHeader();
			return;
		}

		// xFlags is 0 for pull-down and 1 for pull-up, as sent by EmotionRefreshListener; the
		// adapter turns it into the paging id, and each request asks for 10 items.
		String pid = emotionAdapter.getPagingId(xFlags);
		http_request_emotion_questions request = new http_request_emotion_questions(
				IsHotList(), this, onReceiveListenerForQuestion,
				mAppGlobal.getAccessToken(), cid, xFlags,
				10, pid);
		// A request that fails to start also resets the header.
		if (!request.DoHttp()) {
			pullRefreshView.resetHeader();
			return;
		}
	}

	/**
	 * 打开问题详情页面
	 */
	final void opendetailactivity(int _position) {
		// A row without an ask id opens nothing; otherwise the id is passed under the "ask_id"
		// extra.
		String askId = emotionAdapter.getAskIdAt(_position);
		if (askId == null || askId.length() <= 0)
			return;

		Intent intent = new Intent(this, QuestionDetailEmotionActivity.class);
		intent.putExtra("ask_id", askId);
		startActivity(intent);
	}

	/** 刷新 */
	public void refresh() {

		// The no-question guide is hidden first, and SwitchListAndGuid shows it again once a
		// response arrives.
		if (rltNoQuestion != null) {
			rltNoQuestion.setVisibility(View.GONE);
		}
		/* 判断网络 */
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.error_network_disconnect,
					Toast.LENGTH_SHORT).show();
			return;
		}

		/** 延迟0.5秒后拉刷新 */
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				CommonUtils.resetListView(listViewQuestion);
				pullRefreshView.startRefresh();
			}
		}, 500);
	}

	/** 更新类型 */
	public enum EMOTION_ACTION_UPDATA_TYPE {
		/**
		 * The ordinals of these values travel in update broadcasts, so reordering them changes
		 * what already-sent intents mean.
		 */
		TYPE_UPDATA_HELP_NUM, // 帮助你+1
		TYPE_UPDATA_CONFORM,// 安慰一下
	}

	/** 列表类型 */
	public enum EMOTION_LIST_TYPE {
		/**
		 * The ordinal travels in the KEY_LIST_TYPE extra, and TYPE_MOST_ATTTION selects the hot
		 * list.
		 */
		TYPE_MOST_ATTTION, //最想帮助
		TYPE_MOST_NEEDHELP //最需要帮助
	}

}
