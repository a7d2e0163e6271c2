/*
 * Shows one question, named by the "ask_id" extra, with its header, best answer and paged answers.
 * onCreate adds the header above the pull-to-refresh answer list and requests the first batch.
 * Each reply in onComponentRemoved refills the header fields and appends answers. It also sets
 * whether pulling from the end loads more, and loads the first question image. Errors in onResult
 * show the failure layout. Batches are requested 11 at a time, so a full reply signals that more
 * remain.
 */
package com.qihoo360.wenda.ui.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.common.DateTimeUtils;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.AnswerInfo;
import com.qihoo360.wenda.model.QuestionDetailData;
import com.qihoo360.wenda.ui.adapter.AnswerListAdapter;
import com.qihoo360.wenda.ui.interfaces.AbstractAppActivity;
import com.qihoo360.wenda.ui.libs.ExpandableTextView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo360.wenda.ui.utils.ListKey;

import org.apache.http.NameValuePair;

public class SearchQuestionDetailActivity extends AbstractAppActivity  {
    private Animation rotateAnimation;
    PullToRefreshListView answerListView;
    ImageView picImage;
    private TextView userNameText;
    private TextView dateText;
    private TextView answerCountText;
    private RelativeLayout loadingLayout;
    LinearLayout failLayout;
    ImageView loadingImage;
    AnswerListAdapter answerAdapter;
    /**
     * Passed with every request next to the numeric offset. The shown code never changes it from
     * empty.
     */
    String offset = "";
    private String askId;
    private QuestionDetailData questionDetail;
    private ExpandableTextView contentText;
    /**
     * Set on any request error.
     */
    boolean loadFailed = false;
    private OnRefreshListener refreshListener = new AnswerRefreshListener(this);
    private View.OnClickListener loadingClickListener = new SearchQuestionClickListener(this);

    /**
     * Builds the intent that opens this screen for the given question id, passed as the "ask_id"
     * extra.
     */
    static public Intent hasComponent(String askId) {
        Intent detail = new Intent(GlobalContext.getInstance(), SearchQuestionDetailActivity.class);
        detail.putExtra("ask_id", askId);
        return detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_question_detail);
        this.askId = getIntent().getStringExtra("ask_id");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("问题详情");
        actionBar.setDisplayHomeAsUpEnabled(true);

        answerListView = (PullToRefreshListView)findViewById(R.id.lst_othersAnswer);
        LayoutInflater inflater = LayoutInflater.from(activityContext);
        View headView = inflater.inflate(R.layout.search_question_header, null);
        contentText = (ExpandableTextView) headView.findViewById(R.id.custom_content);
        picImage = (ImageView) headView.findViewById(R.id.img_pic);
        userNameText = (TextView) headView.findViewById(R.id.txt_usrName);
        dateText = (TextView) headView.findViewById(R.id.txt_date);
        answerCountText = (TextView) headView.findViewById(R.id.txt_answerNum);
        answerListView.getRefreshableView().addHeaderView(headView);

        answerAdapter = new AnswerListAdapter(activityContext);
        answerListView.setAdapter(answerAdapter);
        answerListView.setOnRefreshListener(refreshListener);
        // The first batch is requested at offset 0 as soon as the list and adapter are ready.
        loadAnswers(0);

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_loading);
        failLayout = (LinearLayout) findViewById(R.id.layout_fail);
        loadingImage = (ImageView) findViewById(R.id.img_loading);
        loadingLayout.setOnClickListener(loadingClickListener);

        LinearInterpolator lin = new LinearInterpolator();
        // Turns two full rotations about the view center every 1200 ms. It repeats without end and
        // keeps a steady speed because of the linear interpolator.
        rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue=true;
        switch (item.getItemId()){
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
     * Lets code outside this class reach the private loadAnswers.
     */
    static void requestAnswers(SearchQuestionDetailActivity activity, int offset) {
        activity.loadAnswers(offset);
    }

    private void loadAnswers(int offset) {
        // Builds the answer request from the user id, question id, numeric offset, string offset
        // and a count of 11. It is queued only when the helper returns a request.
        HttpRequest request = WendaHelper.buildAskGetRequest(ApiClient.getQid(),
                this.askId, offset, this.offset,11);
        if (request != null) {
            addComponent(request);
        }

    }

    @Override
    public final void onComponentRemoved(String tag, String response) {
        if (activityContext != null) {
            loadingLayout.setVisibility(View.GONE);
            answerListView.onRefreshComplete();
            HttpRequest request = getComponent(tag);
            if (request != null && request.url.equals("ask/get")){
                questionDetail = WendaHelper.parseQuestionDetail(response).getData();
                for (NameValuePair pair : request.params) {
                    // An empty offset parameter on the request marks a first load. The adapter is
                    // then cleared and the best answer, if any, goes in first.
                    if (pair.getName().equals(ListKey.KEY_OFFSET.getValue())) {
                        if (TextUtils.isEmpty(pair.getValue())) {
                            answerAdapter.clearAnswers();
                            AnswerInfo best = this.questionDetail.getBest_answer();
                            if (best != null) {
                                answerAdapter.addAnswer(best);
                            }
                        }
                    }
                }
                QuestionDetailData data = this.questionDetail;
                contentText.setText(data.getAsk_info().getAsk_info().getContent());
                userNameText.setText(data.getAsk_info().getUser_info().getUserName());

                String timeString = data.getAsk_info().getAsk_info().getCreate_time();
                if (!TextUtils.isEmpty(timeString)) {
                    // create_time is in seconds and is scaled to milliseconds, so 60 becomes 60000
                    // before relative formatting.
                    long time = Long.valueOf(timeString)*1000L;
                    dateText.setText(DateTimeUtils.formatRelativeTime(time));
                }

                int answerCount = data.getAsk_info().getAsk_info().getAnswer_cnt();
                // Shows the count from the question data, which can differ from the number of
                // answers loaded so far.
                answerCountText.setText(answerCount + "人回答");

                int size = data.getAnswer_list().size();
                if (size > 0) {
                    // With more than 10 answers the last is dropped and pulling up loads more, so 11
                    // returned means 10 added. With 10 or fewer, paging stops.
                    if (size > 10) {
                        data.getAnswer_list().remove(size-1);
                        answerListView.setMode(Mode.PULL_FROM_END);
                    }
                    else {
                        answerListView.setMode(Mode.DISABLED);
                    }
                    answerAdapter.addAnswers(data.getAnswer_list());
                }
                else {
                    // An empty batch also stops further pulling.
                    answerListView.setMode(Mode.DISABLED);
                }

                // Only the first image is used, requested at 450 by 450. A bitmap that loadImage
                // returns directly is shown now; the request also carries AnswerImageLoadListener
                // as its callback.
                if(data.getAsk_info().getAsk_info().getImgs().size() != 0)
                {
                    String imageUrl = data.getAsk_info().getAsk_info().getImgs().get(0);
                    ImageLoadRequest imageRequest = new ImageLoadRequest(new ClientOptions());
                    imageRequest.url = imageUrl;
                    imageRequest.width = 450;
                    imageRequest.height = 450;
                    imageRequest.callback = new AnswerImageLoadListener(this);
                    Bitmap bitmap = GlobalContext.getSettings().loadImage(imageRequest);
                    if (bitmap != null) {
                        picImage.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    @Override
    public final void onResult(String tag, ErrorCode error) {
        loadFailed = true;
        loadingImage.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
        Toast.makeText(activityContext, error.message, Toast.LENGTH_SHORT).show();
        answerListView.onRefreshComplete();
    }
}
