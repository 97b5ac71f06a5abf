/*
 * Builds a two-level expandable menu for one top-level menu name, reading both levels from the
 * local database, and turns taps on menu entries into screen launches. getInstance sets the menu
 * name, and onSaveInstanceState and onCreate keep it across recreation. onCreateView then calls
 * initView, which loads the groups and their children into MenuExpandableAdapter. A child tap
 * passes its stored function string to showView, while the adapter's add callback passes it to
 * showAddView. Each of these maps known strings to an activity plus extras and ignores any other
 * string. The title-bar buttons open TabMenuActivity's menu layout or the notification list.
 */
package com.valtario.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valtario.common.adapter.MenuExpandableAdapter;
import com.valtario.common.bean.MenuInfo;
import com.valtario.common.db.DatabaseManager;
import com.valtario.easysales.R;
import com.valtario.finance.ui.AccountPayableActivity;
import com.valtario.finance.ui.AccountReceivableActivity;
import com.valtario.finance.ui.AddCostActivity;
import com.valtario.finance.ui.BudgetAdjustActivity;
import com.valtario.finance.ui.BudgetAppendActivity;
import com.valtario.finance.ui.BudgetAuditListActivity;
import com.valtario.finance.ui.BudgetListActivity;
import com.valtario.finance.ui.BudgetTrackActivity;
import com.valtario.finance.ui.CostListActivity;
import com.valtario.finance.ui.SalesReceiveActivity;
import com.valtario.finance.ui.SalesReceiveAddActivity;
import com.valtario.net.ApiAsyncTask;
import com.valtario.office.ui.AddNewsActivity;
import com.valtario.office.ui.ApprovalTaskListActivity;
import com.valtario.office.ui.ContactsIndexActivity;
import com.valtario.office.ui.CustomerListActivity;
import com.valtario.office.ui.DocIndexActivity;
import com.valtario.office.ui.NoticeListActivity;
import com.valtario.office.ui.SalaryQueryActivity;
import com.valtario.personnel.ui.AttendanceActivity;
import com.valtario.personnel.ui.AttendanceListActivity;
import com.valtario.personnel.ui.EntryApplicationActivity;
import com.valtario.personnel.ui.EntryRecordListActivity;
import com.valtario.personnel.ui.LeaveApplicationActivity;
import com.valtario.personnel.ui.LeaveRecordListActivity;
import com.valtario.personnel.ui.PersonnelRecordListActivity;
import com.valtario.scm.ui.AddInventoryActivity;
import com.valtario.scm.ui.AddOtherShipActivity;
import com.valtario.scm.ui.AddPurchaseOrderActivity;
import com.valtario.scm.ui.InboundOrderActivity;
import com.valtario.scm.ui.InventoryListActivity;
import com.valtario.scm.ui.OrderInquiryActivity;
import com.valtario.scm.ui.OtherShipListActivity;
import com.valtario.scm.ui.OutboundOrderActivity;
import com.valtario.scm.ui.PrintSerialNumberActivity;
import com.valtario.scm.ui.PurchaseOrderInquiryActivity;
import com.valtario.scm.ui.ReceiveInfoInquiryActivity;
import com.valtario.scm.ui.SalesExchangeActivity;
import com.valtario.scm.ui.SalesLedgerActivity;
import com.valtario.scm.ui.SalesRefundQueryActivity;
import com.valtario.scm.ui.SalesReportActivty;
import com.valtario.scm.ui.SalesReturnActivity;
import com.valtario.scm.ui.ShipOrderHistoryActivity;
import com.valtario.scm.ui.SnTracingLogActivity;
import com.valtario.scm.ui.StockListActivity;
import com.valtario.scm.ui.StockOriginalAddActivity;
import com.valtario.scm.ui.StockOriginalListActivity;
import com.valtario.scm.ui.TransferActivity;
import com.valtario.scm.ui.TransferListActivity;
import com.valtario.statisticanalysis.ui.SalesAnalysisActivity;
import com.valtario.statisticanalysis.ui.SalesCompareActivity;
import com.valtario.statisticanalysis.ui.SalesDailyActivity;
import com.valtario.statisticanalysis.ui.SalesRankActivity;
import com.valtario.statisticanalysis.ui.SalesTrendActivity;

import java.util.ArrayList;

import org.json.JSONException;

