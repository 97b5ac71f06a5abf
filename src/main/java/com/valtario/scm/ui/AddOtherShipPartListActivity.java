/*
 * Hosts a goods catalogue fragment on the left and a list fragment of chosen other-ship parts on
 * the right. The chosen parts are kept in otherShipParts, which may arrive in the starting intent.
 * Picking or scanning an item opens AddOtherShipPartActivity, and tapping a row opens
 * UpdateOtherShipPartActivity. onActivityResult then changes the list, refreshes the total on the
 * selected-goods button, rebuilds the right fragment with the new list and updates the adapter's
 * shared selection map. Saving or moving on returns the list under "otherShipParts" with result
 * code 100.
 */
package com.valtario.scm.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.BaseActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OtherShipPart;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 添加其它出货
 */
public class AddOtherShipPartListActivity extends BaseActivity implements AllProductFragment
		.IOnProductSelectedListener, OtherShipPartListFragment.IOnSaveProductsListener, ApiAsyncTask.ApiRequestListener {

	private AllProductFragment allProductFragment;
	private OtherShipPartListFragment productListFragment;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	private ArrayList<OtherShipPart> otherShipParts;
	private static final int ADDGOODS_REQUESTCODE = 100;// 添加货品请求CODE
	private static final int SCANGOODS_REQUESTCODE = 200; // 扫描枪的CODE
	/**
	 * An edit request uses this code plus the row index, so 300 means row 0 and 302 means row 2;
	 * the returned code alone identifies the row.
	 */
	private static final int UPDATEGOODS_REQUESTCODE = 300;// 编辑货品CODE，+position
	private String warehouseId;//仓库Id

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addproduct);
		warehouseId = getIntent().getStringExtra("warehouseId");
		otherShipParts = (ArrayList<OtherShipPart>) getIntent().getSerializableExtra("otherShipParts");
		fragmentManager = getFragmentManager();
		// With parts already chosen, both fragments get one bundle holding the list, showStock and
		// the warehouse id; otherwise only the catalogue is added and productListFragment stays
		// null.
		if (otherShipParts != null && otherShipParts.size() >= 1) {
			transaction = fragmentManager.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putSerializable("otherShipParts", otherShipParts);
			bundle.putBoolean("showStock",true);
			bundle.putString("warehouseId", warehouseId);//仓库Id
			allProductFragment = new AllProductFragment();
			transaction.add(R.id.left_fragment, allProductFragment);
			allProductFragment.setArguments(bundle);
			productListFragment = new OtherShipPartListFragment();
			productListFragment.setArguments(bundle);
			transaction.replace(R.id.right_fragment, productListFragment);
			transaction.commit();
		} else {
			transaction = fragmentManager.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putBoolean("showStock",true);
			bundle.putString("warehouseId", warehouseId);//仓库Id
			allProductFragment = new AllProductFragment();
			allProductFragment.setArguments(bundle);
			transaction.add(R.id.left_fragment, allProductFragment);
			transaction.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onSelected(GoodsUnitModel goods, boolean isSelected) {
		// Every selection opens the detail page, whatever isSelected says.
		Intent intent = new Intent(getApplicationContext(), AddOtherShipPartActivity.class);
		intent.putExtra("goods", goods);
		intent.putExtra("warehouseId", warehouseId);
		startActivityForResult(intent, ADDGOODS_REQUESTCODE);
	}

	/**
	 * 该货品已被选中
	 *
	 * @param goods      点击的货品
	 * @param isSelected 是否被选中
	 */
	public void updateItem(GoodsUnitModel goods, boolean isSelected) {
		Utils.makeEventToast(getApplicationContext(), getString(R.string.selected_this_product), false);
	}

	/**
	 * 设置返回数据
	 *
	 * @param requestCode 请求代码
	 * @param resultCode  返回值
	 * @param data        数据
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A page closed without a result intent changes nothing.
		if (data == null) {
			return;
		}
		// The result of a goods-type pick sets the catalogue's type id and refilters with an empty
		// keyword; the title changes only when one is returned.
		if (requestCode == AllProductFragment.PRODUCTTYPE_REQUESTCODE) {
			Bundle bundle = data.getExtras();
			allProductFragment.goodsTypeId = bundle.getString("id");
			allProductFragment.filterData("");
			if (!TextUtils.isEmpty(bundle.getString("title"))) {
				allProductFragment.mTitle.setText(bundle.getString("title"));
			}
		} else if (requestCode == ADDGOODS_REQUESTCODE) {
			OtherShipPart otherShipPart = (OtherShipPart) data.getSerializableExtra("otherShipPart");
			if (otherShipParts == null) {
				otherShipParts = new ArrayList<OtherShipPart>();
			}
			// The part is appended even if the same item and unit were added before.
			otherShipParts.add(otherShipPart);
			int size = otherShipParts.size();
			// The badge shows the sum of planned quantities, not the number of rows; rows of 2 and
			// 3.5 show 5.5 in red.
			double total = 0;
			if (otherShipParts != null && size >= 1) {
				for (OtherShipPart ocParts : otherShipParts) {
					total += Utils.getDouble(ocParts.getQtyPlan());
				}
				Button v = (Button) allProductFragment.parentView.findViewById(R.id.selected_product_btn);
				v.setText(
						Html.fromHtml(getString(R.string.choosed_products) + "(<font color='red' size='18'>" + total +
								"</font>)"));
			}
			// The right fragment is rebuilt with the whole list each time rather than updated in
			// place.
			productListFragment = new OtherShipPartListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("otherShipParts", otherShipParts);
			productListFragment.setArguments(bundle);
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.right_fragment, productListFragment);
			transaction.commit();
			// 进行ListView的更新（避免adapter的中数据还为原有数据）
			ProductAdapter.isSelected.put(otherShipPart.getPartRecId() + "_" + otherShipPart.getUnitId(), true);
			allProductFragment.adapter.updateListView();
		} else if (requestCode == SCANGOODS_REQUESTCODE && -2 == resultCode) {
			//扫描枪
			String code = data.getStringExtra("result");
			String[] codes = new String[]{code};
			if (DatabaseManager.getInstance().getGoodsByBarCode(codes) == null) {
				progressUtils.show();
				MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/findGoodsByBarcode",
						"?" + "barcode=" + code);
			} else {
				Intent intent = new Intent(getApplicationContext(), AddOtherShipPartActivity.class);
				intent.putExtra("goods", DatabaseManager.getInstance().getGoodsByBarCode(codes));
				intent.putExtra("warehouseId", warehouseId);
				startActivityForResult(intent, ADDGOODS_REQUESTCODE);
			}
		} else if (requestCode >= UPDATEGOODS_REQUESTCODE) {
			// Any code at or above 300 is an edit result; the codes 100 and 200 are matched
			// earlier.
			OtherShipPart otherShipPart = (OtherShipPart) data.getSerializableExtra("otherShipPart");
			String type = data.getStringExtra("type");
			// Any type other than "update" is treated as a delete, which also clears the item's
			// selection flag in the catalogue.
			if("update".equals(type)) {
				// The row index is recovered as requestCode minus 300.
				otherShipParts.set(requestCode - UPDATEGOODS_REQUESTCODE, otherShipPart);
			} else {
				//删除货品
				otherShipParts.remove(requestCode - UPDATEGOODS_REQUESTCODE);
				ProductAdapter.isSelected.put(otherShipPart.getPartRecId() + "_" + otherShipPart.getUnitId(), false);
				allProductFragment.adapter.updateListView();
			}
			int size = otherShipParts.size();
			// After an edit the badge shows the sum of planned quantities, as after an add.
			if (otherShipParts != null && size >= 0) {
				double total = 0;
				for (OtherShipPart ocParts : otherShipParts) {
					total += Utils.getDouble(ocParts.getQtyPlan());
				}
				Button v = (Button) allProductFragment.parentView.findViewById(R.id.selected_product_btn);
				v.setText(
						Html.fromHtml(getString(R.string.choosed_products) + "(<font color='red' size='18'>" +
								total + "</font>)"));
			}
			// When the last row is removed, the right fragment is dropped and the field set to
			// null, so showSeletedProduct and next then report that no goods are chosen.
			if (otherShipParts != null && otherShipParts.size() >= 1) {
				productListFragment = new OtherShipPartListFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("otherShipParts", otherShipParts);
				productListFragment.setArguments(bundle);
				transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.right_fragment, productListFragment);
				transaction.commit();
			} else {
				transaction = fragmentManager.beginTransaction();
				transaction.remove(productListFragment);
				transaction.commit();
				productListFragment = null;
				showAllProduct();
			}
		}
	}

	/**
	 * 选好的货品保存
	 *
	 * @param otherShipParts
	 */
	@Override
	public void SaveProducts(ArrayList<OtherShipPart> otherShipParts) {
		// Returns the list handed over by the fragment, which can differ from the otherShipParts
		// field.
		Intent intent = new Intent();
		intent.putExtra("otherShipParts", otherShipParts);
		setResult(100, intent);
		finish();
	}

	/**
	 * 完成所有的货品编辑(添加，更新，删除)
	 */
	@Override
	public void finishAllProduct() {
		finish();
	}

	/**
	 * 编辑货品（跳到更新货品页面）
	 *
	 * @param position
	 */
	@Override
	public void UpdateProduct(int position) {
		Intent intent = new Intent(getApplicationContext(), UpdateOtherShipPartActivity.class);
		intent.putExtra("warehouseId", warehouseId);//仓库Id
		intent.putExtra("otherShipPart", otherShipParts.get(position));
		startActivityForResult(intent, UPDATEGOODS_REQUESTCODE + position);
	}

	/**
	 * 扫描货品
	 */
	@Override
	public void scanProduct() {
		// Scanning needs a warehouse id, since each scanned item is passed on with it.
		if (warehouseId != null) {
			Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
			startActivityForResult(intent, SCANGOODS_REQUESTCODE);
		} else {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.warehouse_callout_no_empty), false);
		}
	}
	@Override
	public void onSuccess(String url, Object result) throws JSONException, Exception {
		progressUtils.cancel();
		// A found item is stored locally, so a later scan of the same barcode is resolved without
		// the server.
		GoodsUnitModel goods = FastJsonUtils.getSingleBean(result.toString(), GoodsUnitModel.class);
		if (goods != null) {
			DatabaseManager.getInstance().insertGoods(goods);
			Intent intent = new Intent(getApplicationContext(), AddOtherShipPartActivity.class);
			intent.putExtra("goods", goods);
			intent.putExtra("warehouseId", warehouseId);
			startActivityForResult(intent, ADDGOODS_REQUESTCODE);
		} else {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.no_product), false);
		}
	}

	@Override
	public void onError(String url, int statusCode, String error) {
		// Closes the progress shown for the barcode request and shows the server's error text.
		progressUtils.cancel();
		Utils.makeEventToast(getApplicationContext(), error, false);
	}

	/**
	 * 显示所有货品
	 */
	@Override
	public void showAllProduct() {
		// The two containers are shown one at a time; this shows the catalogue.
		findViewById(R.id.right_fragment).setVisibility(View.GONE);
		findViewById(R.id.left_fragment).setVisibility(View.VISIBLE);
	}

	/**
	 * 显示已选择的货品
	 */
	@Override
	public void showSeletedProduct() {
		if (productListFragment != null) {
			findViewById(R.id.right_fragment).setVisibility(View.VISIBLE);
			findViewById(R.id.left_fragment).setVisibility(View.GONE);
		} else {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.product_notNUll), false);
		}
	}

	/**
	 * 下一步
	 */
	@Override
	public void next() {
		// The right fragment exists only while at least one part is chosen, so this refuses an
		// empty selection.
		if (productListFragment == null) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.product_notNUll), false);
			return;
		} else {
			// 选择货品完毕。完成保存。
			Intent intent = new Intent();
			intent.putExtra("otherShipParts", otherShipParts);
			setResult(100, intent);
			finish();
		}
	}
}
