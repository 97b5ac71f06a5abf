/*
 * Edits the received serial numbers for one purchase-order line before stock-in. The line arrives
 * as an extra, and its serial list is loaded from the local database by line id and shown with
 * delete buttons. Scanning launches the capture screen with the order ids and current list, and a
 * result code of -2 reloads the list from the database. Deleting removes a serial from both the
 * database and the list. Saving writes the list, a quantity equal to its size and the remark into
 * the line, then returns it with result code 100 and type "update".
 */
package com.valtario.scm.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.SNListAdapter;
import com.valtario.scm.bean.PurchaseOrderPart;
import com.zxing.activity.CaptureActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ScanPurchaseInPartActivity extends BaseActivity implements View.OnClickListener, SNListAdapter.IOnItemClick {
	private TextView productNameTextView;
	private PurchaseOrderPart purchaseOrderPart;
	private EditText thisReceiveQtyET;
	private EditText remarkET;
	private SNListAdapter adapter;
	/**
	 * The adapter holds this same list, so reloads use clear and addAll instead of replacing the
	 * reference.
	 */
	private ArrayList<String> list=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_purchasein_part);
		initView();
	}

	private void initView() {
		ImageView backImageView=(ImageView) findViewById(R.id.nav_btn_back);
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(this.getString(R.string.menu_cgrc));
		ImageView rightImageView = (ImageView) findViewById(R.id.right);
		rightImageView.setImageResource(R.drawable.save_btn_sel);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(this);
		productNameTextView=(TextView)findViewById(R.id.product_name);
		purchaseOrderPart=(PurchaseOrderPart) getIntent().getSerializableExtra("purchaseOrderPart");
		((TextView)findViewById(R.id.qtyPlan_et)).setText(Utils.getBigDecimalToString(purchaseOrderPart.getQtyPlan()));
		((TextView)findViewById(R.id.qtyReceive_et)).setText(Utils.getBigDecimalToString(purchaseOrderPart.getQtyReceive()));
		productNameTextView.setText(purchaseOrderPart.getGoods().getPartName());
		((TextView)findViewById(R.id.productNo_tv)).setText(purchaseOrderPart.getGoods().getId());
		thisReceiveQtyET=(EditText)findViewById(R.id.thisReceiveQty_et);
		// The field is pre-filled with the line's received quantity, but the value it holds is not
		// read back when saving.
		thisReceiveQtyET.setText(Utils.getBigDecimalToString(purchaseOrderPart.getQtyReceive()));
		remarkET=(EditText)findViewById(R.id.remark_et);
		remarkET.setText(purchaseOrderPart.getRemark());
		findViewById(R.id.scan_iv).setOnClickListener(this);
		SubListView listView = (SubListView) findViewById(R.id.listview);
		list = DatabaseManager.getInstance().getSNByOrderPartNo(purchaseOrderPart.getId());
		adapter = new SNListAdapter(getApplicationContext(), list, true, this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.nav_btn_back:
				// Back closes the screen without setting a result, so edits to the remark are
				// dropped. Serial deletions have already been written to the database.
				finish();
				break;
			case R.id.right:
				request();
				break;
			case R.id.scan_iv:

				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(getApplicationContext(),
						CaptureActivity.class);
				openCameraIntent.putExtra("isScanSN", true);
				openCameraIntent.putExtra("orderNo", purchaseOrderPart.getParentObj().getId());
				openCameraIntent.putExtra("orderPartNo", purchaseOrderPart.getId());
				openCameraIntent.putExtra("goodsRecId", purchaseOrderPart.getPartRecordId());
				openCameraIntent.putExtra("list", list);
				startActivityForResult(openCameraIntent, 200);
				break;
			default:
				break;
		}

	}

	private void request() {
		purchaseOrderPart.setSnList(list);
		// The received quantity comes from the serial count, so three scanned serials give 3
		// whatever the quantity field shows.
		purchaseOrderPart.setThisReceiveQty(new BigDecimal(list.size()));
		purchaseOrderPart.setRemark(remarkET.getText().toString());
		Intent intent = new Intent();
		intent.putExtra("purchaseOrderPart", purchaseOrderPart);
		intent.putExtra("type", "update");
		setResult(100, intent);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			// Only result code -2 triggers a reload, because the scanner's serials are read back
			// from the database rather than from the returned intent.
			if (-2 == resultCode) {
				ArrayList<String> result = DatabaseManager.getInstance().getSNByOrderPartNo(purchaseOrderPart.getId());
				list.clear();
				list.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}
	}


	@Override
	public void deleteImgClick(int position) {
		// The database row is deleted before the list entry, so that list.get(position) still
		// reads the serial being removed.
		DatabaseManager.getInstance().deleteSN(list.get(position));
		list.remove(position);
		adapter.notifyDataSetChanged();
	}
}
