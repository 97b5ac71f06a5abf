/*
 * Binds inbound-order line items to list rows, showing part name, model/id and planned quantity,
 * plus received quantities, a serial-number icon and the first captured serial depending on the
 * mode string and the item's state. Rows are recycled through a ListItemView holder stored as the
 * view tag. The hosting context must be an InboundDetailActivity, because getView casts it and
 * reads the current serials from it. The selection is kept in selectedPosition and drawn as a
 * marker icon, and the print icon reports its row position to an optional ScanListenering.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.imp.ScanListenering;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.InboundOrderPart;
import com.valtario.scm.ui.InboundDetailActivity;

import java.util.List;
import java.util.Map;

/**
 * 入库单商品的适配器
 */
public class InboundOrderPartListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Mode string: "add" hides the received-quantity row, and only "in" can show captured serials.
	 * The two-argument constructor leaves it empty, which matches neither mode.
	 */
	private String sign = "";// 区分入库入库传进来的值 入库 in 采购到货 add
	private LayoutInflater listContainer;
	private List<InboundOrderPart> listItems;
	private ScanListenering mScanListenering;
	/**
	 * -1 means no row is selected; getView compares this with each row position to decide whether
	 * to show the marker.
	 */
	private int selectedPosition = -1;// 选中的位置

	public InboundOrderPartListAdapter(Context context, List<InboundOrderPart> listItems) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
	}

	public InboundOrderPartListAdapter(Context context, List<InboundOrderPart> listItems,
									   String sign) {
		listContainer = LayoutInflater.from(context);
		this.context = context;
		this.listItems = listItems;
		this.sign = sign;
	}

	public void setScanListenering(ScanListenering mScanListenering) {
		this.mScanListenering = mScanListenering;
	}

	/**
	 * Replaces the held list reference instead of copying items into it, then redraws every
	 * visible row.
	 */
	public void refresh(List<InboundOrderPart> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	/**
	 * 设置选中
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * 设置选中
	 */
	public void setSelectedPosition_noUpdate(int position) {
		// Stores the selection without notifyDataSetChanged, so the marker moves only when rows
		// are next rebound, for example after a later refresh.
		selectedPosition = position;
	}

	/**
	 * 得到选中
	 */
	public int getSelectPosition() {
		// Maps the unset value -1 to 0, so callers get 0 both when nothing is selected and when
		// the first row is selected.
		if(selectedPosition==-1)return 0;
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast throws ClassCastException unless the adapter was built with an
		// InboundDetailActivity as its context.
		final InboundDetailActivity context = (InboundDetailActivity) this.context;
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.inbound_orderpartadapter_item,
					parent, false);

			listItemView.nameTextView = (TextView) convertView.findViewById(R.id.product_name_txt);
			listItemView.sumTextView = (TextView) convertView.findViewById(R.id.qtyPlan_tv);
			listItemView.qtyReceiveRL = (RelativeLayout) convertView
					.findViewById(R.id.qtyReceive_rl);
			listItemView.remarkRl = (RelativeLayout) convertView.findViewById(R.id.remark_rl);
			listItemView.thisReceiveQtyRL = (RelativeLayout) convertView
					.findViewById(R.id.thisReceiveQty_rl);
			listItemView.qtyReceiveTV = (TextView) convertView.findViewById(R.id.qtyReceive_tv);
			listItemView.thisReceiveQtyTV = (TextView) convertView
					.findViewById(R.id.thisReceiveQty_tv);
			listItemView.snNum = (TextView) convertView.findViewById(R.id.remark_tv);
			listItemView.snIV = (ImageView) convertView.findViewById(R.id.sn_iv);
			listItemView.printIV = (ImageView) convertView.findViewById(R.id.print_iv);
			listItemView.productNo_tv = (TextView)convertView.findViewById(R.id.productNo_tv);
			listItemView.sign_iv = (ImageView)convertView.findViewById(R.id.sign_iv);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		InboundOrderPart e = listItems.get(position);

		// The print icon carries its row position as a string tag. It is set on every bind because
		// recycled views move between rows.
		listItemView.printIV.setTag(position + "");
		listItemView.nameTextView.setText(e.getGoods().getPartName());
		listItemView.productNo_tv.setText(e.getGoods().getPnModel()+"/"+e.getGoods().getId());
		listItemView.sumTextView.setText(Utils.getBigDecimalToString(e.getQtyPlan()));
		listItemView.nameTextView.setText(e.getGoods().getPartName());
		// The this-time received quantity row appears only when a value exists; otherwise GONE
		// removes it from the layout.
		if (e.getThisReceiveQty() != null) {
			listItemView.thisReceiveQtyRL.setVisibility(View.VISIBLE);
			listItemView.thisReceiveQtyTV.setText(Utils.getBigDecimalToString(e.getThisReceiveQty()));
		} else {
			listItemView.thisReceiveQtyRL.setVisibility(View.GONE);
		}
		// In "add" mode the received-quantity row is hidden. In any other mode a null received
		// quantity shows as empty text.
		if ("add".equals(sign)) {
			listItemView.qtyReceiveRL.setVisibility(View.GONE);
		} else {
			listItemView.qtyReceiveRL.setVisibility(View.VISIBLE);
			listItemView.qtyReceiveTV.setText(e.getQtyReceive() != null ? Utils
					.getBigDecimalToString(e.getQtyReceive()) : "");
		}
		// Captured serials are shown only when all of these hold: a parent order exists with
		// status id 20 or 30, the mode is "in", and serial tracking is "Y". The serials come from
		// the activity's map, keyed by this item's id, and only the first entry is displayed.
		if (e.getParentObj() != null
				&& ("20".equals(e.getParentObj().getStatusId()) || "30".equals(e.getParentObj()
				.getStatusId())) && "in".equals(sign) && "Y".equals(e.getEnableSn())) {
			listItemView.snIV.setVisibility(View.VISIBLE);
			Map<String, List<String>> snnums = context.getCurrentSN();
			if (snnums != null && snnums.size() > 0) {
				List<String> sns = snnums.get(e.getId());
				if (sns != null && sns.size() > 0) {
					listItemView.remarkRl.setVisibility(View.VISIBLE);
					listItemView.snNum.setText(sns.get(0));
				} else {
					// INVISIBLE rather than GONE keeps the remark row's space, so rows with and
					// without a serial keep the same height.
					listItemView.remarkRl.setVisibility(View.INVISIBLE);

				}
			} else {
				listItemView.remarkRl.setVisibility(View.INVISIBLE);
			}
		} else {
			// Outside that case the serial icon still marks serial-tracked items, but no serial
			// text is shown.
			if ("Y".equals(e.getEnableSn())) {
				listItemView.snIV.setVisibility(View.VISIBLE);
			} else {
				listItemView.snIV.setVisibility(View.GONE);
			}
			listItemView.remarkRl.setVisibility(View.INVISIBLE);
		}

		// A tap on the print icon passes the row position to delSn_onClick. The click listener is
		// attached only once setScanListenering has supplied a non-null listener.
		if (mScanListenering != null) {
			listItemView.printIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mScanListenering.delSn_onClick(position);
				}
			});
		}
		// Only the row equal to selectedPosition shows the marker; with -1 no row does.
		if (selectedPosition == position) {
			listItemView.sign_iv.setVisibility(View.VISIBLE);
		} else {
			listItemView.sign_iv.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so that recycled rows skip findViewById.
	 */
	static class ListItemView { // 自定义控件集合
		TextView nameTextView, productNo_tv, sumTextView;
		RelativeLayout qtyReceiveRL, remarkRl;
		RelativeLayout thisReceiveQtyRL;
		TextView qtyReceiveTV, snNum;
		TextView thisReceiveQtyTV;
		ImageView snIV;
		ImageView printIV;
		ImageView sign_iv;
	}

}
