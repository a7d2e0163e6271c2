/*
 * Covers the user's record screens against a local server. Questions and answers are seeded by
 * direct HTTP calls made as various users, and two cached rows are saved through QuestionService.
 * The record activity's two list fragments are then read row by row and tapped. Further tests
 * cover the user centre falling back to a cached profile and retrying, the main popup before and
 * after login, and the settings screen's version check, download, push toggle and logout. @Before
 * starts the server and sets qid 1001 for every test, and @After stops the server.
 */
package com.qihoo360.wenda.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.speechrecognition.WendaHelper;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionService;
import com.qihoo360.wenda.db.UserInfoSerivice;
import com.qihoo360.wenda.model.Question;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.service.PushService;
import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My questions and answers, the user centre, the main popup and the settings screen, against the stand-in. */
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
        String json = TestSupport.call(server, path, params);
        String value = TestSupport.field(json, key);
        // If field finds nothing for key, the whole reply is returned. call("", ...) relies on
        // this to take chosebestans' full reply.
        return value != null ? value : json;
    }

    /**
     * The adapter count includes the list's header and footer views, so both are subtracted and
     * row indexes are offset by the header count. For example, one header, two data rows and one
     * footer give a count of 4, an array of 2, and views at positions 1 and 2. Each entry reads
     * status, a space, then title.
     */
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
        // The position is passed as the item id too, so a listener reading either gets the same
        // number.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void myQuestionsAndAnswersListStatesAndOpenDetails() throws Exception {
        // Seeds one question of 1001 that gets solved, one in cid 133 that stays open, an answer
        // by 1001 adopted on 1002's question, and an answer by 1001 still pending on 1003's
        // question.
        String solved = call("ask_id", "ask/add", "qid", "1001", "content", "为什么天空是蓝色的呢");
        String emotion = call("ask_id", "ask/add", "qid", "1001", "content", "失恋了怎么走出来呢", "cid", "133");
        // The inner call runs first and supplies the ans_id. The "" key makes chosebestans return
        // its whole reply, which is discarded.
        call("", "ask/chosebestans", "qid", "1001", "ans_id",
                call("ans_id", "ask/answer", "qid", "1002", "ask_id", solved, "content", "因为瑞利散射"));
        String other = call("ask_id", "ask/add", "qid", "1002", "content", "手机电池不耐用怎么办");
        call("", "ask/chosebestans", "qid", "1002", "ans_id",
                call("ans_id", "ask/answer", "qid", "1001", "ask_id", other, "content", "换块新电池吧"));
        call("ans_id", "ask/answer", "qid", "1001", "ask_id",
                call("ask_id", "ask/add", "qid", "1003", "content", "周末去哪里玩比较好"), "content", "去爬山");
        // Cached rows show first; the server has no review, so those two states come from the cache.
        Question rejected = new Question();
        // Status 2 and 3 rows saved as SOURCE_LIST are later shown as 未通过 and 已删除.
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
        new QuestionService(RuntimeEnvironment.getApplication())
                .save(Arrays.asList(rejected, deleted), Question.SOURCE_LIST);

        QuestionRecordActivity record = Robolectric.buildActivity(QuestionRecordActivity.class,
                QuestionRecordActivity.newIntent()).setup().get();
        PullToRefreshListView asks = (PullToRefreshListView) record.askListFragment.getView()
                .findViewById(R.id.pull_to_refresh_listview);
        // Before the server list arrives only the cached rows appear. Tapping the deleted one
        // gives a toast instead of opening a detail screen.
        assertEquals("[未通过 未过审的提问, 已删除 删掉的提问]", Arrays.toString(rows(asks)));
        tap(asks, 1);
        assertEquals("提问已被删除或未通过审核", ShadowToast.getTextOfLatestToast());
        // Advancing the main looper 300 ms lets delayed work run. The server list then replaces
        // the cached rows, with the newer cid 133 question first under a [情感] prefix, and tapping
        // it starts EmotionDetailActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TestSupport.await(() -> rows(asks)[0].contains("失恋"));
        assertEquals("[未解决 [情感]失恋了怎么走出来呢, 已解决 为什么天空是蓝色的呢]", Arrays.toString(rows(asks)));
        tap(asks, 0);
        assertEquals(EmotionDetailActivity.class.getName(),
                shadowOf(record).getNextStartedActivity().getComponent().getClassName());

        // btn_answer puts answerListFragment into layout_item, and 200 ms of looper time lets its
        // list load. The pending answer shows 待评价 and the adopted one 最佳答案, the newer first.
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

    @Test
    public void userCenterShowsCachedProfileThenRetriesAfterFailure() throws Exception {
        UserInfo cached = new UserInfo();
        cached.setQid("1001");
        cached.setUserName("缓存的名字");
        cached.setImageFlag("1");
        new UserInfoSerivice(RuntimeEnvironment.getApplication()).save(cached);
        System.setProperty("wenda.server", "http://127.0.0.1:1");

        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class,
                UserCenterActivity.hasComponent("1001")).setup().get();
        assertEquals("缓存的名字", ((TextView) center.findViewById(R.id.txt_userName)).getText().toString());
        TestSupport.await(() -> center.failLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, center.failLayout.getVisibility());

        // Restores the server url and seeds one adopted answer by 1001. Tapping layout_loading
        // then retries the load.
        System.setProperty("wenda.server", server.url());
        String ask = call("ask_id", "ask/add", "qid", "1002", "content", "手机电池不耐用怎么办");
        call("", "ask/chosebestans", "qid", "1002", "ans_id",
                call("ans_id", "ask/answer", "qid", "1001", "ask_id", ask, "content", "换块新电池吧"));
        center.findViewById(R.id.layout_loading).performClick();
        ListView best = (ListView) center.findViewById(R.id.list_question);
        TestSupport.await(() -> best.getAdapter().getCount() == 1);
        // One answer, adopted once, gives 100%. The name now comes from the server as 用户1001
        // instead of the cached one.
        assertEquals("用户1001 1 100%", ((TextView) center.findViewById(R.id.txt_userName)).getText() + " "
                + ((TextView) center.findViewById(R.id.txt_answerNum)).getText() + " "
                + ((TextView) center.findViewById(R.id.txt_adoption)).getText());
        View row = best.getAdapter().getView(0, null, best);
        assertEquals("换块新电池吧", ((TextView) row.findViewById(R.id.txt_answer)).getText().toString());
        best.performItemClick(row, 0, 0);
        assertEquals(ask, shadowOf(center).getNextStartedActivity().getStringExtra("ask_id"));
    }

    /** Logs 1001 in as the account chooser's result does. */
    private static void logIn() {
        WendaAccountModel account = new WendaAccountModel();
        account.setQid("1001");
        account.setAccount("user1001");
        account.setImgFlag("1");
        account.setQ("q1001");
        account.setT("t1001");
        ApiClient.setQid("1001");
        GlobalContext.getConfig().onLogin(account);
    }

    @Test
    public void mainPopupShowsLoginOrProfileAndOpensTheScreens() {
        // With an empty qid the popup shows the login prompt, and its profile entry opens a class
        // from the login package.
        ApiClient.setQid("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View popup = main.popupWindow.getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.txt_login).getVisibility());
        popup.findViewById(R.id.layout_personInfo).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().contains(".login."));

        logIn();
        // A new MainActivity is built after logIn so its popup starts logged in. Lv.1 appears only
        // once the level has loaded, hence the wait.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View menu = main.popupWindow.getContentView();
        TestSupport.await(() -> "Lv.1".equals(((TextView) menu.findViewById(R.id.txt_level)).getText().toString()));
        assertEquals("用户1001", ((TextView) menu.findViewById(R.id.txt_userName)).getText().toString());
        String[] opened = new String[3];
        int[] entries = {R.id.layout_personInfo, R.id.layout_myAnswer, R.id.layout_systemSetting};
        // Each launch is read right after its click because getNextStartedActivity removes it,
        // keeping the three entries in order.
        for (int i = 0; i < 3; i++) {
            menu.findViewById(entries[i]).performClick();
            opened[i] = shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
        }
        assertEquals("[.ui.activitys.UserCenterActivity, .ui.activitys.QuestionRecordActivity, "
                + ".ui.activitys.SystemSettingActivity]", Arrays.toString(opened));
    }

    @Test
    public void settingsCheckVersionTogglePushAndLogOut() throws Exception {
        logIn();
        // Push is switched on and external storage mounted before the screen is built. The
        // download later writes apkFile, whose length of 3 matches the three bytes offered.
        ApiClient.setPullSwitch(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class,
                SystemSettingActivity.newIntent()).setup().get();
        assertEquals(WendaHelper.getVersionName(settings),
                ((TextView) settings.findViewById(R.id.txt_currentVersion)).getText().toString());

        settings.findViewById(R.id.layout_checkNewVersion).performClick();
        TestSupport.await(() -> "您已经使用最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("您已经使用最新版本", ShadowToast.getTextOfLatestToast());
        // A version code one above the installed one makes an update available. The change log's
        // ||| separator is shown as a line break.
        server.wenda.offerUpdate(WendaHelper.getVersionCode(settings) + 1, false, "修复问题|||新功能", new byte[] {1, 2, 3});
        settings.findViewById(R.id.layout_checkNewVersion).performClick();
        TestSupport.await(() -> settings.updateDialog.isShowing());
        assertEquals("修复问题\n新功能",
                ((TextView) settings.updateDialog.findViewById(R.id.txt_changeLog)).getText().toString());
        settings.updateDialog.findViewById(R.id.btn_updateSure).performClick();
        // peekNextStartedActivity leaves the intent in place, so the ACTION_VIEW check below still
        // finds it.
        TestSupport.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(3, settings.apkFile.length());
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        // Each tap on layout_pull flips the ApiClient switch: true to false, then back to true.
        settings.findViewById(R.id.layout_pull).performClick();
        assertEquals(false, ApiClient.isPullSwitchOn());
        settings.findViewById(R.id.layout_pull).performClick();
        assertEquals(true, ApiClient.isPullSwitchOn());

        settings.findViewById(R.id.layout_loginOut).performClick();
        assertTrue(settings.logoutDialog.isShowing());
        // Logout takes effect only after the dialog's confirm button. It empties the qid, clears
        // the config's login, stops PushService and shows the login row again.
        settings.logoutDialog.findViewById(R.id.btn_sure).performClick();
        assertEquals("", ApiClient.getQid());
        assertFalse(GlobalContext.getConfig().isLoggedIn());
        assertEquals(PushService.class.getName(),
                shadowOf(settings.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_loginIn).getVisibility());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.popupWindow.getContentView().findViewById(R.id.txt_login).getVisibility());
    }
}
