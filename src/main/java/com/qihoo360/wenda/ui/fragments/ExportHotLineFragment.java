/*
 * Shows a specialist's profile (avatar, name and description) above a pull-to-refresh list of that
 * specialist's answers. onCreateView first draws from cached data: the specialist JSON kept by
 * ApiClient and the answers stored in QuestionAndAnswerInfoService under the specialist's qid.
 * When no answers are cached, it queues an answer-list request. onActivityCreated always queues a
 * "user/specialist" request. onTaskSuccess tells the two replies apart by request url: it caches
 * and redraws the profile, or it saves and shows a page of answers. The listener objects get this
 * fragment so they can reach its package-visible fields (listView, adapter, offset, cursor, qid).
 */
package com.qihoo360.wenda.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.ErrorCode;
import com.qihoo360.wenda.client.HttpRequest;
import com.qihoo360.wenda.client.ImageLoadRequest;
import com.qihoo360.wenda.db.QuestionAndAnswerInfoService;
import com.qihoo360.wenda.model.QuestionAndAnswerInfo;
import com.qihoo360.wenda.model.AnswerListResponse;
import com.qihoo360.wenda.response.SpecialistResponse;
import com.qihoo360.wenda.ui.adapter.BaseListAdapter;
import com.qihoo360.wenda.ui.adapter.ExpertAnswerAdapter;
import com.qihoo360.wenda.ui.libs.CircleImageView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.utils.DetailKey;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;

public class ExportHotLineFragment extends BasicFragment {

    /**
     * Local store of answers keyed by specialist qid; it is created in onCreateView before any
     * read or save.
     */
    private QuestionAndAnswerInfoService questionService;

    /**
     * Each listener is built with this fragment so it can drive the list and the paging fields
     * directly.
     */
    private OnRefreshListener refreshListener = new ExportHotLinePullListener(this);

    private View.OnClickListener clickListener = new ExportHotLineClickListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new ExportHotLineItemClickListener(this);

    PullToRefreshListView listView;

    CircleImageView avatarView;

    private TextView userNameView;

    private TextView descView;

    private Button askExpertButton;

    BaseListAdapter<QuestionAndAnswerInfo> adapter;

    /**
     * Paging state for answer-list requests; onCreateView resets it to 0 before asking for the
     * first page.
     */
    int offset = 0;

    /**
     * Paging cursor sent with answer-list requests; an empty value asks for the first page.
     */
    String cursor = "0";

    public static int DEFAULT_PAGE = 1;

    /**
     * Specialist id taken from the specialist response; it is the key for cached answers and a
     * request parameter.
     */
    String qid;


    /** Used when the fragment manager re-creates the page. */
    public ExportHotLineFragment() {
    }

    /**
     * Lets a caller supply the list adapter; without one, onCreateView creates an
     * ExpertAnswerAdapter.
     */
    public ExportHotLineFragment(BaseListAdapter<QuestionAndAnswerInfo> adapter) {
        this.adapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.export_hot_line_fragment, container, false);
        if (adapter == null) adapter = new ExpertAnswerAdapter(getActivity());
        avatarView = (CircleImageView) view.findViewById(R.id.img_avatar);
        userNameView = (TextView) view.findViewById(R.id.txt_usrName);
        descView = (TextView) view.findViewById(R.id.txt_desc);

        askExpertButton = (Button) view.findViewById(R.id.btn_ask_expert);
        askExpertButton.setOnClickListener(clickListener);

        listView = (PullToRefreshListView) view.findViewById(R.id.list_question);
        listView.setLoadingDrawable(getResources().getDrawable(R.drawable.progress_small_emotion));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnItemClickListener(itemClickListener);

        // Raw specialist JSON saved by onTaskSuccess. When it is empty, the whole cached-profile
        // block is skipped, and the header stays blank until the "user/specialist" reply arrives.
        String result = ApiClient.getExportHotLine();

        questionService = new QuestionAndAnswerInfoService(getActivity());

