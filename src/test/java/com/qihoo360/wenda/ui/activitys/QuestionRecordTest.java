package com.qihoo360.wenda.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionService;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My questions and answers, the user centre and the settings screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRecordTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        ApiClient.setQid("1001");
    }

    @After
    public void stop() {
        TestSupport.stopServer(server);
    }

    /** Calls the stand-in directly as another client would and returns the id named by key. */
    private String call(String key, String path, String... params) throws IOException {
        StringBuilder url = new StringBuilder(server.url()).append('/').append(path).append('?');
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        }
        String json = new Scanner(new URL(url.toString()).openStream(), "UTF-8").useDelimiter("\\A").next();
        Matcher m = Pattern.compile("\"" + key + "\":\"(\\d+)\"").matcher(json);
        return m.find() ? m.group(1) : json;
    }

    private static String[] rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        String[] rows = new String[adapter.getCount() - list.getRefreshableView().getHeaderViewsCount()
                - list.getRefreshableView().getFooterViewsCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = adapter.getView(i + list.getRefreshableView().getHeaderViewsCount(), null, list);
            rows[i] = ((TextView) row.findViewById(R.id.txt_status)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txt_title)).getText();
        }
        return rows;
    }

    private static void tap(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        int position = row + view.getHeaderViewsCount();
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void myQuestionsAndAnswersListStatesAndOpenDetails() throws Exception {
        String solved = call("ask_id", "ask/add", "qid", "1001", "content", "为什么天空是蓝色的呢");
        String emotion = call("ask_id", "ask/add", "qid", "1001", "content", "失恋了怎么走出来呢", "cid", "133");
        call("", "ask/chosebestans", "qid", "1001", "ans_id",
                call("ans_id", "ask/answer", "qid", "1002", "ask_id", solved, "content", "因为瑞利散射"));
        String other = call("ask_id", "ask/add", "qid", "1002", "content", "手机电池不耐用怎么办");
        call("", "ask/chosebestans", "qid", "1002", "ans_id",
                call("ans_id", "ask/answer", "qid", "1001", "ask_id", other, "content", "换块新电池吧"));
        call("ans_id", "ask/answer", "qid", "1001", "ask_id",
                call("ask_id", "ask/add", "qid", "1003", "content", "周末去哪里玩比较好"), "content", "去爬山");
        // Cached rows show first; the server has no review, so those two states come from the cache.
        Question rejected = new Question();
        rejected.setQid("1001");
        rejected.setAsk_id("1");
        rejected.setStatus("2");
        rejected.setTitle("未过审的提问");
        rejected.setCreate_time("1400000000");
        Question deleted = new Question();
        deleted.setQid("1001");
        deleted.setAsk_id("2");
        deleted.setStatus("3");
        deleted.setTitle("删掉的提问");
        deleted.setCreate_time("1400000000");
        new QuestionService(org.robolectric.RuntimeEnvironment.getApplication())
                .save(Arrays.asList(rejected, deleted), Question.SOURCE_LIST);

        QuestionRecordActivity record = Robolectric.buildActivity(QuestionRecordActivity.class,
                QuestionRecordActivity.newIntent()).setup().get();
        PullToRefreshListView asks = (PullToRefreshListView) record.askListFragment.getView()
                .findViewById(R.id.pull_to_refresh_listview);
        assertEquals("[未通过 未过审的提问, 已删除 删掉的提问]", Arrays.toString(rows(asks)));
        tap(asks, 1);
        assertEquals("提问已被删除或未通过审核", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.await(() -> rows(asks)[0].contains("失恋"));
        assertEquals("[未解决 [情感]失恋了怎么走出来呢, 已解决 为什么天空是蓝色的呢]", Arrays.toString(rows(asks)));
        tap(asks, 0);
        assertEquals(EmotionDetailActivity.class.getName(),
                shadowOf(record).getNextStartedActivity().getComponent().getClassName());

        record.findViewById(R.id.btn_answer).performClick();
        TestSupport.idle();
        Fragment shown = record.getSupportFragmentManager().findFragmentById(R.id.layout_item);
        assertEquals(record.answerListFragment, shown);
        PullToRefreshListView answers = (PullToRefreshListView) shown.getView()
                .findViewById(R.id.pull_to_refresh_listview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TestSupport.await(() -> rows(answers).length == 2);
        assertEquals("[待评价 周末去哪里玩比较好, 最佳答案 手机电池不耐用怎么办]", Arrays.toString(rows(answers)));
        tap(answers, 1);
        assertEquals(other, shadowOf(record).getNextStartedActivity().getStringExtra("ask_id"));
    }
}
