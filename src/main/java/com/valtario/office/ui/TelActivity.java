/*
 * Shows a list of contact actions passed in through the intent. When one is tapped, the screen
 * hands that entry's number to the dialer, SMS or mail app, then closes. Each entry is a String
 * map: its title key fills the row, and its type and number keys pick the action. A cancel button
 * just closes the screen.
 */
package com.valtario.office.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valtario.common.ui.BaseActivity;
import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系员工：extra "list" 为若干行，每行的 "title" 显示在列表中，点击后按 "type" 对 "number" 操作：
 * phone 打开拨号，msg 发短信，email 发邮件
 */
public class TelActivity extends BaseActivity implements View.OnClickListener {
	private List<Map<String, String>> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tel);
		// Unchecked cast: the extra must be a serializable List of String maps. A missing extra
		// becomes an empty list, so the adapter always has data to show.
		list = (List<Map<String, String>>) getIntent().getSerializableExtra("list");
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
		}
		ListView listView = (ListView) findViewById(R.id.tel_lv);
		listView.setAdapter(new SimpleAdapter(this, list, R.layout.tel_item, new String[]{"title"}, new int[]{R.id.tel_title}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> item = list.get(position);
				String number = item.get("number");
				Intent intent = null;
				// Calling equals on the literal keeps a missing type from throwing. For example,
				// type msg with number 555 builds smsto:555, while an unknown type starts nothing.
				if ("phone".equals(item.get("type"))) {
					intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
				} else if ("msg".equals(item.get("type"))) {
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
				} else if ("email".equals(item.get("type"))) {
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + number));
				}
				if (intent != null) {
					startActivity(intent);
				}
				// Runs on every tap, whether or not an intent was started.
				finish();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
		}
	}
}
