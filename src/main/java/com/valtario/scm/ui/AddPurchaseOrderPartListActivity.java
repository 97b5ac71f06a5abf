/*
 * Lets the user build the list of purchase-order lines: a left pane lists all products and a right
 * pane lists the parts picked so far. Picking a product, or scanning a barcode that is found in
 * the local database or on the server, opens AddPurchaseOrderPartActivity, and its result is
 * appended to purchaseOrderParts. Editing a line goes through UpdatePurchaseOrderPartActivity.
 * After each change onActivityResult recomputes the selected-quantity label, rebuilds the right
 * pane and updates the shared ProductAdapter.isSelected flags. SaveProducts and next hand the list
 * back to the caller with result code 100.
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
import com.valtario.scm.bean.PurchaseOrderPart;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 进货订单商品列表
 */
public class AddPurchaseOrderPartListActivity extends BaseActivity implements AllProductFragment.IOnProductSelectedListener,
         PurchaseOrderPartListFragment.IOnSaveProductsListener, ApiAsyncTask.ApiRequestListener{

	/**
	 * Request code for the barcode scanner; its result is acted on only when the result code is
	 * -2.
	 */
	private static final int SCANGOODS_REQUESTCODE = 200;
	/**
	 * Serves both as the request code for adding a line and as the result code this screen returns
	 * with its list.
	 */
	private static final int ADDGOODS_REQUESTCODE = 100;
	/**
	 * Base of a range of request codes: editing the line at index i uses 300 + i, so index 2
	 * becomes 302.
	 */
	private static final int UPDATEGOODS_REQUESTCODE = 300;
	private String customerId;
	private AllProductFragment allProductFragment;
	private PurchaseOrderPartListFragment productListFragment;
	private FragmentTransaction transaction;
	/**
	 * Lines chosen so far; it arrives from the caller's intent and may be null or empty, then
	 * grows and shrinks with the add and edit results.
	 */
	private ArrayList<PurchaseOrderPart> purchaseOrderParts;
	private FragmentManager fragmentManager;
	private String warehouseId;
	/**
	 * Only the value ExchangeOrderDealer changes behaviour: it makes the add screen open with
	 * canEdit set.
	 */
	private String fromActivity = "";
	private boolean showStockProduct = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addproduct);
		showStockProduct = getIntent().getBooleanExtra("showStockProduct", false);
		customerId = getIntent().getStringExtra("customerId");
		warehouseId = getIntent().getStringExtra("warehouseId");
		fromActivity = getIntent().getStringExtra("fromActivity");

		purchaseOrderParts = (ArrayList<PurchaseOrderPart>) getIntent().getSerializableExtra("purchaseOrderParts");

		fragmentManager = this.getFragmentManager();

		// With no prior lines only the product pane is added. The selected pane is created on the
		// first added line, so a null productListFragment tells showSeletedProduct and next that
		// nothing is selected.
		if(purchaseOrderParts == null || purchaseOrderParts.size() < 1) {
			transaction = fragmentManager.beginTransaction();
			Bundle bundle=new Bundle();
			bundle.putBoolean("showStock", showStockProduct);
			bundle.putString("warehouseId", warehouseId);
			bundle.putBoolean("showStockProduct", showStockProduct);
			allProductFragment = new AllProductFragment();
			allProductFragment.setArguments(bundle);
			transaction.add(R.id.left_fragment, allProductFragment);


			transaction.commit();
		} else {
			transaction = fragmentManager.beginTransaction();
			Bundle bundle=new Bundle();
			// Both fragments share this bundle, so the selected pane starts from the caller's
			// lines.
			bundle.putSerializable("purchaseOrderParts", purchaseOrderParts);
			bundle.putBoolean("showStock", showStockProduct);
			bundle.putString("warehouseId", warehouseId);
			bundle.putBoolean("showStockProduct", showStockProduct);
			allProductFragment = new AllProductFragment();
			transaction.add(R.id.left_fragment, allProductFragment);
			allProductFragment.setArguments(bundle);

			productListFragment = new PurchaseOrderPartListFragment();
			productListFragment.setArguments(bundle);
			transaction.replace(R.id.right_fragment, productListFragment);

			transaction.commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onSelected(GoodsUnitModel goodsUnit, boolean isChecked) {
		// Opens the add-line screen for the tapped product; isChecked is not read, and the new
		// line comes back through the ADDGOODS_REQUESTCODE branch of onActivityResult.
		Intent intent = new Intent(getApplicationContext(), AddPurchaseOrderPartActivity.class);
		intent.putExtra("goods", goodsUnit);
		intent.putExtra("warehouseId", warehouseId);
        intent.putExtra("customerId", customerId);
		intent.putExtra("showStockProduct", showStockProduct);
		if ("ExchangeOrderDealer".equals(fromActivity)){
			intent.putExtra("canEdit", true);
		}
		startActivityForResult(intent, ADDGOODS_REQUESTCODE);
	}

	@Override
	public void updateItem(GoodsUnitModel goodsUnit, boolean isChecked) {
        Utils.makeEventToast(getApplicationContext(), getString(R.string.selected_this_product), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A screen closed without data, such as by a back press, leaves the list unchanged.
		if (intent == null) {
			return;
		}
		if (requestCode == AllProductFragment.PRODUCTTYPE_REQUESTCODE){
			Bundle data = intent.getExtras();
			allProductFragment.goodsTypeId = data.getString("id");
			// Re-filters with an empty query so the list shows every product of the chosen type.
			allProductFragment.filterData("");
			if (!TextUtils.isEmpty(data.getString("title"))){
				allProductFragment.mTitle.setText(data.getString("title"));
			}

		}else if (requestCode == ADDGOODS_REQUESTCODE) {
			PurchaseOrderPart purchaseOrderPart = (PurchaseOrderPart) intent.getSerializableExtra("purchaseOrderPart");
			if(purchaseOrderParts == null) {
				purchaseOrderParts = new ArrayList<PurchaseOrderPart>();
			}
			purchaseOrderParts.add(purchaseOrderPart);
			int intCountInt = purchaseOrderParts.size();// 已选商品数量
			// 修改已选商品数量
			double intSize = 0.0;
			// The label shows the summed planned quantity, not the number of lines: lines with
			// qtyPlan 2 and 3.5 give 5.5.
			if (purchaseOrderParts != null && intCountInt >= 1) {
				for (PurchaseOrderPart c: purchaseOrderParts){
					intSize += Utils.getDouble(c.getQtyPlan());
				}
				((Button) allProductFragment.parentView.findViewById(R.id.selected_product_btn))
						.setText(Html.fromHtml(getString(R.string.choosed_products)
						+ "(<font color='red' size='18'>" + intSize + "</font>)"));
			}
			// The selected pane is replaced by a new fragment built from the whole list instead of
			// being updated in place.
			productListFragment = new PurchaseOrderPartListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("purchaseOrderParts", purchaseOrderParts);
			productListFragment.setArguments(bundle);
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.right_fragment, productListFragment);
			transaction.commit();
			// Selection flags are keyed partRecordId_unitId, so the same part in two units is
			// tracked as two separate keys.
			ProductAdapter.isSelected.put(purchaseOrderPart.getPartRecordId() + "_" + purchaseOrderPart.getUnitId(), true);
			allProductFragment.adapter.updateListView();
		} else if(requestCode == SCANGOODS_REQUESTCODE && -2 == resultCode) {
			// Barcode text returned by CaptureActivity.
			String spid = intent.getStringExtra("result");
			// 判断扫描返回的代码是否为空
			if (DatabaseManager.getInstance().getGoodsByBarCode(new String[]{spid}) != null) {
				Intent it = new Intent(getApplicationContext(), AddPurchaseOrderPartActivity.class);
				it.putExtra("goods", DatabaseManager.getInstance().getGoodsByBarCode(new String[]{spid}));
				it.putExtra("warehouseId", warehouseId);
				it.putExtra("customerId", customerId);
				it.putExtra("showStockProduct", showStockProduct);
				if ("ExchangeOrderDealer".equals(fromActivity)) {
					it.putExtra("canEdit", true);
				}
				startActivityForResult(it, ADDGOODS_REQUESTCODE);
			} else{
				progressUtils.show();
				StringBuffer sb = new StringBuffer(2);
				sb.append("?barcode=").append(spid);
				MarketAPI.getRequest(getApplicationContext(), this, "/eidpws/findGoodsByBarcode", sb.toString());
			}
		}else if (requestCode >= UPDATEGOODS_REQUESTCODE ){
			PurchaseOrderPart purchaseOrderPart = (PurchaseOrderPart) intent.getSerializableExtra("purchaseOrderPart");
			// A type of update replaces the line at that index; any other type deletes the line
			// and clears its selection flag.
			if ("update".equals(intent.getStringExtra("type"))) {
				purchaseOrderParts.set(requestCode - UPDATEGOODS_REQUESTCODE, purchaseOrderPart);
			}else {
				purchaseOrderParts.remove(requestCode - UPDATEGOODS_REQUESTCODE);
				ProductAdapter.isSelected.put(purchaseOrderPart.getPartRecordId() + "_" + purchaseOrderPart.getUnitId(), false);
				allProductFragment.adapter.updateListView();
			}
			// This branch shows the summed qtyPlan, as the add branch does.
			int size = purchaseOrderParts.size();// 已选商品数量
			// 修改已选商品数量
			if (purchaseOrderParts !=null && size >= 0) {
				double intSize = 0.0;
				for (PurchaseOrderPart c: purchaseOrderParts){
					intSize += Utils.getDouble(c.getQtyPlan());
				}
				((Button) allProductFragment.parentView.findViewById(R.id.selected_product_btn))
						.setText(Html.fromHtml(getString(R.string.choosed_products)
						+ "(<font color='red' size='18'>" + intSize + "</font>)"));
			}
			// Once the last line is deleted, the selected pane is removed, the field is reset to
			// null and the product pane is shown again.
			if(purchaseOrderParts != null && purchaseOrderParts.size() >= 1) {
				productListFragment = new PurchaseOrderPartListFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("purchaseOrderParts", purchaseOrderParts);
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

	@Override
	public void SaveProducts(ArrayList<PurchaseOrderPart> purchaseOrderParts) {
		Intent intent = new Intent();
		intent.putExtra("purchaseOrderParts", purchaseOrderParts);
		setResult(ADDGOODS_REQUESTCODE, intent);
		finish();
	}

	@Override
	public void finishAllProduct() {
		finish();
	}

	@Override
	public void UpdateProduct(int position) {
		// Opens the edit screen for one line and encodes its index into the request code.
		Intent intent = new Intent(getApplicationContext(), UpdatePurchaseOrderPartActivity.class);
		intent.putExtra("purchaseOrderPart", purchaseOrderParts.get(position));
		startActivityForResult(intent, UPDATEGOODS_REQUESTCODE + position);
	}

	@Override
	public void scanProduct() {
		// A warehouse must be chosen before scanning; without one only a hint toast appears.
		if(warehouseId!=null){
			startActivityForResult(new Intent(getApplicationContext(), CaptureActivity.class), SCANGOODS_REQUESTCODE);
		}else {
			Utils.makeEventToast(getApplicationContext(),getString(R.string.warehouse_callout_no_empty),false);
		}
	}

	@Override
	public void onSuccess(String url, Object response) throws JSONException, Exception {
		// Handles the barcode lookup response. A parsed product is stored in the local database
		// and then opened in the add screen, the same way a local match would be. A response that
		// yields no product shows the no-product toast.
		GoodsUnitModel goodsUnitModel = FastJsonUtils.getSingleBean(response.toString(), GoodsUnitModel.class);
		if (goodsUnitModel != null){
			DatabaseManager.getInstance().insertGoods(goodsUnitModel);
			Intent intent = new Intent(getApplicationContext(), AddPurchaseOrderPartActivity.class);
			intent.putExtra("goods", goodsUnitModel);
			intent.putExtra("warehouseId", warehouseId);
			intent.putExtra("customerId", customerId);
			intent.putExtra("showStockProduct", showStockProduct);
			if ("ExchangeOrderDealer".equals(fromActivity)){
				intent.putExtra("canEdit", true);
			}
			startActivityForResult(intent, ADDGOODS_REQUESTCODE);
		}else {
			Utils.makeEventToast(getApplicationContext(),getString(R.string.no_product),false);
		}
	}

	@Override
	public void onError(String url, int errorCode, String ex) {
		// Hides the progress shown before the barcode request and shows the server's message.
		progressUtils.cancel();
		Utils.makeEventToast(getApplicationContext(), ex, false);
	}

	@Override
	public void showAllProduct() {
		// Shows only the product pane.
		findViewById(R.id.right_fragment).setVisibility(View.GONE);
		findViewById(R.id.left_fragment).setVisibility(View.VISIBLE);
	}

	@Override
	public void showSeletedProduct() {
		// Switches to the selected pane only if it exists, that is, when the list has lines.
		if(productListFragment != null) {
			findViewById(R.id.right_fragment).setVisibility(View.VISIBLE);
			findViewById(R.id.left_fragment).setVisibility(View.GONE);
		} else {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.product_notNUll), false);
		}
	}

	@Override
	public void next() {
		// Returns this activity's own list with result code 100. A null selected pane means
		// nothing was chosen, so only a toast appears and the screen stays open.
		if(productListFragment == null) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.product_notNUll), false);
		} else {
			Intent intent = new Intent();
			intent.putExtra("purchaseOrderParts", purchaseOrderParts);
			setResult(ADDGOODS_REQUESTCODE, intent);
			finish();
		}
	}
}
