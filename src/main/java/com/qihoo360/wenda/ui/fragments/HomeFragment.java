/*
 * Home screen: a header with two images and two ask buttons above a pull-to-refresh list of hot
 * questions. onResume rebuilds the list from the questions cached under key 1. If the last update
 * is over an hour old, it schedules a refresh 300 ms later. requestQuestions queues an
 * "ask/asklist" request using the fragment's offset. onTaskSuccess treats an empty offset as a
 * full refresh: it alternates the header's look, clears the list and cache, and stamps the update
 * time. It then appends and saves the page. From 30 items on, pull-up loading is replaced by a
 * footer button.
 */
package com.qihoo360.wenda.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.db.QuestionInfoService;
import com.qihoo360.wenda.db.UserInfoSerivice;
import com.qihoo360.wenda.model.QuestionInfo;
import com.qihoo360.wenda.response.QuestionCardResponse;
import com.qihoo360.wenda.ui.adapter.QuestionInfoAdapter;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.utils.AnswerKey;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends BasicFragment {

    //问题列表
    PullToRefreshListView listView;
    //主界面问答列表适配器
    QuestionInfoAdapter adapter;
    //问题数据库服务
    private QuestionInfoService questionService;
    //用户信息数据库服务
    UserInfoSerivice userService;
    //头部图片1
    private ImageView headerImage1;
    //头部图片2
    private ImageView headerImage2;
    //提问
    private Button askButton;
    //另一个提问按钮
    private Button motionButton;
    //当前头部显示状态
    private int mode = 0;
    //脚布局
    private View footerView;
    //游标
    String offset = "";
    //延时handler
    private Handler handler = new Handler();
    //按钮点击事件
    private View.OnClickListener clickListener = new HomeClickListener(this);
    //列表item点击事件
    private AdapterView.OnItemClickListener itemClickListener = new HomeItemClickListener(this);
    //下拉刷新事件
    private OnRefreshListener refreshListener = new HomePullListener(this);

    public HomeFragment() {
        new HomeFragmentHolder(this);
    }

    //请求问题列表
    static void requestQuestions(HomeFragment fragment, int flag) {
        String offset = fragment.offset;
        HttpRequest request = new HttpRequest(Objects.requireNonNull(new ClientOptions()));
        request.url = "ask/asklist";
        request.params = new ArrayList<>();
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_STATUS.getValue(), "[10,"));
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_ANSWER_CUT.getValue(), "[3,"));
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_FLAG.getValue(), String.valueOf(flag)));
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_OFFSET.getValue(), offset));
        request.params.add(new BasicNameValuePair(AnswerKey.KEY_LEN.getValue(), String.valueOf(10)));
        // The reply comes back through onTaskSuccess, which finds this request again with
        // getTask(taskKey).
        fragment.addTask(request);
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.lst_question);
        listView.setOnRefreshListener(refreshListener);
        View headerLayout = inflater.inflate(R.layout.home_header, null);
        // The footer is inflated here but attached to the list only in onTaskSuccess, once 30 or
        // more questions are shown.
        footerView = inflater.inflate(R.layout.home_footer, null);
        footerView.findViewById(R.id.btn_moreQuestion).setOnClickListener(clickListener);
        headerImage1 = (ImageView) headerLayout.findViewById(R.id.img_1);
        headerImage2 = (ImageView) headerLayout.findViewById(R.id.img_2);
        askButton = (Button) headerLayout.findViewById(R.id.btn_ask);
        motionButton = (Button) headerLayout.findViewById(R.id.btn_ask_motion);
        askButton.setOnClickListener(clickListener);
        motionButton.setOnClickListener(clickListener);
        adapter = new QuestionInfoAdapter(getActivity());
        listView.getRefreshableView().addHeaderView(headerLayout);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        questionService = new QuestionInfoService(getActivity());
        userService = new UserInfoSerivice(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before reading the cache keeps repeated resumes from duplicating rows.
        adapter.clearQuestionInfos();
        List<QuestionInfo> questionInfos = questionService.read(1);
        adapter.addQuestionInfos(questionInfos);


        long lastUpdateTime = ApiClient.getHotQuestionLastUpdateTime();
        // 3600000 ms is one hour. A stored time of 0 always exceeds it, so a refresh is scheduled.
        if ((System.currentTimeMillis() - lastUpdateTime) > 3600000) {
            handler.postDelayed(new HomeRefreshTask(this), 300);
        }
    }

    @Override
    public final void onTaskSuccess(String taskKey, String result) {
        listView.onRefreshComplete();

        HttpRequest request = getTask(taskKey);
        QuestionCardResponse response = WendaHelper.parseQuestionCard(result);

        // Only a request sent with an empty offset takes the refresh branch; load-more replies go
        // straight to the append below.
        for (NameValuePair item : request.params) {
            if (item.getName().equals(AnswerKey.KEY_OFFSET.getValue()) && TextUtils.isEmpty(item.getValue())) {
                // The header changes only when an earlier update exists, so the first ever load
                // keeps mode 0. After that, each refresh alternates between mode 0 and mode 1.
                if (ApiClient.getHotQuestionLastUpdateTime() != 0) {
                    if (mode == 0) {
                        mode = 1;
                        motionButton.setVisibility(View.VISIBLE);
                        askButton.setVisibility(View.GONE);
                        headerImage1.setVisibility(View.INVISIBLE);
                        headerImage2.setVisibility(View.VISIBLE);
                    } else {
                        mode = 0;
                        motionButton.setVisibility(View.GONE);
                        askButton.setVisibility(View.VISIBLE);
                        headerImage1.setVisibility(View.VISIBLE);
                        headerImage2.setVisibility(View.INVISIBLE);
                    }
                }
                // The old rows and the cache under key 1 are cleared before the new page is added,
                // and the update time is stamped now for the one-hour check in onResume.
                adapter.clearQuestionInfos();
                ApiClient.setHotQuestionLastUpdateTime(System.currentTimeMillis());
                questionService.clear(1);

            }
        }

        adapter.addQuestionInfos(response.getData().getAsk_list());
        questionService.save(response.getData().getAsk_list(), 1);
        // For example, three pages of 10 give 30, which is above 29: the footer is added and
        // pull-up is turned off. Below 30, the footer is removed and both pull directions are
        // allowed.
        if (adapter.getCount() > 29) {
            listView.getRefreshableView().addFooterView(footerView);
            adapter.notifyDataSetChanged();
            listView.setMode(Mode.PULL_FROM_START);
        } else {
            listView.getRefreshableView().removeFooterView(footerView);
            adapter.notifyDataSetChanged();
            listView.setMode(Mode.BOTH);
        }
    }

    @Override
    public final void onTaskFailure(ErrorCode error) {
        listView.onRefreshComplete();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error.message, Toast.LENGTH_SHORT).show();
        }
    }
}
