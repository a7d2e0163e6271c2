/*
 * Searches questions by keyword, keeping a short keyword history. The custom action bar holds the
 * back, clear and send controls and the text input. The history list is shown until a search
 * starts; then the pull-to-refresh result list replaces it. A search started from the "content"
 * extra in onCreate or from search() first goes through saveHistory. It then goes through
 * hasComponent, which queues a paged request with addComponent. The reply comes back in
 * onComponentRemoved, or in onResult on error, and both cancel the delayed refreshing state.
 * Package-visible fields such as page, resultList and lastKeyword are shared with the listener
 * objects built from this activity in the field initializers.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.response.SearchResultResponse;
import com.qihoo360.wenda.response.SearchResultResponse.SearchData.DataList;
import com.qihoo360.wenda.response.WendaResponse;
import com.qihoo360.wenda.ui.adapter.SearchHistoryAdapter;
import com.qihoo360.wenda.ui.adapter.SearchResultAdapter;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.PopupDialog;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo360.wenda.ui.utils.SearchKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SearchActivity extends AbstractAppActivity {
    Animation fadeOutAnimation;
    private Button askButton;
    PullToRefreshListView resultListView;
    EditText inputEditText;
    float touchOffset = 0;
    ListView historyListView;
    PopupDialog deleteHistoryPopup;
    Animation fadeInAnimation;
    /**
     * Keyword of the last request started by search(). A repeat of the same trimmed text does not
     * request again, and it stays null after a search that came from the intent extra.
     */
    String lastKeyword;
    private SearchHistoryAdapter historyAdapter;
    /**
     * Saved keywords, newest first, kept to at most five by saveHistory and given to
     * historyAdapter for display.
     */
    String[] historyKeywords;
    /**
     * One footer instance, reused. It is added to the result list when a reply holds 10 or fewer
     * items, and removed again when a first-page search starts.
     */
    private View footerView;
    /**
     * Backing list shared by reference with resultAdapter. A first-page search clears it and each
     * reply appends to it, so notifyDataSetChanged is needed after changes.
     */
    List<DataList> resultList = new ArrayList<DataList>();
    ImageView clearImage;
    RelativeLayout askGuideLayout;
    SearchResultAdapter resultAdapter;
    /**
     * Item offset sent as the page parameter, not a page count. It is 0 for a new keyword and
     * grows by the number of items kept from each reply, so a first reply of 11 items leaves 10
     * kept and page becomes 10.
     */
    int page = 0;
    private OnRefreshListener<ListView> refreshListener = new SearchRefreshListener(this);

    private View.OnTouchListener listTouchListener = new SearchTouchListener(this);
    private View.OnClickListener clickListener =new SearchClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener =new SearchHistoryItemClickListener(this);

    /**
     * Builds the launch intent on the application context from GlobalContext. A caller may add a
     * "content" extra, which onCreate searches for at once.
     */
    static public Intent createIntent() {
        return new Intent(GlobalContext.getInstance(), SearchActivity.class);
    }

    private TextWatcher textWatcher = new SearchTextWatcher(this);
    private Animation.AnimationListener animationListener = new SearchAnimationListener(this);
    // Cancelled when the reply comes first, so a fast reply does not leave the list refreshing.
    private Runnable startRefreshing = new SearchDelayedRunnable(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        // A transparent icon plus an empty title leaves only the custom action view visible.
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        actionBar.setTitle("");
        actionBar.setDisplayUseLogoEnabled(false);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customActionView = inflater.inflate(R.layout.search_activity_actions, null);

        final ImageView backImage=(ImageView)customActionView.findViewById(R.id.ic_back);
        backImage.setOnClickListener(clickListener);
        clearImage=(ImageView)customActionView.findViewById(R.id.img_del);
        clearImage.setOnClickListener(clickListener);
        final View sendButton=customActionView.findViewById(R.id.txt_send);
        sendButton.setOnClickListener(clickListener);
        inputEditText=(EditText)customActionView.findViewById(R.id.edt_input);

        actionBar.setCustomView(customActionView);
        // Without enabling custom display the view set above would not be shown.
        actionBar.setDisplayShowCustomEnabled(true);

        setContentView(R.layout.search_activity);

        //挂靠所有UI
        historyListView = (ListView)findViewById(R.id.lst_history);
        resultListView = (PullToRefreshListView)findViewById(R.id.lst_searchResult);
        askGuideLayout=(RelativeLayout)findViewById(R.id.layout_ask_guide);
        askButton=(Button)findViewById(R.id.btn_ask);
        askButton.setOnClickListener(clickListener);
        //初始化UI，
        resultListView.setVisibility(View.GONE);
        historyListView.setVisibility(View.VISIBLE);
        askGuideLayout.setVisibility(View.GONE);

        // An empty stored value gives a zero-length array, which saveHistory needs because it
        // reads historyKeywords.length.
        historyKeywords = loadHistory();


        //添加清空历史记录按钮
        if (historyKeywords != null && historyKeywords.length > 0) {
            View clearHistoryFooter = inflater.inflate(R.layout.search_history_footer, null);
            // A footer that failed to inflate just gets no click listener.
            if (clearHistoryFooter != null) {
                clearHistoryFooter.setOnClickListener(new SearchMenuClickListener(this));
            }
            historyListView.addFooterView(clearHistoryFooter);
        }

        // Inflated once here and then added or removed on the result list as replies arrive.
        footerView = inflater.inflate(R.layout.list_footer_end, null);

        //挂靠搜索历史记录适配器
        historyAdapter = new SearchHistoryAdapter(activityContext,historyKeywords,clickListener);
        historyListView.setOnItemClickListener(itemClickListener);
        historyListView.setAdapter(historyAdapter);

        //挂靠问题结果适配器
        resultAdapter=new SearchResultAdapter(activityContext,resultList);
        resultListView.setAdapter(resultAdapter);

        //加载提问引导动画
        fadeInAnimation=AnimationUtils.loadAnimation(this,R.anim.anim_ask_guide_begin);
        fadeInAnimation.setAnimationListener(animationListener);
        fadeOutAnimation=AnimationUtils.loadAnimation(this,R.anim.anim_ask_guide_exit);
        fadeOutAnimation.setAnimationListener(animationListener);

        //结果列表设置事件监听

        resultListView.setOnRefreshListener(refreshListener);

        //回车按键绑定事件
        inputEditText.setOnKeyListener(new SearchEnterKeyListener(this));

        //判断是否有传来的keyword
        String keyword=getIntent().getStringExtra("content");
        // A keyword from the intent is shown, searched at the default page 0 and saved to history.
        // lastKeyword is not set, so a later search() with the same text requests it again.
        if (!TextUtils.isEmpty(keyword)){
            inputEditText.setText(keyword);
            hasComponent(keyword);
            saveHistory(keyword);
        }else{
            resultListView.setVisibility(View.GONE);
        }
        resultListView.setOnItemClickListener(new SearchResultItemClickListener(this));

        // Confirmation content for deleting history; both its buttons go to the shared
        // clickListener.
        View rootView=LayoutInflater.from(activityContext).inflate(R.layout.popup_menu_delete_serach_history,null);
        rootView.findViewById(R.id.btn_delete).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        deleteHistoryPopup=new PopupDialog(this,rootView,R.style.popup_dialog);

        // Registered after any setText above, so filling in the intent keyword does not reach the
        // watcher.
        inputEditText.addTextChangedListener(textWatcher);
        // Touch events are watched on the inner ListView, not on the pull-to-refresh wrapper.
        resultListView.getRefreshableView().setOnTouchListener(listTouchListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen; any other item falls back to the default handling and
        // its result.
        boolean retValue=true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                retValue=super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * Reads the stored history as a JSON string array with Gson. A missing or empty value gives an
     * empty array instead of parsing.
     */
    static String[] loadHistory() {
        String json = ApiClient.getSearchHistory();
        if (TextUtils.isEmpty(json)) {
            return new String[0];
        }
        Gson gson = new Gson();
        return gson.fromJson(json, String[].class);
    }

    void hasComponent(String keyword) {
        // With no network it shows a toast and ends any running refresh, then returns without
        // changing which list is visible.
        if (!WendaHelper.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.error_network_disconnect,Toast.LENGTH_SHORT).show();
            resultListView.onRefreshComplete();
            return;
        }
        historyListView.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
        // Reads the shared offset once, so the request and the first-page check below use the same
        // value.
        int page=this.page;
        HttpRequest request = new HttpRequest(new ClientOptions());
        request.url = "ask/search";
        request.needAuth = false;
        request.params = new ArrayList<>();
        request.params.add(new BasicNameValuePair(SearchKey.KEY_Q.getValue(), keyword));
        request.params.add(new BasicNameValuePair(SearchKey.KEY_PAGE.getValue(), "" + page));
        // Asks for 11 items, one more than a full page of 10, so the reply itself shows whether
        // more exist.
        request.params.add(new BasicNameValuePair(SearchKey.KEY_SIZE.getValue(), "11"));
        request.params.add(new BasicNameValuePair(SearchKey.KEY_NEED_USERCNT_ONLINE.getValue(), "1"));
        if (request != null) {
            addComponent(request);
        }
        // For a first page it allows pull-from-start again and drops the end footer. It also
        // clears old results and only schedules the refreshing state 300 ms later rather than
        // showing it at once.
        if (this.page == 0) {
            resultListView.setMode(Mode.PULL_FROM_START);
            resultListView.getRefreshableView().removeFooterView(footerView);
            resultList.clear();
            resultListView.postDelayed(startRefreshing, 300L);
        }
    }

    @Override
    public final void onComponentRemoved(String tag, String data) {
        if (activityContext != null) {
            // Stops the pending 300 ms refreshing post, whether or not it has already run.
            resultListView.removeCallbacks(startRefreshing);
            resultListView.onRefreshComplete();
            SearchResultResponse results = WendaResponse.deserialize(data, SearchResultResponse.class);
            List<DataList> currentResult= results.getData().getlist();
            //判断是否需要显示“加载更多”
            if (currentResult.size() > 10) {
                //删除多余的一条
                currentResult.remove(currentResult.size()-1);
                historyListView.postDelayed(new PullToEndRunnable(this), 300L);
            } else {
                resultListView.setMode(Mode.DISABLED);
                resultListView.getRefreshableView().addFooterView(footerView);
            }

            resultList.addAll(currentResult);
            // Example: an 11-item reply keeps 10, so page goes from 0 to 10 and the next request
            // asks from offset 10.
            page += currentResult.size();
            resultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onResult(String tag, ErrorCode error) {
        resultListView.removeCallbacks(startRefreshing);
        resultListView.onRefreshComplete();
        Toast.makeText(activityContext, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Moves the keyword to the front of the history, keeping at most five, then stores the array
     * as JSON. Matching uses exact, case-sensitive equals. Example: history a,b,c with b gives
     * b,a,c; history a,b,c,d,e with f gives f,a,b,c,d, and e drops off. It requires
     * historyKeywords to be non-null.
     */
    final void saveHistory(String keyword) {
        int pos = -1;
        // pos stays -1 when the keyword is new.
        for (int i = 0; i < historyKeywords.length; i++) {
            if (keyword.equals(historyKeywords[i])) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            if (historyKeywords.length > 4) { //最多只存5条历史记录
                //已有5条，删掉最后一条，其他向后移动一位
                for (int i = historyKeywords.length - 1; i > 0; i--) {
                    historyKeywords[i] = historyKeywords[i - 1];
                }
                historyKeywords[0] = keyword;
            }
            else {
                //不满5条
                String[] array = new String[historyKeywords.length + 1];
                // The array grows by one and the old entries move up one index, leaving index 0
                // free.
                for (int i = historyKeywords.length; i > 0; i--) {
                    array[i] = historyKeywords[i - 1];
                }
                array[0] = keyword;
                historyKeywords = array;
            }
        }
        else {
            //包含在目前的历史记录中
            for (int i = pos; i > 0; i--) {
                historyKeywords[i] = historyKeywords[i - 1];
            }
            historyKeywords[0] = keyword;
        }
        ApiClient.setSearchHistory(new Gson().toJson(historyKeywords));
    }

    final void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        manager.hideSoftInputFromWindow(inputEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //光标移到文本末尾
    void moveCursorToEnd(EditText editText) {
        CharSequence text = editText.getText();
        // An EditText normally holds Spannable text; any other text is left as is.
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

    //按输入框内容搜索，关键词未变时不重新请求
    void search() {
        // Input that is empty after trimming does nothing. A repeated keyword is still moved to
        // the front of the history even though no new request is sent.
        String keyword = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            hideKeyboard();
            saveHistory(keyword);
            if (TextUtils.isEmpty(lastKeyword) || !lastKeyword.equals(keyword)) {
                // A changed keyword restarts from offset 0, so hasComponent treats the request as
                // a first page.
                page = 0;
                lastKeyword = keyword;
                hasComponent(keyword);
                resultListView.getRefreshableView().setSelection(1);
            }
        }
    }

}
