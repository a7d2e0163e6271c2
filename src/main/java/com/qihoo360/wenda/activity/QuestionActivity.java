/*
 * Shows a list of questions for one category and lets the user page through them, pull to refresh,
 * switch category from a popup, and open a question. Server requests go through QuestionCommitor
 * and CategoryCommitor. When a handler reports onSaveComplete, the list is read back from
 * QuestionDao or CategoryDao and pushed into its adapter, so the screen always shows database rows
 * rather than the raw response. The shared fields cid, flag and isRefresh link the request side to
 * the callbacks: cid picks the category, flag tells the callbacks whether the last request was a
 * refresh (0) or a next page (1), and isRefresh stays true from refresh() until a callback ends
 * the request. Login and logout callbacks clear the list and refresh it, because the database
 * query is filtered by the current user id.
 */
package com.qihoo360.wenda.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.account.LoginCallback;
import com.qihoo360.wenda.account.AccountListener;
import com.qihoo360.wenda.account.LogoutListener;
import com.qihoo360.wenda.account.AccountListener2;
import com.qihoo360.wenda.adapter.CategoryAdapter;
import com.qihoo360.wenda.adapter.QuestionAdapter;
import com.qihoo360.wenda.app.AppGlobal;
import com.qihoo360.wenda.commitor.CategoryCommitor;
import com.qihoo360.wenda.commitor.QuestionCommitor;
import com.qihoo360.wenda.commitor.httpgetparam.CategoryGetParam;
import com.qihoo360.wenda.commitor.httpgetparam.QuestionGetParam;
import com.qihoo360.wenda.dao.CategoryDao;
import com.qihoo360.wenda.dao.QuestionDao;
import com.qihoo360.wenda.handler.CategoryResponseHandler;
import com.qihoo360.wenda.response.ResponseListener;
import com.qihoo360.wenda.handler.QuestionResponseHandler;
import com.qihoo360.wenda.model.BaseResponse;
import com.qihoo360.wenda.model.Category;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.util.CommonUtils;
import com.qihoo360.wenda.view.PullRefreshListener;
import com.qihoo360.wenda.view.PullRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题
 */
public class QuestionActivity extends Activity implements LoginCallback, LogoutListener {
	public static final String TAG = "QuestionActivity";
	private LinearLayout lltTitle;
	TextView txtTitle;
	
	private RelativeLayout rltNoQuestion;
	private Button btnRefresh;
	Button btnCategoryUp, btnCategoryDown;

	Button more_bar;
	CharSequence moreBarText;
	LinearLayout loading_state_bar;
	/**
	 * Set by onScroll: true only when the list has more rows, footer included, than fit on screen;
	 * onSaveComplete shows the more bar after a page load only in that case.
	 */
	boolean isFullScreen;
	PullRefreshView pullRefreshView;
	ListView listViewQuestion;
	View footer;
	/**
	 * Mode of the request in flight, copied in getQuestionList: 0 replaces the list from the top,
	 * 1 appends the page after the last shown question.
	 */
	int flag;
	
	private ListView listViewCategory; //问题分类
	private PopupWindow popupWindow;
	
	private CategoryDao categoryDao;
	private QuestionDao questionDao;

	private QuestionAdapter questionAdapter; //问题
	private CategoryAdapter categoryAdapter; //问题分类
	
	List<QuestionInfo> questionInfos; //问题
	List<Category> categories; // 问题分类
	int cid;
	/**
	 * True from refresh() until a question callback or a failed getQuestionList clears it;
	 * onResume uses it to avoid showing the empty guide while the first load is still pending.
	 */
	boolean isRefresh;
	
	AppGlobal mAppGlobal;
	
