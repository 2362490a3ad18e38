/*
 * Lists AMap place search results, filling each recycled row with a PoiItem's title and snippet;
 * notifyDataSetChanged(List) swaps in a new result list and redraws.
 */
package com.ixnevik.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.ixnevik.R;

import java.util.List;

/**
 * <p>地址列表适配器: a place's name and street per row<p>
 */
public class MapPoiAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<PoiItem> poiItems = null;

	public MapPoiAdapter(Activity activity, List<PoiItem> poiItems) {
		this.poiItems = poiItems;
		this.inflater = LayoutInflater.from(activity);
	}

	public void notifyDataSetChanged(List<PoiItem> poiItems) {
		this.poiItems = poiItems;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows an empty list instead of failing.
		return poiItems == null ? 0 : poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated; a recycled one is reused, and both texts are always
		// overwritten, so nothing from an earlier place remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kkh_map_poi_lv_item, parent, false);
		}
		PoiItem poiItem = poiItems.get(position);
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(poiItem.getTitle());
		((TextView) convertView.findViewById(R.id.tvContent)).setText(poiItem.getSnippet());
		return convertView;
	}
}
