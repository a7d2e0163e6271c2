/*
 * Shows the question list for one category, with a popup for switching category, a pull-to-refresh
 * list and a cache kept in QuestionInfoService under key 2. onCreateView wires the views,
 * listeners and popup and takes the starting category from ApiClient. onResume fills the adapter
 * from the cache and posts a retry task when the last server update is more than an hour old.
 * loadQuestionList queues a request built from cid and offset. onTaskSuccess treats an empty
 * offset as a first page, which stamps the update time and clears the adapter and cache, and then
 * stores and appends the rows.
 */
package com.qihoo360.wenda.ui.fragments;

import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionInfoService;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.response.QuestionCardResponse;
import com.qihoo360.wenda.ui.adapter.QuestionInfoAdapter;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.utils.AnswerKey;
import com.qihoo.speechrecognition.WendaHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuestionFragment extends BasicFragment {

    public static QuestionFragment newInstance() {
        return new QuestionFragment();
    }

    /**
     * Paging cursor sent as the offset parameter. An empty string requests the first page and
     * makes onTaskSuccess reset both the list and the cache.
     */
    String offset = "";
    /**
     * Category id sent with each list request. When it is 14 or less, it is also the index into
     * categories for the name on display.
     */
    int cid = 0;
    int currentCid;
    int page = 0;
    /**
     * Both flags are set to true again in every onCreateView, not only at construction.
     */
    boolean firstLoad = true;
    boolean firstLoadFlag = true;
    private Handler handler = new Handler();
    private AdapterView.OnItemClickListener categoryItemClickListener = new CategoryItemClickListener(this);
    private AdapterView.OnItemClickListener questionItemClickListener = new QuestionItemClickListener(this);
    PullToRefreshListView listView;
    private OnRefreshListener refreshListener = new QuestionRefreshListener(this);
    LinearLayout categoryLayout;
    private AbsListView.OnScrollListener scrollListener = new HeaderScrollListener(this);
    QuestionInfoAdapter adapter;
    TextView categoryNameView;
    private String currentCategoryName;
    private View.OnClickListener clickListener;
    ImageView arrowImage;
    private ListView categoryListView;
    private ArrayAdapter categoryAdapter;
    private QuestionInfoService service;
    //animation
    Animation rotateUpAnimation;
    Animation rotateDownAnimation;
    Animation.AnimationListener popupAnimationListener = new MarginAnimationListener(this);
    ProgressDialog progressDialog;
    PopupWindow categoryPopup;
    /**
     * Left margin of the category layout, saved in onCreateView from its FrameLayout parameters.
     */
    int leftMargin;
    //define cid array
    String[] categories;

    /**
     * The category bar's click listener is created here, so it exists before onCreateView attaches
     * it.
     */
    public QuestionFragment() {
        // The FragmentHolder is built with this fragment, and this class keeps no reference to it.
        new FragmentHolder(this);
        clickListener = new LayoutCidClickListener(this);
    }

    /**
     * Builds an ask/asklist request from the fragment's current cid and offset plus the given
     * flag, with status 10 and a length of 10, and queues it on the fragment. Callers must set cid
     * and offset first, and an empty offset makes the response replace the list.
     */
    static void loadQuestionList(QuestionFragment fragment, int flag) {
        String status = String.valueOf(10);
        int cid = fragment.cid;
        String offset = fragment.offset;
        HttpRequest request = new HttpRequest(new ClientOptions());
        request.url = "ask/asklist";
        request.params = new ArrayList<>();
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_STATUS.getValue(), status));
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_CID.getValue(), String.valueOf(cid)));
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_FLAG.getValue(), String.valueOf(flag)));
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_OFFSET.getValue(), offset));
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_LEN.getValue(), String.valueOf(10)));
        fragment.addTask(request);
    }

    /**
     * Dismisses the category popup when it exists and is showing, and otherwise does nothing.
     */
    static void dismissCategoryPopup(QuestionFragment fragment) {
        if (fragment.categoryPopup != null && fragment.categoryPopup.isShowing()) {
            fragment.categoryPopup.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_fragment, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.lst_question);
        categoryLayout = (LinearLayout) view.findViewById(R.id.layout_cid);
        categoryNameView = (TextView) view.findViewById(R.id.txt_cidName);
        arrowImage = (ImageView) view.findViewById(R.id.img_arrow);
        rotateUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_menu_up);
        rotateDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_menu_down);
        //init head refresh listener
        listView.setOnRefreshListener(refreshListener);
        //init list adapter
        adapter = new QuestionInfoAdapter(getActivity());

        //init category
        cid = ApiClient.getDefaultCid();
        currentCid = cid;
        categories = getActivity().getResources().getStringArray(R.array.cids);
        // Ids above 14 get a fixed name instead of an array lookup, while ids up to 14 read
        // categories[cid], so the array needs at least 15 entries. Example: cid 3 shows
        // categories[3], and cid 20 shows the fixed name.
        if(cid>14){
            currentCategoryName="其他";
        }else{
            currentCategoryName = categories[cid];
        }
        categoryNameView.setText(currentCategoryName);
        categoryLayout.setOnClickListener(clickListener);
        //init listview and others
        View headerView = new View(getActivity());
        // The cast requires categoryLayout's parameters to be FrameLayout ones. The margins are
        // read here, before the layout listener is added, so the listener gets the top margin as
        // the layout declares it.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) categoryLayout.getLayoutParams();
        int topMargin = params.topMargin;
        leftMargin = params.leftMargin;
        // HeaderLayoutListener receives the blank header view and the saved top margin, and it
        // runs on global layouts of the category bar.
        categoryLayout.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this,headerView,topMargin));

        //init category layout and others
        View pop = inflater.inflate(R.layout.cid_popup, null);
        categoryListView = (ListView) pop.findViewById(R.id.listview_category);
        categoryAdapter = new ArrayAdapter(getActivity(), R.layout.one_line_item, categories);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(categoryItemClickListener);
        // Passing true makes the popup focusable, so it receives key events such as back while it
        // is shown.
        categoryPopup = new PopupWindow(pop, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // An empty BitmapDrawable background lets touches outside the popup dismiss it on older
        // platform versions.
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());
        // A style of 0 turns off the popup's window animations.
        categoryPopup.setAnimationStyle(0);
        categoryPopup.setOnDismissListener(new MenuDismissListener(this));
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍候");
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(questionItemClickListener);
        service = new QuestionInfoService(getActivity());
        firstLoad=true;
        firstLoadFlag=true;
        ListView lv = listView.getRefreshableView();
        // Selects row 1 of the inner ListView, so the list opens at its second row.
        lv.setSelection(1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is emptied and then refilled from the cache on every resume, so cached rows
        // are not added twice.
        adapter.clearQuestionInfos();
        List<QuestionInfo> questionInfos = service.read(2);
        adapter.addQuestionInfos(questionInfos);
        // refresh from the server when the cached list is older than an hour
        long lastRust = ApiClient.getQuestionLastUpdateTime();
        // Example: an update 90 minutes ago gives 5,400,000 ms, which is above 3,600,000, so a
        // retry is posted after 300 ms. An update 30 minutes ago posts nothing.
        if (System.currentTimeMillis() - lastRust > 3600 * 1000) {
            handler.postDelayed(new RetryRunnable(this),300);
        }
    }

    @Override
    public final void onTaskSuccess(String taskName, String message) {
        if (getActivity() != null) {
            listView.onRefreshComplete();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The request is found by name to see whether it asked for the first page.
            HttpRequest task = getTask(taskName);
            QuestionCardResponse response = WendaHelper.parseQuestionCard(message);
            List<NameValuePair> queries = task.params;
            for (NameValuePair np : queries) {
                // An empty offset parameter marks a first page. In that case the update time is
                // stamped, and the adapter and cache are cleared before the new rows go in.
                if (np.getName().equals(AnswerKey.KEY_OFFSET.getValue()) && TextUtils.isEmpty(np.getValue())){
                    ApiClient.setQuestionLastUpdateTime(System.currentTimeMillis());
                    adapter.clearQuestionInfos();
                    service.clear(2);
                }
            }
            // Rows are saved for every page, so once a first page has reset the cache, later pages
            // are added to it.
            service.save(response.getData().getAsk_list(), 2);
            adapter.addQuestionInfos(response.getData().getAsk_list());
        }
    }

    @Override
    public final void onTaskFailure(ErrorCode error) {
        // The dialog and the refresh indicator are closed on failure just as on success, so
        // neither stays open after an error.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        listView.onRefreshComplete();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
        }
    }


}
