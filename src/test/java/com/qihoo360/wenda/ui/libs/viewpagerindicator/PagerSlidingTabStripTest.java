package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo360.wenda.R;
import com.qihoo360.wenda.common.http.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagerSlidingTabStripTest {

    /** Three pages; the middle one is the messages tab (icon id 1). */
    static final class Pages extends PagerAdapter implements TabAdapterInfo {
        public int getCount() {
            return 3;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public int getPageIconResId(int position) {
            return position == 1 ? 1 : 0;
        }

        public String getPageTitle2(int position) {
            return "tab" + position;
        }
    }

    @Test
    public void tabsFollowAdapterClickSelectsPageAndTipsUpdate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(activity, null);
        ViewPager pager = new ViewPager(activity);
        root.addView(strip, new LinearLayout.LayoutParams(-1, 100));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        activity.setContentView(root);
        pager.setAdapter(new Pages());
        final int[] selected = {-1};
        strip.a(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });
        strip.a(pager);
        strip.b();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, strip.tabsContainer.getChildCount());
        TipTabView messages = (TipTabView) strip.tabsContainer.getChildAt(1);
        assertEquals("tab1", messages.getTitleView().getText().toString());

        strip.tabsContainer.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected[0]);
        assertEquals(true, strip.tabsContainer.getChildAt(2).isSelected());

        // The new system message spot shows until the welcome chat is read and tips are updated.
        View spot = messages.findViewById(R.id.img_spot);
        assertEquals(View.VISIBLE, spot.getVisibility());
        ApiClient.setSystemMsgFirst(false);
        activity.sendBroadcast(new Intent("com.qihoo.wenda.tipsupdate.bc"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spot.getVisibility());
    }
}
