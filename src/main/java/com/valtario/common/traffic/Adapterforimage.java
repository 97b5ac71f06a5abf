/*
 * Supplies the rows of a traffic ranking list, turning each map in a shared list into one row with
 * an app's name, icon, mobile and Wi-Fi figures and total. Rows are reused through a holder stored
 * in the view's tag. The row whose "packName" matches this app's own package is shaded light gray.
 * Rows are only filled when the menu value is "TrafficCounter".
 */
package com.valtario.common.traffic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片显示方式适配器
 */
public class Adapterforimage extends BaseAdapter {

	/**
	 * The caller's list is kept as passed, and getCount, getItem and getView all index into it.
	 */
	private ArrayList<HashMap<String, Object>> item;
	private Context context;
	private String menu = "";// 记录从哪个Activity调用了这个适配器

	public Adapterforimage(Context context,
			ArrayList<HashMap<String, Object>> item, String menu) {
		super();
		this.context = context;
		this.item = item;
		this.menu = menu;

	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only identifies an entry while the list order
		// stays the same.
		return position;
	}

	/**
	 * 创建View方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrafficDatalist trafficDatalist = null;
		// For any other menu value nothing is inflated or bound, and convertView is returned as
		// received.
		if (menu.equals("TrafficCounter")) { // 流量排行调用此适配器
			// A recycled row already carries its holder in the tag, so the findViewById lookups
			// run once per inflated row.
			if (convertView != null) {
				trafficDatalist = (TrafficDatalist) convertView.getTag();
			} else {
				trafficDatalist = new TrafficDatalist();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.traffic_count_item, null);

				trafficDatalist.appsname = (TextView) convertView
						.findViewById(R.id.appsname);
				trafficDatalist.appsimage = (ImageView) convertView
						.findViewById(R.id.appsimage);
				trafficDatalist.mobileNet = (TextView) convertView
						.findViewById(R.id.mobileNet);
				trafficDatalist.wifi = (TextView) convertView
						.findViewById(R.id.wifi);
				trafficDatalist.count = (TextView) convertView
						.findViewById(R.id.count);
				trafficDatalist.lin_item = (LinearLayout) convertView.findViewById(R.id.lin_item);

				convertView.setTag(trafficDatalist);
			}

			trafficDatalist.appsname.setText(item.get(position).get("appsname")
					.toString());

			// The map value must be a Drawable, and TrafficCounter stores getDrawable() under this
			// key.
			trafficDatalist.appsimage
					.setImageDrawable((Drawable) item.get(position).get(
							"appsimage"));

			trafficDatalist.mobileNet.setText(item.get(position)
					.get("mobileNet").toString());
			trafficDatalist.wifi.setText(item.get(position).get("wifi")
					.toString());
			trafficDatalist.count.setText(item.get(position).get("count")
					.toString());
			try {
				
				String packName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
				if(packName != null && packName.equals(item.get(position).get("packName"))){
					trafficDatalist.lin_item.setBackgroundColor(Color.LTGRAY);
				}else{
					// White is set explicitly because a recycled row may still have the gray of
					// the app's own row.
					trafficDatalist.lin_item.setBackgroundColor(Color.WHITE);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Holds one row's child views; it is created with the row and attached as its tag.
	 */
	private class TrafficDatalist {
		public TextView appsname;
		public ImageView appsimage;
		public TextView mobileNet;
		public TextView wifi;
		public TextView count;
		public LinearLayout lin_item;
	
	}

	

}
