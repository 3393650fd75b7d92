/*
 * Reads every image in the device's external media store, groups the image paths by album name,
 * and shows one grid cell per album with its first image as the cover and its image count. Tapping
 * an album opens AlbumItemActivity with that album and the "p_num" extra copied from this screen's
 * own intent, using request code 1002. When that screen returns result 1002, its data intent is
 * passed back to this screen's caller and this screen closes, so the result travels back through
 * both screens.
 */
package com.calnelia.husonguser.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.base.BaseListAdapter;
import com.calnelia.husonguser.adapter.base.ViewHolder;
import com.calnelia.husonguser.bean.PhotoUpImageBucket;
import com.calnelia.husonguser.bean.PhotoUpImageItem;
import com.calnelia.husonguser.util.ImageLoadOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表：选中一个相册后进入相册选择照片
 */
public class AlbumsActivity extends BaseActivity {
	private GridView gridView;
	private List<PhotoUpImageBucket> buckets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albums_gridview);
		initTitle("相册");
		initBack();
		gridView = (GridView) findViewById(R.id.album_gridv);
		// Kept in a field because the click listener indexes it by grid position; the same list
		// backs the adapter, so positions match.
		buckets = loadBuckets();
		gridView.setAdapter(new AlbumsAdapter(mContext, buckets));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, AlbumItemActivity.class);
				// PhotoUpImageBucket is Serializable, so the whole album, with its image list,
				// travels in the extra.
				intent.putExtra("imagelist", buckets.get(position));
				intent.putExtra("p_num", getIntent().getIntExtra("p_num", 0));
				startActivityForResult(intent, 1002);
			}
		});
	}

	/** 按相册名归类手机里的图片 */
	private List<PhotoUpImageBucket> loadBuckets() {
		// A LinkedHashMap keeps albums in the order their first image comes out of the cursor, and
		// later rows with the same album name join the existing bucket.
		LinkedHashMap<String, PhotoUpImageBucket> map = new LinkedHashMap<String, PhotoUpImageBucket>();
		Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// The query can return null; then the result is an empty list and the grid stays empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
				PhotoUpImageBucket bucket = map.get(name);
				if (bucket == null) {
					bucket = new PhotoUpImageBucket();
					bucket.setBucketName(name);
					bucket.setImageList(new ArrayList<PhotoUpImageItem>());
					map.put(name, bucket);
				}
				PhotoUpImageItem item = new PhotoUpImageItem();
				item.setImagePath(cursor.getString(cursor.getColumnIndex(Media.DATA)));
				bucket.getImageList().add(item);
			}
			cursor.close();
		}
		// Each bucket holds at least one item, because a bucket is only created for a row whose
		// image is then added to it; AlbumsAdapter relies on this when it reads index 0 for the
		// cover.
		return new ArrayList<PhotoUpImageBucket>(map.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1002 is forwarded; any other result, including backing out, leaves this
		// screen open.
		if (resultCode == 1002) {
			setResult(1002, data);
			finish();
		}
	}

	private static class AlbumsAdapter extends BaseListAdapter<PhotoUpImageBucket> {
		public AlbumsAdapter(Context context, List<PhotoUpImageBucket> list) {
			super(context, list);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled here, and ViewHolder caches the child views in the row's tag, so a
			// reused row skips findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ablums_adapter_item, null);
			}
			PhotoUpImageBucket bucket = list.get(position);
			ImageView image = ViewHolder.get(convertView, R.id.image);
			TextView name = ViewHolder.get(convertView, R.id.name);
			TextView count = ViewHolder.get(convertView, R.id.count);
			ImageLoader.getInstance().displayImage("file://" + bucket.getImageList().get(0).getImagePath(), image,
					ImageLoadOptions.getManuOptions());
			name.setText(bucket.getBucketName());
			count.setText("(" + bucket.getImageList().size() + ")");
			return convertView;
		}
	}
}
