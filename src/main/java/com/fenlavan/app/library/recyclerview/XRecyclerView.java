/*
 * Wraps the caller's adapter in a WrapAdapter that puts a pull-to-refresh row, the added header
 * views and an optional load-more footer around the data rows, and shifts every position by
 * dataOffset both ways. A data observer on the caller's adapter re-sends each change shifted by
 * that offset and re-checks the empty view. Touch moves resize the RefreshHeader while that row is
 * attached, and releasing far enough calls startRefresh, which calls the LoadingListener. Scroll
 * callbacks run checkLoadMore, whose refreshing, loadingMore and noMore flags hold back onLoadMore
 * until the caller reports through refreshComplete, loadMoreComplete or setNoMore.
 */
package com.fenlavan.app.library.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlavan.app.identify.R;
import com.fenlavan.app.library.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带下拉刷新、上拉加载更多、头部视图和空视图的 RecyclerView。
 * <p>
 * 适配器被包一层：第 0 行是下拉刷新头（不刷新时高度为 0），接着是 addHeaderView 加入的头部，
 * 然后是调用方适配器的数据行，最后（允许加载更多时）是加载更多的底部行。
 * 数据行的 position 仍按调用方适配器计算。
 * <p>
 * 加载更多：列表滚动到最后一条数据可见时调用一次 onLoadMore，直到 loadMoreComplete 之后才会再次触发；
 * setNoMore(true) 之后不再触发，直到下一次刷新开始（setRefreshing(true) 或下拉刷新）。
 */
public class XRecyclerView extends RecyclerView {

    /**
     * The wrapper's own view types start at 10000; header i (0-based) gets TYPE_HEADER_BASE + i.
     * An inner adapter view type inside this range would be taken for a wrapper row by
     * onCreateViewHolder and isOwnType.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;
    /**
     * Finger movement is divided by this before it resizes the refresh header, e.g. a 100 px
     * downward drag opens it by 40 px.
     */
    private static final float DRAG_RATE = 2.5f;

    /**
     * Display order of the headers; each header's view type is derived from its index here.
     */
    private final List<View> headerViews = new ArrayList<>();
    private final RefreshHeader refreshHeader;
    private final LoadMoreFooter footer;
    /**
     * Null exactly when innerAdapter is null, since setAdapter sets both together; most methods
     * use it as the "no adapter" check.
     */
    private WrapAdapter wrapAdapter;
    private Adapter innerAdapter;
    private View emptyView;
    private LoadingListener loadingListener;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    /**
     * -1 means no gesture is being tracked; onTouchEvent seeds it from the first event it sees.
     */
    private float lastY = -1;

