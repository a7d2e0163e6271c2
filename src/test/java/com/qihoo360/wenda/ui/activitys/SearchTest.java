/*
 * Drives SearchActivity end to end against the server started by TestSupport. Questions are seeded
 * through HomeListTest.ask, and the activity is built fresh with open(). search() types a word,
 * presses send and waits for the first page. Each test follows a separate path: paging and
 * highlighting of results, the search history list, and the ask guide together with the read-only
 * detail screen. A new server is started before every test and stopped after it, so seeded
 * questions never carry over from one test to the next.
 */
package com.qihoo360.wenda.ui.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.TestSupport;
import com.qihoo360.wenda.ui.fragments.HomeListTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stop() {
        TestSupport.stopServer(server);
    }

    private static SearchActivity open() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are ready when the tests touch them.
        return Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent()).setup().get();
    }

    /** Types the word and presses search; returns once the first page has arrived. */
    private static void search(SearchActivity search, String word) {
        search.inputEditText.setText(word);
        search.findViewById(R.id.txt_send).performClick();
        // Only a non-empty result list ends the wait, so a word that matches nothing would never
        // return through this helper. The extra 300 ms lets main-looper work posted after the
        // reply run before any assertion.
        TestSupport.await(() -> !search.resultList.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void searchFindsHighlightedTitlesPagesToEndAndSkipsEmptyBox() throws Exception {
        // Twelve titles contain the search word and one does not. With pages of ten, the first
        // page fills and the second holds exactly the remaining two.
        String first = HomeListTest.ask(server, "怎样学java第0课", 0);
        for (int i = 1; i < 12; i++) HomeListTest.ask(server, "怎样学java第" + i + "课", 0);
        HomeListTest.ask(server, "别的问题", 0);
        SearchActivity search = open();
        // A box holding only spaces must not search at all, so the result list stays hidden.
        search.inputEditText.setText("   ");
        search.findViewById(R.id.txt_send).performClick();
        assertEquals(View.GONE, search.resultListView.getVisibility());

        search(search, "java");
        assertEquals(10, search.resultList.size());
        ListView list = search.resultListView.getRefreshableView();
        TextView title = (TextView) search.resultAdapter.getView(0, null, list).findViewById(R.id.custom_question);
        assertTrue(title.getText().toString().contains("java"));
        // Exactly one colored span means the matched word is highlighted once in the title.
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), ForegroundColorSpan.class).length);

        search.resultListView.startBottomRefresh();
        TestSupport.await(() -> search.resultList.size() > 10);
        assertEquals(12, search.resultList.size());
        // A single footer row after the last page is how the list shows there is nothing more to
        // load.
        assertEquals(1, list.getFooterViewsCount());

        // List position 1 must map to the question asked first, and the detail intent carries that
        // question's id.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getStringExtra("ask_id"));
    }

    @Test
    public void historyKeepsFiveLatestReusesATapAndClearsFromFooter() throws Exception {
        HomeListTest.ask(server, "问题 w2 和 w5", 0);
        SearchActivity search = open();
        // Six searches, w0 to w5, keep the five newest: w5 w4 w3 w2 w1. Searching w2 again moves
        // it to the front instead of adding a copy, which gives the expected order.
        for (int i = 0; i < 6; i++) {
            search.inputEditText.setText("w" + i);
            search.search();
        }
        search.inputEditText.setText("w2");
        search.search();
        assertArrayEquals(new String[] {"w2", "w5", "w4", "w3", "w1"}, SearchActivity.loadHistory());

        search = open();
        ListView history = search.historyListView;
        // The footer row is the clear-history entry, so it is subtracted from the count.
        assertEquals(5, history.getAdapter().getCount() - history.getFooterViewsCount());
        history.performItemClick(null, 1, 1);
        assertEquals("w5", search.inputEditText.getText().toString());
        // A final copy is needed because search is reassigned, and a lambda may capture only
        // effectively final locals.
        final SearchActivity reused = search;
        TestSupport.await(() -> !reused.resultList.isEmpty());
        assertEquals(View.GONE, history.getVisibility());

        search = open();
        search.findViewById(R.id.layout_delHistory).performClick();
        search.deleteHistoryPopup.findViewById(R.id.btn_delete).performClick();
        assertEquals(0, SearchActivity.loadHistory().length);
        assertEquals(View.GONE, search.historyListView.getVisibility());
    }

    @Test
    public void askGuideCarriesTheBoxTextAndResultShowsReadOnlyAnswers() throws Exception {
        String id = HomeListTest.ask(server, "怎样学好java", 10);
        SearchActivity search = open();
        search(search, "java");
        ListView list = search.resultListView.getRefreshableView();
        // A downward drag of 30 px (y 100 to 130), followed by 500 ms of idling, is what makes the
        // ask guide appear.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 130, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, search.askGuideLayout.getVisibility());
        search.findViewById(R.id.btn_ask).performClick();
        Intent ask = shadowOf(search).getNextStartedActivity();
        assertEquals(AskActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("java", ask.getStringExtra("content"));

        list.performItemClick(null, 1, 0);
        // The started intent is turned into a real activity so that its own answer request runs.
        SearchQuestionDetailActivity detail = Robolectric.buildActivity(SearchQuestionDetailActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        TestSupport.await(() -> detail.answerAdapter.getCount() > 0);
        assertEquals(10, detail.answerAdapter.getCount());
        assertEquals(id, detail.answerAdapter.getLastAnswer().getAnswer_info().getAsk_id());
        assertEquals("10人回答", ((TextView) detail.findViewById(R.id.txt_answerNum)).getText().toString());
    }
}
