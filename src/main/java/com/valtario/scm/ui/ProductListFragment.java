/*
 * Shows the parts already chosen for a sales order, taken from the fragment's arguments, with
 * their count and total value. Each user action is passed to the host activity through
 * IOnSaveProductsListener. onAttach binds that listener, so the host must implement it.
 * onCreateView inflates the layout and initView reads the "salesOrderParts" and "from_activity"
 * arguments. Back and all-products ask the host for the full product list, save and next hand over
 * the parts if there are any, and a row tap passes its position for editing.
 */
package com.valtario.scm.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.common.view.SubListView;
import com.valtario.easysales.R;
import com.valtario.scm.adapter.ProductListViewAdapter;
import com.valtario.scm.bean.SalesOrderPart;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 已选产品列表fragment
 *
 */
public class ProductListFragment extends Fragment implements View.OnClickListener {
    View parentView;
    private SubListView listView;
    private ArrayList<SalesOrderPart> salesOrderParts;
    ProductListViewAdapter adapter;
    /**
     * Holds the "from_activity" argument, or an empty string when it is missing or empty.
     */
    private String activity;
    /**
     * The host activity, cast in onAttach. Every click path calls through it.
     */
    private IOnSaveProductsListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.productlist_fragment, container, false);
        initView();
        return parentView;
    }

    private void initView() {
        parentView.findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) parentView.findViewById(R.id.title)).setText(getString(R.string.choosed_products));
        ImageView right = (ImageView) parentView.findViewById(R.id.right);
        right.setImageResource(R.drawable.save_btn_sel);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(this);
        listView = (SubListView) parentView.findViewById(R.id.list);
        TextView sumTV = (TextView) parentView.findViewById(R.id.sum_tv);

        Bundle args = getArguments();
        // With no arguments the list is null, which the total and the save check treat the same as
        // an empty list.
        salesOrderParts = args != null ? (ArrayList<SalesOrderPart>) args.getSerializable("salesOrderParts") : null;
        activity = getArguments() != null ? getArguments().getString("from_activity") : "";
        if (TextUtils.isEmpty(activity)) activity = "";
        BigDecimal sum = BigDecimal.ZERO;
        // The total counts unit price times planned quantity for each part.
        int selectedNum = salesOrderParts == null ? 0 : salesOrderParts.size();
        if (salesOrderParts != null && selectedNum >= 1) {
            for (SalesOrderPart cart : salesOrderParts) {
                // A missing unit price counts as zero. For example, parts with 10.5 × 2 and null ×
                // 3 total 21.0.
                BigDecimal price = (cart.getUnitPrice() == null) ? BigDecimal.ZERO : cart.getUnitPrice();
                sum = sum.add(price.multiply(cart.getQtyPlan()));
            }
            // The summary text wraps the count and formatted total in string resources.
            sumTV.setText(getString(R.string.selected) + selectedNum + getString(R.string.selected_middle) + Utils.getBigDecimalToString(sum) + getString(R.string.yuan));
            adapter = new ProductListViewAdapter(getActivity(), salesOrderParts);
            // The adapter is created only when at least one part exists. Otherwise the list and
            // summary stay as laid out.
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed to the host, which indexes the same list it supplied.
                mListener.UpdateProduct(position);
            }
        });
        parentView.findViewById(R.id.allProduct_btn).setOnClickListener(this);
        parentView.findViewById(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back falls through to all-products, so both return the host to the full product
            // list.
            case R.id.nav_btn_back:
            case R.id.allProduct_btn:
                mListener.showAllProduct();
                break;
            case R.id.right:
            case R.id.next_btn://下一步
                // An empty or missing list only shows a toast, and nothing is passed to the host.
                if (salesOrderParts == null || salesOrderParts.size() <= 0) {
                    Utils.makeEventToast(getActivity(), getString(R.string.product_notNUll), false);
                    return;
                }
                mListener.SaveProducts(salesOrderParts);
                break;
            default:
                break;
        }
    }

    /**
     * 定义接口
     */
    public interface IOnSaveProductsListener {
        /**
         * Receives the same list this fragment displays and totals.
         */
        void SaveProducts(ArrayList<SalesOrderPart> salesOrderParts);

        void showAllProduct();

        /**
         * Gets the tapped row's position in the displayed list.
         */
        void UpdateProduct(int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // that includes the activity's text.
            mListener = (IOnSaveProductsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }

}
