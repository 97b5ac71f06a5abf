/*
 * Binds stock-inventory records to swipeable list rows, each showing id, status, warehouse,
 * counted total and a day header inside a horizontal scroll view that hides an action button. On
 * release, a touch listener snaps the row open or closed and records the open row in
 * mShowPosition. Every rebind scrolls any other row back to closed, so only one row stays open.
 * Clicks on the button and on the content area go to the ListItemClickHelp callback with different
 * argument sets.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.valtario.common.adapter.ListItemClickHelp;
import com.valtario.common.util.StatusColors;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.StockInventory;

import java.util.List;

/**
 * 库存盘点单list适配器
 */
public class InventoryListAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	private LayoutInflater listContainer;
	private List<StockInventory> listItems;
	private int mScreentWidth;
	/**
	 * Position of the row whose action button is revealed, or -1 when none is.
	 */
	private int mShowPosition = -1;

	public InventoryListAdapter(Context context, List<StockInventory> listItems, int mScreentWidth,
								ListItemClickHelp lich) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.callback = lich;
		this.mScreentWidth = mScreentWidth;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.inventory_item, null);

			listItemView.partNameTextView = (TextView) convertView.findViewById(R.id.checkid);
			listItemView.timeTextView = (TextView) convertView.findViewById(R.id.time_tv);
			listItemView.statusTV = (TextView) convertView.findViewById(R.id.status);
			listItemView.warehouseTextView = (TextView) convertView.findViewById(R.id.warehouse);
			listItemView.numTV = (TextView) convertView.findViewById(R.id.inventoryNo_tv);
			listItemView.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
			listItemView.action = convertView.findViewById(R.id.ll_action);
			listItemView.btOne = (Button) convertView.findViewById(R.id.button1);
			listItemView.btOne.setTag(position);
			listItemView.content = convertView.findViewById(R.id.ll_content);
			// Sizes the content to the screen width passed to the constructor, so the content
			// alone spans the screen and the action area is reached only by scrolling.
			listItemView.content.getLayoutParams().width = mScreentWidth;
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.partNameTextView.setText(listItems.get(position).getId());
		listItemView.statusTV.setText(listItems.get(position).getStatusName());
		listItemView.warehouseTextView.setText(Html.fromHtml(listItems.get(position).getWarehouseName() + " "));
		// Records whose status name equals the temporary_storage string get a red background and a
		// fixed label in place of the status name. All other records take their colour from
		// StatusColors with the inventory scheme.
		if (context.getResources().getString(R.string.temporary_storage).equals(listItems.get(position).getStatusName())) {
			listItemView.statusTV
					.setBackgroundResource(R.drawable.status_red_textview_style);
			listItemView.statusTV.setText("本地备份");
		} else {
			listItemView.statusTV
					.setBackgroundResource(StatusColors.getStatusColor(listItems.get(position).getStatusId(), "inventory"));
		}

		listItemView.numTV.setText(Utils.getBigDecimalToString(listItems.get(position).getQtyCountingSum()));
		// A day header appears only when this record's yyyy-MM-dd string differs from the previous
		// row's, and row 0 compares against a single space. For day strings A, A, B, headers show
		// on rows 0 and 2.
		String time = Utils.getDate(listItems.get(position).getInventoryTime(), "yyyy-MM-dd");
		String timeOld = "";
		if (position - 1 >= 0)
			timeOld = Utils.getDate(listItems.get(position - 1).getInventoryTime(), "yyyy-MM-dd");
		else
			timeOld = " ";
		if (!timeOld.equals(time)) {
			listItemView.timeTextView.setVisibility(View.VISIBLE);
			listItemView.timeTextView.setText(time);
		} else {
			listItemView.timeTextView.setVisibility(View.GONE);
		}

		String statusId = listItems.get(position).getStatusId();
		// 只有状态为10、12或本地保存的才显示操作按钮
		if ("10".equals(statusId) || "12".equals(statusId) || context.getResources().getString(R.string.temporary_storage).equals(listItems.get(position).getStatusName())) {
			listItemView.btOne.setVisibility(View.VISIBLE);
		} else {
			listItemView.btOne.setVisibility(View.GONE);
		}

		final View convertView1 = convertView;
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release is acted on. Every other event returns false, which leaves the
				// drag itself to the views.
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				ListItemView view = (ListItemView) v.getTag();
				int scrollX = view.hSView.getScrollX();
				int actionW = view.action.getWidth();
				// Snaps at the halfway point. With an action area 200 px wide, releasing at
				// scrollX 90 closes the row, while releasing at 120 opens it fully to 200 and
				// marks it as the shown row. The redraw then closes the previously open row.
				if (scrollX < actionW / 2) {
					view.hSView.smoothScrollTo(0, 0);
				} else {
					view.hSView.smoothScrollTo(actionW, 0);
					mShowPosition = position;
					notifyDataSetChanged();
				}
				return true;
			}
		});
		// 非当前展开的项，滑动后复位
		if (listItemView.hSView.getScrollX() != 0) {
			// Recycled views keep their scroll offset, so without this a view rebound to another
			// position could appear already open.
			if (position != mShowPosition) {
				listItemView.hSView.scrollTo(0, 0);
			}
		}

		// Captures the button's view id so the callback can tell this click apart from other
		// clicks in the row.
		final int btOneID = listItemView.btOne.getId();
		listItemView.btOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.onClick(convertView1, parent, position, btOneID);
				// After forwarding the click, clears the open row and redraws, which scrolls every
				// open row closed.
				mShowPosition = -1;
				notifyDataSetChanged();
			}
		});

		listItemView.content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content taps use the shorter callback form, which passes only the row view and
				// position.
				callback.onClick(convertView1, position);
			}
		});
		return convertView;
	}

	static class ListItemView { // 自定义控件集合
		TextView partNameTextView, timeTextView, statusTV, warehouseTextView, numTV;
		Button btOne;
		HorizontalScrollView hSView;
		View action,content;
	}
}
