/*
 * Exercises MainActivity's home and waiting-question lists and its discover entry into the emotion
 * section under Robolectric, against a fresh StandInServer per test. Data is seeded directly on
 * the server with call and ask, which go through TestSupport.call rather than the app. The screen
 * is then built with main, which also runs the lists' delayed first refresh, and each fragment is
 * found by its type with fragment. Assertions check adapter counts, the intents the screens start
 * and what the local database holds.
 */
package com.qihoo360.wenda.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.db.QuestionInfoService;
import com.qihoo360.wenda.db.UserInfoSerivice;
import com.qihoo360.wenda.model.UserInfo;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.ui.activitys.AskActivity;
import com.qihoo360.wenda.ui.activitys.EmotionActivity;
import com.qihoo360.wenda.ui.activitys.SplashEmotionActivity;
import com.qihoo360.wenda.ui.utils.GlobalContext;
import com.qihoo360.wenda.ui.activitys.login.CustomAddAccountsForSsoActivity;
import com.qihoo360.wenda.ui.activitys.MainActivity;
import com.qihoo360.wenda.ui.activitys.QuestionDetailActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeListTest {
    /**
     * Started in start and stopped in stop, so each test gets its own instance.
     */
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // The database helper is static too, so the lists cached by an earlier test are dropped.
        new QuestionInfoService(RuntimeEnvironment.getApplication()).clear(1);
        // Both cached lists are cleared; list 1 is also read back by the home test below.
        new QuestionInfoService(RuntimeEnvironment.getApplication()).clear(2);
    }

    @After
    public void stop() {
        TestSupport.stopServer(server);
    }

    /** Sends one request straight to the stand-in and returns its ask_id (or the reply). */
    public static String call(StandInServer server, String path, String... kv) throws Exception {
        // When TestSupport.field finds no ask_id, the raw JSON is returned instead, so callers of
        // paths other than ask/add get the whole reply.
        String json = TestSupport.call(server, path, kv);
        String id = TestSupport.field(json, "ask_id");
        return id != null ? id : json;
    }

    /** A question by user 2001 with the given number of answers. */
    public static String ask(StandInServer server, String text, int answers) throws Exception {
        // The question always comes from 2001, and answer i comes from user 3001 + i, so every
        // answer has a different author; for example 3 answers come from 3001, 3002 and 3003.
        String id = call(server, "ask/add", "qid", "2001", "content", text);
        for (int i = 0; i < answers; i++) {
            call(server, "ask/answer", "qid", String.valueOf(3001 + i), "ask_id", id, "content", "回答" + i);
        }
        return id;
    }

    /** The main screen once its lists' delayed first refresh has started. */
    static MainActivity main() {
        // setup runs create, start and resume; idling the main looper for 300 ms then starts the
        // lists' delayed first refresh, whose network results still arrive later and need a wait.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Returns the first attached fragment of the given type, or null if there is none; the
        // unchecked cast is guarded by isInstance.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        return null;
    }

    @Test
    public void homeListsAnsweredOpenQuestionsNewestFirstPagesAndRefreshes() throws Exception {
        String last = null;
        // Twelve questions with 3 answers each, plus one with a single answer that the home list
        // must leave out; last keeps the newest id, which is expected at the top.
        for (int i = 0; i < 12; i++) last = ask(server, "问题" + i, 3);
        ask(server, "没人回答", 1);
        MainActivity main = main();
        HomeFragment home = fragment(main, HomeFragment.class);
        TestSupport.await(() -> home.adapter.getCount() > 0);
        assertEquals(10, home.adapter.getCount());
        assertEquals(last, home.adapter.getQuestionInfo(0).getAsk_info().getAsk_id());
        // The first page is also stored as list 1 in the local database, 10 rows.
        assertEquals(10, new QuestionInfoService(main).read(1).size());
        UserInfo asker = home.adapter.getQuestionInfo(1).getUser_info();
        // Row 1's asker gets image flag "0" and a missing avatar, and row 0's view, holding a 1x1
        // bitmap, is reused for row 1; the reused bitmap must be cleared, not shown for the wrong
        // user.
        asker.setImageFlag("0");
        asker.setImageUrl("/missing/avatar.png");
        View row = home.adapter.getView(0, null, null);
        ImageView avatar = (ImageView) row.findViewById(R.id.img_avatar);
        avatar.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        home.adapter.getView(1, row, null);
        assertNull("a row waiting for its avatar drops the recycled one", ((BitmapDrawable) avatar.getDrawable()).getBitmap());

        // A bottom refresh loads the next page: 2 more rows make 12, and the one-answer question
        // is still absent.
        home.listView.startBottomRefresh();
        TestSupport.await(() -> home.adapter.getCount() > 10);
        assertEquals(12, home.adapter.getCount());

        // A pull refresh after a new question reloads only the first page, so the count falls back
        // to 10 with the new question on top.
        String fresh = ask(server, "新问题", 3);
        home.listView.setRefreshing();
        TestSupport.await(() -> home.adapter.getCount() == 10);
        assertEquals(fresh, home.adapter.getQuestionInfo(0).getAsk_info().getAsk_id());
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.btn_ask_motion).getVisibility());
    }

    @Test
    public void rowsOpenDetailFooterShowsWaitingTabAndHeaderAsks() throws Exception {
        // Thirty questions fill exactly three pages; each round waits for page * 10 rows, for
        // example 30 on page 3.
        for (int i = 0; i < 30; i++) ask(server, "问题" + i, 3);
        MainActivity main = main();
        HomeFragment home = fragment(main, HomeFragment.class);
        for (int page = 1; page <= 3; page++) {
            final int rows = page * 10;
            if (page > 1) home.listView.startBottomRefresh();
            TestSupport.await(() -> home.adapter.getCount() == rows);
        }
        ListView list = home.listView.getRefreshableView();
        int headers = list.getHeaderViewsCount();
        // There is one footer; clicking position headers - 1, the last header, or headers + 30,
        // just past the 30 rows, must start nothing.
        assertEquals(1, list.getFooterViewsCount());
        list.performItemClick(null, headers - 1, 0);
        list.performItemClick(null, headers + 30, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // headers + 1 is data row 1, whose ask_id must travel in the detail intent.
        list.performItemClick(null, headers + 1, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(home.adapter.getQuestionInfo(1).getAsk_info().getAsk_id(), detail.getStringExtra("ask_id"));

        home.getView().findViewById(R.id.btn_ask).performClick();
        assertEquals(AskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // btn_moreQuestion switches the pager to item 1.
        main.findViewById(R.id.btn_moreQuestion).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void waitingTabListsChosenCategoryPagesAndKeepsIt() throws Exception {
        // One question in cid 1 and eleven in cid 4; the waiting list first shows 10 rows, topped
        // by the newest cid 4 question held in game.
        String other = call(server, "ask/add", "qid", "2001", "content", "电脑问题", "cid", "1");
        String game = null;
        for (int i = 0; i < 11; i++) game = call(server, "ask/add", "qid", "2001", "content", "游戏问题" + i, "cid", "4");
        MainActivity main = main();
        QuestionFragment waiting = fragment(main, QuestionFragment.class);
        TestSupport.await(() -> waiting.adapter.getCount() == 10);
        assertEquals(game, waiting.adapter.getQuestionInfo(0).getAsk_info().getAsk_id());

        // layout_cid opens categoryPopup; position 1 with id 1 picks cid 1, leaving only the other
        // question.
        waiting.getView().findViewById(R.id.layout_cid).performClick();
        assertTrue(waiting.categoryPopup.isShowing());
        ListView cids = (ListView) waiting.categoryPopup.getContentView().findViewById(R.id.listview_category);
        cids.performItemClick(null, 1, 1);
        TestSupport.await(() -> waiting.adapter.getCount() == 1);
        assertEquals(other, waiting.adapter.getQuestionInfo(0).getAsk_info().getAsk_id());

        // Position 4 picks cid 4: 10 rows, then a bottom refresh brings the eleventh.
        cids.performItemClick(null, 4, 4);
        TestSupport.await(() -> waiting.adapter.getCount() == 10);
        waiting.listView.startBottomRefresh();
        TestSupport.await(() -> waiting.adapter.getCount() == 11);
        waiting.listView.getRefreshableView().performItemClick(null, waiting.listView.getRefreshableView().getHeaderViewsCount(), 0);
        assertEquals(game, shadowOf(main).getNextStartedActivity().getStringExtra("ask_id"));

        // A fresh MainActivity shows the chosen category restored, with its name, cid 4 and all 11
        // rows, without any network wait.
        QuestionFragment again = fragment(main(), QuestionFragment.class);
        assertEquals("游戏", again.categoryNameView.getText().toString());
        assertEquals(4, again.cid);
        assertEquals(11, again.adapter.getCount());
        assertEquals(game, again.adapter.getQuestionInfo(0).getAsk_info().getAsk_id());
    }

    @Test
    public void discoverAndHeaderEnterEmotionSectionBySex() throws Exception {
        // Before this test logs anyone in, the discover entry on pager item 3 leads to the
        // add-account screen.
        MainActivity main = main();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        TestSupport.idle();
        View entry = main.findViewById(R.id.layout_1);
        entry.performClick();
        assertEquals(CustomAddAccountsForSsoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // 1001's sex is set to 2 on the server first; the app then logs in as 1001 and clears the
        // cached profile, so the new MainActivity must fetch the profile and see the sex.
        call(server, "user/setsex", "qid", "1001", "sex", "2");
        ApiClient.setQid("1001");
        WendaAccountModel me = new WendaAccountModel();
        me.setQid("1001");
        me.setImgFlag("1");
        GlobalContext.getConfig().onLogin(me);
        UserInfoSerivice users = new UserInfoSerivice(main);
        users.clear("1001");
        main = main();
        TestSupport.await(() -> users.read("1001", 1) != null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        TestSupport.idle();
        main.findViewById(R.id.layout_1).performClick();
        // With the sex known, the entry opens EmotionActivity directly.
        assertEquals(EmotionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        UserInfo info = users.read("1001", 1);
        // Saving sex 0 only in the local profile makes btn_ask_motion open SplashEmotionActivity;
        // the server still holds sex 2.
        info.setSex(0);
        users.save(info);
        main.findViewById(R.id.btn_ask_motion).performClick();
        assertEquals(SplashEmotionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