public class MenuFragment extends Fragment implements MenuExpandableAdapter.IOnAddClick, ApiAsyncTask.ApiRequestListener,View.OnClickListener {
	private ExpandableListView expandableListView;
	/**
	 * Second-level entries shown as groups; index i here pairs with index i of childArray.
	 */
	private ArrayList<MenuInfo> secondMenuInfos;
	/**
	 * Children of each group, added in the same order as secondMenuInfos so that one groupPosition
	 * indexes both lists.
	 */
	private ArrayList<ArrayList<MenuInfo>> childArray;
	/**
	 * Parent name that initView queries by; it is set by getInstance and restored from saved
	 * state.
	 */
	private String menuName;


    private View rootView;
    /**
     * Preferences file passwordFile; only tenantName is read here, for the title.
     */
    protected SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// menuName is a plain field rather than a fragment argument, so after recreation it comes
		// back only through the key written in onSaveInstanceState.
		if(savedInstanceState != null) {
			this.menuName = savedInstanceState.getString("menuName");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("menuName", menuName);
	}

	/**
	 * Factory that stores the menu name directly on the new fragment, so initView has a name to
	 * query.
	 */
	public static MenuFragment getInstance(String menuName) {
		MenuFragment f = new MenuFragment();
		f.menuName = menuName;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching to the container; initView must run after this assignment
		// because it looks up every view through rootView.
		this.rootView = inflater.inflate(R.layout.sub_menu_fragment, container, false);

		initView();
		return this.rootView;
	}
	/**
	 * Public handle on the adapter built in initView; it stays null until onCreateView has run.
	 */
	public MenuExpandableAdapter adapter;
	private void initView() {
		sp = getActivity().getSharedPreferences("passwordFile",
				Context.MODE_PRIVATE);
		// 获取标题栏组件控件
		rootView.findViewById(R.id.nav_btn_back).setOnClickListener(this);
		((ImageView) rootView.findViewById(R.id.nav_btn_back)).setImageResource(R.drawable.oprea_btn_sel);
		((TextView) rootView.findViewById(R.id.title)).setText(sp.getString("tenantName", ""));
		// The shared layout's right button becomes a task-reminder icon wired to onClick, and its
		// grid view is hidden in favour of the expandable list.
		ImageView rightIV = (ImageView) rootView.findViewById(R.id.right);
		rightIV.setVisibility(View.VISIBLE);
		rightIV.setOnClickListener(this);
		rightIV.setImageResource(R.drawable.task_reminder_btn_sel);
		rootView.findViewById(R.id.gridview).setVisibility(View.GONE);
		expandableListView = (ExpandableListView) rootView.findViewById(
				R.id.expandableList);
		expandableListView.setVisibility(View.VISIBLE);
		expandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		secondMenuInfos = new ArrayList<MenuInfo>();
		// Groups are the second-level menus whose parent name is menuName; each group's children
		// are then fetched by that group's id, one query per group.
		ArrayList<MenuInfo> list1 = DatabaseManager.getInstance().getSecondMenuByparentName(new String[]{this.menuName});
		secondMenuInfos.addAll(list1);
		childArray = new ArrayList<ArrayList<MenuInfo>>();
		for (MenuInfo item : secondMenuInfos) {
			ArrayList<MenuInfo> childArr = DatabaseManager.getInstance()
					.getSecondMenuByparentId(new String[] { item.getId() });
			
				// Added for every group without a check, keeping childArray the same length as
				// secondMenuInfos; skipping one would shift later groups onto the wrong children.
				childArray.add(childArr);
			
		}
		adapter = new MenuExpandableAdapter(
				getActivity(), secondMenuInfos, childArray, MenuFragment.this,TabMenuActivity.unreadTip);
		expandableListView.setAdapter(adapter);

		expandableListView.setGroupIndicator(null);

		// All groups start expanded, and with the indicator removed and group clicks consumed
		// below, they stay expanded.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true; // true:不让二级列表收缩
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View view,
										int groupPosition, int childPosition, long id) {
				// Looks the tapped entry up by the same group and child positions used to build
				// childArray. A null menuFunc opens nothing, and the click is consumed either way.
				String functionName = childArray.get(groupPosition).get(childPosition).getMenuFunc();
				if (functionName != null)
					showView(functionName);
				return true;
			}
		});

	}

	/**
	 * Maps a menu function string to the screen to open, and the string must match a key exactly.
	 * Keys are not always the class name: DailySalesActivity opens SalesDailyActivity and
	 * PurchaseInActivity opens InboundOrderActivity. Unknown strings leave intent null and nothing
	 * starts.
	 */
	private void showView(String functionName) {
		Intent intent = null;
		if (functionName.equals("ContactsIndexActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					ContactsIndexActivity.class);
		} else if (functionName.equals("CustomerListActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					CustomerListActivity.class);
		} else if (functionName.equals("AttendanceListActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
                   AttendanceListActivity.class);
		} else if (functionName.equals("NoticeListActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					NoticeListActivity.class);
		} else if (functionName.equals("SalesTrendActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					SalesTrendActivity.class);
		} else if (functionName.equals("SalesRankActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					SalesRankActivity.class);
		} else if (functionName.equals("DailySalesActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					SalesDailyActivity.class);
		}
		else if (functionName.equals("SalesAnalysisActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					SalesAnalysisActivity.class);
		}
		else if (functionName.equals("BudgetAuditListActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					BudgetAuditListActivity.class);
		}
		else if (functionName.equals("CostListActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					CostListActivity.class);
		}
		else if (functionName.equals("SalesCompareActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					SalesCompareActivity.class);
		}
		else if (functionName.equals("EntryRecordListActivity")) { // 入职记录
			intent = new Intent(getActivity().getApplicationContext(),
					EntryRecordListActivity.class);
		}
		else if (functionName.equals("LeaveRecordListActivity")) {  // 请假记录
			intent = new Intent(getActivity().getApplicationContext(),
					LeaveRecordListActivity.class);
		}
		else if (functionName.equals("PersonnelRecordListActivity")) {  // 异动记录
			intent = new Intent(getActivity().getApplicationContext(),
					PersonnelRecordListActivity.class);
		}
		else if (functionName.equals("EntryApproveListActivity")) {  // 入职审批记录
			// The approval entries reuse the record list screens and differ from the plain entries
			// only by the isAudit extra.
			intent = new Intent(getActivity().getApplicationContext(),
					EntryRecordListActivity.class);
			intent.putExtra("isAudit",true);
		}
		else if (functionName.equals("LeaveApproveListActivity")) {  // 请假审批记录
			intent = new Intent(getActivity().getApplicationContext(),
					LeaveRecordListActivity.class);
			intent.putExtra("isAudit",true);
		}
		else if (functionName.equals("SalesReportActivity")) {  // 销售上报
			intent = new Intent(getActivity().getApplicationContext(),
					SalesReportActivty.class);
		}
		else if (functionName.equals("OrderInquiryActivity")) {  // 订单录入
			intent = new Intent(getActivity().getApplicationContext(),
					OrderInquiryActivity.class);
		}
		else if (functionName.equals("SalesReturnActivity")) {  // 销售退货
			intent = new Intent(getActivity().getApplicationContext(),
					SalesReturnActivity.class);
		}
		else if (functionName.equals("SalesExchangeActivity")) {  // 销售换货
			intent = new Intent(getActivity().getApplicationContext(),
					SalesExchangeActivity.class);
		}
		else if(functionName.equals("StockListActivity")){ // 产品库存
			intent = new Intent(getActivity().getApplicationContext(),
					StockListActivity.class);
		}else if(functionName.equals("SalesRefundQueryActivity")){//收款查询
			intent = new Intent(getActivity().getApplicationContext(),
					SalesRefundQueryActivity.class);
		}else if(functionName.equals("InventoryListActivity")){//盘点管理
            intent = new Intent(getActivity().getApplicationContext(),
                    InventoryListActivity.class);
        }else if(functionName.equals("TransferListActivity")){//产品调拨
            // Three keys open the same transfer list and are told apart by the from_activity
            // extra, which carries the key itself.
            intent = new Intent(getActivity().getApplicationContext(),
                    TransferListActivity.class);
            intent.putExtra("from_activity", "TransferListActivity");
        }else if(functionName.equals("TransferConfirmActivity")){//产品调拨确认

            intent = new Intent(getActivity().getApplicationContext(),
                    TransferListActivity.class);
            intent.putExtra("from_activity", "TransferConfirmActivity");
        }else if(functionName.equals("TransferAuditActivity")){//产品调拨审核
            intent = new Intent(getActivity().getApplicationContext(),
                    TransferListActivity.class);
            intent.putExtra("from_activity", "TransferAuditActivity");
        }else if(functionName.equals("SalesLedgerActivity")){//销售台账
            intent = new Intent(getActivity().getApplicationContext(),
                    SalesLedgerActivity.class);
        }else if(functionName.equals("OtherShipListActivity")){//其他出库:OtherShipListActivity
            intent=new Intent(getActivity().getApplicationContext(),OtherShipListActivity.class);
        }else if(functionName.equals("OtherShipApprovalActivity")){//其他出库审核:isApproval
            // The other-ship list serves three entries: the plain list, isApproval true, or isOut
            // true.
            intent=new Intent(getActivity().getApplicationContext(),OtherShipListActivity.class);
            intent.putExtra("isApproval", true);
        }else if(functionName.equals("OtherOutActivity")){//其他出库确认:isOut
             intent=new Intent(getActivity().getApplicationContext(),OtherShipListActivity.class);
            intent.putExtra("isOut", true);
        }else if(functionName.equals("PurchaseOrderInquiryActivity")){//采购订单:PurchaseOrderInquiryActivity
            intent=new Intent(getActivity().getApplicationContext(),PurchaseOrderInquiryActivity.class);
        }else if(functionName.equals("PurchaseInActivity")){//采购入库:入库确认PurchaseInActivity
            intent=new Intent(getActivity().getApplicationContext(),InboundOrderActivity.class);
        }else if(functionName.equals("ReceiveInfoInquiryActivity")){//收货信息:ReceiveInfoInquiryActivity
            intent=new Intent(getActivity().getApplicationContext(),ReceiveInfoInquiryActivity.class);
        }else if(functionName.equals("SnTracingLogActivity")){//日志查询:SnTracingLogActivity
            intent=new Intent(getActivity().getApplicationContext(),SnTracingLogActivity.class);
        }else if(functionName.equals("SalesOutActivity")){//销售出库
            // SalesOutActivity reuses the order inquiry screen with isOut true, the same extra the
            // other-ship out entry uses.
            intent=new Intent(getActivity().getApplicationContext(),OrderInquiryActivity.class);
            intent.putExtra("isOut", true);
        }else if(functionName.equals("ApprovalTaskListActivity")){//ApprovalTaskListActivity
            intent=new Intent(getActivity().getApplicationContext(),ApprovalTaskListActivity.class);
        }else if(functionName.equals("SalaryQueryActivity")){//SalaryQueryActivity
            intent=new Intent(getActivity().getApplicationContext(),SalaryQueryActivity.class);
        }else if(functionName.equals("DocIndexActivity")){
            intent=new Intent(getActivity().getApplicationContext(), DocIndexActivity.class);
            // The document index is opened with type id "0" and a display name taken from the
            // knowledge_loretype string.
            intent.putExtra("loreTypeName",getResources().getString(R.string.knowledge_loretype));
            intent.putExtra("loretype_id", "0");
        }else if(functionName.equals("AccountReceivableActivity")){//应收帐款
            intent=new Intent(getActivity().getApplicationContext(),AccountReceivableActivity.class);
        }else if(functionName.equals("AccountPayableActivity")){//应付帐款
            intent=new Intent(getActivity().getApplicationContext(),AccountPayableActivity.class);
        }else if(functionName.equals("SalesReceiveActivity")){
            intent=new Intent(getActivity().getApplicationContext(),SalesReceiveActivity.class);
        }else if(functionName.equals("OutboundOrderActivity")){//销售出库,OutboundOrderActivity
            intent=new Intent(getActivity().getApplicationContext(),OutboundOrderActivity.class);
        }else if(functionName.equals("ShipOrderHistoryActivity")){//出货历史,ShipOrderHistoryActivity
            intent=new Intent(getActivity().getApplicationContext(),ShipOrderHistoryActivity.class);
        }else if(functionName.equals("StockOriginalListActivity")){//期初库存列表
            intent=new Intent(getActivity().getApplicationContext(),StockOriginalListActivity.class);
        }else if(functionName.equals("PrintSerialNumberActivity")){//打印条码
            intent=new Intent(getActivity().getApplicationContext(),PrintSerialNumberActivity.class);
        }else if (functionName.equals("BudgetAppendActivity")) { // 预算追加
            // Budget append and adjust both open the budget list with their key as from_activity,
            // while tracking opens its own screen with its key.
            intent = new Intent(getActivity().getApplicationContext(),
                    BudgetListActivity.class);
            intent.putExtra("from_activity", "BudgetAppendActivity");
        }else if (functionName.equals("BudgetAdjustActivity")) { // 预算调整
            intent = new Intent(getActivity().getApplicationContext(),
                    BudgetListActivity.class);
            intent.putExtra("from_activity", "BudgetAdjustActivity");
        }else if (functionName.equals("BudgetTrackActivity")) { // 预算跟踪
            intent = new Intent(getActivity().getApplicationContext(),
                    BudgetTrackActivity.class);
            intent.putExtra("from_activity", "BudgetTrackActivity");
        }
        // A null intent means no key matched. The intents use the application context, but
        // startActivity is called on the fragment, so the launch goes through the host activity.
        if (intent == null)
			return;
		startActivity(intent);

	}

	@Override
	public void onSuccess(String method, Object result) throws JSONException, Exception {
	}

	@Override
	public void onError(String method, int statusCode, String errorString) {

	}
	/**
	 * Callback from MenuExpandableAdapter.IOnAddClick; null strings are dropped before reaching
	 * showAddView.
	 */
	public void addClick(String functionName) {
		if (functionName != null)
			showAddView(functionName);
	}

	/**
	 * Maps a list key to its creation screen rather than to the list itself: OrderInquiryActivity
	 * opens SalesReportActivty and SalesRefundQueryActivity opens SalesReturnActivity. Keys with
	 * no add screen, such as StockListActivity, produce no intent.
	 */
	private void showAddView(String functionName) {
		Intent intent = null;
		if (functionName.equals("OrderInquiryActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					SalesReportActivty.class);
		} else if (functionName.equals("SalesRefundQueryActivity")) {
			intent = new Intent(getActivity().getApplicationContext(),
					SalesReturnActivity.class);
		}else if(functionName.equals("InventoryListActivity")){//产品盘点
            intent = new Intent(getActivity().getApplicationContext(),
                    AddInventoryActivity.class);
        }else if(functionName.equals("TransferListActivity")){//产品调拨
            intent = new Intent(getActivity().getApplicationContext(),
                    TransferActivity.class);
            // The transfer add screen receives TransferListActivity as from_activity, the same tag
            // that the list entry passes in showView.
            intent.putExtra("from_activity", "TransferListActivity");
        }else if(functionName.equals("OtherShipListActivity")){//其他出库:OtherShipListActivity
            intent=new Intent(getActivity().getApplicationContext(),AddOtherShipActivity.class);
        }else if(functionName.equals("PurchaseOrderInquiryActivity")){//采购订单录入:
            intent=new Intent(getActivity().getApplicationContext(),AddPurchaseOrderActivity.class);
        }else if(functionName.equals("AttendanceListActivity")){//打卡:
            intent=new Intent(getActivity().getApplicationContext(), AttendanceActivity.class);
        }else if(functionName.equals("EntryRecordListActivity")){//入职申请:
            intent=new Intent(getActivity().getApplicationContext(), EntryApplicationActivity.class);
        }else if(functionName.equals("LeaveRecordListActivity")){//请假申请:
            intent=new Intent(getActivity().getApplicationContext(), LeaveApplicationActivity.class);
        }else if(functionName.equals("CostListActivity")){//费用申请:
            intent=new Intent(getActivity().getApplicationContext(), AddCostActivity.class);
        }else if(functionName.equals("NoticeListActivity")){//新建新闻:
            intent=new Intent(getActivity().getApplicationContext(), AddNewsActivity.class);
        }else if(functionName.equals("SalesReceiveActivity")){//新增收账:SalesReceiveAddActivity
            intent=new Intent(getActivity().getApplicationContext(),SalesReceiveAddActivity.class);
        }else if(functionName.equals("StockOriginalListActivity")){//期初库存新增:StockOriginalAddActivity
            intent=new Intent(getActivity().getApplicationContext(),StockOriginalAddActivity.class);
        }else if (functionName.equals("BudgetAppendActivity")) { // 预算追加
            intent = new Intent(getActivity().getApplicationContext(),
                    BudgetAppendActivity.class);
            intent.putExtra("from_activity", "BudgetAppendActivity");
        }else if (functionName.equals("BudgetAdjustActivity")) { // 预算调整
            intent = new Intent(getActivity().getApplicationContext(),
                    BudgetAdjustActivity.class);
            intent.putExtra("from_activity", "BudgetAdjustActivity");
        }

        if (intent == null)
			return;
		startActivity(intent);

	}
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_btn_back:// 返回
                // Back does not leave the screen here; it opens the static menuLayout held by
                // TabMenuActivity.
                TabMenuActivity.menuLayout.open();
                break;
            case R.id.right:
                // The right button, shown with the task-reminder icon, opens the notification
                // list.
                Intent notification=new Intent(getActivity().getApplicationContext(),NotificationListActivity.class);
                startActivity(notification);
                break;
            default:
                break;
        }

    }
}
