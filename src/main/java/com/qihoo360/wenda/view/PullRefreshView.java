/*
 * Lays out a header above, a content view in the middle and a footer below, and scrolls the whole
 * layout to reveal the header when the content is pulled down at its top, or the footer when it is
 * pulled up at its bottom. onInterceptTouchEvent decides whether a vertical drag belongs to this
 * layout by asking the content's isAtTop or isAtBottom, and records the direction. onTouchEvent
 * then moves currentOffset with the finger and flips the arrow and text as the pull crosses the
 * header or footer height. On release, refreshStatus picks between snapping back, starting a
 * refresh that notifies the listener, or trimming an over-pull. A Scroller animates each snap and
 * computeScroll applies it; completeRefresh returns the layout to rest.
 */
package com.qihoo360.wenda.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.qihoo360.wenda.R;

/**
 * 列表下拉刷新布局控件
 */
public class PullRefreshView extends RelativeLayout {
    /**
     * 当前移动方向默认-1, 0==顶部 , 1==底部
     */
    private int pullDirection = -1;
    /**
     * 刷新状态默认-1, 0==拖动中, 1==松开可刷新, 2==刷新中
     */
    private int refreshStatus = -1;
    /**
     * 顶部文字提示控件
     */
    private TextView headerText;
    /**
     * 顶部刷新动画进度控件
     */
    private ProgressBar headerProgress;
    /**
     * 顶部箭头控件
     */
    private ImageView headerArrow;
    /**
     * 箭头动画
     */
    private RotateAnimation flipUpAnimation;
    /**
     * Reverse of flipUpAnimation: it turns the arrow from -180 back to 0 degrees when the pull
     * drops back under the threshold.
     */
    private RotateAnimation flipDownAnimation;
    /**
     * 顶部刷新布局控件
     */
    private View headerView;
    /**
     * 顶部控件是否显示
     */
    protected boolean headerEnabled = true;

    // /////底部刷新功能////////////////////////////////////////
    /**
     * 底部文字提示控件
     */
    private TextView footerText;
    /**
     * 底部刷新动画进度控件
     */
    private ProgressBar footerProgress;
    /**
     * 底部箭头控件
     */
    private ImageView footerArrow;
    /**
     * 底部刷新布局控件
     */
    private View footerView;
    /**
     * 底部控件是否显示
     */
    protected boolean footerEnabled = true;
    /**
     * 为true时底部不响应上拉刷新
     */
    protected boolean autoLoadMore = true;

    /**
     * Raw screen Y of the last handled event. While dragging it is updated after every move, so
     * each move only uses the distance since the previous event; before the drag is taken, only
     * after a move of more than 5 px.
     */
    private float lastTouchY;

    /**
     * Content child found by the id fresh_view; it is asked whether it is scrolled to its top or
     * bottom before a drag is taken over.
     */
    private PullRefreshContainer refreshView;

    /**
     * 当前滚动偏移量
     */
    private int currentOffset;
    /**
     * 头部控件高度
     */
    private int headerHeight;

    /**
     * Animates the snaps. Its Y holds the negated scroll offset, so startScroll begins at
     * -currentOffset and computeScroll negates the value back.
     */
    private Scroller scroller;

    /**
     * Gets onRefresh for a top refresh and onPullUpRefresh for a bottom one; it may stay null.
     */
    private PullRefreshListener refreshListener;

    private int viewWidth;
    private int viewHeight;

    /**
     * Each constructor passes this view to a new RefreshBinder and keeps no reference to it.
     */
    public PullRefreshView(Context context) {
        super(context);
        new RefreshBinder(this);
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new RefreshBinder(this);
    }

