/*
 * Feeds an expandable list from a ServerTypeData. Groups come from getServerTypes() in order, and
 * each group's children are looked up in getServerTypesByGroup() by that group's id. Group 0 never
 * reports children. Group and child rows are single TextViews that are recycled, and child rows
 * take each child's own colour. notifyDataSetChanged(ServerTypeData) swaps the data and redraws.
 */
package com.ixnevik.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.bean.ServerTypeBean;
import com.ixnevik.session.ServerTypeData;

import java.util.List;

/**
 * <p>服务类型列表适配器: the groups with their children. Group 0 is one choice of its own and
 * shows no children<p>
 */
public class ServerTypeAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater = null;
	private ServerTypeData serverTypeData = null;

	public ServerTypeAdapter(Activity activity, ServerTypeData serverTypeData) {
		this.serverTypeData = serverTypeData;
		this.inflater = LayoutInflater.from(activity);
	}

	public void notifyDataSetChanged(ServerTypeData serverTypeData) {
		this.serverTypeData = serverTypeData;
		notifyDataSetChanged();
	}

	/**
	 * Finds a group's children in the map by the group's id; e.g. group 1 with id "7" gets the
	 * list mapped under "7", or null when the map has no such key, which getChildrenCount treats
	 * as none.
	 */
	private List<ServerTypeBean> children(int groupPosition) {
		if (groupPosition == 0) {
			return null;
		}
		return serverTypeData.getServerTypesByGroup().get(serverTypeData.getServerTypes().get(groupPosition).getId());
	}

	@Override
	public int getGroupCount() {
		// Zero groups when there is no data or no group list yet.
		return serverTypeData == null || serverTypeData.getServerTypes() == null ? 0 : serverTypeData.getServerTypes().size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<ServerTypeBean> children = children(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return serverTypeData.getServerTypes().get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Relies on the list asking only within getChildrenCount: for group 0 children() returns
		// null.
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, and hasStableIds reports false because they shift whenever the
		// data is swapped.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The group layout's root must itself be a TextView, as the cast below assumes.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kkh_server_type_group_item, parent, false);
		}
		((TextView) convertView).setText(((ServerTypeBean) getGroup(groupPosition)).getName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kkh_server_type_child_item, parent, false);
		}
		ServerTypeBean child = (ServerTypeBean) getChild(groupPosition, childPosition);
		// The child layout's root is the TextView itself.
		TextView tvName = (TextView) convertView;
		tvName.setText(child.getName());
		// Each child carries its own colour, e.g. "#E53935"; one that does not parse is left out.
		try {
			tvName.setTextColor(Color.parseColor(child.getColor()));
		} catch (RuntimeException e) {
			// Dark grey also resets a recycled row that still had an earlier child's colour; a
			// null colour throws too and ends here.
			tvName.setTextColor(Color.DKGRAY);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be picked.
		return true;
	}
}
