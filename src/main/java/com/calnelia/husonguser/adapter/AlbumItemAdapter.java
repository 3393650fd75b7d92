/*
 * Binds the images of one album to a grid. Each cell loads its image file through the shared image
 * loader and shows a check box set from the item's selected flag.
 */
package com.calnelia.husonguser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.PhotoUpImageItem;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AlbumItemAdapter extends BaseListAdapter<PhotoUpImageItem> {
	public AlbumItemAdapter(Context context, List<PhotoUpImageItem> msgList) {
		super(context, msgList);
	}

	private View createViewByType() {
		return mInflater.inflate(R.layout.album_item_images_item_view, null);
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not used, so ViewHolder's tag
		// cache starts empty each time.
		View inflate = null;
		PhotoUpImageItem item = list.get(position);
		if (inflate == null) {
			inflate = createViewByType();
		}
		setData(item, inflate, position);
		return inflate;
	}

	private void setData(PhotoUpImageItem item, View convertView, int position) {
		ImageView imageView = ViewHolder.get(convertView, R.id.image_item);
		CheckBox check = ViewHolder.get(convertView, R.id.check);
		// Reads the item again by position; it is the same object as the item argument.
		ImageLoader.getInstance().displayImage("file://" + list.get(position).getImagePath(), imageView,ImageLoadOptions.getManuOptions());
		// The check box only mirrors PhotoUpImageItem.selected, which keeps the state when a cell
		// is rebuilt.
		check.setChecked(list.get(position).isSelected());
	}
}
