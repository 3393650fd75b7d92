/*
 * Lets the user pick photos from one album bucket, passed in as "imagelist", and shown in a grid.
 * The limit is 3 minus the "p_num" extra, the number already chosen elsewhere. Each tap flips the
 * selected flag on the bucket item and keeps the selectImages list and photo_num in step, with the
 * count badge shown while the count is above zero. Preview opens PhotoActivity on the chosen
 * files. Confirm returns the list as "selectIma" with result 1002 and finishes.
 */
package com.calnelia.husonguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.calnelia.husonguser.R;
import com.calnelia.husonguser.adapter.AlbumItemAdapter;
import com.calnelia.husonguser.bean.Photo;
import com.calnelia.husonguser.bean.PhotoUpImageBucket;
import com.calnelia.husonguser.bean.PhotoUpImageItem;

import java.util.ArrayList;

public class AlbumItemActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private AlbumItemAdapter adapter;
    private ArrayList<PhotoUpImageItem> selectImages;
    private PhotoUpImageBucket photoUpImageBucket;
    private TextView num;
    /**
     * Reduced in onCreate by the "p_num" extra: for example, p_num 1 leaves 2, while a missing
     * extra (-1) raises it to 4.
     */
    private int maxSize = 3;

    /**
     * Count of selected images; every add to or remove from selectImages changes it by one, so it
     * always equals that list's size.
     */
    public int photo_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_item_images);
        addOnClickListener(R.id.sure, R.id.preview);
        maxSize -= getIntent().getIntExtra("p_num", -1);
        initTitle("选择照片");
        initBack();
        init();
        setListener();
    }


    private void init() {
        gridView = (GridView) findViewById(R.id.album_item_gridv);
        selectImages = new ArrayList<PhotoUpImageItem>();
        num = (TextView) findViewById(R.id.num);
        photoUpImageBucket = (PhotoUpImageBucket) getIntent().getSerializableExtra("imagelist");
        // The adapter shares the bucket's item list, so the selected flags set on tap are what
        // notifyDataSetChanged redraws.
        adapter = new AlbumItemAdapter(mContext, photoUpImageBucket.getImageList());
        gridView.setAdapter(adapter);
    }

    private void setListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);


                // Below the limit, a tap may select or deselect. Once photo_num reaches maxSize,
                // only taps on already-checked boxes are handled, in the branch below. With
                // maxSize 2 and two chosen, tapping a third photo does nothing.
                if (photo_num < maxSize) {
                    // The new state is the opposite of what the checkbox currently shows, so the
                    // model follows the visible state.
                    photoUpImageBucket.getImageList().get(position).setSelected(!checkBox.isChecked());
                    adapter.notifyDataSetChanged();


                    if (photoUpImageBucket.getImageList().get(position).isSelected()) {
                        // The contains check stops the same item from being added twice.
                        if (!selectImages.contains(photoUpImageBucket.getImageList().get(position))) {


                            if (photo_num < maxSize) {
                                selectImages.add(photoUpImageBucket.getImageList().get(position));
                                ++photo_num;
                                num.setText(photo_num + "");
                                if (photo_num > 0) {
                                    num.setVisibility(View.VISIBLE);

                                }
                            } else {
                                checkBox.setButtonDrawable(R.drawable.radio_green_null);
                            }


                        }

                    } else {
                        // Deselection removes the item only if it was in the list, so photo_num
                        // cannot drop for an item that was never counted.
                        if (selectImages.contains(photoUpImageBucket.getImageList().get(position))) {
                            selectImages.remove(photoUpImageBucket.getImageList().get(position));
                            --photo_num;
                            num.setText(photo_num + "");
                            if (photo_num <= 0) {
                                num.setVisibility(View.GONE);
                            }

                        }
                    }

                } else {
                    // 已达上限时只允许取消已选中的照片
                    if (checkBox.isChecked()) {
                        // The box is checked here, so this always clears the flag.
                        photoUpImageBucket.getImageList().get(position).setSelected(!checkBox.isChecked());
                        adapter.notifyDataSetChanged();

                        if (!photoUpImageBucket.getImageList().get(position).isSelected()) {
                            if (selectImages.contains(photoUpImageBucket.getImageList().get(position))) {
                                selectImages.remove(photoUpImageBucket.getImageList().get(position));
                                --photo_num;
                                num.setText(photo_num + "");
                                if (photo_num <= 0) {
                                    num.setVisibility(View.GONE);
                                }

                            }
                        }

                    }


                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.preview:
                intent.setClass(mContext, PhotoActivity.class);
                intent.putExtra("ID", 0);
                // The array length matches selectImages.size() because photo_num tracks that list.
                Photo[] photos = new Photo[photo_num];
                for (int i = 0; i < photo_num; i++) {
                    Photo photo = new Photo();
                    photo.SmallPath = "file://" + selectImages.get(i).getImagePath();
                    photos[i] = photo;
                }

                intent.putExtra("Photos", photos);


                startActivity(intent);
                break;
            case R.id.sure:
                intent.putExtra("selectIma", selectImages);

                // The caller reads the chosen items from "selectIma" under result code 1002.
                this.setResult(1002, intent);
                this.finish();
                break;
            default:
                break;
        }
    }


}
