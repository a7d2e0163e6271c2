/*
 * Pull-to-refresh list of hot emotion questions, cached through QuestionInfoService with the
 * argument 3. onResume shows the cached rows at once. When the last refresh is more than an hour
 * old, it resets paging and schedules a request after a short delay. Results arrive through
 * BasicFragment: a first-page response clears the list and the cache, and every ask/hotlist page
 * is shown and saved. The refresh and item-click listeners share page, lastAskId, adapter and
 * listView through package access.
 */
package com.qihoo360.wenda.ui.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionInfoService;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.ui.adapter.EmotionQuestionAdapter;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.RefreshMode;
import com.qihoo360.wenda.ui.utils.ListKey;

import java.util.List;

import org.apache.http.NameValuePair;

public class EmotionHotQuestionFragment extends BasicFragment {

    /**
     * Paging state shared with the listeners in this package; onResume resets both before an
     * automatic refresh.
     */
    int page = 0;
    String lastAskId = "";
    EmotionQuestionAdapter adapter;
    PullToRefreshListView listView;
    private QuestionInfoService questionService;
    private android.os.Handler handler = new Handler();
    private OnRefreshListener refreshListener = new EmotionHotQuestionRefreshListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new EmotionHotQuestionItemClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new PullToRefreshListView(getActivity());
        ((ListView) listView.getRefreshableView()).setDivider(this.getResources().getDrawable(android.R.color.transparent));
        ((ListView) listView.getRefreshableView()).setDividerHeight(0);
        ((ListView) listView.getRefreshableView()).setSelector(new StateListDrawable());
        listView.setMode(RefreshMode.BOTH);
        listView.setLoadingDrawable(this.getResources().getDrawable(R.drawable.progress_small_emotion));
        adapter = new EmotionQuestionAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);
        questionService = new QuestionInfoService(getActivity());
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<QuestionInfo> questionInfos = questionService.read(3);
        adapter.onRefresh();
        adapter.onDataLoaded(questionInfos);
        long lastUpdateTime = ApiClient.getEmotionHotQuestionLastUpdateTime();
        // 1000*60*60 is one hour in milliseconds; a last refresh 61 minutes ago triggers a new
        // load, one 59 minutes ago does not.
        if (System.currentTimeMillis() - lastUpdateTime > 1000 * 60 * 60) {
            lastAskId = "";
            page = 0;
            handler.postDelayed(new EmotionHotQuestionRetryRunnable(this), 400);
        }
    }

    @Override
    public final void onTaskSuccess(String requestTag, String result) {
        // Responses are skipped once the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            listView.onRefreshComplete();
            HttpRequest task = getTask(requestTag);
            if (task.url.equals("ask/hotlist")) {
                List<QuestionInfo> data1 = WendaHelper.parseEmotionQuestionList(result).getData().getAsk_list();
                // More than ten items keeps pull-up loading enabled and drops the last item. For
                // example, 11 parsed items show 10, while 8 show all 8 and allow pull-down only.
                if (data1.size() > 10) {
                    listView.setMode(RefreshMode.BOTH);
                    data1.remove(data1.size() - 1);
                } else {
                    listView.setMode(RefreshMode.PULL_FROM_START);
                }
                for (NameValuePair valuePair : task.params) {
                    // An empty offset parameter marks a first-page request: the old rows and
                    // cached rows are cleared and the update time is stamped before the new page
                    // is added.
                    if (valuePair.getName().equals(ListKey.KEY_OFFSET.getValue())
                            && TextUtils.isEmpty(valuePair.getValue())) {
                        adapter.onRefresh();
                        ApiClient.setEmotionHotQuestionLastUpdateTime(System.currentTimeMillis());
                        questionService.clear(3);
                    }
                }
                adapter.onDataLoaded(data1);
                // Every page is saved here, so the cache grows with load-more pages until the next
                // first-page response clears it.
                questionService.save(data1, 3);
            }
        }
    }

    @Override
    public final void onTaskFailure(ErrorCode error) {
        listView.onRefreshComplete();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
