/*
 * Binds demand rows for a list, showing the householder's avatar and name, release time, first
 * demand image, service type, title, content, view count, distance from the current position,
 * maximum price, a notice dot and a status-dependent time line. The list is held by reference and
 * replaced through the list-taking notifyDataSetChanged, with null meaning no rows. Rows are
 * recycled through a ViewHolder kept in the view's tag, so getView resets every per-item field
 * before setting it. That includes the status block, which is shown for states 1 to 3 and hidden
 * for any other state.
 */
package com.ixnevik.adapter.demand;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.bean.DemandBean;
import com.ixnevik.session.GlobalState;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.util.CommonUtil;
import com.ixnevik.tool.util.MapNavigator;

import java.util.List;

/**
 * <p>需求列表适配器<p>
 */
public class DemandListHhAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Held by reference; null is allowed and yields zero rows.
     */
    private List<DemandBean> demandList = null;
    private Activity activity;

    public DemandListHhAdapter(Activity activity, List<DemandBean> demandList) {
        this.activity = activity;
        this.demandList = demandList;
        this.inflater = LayoutInflater.from(activity);
    }

    public void notifyDataSetChanged(List<DemandBean> demandList) {
        this.demandList = demandList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return demandList == null ? 0 : demandList.size();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (demandList != null && position < demandList.size()) {
            obj = demandList.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, or 0 past the end.
        return demandList != null && position < demandList.size() ? position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // No parent is given, so the layout root's own layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.kkh_demand_list_item_lv, null);
            //房东
            viewHolder.ivAvatar = convertView.findViewById(R.id.ivAvatar);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvReleaseTime = convertView.findViewById(R.id.tvReleaseTime);
            //需求内容
            viewHolder.ivDemandImg = convertView.findViewById(R.id.ivDemandImg);
            viewHolder.tvServerType = convertView.findViewById(R.id.tvServerType);
            viewHolder.tvTitle = convertView.findViewById(R.id.tvTitle);
            viewHolder.tvContent = convertView.findViewById(R.id.tvContent);
            //底部状态
            viewHolder.tvApplyCount = convertView.findViewById(R.id.tvApplyCount);
            viewHolder.tvPriceMax = convertView.findViewById(R.id.tvPriceMax);
            viewHolder.tvCheckCount = convertView.findViewById(R.id.tvCheckCount);
            viewHolder.tvDistance = convertView.findViewById(R.id.tvDistance);
            //处理进程装
            viewHolder.tvOperateTime = convertView.findViewById(R.id.tvOperateTime);
            viewHolder.tvOperate = convertView.findViewById(R.id.tvOperate);
            viewHolder.llOperateMain = convertView.findViewById(R.id.llOperateMain);
            viewHolder.tvSmallRedPoint = convertView.findViewById(R.id.tvSmallRedPoint);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem yields null for out-of-range positions; such a row is returned with no data
        // bound.
        Object obj = getItem(position);
        if (obj != null) {
            final DemandBean bean = (DemandBean) obj;
            //房东头像
            GlideUtil.display(activity, viewHolder.ivAvatar).circle().
                    border(activity.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width),
                            activity.getResources().getColor(R.color.white)).
                    placeholder(R.drawable.kkh_default_avatar_circle_icon).
                    error(R.drawable.kkh_default_avatar_circle_icon).
                    load(bean.getHouseHoldAvatarUrl());

            //房东昵称
            viewHolder.tvName.setText(bean.getHouseHoldName());
            //发布时间
            viewHolder.tvReleaseTime.setText(activity.getResources().getString(R.string.demand_time_release) + "：" + bean.getReleaseTime());
            //需求图片
            if (bean.getImgList() != null && bean.getImgList().size() > 0) {
                // Only the first image of the list is shown, cropped to fill the view.
                GlideUtil.display(activity, viewHolder.ivDemandImg).centerCrop().placeholder(R.drawable.kkh_img_default_icon).error(R.drawable.kkh_img_default_icon).load(bean.getImgList().get(0));
            } else {
                // No image: a reused row drops the image it showed before.
                GlideUtil.display(activity, viewHolder.ivDemandImg).error(R.drawable.kkh_img_default_icon).load((String) null);
            }
            //服务类型
            viewHolder.tvServerType.setText(CommonUtil.joinServerTypeNames(bean.getStGroup(), bean.getStChild()));
            //标题
            viewHolder.tvTitle.setText(bean.getTitle());
            //内容
            viewHolder.tvContent.setText(bean.getContent());

            //浏览量
            viewHolder.tvCheckCount.setText(activity.getResources().getString(R.string.browse) + "：" + bean.getCheckCount());
            //距离
            String distance = MapNavigator.formatDistance(MapNavigator.calculateDistance(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()), GlobalState.latitude, GlobalState.longitude));
            // The bean holds latitude and longitude as strings parsed with Double.parseDouble, so
            // they must be valid numbers. The distance to the position kept in GlobalState is
            // formatted, and an empty result hides the view.
            if(TextUtils.isEmpty(distance)) {
                viewHolder.tvDistance.setVisibility(View.GONE);
            }
            else {
                viewHolder.tvDistance.setVisibility(View.VISIBLE);
                viewHolder.tvDistance.setText(distance);
            }
            //预约价格
            viewHolder.tvPriceMax.setText(CommonUtil.getPriceText(activity, bean.getPriceMax()));


            //处理进程
            viewHolder.tvOperateTime.setText("");
            // The operate text and its click listener are cleared on every bind, so a recycled row
            // never keeps an earlier item's label or action.
            viewHolder.tvOperate.setText("");
            viewHolder.tvOperate.setOnClickListener(null);
            // Made visible first because the final else branch hides it. Without this reset, a row
            // reused from an unhandled-state item would stay hidden for states 1 to 3.
            viewHolder.llOperateMain.setVisibility(View.VISIBLE);
            //显示红点
            if(GlobalState.hasDemandNotice(bean.getId())) {
                viewHolder.tvSmallRedPoint.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE, so the dot keeps its space and the row layout does
                // not shift between items with and without a notice.
                viewHolder.tvSmallRedPoint.setVisibility(View.INVISIBLE);
            }
            // Each handled state pairs its own label with its own time field, e.g. state 2 shows
            // the to-finish label followed by getToFinishTime().
            if (bean.getState() == 1) {//已对接
                viewHolder.tvOperateTime.setText(activity.getResources().getString(R.string.demand_time_butted) + "：" + bean.getButtedTime());
            } else if (bean.getState() == 2) {//服务中
                viewHolder.tvOperateTime.setText(activity.getResources().getString(R.string.demand_time_to_finish) + "：" + bean.getToFinishTime());
            } else if (bean.getState() == 3) {//已完成
                viewHolder.tvOperateTime.setText(activity.getResources().getString(R.string.demand_time_finished) + "：" + bean.getFinishedTime());
            } else {//未做处理
                // Any state other than 1, 2 or 3, including 0 or negative values, hides the whole
                // status block.
                viewHolder.llOperateMain.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        //房东
        private ImageView ivAvatar;
        private TextView tvName;
        private TextView tvReleaseTime;
        //需求内容
        private ImageView ivDemandImg;
        private TextView tvServerType;
        private TextView tvTitle;
        private TextView tvContent;
        //底部状态
        private TextView tvApplyCount;
        private TextView tvPriceMax;
        private TextView tvCheckCount;
        private TextView tvDistance;
        //处理进程装
        private TextView tvOperateTime;
        private TextView tvOperate;
        private LinearLayout llOperateMain;
        //小红点
        private TextView tvSmallRedPoint;
    }
}
