/*
 * Lists the goods available to the logged-in employee for picking into an order, and passes every
 * pick, scan and navigation action to the host activity through IOnProductSelectedListener.
 * initView loads goods from the local database, and onStart's getData either uses them or, when
 * none are stored, fetches the goods list from the server and saves it back. With showStock set,
 * replies run in a chain: the STOCK_SHOW_LIMIT setting, then warehouse stock, then initList;
 * without it, initList runs directly. initList applies customer allow limits, builds the adapter
 * and marks lines already chosen in the arguments. filterData then narrows the shown rows by goods
 * type, search text and the stock checkbox.
 */
package com.valtario.scm.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtario.common.db.DatabaseManager;
import com.valtario.common.ui.SelectActivity;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.ClearEditText;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.scm.adapter.ProductAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OtherShipPart;
import com.valtario.scm.bean.PurchaseOrderPart;
import com.valtario.scm.bean.SalesOrderPart;
import com.valtario.scm.bean.TransferOrderPart;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * product fragment
 */
public class AllProductFragment extends Fragment implements View.OnClickListener,
		ProductAdapter.OnProductItemClickListener,ApiAsyncTask.ApiRequestListener {

	/**
	 * Goods shown by default: loaded from the database in initView, replaced by a server reply,
	 * and narrowed in place by initList and by the stock reply.
	 */
	private ArrayList<GoodsUnitModel> list = new ArrayList<GoodsUnitModel>();

	/**
	 * Set in onAttach; every click and selection below is forwarded to it.
	 */
	IOnProductSelectedListener mListener;
	public View parentView;
	static final int PRODUCTTYPE_REQUESTCODE = 150;
	ProductAdapter adapter;
	ClearEditText mClearEditText;
	private android.widget.ListView listview;

	TextView mTitle;
	private ProgressUtils progressUtils;
	/**
	 * True only between a press of the sync button and the next goods reply, so the success toast
	 * appears for manual syncs only.
	 */
	private boolean isflag=false;
	private CheckBox show_stock_cb;
	private boolean showStock=false;
	private boolean showStockProduct=false;//只显示有库存的产品
	/**
	 * Turns on the customer allow-limit filtering in initList.
	 */
	private boolean allowLimit=false;
	/**
	 * Goods from list that appear in the warehouse stock reply, with their stockQty set. It stays
	 * null until that reply or its error, and filterData reads it while the stock checkbox is
	 * checked.
	 */
	private ArrayList<GoodsUnitModel> goodsUnitModels;
	private static  final  int GOODSPACK_REQUESTCODE=120;
	/**
	 * Keeps -1 when the setting reply is empty or fails; handed to every ProductAdapter built in
	 * initList.
	 */
	private int setStockNum=-1;
	public String customerId;
	/**
	 * Not assigned anywhere in this class; when null or empty, filterData applies no type filter.
	 */
	public String goodsTypeId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.product_listview, container, false);
		// initView must run after inflation because it finds every view inside parentView.
		initView();
		return parentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts. getData runs before setLisener, so an initList
		// called synchronously from getData changes the checkbox before its listener exists.
		getData();
		setLisener();
	}

	private void initView() {
		parentView.findViewById(R.id.nav_btn_back).setOnClickListener(this);
		mTitle = (TextView) parentView.findViewById(R.id.title);
		mTitle.setText(getString(R.string.allProduct));

		Drawable drawable = getResources().getDrawable(
				R.drawable.action_bar_spinner_select);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTitle.setCompoundDrawables(null, null, drawable, null);
		mTitle.setOnClickListener(this);

		ImageView right = (ImageView) parentView.findViewById(R.id.right);
		right.setImageResource(R.drawable.filter_btn_sel);
		right.setOnClickListener(this);
		ImageView right2 = (ImageView) parentView.findViewById(R.id.right2);
		right2.setImageResource(R.drawable.syn_btn_sel);
		right2.setPadding(0, 0, 30, 0);
		right2.setVisibility(View.VISIBLE);
		right2.setOnClickListener(this);
		// The goods pack button is offered when the host asks for it; its click opens GoodsPackActivity.
		if (getArguments() != null && getArguments().getBoolean("addGoodsPack")) {
			ImageView right1 = (ImageView) parentView.findViewById(R.id.right1);
			right1.setVisibility(View.VISIBLE);
			right1.setOnClickListener(this);
		}
		listview = (android.widget.ListView) parentView.findViewById(R.id.listview);


		// Whether this is empty decides in getData if the goods must be fetched from the server.
		this.list = DatabaseManager.getInstance().getGoodsByLoginEmp();
		mClearEditText = (com.valtario.common.view.ClearEditText) parentView
				.findViewById(R.id.filter_edit);
		parentView.findViewById(R.id.scan_iv).setOnClickListener(this);
		parentView.findViewById(R.id.selected_product_btn).setOnClickListener(
				this);
		parentView.findViewById(R.id.next_btn).setOnClickListener(this);
		show_stock_cb=(CheckBox) parentView.findViewById(R.id.show_stock_cb);
	}

	private void getData(){
		// Without arguments, every flag is false and customerId is "".
		showStock=getArguments()!=null?getArguments().getBoolean("showStock"):false;
		showStockProduct=getArguments()!=null?getArguments().getBoolean("showStockProduct"):false;
		allowLimit=getArguments()!=null?getArguments().getBoolean("allowLimit"):false;
		customerId=getArguments()!=null?getArguments().getString("customerId"):"";

		// Goods are already stored locally, so no goods request is sent.
		if(list.size()>0){
			if(progressUtils!=null)progressUtils.cancel();
			if(showStock){//获取设置的库存量
				MarketAPI.getRequest(getActivity(),AllProductFragment.this,"/eidpws/system/auth/findSystemSetting","?setKey=STOCK_SHOW_LIMIT");

			}else {
				initList();
			}

		}else {
			// This progress dialog is cancelled by onSuccess, by onError or at the end of
			// initList.
			progressUtils = new ProgressUtils(getActivity());
			progressUtils.show();
			String url = "?lastSyncTimestamp=0";
			String api = "/eidpws/base/goods/findAllGoods";
			// 请求接口
			MarketAPI.getRequest(getActivity().getApplicationContext(), AllProductFragment.this, api, url);
		}
		// The stock checkbox is shown only when showStock is set.
		if(showStock){
			show_stock_cb.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The text watcher filters with the trimmed text on every change; the checkbox listener swaps
	 * its label and re-filters with the untrimmed text.
	 */
	private void setLisener() {
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// 根据输入值查询
				String keyword = s.toString().trim();
				filterData(keyword);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		show_stock_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked shows the show_stock label, checked the show_all label.
				show_stock_cb.setText(getString(R.string.show_stock));
				if(isChecked){
					show_stock_cb.setText(getString(R.string.show_all));
				}
				String keyword = mClearEditText.getText().toString();
				filterData(keyword);
			}
		});
	}

	private void initList(){

		// Allow limits are looked up per customerId from the database; type "0" and type "1" lists
		// are used differently below.
		if (allowLimit){
			// A type "0" list acts as an allow list: with goods A, B, C and allows [B], only B
			// stays.
			ArrayList<String> allows = DatabaseManager.getInstance().getAllowLimitByCustomer(customerId,"0");
			if(allows!=null && allows.size()>0){
				ArrayList<GoodsUnitModel> li=new ArrayList<>();
				for (GoodsUnitModel gt:list) {
					if(allows.contains(gt.getId())){
						li.add(gt);
					}
				}
				// Filtered in place, so the list reference given to the adapter below carries the
				// result.
				list.clear();
				list.addAll(li);
			}else{

				// Used only when no type "0" entries exist, as an exclusion list: with goods A, B,
				// C and [B], A and C stay. With neither list, the goods stay unchanged.
				ArrayList<String> allows2 = DatabaseManager.getInstance().getAllowLimitByCustomer(customerId,"1");
				if(allows2!=null && allows2.size()>0){
					ArrayList<GoodsUnitModel> li=new ArrayList<>();
					for (GoodsUnitModel gt:list) {
						if(!allows2.contains(gt.getId())){
							li.add(gt);
						}
					}
					list.clear();
					list.addAll(li);
				}
			}
		}

		// When showStock is true, initList is reached only after the stock reply or its error,
		// both of which set goodsUnitModels; when false, the short-circuit keeps the null field
		// from being read.
		if(showStock && goodsUnitModels.size()>0){
			// If this changes the check state after setLisener has run, the listener fires and
			// re-applies filterData with the current search text.
			show_stock_cb.setChecked(true);
			show_stock_cb.setText(getString(R.string.show_all));
			adapter = new ProductAdapter(getActivity(), goodsUnitModels, AllProductFragment.this,setStockNum);
		}else {
			show_stock_cb.setChecked(false);
			show_stock_cb.setText(getString(R.string.show_stock));
			adapter = new ProductAdapter(getActivity(), list, AllProductFragment.this,setStockNum);
		}
		listview.setAdapter(adapter);

		// Each of the four part lists marks its lines as "partId_unitId" keys in the static
		// ProductAdapter.isSelected map and shows the summed planned quantity on the button: plans
		// of 2 and 3.5 show 5.5. When several lists are given, the last non-empty one sets the
		// button text.
		ArrayList<SalesOrderPart> salesOrderParts = getArguments() != null ? (ArrayList<SalesOrderPart>) getArguments().getSerializable("salesOrderParts") : null;
		if (salesOrderParts != null && salesOrderParts.size() >= 1 ) {
			double qty=0.0;
			for (SalesOrderPart sop : salesOrderParts) {
				ProductAdapter.isSelected.put(sop.getPartRecId()+"_"+sop.getUnitId(), true);
				qty=qty+Utils.getDouble(sop.getQtyPlan());
			}
			((Button) parentView.findViewById(R.id.selected_product_btn)).setText(Html.fromHtml(getString(R.string.choosed_products)+"("+"<font color='red' size='18'>"+ qty +"</font>"+")"));
			adapter.updateListView();
		}
		ArrayList<TransferOrderPart> transferOrderParts = getArguments() != null ? (ArrayList<TransferOrderPart>) getArguments().getSerializable("transferOrderParts") : null;
		if (transferOrderParts != null && transferOrderParts.size() >= 1) {
			double qty=0.0;
			for (TransferOrderPart top : transferOrderParts) {
				ProductAdapter.isSelected.put(top.getPartRecordId()+"_"+top.getUnitId(), true);
				qty=qty+Utils.getDouble(top.getQtyPlan());
			}
			((Button) parentView.findViewById(R.id.selected_product_btn)).setText(Html.fromHtml(getString(R.string.choosed_products)+"("+"<font color='red' size='18'>"+ qty +"</font>"+")"));
			adapter.updateListView();
		}
		ArrayList<OtherShipPart> otherShipParts = getArguments() != null ? (ArrayList<OtherShipPart>) getArguments().getSerializable("otherShipParts") : null;
		if (otherShipParts != null && otherShipParts.size() >= 1) {
			double qty=0.0;
			for (OtherShipPart osp : otherShipParts) {
				ProductAdapter.isSelected.put(osp.getPartRecId()+"_"+osp.getUnitId(), true);
				qty=qty+Utils.getDouble(osp.getQtyPlan());
			}
			((Button) parentView.findViewById(R.id.selected_product_btn)).setText(Html.fromHtml(getString(R.string.choosed_products)+"("+"<font color='red' size='18'>"+ qty +"</font>"+")"));
			adapter.updateListView();
		}
		ArrayList<PurchaseOrderPart> purchaseOrderParts = getArguments() != null ? (ArrayList<PurchaseOrderPart>) getArguments().getSerializable("purchaseOrderParts") : null;
		if (purchaseOrderParts != null && purchaseOrderParts.size() >= 1) {
			double qty=0.0;
			for (PurchaseOrderPart osp : purchaseOrderParts) {
				ProductAdapter.isSelected.put(osp.getPartRecordId()+"_"+osp.getUnitId(), true);
				qty=qty+Utils.getDouble(osp.getQtyPlan());
			}
			((Button) parentView.findViewById(R.id.selected_product_btn)).setText(Html.fromHtml(getString(R.string.choosed_products)+"("+"<font color='red' size='18'>"+ qty +"</font>"+")"));
			adapter.updateListView();
		}
		// Ends the progress dialog from getData, the sync button or a stock request.
		if(progressUtils!=null)progressUtils.cancel();
	}

	/**
	 * An empty keyword with no type passes the source list itself, not a copy. A keyword always
	 * searches list, not goodsUnitModels; with the checkbox checked, it keeps rows whose stockQty
	 * was set by the stock reply.
	 */
	public void filterData(String keyword) {
		// Does nothing until initList has built the adapter.
		if (list != null && adapter != null) {
			ArrayList<GoodsUnitModel> filterlist = new ArrayList<GoodsUnitModel>();
			if (TextUtils.isEmpty(keyword)) {
				if(!TextUtils.isEmpty(goodsTypeId)){
					if(show_stock_cb.isChecked()){
						for (GoodsUnitModel goods:goodsUnitModels) {
							if(goodsTypeId.equals(goods.getGoodsTypeId())){
								filterlist.add(goods);
							}
						}
					}else {
						for (GoodsUnitModel m : list) {
							if (goodsTypeId.equals(m.getGoodsTypeId())) {
								filterlist.add(m);
							}
						}
					}
				}else{
					if(show_stock_cb.isChecked()){
						filterlist=goodsUnitModels;
					}else {
						filterlist = list;
					}
				}
			} else {
				filterlist.clear();
				for (GoodsUnitModel m : list) {
					if (!TextUtils.isEmpty(goodsTypeId)){
						if (goodsTypeId.equals(m.getGoodsTypeId())) {
							String name = m.getPartName();
							String id = m.getId();
							String pnModel=m.getPnModel();

							// The keyword matches as typed or upper-cased in name, id or pnModel,
							// while the fields themselves are not case-changed. So "ab" matches
							// "XABY" and "xaby", but "Ab" does not match "xab".
							if ((name != null && name.indexOf(keyword) != -1)
									|| (name != null && name.indexOf(keyword
									.toUpperCase()) != -1)
									|| (id != null && id.indexOf(keyword) != -1)
									|| (id != null && id.indexOf(keyword
									.toUpperCase()) != -1)
									||(pnModel!=null && pnModel.indexOf(keyword)!=-1)
									||(pnModel!=null && pnModel.indexOf(keyword.toUpperCase())!=-1)) {
								if(show_stock_cb.isChecked()){
									if(m.getStockQty()!=null)filterlist.add(m);
								}else {
									filterlist.add(m);
								}
							}
						}
					}else{
						String name = m.getPartName();
						String id = m.getId();
						String pnModel=m.getPnModel();
						if ((name != null && name.indexOf(keyword) != -1)
								|| (name != null && name.indexOf(keyword
								.toUpperCase()) != -1)
								|| (id != null && id.indexOf(keyword) != -1)
								|| (id != null && id.indexOf(keyword
								.toUpperCase()) != -1)
								||(pnModel!=null && pnModel.indexOf(keyword)!=-1)
								||(pnModel!=null && pnModel.indexOf(keyword.toUpperCase())!=-1)) {
							if(show_stock_cb.isChecked()){
								if(m.getStockQty()!=null)filterlist.add(m);
							}else {
								filterlist.add(m);
							}
						}
					}
				}
			}
			adapter.updateListView(filterlist);
		}
	}

	@Override
	public void onClick(View view) {
		// Every action except the title, filter, goods pack and sync buttons is delegated to
		// mListener.
		switch (view.getId()) {

		case R.id.nav_btn_back:
			mListener.finishAllProduct();
			break;
		case R.id.scan_iv:
			mListener.scanProduct();
			break;
		case R.id.selected_product_btn:
			mListener.showSeletedProduct();
			break;
		// 点击下一步按钮
		case R.id.next_btn:
			mListener.next();
			break;
		// The type picker and the filter both use request code PRODUCTTYPE_REQUESTCODE. They
		// start from the host activity, so their results go to the activity, not to this fragment.
		case R.id.title:
			Intent intent = new Intent(getActivity(),SelectProductTypeListActivity.class);
			getActivity().startActivityForResult(intent,PRODUCTTYPE_REQUESTCODE);
			break;
		case R.id.right:
			Intent inte = new Intent(getActivity(),SelectActivity.class);
			inte.putExtra("list", DatabaseManager.getInstance().getGoodsType());
			getActivity().startActivityForResult(inte,PRODUCTTYPE_REQUESTCODE);
			break;
		case R.id.right1:
			// right1 has a listener only when addGoodsPack was set. Its four argument strings are
			// forwarded, or "" when there are no arguments.
			intent=new Intent(getActivity(), GoodsPackActivity.class);
			intent.putExtra("warehouseId",getArguments()!=null?getArguments().getString("warehouseId"):"");
			intent.putExtra("customerId",getArguments()!=null?getArguments().getString("customerId"):"");
			intent.putExtra("orderDate",getArguments()!=null?getArguments().getString("orderDate"):"");
			intent.putExtra("type",getArguments()!=null?getArguments().getString("type"):"");
			getActivity().startActivityForResult(intent,GOODSPACK_REQUESTCODE);
			break;
		case R.id.right2:
			// A new progress dialog is created for each sync; isflag makes the goods reply show
			// the success toast.
			progressUtils = new ProgressUtils(getActivity());
			progressUtils.show();
			isflag=true;
			synGoods();
			break;

		}
	}

	/**
	 * Sends the same goods request as getData, so the reply goes through the same onSuccess
	 * branch.
	 */
	public void synGoods(){
		String url = "?lastSyncTimestamp=0";
		String api = "/eidpws/base/goods/findAllGoods";
		// 请求接口
		MarketAPI.getRequest(getActivity(), AllProductFragment.this, api, url);
	}
	/**
	 * 产品选择监听
	 */
	@Override
	public void OnSelected(GoodsUnitModel goods, boolean isSelected) {
		// Calls arriving while Utils.isFastClick(1000) returns true are dropped instead of
		// forwarded.
		if(Utils.isFastClick(1000)){
			return;
		}
		mListener.onSelected(goods, isSelected);
	}

	@Override
	public void updateItem(GoodsUnitModel item, boolean isSelected) {
		if(Utils.isFastClick(1000)){
			return;
		}
		mListener.updateItem(item, isSelected);
	}

	/**
	 * 需要activity实现的interface
	 * 
	 */
	public interface IOnProductSelectedListener {

		// 实现下一步的跳转
		void next();

		// 实现扫描操作
		void scanProduct();

		// 实现单项商品是否选择
		void onSelected(GoodsUnitModel goodsModel, boolean isSelected);

		// 实现显示已选商品
		void showSeletedProduct();

		// 实现完成商品列表操作
		void finishAllProduct();

		// 实现单项商品是否更新
		void updateItem(GoodsUnitModel goodsModel, boolean isSelected);
	}

	/**
	 * The host activity must implement IOnProductSelectedListener; otherwise attaching fails with
	 * a ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (IOnProductSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	/**
	 * Dispatches on the api path, and every reply first cancels any progress dialog.
	 */
	@Override
	public void onSuccess(String api, Object response) throws JSONException, Exception {
		if(progressUtils!=null)progressUtils.cancel();
		if("/eidpws/system/auth/findSystemSetting".equals(api)){
			if(!TextUtils.isEmpty(response.toString())){
				// The setting reply body is parsed as a whole integer; an empty body keeps the -1
				// default.
				setStockNum=Integer.parseInt(response.toString());
			}
			String warehouseId=getArguments()!=null?getArguments().getString("warehouseId"):"";
			// Next step of the chain: warehouse stock, with warehouseId "" when there are no
			// arguments.
			MarketAPI.getRequest(getActivity(),AllProductFragment.this,"/eidpws/scm/stockPart/getStockByWarehouseId","?warehouseId="+warehouseId);

		}
		if ("/eidpws/base/goods/findAllGoods".equals(api)) {
			// The reply carries the goods under "data" and a sync stamp under "timestamp". Saving
			// to the database runs on a separate thread. The list field is replaced at once and
			// that thread saves a copy of it.
			final JSONObject jsonObject = new JSONObject(response.toString());
			// list becomes a new object here; an existing adapter keeps the old one until initList
			// builds a new adapter.
			list = (ArrayList<GoodsUnitModel>) FastJsonUtils.getBeanList(jsonObject.getString("data"), GoodsUnitModel.class);
			if(list != null && list.size() > 0) {
				// initList and the stock reply clear and refill list in place, and the copy keeps
				// those edits out of what the thread saves.
				final ArrayList<GoodsUnitModel> saveList = new ArrayList<GoodsUnitModel>(list);
				new Thread(){
					@Override
					public void run() {
						try {
							DatabaseManager.getInstance().insertGoods(saveList,jsonObject.getLong("timestamp"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						super.run();

					}
				}.start();
				if(showStock){//获取设置的库存量
					MarketAPI.getRequest(getActivity(),AllProductFragment.this,"/eidpws/system/auth/findSystemSetting","?setKey=STOCK_SHOW_LIMIT");
				}else {
					initList();
				}

			}
			else {
				// An empty reply shows the info view and skips initList.
				parentView.findViewById(R.id.info).setVisibility(View.VISIBLE);
				if(adapter!=null)adapter.notifyDataSetChanged();
			}
			// Runs for both empty and non-empty replies, then resets the flag.
			if(isflag){
				Utils.makeEventToast(getActivity(),getString(R.string.sysData_success),false);
				isflag=false;
			}
		}else if("/eidpws/scm/stockPart/getStockByWarehouseId".equals(api)){
			// The stock reply is a flat object keyed "<goodsId>_qtyStock" and
			// "<goodsId>_qtyTransit". Goods A with qtyStock 5 and qtyTransit 2 gets stockQty 7.
			// Goods with neither key, or with only empty values, are left out and their stockQty
			// is untouched.
			goodsUnitModels=new ArrayList<>();
			JSONObject json=new JSONObject(response.toString());
			for (GoodsUnitModel g:list ) {
				double stock=0.0;
				boolean boo=false;
				if(json.has(g.getId()+"_qtyStock") && !Utils.isEmpty(json.getString(g.getId()+"_qtyStock"))){
					stock=json.getDouble(g.getId()+"_qtyStock");
					boo=true;
				}
				if(json.has(g.getId()+"_qtyTransit") && !Utils.isEmpty(json.getString(g.getId()+"_qtyTransit"))){
					stock=stock+json.getDouble(g.getId()+"_qtyTransit");
					boo=true;
				}
				if(boo){
					g.setStockQty(BigDecimal.valueOf(stock));
					goodsUnitModels.add(g);
				}
			}
			// With both flags set, list itself is cut down to the goods with stock data.
			if(showStock && showStockProduct){//只显示有库存的
				list.clear();
				list.addAll(goodsUnitModels);
			}
			initList();
		}


	}

	@Override
	public void onError(String api, int statusCode, String errorInfo) {
		if(progressUtils!=null)progressUtils.cancel();
		if("/eidpws/system/auth/findSystemSetting".equals(api)){
			String warehouseId=getArguments()!=null?getArguments().getString("warehouseId"):"";
			MarketAPI.getRequest(getActivity(),AllProductFragment.this,"/eidpws/scm/stockPart/getStockByWarehouseId","?warehouseId="+warehouseId);
		}
		if ("/eidpws/base/goods/findAllGoods".equals(api)) {
			parentView.findViewById(R.id.info).setVisibility(View.VISIBLE);
		}
		if("/eidpws/scm/stockPart/getStockByWarehouseId".equals(api)){
			goodsUnitModels=new ArrayList<>();
			initList();
		}

	}
}
