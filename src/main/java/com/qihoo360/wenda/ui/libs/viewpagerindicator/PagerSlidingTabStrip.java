/*
 * Tab strip tied to a ViewPager. setViewPager installs this strip's own page listener and builds
 * one equal-width tab per page, and onDraw paints an indicator under currentPosition shifted by
 * currentPositionOffset. The package-visible fields are left open for the listener classes this
 * class creates. registerTipListeners subscribes to broadcasts that refresh the unread badges, and
 * detaching from the window unregisters them. setViewPager must come first, because
 * notifyDataSetChanged reads pager without a null check.
 */
package com.qihoo360.wenda.ui.libs.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.wenda.client.ClientOptions;
import com.qihoo360.wenda.client.MsgReceiverRegistry;
import com.qihoo360.wenda.client.UserService;
import com.qihoo360.wenda.common.LoginBroadcastManager;
import com.qihoo360.wenda.common.LoginStateBroadcaster;
import com.qihoo360.wenda.common.TipsUpdateBroadcastManager;
import com.qihoo360.wenda.common.UnusedToken;
import com.qihoo360.wenda.common.http.ApiClient;
import com.qihoo360.wenda.ui.utils.GlobalContext;

/**
 * ViewPager的标签栏：one tab per page with a sliding indicator under the current one. Pages whose
 * TabAdapterInfo icon id is 1 show the unread answer count and the new system message spot.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int COLOR_SELECTED = 0xFF1565C0;
    private static final int COLOR_NORMAL = 0xFF333333;

    LinearLayout tabsContainer;
    ViewPager pager;
    ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * The tab the indicator starts from during a scroll, while selectedPosition is the tab drawn
     * as selected.
     */
    int currentPosition;
    int selectedPosition;
    /**
     * Fraction of the way to the next tab; for example, 0.5 puts the indicator halfway.
     */
    float currentPositionOffset;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    private MsgReceiverRegistry msgRegistry;
    private LoginBroadcastManager loginManager;
    private LoginStateBroadcaster loginStateBroadcaster;
    private TipsUpdateBroadcastManager tipsManager;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fills the viewport so the weighted tabs stretch to the strip's width.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; clearing this flag lets the indicator be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 3 dp converted to pixels and truncated; for example, density 1.5 gives 4 px.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public final void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Replaces any listener already on the pager; callers hand their own listener to
        // setOnPageChangeListener, which keeps it as delegatePageListener.
        pager.setOnPageChangeListener(new PageChangeListener(this, (byte) 0));
        // Tabs are built right away, so the pager must already have its adapter.
        notifyDataSetChanged();
    }

    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public final void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            // TabAdapterInfo adapters get TipTabView tabs titled by getPageTitle2 that can show a
            // count and a spot; other adapters get plain centred text tabs.
            if (adapter instanceof TabAdapterInfo) {
                TipTabView tipTab = new TipTabView(getContext());
                tipTab.setTitle(((TabAdapterInfo) adapter).getPageTitle2(i));
                tab = tipTab;
            } else {
                TextView textTab = new TextView(getContext());
                textTab.setText(adapter.getPageTitle(i));
                textTab.setGravity(Gravity.CENTER);
                tab = textTab;
            }
            tab.setOnClickListener(new TabClickListener(this, i));
            // Width 0 with weight 1 splits the strip equally among the tabs.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateSelectedTab();
        // Runs last because refreshTips walks the tabs just added.
        refreshTips();
    }

    /** Registers for new messages, logins and tips updates, each of which refreshes the tips. */
    public final void registerTipListeners() {
        Context context = getContext();
        // Each manager is kept in a field so onDetachedFromWindow can unregister it with the same
        // context.
        msgRegistry = new MsgReceiverRegistry(new ClientOptions());
        msgRegistry.register(context, new StripMessageListener(this));
        loginManager = new LoginBroadcastManager(new UnusedToken());
        loginManager.register(context, new StripRefreshListener(this));
        loginStateBroadcaster = new LoginStateBroadcaster(new UnusedToken());
        loginStateBroadcaster.register(context, new StripChangeListener(this));
        tipsManager = new TipsUpdateBroadcastManager(new UnusedToken());
        tipsManager.register(context, new StripUpdateListener(this));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // msgRegistry stands for all four, since registerTipListeners sets them together. Nulling
        // it makes a second detach do nothing.
        if (msgRegistry != null) {
            Context context = getContext();
            msgRegistry.unregister(context);
            loginManager.unregister(context);
            loginStateBroadcaster.unregister(context);
            tipsManager.unregister(context);
            msgRegistry = null;
        }
    }

    public final void refreshTips() {
        // Does nothing before setViewPager or for adapters without tip info.
        if (pager == null || !(pager.getAdapter() instanceof TabAdapterInfo)) {
            return;
        }
        TabAdapterInfo info = (TabAdapterInfo) pager.getAdapter();
        UserService user = GlobalContext.getConfig();
        // Logged out or with no user service the count is 0; otherwise it is the message manager's
        // total count.
        long count = user != null && user.isLoggedIn()
                ? user.getMsgManagerProvider().getMsgManager().getTotalCount() : 0;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The cast below holds because notifyDataSetChanged builds a TipTabView for every tab
            // of a TabAdapterInfo adapter.
            if (info.getPageIconResId(i) == 1) {
                TipTabView tab = (TipTabView) tabsContainer.getChildAt(i);
                tab.setTipCount(count);
                tab.setSpotVisible(ApiClient.isSystemMsgFirst());
            }
        }
    }

    final void updateSelectedTab() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selectedPosition);
            // Tip tabs colour their inner title view; plain tabs are TextViews themselves.
            TextView title = tab instanceof TipTabView ? ((TipTabView) tab).getTitleView() : (TextView) tab;
            title.setTextColor(i == selectedPosition ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /**
     * Scrolls so the tab's left edge, moved by offset, is at the strip's left; for example, a tab
     * at 240 with offset -40 scrolls to 200. position must be a valid index.
     */
    final void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() > 0) {
            scrollTo(tabsContainer.getChildAt(position).getLeft() + offset, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        // The indicator slides from the current tab towards the next by the page offset.
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The last tab has no next tab, so the indicator stays under it.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Linear interpolation: a tab at 0..200 and a next tab at 200..400 with offset 0.25
            // give an indicator at 50..250.
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        // Drawn along the bottom edge, indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Only currentPosition is saved; selectedPosition is not.
        state.currentPosition = currentPosition;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state made by onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        currentPosition = saved.currentPosition;
        requestLayout();
    }

    static class SavedState extends BaseSavedState {
        /**
         * CREATOR must be public and static for the platform to rebuild this state from a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        int currentPosition;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: the superclass state first, then
         * currentPosition.
         */
        SavedState(Parcel in, byte unused) {
            super(in);
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPosition);
        }
    }
}
