/*
 * Pages through full-size images in a ViewPager, starting at the one the caller tapped. The
 * caller's grid list is copied without its add-picture entries, so the starting position is
 * remapped into the shorter list. Net images load from the server base URL, and others are decoded
 * from local files.
 */
package com.valtario.common.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtario.common.util.Utils;
import com.valtario.net.MarketAPI;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看大图。extra "pathLists" 为图片网格的数据（每项 "type" 为 "local"、"net" 或 "addPicture"，"url"
 * 为本地路径或服务器路径），"position" 为点中的一项；左右滑动翻看其余图片，添加按钮不算在内。
 * 没有 pathLists 时只显示 "picpath"/"type" 这一张。点击图片返回。
 */
public class ShowImageActivity extends BaseActivity {

	private ArrayList<HashMap<String, String>> images = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image);
		ArrayList<HashMap<String, String>> pathLists = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("pathLists");
		int position = getIntent().getIntExtra("position", 0);
		// Index into images. It stays 0 when position is past the end of pathLists.
		int current = 0;
		if (pathLists != null) {
			for (int i = 0; i < pathLists.size(); i++) {
				// current is taken before the entry is added, so it is the tapped image's index
				// after removals. For types [net, addPicture, local] and position 2, current
				// becomes 1.
				if (i == position) {
					current = images.size();
				}
				if (!"addPicture".equals(pathLists.get(i).get("type"))) {
					images.add(pathLists.get(i));
				}
			}
		}
		// Also covers a pathLists that holds only the add button.
		if (images.size() <= 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("url", getIntent().getStringExtra("picpath"));
			map.put("type", getIntent().getStringExtra("type"));
			images.add(map);
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setCurrentItem(current);
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ShowImageActivity.this);
			HashMap<String, String> map = images.get(position);
			if ("net".equals(map.get("type"))) {
				ImageLoader.getInstance().displayImage(MarketAPI.API_BASE_URL + map.get("url"), imageView);
			} else if (!Utils.isEmpty(map.get("url"))) {
				// Local files are decoded scaled against the screen width in both directions, and
				// an empty url leaves the page blank.
				imageView.setImageBitmap(Utils.compressBitmap(map.get("url"), width, width));
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The page view is itself the key object, which isViewFromObject and destroyItem rely
			// on.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
