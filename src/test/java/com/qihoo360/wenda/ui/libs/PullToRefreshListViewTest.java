/*
 * Drives a PullToRefreshListView under Robolectric with synthetic touches and direct calls,
 * counting how often the listener fires. Each assertion checks a running total in a shared counter
 * array, so the steps must run in the order written. A drag sends one down event, moves at a fixed
 * pixel step, then an up event at the end position.
 */
package com.qihoo360.wenda.ui.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;

import com.qihoo360.wenda.ui.libs.pulltorefresh.PullToRefreshListView;
import com.qihoo360.wenda.ui.libs.pulltorefresh.Mode;
import com.qihoo360.wenda.ui.libs.pulltorefresh.OnRefreshListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    /**
     * Index 0 counts onRefresh calls and index 1 counts onLoadMore calls.
     */
    private final int[] calls = new int[2];

    @Test
    public void pullUpLoadsMoreAndRefreshRunsOnceUntilComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
        list.setOnRefreshListener(new OnRefreshListener<ListView>() {
            public void onRefresh() {
                calls[0]++;
            }

            public void onLoadMore() {
                calls[1]++;
            }
        });
        activity.setContentView(list);
        // Runs pending main-thread tasks before the header count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getRefreshableView().getHeaderViewsCount());

        dragUp(list);
        assertEquals("pull-up is off by default", 0, calls[1]);
        list.setMode(Mode.BOTH);
        dragUp(list);
        assertEquals(1, calls[1]);

        // The load-more from the last drag is still in progress, so this refresh must not reach
        // the listener.
        list.setRefreshing();
        assertEquals("no refresh while loading more", 0, calls[0]);
        list.onRefreshComplete();
        // A repeat request while already refreshing must not fire again.
        list.setRefreshing();
        list.setRefreshing();
        assertEquals(1, calls[0]);
        list.onRefreshComplete();
        list.setRefreshing();
        assertEquals(2, calls[0]);
        list.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.computeScroll(); // no drawing here to end the return animation
        // Moves go 63, 66 up to 399 (113 moves), then the lift is at 400.
        drag(list, 60, 3, 400);
        assertEquals("a slow pull-down refreshes", 3, calls[0]);
    }

    private static void dragUp(PullToRefreshListView view) {
        drag(view, 300, -10, 60);
    }

    private static void drag(PullToRefreshListView view, int from, int step, int to) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0));
        // The step's sign picks the stop test: from 300 by -10, the moves run 290 down to 60, 24
        // in all.
        for (int y = from + step; step > 0 ? y <= to : y >= to; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, to, 0));
    }
}
