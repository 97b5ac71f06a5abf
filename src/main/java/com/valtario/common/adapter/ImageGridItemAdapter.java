package com.valtario.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtario.common.bean.ImageItem;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择的网格。点击图片选中或取消；已有 num 张时最多再选 sum - num 张，超出时向 mHandler 发消息 0。
 * list 为已选图片的路径，selectTotal 为已选张数，每次变化后回调 TextCallback。
 */
public class ImageGridItemAdapter extends BaseAdapter {

	public interface TextCallback {
		void onListen(int count);
	}

	private LayoutInflater inflater;
	private List<ImageItem> dataList;
	private Handler mHandler;
	private int num;
	private int sum;
	private TextCallback textcallback;
	public int selectTotal = 0;
	public ArrayList<String> list = new ArrayList<String>();

	public ImageGridItemAdapter(Context context, List<ImageItem> dataList, Handler mHandler, int num, int sum) {
		this.inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		this.mHandler = mHandler;
		this.num = num;
		this.sum = sum;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		// A null data list is shown as an empty grid.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.image_grid_item, parent, false);
			holder.imageIV = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedIV = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ImageItem item = dataList.get(position);
		ImageLoader.getInstance().displayImage("file://" + item.getImagePath(), holder.imageIV);
		holder.selectedIV.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
		// The listener is replaced on every bind, so it acts on the item now shown in this
		// recycled cell and on that cell's holder.
		holder.imageIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item.isSelected()) {
					item.setSelected(false);
					selectTotal--;
					// Removes the first equal path string, so a path added once is removed once.
					list.remove(item.getImagePath());
				} else if (selectTotal < sum - num) {
					item.setSelected(true);
					selectTotal++;
					list.add(item.getImagePath());
				} else {
					mHandler.sendEmptyMessage(0);
					return;
				}
				holder.selectedIV.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
				if (textcallback != null) {
					textcallback.onListen(selectTotal);
				}
			}
		});
		return convertView;
	}

	class Holder {
		ImageView imageIV;
		ImageView selectedIV;
	}
}
