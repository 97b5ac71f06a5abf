/*
 * Builds a bottom navigation bar from parallel lists of names, normal icons and selected icons,
 * highlighting the selected item and overlaying unread badges. Items are recognized by their
 * normal icon resource, not by position: the office icon shows the sum of notice and approval
 * counts, the work circle icon shows a dot, and the chat icon shows its own count. Counts come
 * from the map passed at construction, plus a stored "dynamic" value in shared preferences for the
 * dot; updateListView redraws after the map's contents change.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.HashMap;
import java.util.List;

/**
 * 底部菜单适配器
 *
 */
public class BottomMenuAdapter extends BaseAdapter {


    private LayoutInflater mInflater;
    /**
     * -1 matches no position, so no item is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1; // 选中的位置
    private Context context;
    List<Integer> iconList;
    List<Integer> iconClickList;
    List<String> menuNameList;
    /**
     * Unread counts keyed by "notice", "approval", "dynamic" and "wechat"; may be null, which
     * every read checks first.
     */
    HashMap<String, Integer> unreadTip;
    SharedPreferences sp;
    private IOnItemClick onClick;
    public interface IOnItemClick {
        public abstract void imgClick(String mark);
    }

    public BottomMenuAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public BottomMenuAdapter(Context context, List<String> menuNameList, List<Integer> iconList, List<Integer> iconClickList, HashMap<String, Integer> unreadTip) {
        // Opened in multi-process mode so that values written from another process are re-read;
        // only the "dynamic" int is read here.
        sp = context.getApplicationContext().getSharedPreferences("passwordFile", Context.MODE_MULTI_PROCESS);
        this.menuNameList = menuNameList;
        this.iconClickList = iconClickList;
        this.iconList = iconList;
        this.context = context;
        this.unreadTip = unreadTip;
        this.mInflater = LayoutInflater.from(context);
    }

    public void updateListView() {
        notifyDataSetChanged();
    }

    /**
     * Stores the index and redraws, so the previously selected item goes back to its normal icon
     * and color.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        HolderView holder = null;
        if (convertView == null) {
            holder = new HolderView();
            v = mInflater.inflate(R.layout.bottom_menu_item, null);
            holder.menu_iv = (ImageView) v.findViewById(R.id.menu_iv);
            holder.unreadTip_iv = (ImageView) v.findViewById(R.id.unreadTip_iv);
            holder.name_tv = (TextView)v.findViewById(R.id.name_tv);
            holder.unreadTip_tv = (TextView)v.findViewById(R.id.unreadTip_tv);
            holder.menu_item_rl=  (RelativeLayout)v.findViewById(R.id.menu_item_rl);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (HolderView) convertView.getTag();
        }
        holder.name_tv.setText(menuNameList.get(position));
        // Replaced right away by one of the two branches below.
        holder.menu_iv.setImageResource(iconList.get(position));

        /**
         * 设定选中项的图标和文字颜色
         */
        if (selectedPosition == position) {
            // All three lists are read at the same position, so the icon lists must be at least as
            // long as menuNameList.
            holder.menu_iv.setImageResource(iconClickList.get(position));
            holder.name_tv.setTextColor(context.getResources().getColor(R.color.title_bg));
        } else {
            holder.menu_iv.setImageResource(iconList.get(position));
            holder.name_tv.setTextColor(context.getResources().getColor(R.color.caption_color));
        }

        //设置工作小助手未读提示
        if (R.drawable.icon_office_nor == iconList.get(position)){
            // Example: notice 2 and approval 3 give a badge of "5"; missing keys count as 0, and a
            // total of 0 hides the badge.
            int unreadNum = 0;
            if (unreadTip != null && unreadTip.containsKey("notice")){
                unreadNum = unreadTip.get("notice");
            }
            if (unreadTip != null && unreadTip.containsKey("approval")){
                unreadNum = unreadNum + unreadTip.get("approval");
            }
            if (unreadNum > 0){
                holder.unreadTip_tv.setText(unreadNum + "");
                holder.unreadTip_tv.setVisibility(View.VISIBLE);
            }else {
                holder.unreadTip_tv.setVisibility(View.GONE);
            }

        } else if (R.drawable.icon_working_circle_normal == iconList.get(position)) {//工作圈未读
                // The dot appears when the map merely contains "dynamic", whatever its value, or
                // when the stored "dynamic" preference is above 0.
                if ((unreadTip != null && unreadTip.containsKey("dynamic"))
                    || sp.getInt("dynamic", 0) > 0) {
                holder.unreadTip_iv.setVisibility(View.VISIBLE);
            } else {
                holder.unreadTip_iv.setVisibility(View.GONE);
            }
        } else if (R.drawable.icon_wechat_normal == iconList.get(position)) { //微信未读
            // The chat count is shown only when it is above 0.
            if (unreadTip != null && unreadTip.containsKey("wechat") && unreadTip.get("wechat") > 0){
                holder.unreadTip_tv.setText(unreadTip.get("wechat") + "");
                holder.unreadTip_tv.setVisibility(View.VISIBLE);
            } else {
                holder.unreadTip_tv.setVisibility(View.GONE);
            }
        } else {
            holder.unreadTip_iv.setVisibility(View.GONE);
        }

        return v;
    }



    public final class HolderView {
        public ImageView menu_iv;
        private TextView name_tv;
        public ImageView unreadTip_iv;
        private TextView unreadTip_tv;
        RelativeLayout menu_item_rl;
    }

}
