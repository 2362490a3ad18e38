/*
 * Binds one list row per application to take on a demand: avatar, sex icon, name, login and apply
 * times, service type names, an introduction, and a button that hands the row's bean to a
 * listener. The caller registers that listener with setOnButtListener. Each click handler reads
 * the listener field when clicked, so a listener set or replaced after rows are drawn still gets
 * the clicks. The bean list is kept by reference and swapped through the list-taking
 * notifyDataSetChanged, with null treated as empty.
 */
package com.ixnevik.adapter.demand;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.bean.DemandApplyBean;
import com.ixnevik.presenter.serverType.ServerTypeSelectPresenter;
import com.ixnevik.tool.glide.GlideUtil;
import com.ixnevik.tool.util.CommonUtil;

import java.util.List;

/**
 * <p>主人申请接单列表适配器<p>
 */
public class DemandApplyAdapter extends BaseAdapter {
	private Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Held by reference; null is allowed and yields zero rows.
	 */
	private List<DemandApplyBean> masterList = null;


	public DemandApplyAdapter(Activity activity, List<DemandApplyBean> masterList) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.masterList = masterList;
	}

	public void notifyDataSetChanged(List<DemandApplyBean> masterList) {
		this.masterList = masterList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return masterList == null ? 0 : masterList.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (masterList != null && position < masterList.size()) {
			obj = masterList.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The row position itself serves as the id; positions past the end give 0.
		return masterList != null && position < masterList.size() ? position : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.kkh_demand_apply_list_lv_item, null);
			viewHolder.ivAvatar = convertView.findViewById(R.id.ivAvatar);
			viewHolder.tvName = convertView.findViewById(R.id.tvName);
			viewHolder.tvLoginTime = convertView.findViewById(R.id.tvLoginTime);
			viewHolder.tvApplyTime = convertView.findViewById(R.id.tvApplyTime);
			viewHolder.tvServerType = convertView.findViewById(R.id.tvServerType);
			viewHolder.tvIntroduction = convertView.findViewById(R.id.tvIntroduction);
			viewHolder.tvButt = convertView.findViewById(R.id.tvButt);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Precondition: position is below getCount, since the bean returned here is used directly
		// in the binding below.
		final DemandApplyBean apply = (DemandApplyBean) getItem(position);
		//显示头像
		GlideUtil.display(activity, viewHolder.ivAvatar).circle().border(activity.getResources().getDimensionPixelSize(R.dimen.drawer_avatar_border_width), activity.getResources().getColor(R.color.white))
				.placeholder(R.drawable.kkh_default_avatar_circle_icon).error(R.drawable.kkh_default_avatar_circle_icon).load(apply.getAvatarUrl());

		//显示性别（0未知，2女）
		if (apply.getAccountSex() != 0) {
			// Any nonzero sex other than 2 picks the male icon, e.g. 1 shows male and 2 shows
			// female; zero goes to the else branch.
			Drawable drawingImage = CommonUtil.getScaledDrawable(activity, (apply.getAccountSex() == 2) ? R.drawable.kkh_sex_female : R.drawable.kkh_sex_male);
			viewHolder.tvName.setCompoundDrawables(drawingImage, null, null, null);
		}
		else {
			// Clearing all four drawables matters on recycled rows, which would otherwise keep the
			// previous item's sex icon.
			viewHolder.tvName.setCompoundDrawables(null, null, null, null);
		}
		//显示用户名称
		viewHolder.tvName.setText(apply.getMasterName());
		//显示登录时间
		viewHolder.tvLoginTime.setText(activity.getResources().getString(R.string.login_time)+"："+apply.getLoginTime());
		//显示申请时间
		viewHolder.tvApplyTime.setText(activity.getResources().getString(R.string.demand_time_to_butt)+"："+apply.getApplyTime());
		//显示服务类型
		viewHolder.tvServerType.setText(activity.getResources().getString(R.string.server_type)+"："+CommonUtil.getServerTypeNames(activity, ServerTypeSelectPresenter.getInstance().getServerTypeConfig(), apply.getServerTypeStr()));
		//显示简介
		if(TextUtils.isEmpty(apply.getIntroduction())) {
			// A null or empty introduction shows the placeholder string instead of blank text.
			viewHolder.tvIntroduction.setText(activity.getResources().getString(R.string.introduction_none));
		}
		else {
			viewHolder.tvIntroduction.setText(apply.getIntroduction());
		}
		//显示操作
		viewHolder.tvButt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener object is set on every bind, so a recycled button always reports
				// the bean of the row it currently shows; clicks do nothing while no listener is
				// registered.
				if(mOnButtListener!=null) {
					mOnButtListener.onButt(apply);
				}
			}
		});

		return convertView;
	}
	
	public class ViewHolder {
		private ImageView ivAvatar;
		private TextView tvName;
		private TextView tvLoginTime;
		private TextView tvApplyTime;
		private TextView tvServerType;
		private TextView tvIntroduction;
		private TextView tvButt;
	}
	
	public void setOnButtListener(OnButtListener mOnButtListener) {
		this.mOnButtListener = mOnButtListener;
	}
	
	/**
	 * Starts null; setOnButtListener fills it and may be called again to replace it.
	 */
	private DemandApplyAdapter.OnButtListener mOnButtListener = null;
	public interface OnButtListener{
		/**
		 * Receives the exact bean bound to the clicked row.
		 */
		void onButt(DemandApplyBean bean);
	}
}
