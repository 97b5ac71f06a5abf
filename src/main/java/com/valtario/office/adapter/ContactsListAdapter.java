/*
 * Binds employees to txl_item rows and supports jumping to a letter. getView fills the name, org
 * name and id, loads a head portrait, and shows the phone, message and attendance status only in
 * colleage mode. It puts a letter heading on each row whose full-spell letter differs from the row
 * above. getAlpha works out that letter, and getPositionForSection scans the rows with it. Each
 * updateListView overload swaps in new data and redraws the list.
 */
package com.valtario.office.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valtario.common.bean.Emp;
import com.valtario.common.util.CheckType;
import com.valtario.common.util.ImageLoader;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

import java.util.HashMap;
import java.util.List;

/**
 * 通讯录列表，按全拼首字母分组（非字母归入 "#"）。
 * type 为 "colleage"（同事通讯录）时显示电话、短信按钮和考勤状态，按钮点击由所在界面的 onPhoneImgClick 处理；
 * "chargeEmp"（选择负责人）时只显示姓名和部门。
 */
public class ContactsListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced as a whole by updateListView. getView and getAlpha read it by position.
     */
    private List<Emp> list;
    private String type;
    /**
     * 员工 id 对应的考勤状态
     */
    private HashMap<String, String> statusHp;

    /**
     * Without a status map, no status is shown until the map overload of updateListView supplies
     * one.
     */
    public ContactsListAdapter(Context context, List<Emp> list, String type) {
        this(context, list, type, null);
    }

    public ContactsListAdapter(Context context, List<Emp> list, String type, HashMap<String, String> statusHp) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
        this.statusHp = statusHp;
    }

    public void updateListView(List<Emp> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void updateListView(HashMap<String, String> statusHp) {
        this.statusHp = statusHp;
        notifyDataSetChanged();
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
            vh.statusTV = (TextView) convertView.findViewById(R.id.status);
            vh.number = (TextView) convertView.findViewById(R.id.number);
            vh.itemId = (TextView) convertView.findViewById(R.id.itemId);
            vh.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            vh.phone = (ImageView) convertView.findViewById(R.id.phone);
            vh.msg = (ImageView) convertView.findViewById(R.id.msg);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Emp emp = list.get(position);
        vh.name.setText(emp.getEmpName());
        vh.number.setText(emp.getEmpOrgName());
        vh.itemId.setText(emp.getId());

        // The image view is tagged with the employee id, and the same id is passed to the loader
        // with the view.
        vh.imageView.setTag(emp.getId());
        // Reset to the placeholder for the employee's sex ("2" picks woman_light) before any load,
        // so a recycled row does not keep the previous employee's picture.
        vh.imageView.setImageResource("2".equals(emp.getSex()) ? R.drawable.woman_light : R.drawable.man_light);
        if (!Utils.isEmpty(emp.getHeadPortrait())) {
            // The head portrait path is appended to MarketAPI.API_BASE_URL, and a new ImageLoader
            // is made on each bind.
            new ImageLoader(context).DisplayImage(MarketAPI.API_BASE_URL + emp.getHeadPortrait(), vh.imageView, emp.getId());
        }

        boolean colleage = "colleage".equals(type);
        vh.phone.setVisibility(colleage ? View.VISIBLE : View.GONE);
        vh.msg.setVisibility(colleage ? View.VISIBLE : View.GONE);
        // 状态表来自服务器 JSON，值不一定是字符串，按 Object 取出再转文本
        Object status = null;
        // The status is looked up only in colleage mode with a map present. Otherwise it stays
        // null and the status view is hidden.
        if (colleage && statusHp != null) {
            status = statusHp.get(emp.getId());
        }
        if (status == null || TextUtils.isEmpty(status.toString())) {
            vh.statusTV.setVisibility(View.GONE);
        } else {
            vh.statusTV.setText(status.toString());
            vh.statusTV.setVisibility(View.VISIBLE);
        }

        String catalog = getAlpha(position);
        String lastCatalog = position - 1 >= 0 ? getAlpha(position - 1) : null;
        // Example: full spells li, liu and wang give a heading l on row 0, none on row 1 and w on
        // row 2. A null catalog never shows a heading.
        if (catalog == null || catalog.equals(lastCatalog)) {
            vh.alpha.setVisibility(View.GONE);
        } else {
            vh.alpha.setVisibility(View.VISIBLE);
            vh.alpha.setText(catalog);
        }
        return convertView;
    }

    /**
     * 全拼首字母，非字母为 "#"，没有全拼为 null
     */
    private String getAlpha(int position) {
        // Case is kept, so "Li" and "li" give different headings.
        String spell = list.get(position).getFullSpell();
        if (TextUtils.isEmpty(spell)) {
            return null;
        }
        String str = spell.substring(0, 1);
        return CheckType.isLetter(str) ? str : "#";
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 33 always maps to the top of the list.
        if (section == 33) {
            return 0;
        }
        // Linear scan that compares section with the char code of each row's letter and stops at
        // the first match. It returns -1 when no row matches.
        for (int i = 0; i < getCount(); i++) {
            String alpha = getAlpha(i);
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

    /**
     * Eight views cached per row. The holder is set on the tag at inflation and read back when a
     * row is reused.
     */
    private class ViewHolder {
        TextView alpha;
        TextView name;
        TextView statusTV;
        TextView number;
        TextView itemId;
        ImageView imageView;
        ImageView phone;
        ImageView msg;
    }
}