        if (!TextUtils.isEmpty(result)) {
            SpecialistResponse response = WendaHelper.parseSpecialist(result);
            ClientOptions options = new ClientOptions();
            // Avatar request at 250 by 250. A bitmap returned directly is shown at once, and a
            // null result leaves the avatar unchanged here.
            ImageLoadRequest request = new ImageLoadRequest(Objects.requireNonNull(options));
            request.url = response.getData().getImageUrl();
            request.height = 250;
            request.width = 250;

            request.callback = new ExportHotLineImageCallback(this);

            Bitmap bitmap = GlobalContext.getSettings().loadImage(request);

            if (bitmap != null) {
                avatarView.setImageBitmap(bitmap);
            }


            userNameView.setText(response.getData().getUserName());
            descView.setText(response.getData().getDesc());

            qid = String.valueOf(response.getData().getQid());

            List<QuestionAndAnswerInfo> infos = questionService.read(qid);
            adapter.onDataLoaded(infos);

            // Fewer than 10 cached answers means there is no further page to load, so only
            // pull-down refresh is allowed.
            if (infos.size() < 10) {
                listView.setMode(Mode.PULL_FROM_START);
            }

            // Nothing cached yet: ask for the first page with an empty cursor and offset 0. The
            // final argument 11 pairs with onTaskSuccess, which treats more than 10 returned items
            // as a sign of another page.
            if (infos.size() == 0) {
                cursor = "";
                offset = 0;
                HttpRequest httpRequest = WendaHelper.buildUserAnswerListWithMeRequest(qid, ApiClient.getQid(), offset, cursor, 11);

                if (httpRequest != null) {
                    addTask(httpRequest);
                }

                // The delayed refresh is scheduled only when a network connection is present.
                if (WendaHelper.isNetworkConnected(getActivity())) {
                    listView.postDelayed(new ExportHotLineRefreshTask(this), 300);
                }


            }
        }


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Always asks for fresh specialist data with no parameters; onTaskSuccess recognises the
        // reply by this exact url.
        ClientOptions options = new ClientOptions();
        HttpRequest request = new HttpRequest(Objects.requireNonNull(options));
        request.url = "user/specialist";
        request.params = new ArrayList<>();
        if (request != null) {
            addTask(request);
        }
    }


    @Override
    public final void onTaskSuccess(String taskKey, String result) {
        // Views are touched only while the fragment is attached; a reply that arrives after
        // detaching is dropped.
        if (getActivity() != null) {
            listView.onRefreshComplete();
            HttpRequest request = getTask(taskKey);
            if (request != null && request.url.equals("user/specialist")) {
                // Caching the raw JSON lets the next onCreateView draw the profile before the
                // network replies.
                ApiClient.setExportHotLine(result);
                SpecialistResponse response = WendaHelper.parseSpecialist(result);
                ClientOptions options = new ClientOptions();
                ImageLoadRequest httpRequest = new ImageLoadRequest(Objects.requireNonNull(options));
                httpRequest.url = response.getData().getImageUrl();
                httpRequest.height = 250;
                httpRequest.width = 250;

                httpRequest.callback = new ExportHotLineImageCallback2(this);

                Bitmap bitmap = GlobalContext.getSettings().loadImage(httpRequest);

                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);

                }
                userNameView.setText(response.getData().getUserName());
                descView.setText(response.getData().getDesc());
                // With nothing shown yet (no cached specialist), the expert's answers are loaded now.
                qid = String.valueOf(response.getData().getQid());
                if (adapter.getCount() == 0) listView.setRefreshing();
            }

            if (request != null && request.url.equals("user/answerlist")) {
                // The qid is read from the request's own parameters rather than the field; if
                // several qid pairs exist, the last one wins.
                String qid = null;
                AnswerListResponse response = WendaHelper.parseAnswerList(result);
                List<NameValuePair> nameValuePairs = request.params;
                for (NameValuePair item : nameValuePairs) {
                    qid = item.getName().equals(DetailKey.KEY_QID.getValue()) ? item.getValue() : qid;
                }

                List<QuestionAndAnswerInfo> infos = response.getData().getAsk_list();
                // One item more than a page signals another page. For example, 11 items: the 11th
                // is dropped and pull-up loading is enabled. With 10 or fewer items, only
                // pull-down stays.
                if (infos.size() > 10) {
                    infos.remove(infos.size() - 1);
                    listView.setMode(Mode.BOTH);
                } else {
                    listView.setMode(Mode.PULL_FROM_START);
                }

                // An empty offset marks a first-page load. The adapter and the cached rows for
                // this qid are cleared, so the new page replaces the old one instead of being
                // appended.
                for (NameValuePair item : nameValuePairs) {
                    if (item.getName().equals(DetailKey.KEY_OFFSET.getValue()) && TextUtils.isEmpty(item.getValue())) {
                        adapter.onRefresh();
                        if (!TextUtils.isEmpty(qid)) {
                            questionService.clear(qid);
                        }
                    }
                }

                // The page is saved under the request's qid before it is shown, so the next
                // onCreateView can show it from cache.
                questionService.save(infos, qid);
                adapter.onDataLoaded(infos);
            }
        }

    }

    @Override
    public final void onTaskFailure(ErrorCode error) {
        // The refresh indicator is stopped even when detached; the toast appears only while an
        // activity exists.
        listView.onRefreshComplete();
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}
