/*
 * Shows the signed-in user's conversation list, first from chats stored locally for the user id
 * and then from the server. Every request goes through getMyConversationList: flag 0 is a
 * pull-to-refresh from offset "0", and flag 1 loads the next page after the last row's append id.
 * One shared response listener resets the pull view, the footer and the empty-state guide, and
 * reloads rows from the store once a save completes. The footer's more button and scrolling to the
 * bottom both page; tapping a row opens the conversation screen, login success refreshes, and
 * logout clears the rows.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.adapter.ChatInfoAdapter;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.MyConversationCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.MyConversationGetParam;
import com.qihoo360.wenda.http.ResponseHandler;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.dao.ChatDao;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.AccountListener2;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.account.LogoutListener;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Chat;
import com.qihoo360.wenda.model.ChatInfo;
import com.qihoo360.wenda.view.PullRefreshListener;
import com.qihoo360.wenda.view.PullRefreshView;

import java.util.List;

public class MyConversationActivity extends Activity implements
		LoginCallback, LogoutListener {
	public static final String TAG = "MyConversationActivity";

	private AppGlobal mAppGlobal;
	private RelativeLayout rltNoMyConversation;
	PullRefreshView pullRefreshView;
	ListView listViewMyConversation;
	View footer;
	Button more_bar;
	/**
	 * The button's label as read from the layout in findView, kept so it can be restored after
	 * being blanked during loading or replaced by the no-record text.
	 */
	CharSequence moreBarText;
	LinearLayout loading_state_bar;

	/**
	 * 是否正在刷新。
	 */
	boolean isRefresh;
	/**
	 * 表示列表是否超出一屏。
	 */
	boolean isFullScreen;

	private ChatDao mChatDao;

	private ChatInfoAdapter myConversationAdapter;

	List<ChatInfo> chatInfos;

	/**
	 * Taken from getParent in findView, so the cast requires this screen to be hosted by a
	 * MyInfoTabActivity; it is told to update its unread tab after each completed save.
	 */
	MyInfoTabActivity parentActivity;

	/**
	 * 标志，1 表示加载更多，0 表示刷新。
	 */
	int flag;

	/**
	 * 处理更多点击事件。
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_bar:
				getMore();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 处理listview滑动的事件。
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		// totalItemCount counts the footer too; for example, 8 of 8 visible hides the footer,
		// while 6 of 11 visible shows it with the more button.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 如果现在的列表的可视范围等于列表总长度，则不是全屏状态
			if (visibleItemCount == totalItemCount) {
				isFullScreen = false;
				footer.setVisibility(View.GONE);
				more_bar.setVisibility(View.GONE);
				loading_state_bar.setVisibility(View.GONE);
			} else if (visibleItemCount > 0
					&& visibleItemCount < totalItemCount) {
				// 否则为全屏状态
				isFullScreen = true;
				footer.setVisibility(View.VISIBLE);
				// 显示更多按钮
				more_bar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Both are list positions that include the footer, so position equals count only when
			// the footer row is visible.
			int position = view.getLastVisiblePosition();
			int count = view.getCount() - 1;

			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (position == count) {
					View lastItem = view.getChildAt(view.getChildCount() - 1);
					if (lastItem != null) {
						// 最后一项的底部
						int bottom = lastItem.getBottom();
						// listview的底部
						int listBottom = view.getMeasuredHeight()
								+ (int) CommonUtils.dipToPx(5.0F, MyConversationActivity.this);
						if (bottom <= listBottom) {
							getMore();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 加载更多会话。
	 */
	final void getMore() {
		

		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(MyConversationActivity.this,
					R.string.error_network_disconnect, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Marks paging mode so the response callbacks restore or finalize the more bar instead
			// of treating the result as a refresh.
			flag = 1;
			
			more_bar.setText("");
			more_bar.setVisibility(View.GONE);
			loading_state_bar.setVisibility(View.VISIBLE);
			
			// With an empty adapter the request starts from "0"; otherwise the last row's append
			// id is the cursor, so pages follow the adapter's current order.
			String offset = "0";
			List<ChatInfo> mchatlist = myConversationAdapter.getData();
			// 判断List有值么
			if (mchatlist != null && mchatlist.size() != 0) {
				offset = mchatlist.get(mchatlist.size() - 1).getChat()
						.getAppend_id();
			}
			// Pages are requested 10 rows at a time.
			getMyConversationList(flag, offset, 10);
		}
	}

	/**
	 * 处理listview的点击事件。
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int item_id,
				long arg3) {

			// Positions are looked up in chatInfos, the list last read from the store; the
			// footer's position equals its size, so taps on it fail this check and do nothing.
			if (chatInfos != null && chatInfos.size() > 0 && item_id < chatInfos.size()) {
				ChatInfo chatinfo=chatInfos.get(item_id);
				if (chatinfo != null) {
					Chat chat=chatinfo.getChat();
					if (chat != null) {
						String ask_id = chat.getAsk_id();
						String answer_id = chat.getAns_id();
						Intent intent = new Intent(MyConversationActivity.this,
								ConversationActivity.class);
						intent.putExtra("which_activity", 0);
						intent.putExtra("ask_id", ask_id);
						intent.putExtra("answer_id", answer_id);
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * 处理receive的回调函数。
	 */
	private ResponseListener onReceiveListener = new ResponseListener() {

		@Override
		public void onBasicValid(boolean isBasicValid, int error,
				BaseResponse response) {
			// A failed basic check ends any spinner, recomputes list and guide visibility from the
			// adapter, and gives the more button back when paging.
			if (!isBasicValid) {
				pullRefreshView.resetToIdle();
				isRefresh = false;
				showListViewByItemCount();
				showGuideByItemCount();
				if (flag == 1) {
					showMoreBar();
				}
			}
		}

		@Override
		public void onOptionValid(boolean isOptionValid, int error,
				BaseResponse response) {
			if (!isOptionValid) {
				pullRefreshView.resetToIdle();
				isRefresh = false;
				showListViewByItemCount();
				showGuideByItemCount();
				if (flag == 1) {
					showMoreBar();
				}
				// Only 100002 while paging changes the footer; 100001 is silent, and any other
				// code shows a server-error toast.
				switch (error) {
				case 100001:
					break;
				case 100002:
					// 已经没有更多记录了
					if (flag == 1) {
						loading_state_bar.setVisibility(View.GONE);
						more_bar.setVisibility(View.VISIBLE);
						more_bar.setText(R.string.pull_fresh_footer_no_record);
						// Disabling the footer and button stops further paging until a flag-0
						// request re-enables them in getMyConversationList.
						footer.setEnabled(false);
						more_bar.setClickable(false);
					}
					break;
				default:
					Toast.makeText(MyConversationActivity.this,
							R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				}

			}
		}

		@Override
		public void onSaveComplete() {
			pullRefreshView.resetToIdle();
			isRefresh = false;
			// Rows come from the local store rather than the response, so the list shows whatever
			// the save left there for this user.
			obtainAndFillChats();
			showListViewByItemCount();
			showGuideByItemCount();
			if (flag == 1) {
				more_bar.setText(moreBarText);
				// After paging, the more button returns only when the list overflows the screen,
				// matching what onScroll decides.
				if (isFullScreen == true) {
					showMoreBar();
				}
			}
			parentActivity.setTabUnread();
		}
	};

	/**
	 * Order matters: chatInfos must be reloaded before the adapter is filled from it.
	 */
	final void obtainAndFillChats() {
		obtainChatsFromDB();
		fillChats();
	}

	final void showMoreBar() {
		more_bar.setText(moreBarText);
		more_bar.setVisibility(View.VISIBLE);
		loading_state_bar.setVisibility(View.GONE);
	}

	private void obtainChatsFromDB() {
		chatInfos = mChatDao.selectChat(mAppGlobal.getUserId());
	}

	/**
	 * 处理refresh的监听器。
	 */
	private PullRefreshListener refreshListener = new PullRefreshListener() {
		// These shadow the activity's offset and flag; getMyConversationList copies the passed
		// flag into the activity field the callbacks read.
		private String offset;
		private int flag;

		@Override
		public void onRefresh() {
			if (!CommonUtils.isNetworkAvailable(MyConversationActivity.this)) {
				Toast.makeText(MyConversationActivity.this,
						R.string.error_network_disconnect, Toast.LENGTH_SHORT)
						.show();
				// Without this reset the pull header would keep showing its refreshing state when
				// offline.
				pullRefreshView.resetToIdle();
			} else {
				flag = 0;
				offset = "0";
				getMyConversationList(flag, offset, 10);
			}
		}

		// Pull-up is unused; paging goes through the footer and the scroll listener instead.
		@Override
		public void onPullUpRefresh() {
			
		}
	};

	public void refresh() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(MyConversationActivity.this,
					R.string.error_network_disconnect, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Set before the delay so onResume leaves the empty-state guide alone while the
			// refresh is pending; callbacks clear it.
			isRefresh = true;
			// After 500 ms the list is scrolled to the top and the pull view starts its top
			// refresh.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					CommonUtils.scrollToTop(listViewMyConversation);
					pullRefreshView.startTopRefresh();
				}
			}, 500);
		}
	}

	final void getMyConversationList(int flag, String append_id,
			int page_capacity) {
		try {
			this.flag = flag;
			// A refresh undoes the footer lock set by a 100002 result while paging.
			if (flag == 0) {
				footer.setEnabled(true);
				more_bar.setClickable(true);
				more_bar.setText(moreBarText);
			}
			MyConversationGetParam mcgParam = new MyConversationGetParam(this,
					"user/chatlist", mAppGlobal.getUserId(), flag,
					append_id, page_capacity);
			ResponseHandler responseHandler = new ResponseHandler(this,
					onReceiveListener);
			MyConversationCommitor mcc = new MyConversationCommitor(MyConversationActivity.this,
					mcgParam, responseHandler);
			mcc.execute();
		} catch (Exception e) {
			e.printStackTrace();
			pullRefreshView.resetToIdle();
			isRefresh = false;
		}
	}

	private void findView() {
		rltNoMyConversation = (RelativeLayout) findViewById(R.id.rlt_no_my_conversation);

		// Inflated with no parent and added to the list before setAdapter, as older Android
		// versions require for footer views.
		footer = LayoutInflater.from(MyConversationActivity.this).inflate(
				R.layout.more_info_footer, null);
		more_bar = (Button) footer.findViewById(R.id.more_bar);
		moreBarText = more_bar.getText();
		more_bar.setOnClickListener(onClickListener);
		loading_state_bar = (LinearLayout) footer
				.findViewById(R.id.loading_state_bar);
		
		parentActivity=(MyInfoTabActivity)getParent();

		pullRefreshView = (PullRefreshView) findViewById(R.id.pull_refresh_view);
		pullRefreshView.setOnRefreshListener(refreshListener);
		listViewMyConversation = (ListView) pullRefreshView.getRefreshView();
		listViewMyConversation.addFooterView(footer);
		listViewMyConversation.setOnScrollListener(onScrollListener);
		listViewMyConversation.setOnItemClickListener(onItemClickListener);

		myConversationAdapter = new ChatInfoAdapter(MyConversationActivity.this);
		listViewMyConversation.setAdapter(myConversationAdapter);
	}

	private void fillChats() {
		// A null or empty result leaves the adapter's previous rows in place rather than clearing
		// them.
		if (chatInfos != null && chatInfos.size() > 0) {
			myConversationAdapter.setData(chatInfos);
			try {
				myConversationAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showGuide() {
		rltNoMyConversation.setVisibility(View.VISIBLE);
	}

	private void hideGuide() {
		rltNoMyConversation.setVisibility(View.GONE);
	}

	final void showGuideByItemCount() {
		// Uses the adapter's own count, which excludes the footer, so the guide shows exactly when
		// there are no chat rows.
		if (myConversationAdapter.getCount() == 0) {
			showGuide();
		} else {
			hideGuide();
		}
	}

	private void showListView() {
		listViewMyConversation.setVisibility(View.VISIBLE);
	}

	private void hideListView() {
		listViewMyConversation.setVisibility(View.GONE);
	}

	final void showListViewByItemCount() {
		if (myConversationAdapter.getCount() > 0) {
			showListView();
		} else {
			hideListView();
		}
	}

	private void initDao() {
		mChatDao = new ChatDao(MyConversationActivity.this);
	}

	/**
	 * Registers with both account listener classes, which deliver the login and logout callbacks
	 * below; onDestroy removes both.
	 */
	private void registerListener() {
		new AccountListener(this);
		AccountListener.register(this);
		new AccountListener2(this);
		AccountListener2.register(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "MyConversationActivity onCreate");
		super.onCreate(savedInstanceState);
		mAppGlobal = AppGlobal.getInstance(this);

		initDao();
		registerListener();

		setContentView(R.layout.my_conversation_list);
		findView();

		// onResume runs right after onCreate and calls refresh again when logged in.
		if (mAppGlobal.isLoggedIn()) {
			refresh();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shows stored rows at once, then asks the server for newer ones.
		if (mAppGlobal.isLoggedIn()) {
			// 1.显示数据库保存的list数据
			obtainAndFillChats();
			showListViewByItemCount();
			if (!isRefresh) {
				showGuideByItemCount();
			}
			// 2.刷新，获取最新数据
			refresh();
		}

	}

	@Override
	public void onBegin() {

	}

	@Override
	public void onSuccess() {
		// A successful login fetches the new user's conversations.
		refresh();
	}

	@Override
	public void onFail(int errorCode) {

	}

	@Override
	public void onCheckUsername(boolean exist) {

	}

	@Override
	public void onBeginLogout() {
	}

	@Override
	public void onSuccessLogout() {
		Log.i(TAG, "MyConversationActivityonSuccessLogout");
		// Empties the adapter and hides the guide; chatInfos keeps its last contents until the
		// next read from the store.
		myConversationAdapter.clearData();
		myConversationAdapter.notifyDataSetChanged();
		rltNoMyConversation.setVisibility(View.GONE);
	}

	@Override
	public void onFailLogout(int errorCode) {

	}

	@Override
	protected void onDestroy() {
		// The login listeners added in onCreate hold this screen until removed.
		AccountListener.unregister(this);
		AccountListener2.unregister(this);
		super.onDestroy();
	}
}
