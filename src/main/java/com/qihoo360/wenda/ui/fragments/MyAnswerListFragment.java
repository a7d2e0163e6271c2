/*
 * Lists the questions the user has answered, showing the cached copy first and then updating it
 * from the server. onCreateView reads the cached rows for the current qid into the adapter and,
 * the first time this instance builds its view, posts a refresh task. Results arrive in
 * onTaskSuccess, which drops the extra look-ahead row, sets the pull modes and, for a first-page
 * request, replaces both the adapter contents and the cache. A failure ends the refresh indicator
 * and shows the error message.
 */
package com.qihoo360.wenda.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionAndAnswerInfoService;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;
import com.qihoo360.wenda.ui.adapter.MyQuestionAnswerAdapter;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.utils.ListKey;
import com.qihoo.speechrecognition.WendaHelper;

import java.util.List;

import org.apache.http.NameValuePair;

public class MyAnswerListFragment extends BasicFragment {

    PullToRefreshListView listView;
    MyQuestionAnswerAdapter adapter;
    int offset = 0;
    String lastRank = "";
    private Handler handler = new Handler();
    /**
     * The constructor sets this and the first onCreateView clears it. As a result the delayed
     * refresh is posted only once per fragment instance, even if the view is built again.
     */
    private boolean firstLoad = false;
    private QuestionAndAnswerInfoService service;
    private String userToken;

    public MyAnswerListFragment() {
        firstLoad = true;
    }

    private OnRefreshListener refreshListener = new MyAnswerPullListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new MyAnswerItemClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_quesion_answer_fragment, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
        adapter = new MyQuestionAnswerAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        service = new QuestionAndAnswerInfoService(getActivity());
        userToken = ApiClient.getQid();
        List<QuestionAndAnswerInfo> questionAndAnswerInfos = service.read(userToken);
        adapter.addItems(questionAndAnswerInfos);

        if (firstLoad) {
            firstLoad = false;
            // Posting with a 200 ms delay, rather than running the task at once, makes it run
            // after onCreateView has returned.
            handler.postDelayed(new MyAnswerRefreshTask(this), 200);
        }
        return view;
    }

    @Override
    public final void onTaskSuccess(String taskName, String message) {
        if (getActivity() != null) {
            listView.onRefreshComplete();
            // The finished request is looked up by name so that its parameters can tell a first
            // page from a later one.
            HttpRequest r = getTask(taskName);
            List<QuestionAndAnswerInfo> questionList = WendaHelper.parseAnswerList(message).getData().getAsk_list();
            // a 21st item means another page can be loaded
            if (questionList.size() == 21) {
                // Example: with 21 rows back, 20 are shown and pulling from the end is enabled.
                // With 20 or fewer, only pull-from-start is allowed.
                listView.setMode(Mode.BOTH);
                questionList.remove(questionList.size() - 1);
            } else {
                listView.setMode(Mode.PULL_FROM_START);
            }
            for (NameValuePair np : r.params) {
                // An offset parameter with an empty value marks a first-page load. Only then are
                // the adapter and the stored rows replaced, so the cache holds only the newest
                // first page.
                if (np.getName().equals(ListKey.KEY_OFFSET.getValue()) && TextUtils.isEmpty(np.getValue())) {
                    adapter.clearItems();
                    service.clear(ApiClient.getQid());
                    // The saved list has already lost its look-ahead row, so at most 20 rows are
                    // stored.
                    service.save(questionList, userToken);
                }
            }
            // Rows are appended after any clearing above, so a first page replaces the list and
            // later pages extend it.
            adapter.addItems(questionList);
        }
    }

    @Override
    public final void onTaskFailure(ErrorCode errorCode) {
        listView.onRefreshComplete();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), errorCode.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
