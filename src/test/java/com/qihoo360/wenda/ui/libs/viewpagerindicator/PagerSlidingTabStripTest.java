/*
 * Puts a PagerSlidingTabStrip above a ViewPager in a Robolectric activity and checks four things:
 * the tabs mirror the adapter, clicking a tab selects its page and reaches the listener set on the
 * strip, the messages tab's spot hides after a tips-update broadcast, and its badge shows the
 * count from a pushed message. The Pages adapter supplies titles and icon ids through
 * TabAdapterInfo. The main looper is idled after each action so posted layout, selection and
 * broadcast work has run before the assertions.
 */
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo360.wenda.R;
import com.qihoo360.wenda.client.MsgPushManager;
import com.qihoo360.wenda.client.UserService;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.model.WendaAccountModel;
import com.qihoo360.wenda.response.WendaMsgResponse;
import com.qihoo360.wenda.ui.utils.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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

        /**
         * Each page is a bare View added to the container and returned as its own key, which is
         * why isViewFromObject compares by identity.
         */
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
        // The strip gets a fixed 100 px height and the pager 400 px; -1 is MATCH_PARENT for width.
        root.addView(strip, new LinearLayout.LayoutParams(-1, 100));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 400));
        activity.setContentView(root);
        pager.setAdapter(new Pages());
        // A one-element array lets the anonymous listener record the position; -1 means no
        // selection has been reported yet.
        final int[] selected = {-1};
        // The listener goes on the strip, not the pager, so the later check on selected shows that
        // the strip passes page selection on.
        strip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });
        strip.setViewPager(pager);
        strip.registerTipListeners();
        shadowOf(Looper.getMainLooper()).idle();

        // tabsContainer is read directly, which works because the test shares the strip's package.
        // One child per adapter page is expected.
        assertEquals(3, strip.tabsContainer.getChildCount());
        // The cast holds only if the strip built a TipTabView for this tab.
        TipTabView messages = (TipTabView) strip.tabsContainer.getChildAt(1);
        assertEquals("tab1", messages.getTitleView().getText().toString());

        // Clicking tab index 2 must move the pager to page 2, notify the listener and mark that
        // tab view selected.
        strip.tabsContainer.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selected[0]);
        assertEquals(true, strip.tabsContainer.getChildAt(2).isSelected());

        // The new system message spot shows until the welcome chat is read and tips are updated.
        View spot = messages.findViewById(R.id.img_spot);
        assertEquals(View.VISIBLE, spot.getVisibility());
        // The flag is cleared before the broadcast, so when the strip re-reads its tip state the
        // spot should hide. Sending the broadcast without clearing the flag would leave the spot
        // visible.
        ApiClient.setSystemMsgFirst(false);
        activity.sendBroadcast(new Intent("com.qihoo.wenda.tipsupdate.bc"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spot.getVisibility());

        // A pushed answer for a logged-in user shows its message count on the messages tab.
        View badge = messages.findViewById(R.id.txt_tip);
        assertEquals(View.GONE, badge.getVisibility());
        // Logging in with qid 42 makes the following push count for a logged-in user. Without it,
        // the badge is expected to stay hidden.
        UserService user = GlobalContext.getConfig();
        WendaAccountModel account = new WendaAccountModel();
        account.setQid("42");
        user.onLogin(account);
        // The JSON uses unquoted keys and single quotes, and the test relies on Gson accepting
        // that form. The msg_count of '3' is the text the badge must show.
        String push = "{msg:{ask_id:'8',answer_id:'80',msg_count:'3',last_msgtype:'1',ask_create_time:'1',last_msgtime:'2'}}";
        // The response is fed straight to the message manager, so no network is involved. The idle
        // that follows lets any posted view update run before the badge is checked.
        user.getMsgManagerProvider().getMsgManager().handleResponse(new Gson().fromJson(push, WendaMsgResponse.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) badge).getText().toString());
        // The push manager is a static singleton holding this test's context; later tests get their own.
        ReflectionHelpers.setStaticField(MsgPushManager.class, "instance", null);
    }
}
