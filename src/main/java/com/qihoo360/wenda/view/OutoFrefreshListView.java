/*
 * Wraps a PullRefreshContainer list with a header laid out above the visible area and a footer
 * that the caller can attach to the list, and drives pull-down refresh and pull-up loading.
 * onInterceptTouchEvent claims a vertical drag only when the child is at its top or bottom, and
 * records pullDirection. onTouchEvent then scrolls this layout by the downward drag, moving
 * refreshState from IDLE to READY once the header is fully exposed, and calls startRefresh on
 * release. Upward drags only set pullDirection; pull-up loading starts through the public
 * startPullUpRefresh. Every cycle is ended by completeRefresh, which uses the stored
 * RefreshDirection to collapse the header or hide the footer.
 */
package com.qihoo360.wenda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.qihoo360.wenda.R;

/**
 * 下拉刷新listview；含header和footer
 * 
 */
public class OutoFrefreshListView extends RelativeLayout {
    /**
     * 当前拉动方向，取值见DIRECTION_*常量
     */
    private int pullDirection = -1;
    /**
     * Both are copied from the measured size on each layout pass.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * 无刷新状态
     */
    private static final int PULLDOWN_STATE_NONE = -1;
    /**
     * 正在拉动，未达到刷新距离
     */
    private static final int PULLDOWN_STATE_IDLE = 0;
    /**
     * 拉动已超过header高度，松开即刷新
     */
    private static final int PULLDOWN_STATE_READY = 1;
    /**
     * 正在刷新
     */
    private static final int PULLDOWN_STATE_REFRESH = 2;
    /**
     * Moves NONE → IDLE on a claimed drag, IDLE ↔ READY as the header crosses its full height,
     * READY → REFRESH on release, and back to NONE in resetHeader or hideFooter.
     */
    private int refreshState = PULLDOWN_STATE_NONE;
    /**
     * 未在拉动
     */
    private static final int DIRECTION_NONE = -1;
    /**
     * 下拉（header）方向
     */
    private static final int DIRECTION_VERTICAL = 0;
    /**
     * 上拉（footer）方向
     */
    private static final int DIRECTION_HORIZONTAL = 1;
    // 刷新方向
    private RefreshDirection direction = RefreshDirection.UP_TO_DOWN;

    /**
     * Raw screen Y, so this layout's own scrolling does not shift the reference point.
     */
    private float lastTouchY;
    private boolean headerEnabled = true;
    private boolean footerEnabled = true;
    /**
     * Vertical scroll in pixels. It is 0 at rest and negative while the header is exposed;
     * dragging keeps it between -3 × headerHeight and 0.
     */
    private int scrollOffset;
    /**
     * Stays 0 until the first layout, so thresholds that use it are meaningless before then.
     */
    private int headerHeight; 
    private Scroller scroller;
    private RefreshListener refreshListener; 
    private View headerView; 
    private View footerView; 
    private TextView headerText; 
    private ImageView headerArrow; 
    private ProgressBar headerProgress;
    private TextView footerText;
    private ImageView footerArrow;
    private ProgressBar footerProgress;
    private PullRefreshContainer contentView;
    private boolean noMoreData = false;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    
    int lastScrollX;
    int lastScrollY;

    private ListScrollListener scrollListener = new ListScrollListener(this);

    public OutoFrefreshListView(Context context) {
        super(context);
    }

    public OutoFrefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutoFrefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 结束刷新，按刷新方向收起header或隐藏footer
     */
    public final void completeRefresh() {
        // direction is set only when a refresh starts with a listener attached, so this branch
        // follows the last refresh that notified one; before any refresh it keeps UP_TO_DOWN.
        if (this.direction == RefreshDirection.UP_TO_DOWN) {
            resetHeader();
        } else {
            hideFooter();
        }
    }