    /**
     * Each change is forwarded with positions shifted by dataOffset, e.g. with two headers an
     * insert at data position 0 becomes wrapped position 3. Only changes that can alter the item
     * count re-run checkEmpty.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + dataOffset(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + dataOffset(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + dataOffset(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + dataOffset(), itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + dataOffset(), toPosition + dataOffset());
        }
    };

    /**
     * The header and footer rows are built once here and reused for every adapter set later. Only
     * a constructor taking attributes is declared.
     */
    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = new RefreshHeader(context);
        footer = new LoadMoreFooter(context);
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * 刷新头的转圈样式编号。这里所有样式都画同一个转圈，编号不保存。
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * 加载更多的转圈样式编号。这里所有样式都画同一个转圈，编号不保存。
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * 下拉时显示的箭头图片
     */
    public void setArrowImageView(int resId) {
        // The arrow is hidden during a refresh and made visible again by reset.
        refreshHeader.arrow.setImageResource(resId);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        // A refresh in progress keeps its header on screen until refreshComplete collapses it.
        if (!enabled && !refreshing) {
            refreshHeader.reset();
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        // Returns on no change, so the footer row is added or removed, and the wrapper notified,
        // only when the flag really flips.
        if (loadingMoreEnabled == enabled) {
            return;
        }
        loadingMoreEnabled = enabled;
        if (!enabled) {
            // Abandons any pending load so that re-enabling lets checkLoadMore fire again.
            loadingMore = false;
        }
        // The footer keeps the no-more hint if noMore is set; otherwise it collapses.
        footer.setState(noMore ? LoadMoreFooter.NO_MORE : LoadMoreFooter.HIDDEN);
        // 底部行随开关加入或移出列表
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * true：显示刷新头并调用 onRefresh（同时解除 setNoMore）；false：结束正在进行的刷新。
     */
    public void setRefreshing(boolean refresh) {
        if (refresh) {
            startRefresh();
        } else if (refreshing) {
            refreshComplete();
        }
    }

    /**
     * Shared by setRefreshing(true) and the pull gesture. Clearing noMore lets load-more fire
     * again after this refresh. The footer is collapsed only when no load is in progress, so a
     * visible loading spinner stays. The header expands only with pull refresh enabled, but
     * onRefresh is called either way.
     */
    private void startRefresh() {
        refreshing = true;
        noMore = false;
        if (!loadingMore) {
            footer.setState(LoadMoreFooter.HIDDEN);
        }
        if (pullRefreshEnabled) {
            refreshHeader.showRefreshing();
        }
        if (loadingListener != null) {
            loadingListener.onRefresh();
        }
    }

    /**
     * 刷新结束，收起刷新头
     */
    public void refreshComplete() {
        // Always collapses the header, also when no refresh was running or pull refresh is off.
        refreshing = false;
        refreshHeader.reset();
    }

    /**
     * 加载更多结束，之后滚到底部可以再次触发加载更多
     */
    public void loadMoreComplete() {
        // Clearing loadingMore is what lets the next scroll to the end call onLoadMore again.
        loadingMore = false;
        footer.setState(noMore ? LoadMoreFooter.NO_MORE : LoadMoreFooter.HIDDEN);
    }

    /**
     * true：没有更多数据，底部显示“没有更多了”，不再触发加载更多
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        // Also ends any load in progress; noMore then stays set until startRefresh clears it.
        loadingMore = false;
        footer.setState(noMore ? LoadMoreFooter.NO_MORE : LoadMoreFooter.HIDDEN);
    }

    /**
     * 加一个头部视图，放在数据行之前
     */
    public void addHeaderView(View view) {
        // Appended after existing headers. Header view types follow list indexes, so the whole
        // wrapper is refreshed rather than one insert.
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 数据为空时显示 emptyView 并隐藏列表，有数据时反过来
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the observer from the previous adapter so its changes no longer reach the new
        // wrapper.
        if (innerAdapter != null) {
            innerAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        innerAdapter = adapter;
        // Clearing both references here is what the other methods read as "no adapter set".
        if (adapter == null) {
            wrapAdapter = null;
            super.setAdapter(null);
            return;
        }
        // WrapAdapter copies innerAdapter into its field inner when constructed, so innerAdapter
        // must be assigned before this line.
        wrapAdapter = new WrapAdapter();
        super.setAdapter(wrapAdapter);
        adapter.registerAdapterDataObserver(dataObserver);
        // Span lookup is applied here and in setLayoutManager, so a grid gets full-width wrapper
        // rows whichever of the two is set first.
        applySpanLookup();
        checkEmpty();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applySpanLookup();
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        // 位置要等下一次布局后才生效，布局完再看是否到底
        post(new Runnable() {
            @Override
            public void run() {
                checkLoadMore();
            }
        });
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks once more when scrolling stops, besides each forward step reported to onScrolled.
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only forward scrolling (down or right) can reach the end; scrolling back never triggers
        // load-more.
        if (dy > 0 || dx > 0) {
            checkLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the ACTION_DOWN went elsewhere, lastY is still -1; seeding it here makes the first
        // move delta zero instead of a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. a 50 px downward move grows the header by 20 px; upward moves shrink it
                // while it is visible.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (canPull()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    if (refreshHeader.getVisibleHeight() > 0) {
                        // 正在拉出刷新头，列表本身不滚动
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // Releasing past the header content height starts a refresh; a shorter pull is
                // collapsed by releaseAction.
                if (canPull() && refreshHeader.releaseAction()) {
                    startRefresh();
                }
                break;
            default:
                break;
        }
        // Events the header did not take over fall through to normal scrolling.
        return super.onTouchEvent(ev);
    }

    private boolean canPull() {
        // 刷新头（第 0 行）在屏幕上，说明列表在顶部
        return pullRefreshEnabled && !refreshing && wrapAdapter != null && refreshHeader.getParent() != null;
    }

    /**
     * Returns at once while a refresh, an earlier load or noMore is active, when load-more is off,
     * or without a listener or adapter.
     */
    private void checkLoadMore() {
        if (loadingListener == null || !loadingMoreEnabled || loadingMore || noMore || refreshing
                || wrapAdapter == null) {
            return;
        }
        int dataCount = innerAdapter.getItemCount();
        // An empty data set never triggers load-more.
        if (dataCount == 0) {
            return;
        }
        int last = lastVisiblePosition();
        // The last data row must be visible: with the refresh row, 2 headers and 10 items, the
        // last visible wrapped position must be at least 12; the footer at 13 also qualifies.
        if (last == NO_POSITION || last < dataOffset() + dataCount - 1) {
            return;
        }
        // Set before the callback, so any checkLoadMore run from inside onLoadMore returns at
        // once.
        loadingMore = true;
        footer.setState(LoadMoreFooter.LOADING);
        loadingListener.onLoadMore();
    }

    private int lastVisiblePosition() {
        LayoutManager lm = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager and takes this branch; other layout
        // managers give NO_POSITION, so load-more never fires for them.
        if (lm instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager) {
            // One last position per span; the largest wins, and NO_POSITION (-1) loses to any real
            // position.
            int[] into = ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null);
            int max = NO_POSITION;
            for (int p : into) {
                max = Math.max(max, p);
            }
            return max;
        }
        return NO_POSITION;
    }

    private void checkEmpty() {
        if (emptyView == null || innerAdapter == null) {
            return;
        }
        boolean empty = innerAdapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // The list itself is hidden when empty, so the refresh row and header views disappear with
        // it.
        setVisibility(empty ? GONE : VISIBLE);
    }

    /**
     * Rows in front of the first data row: the refresh row plus every added header.
     */
    private int dataOffset() {
        return 1 + headerViews.size();
    }

    /**
     * 包装后的位置对应的数据位置，不是数据行时返回 -1
     */
    private int dataPosition(int position) {
        // E.g. with two headers, wrapped position 3 maps to data 0; positions 0 to 2 and the
        // footer give -1.
        int adjusted = position - dataOffset();
        if (innerAdapter != null && adjusted >= 0 && adjusted < innerAdapter.getItemCount()) {
            return adjusted;
        }
        return -1;
    }

    private static boolean isOwnType(int viewType) {
        // Covers the refresh row, the footer and header types for up to a thousand headers; these
        // rows are kept away from the inner adapter's attach, detach and recycle callbacks.
        return viewType >= TYPE_REFRESH_HEADER && viewType < TYPE_HEADER_BASE + 1000;
    }

    private void applySpanLookup() {
        LayoutManager lm = getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) lm;
        final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
        // Already wrapped, so repeated setAdapter or setLayoutManager calls do not stack wrappers.
        if (old instanceof WrapSpanSizeLookup) {
            return;
        }
        // The lookup in place before (the grid's own unless the caller set one) keeps sizing the
        // data rows.
        grid.setSpanSizeLookup(new WrapSpanSizeLookup(grid, old));
    }

    /**
     * 刷新头、头部和底部占满一整行，数据行交给原来的 SpanSizeLookup
     */
    private class WrapSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        private final GridLayoutManager grid;
        private final GridLayoutManager.SpanSizeLookup old;

        WrapSpanSizeLookup(GridLayoutManager grid, GridLayoutManager.SpanSizeLookup old) {
            this.grid = grid;
            this.old = old;
        }

        @Override
        public int getSpanSize(int position) {
            if (wrapAdapter == null) {
                return old.getSpanSize(position);
            }
            int data = dataPosition(position);
            // Wrapper rows span every column; data rows are sized by the old lookup using their
            // data position, not the wrapped one.
            return data < 0 ? grid.getSpanCount() : old.getSpanSize(data);
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * Kept apart from innerAdapter because setAdapter points innerAdapter at the new adapter
         * before super.setAdapter detaches and recycles this wrapper's rows; those callbacks must
         * reach the adapter that made the rows.
         */
        private final Adapter inner = innerAdapter;

        @Override
        public int getItemCount() {
            // E.g. 2 headers and 10 items give 1 + 2 + 10 = 13 rows, 14 with load-more enabled;
            // the footer row is counted even while collapsed to zero height.
            int count = dataOffset() + (innerAdapter == null ? 0 : innerAdapter.getItemCount());
            return loadingMoreEnabled ? count + 1 : count;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // Positions 1 to headerViews.size() are headers: position 1 gets TYPE_HEADER_BASE,
            // position 2 TYPE_HEADER_BASE + 1.
            if (position <= headerViews.size()) {
                return TYPE_HEADER_BASE + position - 1;
            }
            int data = dataPosition(position);
            if (data >= 0) {
                return innerAdapter.getItemViewType(data);
            }
            // Anything past the data rows is the footer.
            return TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Wrapper rows reuse the single refreshHeader, footer and header view instances
            // instead of creating views.
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(footer);
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                View header = headerViews.get(viewType - TYPE_HEADER_BASE);
                // Headers added without layout params get full width and their own height.
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                return new SimpleViewHolder(header);
            }
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Wrapper rows need no binding; data rows reach the inner adapter with their data
            // position.
            int data = dataPosition(position);
            if (data >= 0) {
                innerAdapter.onBindViewHolder(holder, data);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            int data = dataPosition(position);
            if (data >= 0) {
                innerAdapter.onBindViewHolder(holder, data, payloads);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (isOwnType(holder.getItemViewType())) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                // In a staggered grid, wrapper rows are forced across every span.
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                innerAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (!isOwnType(holder.getItemViewType())) {
                inner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (!isOwnType(holder.getItemViewType())) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(ViewHolder holder) {
            if (!isOwnType(holder.getItemViewType())) {
                return inner.onFailedToRecycleView(holder);
            }
            // False for wrapper rows.
            return false;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // Runs inside super.setAdapter, when innerAdapter already points at the new adapter.
            innerAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.onDetachedFromRecyclerView(recyclerView);
        }
    }

    private static int dp(Context context, float dp) {
        // Truncates to whole pixels, e.g. 60 dp at density 2.0 gives 120 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 行的显示与隐藏：RecyclerView 里 GONE 的行仍会占高度，所以同时把高度设为 0
     */
    private static void showRow(View row, boolean show, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        // The row must already have layout params; the header and footer set theirs in their
        // constructors.
        lp.height = show ? height : 0;
        row.setLayoutParams(lp);
        row.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * 下拉刷新头：拉出时显示箭头和“下拉刷新/释放立即刷新”，刷新中显示转圈和“正在刷新...”
     */
    private static class RefreshHeader extends LinearLayout {
        final ImageView arrow;
        final SpinKitView spinner;
        final TextView status;
        /**
         * 60 dp content height: pulling past it arms a refresh, and showRefreshing expands the row
         * to it.
         */
        final int contentHeight;

        RefreshHeader(Context context) {
            super(context);
            setOrientation(VERTICAL);
            // Bottom gravity pins the content to the lower edge, so a partly pulled header shows
            // the lower part of its content.
            setGravity(Gravity.BOTTOM);
            contentHeight = dp(context, 60);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            arrow = new ImageView(context);
            content.addView(arrow, new LinearLayout.LayoutParams(dp(context, 20), dp(context, 20)));
            spinner = new SpinKitView(context, null);
            spinner.setVisibility(GONE);
            content.addView(spinner, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
            status = new TextView(context);
            status.setTextColor(ContextCompat.getColor(context, R.color.library_text_light));
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            status.setText(R.string.library_refresh_pull);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLp.leftMargin = dp(context, 10);
            content.addView(status, textLp);
            addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
            // Starts at zero height, so the row takes no space until pulled; its layout height is
            // the pull state.
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }

        int getVisibleHeight() {
            return getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Clamped at zero, so pushing back past closed never gives a negative height.
            lp.height = Math.max(0, height);
            setLayoutParams(lp);
        }

        void onMove(float delta) {
            // From closed, only a downward move opens it; once open, moves either way resize it.
            // E.g. at 0 a delta of -5 is ignored, at 30 it gives 25.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight((int) (getVisibleHeight() + delta));
                // Strictly greater, so a pull to exactly contentHeight still reads as not ready.
                boolean ready = getVisibleHeight() > contentHeight;
                status.setText(ready ? R.string.library_refresh_release : R.string.library_refresh_pull);
                arrow.setRotation(ready ? 180 : 0);
            }
        }

        /**
         * 松手：拉过刷新头高度返回 true（开始刷新），否则收起
         */
        boolean releaseAction() {
            // When armed the header keeps its pulled height; startRefresh then sets it to
            // contentHeight through showRefreshing.
            boolean ready = getVisibleHeight() > contentHeight;
            if (!ready) {
                setVisibleHeight(0);
            }
            return ready;
        }

        void showRefreshing() {
            arrow.setVisibility(GONE);
            spinner.setVisibility(VISIBLE);
            status.setText(R.string.library_refreshing);
            setVisibleHeight(contentHeight);
        }

        void reset() {
            arrow.setVisibility(VISIBLE);
            arrow.setRotation(0);
            spinner.setVisibility(GONE);
            status.setText(R.string.library_refresh_pull);
            setVisibleHeight(0);
        }
    }

    /**
     * 加载更多的底部行：加载中显示转圈，没有更多时显示提示，其余时候收起
     */
    private static class LoadMoreFooter extends LinearLayout {
        /**
         * Values other than LOADING and NO_MORE collapse the row.
         */
        static final int HIDDEN = 0;
        static final int LOADING = 1;
        static final int NO_MORE = 2;

        final SpinKitView spinner;
        final TextView status;
        final int rowHeight;

        LoadMoreFooter(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            rowHeight = dp(context, 50);
            spinner = new SpinKitView(context, null);
            addView(spinner, new LinearLayout.LayoutParams(dp(context, 22), dp(context, 22)));
            status = new TextView(context);
            status.setTextColor(ContextCompat.getColor(context, R.color.library_text_light));
            status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textLp.leftMargin = dp(context, 10);
            addView(status, textLp);
            setBackgroundColor(Color.TRANSPARENT);
            setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            // Starts collapsed, with zero height and GONE.
            setVisibility(GONE);
        }

        void setState(int state) {
            switch (state) {
                case LOADING:
                    spinner.setVisibility(VISIBLE);
                    status.setText(R.string.library_loading_more);
                    showRow(this, true, rowHeight);
                    break;
                case NO_MORE:
                    // NO_MORE hides the spinner; LOADING turns it back on.
                    spinner.setVisibility(GONE);
                    status.setText(R.string.library_no_more);
                    showRow(this, true, rowHeight);
                    break;
                default:
                    // Collapsing leaves the spinner and text as they were; only the row's height
                    // and visibility change.
                    showRow(this, false, rowHeight);
                    break;
            }
        }
    }
}
