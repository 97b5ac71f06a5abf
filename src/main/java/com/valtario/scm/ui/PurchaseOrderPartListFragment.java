/*
 * Shows the chosen purchase order lines passed in the "purchaseOrderParts" argument and forwards
 * every user action to the host activity, which must implement IOnSaveProductsListener. onAttach
 * enforces that by casting the activity. Tapping a row asks the host to edit that position, and
 * the back and all-products buttons both ask it to show all products. The two save buttons hand
 * the list to SaveProducts only when it is non-empty. The fragment itself never changes the list.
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
import com.valtario.scm.adapter.PurchaseOrderPartListAdapter;
import com.valtario.scm.bean.PurchaseOrderPart;

import java.util.ArrayList;

/**
 * 采购订单明细
 */
public class PurchaseOrderPartListFragment extends Fragment implements View.OnClickListener{
    /**
     * Taken from the arguments in initView; null when no arguments were supplied.
     */
    private ArrayList<PurchaseOrderPart> purchaseOrderParts;
    View parentView;
    private SubListView listView;
    PurchaseOrderPartListAdapter adapter;
    /**
     * Set in onAttach, so every click handler depends on the fragment having been attached to an
     * implementing activity.
     */
    private PurchaseOrderPartListFragment.IOnSaveProductsListener mListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.productlist_fragment,container,false);
        initView();
        return parentView;
    }


    private void initView() {
        parentView.findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView)parentView.findViewById(R.id.title)).setText(getString(R.string.choosed_products));
        ImageView rightIv = (ImageView) parentView.findViewById(R.id.right);
        rightIv.setImageResource(R.drawable.save_btn_sel);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setOnClickListener(this);
        listView = (SubListView) parentView.findViewById(R.id.list);
        Bundle b = getArguments();
        // Missing arguments leave the list null; the save buttons then show the empty-list toast.
        purchaseOrderParts = b != null ? (ArrayList<PurchaseOrderPart>) b.getSerializable("purchaseOrderParts") : null;
        adapter = new PurchaseOrderPartListAdapter(getActivity(),purchaseOrderParts,"add");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed to the host unchanged as the index to edit.
                mListener.UpdateProduct(position);
            }
        });
        parentView.findViewById(R.id.allProduct_btn).setOnClickListener(this);
        parentView.findViewById(R.id.next_btn).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回全部产品
            case R.id.allProduct_btn:
                // The back button and this button do the same thing: return to the full product
                // list through the host.
                mListener.showAllProduct();
                break;
            case R.id.nav_btn_back:
                mListener.showAllProduct();
                break;
            case R.id.next_btn:
                //保存
                if (null != purchaseOrderParts && purchaseOrderParts.size() > 0){
                    mListener.SaveProducts(purchaseOrderParts);
                }else {
                    Utils.makeEventToast(getActivity(),getString(R.string.product_notNUll),false);
                }
                break;
            // The title-bar save icon behaves exactly like next_btn.
            case R.id.right:
                //保存
                if (null != purchaseOrderParts && purchaseOrderParts.size() > 0){
                    mListener.SaveProducts(purchaseOrderParts);
                }else {
                    Utils.makeEventToast(getActivity(),getString(R.string.product_notNUll),false);
                }
                break;

        }
    }

    /**
     * Callbacks the host activity must provide; every button and row in this fragment routes to
     * one of them.
     */
    public interface IOnSaveProductsListener {
        /**
         * 保存选中所有产品
         * @param purchaseOrderParts
         */
        public void SaveProducts(ArrayList<PurchaseOrderPart> purchaseOrderParts);
        /**
         * 编辑某个产品
         */
        public void UpdateProduct(int i);
        /**
         * 查看所有产品
         */
        public void showAllProduct();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, with the
            // cast error rethrown with the activity's name.
            mListener = (PurchaseOrderPartListFragment.IOnSaveProductsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" must implement OnArticleSelectedListener");
        }

    }
}
