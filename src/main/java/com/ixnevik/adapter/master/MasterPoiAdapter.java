/*
 * Binds AccountBean records into RecyclerView rows inflated from kkh_master_poi_gl_item. Each row
 * shows a round avatar with a white border, the name with a sex icon, last login time,
 * introduction and service type names. The caller owns the list, and notifyDataSetChanged(List)
 * replaces it and rebinds every row. Row taps go to an optional OnItemClickListener as the
 * position captured at bind time. A null list gives zero rows, and a lookup past the end returns
 * null, which binding skips.
 */
package com.ixnevik.adapter.master;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.bean.AccountBean;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.util.CommonUtil;

import java.util.List;

public class MasterPoiAdapter extends RecyclerView.Adapter<MasterPoiAdapter.ViewHolder> {
    /**
     * Supplies the context for Glide, drawables and string resources during binding.
     */
    private Activity activity = null;
    private List<AccountBean> masterList = null;

    private OnItemClickListener mOnItemClickListener;

    public MasterPoiAdapter(Activity activity, List<AccountBean> masterList) {
        this.activity = activity;
        this.masterList = masterList;
    }

    /**
     * Replaces the list reference and rebinds every row; a null list leaves the view empty.
     */
    public void notifyDataSetChanged(List<AccountBean> masterList) {
        this.masterList = masterList;
        notifyDataSetChanged();
    }

    public MasterPoiAdapter setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
        return this;
    }

    @Override
    public MasterPoiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.kkh_master_poi_gl_item, parent, false);
        return new MasterPoiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MasterPoiAdapter.ViewHolder holder, final int position) {
        final AccountBean item = getItem(position);
        if (item != null) {
            // Set again on every bind because recycled holders would otherwise keep the listener
            // and position of an earlier item.
            holder.flMasterItemMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });

            // The default circular avatar shows while the image loads and replaces it when the
            // load fails.
            GlideUtil.display(activity, holder.ivAvatar).circle().border(activity.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width),
                    activity.getResources().getColor(R.color.white)).
                    placeholder(R.drawable.kkh_default_avatar_circle_icon).error(R.drawable.kkh_default_avatar_circle_icon).load(item.getAvatarUrl());

            Drawable imgSex;
            // Sex 0 clears any icon left on a recycled row. The request parsers read account_sex
            // with getIntValue, which also gives 0 when the key is absent.
            if (item.getSex() == 0) {
                holder.tvName.setCompoundDrawables(null, null, null, null);
            } else {
                // Only 2 picks the female icon, and every other nonzero value picks the male one,
                // so 1 and 3 both show male.
                imgSex = CommonUtil.getScaledDrawable(activity, item.getSex() == 2 ? R.drawable.kkh_sex_female : R.drawable.kkh_sex_male);
                holder.tvName.setCompoundDrawables(imgSex, null, null, null);
            }
            holder.tvName.setText(item.getName());

            holder.tvLoginTime.setText(activity.getResources().getString(R.string.login_time) + "：" + item.getLoginTime());
            // A null or empty introduction is replaced by the introduction_none string, so the
            // label is never followed by blank text.
            holder.tvIntroduction.setText(activity.getResources().getString(R.string.introduction) + "：" +
                    (TextUtils.isEmpty(item.getIntroduction()) ? activity.getResources().getString(R.string.introduction_none) : item.getIntroduction()));
            // The stored server type string is turned into names using the config held by the
            // ServerTypeSelectPresenter singleton.
            holder.tvServerType.setText(activity.getResources().getString(R.string.server_type) + "：" +
                    CommonUtil.getServerTypeNames(activity, ServerTypeSelectPresenter.getInstance().getServerTypeConfig(), item.getServerTypeStr()));
        }
    }

    @Override
    public int getItemCount() {
        return masterList == null ? 0 : masterList.size();
    }

    /**
     * An index at or past the size, or a null list, gives null instead of an exception.
     */
    public AccountBean getItem(int i) {
        return masterList != null && masterList.size() > i ? masterList.get(i) : null;
    }

    public interface OnItemClickListener {
        public abstract void onItemClick(int position);
    }

    /**
     * The private text fields are still reachable from onBindViewHolder because the holder is
     * nested inside the adapter.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout flMasterItemMain;
        public ImageView ivAvatar;
        private TextView tvName;
        private TextView tvLoginTime;
        private TextView tvIntroduction;
        private TextView tvServerType;

        public ViewHolder(View itemView) {
            super(itemView);

            flMasterItemMain = (FrameLayout) itemView.findViewById(R.id.flMasterItemMain);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvLoginTime = (TextView) itemView.findViewById(R.id.tvLoginTime);
            tvIntroduction = (TextView) itemView.findViewById(R.id.tvIntroduction);
            tvServerType = (TextView) itemView.findViewById(R.id.tvServerType);
        }
    }
}
