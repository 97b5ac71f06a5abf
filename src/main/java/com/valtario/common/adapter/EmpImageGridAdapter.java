/*
 * Binds a list of Emp records to grid cells that show a head portrait or, without one, a short
 * form of the name, and reports taps through IOnItemClick. The caller passes the list and the
 * callback to the three-argument constructor and can swap the list later with updateListView,
 * which redraws the grid. getView inflates select_emp_item only for new cells, keeps their views
 * in a HolderView tag, and rebinds every field on each call.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtario.common.bean.Emp;
import com.valtario.common.util.ImageLoader;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

import java.util.ArrayList;

/**
 * 联系人选择
 */

public class EmpImageGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private IOnItemClick onClick;
    private ArrayList<Emp> list;
    private Context context;

    public EmpImageGridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public EmpImageGridAdapter(Context context, ArrayList<Emp> list, IOnItemClick onClick) {
        this.list = list;
        this.onClick = onClick;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Replaces the whole backing list and redraws, so later getView calls index into the new list.
     */
    public void updateListView(ArrayList<Emp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself rather than the Emp at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.select_emp_item, null);
            holderView.pictureIV = (ImageView) convertView.findViewById(R.id.picture_iv);
            holderView.deleteIV = (ImageView) convertView.findViewById(R.id.delete_iv);
            holderView.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        Emp emp = list.get(pos);
        String headPortrait = emp.getHeadPortrait();
        // Tags both views with the employee id, so a recycled cell carries the id of the employee
        // it now shows.
        holderView.pictureIV.setTag(emp.getId());
        holderView.name_tv.setTag(emp.getId());

        // Resets to the default picture first, so a recycled cell never keeps the previous
        // employee's image while a portrait loads or when there is none.
        holderView.pictureIV.setImageResource(R.drawable.man);
        final String empId = emp.getId();
        final ImageView pictureIV = holderView.pictureIV;
        if (!Utils.isEmpty(headPortrait)) {
            String url = MarketAPI.API_BASE_URL + headPortrait;
             new ImageLoader(context).DisplayImage(url, pictureIV, empId);
            // With a portrait present the name text is cleared, leaving only the picture.
            holderView.name_tv.setText("");
        } else {
            // Names of three or more characters show only their last two; a three-character name
            // keeps its second and third characters, while shorter names show in full.
            if (!TextUtils.isEmpty(emp.getEmpName()) && emp.getEmpName().length() >= 3) {
                holderView.name_tv.setText(emp.getEmpName().substring(emp.getEmpName().length() - 2));
            } else {
                holderView.name_tv.setText(emp.getEmpName());
            }
        }

        // The delete icon is hidden on every bind, and the picture and the name both report the
        // same employee id when tapped.
        holderView.deleteIV.setVisibility(View.GONE);
        pictureIV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClick.imgClick(empId);
            }
        });
        holderView.name_tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onClick.imgClick(empId);
            }
        });

        return convertView;
    }

    public final class HolderView {
        public ImageView pictureIV;
        public ImageView deleteIV;
        private TextView name_tv;
    }

    /**
     * Callback that receives the id of the employee whose cell was tapped.
     */
    public interface IOnItemClick {
        public void imgClick(String empId);
    }
}
