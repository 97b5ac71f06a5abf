/*
 * Shows employees with name, organisation and a check image, grouped under the first letter of
 * each full spell. Checked state is read from the caller's selectHp map, keyed by employee id. The
 * adapter never writes to that map, so the caller updates it and calls notifyDataSetChanged() to
 * redraw the checks. The index bar's section lookup scans rows in order and matches the exact
 * first character.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valtario.common.bean.Emp;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我的员工列表（可勾选），按全拼首字母分组
 */
public class EmpListCheckBoxAdapter extends BaseAdapter implements SectionIndexer {

    private LayoutInflater inflater;
    private List<Emp> list;
    /**
     * 按员工 id 记录是否勾选
     */
    private HashMap<String, Boolean> selectHp;

    public EmpListCheckBoxAdapter(Context context, List<Emp> list, HashMap<String, Boolean> selectHp) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.selectHp = selectHp;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.txl_item, null);
            vh = new ViewHolder();
            vh.alpha = (TextView) convertView.findViewById(R.id.alpha);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.number = (TextView) convertView.findViewById(R.id.number);
            vh.itemId = (TextView) convertView.findViewById(R.id.itemId);
            vh.checkBox = (ImageView) convertView.findViewById(R.id.cb_checkBox);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Emp emp = list.get(position);
        vh.name.setText(emp.getEmpName());
        vh.number.setText(emp.getEmpOrgName());
        vh.itemId.setText(emp.getId());
        // A null map, a missing id or a false value all draw no_accept; only Boolean true draws
        // no_accept_press.
        Boolean selected = selectHp == null ? null : selectHp.get(emp.getId());
        vh.checkBox.setImageResource(selected != null && selected ? R.drawable.no_accept_press : R.drawable.no_accept);
        String catalog = getAlpha(position);
        String lastCatalog = position - 1 >= 0 ? getAlpha(position - 1) : null;
        // The header shows only when the letter differs from the previous row's, so the list must
        // be sorted by full spell for each letter to appear once.
        if (catalog == null || catalog.equals(lastCatalog)) {
            vh.alpha.setVisibility(View.GONE);
        } else {
            vh.alpha.setVisibility(View.VISIBLE);
            vh.alpha.setText(catalog);
        }
        return convertView;
    }

    private String getAlpha(int position) {
        String spell = list.get(position).getFullSpell();
        // Utils.isEmpty decides when a row has no letter; such rows get no header and are never
        // matched by getPositionForSection.
        return Utils.isEmpty(spell) ? null : spell.substring(0, 1);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0; only section-to-position lookups are computed.
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 33 maps straight to position 0.
        if (section == 33) {
            return 0;
        }
        for (int i = 0; i < getCount(); i++) {
            String alpha = getAlpha(i);
            // Unlike ComListAdapter there is no toUpperCase, so section 'Z' (90) matches "Zhang"
            // but not "zhang". For full spells "Li", "Zhang" it returns 2, the matching index plus
            // one.
            if (alpha != null && alpha.charAt(0) == section) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private class ViewHolder {
        TextView alpha;
        TextView name;
        TextView number;
        TextView itemId;
        ImageView checkBox;
    }
}
