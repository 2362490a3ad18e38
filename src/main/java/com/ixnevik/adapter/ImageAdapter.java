/*
 * Backs a grid of image cells built from a list of local paths or URLs, with an optional add cell
 * that getCount, getItem and getView all place at index imageCount(), right after the images.
 * getView loads each image through GlideUtil and, when showDeleteBt is set, shows a delete icon
 * whose tap reports the position to the OnDeleteListener. The adapter never removes anything
 * itself. The caller changes the data and hands the list back through notifyDataSetChanged(List),
 * which redraws the grid.
 */
package com.ixnevik.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnevik.R;
import com.ixnevik.tool.glide.GlideUtil;

import java.util.List;

/**
 * <p>图片网格适配器: images by local path or URL, optionally with a delete button on each and an
 * "add" cell after the last one<p>
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * Gets the position of the image whose delete icon was tapped; the adapter changes nothing, so
	 * the listener has to update the data and refresh.
	 */
	public interface OnDeleteListener {
		void delete(int position);
	}

	private Activity activity = null;
	private LayoutInflater inflater = null;
	private List<String> imgList = null;
	private boolean showDeleteBt = false;
	private boolean showImgAddIcon = false;
	private OnDeleteListener onDeleteListener = null;

	public ImageAdapter(Activity activity, List<String> imgList) {
		this.activity = activity;
		this.imgList = imgList;
		this.inflater = LayoutInflater.from(activity);
	}

	public void setShowDeleteBt(boolean showDeleteBt) {
		this.showDeleteBt = showDeleteBt;
	}

	/**
	 * The add cell sits at position size, after the images.
	 */
	public void setShowImgAddIcon(boolean showImgAddIcon) {
		this.showImgAddIcon = showImgAddIcon;
	}

	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}

	public void notifyDataSetChanged(List<String> imgList) {
		this.imgList = imgList;
		notifyDataSetChanged();
	}

	/**
	 * A null list counts as zero images, so with the add cell on the grid then shows that cell
	 * alone.
	 */
	private int imageCount() {
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public int getCount() {
		// Example: three images with the add icon on give 4 cells, the add cell at position 3.
		return imageCount() + (showImgAddIcon ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it yields null instead of reading past the list.
		return position < imageCount() ? imgList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are not reused: each image loads into a view of its own.
		View view = inflater.inflate(R.layout.kkh_image_gv_item, parent, false);
		ImageView ivImage = view.findViewById(R.id.ivImage);
		ImageView ivDelete = view.findViewById(R.id.ivDelete);
		if (position < imageCount()) {
			GlideUtil.display(activity, ivImage).centerCrop().placeholder(R.drawable.kkh_img_default_icon)
					.error(R.drawable.kkh_img_default_icon).load(new String[]{imgList.get(position)});
			ivDelete.setVisibility(showDeleteBt ? View.VISIBLE : View.GONE);
			// The position is final and captured, so each delete icon reports the image this view
			// was built for.
			ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onDeleteListener != null) {
						onDeleteListener.delete(position);
					}
				}
			});
		} else {
			ivImage.setImageResource(R.drawable.kkh_img_add_icon);
			ivDelete.setVisibility(View.GONE);
		}
		return view;
	}
}
