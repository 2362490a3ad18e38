/*
 * Feeds a ListView with one row per service-type application: the type name, the application time,
 * a status label and, for state 5 only, the failure reason. getCount, getItem and getView all read
 * the same list field, so a null list simply yields zero rows. Rows are recycled through a
 * ViewHolder kept in each row's tag.
 */
package com.ixnevik.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.bean.ServerTypeApplyBean;
import com.ixnevik.session.ApiConstants;

import java.util.List;

/**
 * <p>服务类型审核列表适配器<p>
 */
public class ServerTypeStateAdapter extends BaseAdapter {
	private Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Held by reference, so later changes to the caller's list appear after a notify; null is
	 * allowed and means empty.
	 */
	private List<ServerTypeApplyBean> stApplyList = null;

	public ServerTypeStateAdapter(Activity activity, List<ServerTypeApplyBean> masterList) {
		this.activity = activity;
		this.stApplyList = masterList;
		this.inflater = LayoutInflater.from(activity);
	}

	/**
	 * Swaps in a new list and triggers a redraw; passing null empties the list.
	 */
	public void notifyDataSetChanged(List<ServerTypeApplyBean> masterList) {
		this.stApplyList = masterList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return stApplyList == null ? 0 : stApplyList.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// Positions at or past the end return null rather than throwing, and getView then binds
		// nothing for that row.
		if (stApplyList != null && position < stApplyList.size()) {
			obj = stApplyList.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		// The bean id is a string parsed as a decimal long; positions past the end fall back to
		// "-1", giving id -1.
		return Long.parseLong((stApplyList != null && position < stApplyList.size()) ? stApplyList.get(position).getId() : "-1");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// No parent is passed, so the row root's layout_ attributes from XML are not applied.
			convertView = inflater.inflate(R.layout.kkh_server_type_list_of_master_lv_item, null);
			viewHolder.tvServerType = convertView.findViewById(R.id.tvServerType);
			viewHolder.tvApplyTime = convertView.findViewById(R.id.tvApplyTime);
			viewHolder.tvState = convertView.findViewById(R.id.tvState);
			viewHolder.tvContentResult = convertView.findViewById(R.id.tvContentResult);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Object object = getItem(position);
		if (object != null) {
			ServerTypeApplyBean applyBean = (ServerTypeApplyBean) object;
			// Shows the group name alone when there is no child or both names match; otherwise
			// joins them, e.g. group "Clean" and child "Window" give "Clean_Window".
			viewHolder.tvServerType.setText((applyBean.getStChild() == null || TextUtils.equals(applyBean.getStGroup().getName(), applyBean.getStChild().getName())) ? applyBean.getStGroup().getName() : applyBean.getStGroup().getName() + "_" + applyBean.getStChild().getName());
			viewHolder.tvApplyTime.setText(activity.getResources().getString(R.string.apply_time) + "：" + applyBean.getStateTime());
			viewHolder.tvState.setText(ApiConstants.getApplyStatusText(activity, applyBean.getState()));
			//审核失败时显示原因
			if(applyBean.getState()==5) {
				viewHolder.tvContentResult.setVisibility(View.VISIBLE);
				viewHolder.tvContentResult.setText(activity.getResources().getString(R.string.cause_of_failure) + "：" + applyBean.getContentResult());
			}
			else {
				// All other states hide the reason, so a recycled row that last showed a failed
				// item does not keep its text.
				viewHolder.tvContentResult.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView tvServerType;
		private TextView tvApplyTime;
		private TextView tvState;
		private TextView tvContentResult;
	}
}
