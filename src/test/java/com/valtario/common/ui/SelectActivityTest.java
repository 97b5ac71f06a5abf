/*
 * Tests SelectActivity as launched with a "list" of id/name maps and a "multiSelect" flag. In
 * single mode, tapping a row returns that row's id and name. In multi mode, the right-hand button
 * returns comma-joined ids and names plus the chosen map under "selectHp", with rows pre-chosen
 * through that same extra.
 */
package com.valtario.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The generic picker, as the search and document screens open it with their id/name lists. */
@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {
	/**
	 * Builds the three rows with ids "1" to "3", in list order.
	 */
	private static Intent picker(boolean multiSelect) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String[] row : new String[][] {{"1", "现金"}, {"2", "银行转账"}, {"3", "微信"}}) {
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("id", row[0]);
			item.put("name", row[1]);
			list.add(item);
		}
		return new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class).putExtra("list", list).putExtra("multiSelect", multiSelect);
	}

	@Test
	public void searchThenPickOneHandsBackItsIdAndName() {
		Activity activity = Robolectric.buildActivity(SelectActivity.class, picker(false)).setup().get();
		((ClearEditText) activity.findViewById(R.id.filter_edit)).setText("微");
		ListView list = activity.findViewById(R.id.listview);
		// The filter "微" matches only "微信", which is now row 0 of the filtered list.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("3", result.getStringExtra("id"));
		assertEquals("微信", result.getStringExtra("name"));
	}

	@Test
	public void multiSelectTogglesRowsAndKeepsTheListOrder() {
		HashMap<String, String> before = new HashMap<String, String>();
		before.put("3", "微信");
		// Row "3" starts out chosen through the selectHp map.
		Activity activity = Robolectric.buildActivity(SelectActivity.class, picker(true).putExtra("selectHp", before)).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// Row 1 is turned on, row 0 is turned on, and row 1 is turned off again, which leaves ids
		// 1 and 3.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(0);
		shadowOf(list).performItemClick(1);
		activity.findViewById(R.id.right).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		// The join follows the list's order, "1,3", and not the order in which rows were chosen,
		// where "3" came first.
		assertEquals("1,3", result.getStringExtra("id"));
		assertEquals("现金,微信", result.getStringExtra("name"));
		assertEquals(2, ((HashMap<?, ?>) result.getSerializableExtra("selectHp")).size());
	}
}
