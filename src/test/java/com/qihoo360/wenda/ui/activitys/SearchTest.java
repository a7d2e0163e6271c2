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
import com.qihoo360.wenda.common.http.ApiClient;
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
        HomeListTest.wifi();
        ApiClient.setSearchHistory("");
    }

    @After
    public void stop() {
        TestSupport.stopServer(server);
    }

    private static SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class, SearchActivity.createIntent()).setup().get();
    }

    /** Types the word and presses search; returns once the first page has arrived. */
    private static void search(SearchActivity search, String word) {
        search.inputEditText.setText(word);
        search.findViewById(R.id.txt_send).performClick();
        TestSupport.await(() -> !search.resultList.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void searchFindsHighlightedTitlesPagesToEndAndSkipsEmptyBox() throws Exception {
        String first = HomeListTest.ask(server, "怎样学java第0课", 0);
        for (int i = 1; i < 12; i++) HomeListTest.ask(server, "怎样学java第" + i + "课", 0);
        HomeListTest.ask(server, "别的问题", 0);
        SearchActivity search = open();
        search.inputEditText.setText("   ");
        search.findViewById(R.id.txt_send).performClick();
        assertEquals(View.GONE, search.resultListView.getVisibility());

        search(search, "java");
        assertEquals(10, search.resultList.size());
        ListView list = search.resultListView.i();
        TextView title = (TextView) search.resultAdapter.getView(0, null, list).findViewById(R.id.custom_question);
        assertTrue(title.getText().toString().contains("java"));
        assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), ForegroundColorSpan.class).length);

        search.resultListView.startBottomRefresh();
        TestSupport.await(() -> search.resultList.size() > 10);
        assertEquals(12, search.resultList.size());
        assertEquals(1, list.getFooterViewsCount());

        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchQuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getStringExtra("ask_id"));
    }
}
