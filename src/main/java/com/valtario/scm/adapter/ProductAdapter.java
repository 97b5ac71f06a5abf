/*
 * Shows goods-and-unit entries as checkable rows with a stock column. Check state is kept in a
 * static map keyed by "id_unitId", so it is shared by every adapter instance and outlives any
 * single one. A tap on the row does not toggle the checkbox. Instead it reports the current check
 * state to the listener, which is expected to call setSelectedItem, and that call redraws the
 * list. The setStockNum mode decides whether the stock column shows a quantity or an
 * in-stock/out-of-stock label.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.GoodsUnitModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 产品ListView的Adapter
 * 
 */
public class ProductAdapter extends BaseAdapter {
	/**
	 * Keys join the id and unit id, so id "P1" with unit "U2" becomes "P1_U2". The same goods item
	 * in two units therefore has two separate entries.
	 */
	public static HashMap<String, Boolean> isSelected;
	private LayoutInflater listContainer;// 视图容器
	private ArrayList<GoodsUnitModel> listItems;// 产品
	private OnProductItemClickListener mClickListener;
	private int setStockNum = -1; // 库存商品增加显示库存状态 -1 显示数量,0 显示有货和无货,具体值 设置的值超过量就显示有货
	private Context context;

	public ProductAdapter(Context context, ArrayList<GoodsUnitModel> listItems,
						  OnProductItemClickListener mClickListener) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.context = context;
		this.mClickListener = mClickListener;
		// The map is filled only when it does not exist yet, so an adapter built later reuses the
		// earlier selections unchanged. Entries added later through updateListView get no key, and
		// getView treats a missing key as unchecked.
		if (isSelected == null) {
			isSelected = new HashMap<String, Boolean>();
			for (int i = 0; i < listItems.size(); i++) {
				isSelected.put(
						listItems.get(i).getId() + "_" + listItems.get(i).getUnitId(),
						false);
			}
		}
	}

	public ProductAdapter(Context context, ArrayList<GoodsUnitModel> listItems,
						  OnProductItemClickListener mClickListener, int setStockNum) {
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.context = context;
		this.mClickListener = mClickListener;
		this.setStockNum = setStockNum;
		if (isSelected == null) {
			isSelected = new HashMap<String, Boolean>();
			for (int i = 0; i < listItems.size(); i++) {
				isSelected.put(
						listItems.get(i).getId() + "_" + listItems.get(i).getUnitId(),
						false);
			}
		}
	}

	/**
	 * 刷新view
	 */
	public void updateListView() {
		notifyDataSetChanged();// 刷新listview
	}

	/**
	 * 刷新listview数据
	 * 
	 * @param listItems
	 */
	public void updateListView(ArrayList<GoodsUnitModel> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	/**
	 * 更新已选中项
	 */
	public void setSelectedItem(String checkItemId, boolean checkItem) {
		// The key must use the same "id_unitId" form, or the checkbox will never pick up the new
		// state.
		isSelected.put(checkItemId, checkItem);
		notifyDataSetChanged();
	}

	public int getCount() {
		// Unlike the other list adapters here, a null list counts as zero rows.
		return listItems == null ? 0 : listItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItemView = null;
		if (convertView == null) {

			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.product_item, null);
			listItemView.nameTextView = (TextView) convertView
					.findViewById(R.id.name);
			listItemView.codeTextView = (TextView) convertView
					.findViewById(R.id.code);
			listItemView.idTextView = (TextView) convertView
					.findViewById(R.id.id);
			listItemView.cb = (CheckBox) convertView.findViewById(R.id.cb);
			listItemView.stockTV = (TextView) convertView.findViewById(R.id.stock_tv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		if (!Utils.isEmpty(listItems.get(position).getUnitName()))
			listItemView.nameTextView.setText(listItems.get(position)
					.getPartName()
					+ "("
					+ listItems.get(position).getUnitName() + ")");
		else
			listItemView.nameTextView.setText(listItems.get(position)
					.getPartName());

		listItemView.codeTextView.setText(listItems.get(position).getPnModel()
				+ "/" + listItems.get(position).getId());
		listItemView.idTextView.setText(listItems.get(position).getId());
		listItemView.idTextView.setVisibility(View.GONE);
		final GoodsUnitModel item = listItems.get(position);
		// The click listener belongs to the holder and is reused with the row. It finds its item
		// through the position stored in nameTextView's tag, so that tag has to be refreshed on
		// every bind, as done just below.
		convertView.setBackgroundResource(R.drawable.list_selector);
		convertView.setOnClickListener(listItemView.onClickListener);

		listItemView.nameTextView.setTag(position);
		// A row shows as checked only when its key exists and maps to a non-null true value;
		// anything else shows unchecked.
		if (isSelected.containsKey(item.getId()+"_"+item.getUnitId()) && isSelected.get(item.getId()+"_"+item.getUnitId()) != null)
			listItemView.cb.setChecked(isSelected.get(item.getId()+"_"+item.getUnitId()));
		else
			listItemView.cb.setChecked(false);
		listItemView.stockTV.setVisibility(View.VISIBLE);
		// The text is cleared first, so a mode below -1, such as -2, leaves the stock column
		// blank.
		listItemView.stockTV.setText("");
		if (setStockNum == -1)
			listItemView.stockTV.setText(Utils
					.getBigDecimalToString(item.getStockQty()));
		else if (setStockNum == 0) {
			BigDecimal stockQty = item.getStockQty();
			if (stockQty != null
					&& stockQty.compareTo(BigDecimal.ZERO) > 0)
				listItemView.stockTV.setText("有货");
			else
				listItemView.stockTV.setText("无货");
		} else if (setStockNum > 0) {
			BigDecimal stockQty = item.getStockQty();
			if (stockQty != null
					&& stockQty.compareTo(new BigDecimal(setStockNum)) > 0)
				listItemView.stockTV.setText("有货");
			else
				listItemView.stockTV.setText(Utils
						.getBigDecimalToString(item.getStockQty()));
		}

		return convertView;
	}

	/**
	 * The adapter calls updateItem when the row's box is already checked and OnSelected with false
	 * when it is not. In both cases it passes the state from before the tap.
	 */
	public interface OnProductItemClickListener {
		void OnSelected(GoodsUnitModel model, boolean isChecked);
		void updateItem(GoodsUnitModel model, boolean isChecked);

	}

	/**
	 * A non-static inner class, because its click handler reads the adapter's listener and list.
	 */
	class ListItemView { // 自定义控件集合
		TextView nameTextView;
		TextView codeTextView;
		TextView idTextView;
		CheckBox cb;
		TextView stockTV;
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mClickListener) {
					if (cb.isChecked()) {
						mClickListener.updateItem(listItems.get((Integer)nameTextView.getTag()), cb.isChecked());
					} else {
						mClickListener.OnSelected(listItems.get((Integer)nameTextView.getTag()), false);
					}
				}
			}
		};
	}
}
