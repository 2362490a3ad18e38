/*
 * Binds a list of DemandBean records into RecyclerView rows inflated from kkh_demand_poi_gl_item.
 * Each row shows a round image, the maximum price, service type names, refresh time, title,
 * content and check count. The list is held by reference and replaced through
 * notifyDataSetChanged(List), which also rebinds every row. Row taps are passed as adapter
 * positions to an optional OnItemClickListener set through the chaining setter. A null list counts
 * as empty, and a position past the end gives a null item that binding skips.
 */
package com.ixnevik.adapter.demand;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.util.CommonUtil;

import java.util.List;

public class DemandPoiAdapter extends RecyclerView.Adapter<DemandPoiAdapter.ViewHolder> {
    /**
     * Used for Glide loads and resource lookups on every bind, so it must still be usable while
     * rows are being bound.
     */
    private Activity activity = null;
    /**
     * Kept by reference rather than copied, so changes the caller makes to this list show up only
     * after a notify call.
     */
    private List<DemandBean> demandList = null;

    private OnItemClickListener mOnItemClickListener;

    public DemandPoiAdapter(Activity activity, List<DemandBean> demandList) {
        this.activity = activity;
        this.demandList = demandList;
    }

    /**
     * Swaps the backing list and rebinds all rows. Passing null empties the view, because
     * getItemCount then returns 0.
     */
    public void notifyDataSetChanged(List<DemandBean> demandList) {
        this.demandList = demandList;
        notifyDataSetChanged();
    }

    /**
     * Returns this so the adapter can be built and wired in one expression. It can be set after
     * rows are bound because the click handler reads the field only when a tap happens.
     */
    public DemandPoiAdapter setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    @Override
    public DemandPoiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kkh_demand_poi_gl_item, parent, false);
        return new DemandPoiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DemandPoiAdapter.ViewHolder holder, final int position) {
        final DemandBean item = getItem(position);
        if (item != null) {
            // A holder can be recycled for another position, so the listener is reinstalled on
            // each bind and replaces the one left from the previous item.
            holder.flDemandItemMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows can be tapped before any listener is set; the tap is then ignored.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });

            // Only the first image is shown, as a circle with a blue border, and the default icon
            // is used while loading, on failure or for a demand without images.
            GlideUtil.display(activity, holder.ivDemandImg).circle().border(activity.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width),
                    activity.getResources().getColor(R.color.middleblue)).
                    placeholder(R.drawable.kkh_img_default_icon).error(R.drawable.kkh_img_default_icon).load(item.getImgList() == null || item.getImgList().isEmpty() ? null : item.getImgList().get(0));

            holder.tvPriceMax.setText(CommonUtil.getPriceText(activity, item.getPriceMax()));
            holder.tvServerType.setText(CommonUtil.joinServerTypeNames(item.getStGroup(), item.getStChild()));
            // The label and value are joined with a full-width colon, for example label + "：" +
            // refreshTime.
            holder.tvRefreshTime.setText(activity.getResources().getString(R.string.demand_time_refresh)
                    + "：" + item.getRefreshTime());
            holder.tvTitle.setText(item.getTitle());
            holder.tvContent.setText(item.getContent());
            holder.tvCheckCount.setText(item.getCheckCount());
        }
    }

    @Override
    public int getItemCount() {
        return demandList == null ? 0 : demandList.size();
    }

    public DemandBean getItem(int i) {
        // The size > i test turns an index at or past the end into null instead of an exception;
        // with 3 items, i = 3 returns null.
        return demandList != null && demandList.size() > i ? demandList.get(i) : null;
    }

    public interface OnItemClickListener {
        public abstract void onItemClick(int position);
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row needs no
     * findViewById calls.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout flDemandItemMain;
        public ImageView ivDemandImg;
        public TextView tvPriceMax;
        public TextView tvCheckCount;
        public TextView tvRefreshTime;
        public TextView tvServerType;
        public TextView tvTitle;
        public TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);

            flDemandItemMain = (FrameLayout) itemView.findViewById(R.id.flDemandItemMain);
            ivDemandImg = (ImageView) itemView.findViewById(R.id.ivDemandImg);
            tvPriceMax = (TextView) itemView.findViewById(R.id.tvPriceMax);
            tvCheckCount = (TextView) itemView.findViewById(R.id.tvCheckCount);
            tvRefreshTime = (TextView) itemView.findViewById(R.id.tvRefreshTime);
            tvServerType = (TextView) itemView.findViewById(R.id.tvServerType);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }
}
