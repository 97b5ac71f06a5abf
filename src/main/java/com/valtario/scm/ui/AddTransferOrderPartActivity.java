/*
 * Lets the user build the part list of a transfer order, with a product list fragment on the left
 * and, once at least one part exists, a list of chosen parts on the right. Picking, scanning or
 * editing a product opens another activity for a result, and onActivityResult folds each returned
 * TransferOrderPart into transferOrderParts. After each change it rebuilds the right fragment,
 * refreshes the total planned quantity on the left fragment's button and updates the shared static
 * selection map in ProductAdapter. next or SaveProducts hands the whole list back to the caller.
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
import com.valtario.scm.bean.TransferOrderPart;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * addproduct 调拨单添加商品的界面
 */
public class AddTransferOrderPartActivity extends BaseActivity implements
		AllProductFragment.IOnProductSelectedListener,
		TransferGoodsListFragment.IOnSaveProductsListener,
		ApiAsyncTask.ApiRequestListener{
	/**
	 * Created in every onCreate path; onActivityResult relies on it being non-null to reach its
	 * goodsTypeId, mTitle, parentView and adapter.
	 */
	private AllProductFragment allProductFragment;
	/**
	 * Null means no parts are chosen, which showSeletedProduct and next use to block the user.
	 */
	private TransferGoodsListFragment productListFragment;

	private String warehouseId;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	/**
	 * The same list is passed to both fragments and returned to the caller; its indexes are
	 * encoded into the update request codes.
	 */
	private ArrayList<TransferOrderPart> transferOrderParts;

	private static final int ADDGOODS_REQUESTCODE = 100;
	private static final int SCANGOODS_REQUESTCODE = 200;
	/**
	 * Codes from this value up carry a list position, for example editing position 2 sends 302, so
	 * they must stay above the other request codes.
	 */
	private static final int UPDATEGOODS_REQUESTCODE = 300;// 修改选择的商品信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addproduct);
		// May be null; scanProduct then refuses to open the scanner.
		warehouseId = getIntent().getStringExtra("warehouseId");
		transferOrderParts = (ArrayList<TransferOrderPart>) getIntent()
				.getSerializableExtra("transferOrderParts");

		fragmentManager = getFragmentManager();
		// With no incoming parts only the left fragment is added; otherwise both fragments share
		// one bundle holding the existing parts.
		if (transferOrderParts == null || transferOrderParts.size() < 1) {
			transaction = fragmentManager.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putBoolean("showStock", true);
			bundle.putString("warehouseId", warehouseId);
			allProductFragment = new AllProductFragment();
			// 设置这个FRAGMENT 要显示的样式
			allProductFragment.setArguments(bundle);
			transaction.add(R.id.left_fragment, allProductFragment);
			transaction.commit();
		} else {
			transaction = fragmentManager.beginTransaction();
			Bundle bundle = new Bundle();
			bundle.putSerializable("transferOrderParts", transferOrderParts);
			bundle.putBoolean("showStock", true);
			bundle.putString("warehouseId", warehouseId);
			allProductFragment = new AllProductFragment();
			transaction.add(R.id.left_fragment, allProductFragment);
			allProductFragment.setArguments(bundle);

			productListFragment = new TransferGoodsListFragment();
			productListFragment.setArguments(bundle);
			transaction.replace(R.id.right_fragment, productListFragment);
			transaction.commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onSelected(GoodsUnitModel goods, boolean ischecked) {
		Intent intent = new Intent(getApplicationContext(),
				AddTransferGoodsActivity.class);
		intent.putExtra("goods", goods);
		intent.putExtra("warehouseId", warehouseId);
		startActivityForResult(intent, ADDGOODS_REQUESTCODE);
	}

	@Override
	public void updateItem(GoodsUnitModel goods, boolean ischecked) {
		Utils.makeEventToast(getApplicationContext(),
				getString(R.string.selected_this_product), false);
	}

	/**
	 * 选择分类、添加、扫描或修改商品以后的回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Every branch below reads extras from the result, so an activity that closes without data
		// is ignored.
		if (result == null) {
			return;
		}
		// The category picker returns an id that becomes the left list's filter, reloaded with an
		// empty keyword, plus an optional title.
		if (requestCode == AllProductFragment.PRODUCTTYPE_REQUESTCODE) {
			Bundle mbundle = result.getExtras();
			allProductFragment.goodsTypeId = mbundle.getString("id");
			allProductFragment.filterData("");
			if (!TextUtils.isEmpty(mbundle.getString("title")))
				allProductFragment.mTitle.setText(mbundle
						.getString("title"));
		} else if (requestCode == ADDGOODS_REQUESTCODE) {// 添加已选中的商品
			TransferOrderPart tranferorderpart = (TransferOrderPart) result
					.getSerializableExtra("transferOrderPart");
			if (transferOrderParts == null) {
				transferOrderParts = new ArrayList<TransferOrderPart>();
			}
			transferOrderParts.add(tranferorderpart);
			// The button shows the sum of each part's parsed planned quantity, for example parts
			// of 2 and 3.5 display 5.5 in red.
			int size = transferOrderParts.size();
			double num = 0;
			if (transferOrderParts != null && size >= 1) {
				for (TransferOrderPart orderpart : transferOrderParts) {
					num +=Utils.getDouble(orderpart.getQtyPlan());
				}
				Button v = (Button) allProductFragment.parentView
						.findViewById(R.id.selected_product_btn);
				v.setText(Html.fromHtml(getString(R.string.choosed_products)
						+ "(<font color='red' size='18'>" + num + "</font>" + ")"));
			}
			// 添加完商品以后显示商品在右边
			productListFragment = new TransferGoodsListFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("transferOrderParts", transferOrderParts);
			productListFragment.setArguments(bundle);
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.right_fragment, productListFragment);
			transaction.commit();
			// Marks the product as chosen in the static map keyed by partRecordId_unitId so the
			// left list renders it as selected.
			ProductAdapter.isSelected.put(tranferorderpart.getPartRecordId()+"_"+tranferorderpart.getUnitId(), true);
			allProductFragment.adapter.updateListView();
		} else if (requestCode == SCANGOODS_REQUESTCODE) {// 扫描添加商品
			// Only result code -2 is handled; any other scanner result is dropped.
			if (-2 == resultCode) {// 获取二维码商品信息
				String barcode = result.getStringExtra("result");
				// The local database is checked first; on a miss the barcode is queried over the
				// network and the answer arrives in onSuccess or onError.
				GoodsUnitModel goodsUnitModel = DatabaseManager
						.getInstance().getGoodsByBarCode(new String[] { barcode });
				if (goodsUnitModel != null) {
					Intent intent = new Intent(getApplicationContext(),
							AddTransferGoodsActivity.class);
					intent.putExtra("goods", goodsUnitModel);
					intent.putExtra("warehouseId", warehouseId);
					startActivityForResult(intent, ADDGOODS_REQUESTCODE);
				} else {
					progressUtils.show();
					StringBuffer params = new StringBuffer(2);
					params.append("?barcode=").append(barcode);
					MarketAPI.getRequest(getApplicationContext(), this,
							"/eidpws/findGoodsByBarcode", params.toString());
				}
			}
		} else if (requestCode >= UPDATEGOODS_REQUESTCODE) {
			TransferOrderPart tempPart = (TransferOrderPart) result
					.getSerializableExtra("transferOrderPart");
			// 修改的商品信息
			if ("update".equals(result.getStringExtra("type"))) {
				transferOrderParts.set(requestCode-UPDATEGOODS_REQUESTCODE,tempPart);
			} else {
				transferOrderParts.remove(requestCode-UPDATEGOODS_REQUESTCODE);

				ProductAdapter.isSelected.put(tempPart.getPartRecordId() + "_" + tempPart.getUnitId(), false);

				allProductFragment.adapter.updateListView();
			}
			int size = transferOrderParts.size();
			// Because size is never negative, the label is refreshed even after the last part is
			// removed, then showing 0.0.
			if (transferOrderParts != null && size >= 0) {
				double num = 0;
				for (TransferOrderPart orderpart : transferOrderParts) {
					num += Utils.getDouble(orderpart.getQtyPlan());
				}
				Button v = (Button) allProductFragment.parentView
						.findViewById(R.id.selected_product_btn);
				v.setText(Html.fromHtml(getString(R.string.choosed_products)
						+ "(<font color='red' size='18'>"
						+ num + "</font>" + ")"));
			}

			// 添加完商品以后显示商品在右边
			if (transferOrderParts != null && transferOrderParts.size() >= 1) {
				productListFragment = new TransferGoodsListFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("transferOrderParts", transferOrderParts);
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
	 * 选择商品以后，将商品信息通过KEY为transferOrderParts的返回参数传值
	 */
	@Override
	public void SaveProducts(ArrayList<TransferOrderPart> products) {
		// Returns the activity's own list, not the products argument, with ADDGOODS_REQUESTCODE as
		// the result code the caller receives.
		Intent intent = new Intent();
		intent.putExtra("transferOrderParts", transferOrderParts);
		setResult(ADDGOODS_REQUESTCODE, intent);
		finish();
	}

	@Override
	public void finishAllProduct() {
		finish();
	}

	@Override
	public void UpdateProduct(int position) {
		// 显示商品信息编辑的类
		Intent intent = new Intent(getApplicationContext(),
				UpdateTransferGoodsActivity.class);
		intent.putExtra("warehouseId", warehouseId);
		intent.putExtra("transferOrderPart", transferOrderParts.get(position));
		// The position is added to the base code so the result can be matched back to the edited
		// element.
		startActivityForResult(intent, UPDATEGOODS_REQUESTCODE+position);
	}

	/**
	 * 智能扫描商品，扫描以后显示商品详细
	 */
	@Override
	public void scanProduct() {
		// A warehouse must be known before scanning, since AddTransferGoodsActivity is always
		// given it.
		if (warehouseId != null)
			startActivityForResult(new Intent(getApplicationContext(),CaptureActivity.class),SCANGOODS_REQUESTCODE);
		else {
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.warehouse_callout_no_empty), false);
		}
	}

	@Override
	public void onSuccess(String requestUrl, Object result)
			throws JSONException, Exception {
		// Closes the progress dialog opened in the barcode branch of onActivityResult.
		progressUtils.cancel();
		// 条码查询返回的结果
		GoodsUnitModel goods = FastJsonUtils.getSingleBean(result.toString(),
				GoodsUnitModel.class);
		// A found product is stored in the local database and then opened for adding, as the local
		// lookup path does.
		if (goods != null) {
			DatabaseManager dm = DatabaseManager.getInstance();
			dm.insertGoods(goods);
			Intent intent = new Intent(getApplicationContext(),
					AddTransferGoodsActivity.class);
			intent.putExtra("goods", goods);
			intent.putExtra("warehouseId", warehouseId);
			startActivityForResult(intent, ADDGOODS_REQUESTCODE);
		} else {
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.no_product), false);
		}
	}

	@Override
	public void onError(String requestUrl, int anction, String error) {
		progressUtils.cancel();
		Utils.makeEventToast(getApplicationContext(), error, false);
	}

	// 从商品详细页面返回商品列表界面
	@Override
	public void showAllProduct() {
		// Only visibility changes here; both fragments stay in the layout.
		this.findViewById(R.id.right_fragment).setVisibility(View.GONE);
		this.findViewById(R.id.left_fragment).setVisibility(View.VISIBLE);

	}

	@Override
	public void showSeletedProduct() {
		if (productListFragment != null) {
			this.findViewById(R.id.right_fragment).setVisibility(View.VISIBLE);
			this.findViewById(R.id.left_fragment).setVisibility(View.GONE);
		} else {
			Utils.makeEventToast(getApplicationContext(),
					getString(R.string.product_notNUll), false);
		}

	}

	@Override
	public void next() {
		// Without the right fragment no part has been chosen, so nothing is returned.
		if (productListFragment == null) {
			Utils.makeEventToast(getApplicationContext(), getString(R.string.product_notNUll), false);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("transferOrderParts", transferOrderParts);
		setResult(ADDGOODS_REQUESTCODE, intent);
		finish();
	}
}