    public PullRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new RefreshBinder(this);
    }

    /**
     * 完成刷新
     */
    public final void completeRefresh() {
        // resetToIdle animates from the current offset to 0 and clears the status and direction,
        // so the next drag starts fresh.
        resetToIdle();
    }

    /**
     * 设置布局刷新回调
     */
    public final void setOnRefreshListener(PullRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * 刷新状态不等于加载中刷新
     */
    public final void startTopRefresh() {
        // The direction is set before the guard, so a call during a refresh still changes
        // pullDirection, while the animation and the callback run only once per refresh.
        pullDirection = 0;
        if (refreshStatus != 2) {
            headerArrow.clearAnimation();
            headerText.setText("加载中...");
            headerProgress.setVisibility(View.VISIBLE);
            headerArrow.setVisibility(View.INVISIBLE);
            // Animates from currentOffset to -headerHeight. Example: with headerHeight 100 and
            // currentOffset -150, startY is 150 and dy is -50, ending at scrollY -100 with the
            // header fully shown.
            scroller.startScroll(0, -currentOffset, 0, currentOffset + headerHeight, 500);
            invalidate();
            // currentOffset jumps to the target at once; the Scroller only moves the view there
            // over 500 ms, and onTouchEvent ignores drags until it finishes.
            currentOffset = -headerHeight;
            refreshStatus = 2;
            if (this.refreshListener != null) {
                this.refreshListener.onRefresh();
            }
        }
    }

    public final void startBottomRefresh() {
        pullDirection = 1;
        if (refreshStatus != 2) {
            footerArrow.clearAnimation();
            footerText.setText("加载中...");
            footerProgress.setVisibility(View.VISIBLE);
            footerArrow.setVisibility(View.INVISIBLE);
            // Mirrors the top case: with footerHeight 80 and currentOffset 200, startY -200 and dy
            // 120 end at scroller Y -80, which is scrollY 80, leaving just the footer in view.
            scroller.startScroll(0, -currentOffset, 0, currentOffset - footerHeight, 500);
            invalidate();
            currentOffset = footerHeight;
            refreshStatus = 2;
            if (this.refreshListener != null) {
                this.refreshListener.onPullUpRefresh();
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw while an animation is active; invalidate keeps the redraws coming
        // until computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), -scroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 重置
     */
    public final void resetToIdle() {
        // Works from any offset: dy equals currentOffset, so the scroller ends at Y 0.
        scroller.startScroll(0, -currentOffset, 0, currentOffset, 500);
        invalidate();
        currentOffset = 0;
        refreshStatus = -1;
        pullDirection = -1;
    }

    /**
     * 刷新布局控件
     */
    public final PullRefreshContainer getRefreshView() {
        return this.refreshView;
    }

    @Override
    protected void onFinishInflate() {
        flipUpAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(150);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(150);
        flipDownAnimation.setFillAfter(true);

        scroller = new Scroller(getContext());

        // A layout without the header id turns off pulling down, because headerEnabled gates
        // interception below; the same holds for the footer.
        headerView = findViewById(R.id.fresh_header);
        if (headerView != null) {
            this.headerText = (TextView) headerView.findViewById(R.id.pull_fresh_header_text);
            this.headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_fresh_header_progressbar);
            this.headerArrow = (ImageView) headerView.findViewById(R.id.pull_fresh_header_arrow);
        } else {
            this.headerEnabled = false;
        }

        // The fresh_view child must implement PullRefreshContainer, or this cast throws.
        refreshView = (PullRefreshContainer) findViewById(R.id.fresh_view);
        footerView = findViewById(R.id.fresh_footer);
        if (footerView != null) {
            this.footerText = (TextView) footerView.findViewById(R.id.footer_pull_fresh_header_text);
            this.footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_pull_fresh_header_progressbar);
            this.footerArrow = (ImageView) footerView.findViewById(R.id.footer_pull_fresh_header_arrow);
        } else {
            this.footerEnabled = false;
        }
    }

    int offsetX, offsetY;

    private boolean flagY = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercepted = super.onInterceptTouchEvent(ev);
        float y = ev.getRawY();
        int action = ev.getAction();

        // DOWN sets the reference point before the status check, so a gesture taken over during a
        // refresh still measures from where it started.
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = y;
        }
        // While refreshing and not at rest, every event is taken here, so the children receive
        // none of it and onTouchEvent handles it.
        if (refreshStatus == 2 && currentOffset != 0) {
            // 刷新过程中，使用该布局不允许内部控件响应点击事件
            isIntercepted = true;
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Restores the pull prompt at the start of each gesture unless a refresh is
                    // running. The footer prompt changes only when pull-up refreshing is in use,
                    // that is when autoLoadMore is false.
                    if (refreshStatus != 2) {
                        if (headerView != null) {
                            headerText.setText("下拉可以刷新");
                            headerProgress.setVisibility(View.INVISIBLE);
                            headerArrow.setVisibility(View.VISIBLE);
                        }
                        if (footerView != null && !autoLoadMore) {
                            footerText.setText(R.string.pull_fresh_footer_text1);
                            footerProgress.setVisibility(View.INVISIBLE);
                            footerArrow.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float offset = y - lastTouchY;
                    // Only moves of more than 5 px since the last counted point count. Slower
                    // moves leave the status and that point unchanged, so they add up.
                    if (offset > 5f) {
                        // 下拉
                        if (headerEnabled) {
                            // Takes the drag only when the content cannot scroll further up. The
                            // status and direction are set even when the drag is not taken, for
                            // onTouchEvent to read.
                            isIntercepted = refreshView.isAtTop();
                            if (refreshStatus != 2) {
                                refreshStatus = 0;
                                pullDirection = 0;
                            }
                        }
                    } else if (offset < -5) {
                        if (footerEnabled) {
                            isIntercepted = refreshView.isAtBottom();
                            if (refreshStatus != 2) {
                                refreshStatus = 0;
                                pullDirection = 1;
                            }
                        }
                    }
                    if (Math.abs(offset) > 5f) {
                        lastTouchY = y;
                    }
                    break;

                default:
                    break;
            }
        }
        return isIntercepted;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Ignores the bounds passed in and places the children relative to this view's own
        // measured size.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        if (headerView != null) {
            headerHeight = headerView.getMeasuredHeight();
            // The header sits just above the top edge, so it shows only when scrollY is negative;
            // headerHeight is read here, so it is 0 until the first layout.
            headerView.layout(0, -headerHeight, viewWidth, 0);
        }
        if (refreshView != null) {
            ((View) refreshView).layout(0, 0, viewWidth, viewHeight);
        }

        if (footerView != null) {
            footerHeight = footerView.getMeasuredHeight();
            // The footer sits just below the bottom edge and shows only when scrollY is positive.
            footerView.layout(0, viewHeight, viewWidth, viewHeight + footerHeight);
        }
    }

    /**
     * Measured footer height, set in onLayout; it is the threshold and the snap target for a
     * pull-up.
     */
    private int footerHeight;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getRawY();
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = y;
        }
        // While a snap animation runs, drags only move the reference point, so the finger's travel
        // during it is dropped rather than applied afterward.
        if (!scroller.isFinished()) {
            lastTouchY = y;
        } else {
            if (pullDirection == 0) {
                switch (action) {

                    case MotionEvent.ACTION_UP:
                        switch (refreshStatus) {

                            case 0:
                                // Released before crossing the header height: the layout animates
                                // back to 0 with no refresh.
                                scroller.startScroll(0, -currentOffset, 0, currentOffset, 500);
                                invalidate();
                                currentOffset = 0;
                                break;
                            case 1:
                                startTopRefresh();
                                break;
                            case 2:
                                // 非全部显示头部区域，重置。
                                if (-currentOffset > headerHeight) {
                                    scroller.startScroll(0, -currentOffset, 0, currentOffset + headerHeight, 500);
                                    invalidate();
                                    currentOffset = -headerHeight;
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 移动偏移量
                        currentOffset = (int) -(y - lastTouchY) + currentOffset;

                        if (currentOffset > 0) {
                            // 初始状态
                            currentOffset = 0;
                        } else {
                            // 允许滑动的最大范围
                            if (currentOffset < -headerHeight * 3) {
                                // Caps the pull at three header heights; with headerHeight 100 the
                                // offset stops at -300.
                                currentOffset = -headerHeight * 3;
                            }
                            // Crossing the header height one way flips the arrow up and arms the
                            // refresh; crossing back disarms it. Both checks test the status, so
                            // each flip happens once per crossing.
                            if (-currentOffset > headerHeight && refreshStatus == 0) {
                                headerArrow.clearAnimation();
                                headerArrow.startAnimation(flipUpAnimation);
                                headerText.setText("松开可以刷新");
                                refreshStatus = 1;
                            }

                            if (-currentOffset <= headerHeight && refreshStatus == 1) {
                                headerArrow.clearAnimation();
                                headerArrow.startAnimation(flipDownAnimation);
                                headerText.setText("下拉可以刷新");
                                refreshStatus = 0;
                            }
                        }

                        // lastTouchY is updated after each move, so each step applies only the
                        // distance since the previous event.
                        scrollTo(0, currentOffset);
                        lastTouchY = y;
                        break;

                    default:
                        break;
                }
            } else if (pullDirection == 1) {
                switch (action) {
                    case MotionEvent.ACTION_UP:
                        switch (refreshStatus) {
                            case 0:
                                scroller.startScroll(0, -currentOffset, 0, currentOffset, 500);
                                invalidate();
                                currentOffset = 0;
                                break;
                            case 1:
                                // 底部加载
                                if (!autoLoadMore) {
                                    startBottomRefresh();
                                }
                                break;
                            case 2:
                                // 非全部显示底部区域，重置。
                                if (currentOffset > footerHeight) {
                                    scroller.startScroll(0, -currentOffset, 0, currentOffset - footerHeight, 500);
                                    invalidate();
                                    currentOffset = footerHeight;
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // 移动偏移量
                        currentOffset = (int) -(y - lastTouchY) + currentOffset;

                        if (currentOffset < 0) {
                            // 初始状态
                            currentOffset = 0;
                        } else {
                            // 允许滑动的最大范围
                            if (currentOffset > footerHeight * 3) {
                                currentOffset = footerHeight * 3;
                            }
                            // 是否自动加载更多
                            if (!autoLoadMore) {
                                // Uses >=, so a pull of exactly footerHeight arms the refresh,
                                // while the header needs more than its height.
                                if (currentOffset >= footerHeight && refreshStatus == 0) {
                                    footerArrow.clearAnimation();
                                    footerArrow.startAnimation(flipUpAnimation);
                                    footerText.setText(R.string.pull_fresh_footer_text2);
                                    refreshStatus = 1;
                                }

                                if (currentOffset < footerHeight && refreshStatus == 1) {
                                    footerArrow.clearAnimation();
                                    footerArrow.startAnimation(flipDownAnimation);
                                    footerText.setText(R.string.pull_fresh_footer_text1);
                                    refreshStatus = 0;
                                }
                            }
                        }
                        scrollTo(0, currentOffset);
                        lastTouchY = y;
                        break;

                    default:
                        break;
                }
            }
        }
        // Always consumes the event, so a gesture that reaches this method is never handed back to
        // the parent.
        return true;
    }
}
