/*
 * Lists every app's traffic ranked by total. It copies each TraficResultBean from TraficUtil into
 * a map keyed as Adapterforimage expects, sorts the maps by total and binds them to the list
 * through that adapter. The back button finishes the activity.
 */
package com.valtario.common.traffic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.traffic.bean.TraficResultBean;
import com.valtario.common.traffic.util.TraficUtil;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TrafficCounter extends BaseActivity implements View.OnClickListener{
	private ArrayList<HashMap<String, Object>> item;
	/**
	 * This is passed to the adapter as its menu, and Adapterforimage only fills rows when the
	 * value equals "TrafficCounter".
	 */
	public static final String TAG = "TrafficCounter";

	private SubListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_count);
		((ImageView) findViewById(R.id.nav_btn_back)).setOnClickListener(this);
		((ImageView) findViewById(R.id.right)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.Traffic_ranking));
		listview = (SubListView)findViewById(R.id.listview);
		getTrafficData();

	}

	void getTrafficData(){
		item = new ArrayList<HashMap<String, Object>>();
		for (Map.Entry<String, TraficResultBean> entry : TraficUtil.getInstance(getApplicationContext())
				.getTraficInfo(getApplicationContext()).entrySet()) {
			TraficResultBean qDTO = entry.getValue();
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Negative readings are clamped to 0 before summing, e.g. wifi -5 and mobileNet 300
			// give a count of 300.
			long wifi = qDTO.getWifi() > 0 ? qDTO.getWifi() : 0;
			long mobileNet = qDTO.getMobileNet() > 0 ? qDTO.getMobileNet() : 0;
			long count = wifi + mobileNet;
			// The keys and value types match what Adapterforimage reads: a Drawable under
			// "appsimage", and values whose toString() fills the text views.
			map.put("packName", qDTO.getPackName());
			map.put("wifi", wifi);
			map.put("mobileNet", mobileNet);
			map.put("appsname", qDTO.getAppsname());
			map.put("appsimage", qDTO.getDrawable());
			map.put("count", count);
			item.add(map);
		}
		// 通过Collections.sort(list, comparator实现排序);
		// 参数2：比较器Comparator
		Collections.sort(item, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> paramT1,
							   HashMap<String, Object> paramT2) {
				// 按照总流量排序
				if (paramT1.get("count") == paramT2.get("count")) {
					return Long.valueOf(paramT2.get("count").toString())
							.compareTo(
									Long.valueOf(paramT1.get("count")
											.toString()));
				} else {
					// Comparing paramT2 against paramT1 sorts by descending count, largest total
					// first.
					return Long.valueOf(paramT2.get("count").toString())
							.compareTo(Long.valueOf(paramT1.get("count").toString()));
				}
			}
		});
		Adapterforimage countadapter = new Adapterforimage(TrafficCounter.this, item, TAG);
		listview.setAdapter(countadapter);
		// Tapping a row does nothing.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.nav_btn_back:		
			finish();
			break;

		default:
			break;
		}

	}

}