	/**
	 * 问题分类列表条目点击
	 */
	private AdapterView.OnItemClickListener onItemClickListenerForCategory = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dismissPopupWindow();
			// The position indexes the categories list that was last pushed into categoryAdapter,
			// so the bounds check protects against a click on a row of a list that has since been
			// replaced.
			if (categories != null && categories.size() > 0) {
				if (position < categories.size()) {
					Category category = categories.get(position);
					if (category != null) {
						String title;
						// Row 0 is given the localized "all categories" label instead of its
						// stored name; the chosen title and cid are saved in AppGlobal so onCreate
						// can restore them next time.
						if (position == 0) {
							title = getResources().getText(R.string.all_category).toString();
						} else {
							title = category.getName();
						}
						txtTitle.setText(title);
						mAppGlobal.setCategoryName(title);
						cid = category.getCid();
						mAppGlobal.setCid(cid);
						// Empties the question adapter before the new category loads, so the old
						// category's rows are not shown under the new title;
						// showListViewByItemCount then hides the now-empty list.
						clearCategories();
						showListViewByItemCount();
						if (!CommonUtils.isNetworkConnected(QuestionActivity.this)) {
							Toast.makeText(QuestionActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
						} else {
							refresh();
						}
					}
				}
			}
		}
	};
	
	/**
	 * 问题分类更多浮动层关闭
	 */
	final void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.llt_title:
				showCategory();
				break;
			case R.id.btn_refresh:
				refreshQuestion();
				break;
			case R.id.more_bar:
				getMore();
				break;
			}
		}
	};

	/**
	 * 问题下拉刷新监-测
	 */
	private PullRefreshListener refreshListener = new PullRefreshListener() {
		// These fields shadow the activity's flag; the activity's own flag is still updated
		// because getQuestionList assigns this.flag.
		private String offset;
		private int flag;
		@Override
		public void onPullUpRefresh() {
		}

		@Override
		public void onRefresh() {
			if (!CommonUtils
					.isNetworkConnected(QuestionActivity.this)) {
				Toast.makeText(QuestionActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
				pullRefreshView.resetToIdle();
			} else {
				// A pull-down always reloads from the start: flag 0 with offset "0" asks for the
				// first 10 questions of the current cid.
				flag = 0;
				offset = "0";
				getQuestionList(flag, offset, 10);
			}
		}
	};

	/**
	 * 滚动，加载更多
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer added in findView. If every row fits, for example
			// 5 visible of 5, the footer and both its bars are hidden; with 6 visible of 11, the
			// footer and more bar are shown, but the loading bar is left as it was.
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
			int itemLastIndex = view.getLastVisiblePosition();
			int count = view.getCount() - 1;
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// Loads the next page only when scrolling stops with the footer as the last
				// visible position (count is its index) and its bottom lies within 5dp of the
				// list's height. A list 800px high therefore triggers at a footer bottom of up to
				// 800 plus 5dp in pixels.
				if (itemLastIndex == count) {
					View lastVisibleItem = view.getChildAt(view.getChildCount() - 1);
					if (lastVisibleItem != null) {
						if (lastVisibleItem.getBottom() <= view.getMeasuredHeight()
								+ (int) CommonUtils.dipToPx(5.0F, QuestionActivity.this)) {
							getMore();
						}
					}
				}
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			case SCROLL_STATE_FLING:
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 加载更多数据
	 */
	final void getMore() {
		if (!CommonUtils
				.isNetworkConnected(QuestionActivity.this)) {
			Toast.makeText(QuestionActivity.this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();			
		} else {
			// Swaps the more bar for the loading indicator until a callback restores it through
			// showMoreBar or onSaveComplete.
			flag = 1;
			more_bar.setText("");
			more_bar.setVisibility(View.GONE);
			loading_state_bar.setVisibility(View.VISIBLE);
			String offset = "0";
			List<QuestionInfo> questionInfos = questionAdapter.getQuestionInfos(); 
			if (questionInfos != null && questionInfos.size() != 0) {
				// Paging is keyed by the ask id of the last question the adapter holds, not by a
				// row count; with an empty adapter the offset stays "0", which is the same as a
				// refresh request with flag 1.
				offset = questionInfos.get(questionInfos.size() - 1).getAsk_info().getAsk_id();
			}
			getQuestionList(flag, offset, 10);
		}
	}
	
	/**
	 * 问题列表条目点击
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (questionInfos != null && questionInfos.size() > 0) {
				// The footer row's position equals the list size, so this check also filters out
				// clicks on the footer.
				if (position < questionInfos.size()) {
					QuestionInfo questionInfo = questionInfos.get(position);
					if (questionInfo != null) {
						Question question = questionInfo.getAsk_info();
						if (question != null) {
							String ask_id = question.getAsk_id();
							Intent intent = new Intent();
							// Questions whose src is 28 open the emotion detail screen; all others
							// open the generic detail screen, and both receive the ask id as the
							// "ask_id" extra.
							if (question.getSrc() == 28) {
								intent.setClass(QuestionActivity.this,
										QuestionDetailEmotionActivity.class); // 心理问题提问
							} else {
								intent.setClass(
										QuestionActivity.this,
										QuestionDetailActivity.class);
							}
							intent.putExtra("ask_id", ask_id);
							startActivity(intent);
						}
					}
				}
			}
		}
	};
	
	/**
	 * 请求问题回调
	 */
	private ResponseListener onReceiveListenerForQuestion = new ResponseListener() {

		@Override
		public void onBasicValid(boolean success, int errorCode,
				BaseResponse errorInfo) {
			// Any failure ends the pull animation and clears isRefresh, then recomputes list and
			// guide visibility from what the adapter already holds, so old rows stay visible after
			// a failed refresh.
			if (success == false) {
				pullRefreshView.completeRefresh();
				isRefresh = false;
				showListViewByItemCount();
				showGuideByItemCount();
				if (flag == 1) {
					showMoreBar();
				}
				Toast.makeText(QuestionActivity.this, R.string.server_error,
						Toast.LENGTH_SHORT).show();
			}	
		}

		@Override
		public void onOptionValid(boolean success, int errorCode,
				BaseResponse errorInfo) {
			if (success == false) {
				pullRefreshView.completeRefresh();
				isRefresh = false;
				showListViewByItemCount();
				showGuideByItemCount();
				if (flag == 1) {
					// A failed next-page load puts the more bar back so the user can tap it to
					// retry.
					showMoreBar();
				}
				switch (errorCode) {
				case 100001:
					Toast.makeText(QuestionActivity.this, R.string.server_error,
							Toast.LENGTH_SHORT).show();
					break;
				case 100002:
					// On a paging request this code turns the footer into a disabled "no record"
					// label. getQuestionList re-enables it on the next refresh (flag 0); a refresh
					// that gets this code keeps the footer as it is.
					if (flag == 1) {
						loading_state_bar.setVisibility(View.GONE);
						more_bar.setVisibility(View.VISIBLE);
						more_bar.setText(R.string.pull_fresh_footer_no_record);
						footer.setEnabled(false);
						more_bar.setClickable(false);
					}
					break;
				default:
					Toast.makeText(QuestionActivity.this, R.string.server_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onSaveComplete() {
			pullRefreshView.completeRefresh();
			isRefresh = false;
			// Restores the footer text that findView captured, because getMore blanked it while
			// loading.
			more_bar.setText(moreBarText);
			// Reloads every stored question for cid and the current user, not just the page that
			// arrived, then recomputes visibility from the new adapter count.
			obtainAndFillQuestions();
			showListViewByItemCount();
			showGuideByItemCount();
			// Only a refresh jumps back to the top; after a page load the scroll position is kept
			// so the user continues from where the new rows begin.
			if (flag == 0) {
				CommonUtils.scrollToTop(listViewQuestion);
			}
			if (flag == 1 && isFullScreen) {
				showMoreBar();
			}
		}
	};
	
	/**
	 * 获得问题分类回调
	 */
	private ResponseListener onReceiveListenerForCategory = new ResponseListener() {

		@Override
		public void onBasicValid(boolean success, int errorCode,
				BaseResponse errorInfo) {
			if (success == false) {
				Toast.makeText(QuestionActivity.this, R.string.server_error,
						Toast.LENGTH_SHORT).show();
			}	
		}

		@Override
		public void onOptionValid(boolean success, int errorCode,
				BaseResponse errorInfo) {
			if (success == false) {
				switch (errorCode) {
				case 100001:
					Toast.makeText(QuestionActivity.this, R.string.server_error,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(QuestionActivity.this, R.string.server_error,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		public void onSaveComplete() {
			// Fetched categories are not read from the response; they are re-read from
			// CategoryDao, like the questions.
			obtainAndFillCategories();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "QuestionActivity onCreate");
		super.onCreate(savedInstanceState);
		// Order matters here: AppGlobal must exist before cid and the title are read. Views must
		// be found before txtTitle is set and before refresh() touches the list. The default
		// categories are seeded before any category query.
		mAppGlobal = AppGlobal.getInstance(this);
		initDao();
		registerListener();
		setContentView(R.layout.question_list);
		findView();
		cid = mAppGlobal.getCid();
		if (txtTitle != null) {
			txtTitle.setText(mAppGlobal.getCategoryName());
		}
		insertDefaultQuestionCategory();
		refresh();
	}
	
	/**
	 * 初始化 dao
	 */
	private void initDao() {
		questionDao = new QuestionDao(this);
		categoryDao = new CategoryDao(this);
	}
	
	/**
	 * 初始化控件
	 */
	private void findView() {
		footer = LayoutInflater.from(this).inflate(R.layout.more_info_footer,
				null);
		more_bar = (Button) footer.findViewById(R.id.more_bar);
		// Saved so the more bar's original text can be put back after loading clears it or a "no
		// record" message replaces it.
		moreBarText = more_bar.getText();
		more_bar.setOnClickListener(onClickListener);
		loading_state_bar = (LinearLayout) footer.findViewById(R.id.loading_state_bar);
		rltNoQuestion = (RelativeLayout) findViewById(R.id.rlt_no_question);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		lltTitle = (LinearLayout) findViewById(R.id.llt_title);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		btnCategoryDown = (Button) findViewById(R.id.btn_category_down);
		btnCategoryUp = (Button) findViewById(R.id.btn_category_up);
		
		pullRefreshView = (PullRefreshView) findViewById(R.id.pull_refresh_view);
		pullRefreshView.setOnRefreshListener(refreshListener);
		listViewQuestion = (ListView) pullRefreshView.getRefreshView();
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView to take effect.
		listViewQuestion.addFooterView(footer);
		listViewQuestion.setOnScrollListener(onScrollListener);
		listViewQuestion.setOnItemClickListener(onItemClickListener);
		btnRefresh.setOnClickListener(onClickListener);
		lltTitle.setOnClickListener(onClickListener);

		questionAdapter = new QuestionAdapter(this);
		listViewQuestion.setAdapter(questionAdapter);

		initPopupWindow();
	}
	
	private void initPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window_question_category, null);
		listViewCategory = (ListView) contentView.findViewById(R.id.listview_category);
		categoryAdapter = new CategoryAdapter(this);
		listViewCategory.setAdapter(categoryAdapter);
		listViewCategory.setOnItemClickListener(onItemClickListenerForCategory);
		// The popup is focusable and has a background drawable, which makes touches outside it and
		// the back key dismiss it; animation style 0 turns off its show and hide animation.
		popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Whenever the popup closes, for any reason, the down arrow comes back in place of
				// the up arrow that showCategory displayed.
				btnCategoryDown.setVisibility(View.VISIBLE);
				btnCategoryUp.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 注册事件监听器
	 */
	private void registerListener() {
		// Each account listener is constructed with the activity and then has it added; onDestroy
		// removes both registrations.
		new AccountListener(this);
		AccountListener.addListener(this);
		new AccountListener2(this);
		AccountListener2.addListener(this);
	}
	
	/**
	 * 刷新
	 */
	public void refresh() {
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
			// When offline, no request is made and the empty guide is brought to the front, even
			// if the adapter still holds rows.
			showGuide();
		} else {
			isRefresh = true;
			// The top refresh starts 500ms later on the main thread, after the list has been
			// scrolled to the top, so the pull header is in view; isRefresh is set at once so
			// onResume does not flash the guide in the meantime.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					CommonUtils
							.scrollToTop(listViewQuestion);
					pullRefreshView.startTopRefresh();
				}

				
			}, 500);
		}
	}

	/**
	 * 显示分类列表弹出浮动层
	 */
	final void showCategory() {
		btnCategoryDown.setVisibility(View.GONE);
		btnCategoryUp.setVisibility(View.VISIBLE);
		showPopupWindow();
		// Local categories fill the popup at once, and the network request then refills it through
		// onReceiveListenerForCategory once the data has been saved.
		obtainAndFillCategories();
		refreshCategories();
	}
	
	/**
	 * 显示问题逛逛更多按钮
	 */
	final void showMoreBar() {
		more_bar.setText(moreBarText);
		more_bar.setVisibility(View.VISIBLE);
		loading_state_bar.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新问题
	 */
	final void refreshQuestion() {
		// The guide is hidden first so the retry button disappears; refresh() shows the guide
		// again if the device is still offline.
		hideGuide();
		refresh();
	}

	/**
	 * 显示问题默认引导
	 */
	private void showGuide() {
		rltNoQuestion.setVisibility(View.VISIBLE);
		rltNoQuestion.bringToFront();
	}
	
	/**
	 * 显示默认引导（根据问题数量）
	 */
	final void showGuideByItemCount() {
		// Uses the adapter count, so the guide depends on the rows actually loaded rather than on
		// the questionInfos field.
		int itemsCount = questionAdapter.getCount();
		if (itemsCount == 0) {
			showGuide();
		} else {
			hideGuide();
		}
	}

	/**
	 * 隐藏问题默认引导
	 */
	private void hideGuide() {
		rltNoQuestion.setVisibility(View.GONE);
	}
	
	private void showListView() {
		listViewQuestion.setVisibility(View.VISIBLE);
		listViewQuestion.bringToFront();
	}

	final void showListViewByItemCount() {
		int itemCount = questionAdapter.getCount();
		if (itemCount > 0) {
			showListView();
		} else {
			hideListView();
		}
	}
	
	/**
	 * 隐藏问题ListView（问题列表）
	 */
	private void hideListView() {
		listViewQuestion.setVisibility(View.GONE);
	}

	/**
	 * 显示以下问题分类浮动层
	 */
	private void showPopupWindow() {
		if (popupWindow != null && !popupWindow.isShowing()) {
			View contentView = popupWindow.getContentView();
			// measure(0, 0) passes UNSPECIFIED in both directions, giving the popup's natural
			// width before it has been shown.
			contentView.measure(0, 0);
			Log.i(TAG, contentView.getMeasuredWidth() + "");
			Log.i(TAG, lltTitle.getWidth() + "");
			// Centres the popup under the title. A 300px popup under a 200px title gives offsetX =
			// -(300 - 200) / 2 = -50; the y offset of -16 lifts it 16px over the title's bottom
			// edge.
			int offsetX = -(contentView.getMeasuredWidth() - lltTitle.getWidth()) / 2;
			popupWindow.showAsDropDown(lltTitle, offsetX, - 16);
		}
	}
	
	/**
	 * 保存默认问题分类
	 */
	private void insertDefaultQuestionCategory() {
		// Seeding runs once: AppGlobal records that it ran, so later launches skip it and keep
		// whatever the server has saved since.
		if (mAppGlobal.isCategoryInitialized() == false) {
			List<Category> categories = new ArrayList<Category>();
			categories.add(new com.qihoo360.wenda.model.Category(1, "电脑/网络", -1)); //电脑/网络
			categories.add(new com.qihoo360.wenda.model.Category(2, "手机/数码", -1)); //手机/数码
			categories.add(new com.qihoo360.wenda.model.Category(3, "生活", -1)); //生活
			categories.add(new com.qihoo360.wenda.model.Category(4, "游戏", -1)); //游戏
			categories.add(new com.qihoo360.wenda.model.Category(5, "体育/运动", -1)); //体育/运动
			categories.add(new com.qihoo360.wenda.model.Category(6, "娱乐明星", -1)); //娱乐明星
			categories.add(new com.qihoo360.wenda.model.Category(7, "休闲爱好", -1)); //休闲爱好
			categories.add(new com.qihoo360.wenda.model.Category(8, "文化/艺术", -1)); //文化/艺术
			categories.add(new com.qihoo360.wenda.model.Category(9, "社会民生", -1)); //社会民生
			categories.add(new com.qihoo360.wenda.model.Category(10, "教育/科学", -1)); //教育/科学
			categories.add(new com.qihoo360.wenda.model.Category(11, "健康/医疗", -1)); //健康/医疗
			categories.add(new com.qihoo360.wenda.model.Category(12, "商业/理财", -1)); //商业/理财
			categories.add(new com.qihoo360.wenda.model.Category(13, "情感/家庭", -1)); //情感/家庭
			categories.add(new com.qihoo360.wenda.model.Category(14, "地区问题", -1)); //地区问题
			categories.add(new com.qihoo360.wenda.model.Category(573, "其它", -1)); //其它
			categoryDao.insertCategory(categories);
			mAppGlobal.setCategoryInitialized(1);
		}
	}
	/**
	 * 刷新问题分类
	 */
	private void refreshCategories() {
		if (!CommonUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.error_network_disconnect, Toast.LENGTH_SHORT).show();
		} else {
			getCategories();
		}
	}
	
	/**
	 * 清空问题列表
	 */
	final void clearCategories() {
		if (categories != null) {
			// Despite its name, this clears the question adapter, and only when the categories
			// list has been loaded.
			questionAdapter.clearQuestions();
			try {
				questionAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得问题
	 * @param flag 0：刷新，1：获取更多
	 */
	final void getQuestionList(int flag, String askId, int qNum) {
		try {
			this.flag = flag;
			if (flag == 0) {
				// A refresh re-enables the footer and more bar in case an earlier paging response
				// left them disabled as "no record".
				footer.setEnabled(true);
				more_bar.setClickable(true);
				more_bar.setText(moreBarText);
			}
			QuestionGetParam questionGetParam = new QuestionGetParam(this,
					"ask/asklist", 10, cid, flag, askId, qNum);
			QuestionResponseHandler handler = new QuestionResponseHandler(
					this, onReceiveListenerForQuestion);
			new QuestionCommitor(this, questionGetParam, handler).execute();
		} catch (Exception e) {
			e.printStackTrace();
			// If building or starting the request throws, the pull view returns to idle and
			// isRefresh is cleared, because no callback will do it.
			pullRefreshView.resetToIdle();
			isRefresh = false;
		}
	}
	
	/**
	 * 获得问题列表并填入列表
	 */
	public void obtainAndFillQuestions() {
		obtainQuestionsFromDB();
		fillQuestions();
	}
	
	/**
	 * 从数据库中获得问题列表
	 */
	private void obtainQuestionsFromDB() {
		// The query is filtered by both the current category and the logged-in user id, which is
		// why login and logout force a reload.
		questionInfos = questionDao.selectOtherQuestion(cid, mAppGlobal.getUserId());
	}
	
	private void fillQuestions() {
		// A null or empty result leaves the adapter's current rows in place rather than clearing
		// them.
		if (questionInfos != null && questionInfos.size() > 0) {
			questionAdapter.setQuestionInfos(questionInfos);
			try {
				questionAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void obtainAndFillCategories() {
		obtainCategoriesFromDB();
		fillCategories();
	}
	
	private void obtainCategoriesFromDB() {
		categories = categoryDao.selectTopCategory();
	}
	
	private void fillCategories() {
		// Unlike fillQuestions, an empty category list is still pushed into the adapter; only null
		// is skipped.
		if (categories != null) {
			categoryAdapter.setCategories(categories);
			try {
				categoryAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取问题分类
	 */
	private void getCategories() {
		try {
			CategoryGetParam categoryGetParam = new CategoryGetParam(this,
					"ask/catelist");
			CategoryResponseHandler handler = new CategoryResponseHandler(
					this, onReceiveListenerForCategory);
			new CategoryCommitor(this, categoryGetParam, handler).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取问题分类ID
	 */
	public int getCid() {
		return cid;
	}

	@Override
	public void onSuccess() {
		Log.i(TAG, "QuestionActivityonSuccess Login");
		// The list depends on the user id, so the previous user's rows are dropped before the
		// delayed refresh refills the list.
		questionAdapter.clearQuestions();
		questionAdapter.notifyDataSetChanged();;
		refresh();
	}

	@Override
	public void onFail(int errorCode) {
	}

	public void onBegin() {
	}

	@Override
	public void onCheckUsername(boolean isValid) {
	}

	@Override
	public void onSuccessLogout() {
		Log.i(TAG, "QuestionActivityonSuccessLogout");
		questionAdapter.clearQuestions();
		questionAdapter.notifyDataSetChanged();
		refresh();
	}

	public void onFailLogout(int errorCode) {
	}

	public void onBeginLogout() {
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "QuestionActivity onResume");
		super.onResume();
		// Re-reads the database on every resume, so changes saved elsewhere appear without a
		// network request.
		obtainAndFillQuestions();
		showListViewByItemCount();
		if (!isRefresh) {
			showGuideByItemCount();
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
