/*
 * Base RecyclerView adapter that keeps a list of items and, when built with a RecyclerView, adds
 * one extra footer row that starts a delayed load once the user scrolls to the last position.
 * Subclasses supply content holders through onCreateContentViewHolder, content view types through
 * getContentViewType, and may count extra rows or raise the threshold at which the footer appears.
 * On every bind a holder receives the adapter and its position, so its click listener can report
 * that position to the registered OnItemClickListener. The list mutators change the backing list
 * and then send the matching RecyclerView notification, or skip it in the WithoutNotify variants.
 */
package com.welnozo.openim.android.foundation.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.R;
import com.welnozo.openim.android.foundation.util.ResourceUtils;
import com.welnozo.openim.android.foundation.widget.PullRefreshLayoutFoot;

import java.util.ArrayList;
import java.util.List;

/**
 * 带加载更多的RecyclerView.Adapter
 */
public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter {
    /**
     * Reserved view type for the footer; createItemViewHolder checks it before the subclass, so a
     * content type equal to it would be given a footer holder.
     */
    private static final int FOOTER_VIEW_TYPE = 10000;

    /**
     * Backing list whose indices are the first adapter positions; extra rows and the footer are
     * counted after data.size().
     */
    protected List<T> data = new ArrayList<>();
    private OnItemClickListener listener;
    protected PullRefreshLayoutFoot footer;
    protected RecyclerView recyclerView;
    /**
     * Set to true only by the RecyclerView constructor; it gates both the footer row and the
     * scroll check.
     */
    protected boolean loadMoreEnabled;

    public interface OnItemClickListener {
        void onItemClick(LoadMoreAdapter adapter, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        protected int position;
        private LoadMoreAdapter adapter;

        /**
         * The click listener is installed only if the item view has none yet, and it reads adapter
         * and position when the click happens, so a click before the first bind reports nothing.
         */
        public BaseViewHolder(View itemView) {
            super(itemView);
            if (!itemView.hasOnClickListeners()) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (adapter != null && adapter.listener != null) {
                            adapter.listener.onItemClick(adapter, position);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        /**
         * Stores adapter and position before onBindItem, so a recycled holder reports its newest
         * position when clicked.
         */
        final void bind(LoadMoreAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
            onBindItem(position);
        }

        /**
         * 实现页面绑定数据逻辑
         *
         * @param position 位置
         */
        protected abstract void onBindItem(int position);
    }

    /**
     * Holder for the footer row; bindViewHolder never binds it because its view is a
     * PullRefreshLayoutFoot.
     */
    class FooterViewHolder extends BaseViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBindItem(int position) {
            // 加载更多footer，to do nothing.
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns BaseViewHolder subclasses.
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * 不需要加载更多，直接创建Adapter即可
     */
    public LoadMoreAdapter() {
    }

    /**
     * 需要加载更多，需要给加载更多绑定的RecyclerView通过此方法创建Adapter
     *
     * @param recyclerView 加载更多绑定的RecyclerView
     */
    public LoadMoreAdapter(@NonNull final RecyclerView recyclerView) {
        this.loadMoreEnabled = true;
        this.recyclerView = recyclerView;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

        footer = new PullRefreshLayoutFoot(this.recyclerView.getContext());
        footer.setLayoutParams(layoutParams);
        // Sets the tip text that the footer shows in its no-more state.
        footer.setTipText(PullRefreshLayoutFoot.STATE_NO_MORE, ResourceUtils.getString(R.string.pull_refresh_007));

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sized to the span count on first use and reused on later scroll events.
            int[] lastPositions;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getChildCount() <= 0) {
                    return;
                }

                if (!loadMoreEnabled) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The last attached child is the bottom candidate; with no child there, there is
                // nothing to check.
                View lastChildView = layoutManager.getChildAt(recyclerView.getChildCount() - 1);
                if (lastChildView == null) {
                    return;
                }

                int lastPosition;
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
                    if (lastPositions == null) {
                        lastPositions = new int[manager.getSpanCount()];
                    }
                    manager.findLastVisibleItemPositions(lastPositions);
                    // Staggered grids report one last position per span and the largest one is
                    // used, e.g. [7, 9, 8] gives 9.
                    lastPosition = findMaxPosition(lastPositions);
                } else {
                    lastPosition = layoutManager.getPosition(lastChildView);
                }

                // Loading starts only at the final adapter position, e.g. 20 items, no extra rows
                // and a footer give a count of 21, so the last visible position must be 20.
                if (lastPosition != getItemCount() - 1) {
                    return;
                }

                // The state is checked on the footer field while the attached view is started;
                // loadFooter hands that same field to the footer holder, so both refer to the one
                // view.
                if (lastChildView instanceof PullRefreshLayoutFoot) {
                    PullRefreshLayoutFoot foot = (PullRefreshLayoutFoot) lastChildView;
                    if (footer.checkCanLoading(true)) {
                        foot.startLoadDelay();
                    }
                }
            }

            // Reads positions[0] first, so at least one span is needed.
            private int findMaxPosition(int[] positions) {
                int maxPosition = positions[0];
                for (int position : positions) {
                    if (position > maxPosition) {
                        maxPosition = position;
                    }
                }
                return maxPosition;
            }
        });
    }

    /**
     * Creating the footer holder also starts a load if the footer allows it, so a footer shown
     * without any scroll event can still load.
     */
    private PullRefreshLayoutFoot loadFooter() {
        if (footer.checkCanLoading(true)) {
            footer.startLoadDelay();
        }
        return footer;
    }

    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW_TYPE) {
            return new FooterViewHolder(loadFooter());
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    public final void bindViewHolder(BaseViewHolder holder, int position) {
        // Footer rows are skipped here, so onBindItem only ever runs for content rows.
        if (holder.itemView instanceof PullRefreshLayoutFoot) {
            return;
        }
        holder.bind(this, position);
    }

    @Override
    public final int getItemCount() {
        // With the default threshold of 1, an empty list has no footer, while 5 items and 2 extra
        // rows give 5 + 2 + 1 = 8.
        if (!loadMoreEnabled || data.size() < getLoadMoreThreshold()) {
            return data.size() + getExtraItemCount();
        } else {
            return data.size() + getExtraItemCount() + 1;
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Uses the same condition as getItemCount, so the footer type is returned only for the
        // single last position.
        if (!loadMoreEnabled || data.size() < getLoadMoreThreshold()) {
            return getContentViewType(position);
        } else {
            if (position == getItemCount() - 1) {
                return FOOTER_VIEW_TYPE;
            } else {
                return getContentViewType(position);
            }
        }
    }

    /**
     * 获取load more要加载，别的view的个数，如果不需要就是0
     *
     * @return 个数
     */
    public int getExtraItemCount() {
        // Extra rows are added to the count in front of the footer, and subclasses must map their
        // positions in getContentViewType.
        return 0;
    }

    public int getContentViewType(int position) {
        return 0;
    }

    public PullRefreshLayoutFoot getFooter() {
        return footer;
    }

    public abstract BaseViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    /**
     * 数据条数达到此值时显示加载更多footer
     */
    public int getLoadMoreThreshold() {
        // The footer appears once data.size() reaches this value. Returning a larger value hides
        // it for short lists.
        return 1;
    }

    /**
     * 在指定位置插入数据并通知刷新
     */
    public void insertItem(int position, T t) {
        // Accepts positions from 0 to size - 1 only, so this cannot append; a null item is
        // ignored.
        if (t == null || position < 0 || position >= data.size()) {
            return;
        }

        data.add(position, t);
        notifyItemInserted(position);
    }

    public void addItem(T t) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(t);
        // The new item is last, so its position is size - 1 after the add.
        notifyItemInserted(data.size() - 1);
    }

    public void addItems(List<T> items) {
        addItems(items, true);
    }

    public void addItems(List<T> items, boolean notify) {
        if (items == null || items.isEmpty()) {
            return;
        }

        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(items);
        if (notify) {
            // A full refresh is sent because the footer row can appear once the list first reaches
            // the threshold.
            notifyDataSetChanged();
        }
    }

    public void insertItemWithoutNotify(int position, T t) {
        // Unlike insertItem, position == size is allowed here and appends.
        if (t == null || position < 0 || position > data.size()) {
            return;
        }

        data.add(position, t);
    }

    public void addItemWithoutNotify(T t) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.add(t);
    }

    public void addItemsWithoutNotify(List<T> items) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(items);
    }

    /**
     * 通过 position 删除数据
     */
    public void removeItem(int position) {
        if (data == null || position < 0 || position >= data.size()) {
            return;
        }

        data.remove(position);
        notifyItemRemoved(position);
    }

    //删除单个对象
    public void removeItem(T t) {
        if (data != null) {
            // Removes the first equal element and refreshes the view even when nothing matched.
            data.remove(t);
        }
        notifyDataSetChanged();
    }

    public List<T> replaceItems(List<T> data) {
        return replaceItems(data, true);
    }

    public List<T> replaceItems(List<T> data, boolean initiativeRefresh) {
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            // The given list is copied, so later changes by the caller don't reach the adapter;
            // the copy is returned.
            this.data = new ArrayList<>(data);
        }
        if (initiativeRefresh) {
            notifyDataSetChanged();
        }
        return this.data;
    }

    public List<T> getItems() {
        // Returns the live backing list, so a caller who changes it must send the notification.
        if (data == null) {
            data = new ArrayList<>();
        }

        return data;
    }

    public void clearItems() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }
}