    public final void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 控制footer在屏幕显示状态，true或false
     * 
     * @param show
     *            ture或false
     */
    public final void setFooterVisible(boolean show) {
        // contentView must be a ListView. The footer is added only when the list has no footers at
        // all, and removed only when at least one footer exists.
        ListView listView = ((ListView) contentView);
        if (show) {
            if (listView != null && listView.getFooterViewsCount() <= 0) {
                listView.addFooterView(footerView);
            }
        } else if (listView != null && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
    }

    /**
     * 开始下拉刷新，滚动到显示header的位置
     */
    public final void startRefresh() {
        // The direction is set even when a refresh is already running; the rest runs once per
        // refresh until resetHeader or hideFooter clears the state.
        pullDirection = DIRECTION_VERTICAL;
        if (this.refreshState != PULLDOWN_STATE_REFRESH) {
            headerArrow.clearAnimation();
            headerText.setText("加载中...");
            headerProgress.setVisibility(View.VISIBLE);
            headerArrow.setVisibility(View.INVISIBLE);
            // The Scroller works in positive Y. Example: with header 100 and offset -150, it
            // starts at 150 with delta -50 and ends at 100, which computeScroll maps to
            // scrollTo(0, -100), exposing exactly the header.
            scroller.startScroll(0, -this.scrollOffset, 0, this.scrollOffset + headerHeight, 500);
            invalidate();
            // Set to the end value at once, so the touch code sees the final offset while the
            // animation is still running.
            scrollOffset = -headerHeight;
            refreshState = PULLDOWN_STATE_REFRESH;
            if (this.refreshListener != null) {
                direction = RefreshDirection.UP_TO_DOWN;
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * 结束上拉加载，重置无更多数据标记
     * 
     * @param isEmpty
     *  
     */
    public final void finishLoadMore(boolean isEmpty) {
        this.noMoreData = false;
        if (this.noMoreData) {
            footerProgress.setVisibility(View.INVISIBLE);
            footerText.setText(this.getContext().getResources().getText(R.string.pull_fresh_footer_no_record));
        }
    }

    /**
     * 开始上拉加载，数据不足时只显示无更多记录
     */
    public final void startPullUpRefresh() {
        pullDirection = DIRECTION_HORIZONTAL;
        if (this.refreshState != PULLDOWN_STATE_REFRESH) {
            this.footerView.setVisibility(View.VISIBLE);
            // The listener must be set before this call, because it is read here before the null
            // check below.
            boolean compareResult = this.refreshListener.OnCheckEnoughData();
            String text = compareResult ? "加载中..."
                    : this.getContext().getResources().getText(R.string.pull_fresh_footer_no_record).toString();
            // When the listener reports too little data, the footer shows the no-record text
            // without progress and refreshState is left unchanged, so no load starts.
            int visible = compareResult ? View.VISIBLE : View.INVISIBLE;
            footerArrow.clearAnimation();
            footerArrow.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.VISIBLE);
            footerText.setText(text);
            footerProgress.setVisibility(visible);
            if (compareResult) {
                invalidate();
                // The footer path never scrolls this layout, so the offset is simply zeroed.
                scrollOffset = 0;
                refreshState = PULLDOWN_STATE_REFRESH;
                if (this.refreshListener != null) {
                    direction = RefreshDirection.DOWN_TO_UP;
                    this.refreshListener.onPullUpRefresh();
                }
            }
        }
    }

    /**
     * 存在header时设置是否允许下拉刷新
     */
    public final void setHeaderEnabled(boolean enable) {
        // Without a header, headerEnabled stays false as set in onFinishInflate, and downward
        // drags are never claimed.
        if (headerView != null) {
            this.headerEnabled = enable;
        }
    }

    /*
     * 读取Scroller当前位置并滚动视图，然后invalidate重绘，实现平滑滚动效果
     * 
     * @see android.view.View#computeScroll()
     */
    @Override
    public void computeScroll() {
        // Returns true while an animation runs. The positive Scroller Y is negated back to the
        // layout's negative scroll, and invalidate schedules the next frame, which calls this
        // method again.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), -scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 将footer显示为无更多记录
     */
    public final void resetFooter() {
        // Shows the no-record state without touching refreshState or the scroll position.
        String text = this.getContext().getResources().getText(R.string.pull_fresh_footer_no_record).toString();
        footerArrow.clearAnimation();
        footerArrow.setVisibility(View.INVISIBLE);
        footerText.setVisibility(View.VISIBLE);
        footerText.setText(text);
        footerProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * 存在footer时设置是否允许上拉加载
     */
    public final void setFooterEnabled(boolean enable) {
        if (footerView != null) {
            this.footerEnabled = enable;
        }
    }

    /**
     * 收起header并重置刷新状态
     */
    public final void resetHeader() {
        // Example: from offset -150 the Scroller goes from 150 by -150 to 0, sliding the header
        // back out of view.
        scroller.startScroll(0, -this.scrollOffset, 0, this.scrollOffset, 500);
        invalidate();
        // Offset and state are cleared immediately, not when the animation ends.
        this.scrollOffset = 0;
        this.refreshState = PULLDOWN_STATE_NONE;
        pullDirection = DIRECTION_NONE;
    }

    /**
     * 隐藏footer并重置刷新状态
     */
    public final void hideFooter() {
        // No scroll animation is needed, since the footer path leaves the offset at 0.
        footerView.setVisibility(View.GONE);
        invalidate();
        this.scrollOffset = 0;
        refreshState = PULLDOWN_STATE_NONE;
        pullDirection = DIRECTION_NONE;
    }

    public final PullRefreshContainer getContentView() {
        return contentView;
    }

    /*
     * 初始化箭头动画、header、footer及内容列表
     * 
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        // Rotates about its centre from 0 to -180 degrees over 150 ms; fillAfter keeps the arrow
        // flipped until flipDownAnimation turns it back.
        flipUpAnimation = new RotateAnimation(0, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(150L);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(150L);
        flipDownAnimation.setFillAfter(true);

        // The scroller and views are created here, so the public methods that use them depend on
        // inflation having finished.
        scroller = new Scroller(this.getContext());

        headerView = findViewById(R.id.fresh_header);
        if (headerView != null) {
            headerText = (TextView) headerView.findViewById(R.id.pull_fresh_header_text);
            headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_fresh_header_progressbar);
            headerArrow = (ImageView) headerView.findViewById(R.id.pull_fresh_header_arrow);
        } else {
            this.headerEnabled = false;
        }

        // Inflated without a parent; it appears in the list only after setFooterVisible(true).
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.search_listview_refresh_footer, null);
        if (footerView != null) {
            footerText = (TextView) footerView.findViewById(R.id.footer_pull_fresh_header_text);
            if (footerText != null) {
                footerText.setVisibility(View.INVISIBLE);
            }
            footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_pull_fresh_header_progressbar);
            if (footerProgress != null) {
                footerProgress.setVisibility(View.INVISIBLE);
            }
            footerArrow = (ImageView) footerView.findViewById(R.id.footer_pull_fresh_header_arrow);
            footerArrow.setVisibility(View.INVISIBLE);
        } else {
            this.footerEnabled = false;
        }

        // The fresh_view child must be both a PullRefreshContainer and a ListView for the casts
        // here and in setFooterVisible.
        contentView = (PullRefreshContainer) findViewById(R.id.fresh_view);
        ListView listView = ((ListView) contentView);
        if (listView != null) {
            listView.setOnScrollListener(scrollListener);
        }
    }

    /*
     * 根据滑动方向及列表是否到顶或到底决定是否拦截触摸事件
     * 
     * @see android.view.View#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean iRet = super.onInterceptTouchEvent(ev);
        float yDistance = ev.getRawY();
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = yDistance;
        }
        
        // While a refresh holds the header exposed, every event is taken, so the list cannot
        // scroll underneath the header.
        if (this.refreshState == PULLDOWN_STATE_REFRESH && this.scrollOffset != 0) {
            iRet = true;
        } else {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (this.refreshState != PULLDOWN_STATE_REFRESH && headerView != null) {
                    headerText.setText("下拉可以刷新");
                    headerProgress.setVisibility(View.INVISIBLE);
                    headerArrow.setVisibility(View.VISIBLE);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A 5-pixel dead zone: a move from 300 to 304 is ignored, while a move to 310
                // counts as a downward pull.
                float deltaY = yDistance - lastTouchY;
                if (deltaY > 5) {
                    if (headerEnabled) {
                        // Intercepts only when the list is already at its top; otherwise the list
                        // scrolls itself. The state still becomes IDLE either way.
                        iRet = contentView.isAtTop();
                        if (this.refreshState != PULLDOWN_STATE_REFRESH) {
                            this.refreshState = PULLDOWN_STATE_IDLE;
                            pullDirection = DIRECTION_VERTICAL;
                        }
                    }
                } else if (deltaY < -5) {
                    if (footerEnabled) {
                        iRet = contentView.isAtBottom();
                        if (this.refreshState != PULLDOWN_STATE_REFRESH) {
                            this.refreshState = PULLDOWN_STATE_IDLE;
                            pullDirection = DIRECTION_HORIZONTAL;
                        }
                    }
                }
                // Updated on every move, so deltaY measures each step, not the distance since the
                // down event.
                lastTouchY = yDistance;
                break;
            default:
                break;
            }
        }
        return iRet;
    }

    /*
     * 将header布置在可见区域上方，内容视图占满整个布局
     * 
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the header and contentView are placed here; any other child keeps its previous
        // bounds.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (headerView != null) {
            headerHeight = headerView.getMeasuredHeight();
            // Occupies -headerHeight to 0, just above the visible top, so a negative scroll
            // reveals it.
            headerView.layout(0, -headerHeight, viewWidth, 0);
        }
        if (contentView != null) {
            ((View) contentView).layout(0, 0, viewWidth, viewHeight);
        }
    }

    /*
     * 根据用户下拉动作滚动视图并切换刷新状态
     * 
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is consumed, so nothing falls through to views below this one.
        boolean result = true;
        float yDistance = ev.getRawY();
        // 滚动动画未结束时只记录位置
        if (!scroller.isFinished()) {
            lastTouchY = yDistance;
            return result;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = yDistance;
            break;

        case MotionEvent.ACTION_MOVE:

            if (pullDirection == DIRECTION_VERTICAL) {
                // A finger moving down makes the offset more negative: from 0, a 40-pixel drag
                // gives -40.
                scrollOffset += (int) -(yDistance - lastTouchY);
                // The offset is clamped at 0 so the content cannot scroll past its top; the lower
                // bound is three header heights, e.g. -300 for a header of 100.
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                } else {
                    if (scrollOffset < -headerHeight * 3) {
                        scrollOffset = -headerHeight * 3;
                    }
                    // 根据拉动距离切换箭头方向和提示文字
                    if (-scrollOffset > headerHeight && this.refreshState == PULLDOWN_STATE_IDLE) {
                        headerArrow.clearAnimation();
                        headerArrow.startAnimation(flipUpAnimation);
                        headerText.setText("松开可以刷新");
                        // READY applies past the header's height and IDLE at or below it, and the
                        // arrow flips only on those transitions, not on every move.
                        this.refreshState = PULLDOWN_STATE_READY;
                    }
                    if (-scrollOffset <= headerHeight && this.refreshState == PULLDOWN_STATE_READY) {
                        headerArrow.clearAnimation();
                        headerArrow.startAnimation(flipDownAnimation);
                        headerText.setText("下拉可以刷新");
                        this.refreshState = PULLDOWN_STATE_IDLE;
                    }
                }
                scrollTo(0, scrollOffset);
                lastTouchY = yDistance;
            }

            break;

        case MotionEvent.ACTION_UP:

            // Releases after an upward drag do nothing here.
            if (pullDirection == DIRECTION_VERTICAL) {
                switch (this.refreshState) {
                case PULLDOWN_STATE_IDLE:
                    // IDLE slides back from the current offset to 0, hiding the partly shown
                    // header.
                    scroller.startScroll(0, -this.scrollOffset, 0, this.scrollOffset, 500);
                    invalidate();
                    scrollOffset = 0;
                    break;
                case PULLDOWN_STATE_READY:
                    startRefresh();
                    break;
                case PULLDOWN_STATE_REFRESH:
                    // During a refresh, an overpull snaps back to exactly the header height; a
                    // smaller offset is left where it is.
                    if (-scrollOffset > headerHeight) {
                        scroller.startScroll(0, -this.scrollOffset, 0, this.scrollOffset + headerHeight, 500);
                        invalidate();
                        scrollOffset = -headerHeight;
                    }
                    break;
                }

            }
            break;
        }
        return result;
    }

}
