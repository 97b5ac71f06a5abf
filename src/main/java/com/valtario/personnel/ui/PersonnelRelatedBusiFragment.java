/*
 * A tab page for one employee with two links, relatives and social insurance, each opening its
 * list screen. Both screens receive the fragment's arguments, which hold only the employee's "id".
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valtario.easysales.R;
import com.valtario.personnel.bean.Emp;

/**
 * 人员档案 相关业务
 */
public class PersonnelRelatedBusiFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Emp mEmp;

    /**
     * The hosting activity supplies the employee directly. Its id is kept in the arguments,
     * which tab clicks pass on to the list screens.
     */
    public static PersonnelRelatedBusiFragment getInstance(Emp mEmp) {
        // The id goes into the arguments bundle, which Android restores when it recreates the
        // fragment; the mEmp field is not restored that way.
        PersonnelRelatedBusiFragment fragment = new PersonnelRelatedBusiFragment();
        fragment.mEmp = mEmp;
        Bundle args = new Bundle();
        args.putString("id", mEmp.getId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the pager adds the returned view itself.
        view = inflater.inflate(R.layout.personnel_related_fragment, container, false);
        initView();
        return view;
    }


    private void initView() {
        view.findViewById(R.id.Homerelationship_rl).setOnClickListener(this);
        view.findViewById(R.id.SocialInsurance_rl).setOnClickListener(this);//社保档案
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Homerelationship_rl://亲属关系
                Intent intent = new Intent(getActivity(), HomerelationshipListActivity.class);
                // Passes the arguments bundle on as extras, so the list screen gets the "id" key
                // and no other employee data.
                intent.putExtras(getArguments());
                startActivity(intent);
                break;
            case R.id.SocialInsurance_rl://社保档案
                Intent intent2 = new Intent(getActivity(), HrSocialInsuranceListActivity.class);
                intent2.putExtras(getArguments());
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

}
