/*
 * Binds Emp records to contact rows that show a portrait or a placeholder chosen by sex, an
 * alphabetical header where the first letter of the spelled name changes, and an optional
 * selection mark. Selection state lives in a caller-owned map from employee id to Boolean; a row
 * tap hands OnSelectClick the inverse of the current value plus the id, and the caller can push an
 * updated map back through updateListView(HashMap). getPositionForSection lets a letter index jump
 * to the first row whose spelled name starts with a given character.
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
import com.valtario.common.util.ImageLoader;
import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.net.MarketAPI;

import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表
 */
public class EmpsListAdapter extends BaseAdapter implements SectionIndexer {

    private OnSelectClick onSelectClick;
    private LayoutInflater inflater;
    private List<Emp> list;
    /**
     * Null turns selection off and hides the check mark. When set, it needs an entry for every
     * employee shown, because its values are unboxed directly in getView.
     */
    private HashMap<String, Boolean> selectHp = null;
    private String type;
    private Context context;

    public EmpsListAdapter(Context context, List<Emp> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    public EmpsListAdapter(Context context, List<Emp> list, HashMap<String, Boolean> selectHp, OnSelectClick onSelectClick) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.onSelectClick = onSelectClick;
        this.selectHp = selectHp;
        this.context = context;
    }

    /**
     * Swaps only the selection map and redraws; the row list is kept.
     */
    public void updateListView(HashMap<String, Boolean> selectHp) {
        this.selectHp = selectHp;
        notifyDataSetChanged();
    }

    public void updateListView(List<Emp> list) {
        this.list = list;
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.txl_item, null);
            vh = new ViewHolder();
            vh.alpha = (TextView) convertView.findViewById(R.id.alpha);
            vh.name = (TextView) convertView.findViewById(R.id.name);
            vh.statusTV = (TextView) convertView.findViewById(R.id.status);
            vh.number = (TextView) convertView.findViewById(R.id.number);
            vh.itemId = (TextView) convertView.findViewById(R.id.itemId);
            vh.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            vh.checkBox = (ImageView) convertView.findViewById(R.id.cb_checkBox);
            vh.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Made visible on each bind so a recycled row hidden under an earlier null map comes back;
        // it is hidden again below if the map is still null.
        vh.checkBox.setVisibility(View.VISIBLE);
        Emp emp = list.get(position);
        vh.name.setText(emp.getEmpName());
        vh.number.setText(emp.getEmpOrgName());
        vh.itemId.setText(emp.getId());

        String headPortrait = emp.getHeadPortrait();
        //上下滑动时防止item复用导致图片错乱
        vh.imageView.setTag(emp.getId());
        vh.name_tv.setTag(emp.getId());

        // 头像bitmap
        vh.imageView.setImageResource(R.drawable.man);
        final String empId = emp.getId();
        final ImageView imageView = vh.imageView;
        // Without a portrait the name label is shown, and both its color and the placeholder
        // drawable follow the sex field: "2" selects the women's pair, any other value, including
        // null, the men's.
        if (!Utils.isEmpty(headPortrait)) {
            String url = MarketAPI.API_BASE_URL + headPortrait;
          new ImageLoader(context).DisplayImage(url, imageView, empId);
            vh.name_tv.setVisibility(View.GONE);
        } else {
            vh.name_tv.setVisibility(View.VISIBLE);
            if ("2".equals(emp.getSex())) {
                vh.name_tv.setTextColor(context.getResources().getColor(R.color.women_text_color));
                vh.imageView.setImageResource(R.drawable.woman_light);
            } else {
                vh.name_tv.setTextColor(context.getResources().getColor(R.color.man_text_color));
                vh.imageView.setImageResource(R.drawable.man_light);
            }
        }

        // 字母
        if (!Utils.isEmpty(emp.getFullSpell())) {
            // A header shows only when this row's first letter differs from the previous row's; at
            // row 0 the comparison is with a space. For spellings "li", "liu", "wang" the headers
            // are "l" at row 0, none at row 1 and "w" at row 2. The previous row's spelling must
            // be non-empty here.
            String catalog = emp.getFullSpell().substring(0, 1);
            String lastCatalog = position - 1 >= 0 ? list.get(position - 1).getFullSpell()
                    .substring(0, 1) : " ";
            if (lastCatalog.equals(catalog)) {
                vh.alpha.setVisibility(View.GONE);
            } else {
                vh.alpha.setVisibility(View.VISIBLE);
                vh.alpha.setText(catalog);
            }
        } else {
            vh.alpha.setVisibility(View.GONE);
        }
        if (onSelectClick != null) {
            // The listener is attached only when a callback was given, and then selectHp must be
            // non-null and hold this id.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectClick.onCBChecked(!selectHp.get(empId), empId);
                }
            });
        }

        if (selectHp != null) {
            if (selectHp.get(empId)) {
                vh.checkBox.setImageResource(R.drawable.no_accept_press);
            } else {
                vh.checkBox.setImageResource(R.drawable.no_accept);
            }
        } else {
            vh.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 33 maps straight to the top of the list. Otherwise the first row whose spelling
        // starts with the section character gives its index plus one; for section 'w' with "wang"
        // at index 2 the result is 3, and -1 means no row matched. Every spelling checked must be
        // non-empty.
        if (section == 33) {
            return 0;
        }
        for (int i = 0; i < this.getCount(); i++) {
            if (list.get(i).getFullSpell().charAt(0) == section) {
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
        TextView statusTV;
        TextView number;
        TextView itemId;
        ImageView imageView;
        ImageView checkBox;
        TextView name_tv;
    }

    /**
     * Receives the requested new selection state and the employee id of the tapped row.
     */
    public interface OnSelectClick {
        void onCBChecked(Boolean isSelect, String empId);
    }


}
