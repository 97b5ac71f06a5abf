/*
 * Shows employees in a grid, each cell with a name and an id. The delete flag, fixed at
 * construction and true by default, picks between the item layout and the "normal" variant, so
 * recycled cells always come from a single layout. refresh and setEmpList do the same thing: swap
 * the list reference and redraw.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.Emp;
import com.valtario.easysales.R;

import java.util.ArrayList;

public class EmpGridViewAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Emp> emps;
    /**
     * true selects emp_gridview_item, false selects emp_gridview_item_normal.
     */
    private boolean delete = true;


    public EmpGridViewAdapter(Context context, ArrayList<Emp> emps) {
        this.context = context;
        this.emps = emps;
    }

    public EmpGridViewAdapter(Context context, ArrayList<Emp> emps,boolean delete) {
        this.context = context;
        this.emps = emps;
        this.delete = delete;
    }

    public void refresh(ArrayList<Emp> emps){
        this.emps = emps;
        notifyDataSetChanged();
    }

    public void setEmpList(ArrayList<Emp> listEmps) {
        this.emps = listEmps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return emps.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the employee.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImgTextWrapper imgTextWrapper;
        View v = null;
        if (convertView == null) {

            imgTextWrapper = new ImgTextWrapper();
            LayoutInflater inflater = LayoutInflater.from(context);
            if (!delete){
                v = inflater.inflate(R.layout.emp_gridview_item_normal, null);
            }
            else {
                v = inflater.inflate(R.layout.emp_gridview_item, null);

            }
            // The wrapper is stored as the tag, but its views are looked up again below on every
            // bind, not only at inflation.
            v.setTag(imgTextWrapper);
        } else {
            v = convertView;
            imgTextWrapper = (ImgTextWrapper) convertView.getTag();
        }

            // Name and id come from the employee at this position, so the list must be non-null
            // and cover every position getCount reports.
            imgTextWrapper.textView = ((TextView) v.findViewById(R.id.empName));
            imgTextWrapper.textView.setText(emps.get(position).getEmpName());
            imgTextWrapper.empIdTextView = ((TextView) v.findViewById(R.id.empId));
            imgTextWrapper.empIdTextView.setText(emps.get(position).getId());


        return v;
    }

    static class ImgTextWrapper {
        TextView textView;
        TextView empIdTextView;
        ImageView imageView;
    }
}
