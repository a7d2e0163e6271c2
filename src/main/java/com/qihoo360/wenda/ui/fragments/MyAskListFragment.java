/*
 * Lists the user's own questions, showing cached rows first and server results after them.
 * onCreateView loads the stored list for the current qid into the adapter and, the first time this
 * instance builds its view, posts a refresh task 300 ms later. onTaskSuccess decodes the response
 * into questions, drops the look-ahead row and picks the pull modes. When the request was a first
 * page, it also resets the adapter and rewrites the cache before adding the rows. A failure stops
 * the refresh indicator and shows the error text.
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
import com.qihoo360.wenda.db.QuestionService;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.MyQuestionListResponse;
import com.qihoo360.wenda.response.WendaResponse;
import com.qihoo360.wenda.ui.adapter.QuestionAdapter;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.utils.ListKey;

import java.util.List;

import org.apache.http.NameValuePair;

public class MyAskListFragment extends BasicFragment {

    PullToRefreshListView listView;
    QuestionAdapter adapter;
    int offset = 0;
    String lastRank = "";
    private Handler handler = new Handler();
    /**
     * The constructor sets this and the first onCreateView clears it. Later rebuilds of the same
     * instance's view show the cache without posting another refresh.
     */
    private boolean firstLoad = false;
    private QuestionService service;

    public MyAskListFragment() {
        firstLoad = true;
    }

    private OnRefreshListener refreshListener = new MyAskRefreshListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new MyAskItemClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_quesion_answer_fragment, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_listview);
        adapter = new QuestionAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        service = new QuestionService(getActivity());
        // Cached rows are read for the current qid under the list source and shown before any
        // network result arrives.
        List<Question> questions = service.read(ApiClient.getQid(), Question.SOURCE_LIST);
        adapter.onDataLoaded(questions);

        if (firstLoad) {
            firstLoad = false;
            handler.postDelayed(new MyAskRefreshTask(this), 300);
        }
        return view;
    }

    @Override
    public final void onTaskSuccess(String taskName, String message) {
        if (getActivity() != null) {
            listView.onRefreshComplete();
            HttpRequest r = getTask(taskName);
            // The message is decoded as a MyQuestionListResponse, and the ask list inside it is
            // used directly and trimmed below.
            List<Question> questionList = WendaResponse.deserialize(message, MyQuestionListResponse.class).getData()
                    .getAsk_list();
            // a 21st item means another page can be loaded
            if (questionList.size() == 21) {
                // With 21 rows, the 21st is dropped and both pull directions are enabled. With 15
                // rows, for example, nothing is dropped and only pull-from-start is left.
                questionList.remove(questionList.size() - 1);
                listView.setMode(Mode.BOTH);
            } else {
                listView.setMode(Mode.PULL_FROM_START);
            }
            for (NameValuePair np : r.params) {
                // An empty offset value identifies a first-page request. That is the only case
                // that resets the adapter and replaces the stored list.
                if (np.getName().equals(ListKey.KEY_OFFSET.getValue()) && TextUtils.isEmpty(np.getValue())) {
                    adapter.onRefresh();
                    // Clearing before saving keeps only this first page's rows in the cache,
                    // because later pages are never stored.
                    service.clear(Question.SOURCE_LIST);
                    service.save(questionList, Question.SOURCE_LIST);
                }
            }
            // Rows are added after the optional reset, so a first page replaces the list and later
            // pages append to it.
            adapter.onDataLoaded(questionList);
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
