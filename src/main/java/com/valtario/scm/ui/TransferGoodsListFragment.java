/*
 * Shows the goods lines picked so far for a transfer and hands every action back to its host
 * activity. The list comes from the "transferOrderParts" argument. Taps, save, next and back go
 * through IOnSaveProductsListener, which onAttach takes from the activity. Save and next do the
 * same thing: they pass the list on only when it is not empty and otherwise show a toast.
 */
package com.valtario.scm.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.TransferGoodsListAdapter;
import com.valtario.scm.bean.TransferOrderPart;

import java.util.ArrayList;

/**
 * 已选商品列表
 */
public class TransferGoodsListFragment extends Fragment implements
		View.OnClickListener {
	View parentView;
	// 存储商品数量列表
	TransferGoodsListAdapter adapter;
	/**
	 * Read once from the arguments; null when no arguments were set.
	 */
	private  ArrayList<TransferOrderPart> transferOrderParts;
	private SubListView listView;
	/**
	 * 传值到activity
	 */
	private IOnSaveProductsListener mListener;

	/**
	 * Callbacks the host must implement: receive the chosen lines, go back to the full product
	 * list, or edit the line at a list position.
	 */
	public interface IOnSaveProductsListener {
		/**
		 * 添加商品到列表
		 */
		void SaveProducts( ArrayList<TransferOrderPart> selectedList );

		void showAllProduct();
		void UpdateProduct(int pos );

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.productlist_fragment, container,
				false);

		initView();
		return parentView;
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		parentView.findViewById(R.id.nav_btn_back).setOnClickListener(this);
		TextView title = (TextView) parentView.findViewById(R.id.title);
		title.setText(getString(R.string.choosed_products));
		ImageView saveView = (ImageView) parentView.findViewById(R.id.right);
		saveView.setImageResource(R.drawable.save_btn_sel);
		saveView.setVisibility(View.VISIBLE);
		saveView.setOnClickListener(this);
		
		listView = (SubListView) parentView.findViewById(R.id.list);

		transferOrderParts = (ArrayList<TransferOrderPart>) (getArguments() != null ? getArguments()
				.getSerializable("transferOrderParts") : null);
		

		adapter = new TransferGoodsListAdapter(getActivity(), transferOrderParts);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					// Only the row position is forwarded to the host, not the line itself.
					mListener.UpdateProduct(position);
			}
		});
	
		parentView.findViewById(R.id.allProduct_btn).setOnClickListener(this);
		parentView.findViewById(R.id.next_btn).setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_btn_back:// 后退
			mListener.showAllProduct();
			break;
		case R.id.right:// 保存
			if (transferOrderParts == null || transferOrderParts.size() <= 0) {
				Utils.makeEventToast(getActivity(),
						getString(R.string.product_notNUll), false);
			} else {
				mListener.SaveProducts(transferOrderParts);// 传值
			}
			break;
		case R.id.allProduct_btn:// 全部商品
			mListener.showAllProduct();
			break;
		case R.id.next_btn:// 下一步 传值
			if (transferOrderParts == null || transferOrderParts.size() <= 0) {
				Utils.makeEventToast(getActivity(),
						getString(R.string.product_notNUll), false);
			} else {
				mListener.SaveProducts(transferOrderParts);// 传值
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (IOnSaveProductsListener) activity;
		} catch (ClassCastException e) {
			// A host that does not implement the listener fails at attach time, and the exception
			// is rethrown with the activity named in its message.
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}

	}
}
