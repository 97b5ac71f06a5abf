/*
 * Renders each sales order line as a list row, collapsing consecutive lines that share a pack name
 * into a pack header row followed by indented component rows. Constructor flags decide which
 * blocks appear: sign shows the order-policy values and pricing, flag strips gift, voucher and
 * verification details, and isApproval shows cost, gross rate and baseline price. Tag applies a
 * final pass for refund or order screens. Rows gated by permissions test keys in the
 * "authResource" string set stored in the "passwordFile" preferences. getView reads the whole list
 * for pack totals, so the order of items and their goodsPackId values shape what each row shows.
 */
package com.valtario.scm.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtario.common.util.Utils;
import com.valtario.easysales.R;
import com.valtario.scm.bean.SalesOrderPart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The display flags and tag are fixed at construction and have no setters, so changing which
 * blocks appear means building a new adapter; refresh only swaps the data.
 */
public class ProductListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Inflater taken from the constructor's context; getView uses it to build every row.
     */
    private LayoutInflater listContainer;// 视图容器
    /**
     * Held by reference rather than copied, and read whole by getView when it sums pack totals and
     * looks at the previous item, so item order decides how rows are grouped.
     */
    private ArrayList<SalesOrderPart> listItems;// 数据集合
    /**
     * May stay null. Only pack header rows get a click listener, and only when this is set.
     */
    private IOnProductClick onClick;
    /**
     * Besides the policy values, this also turns on the price-rate, standard-price, lowest-price,
     * cost and close-flag handling in getView.
     */
    private boolean sign = false;//是否显示订货政策
    /**
     * Checked after the sign block, so it wins: with both set, the value block is still hidden.
     */
    private boolean flag = false;// 是赠品就不显示
    /**
     * Forces the lowest-price row visible and enables the permission-gated cost, gross and
     * baseline rows, including the pack-level totals in header rows.
     */
    private boolean isApproval=false;//是审批使用
    /**
     * Read on every getView call. If "authResource" is absent, an empty set stands in, so every
     * permission-gated row stays hidden.
     */
    protected SharedPreferences sp;
    /**
     * Only "salesRefund" and "salesOrder" change behavior; the default empty string matches
     * neither.
     */
    private String tag="";

    /**
     * Each constructor sets only the options it takes. The rest keep their defaults: sign, flag
     * and isApproval false, tag empty, onClick null. Every constructor opens the same private
     * preferences file.
     */
    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.context=context;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }

    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, boolean sign) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.sign = sign;
        this.context=context;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }
    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, boolean sign,String tag) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.sign = sign;
        this.context=context;
        this.tag=tag;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }
    /**
     * The only constructor that sets isApproval, so approval cost and baseline rows need this
     * overload.
     */
    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, boolean sign, boolean flag, boolean isApproval) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.sign = sign;
        this.flag = flag;
        this.context=context;
        this.isApproval=isApproval;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }

    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, boolean sign, boolean flag) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.sign = sign;
        this.flag = flag;
        this.context=context;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }

    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, boolean sign, boolean flag,String tag) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.sign = sign;
        this.flag = flag;
        this.tag=tag;
        this.context=context;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }

    /**
     * Pairs sign with a click callback; flag and isApproval stay false here.
     */
    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, boolean sign, IOnProductClick onClick) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.sign = sign;
        this.onClick = onClick;
        this.context=context;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }
    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, boolean sign, IOnProductClick onClick,String tag) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.sign = sign;
        this.onClick = onClick;
        this.tag = tag;
        this.context=context;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }
    /**
     * Leaves sign false, so the value block is hidden unless tag is "salesRefund".
     */
    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, IOnProductClick onClick) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.onClick = onClick;
        this.context=context;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }

    public ProductListViewAdapter(Context context, ArrayList<SalesOrderPart> listItems, IOnProductClick onClick,String tag) {
        listContainer = LayoutInflater.from(context);
        this.listItems = listItems;
        this.onClick = onClick;
        this.context=context;
        this.tag=tag;
        sp = context.getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
    }

    /**
     * Callback fired from a pack header row with that row's adapter position.
     */
    public interface IOnProductClick {
        void updateClick(int position);
    }

    /**
     * Replaces the list reference and redraws. Pack grouping is recomputed from the new order on
     * the next getView calls.
     */
    public void refresh(ArrayList<SalesOrderPart> listItems) {
        this.listItems = listItems;
        this.notifyDataSetChanged();
    }

    // 获取数据集项数
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return listItems == null ? 0 : listItems.size();
    }

    /**
     * Out-of-range or null-list lookups return null instead of throwing.
     */
    public Object getItem(int arg0) {
        if (listItems != null && arg0 >= 0 && arg0 < listItems.size()) {
            return listItems.get(arg0);
        }
        return null;
    }

    /**
     * The position doubles as the id, so ids follow position and do not stay with an item across
     * refresh.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Holds every widget lookup for one row. getView attaches it with setTag but fills a new one
     * on each call rather than reading it back.
     */
    static class ListItemView {
        TextView nameTextView, productNoTextView,numTextView, priceTextView, sumTextView;
        ImageView giftImageView;
        TextView promptValueTV;//订货政策
        TextView commonValueET;//公共资源价值
        TextView verificationCodeET;//券核销码
        TextView blNoET;
        TextView voucherNoTV;//代金券
        LinearLayout valueRL;
        TextView externalValueTV;//外部资源价值
        RelativeLayout voucherNoRL;
        LinearLayout verificationCodeLL;

        //审批
        TextView lowestPriceTV,currentPurchasePriceTV,grossTV, currentPurchasePriceTV2,grossTV2,baseLinePrice_tv2,baseLinePrice_tv;
        LinearLayout approvalLL;
        RelativeLayout approvalLL2;
        RelativeLayout costprice_rl,gross_rl,baseLinePrice_rl;
        RelativeLayout costprice_rl2,gross_rl2,baseLinePrice_rl2;
        //组合产品
        TextView goodsPackNameTV,nameTV,numTV,priceTV,sumTV,lineTV,goodsPack_signTV;
        RelativeLayout goodsPackRL,goods_rl;
        RelativeLayout item_rl;

        //单个产品
        TextView noTextView, priceRate, stdPrice;
        LinearLayout priceRate_ll;
        RelativeLayout priceRate_rl, stdPrice_rl;
        //底价
        RelativeLayout lowerprice_rl;
        TextView closeFlag_tv;

    }

    /**
     * Inflates a fresh row on every call and ignores the passed-in view, so no visibility state
     * carries over between rows. It fills the plain line fields first, then applies the sign, flag
     * and isApproval blocks, then pack grouping, and finally the tag pass. Later steps override
     * earlier visibility settings.
     */
    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = new ListItemView();
        // 获取list_item布局文件的视图
        view = listContainer.inflate(R.layout.productlist_item, parent, false);
        // 获取控件对象
        listItemView.nameTextView = (TextView) view.findViewById(R.id.product_name_tv);
        listItemView.priceTextView = (TextView) view.findViewById(R.id.product_price_tv);
        listItemView.numTextView = (TextView) view.findViewById(R.id.product_num_tv);
        listItemView.sumTextView = (TextView) view.findViewById(R.id.product_sum_tv);
        listItemView.giftImageView = (ImageView) view.findViewById(R.id.iv_gift);
        listItemView.promptValueTV = (TextView) view.findViewById(R.id.prompt_price);//显示订货政策
        listItemView.commonValueET = (TextView) view.findViewById(R.id.commonValue_tv);//共用资源价值
        listItemView.verificationCodeET = (TextView) view.findViewById(R.id.verificationCode_tv);//券核销码
        listItemView.blNoET = (TextView) view.findViewById(R.id.blNo_tv);
        listItemView.voucherNoTV = (TextView) view.findViewById(R.id.voucherNo_tv);//代金券
        listItemView.valueRL = (LinearLayout) view.findViewById(R.id.value_ll);//订货政策，共用资源价值，代金券
        listItemView.externalValueTV = (TextView) view.findViewById(R.id.externalValue_tv);//外部资源价值
        listItemView.voucherNoRL = (RelativeLayout) view.findViewById(R.id.voucherNo_rl);
        listItemView.verificationCodeLL = (LinearLayout) view.findViewById(R.id.verificationCode_rl);

        //订单审批
        listItemView.lowestPriceTV = (TextView) view.findViewById(R.id.lowest_price);
        listItemView.currentPurchasePriceTV = (TextView) view.findViewById(R.id.purchase_price);
        listItemView.grossTV = (TextView) view.findViewById(R.id.gross_tv);
        listItemView.approvalLL = (LinearLayout) view.findViewById(R.id.approval_ll);
        listItemView.baseLinePrice_tv2 = (TextView) view.findViewById(R.id.baseLinePrice_tv2);//审批 基准价
        //审批组合品
        listItemView.currentPurchasePriceTV2 = (TextView) view.findViewById(R.id.purchase_price2);
        listItemView.grossTV2 = (TextView) view.findViewById(R.id.gross_tv2);
        listItemView.approvalLL2 = (RelativeLayout) view.findViewById(R.id.approval_ll2);
        listItemView.costprice_rl2 = (RelativeLayout) view.findViewById(R.id.costprice_rl2);
        listItemView.gross_rl2 = (RelativeLayout) view.findViewById(R.id.gross_rl2);
        listItemView.baseLinePrice_rl2 = (RelativeLayout) view.findViewById(R.id.baseLinePrice_rl2);

        //组合产品
        listItemView.goodsPackNameTV = (TextView) view.findViewById(R.id.goodsPack_name);
        listItemView.lineTV = (TextView) view.findViewById(R.id.line);
        listItemView.goodsPackRL = (RelativeLayout) view.findViewById(R.id.goodsPack_rl);
        listItemView.goods_rl = (RelativeLayout) view.findViewById(R.id.goods_rl);

        listItemView.stdPrice = (TextView) view.findViewById(R.id.stdPrice);//显示基准价
        listItemView.priceRate = (TextView) view.findViewById(R.id.priceRate);//显示折扣


        // 组合产品板块
        listItemView.nameTV = (TextView) view.findViewById(R.id.name_tv);

        listItemView.priceTV = (TextView) view.findViewById(R.id.price_tv);
        listItemView.numTV = (TextView) view.findViewById(R.id.num_tv);
        listItemView.sumTV = (TextView) view.findViewById(R.id.sum_tv);
        listItemView.goodsPack_signTV = (TextView) view.findViewById(R.id.goodsPack_sign);
        listItemView.item_rl = (RelativeLayout) view.findViewById(R.id.rl);
        listItemView.priceRate_ll = (LinearLayout) view.findViewById(R.id.priceRate_ll);
        //单品板块
        listItemView.productNoTextView = (TextView) view.findViewById(R.id.productNo_tv);
        listItemView.noTextView = (TextView) view.findViewById(R.id.no_tv);
        listItemView.costprice_rl=(RelativeLayout) view.findViewById(R.id.costprice_rl);
        listItemView.gross_rl=(RelativeLayout) view.findViewById(R.id.gross_rl);
        listItemView.priceRate_rl = (RelativeLayout) view.findViewById(R.id.priceRate_rl);
        listItemView.stdPrice_rl = (RelativeLayout) view.findViewById(R.id.stdPrice_rl);
        //底价
        listItemView.lowerprice_rl = (RelativeLayout) view.findViewById(R.id.lowerprice_rl);
        listItemView.baseLinePrice_tv = (TextView) view.findViewById(R.id.baseLinePrice_tv);
        listItemView.baseLinePrice_rl = (RelativeLayout) view.findViewById(R.id.baseLinePrice_rl);
        listItemView.closeFlag_tv = (TextView) view.findViewById(R.id.closeFlag_tv);
        // 设置控件集到convertView
        view.setTag(listItemView);

        // 获取数据并显示
        SalesOrderPart p = listItems.get(pos);
        // Hidden by default; only the pack header and component branches show it again, and only
        // in approval mode with a permission.
        listItemView.approvalLL2.setVisibility(View.GONE);

        // Line total is unit price times planned quantity, for example 12.5 × 4 shown as 50. A
        // missing price shows "0".
        if (p.getUnitPrice() == null)
            listItemView.sumTextView.setText("0");
        else
            listItemView.sumTextView.setText(Utils.getBigDecimalToString(p.getUnitPrice().multiply(p.getQtyPlan())));

        // Appends the unit in parentheses when one is set, for example "Widget(box)".
        if(!Utils.isEmpty(p.getUnitName())){
            listItemView.nameTextView.setText(p.getGoods().getPartName()+"("+ p.getUnitName()+")");
        }else{
            listItemView.nameTextView.setText(p.getGoods().getPartName());
        }
        // Product number shown as model and id joined by a slash.
        listItemView.productNoTextView.setText(p.getGoods().getPnModel() + "/" + p.getGoods().getId());
        listItemView.numTextView.setText("*" + Utils.getBigDecimalToString(p.getQtyPlan()));
        listItemView.priceTextView.setText(Utils.getBigDecimalToString(p.getUnitPrice()));


        // Only the exact string "Y" counts as a gift; a later flag setting can still hide the
        // icon.
        if ("Y".equals(p.getGoods().getGiftFlag())) {// 产品赠品标志
            listItemView.giftImageView.setVisibility(View.VISIBLE);
        } else {
            listItemView.giftImageView.setVisibility(View.GONE);
        }
        listItemView.voucherNoTV.setText(p.getVoucherNo() == null ? "" : p.getVoucherNo());

        // 根据标志显示订货政策
        if (sign) {
            // Policy, external and public resource values fall back to "0.0" when missing, while
            // verification code and bill number fall back to empty text.
            listItemView.priceRate_ll.setVisibility(View.VISIBLE);
            listItemView.valueRL.setVisibility(View.VISIBLE);
            listItemView.promptValueTV.setText(p.getPromotionValue() == null ? "0.0" : Utils.getBigDecimalToString(p.getPromotionValue()));
            listItemView.externalValueTV.setText(p.getExtResourcePrice() == null ? "0.0" : Utils.getBigDecimalToString(p.getExtResourcePrice()));
            listItemView.commonValueET.setText(p.getPubResourcePrice() == null ? "0.0" : Utils.getBigDecimalToString(p.getPubResourcePrice()));
            listItemView.verificationCodeLL.setVisibility(View.VISIBLE);//券核销码
            listItemView.verificationCodeET.setText(p.getVerificationCode() == null ? "" : p.getVerificationCode());
            listItemView.blNoET.setText(p.getBlNo() == null ? "" : p.getBlNo());
            // The rate and standard-price rows appear only for a positive rate. For example 0.9
            // shows "折0.9"; zero or null hides both rows.
            if (p.getPriceRate() != null && p.getPriceRate().compareTo(BigDecimal.ZERO)>0) {
                listItemView.priceRate_rl.setVisibility(View.VISIBLE);
                listItemView.stdPrice_rl.setVisibility(View.VISIBLE);
                listItemView.priceRate.setText("折" + Utils.getBigDecimalToString(p.getPriceRate()));
                listItemView.stdPrice.setText(Utils.getBigDecimalToString(p.getStdPrice()));
            } else {
                listItemView.priceRate_rl.setVisibility(View.GONE);
                listItemView.stdPrice_rl.setVisibility(View.GONE);
            }
            // An empty lowest price leaves the text blank but still shows the row.
            listItemView.lowestPriceTV.setText(p.getLowestPrice() == null ? "" : Utils.getBigDecimalToString(p.getLowestPrice()));
            listItemView.lowerprice_rl.setVisibility(View.VISIBLE);
            // Baseline and gross are hidden in this branch. Only the isApproval block below can
            // show them again.
            listItemView.baseLinePrice_rl.setVisibility(View.GONE);
            listItemView.gross_rl.setVisibility(View.GONE);

                //底价成本毛利可见
            if (sp.getStringSet("authResource", new HashSet<String>()).contains("ApprovalTaskListActivity:cost")) {
                // Permission "ApprovalTaskListActivity:cost" shows the line's sales cost with a
                // currency sign. Gross stays hidden unless isApproval is also set.
                listItemView.currentPurchasePriceTV.setText("￥" + Utils.getBigDecimalToString(p.getSalesCost()));
                listItemView.costprice_rl.setVisibility(View.VISIBLE);

            } else {
                listItemView.costprice_rl.setVisibility(View.GONE);
                listItemView.gross_rl.setVisibility(View.GONE);

            }
            // "Y" shows the close-flag view with its layout text, and "A" swaps in the red_dashed
            // string. Any other value hides it.
            if ("Y".equals(p.getCloseFlag())) {
                listItemView.closeFlag_tv.setVisibility(View.VISIBLE);
            } else {
                if("A".equals(p.getCloseFlag())){
                    listItemView.closeFlag_tv.setText(context.getResources().getString(R.string.red_dashed));
                    listItemView.closeFlag_tv.setVisibility(View.VISIBLE);
                }else {
                    listItemView.closeFlag_tv.setVisibility(View.GONE);
                }

            }

        } else {
            //不显示订货政策
            listItemView.valueRL.setVisibility(View.GONE);
        }

        /**
         * 是否显示 赠品
         */
        if (flag) {
            // Runs after the sign block, so it hides the gift icon, value block and verification
            // code even when sign turned them on. When flag is false, only the voucher row is
            // shown.
            listItemView.giftImageView.setVisibility(View.GONE);
            listItemView.valueRL.setVisibility(View.GONE);
            listItemView.voucherNoRL.setVisibility(View.GONE);
            listItemView.verificationCodeLL.setVisibility(View.GONE);
        } else {
            listItemView.voucherNoRL.setVisibility(View.VISIBLE);
        }
        //底价成本毛利可见
        if(isApproval){
            // Lowest price becomes visible in approval mode whether or not sign set it up.
            listItemView.lowerprice_rl.setVisibility(View.VISIBLE);
        }
        if (isApproval ) {
            // Same cost permission as the sign block, but here it also shows the line's gross rate
            // text.
            if(sp.getStringSet("authResource", new HashSet<String>()).contains("ApprovalTaskListActivity:cost")){
                listItemView.currentPurchasePriceTV.setText("￥" + Utils.getBigDecimalToString(p.getSalesCost()));
                listItemView.grossTV.setText(p.getGrossRate());
                listItemView.costprice_rl.setVisibility(View.VISIBLE);
                listItemView.gross_rl.setVisibility(View.VISIBLE);
            }else{
                listItemView.costprice_rl.setVisibility(View.GONE);
                listItemView.gross_rl.setVisibility(View.GONE);
            }

            //基准价格可见
            if(sp.getStringSet("authResource", new HashSet<String>()).contains("ApprovalTaskListActivity:baseLinePrice")){
                // Separate permission "ApprovalTaskListActivity:baseLinePrice" controls the line's
                // baseline price row.
                listItemView.baseLinePrice_rl.setVisibility(View.VISIBLE);
                listItemView.baseLinePrice_tv.setText(Utils.getBigDecimalToString(p.getBaselinePrice()));
            }else{
                listItemView.baseLinePrice_rl.setVisibility(View.GONE);
            }

        }

        //组合产品
        String goodsPackNameNow;
        // A null pack name is treated as empty, so the line counts as a single item.
        if(p.getGoodsPackName()==null){
            goodsPackNameNow="";
        }else{
            goodsPackNameNow   = p.getGoodsPackName();//现在的
        }
        String goodsPackNameLast = "";// 上一个的
        // Looks at the item just above. Position 0 has none, so its previous name stays empty.
        int last=pos-1;
        if(last>=0&&listItems.get(last).getGoodsPackName() != null){
            goodsPackNameLast=listItems.get(last).getGoodsPackName();
        }
        // Four cases: a single item below the first row gets a separator line; a single item at
        // row 0 gets none; a named item whose name differs from the previous one becomes the pack
        // header; a named item matching the previous name becomes a component row. For names [A,
        // A, "", B], rows 0 and 3 are headers, row 1 is a component and row 2 is a single item
        // with a line.
        if (TextUtils.isEmpty(goodsPackNameNow)&& pos != 0) {// 单件，显示分隔线
            listItemView.lineTV.setVisibility(View.VISIBLE);
            listItemView.goodsPackRL.setVisibility(View.GONE);
            listItemView.goods_rl.setVisibility(View.GONE);
            listItemView.goodsPack_signTV.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(goodsPackNameNow)) {// 单件
            listItemView.goodsPackRL.setVisibility(View.GONE);
            listItemView.goods_rl.setVisibility(View.GONE);
            listItemView.lineTV.setVisibility(View.GONE);
            listItemView.goodsPack_signTV.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(goodsPackNameNow) && !(!TextUtils.isEmpty(goodsPackNameLast) && goodsPackNameNow.equals(goodsPackNameLast))) {
            listItemView.goodsPack_signTV.setVisibility(View.VISIBLE);
            listItemView.goods_rl.setVisibility(View.VISIBLE);
            listItemView.goodsPackNameTV.setText(goodsPackNameNow);
            // Pack totals start at zero and stay zero if no item matches.
            BigDecimal totalSum = BigDecimal.ZERO;
            BigDecimal totalLowest= BigDecimal.ZERO;
            BigDecimal totalBaseline= BigDecimal.ZERO;
            BigDecimal totalCost= BigDecimal.ZERO;
            // Matches on goodsPackId across the whole list, not on name or adjacency. A null id on
            // this item therefore leaves every total at zero.
            for (SalesOrderPart parts : listItems) {
                if (p.getGoodsPackId()!=null&&p.getGoodsPackId().equals(parts.getGoodsPackId())) {
                    if (parts.getUnitPrice() != null){
                        // Sum, baseline and cost are weighted by planned quantity, while lowest
                        // price is added once per item. For example, items (10 × 2, lowest 8) and
                        // (5 × 4, lowest 3) give a sum of 40 and a lowest of 11.
                        totalSum = totalSum.add(parts.getUnitPrice().multiply(parts.getQtyPlan()));
                    }
                    if (parts.getLowestPrice() != null){
                        totalLowest = totalLowest.add(parts.getLowestPrice());
                    }
                    if(parts.getBaselinePrice()!=null){
                        totalBaseline=totalBaseline.add(parts.getBaselinePrice().multiply(parts.getQtyPlan()));
                    }
                    if(parts.getSalesCost()!=null){
                        totalCost=totalCost.add(parts.getSalesCost().multiply(parts.getQtyPlan()));
                    }
                }
            }

            // The header always shows the lowest-price row with the pack total, whatever sign or
            // isApproval set earlier.
            listItemView.lowerprice_rl.setVisibility(View.VISIBLE);
            if (totalLowest == null) {
                listItemView.lowestPriceTV.setText("");
            } else {
                listItemView.lowestPriceTV.setText(Utils.getBigDecimalToString(totalLowest));
            }

            // Pack unit price is the total divided by the pack quantity, for example 300 / 3 =
            // 100. This replaces the single-line price set earlier.
            BigDecimal unitPrice = totalSum.divide(p.getGoodsPackQty());
            listItemView.sumTextView.setText(Utils.getBigDecimalToString(totalSum));
            listItemView.nameTextView.setText(p.getGoodsPackName());
            // The header names the pack, so the single product number is hidden.
            listItemView.productNoTextView.setVisibility(View.GONE);
            listItemView.numTextView.setText("*" + Utils.getBigDecimalToString(p.getGoodsPackQty()));
            listItemView.priceTextView.setText(Utils.getBigDecimalToString(unitPrice));
            // The inner block repeats this first item's own line: total, name with unit, and
            // model/id.
            if (p.getUnitPrice() == null)
                listItemView.sumTV.setText("0");
            else
                listItemView.sumTV.setText(Utils.getBigDecimalToString(p.getUnitPrice().multiply(p.getQtyPlan())));
            if(!Utils.isEmpty(p.getUnitName())){
                listItemView.nameTV.setText(p.getGoods().getPartName()+ "("+ p.getUnitName()+")");
            }else{
                listItemView.nameTV.setText(p.getGoods().getPartName());
            }
            listItemView.noTextView.setText(p.getGoods().getPnModel() + "/" + p.getGoods().getId());
            // Shown as pack count times per-pack quantity. For example, 6 planned in 3 packs reads
            // "3*2".
            listItemView.numTV.setText(Utils.getBigDecimalToString(p.getGoodsPackQty()) + "*" + Utils.getBigDecimalToString(p.getQtyPlan().divide(p.getGoodsPackQty())));
            listItemView.priceTV.setText(Utils.getBigDecimalToString(p.getUnitPrice()));
            // Separator above the header except on the first row.
            if (pos != 0) {
                listItemView.lineTV.setVisibility(View.VISIBLE);
            } else {
                listItemView.lineTV.setVisibility(View.GONE);
            }

            // pos is final, so each listener reports the row it was created for.
            if (onClick != null) {
                listItemView.item_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClick.updateClick(pos);
                    }
                });
            }

            //零售 底价 基准价
            listItemView.currentPurchasePriceTV.setText(Utils.getBigDecimalToString(totalCost));
            // By this point the main cost text holds the pack's quantity-weighted total cost,
            // without a currency sign. That overwrites any per-item cost set by the sign or
            // approval blocks.
            if(isApproval){
                listItemView.approvalLL2.setVisibility(View.GONE);
                // With cost permission the inner block shows this item's cost and gross rate, and
                // the main rows show the pack-level ones.
                if(sp.getStringSet("authResource", new HashSet<String>()).contains("ApprovalTaskListActivity:cost")){
                    listItemView.currentPurchasePriceTV2.setText("￥" + Utils.getBigDecimalToString(p.getSalesCost()));
                    listItemView.grossTV2.setText(p.getGrossRate());
                    listItemView.costprice_rl2.setVisibility(View.VISIBLE);
                    listItemView.gross_rl2.setVisibility(View.VISIBLE);
                    listItemView.approvalLL2.setVisibility(View.VISIBLE);
                    //重新计算毛利率
                    if (totalSum.signum() != 0) {
                        BigDecimal grossRate = totalSum.subtract(totalCost).divide(totalSum, 4, BigDecimal.ROUND_HALF_EVEN).multiply(new BigDecimal(100));
                        // For a non-zero totalSum the header gross rate is recomputed from the
                        // totals and replaces the per-item rate. For example, total 200 and cost
                        // 150 give 50 / 200 = 0.2500, times 100 = 25.0000.
                        listItemView.grossTV.setText(Utils.getBigDecimalToString(grossRate));
                    }
                    // Re-shown here because the earlier blocks may have hidden them; in this
                    // branch they show the pack totals.
                    listItemView.costprice_rl.setVisibility(View.VISIBLE);
                    listItemView.gross_rl.setVisibility(View.VISIBLE);
                }else{
                    listItemView.costprice_rl2.setVisibility(View.GONE);
                    listItemView.gross_rl2.setVisibility(View.GONE);
                    listItemView.costprice_rl.setVisibility(View.GONE);
                    listItemView.gross_rl.setVisibility(View.GONE);
                }
                // Baseline permission shows this item's baseline in the inner block and the pack
                // baseline per pack in the main row.
                if(sp.getStringSet("authResource", new HashSet<String>()).contains("ApprovalTaskListActivity:baseLinePrice")){
                    listItemView.baseLinePrice_rl2.setVisibility(View.VISIBLE);
                    listItemView.baseLinePrice_tv2.setText(Utils.getBigDecimalToString(p.getBaselinePrice()));
                    listItemView.approvalLL2.setVisibility(View.VISIBLE);
                    //重新计算基准价
                    listItemView.baseLinePrice_rl.setVisibility(View.VISIBLE);
                    // Quantity-weighted baseline total divided by pack quantity. For example, 40 ×
                    // 6 = 240 over 3 packs gives 80.
                    listItemView.baseLinePrice_tv.setText(Utils.getBigDecimalToString(totalBaseline.divide(p.getGoodsPackQty())));
                }else{
                    listItemView.baseLinePrice_rl2.setVisibility(View.GONE);
                    listItemView.baseLinePrice_rl.setVisibility(View.GONE);
                }

            }
        } else if (!TextUtils.isEmpty(goodsPackNameLast)) {  // 组合产品部件
            // Component rows hide the main row and all its extras, leaving only the inner block
            // with this item's own line.
            listItemView.lowerprice_rl.setVisibility(View.GONE);
            listItemView.goodsPackRL.setVisibility(View.GONE);
            listItemView.lineTV.setVisibility(View.GONE);
            listItemView.goods_rl.setVisibility(View.GONE);
            listItemView.valueRL.setVisibility(View.GONE);
            listItemView.verificationCodeLL.setVisibility(View.GONE);
            listItemView.goodsPack_signTV.setVisibility(View.GONE);
            listItemView.voucherNoRL.setVisibility(View.GONE);//代金券

            // goods_rl was hidden a few lines above and is turned back on here. The net effect is
            // that only it shows, while item_rl is hidden.
            listItemView.goods_rl.setVisibility(View.VISIBLE);
            listItemView.item_rl.setVisibility(View.GONE);

            if (p.getUnitPrice() == null)
                listItemView.sumTV.setText("0");
            else
                listItemView.sumTV.setText(Utils.getBigDecimalToString(p.getUnitPrice().multiply(p.getQtyPlan())));
            if(!Utils.isEmpty(p.getUnitName())){
                listItemView.nameTV.setText(p.getGoods().getPartName()+ "("+ p.getUnitName()+")");
            }else{
                listItemView.nameTV.setText(p.getGoods().getPartName());
            }
            listItemView.noTextView.setText(p.getGoods().getPnModel() + "/" + p.getGoods().getId());
            // Same pack-count × per-pack format as the header's inner block.
            listItemView.numTV.setText(Utils.getBigDecimalToString(p.getGoodsPackQty()) + "*" + Utils.getBigDecimalToString(p.getQtyPlan().divide(p.getGoodsPackQty())));
            listItemView.priceTV.setText(Utils.getBigDecimalToString(p.getUnitPrice()));

            // Per-item cost, gross and baseline in the inner block, gated by the same two
            // permissions as the header. Pack totals are not shown here.
            if(isApproval){
                listItemView.approvalLL2.setVisibility(View.GONE);
                if(sp.getStringSet("authResource", new HashSet<String>()).contains("ApprovalTaskListActivity:cost")){
                    listItemView.currentPurchasePriceTV2.setText("￥" + Utils.getBigDecimalToString(p.getSalesCost()));
                    listItemView.grossTV2.setText(p.getGrossRate());
                    listItemView.costprice_rl2.setVisibility(View.VISIBLE);
                    listItemView.gross_rl2.setVisibility(View.VISIBLE);
                    listItemView.approvalLL2.setVisibility(View.VISIBLE);
                }else{
                    listItemView.costprice_rl2.setVisibility(View.GONE);
                    listItemView.gross_rl2.setVisibility(View.GONE);
                }
                if(sp.getStringSet("authResource", new HashSet<String>()).contains("ApprovalTaskListActivity:baseLinePrice")){
                    listItemView.baseLinePrice_rl2.setVisibility(View.VISIBLE);
                    listItemView.baseLinePrice_tv2.setText(Utils.getBigDecimalToString(p.getBaselinePrice()));
                    listItemView.approvalLL2.setVisibility(View.VISIBLE);
                 }else{
                    listItemView.baseLinePrice_rl2.setVisibility(View.GONE);
                }
            }
         } else {
            listItemView.goodsPackRL.setVisibility(View.GONE);
            listItemView.lineTV.setVisibility(View.GONE);
            listItemView.goods_rl.setVisibility(View.GONE);
            listItemView.goodsPack_signTV.setVisibility(View.GONE);
        }

        // Runs last, so a refund list always shows its value block, even when sign is false or
        // flag hid it.
        if("salesRefund".equals(tag)){
            listItemView.promptValueTV.setText(p.getPromotionValue() == null ? "0.0" : Utils.getBigDecimalToString(p.getPromotionValue()));
            listItemView.externalValueTV.setText(p.getExtResourcePrice() == null ? "0.0" : Utils.getBigDecimalToString(p.getExtResourcePrice()));
            listItemView.commonValueET.setText(p.getPubResourcePrice() == null ? "0.0" : Utils.getBigDecimalToString(p.getPubResourcePrice()));
            listItemView.valueRL.setVisibility(View.VISIBLE);
        }
        if("salesOrder".equals(tag)){//判断单据确认底价和基准价是否可见
            // This pass only hides rows. Without "OrderInquiryActivity:viewLowPrice" the lowest
            // price is hidden, and without "OrderInquiryActivity:viewLinePrice" both baseline rows
            // are hidden, even if approval mode showed them.
            if(!sp.getStringSet("authResource", new HashSet<String>()).contains("OrderInquiryActivity:viewLowPrice")){
                listItemView.lowerprice_rl.setVisibility(View.GONE);
            }
            if(!sp.getStringSet("authResource", new HashSet<String>()).contains("OrderInquiryActivity:viewLinePrice")){
                listItemView.baseLinePrice_rl.setVisibility(View.GONE);
                listItemView.baseLinePrice_rl2.setVisibility(View.GONE);
            }
        }
        // Returns the freshly inflated row, which is never the view passed in.
        return view;
    }


}
