/*
 * Lists the device's image albums from AlbumHelper, showing each album's first image as cover, its
 * name and its image count. Tapping an album opens ImageGridActivity on that album's images. The
 * names and buckets lists are filled in the same order from one LinkedHashMap, so one index picks
 * an album's name and its images together.
 */
package com.valtario.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtario.common.bean.ImageItem;
import com.valtario.common.util.ActivityManager;
import com.valtario.common.util.AlbumHelper;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 选择相册。点相册打开 ImageGridActivity 多选图片，选好的路径由 ImageGridActivity 以 "tempImgList"
 * 设为本界面的结果并关闭本界面，因此本界面以 "TestPicActivity" 登记到 ActivityManager。
 * extras "num"、"sum"、"pic" 原样传给 ImageGridActivity。
 */
public class SelectAlbumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Album names, parallel by index to buckets.
	 */
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<ArrayList<ImageItem>> buckets = new ArrayList<ArrayList<ImageItem>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_album);
		ActivityManager.addActivity("TestPicActivity", this);
		findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((TextView) findViewById(androidx.media.R.id.title)).setText(getString(R.string.album));
		AlbumHelper helper = AlbumHelper.getHelper();
		// The helper is initialised with the application context before the bucket list is read.
		helper.init(getApplicationContext());
		LinkedHashMap<String, ArrayList<ImageItem>> bucketList = helper.getImagesBucketList();
		names.addAll(bucketList.keySet());
		buckets.addAll(bucketList.values());
		// With no albums, the info view is shown above the empty list.
		if (buckets.size() <= 0) {
			findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
		}
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(new AlbumAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SelectAlbumActivity.this, ImageGridActivity.class);
				intent.putExtra(ImageGridActivity.EXTRA_IMAGE_LIST, buckets.get(position));
				// Defaults when the caller gave none are num 0, sum 5 and pic 0.
				intent.putExtra("num", getIntent().getIntExtra("num", 0));
				intent.putExtra("sum", getIntent().getIntExtra("sum", 5));
				intent.putExtra("pic", getIntent().getIntExtra("pic", 0));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_btn_back:
				finish();
				break;
		}
	}

	/**
	 * Adapter over buckets: each row's item is the album's image list and its id is its position.
	 */
	class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when given one and only inflates otherwise. The child
			// views are looked up again each time.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.album_item, parent, false);
			}
			ImageView cover = (ImageView) convertView.findViewById(R.id.image);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView count = (TextView) convertView.findViewById(R.id.count);
			// The cover is the album's first image, loaded from its file path through ImageLoader,
			// and count shows the number of images in the album.
			ImageLoader.getInstance().displayImage("file://" + buckets.get(position).get(0).getImagePath(), cover);
			name.setText(Utils.IsNullString(names.get(position)));
			count.setText(buckets.get(position).size() + "");
			return convertView;
		}
	}
}
