/*
 * Shows the twelve constellations in a three-column grid, highlights the user's stored choice,
 * lets the user tap another, and saves the choice to login state when the next button is pressed.
 * The selection is kept in two places. mSelectedId is read from stored state at start and updated
 * on each tap, and it drives highlighting during binding. mSelected holds the item itself once
 * that item is bound or tapped. The adapter also keeps the highlighted cell's views, so the old
 * highlight can be cleared on the next tap without rebinding. Hosts receive tap and confirm events
 * through ConstellationSelectListener.
 */
package com.cloud.constellation.business.setting.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.constellation.R;
import com.cloud.constellation.business.pay.PayForAuditActivity;
import com.cloud.constellation.model.ConstellationItem;
import com.cloud.constellation.session.LoginState;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.welnozo.openim.android.foundation.adapter.LoadMoreAdapter;
import com.welnozo.openim.android.foundation.util.DensityUtil;
import com.welnozo.openim.android.foundation.util.ResultCallback;

/**
 * 控件功能描述: 星座选择
 */
public class ChangeConstellationLayout extends FrameLayout {

    RecyclerView mRecyclerView;
    /**
     * Null until the item whose id equals mSelectedId is bound or an item is tapped; the confirm
     * handler reads its id.
     */
    ConstellationItem mSelected;
    int mSelectedId;
    ConstellationSelectListener mListener;

    public ChangeConstellationLayout(@NonNull Context context) {
        this(context, null);
    }

    public ChangeConstellationLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeConstellationLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ChangeConstellationLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        View.inflate(context, R.layout.layout_change_constellation, this);
        setBackgroundResource(R.drawable.shape_bg_guide);
        // A missing stored id reads as -1 and falls back to 0, so a new user sees the first item
        // of the list highlighted.
        mSelectedId = LoginState.getInstance().getInt("userHoroscopesId", -1);
        if(mSelectedId == -1) {
            mSelectedId = 0;
        }

        mRecyclerView = findViewById(R.id.change_constellation_recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        ConstellationAdapter adapter = new ConstellationAdapter();
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the bottom offset is set, giving 20 dp of space under each cell and none at
                // the sides.
                outRect.bottom = DensityUtil.dp2px(20.0f);
            }
        });
        // Type 1 picks the guide icon pair, which has distinct default and selected images; that
        // matters here because selection swaps the icon.
        adapter.replaceItems(ConstellationItem.buildList(1));
        mRecyclerView.setAdapter(adapter);

        findViewById(R.id.change_constellation_next).setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The success and failure branches both store the chosen id and then notify the
                // host, so the pay check's outcome does not decide whether the choice is saved.
                PayForAuditActivity.checkOpen(false, true, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        LoginState.getInstance().putInt("userHoroscopesId", mSelected.getId());
                        if(mListener != null)
                            mListener.onConfirmed();
                    }

                    @Override
                    public void onFailure(int code, Throwable t) {
                        LoginState.getInstance().putInt("userHoroscopesId", mSelected.getId());
                        if(mListener != null)
                            mListener.onConfirmed();
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The top margin is 120 dp when the title shows, and 80 pixels, not converted from dp, when it
     * is hidden.
     */
    public void setShowTitle(boolean show) {
        findViewById(R.id.textView2).setVisibility(show ? VISIBLE : GONE);
        MarginLayoutParams params = (MarginLayoutParams) mRecyclerView.getLayoutParams();
        params.topMargin = show ? DensityUtil.dp2px(120.0f) : 80;
        mRecyclerView.setLayoutParams(params);
    }

    public ConstellationItem getSelectedConstellation() {
        return mSelected;
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops all events.
     */
    public void setOnClickEventListener(ConstellationSelectListener listener) {
        mListener = listener;
    }

    class ConstellationAdapter extends LoadMoreAdapter<ConstellationItem> {

        /**
         * Content view and icon of the cell that is highlighted now; they are reset to transparent
         * and the default icon when another cell is tapped.
         */
        View selectedView;
        ImageView selectedIcon;

        @Override
        public BaseViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
            return new ConstellationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_constellation, parent, false));
        }

        class ConstellationViewHolder extends BaseViewHolder {

            ImageView iconView;
            TextView dateView;
            TextView nameView;
            LinearLayout contentView;

            public ConstellationViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.guide_constellation_icon);
                dateView = itemView.findViewById(R.id.guide_constellation_date);
                nameView = itemView.findViewById(R.id.guide_constellation_name);
                contentView = itemView.findViewById(R.id.guide_constellation_content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The previous item is recovered from the view tag set during binding, so
                        // its default icon can be restored.
                        if(selectedView != null) {
                            ConstellationItem tag = (ConstellationItem) selectedView.getTag();
                            selectedView.setBackgroundColor(Color.TRANSPARENT);
                            selectedIcon.setImageResource(tag.getDefaultIcon());
                        }
                        // The highlight goes straight onto this holder's views instead of a
                        // rebind, and then the view references and the selected id move to the new
                        // item.
                        ConstellationItem item = data.get(position);
                        contentView.setBackgroundResource(R.drawable.selector_button_1);
                        iconView.setImageResource(item.getSelectedIcon());
                        selectedView = contentView;
                        selectedIcon = iconView;
                        mSelected = item;
                        mSelectedId = item.getId();
                        if(mListener != null)
                            mListener.onItemSelected(item);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            @Override
            protected void onBindItem(int position) {
                ConstellationItem item = data.get(position);
                // Sets mSelected the first time the stored id's item is bound; after that, later
                // binds skip this step.
                if(mSelected == null && mSelectedId == item.getId()) {
                    mSelected = item;
                    selectedView = contentView;
                    selectedIcon = iconView;
                }

                iconView.setImageResource(item.getDefaultIcon());
                // The tag lets the click handler tell which item an old highlighted view belongs
                // to.
                contentView.setTag(item);
                dateView.setText(item.getDate());
                nameView.setText(item.getName());

                // Each bind sets the background and icon both ways, because a recycled holder may
                // still carry an earlier item's highlight. For example, a holder reused for id 4
                // while mSelectedId is 2 gets the transparent background and the default icon.
                if(item.getId() == mSelectedId) {
                    contentView.setBackgroundResource(R.drawable.selector_button_1);
                    iconView.setImageResource(item.getSelectedIcon());
                } else {
                    contentView.setBackgroundColor(Color.TRANSPARENT);
                    iconView.setImageResource(item.getDefaultIcon());
                }
            }
        }
    }

    /**
     * Implemented by the host: onItemSelected fires on each tap, and onConfirmed fires after the
     * next button's pay check returns either way.
     */
    public interface ConstellationSelectListener {

        void onItemSelected(ConstellationItem item);

        void onConfirmed();
    }
}
