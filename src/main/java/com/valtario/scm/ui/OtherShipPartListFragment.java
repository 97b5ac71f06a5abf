/*
 * Fragment that shows the chosen other-shipment part lines passed in through its arguments and
 * forwards each user action to the host activity. onAttach casts the host to
 * IOnSaveProductsListener and throws if it does not implement it. initView reads the list from the
 * arguments and binds it to the adapter, and the row taps and buttons then call the listener,
 * which hands the list over only when it is non-empty.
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
import com.valtario.scm.adapter.OtherShipPartListAdapter;
import com.valtario.scm.bean.OtherShipPart;

import java.util.ArrayList;

/***
 *
 * 出库存
 *
 */
public class OtherShipPartListFragment extends Fragment implements View.OnClickListener {
    View parentView;
    /**
     * Host callback set in onAttach; every click handler here calls it.
     */
    private IOnSaveProductsListener mListener;
    OtherShipPartListAdapter adapter;
    /**
     * Lines from the arguments bundle; this stays null when no arguments were given, and saving is
     * refused while it is null or empty.
     */
    private ArrayList<OtherShipPart> otherShipParts;
    private SubListView listView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.productlist_fragment, container, false);
        initView();
        return parentView;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        parentView.findViewById(R.id.nav_btn_back).setOnClickListener(this);
        ((TextView) parentView.findViewById(R.id.title)).setText(getString(R.string.choosed_products));
        ImageView saveBtn = (ImageView) parentView.findViewById(R.id.right);
        saveBtn.setImageResource(R.drawable.save_btn_sel);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(this);
        listView = (SubListView) parentView.findViewById(R.id.list);
        Bundle bundle = getArguments();
        otherShipParts = null;
        if (bundle != null) {
            // The key must be "otherShipParts"; without a bundle the adapter is given a null list.
            otherShipParts = (ArrayList<OtherShipPart>) bundle.getSerializable("otherShipParts");
        }
        adapter = new OtherShipPartListAdapter(getActivity(), otherShipParts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the tapped row's position straight to the host so the host can edit that
                // line.
                mListener.UpdateProduct(i);
            }
        });
        parentView.findViewById(R.id.allProduct_btn).setOnClickListener(this);
        parentView.findViewById(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.allProduct_btn:
                mListener.showAllProduct();
                break;
            case R.id.next_btn:
                // The next and save buttons both hand over the list only when it has at least one
                // line, and otherwise show a toast.
                if (otherShipParts != null && otherShipParts.size() > 0) {
                    mListener.SaveProducts(otherShipParts);
                } else {
                    Utils.makeEventToast(getActivity(), getString(R.string.product_notNUll), false);
                }
                break;
            case R.id.right:
                if(otherShipParts != null && otherShipParts.size()>0){
                    mListener.SaveProducts(otherShipParts);
                }else{
                    Utils.makeEventToast(getActivity(), getString(R.string.product_notNUll), false);
                    return;
                }
                break;
            // Back returns to the all-products view through the host instead of closing the
            // fragment.
            case R.id.nav_btn_back:
                mListener.showAllProduct();
                break;
        }
    }


    /**
     * Contract the host activity must implement; onAttach enforces it by casting.
     */
    public interface IOnSaveProductsListener {
        void UpdateProduct(int pos);

        void SaveProducts(ArrayList<OtherShipPart> otherShipParts);

        void showAllProduct();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (IOnSaveProductsListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message that names the host activity, which failed the cast.
            throw new ClassCastException(activity.toString() + " must implement OnArticleSelectedListener");
        }
    }
}
