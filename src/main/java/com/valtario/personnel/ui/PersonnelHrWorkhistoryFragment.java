/*
 * Paged list of one employee's work-history records, shown inside a refreshable list view.
 * getItem() requests pages of 20 by page number. onSuccess replaces the list on page 1, appends on
 * later pages, and decides whether the "load more" footer is shown. Pull-to-refresh resets to page
 * 1, and load-more moves the page forward. Tapping a row opens
 * PersonnelHrWorkhistoryDetailActivity. Its result code chooses between reloading from page 1
 * after an edit (2) and removing the tapped row locally after a delete (1).
 */
package com.valtario.personnel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.valtario.common.util.DialogFactory;
import com.valtario.common.util.FastJsonUtils;
import com.valtario.common.util.ProgressUtils;
import com.valtario.common.util.Utils;
import com.valtario.common.view.XListViewRefresh;
import com.valtario.easysales.R;
import com.valtario.net.ApiAsyncTask;
import com.valtario.net.MarketAPI;
import com.valtario.personnel.adapter.ListViewAdapter;
import com.valtario.personnel.bean.Emp;
import com.valtario.personnel.bean.HrWorkhistory;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 员工工作经历
 *
 */
public class PersonnelHrWorkhistoryFragment extends Fragment implements  ApiAsyncTask.ApiRequestListener, XListViewRefresh.IXListViewListener {

    /**
     * This field is set only through getInstance, so it is null when the system recreates the
     * fragment. initView then falls back to the arguments Bundle.
     */
    private Emp mEmp = null;
    private View view = null;
    private ProgressUtils progressUtils;
    private XListViewRefresh listView;
    private ListViewAdapter listViewAdapter;
    private String empId = "";
    private String empName = "";

    /**
     * This is the single backing list for the adapter. Every change here is followed by
     * listViewAdapter.refresh(groupList).
     */
    private ArrayList<Object> groupList = new ArrayList<Object>();
    // 当前页数
    private int page = 1;

    // 是否刷新
    private boolean isRefresh = false;
    /**
     * This request code tags detail screens opened from a row tap. onActivityResult checks it
     * before reading the result code.
     */
    static final int DETAIL_REQUESTCODE = 220;

    /**
     * Index into groupList of the last tapped row. A delete result uses it to know which element
     * to remove.
     */
    private int mPosition = -1;

    /**
     * The employee is stored both in the field and in the arguments, so the id and name survive
     * fragment recreation, when only the arguments are restored.
     */
    public static PersonnelHrWorkhistoryFragment getInstance(Emp mEmp) {
        PersonnelHrWorkhistoryFragment fragment = new PersonnelHrWorkhistoryFragment();
        fragment.mEmp = mEmp;
        Bundle args = new Bundle();
        args.putString("empId", mEmp.getId());
        args.putString("empName", mEmp.getEmpName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // An existing layout is reused. Its search bar and header are hidden below, and order_lv
        // serves as the list.
        view = inflater.inflate(R.layout.sales_delivery_activity, null);
        initView();

        return view;
    }

    private void initView() {
        view.findViewById(R.id.search_rl).setVisibility(View.GONE);
        view.findViewById(R.id.header).setVisibility(View.GONE);
        // The id read here goes into the "empId" query parameter of every page request.
        empId = mEmp != null ? mEmp.getId() : getArguments().getString("empId");
        empName = mEmp != null ? mEmp.getEmpName() : getArguments().getString("empName");
        listView = (XListViewRefresh) view.findViewById(R.id.order_lv);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listViewAdapter = new ListViewAdapter(getActivity(), groupList, "PersonnelWorkhistoryFragment", R.layout.personnel_workhistory_item);
        listView.setAdapter(listViewAdapter);
        // The footer starts hidden. onSuccess shows it only when the last page came back full.
        view.findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);

        progressUtils = new ProgressUtils(getActivity());
        progressUtils.show();
        getItem();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position is one higher than the index in groupList, so position 1
                // opens groupList.get(0).
                mPosition = position - 1;
                HrWorkhistory hrWorkhistory = (HrWorkhistory) groupList.get(mPosition);
                Intent intent3 = new Intent(getActivity().getApplicationContext(), PersonnelHrWorkhistoryDetailActivity.class);
                intent3.putExtra("HrWorkhistory", hrWorkhistory);
                startActivityForResult(intent3, DETAIL_REQUESTCODE);
            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DETAIL_REQUESTCODE && resultCode == 2) {
            page = 1;
            getItem();
        } else if (requestCode == DETAIL_REQUESTCODE && resultCode == 1) {
            groupList.remove(mPosition);
            listViewAdapter.refresh(groupList);
        }
    }

    private void getItem() {
        // The indicator is shown only if it is not already running. The first load in initView has
        // already shown it.
        if (progressUtils != null && !progressUtils.isRunning()) {
            progressUtils.show();
        }
        StringBuffer buffer = new StringBuffer();
        // With page 3 and empId "E7", the query becomes "?rows=20&page=3&empId=E7". The 20 here
        // must match the 20 in the footer check in onSuccess.
        buffer.append("?rows=").append(20);
        buffer.append("&page=").append(page);
        buffer.append("&empId=").append(empId);
        MarketAPI.getRequest(getActivity().getApplicationContext(), this, "/eidpws/hr/hrWorkhistory/find", buffer.toString());
    }

    @Override
    public void onSuccess(String url, Object object) throws JSONException, Exception {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if ("/eidpws/hr/hrWorkhistory/find".equals(url)) {
            if (isRefresh) {
                listView.stopRefresh();
            }
            if (object == null) {
                return;
            }
            System.out.println("===" + object);
            // The body is parsed as a list of HrWorkhistory beans. Page 1 replaces groupList and
            // later pages append to it.
            ArrayList<HrWorkhistory> cList = (ArrayList<HrWorkhistory>) FastJsonUtils.getBeanList(object.toString(),
                    HrWorkhistory.class);
            if (page > 1) {
                listView.stopLoadMore();
            }
            if (cList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                view.findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
                if (page == 1) {
                    groupList.clear();
                    groupList.addAll(cList);
                } else {
                    groupList.addAll(cList);
                }
                // A full last page means more may exist. For example, page 2 with 40 items gives
                // 40 > 40, which is false, so the footer is shown. With 35 items, 40 > 35 is true,
                // so the footer is hidden.
                if (page * 20 > groupList.size()) {
                    view.findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
                }

                listViewAdapter.refresh(groupList);
            } else {
                // An empty first page hides the list and shows the info view. An empty later page
                // only shows a "no more data" toast and hides the footer.
                if (page == 1) {
                    listView.setVisibility(View.GONE);
                    view.findViewById(androidx.media.R.id.info).setVisibility(View.VISIBLE);
                } else {
                    Utils.makeEventToast(getActivity().getApplicationContext(), getString(R.string.noMoreData), false);
                }
                view.findViewById(R.id.xlistview_footer_content).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onError(String url, int errorCode, String errorMessage) {
        if (progressUtils != null) {
            progressUtils.cancel();
        }
        if (isRefresh) {
            listView.stopRefresh();
        }
        if (page > 1) {
            listView.stopLoadMore();
            page--;
        }

        if (errorCode == 1085) {
            DialogFactory.newDailogObject(getActivity(), errorMessage).show();
        } else {
            //显示操作结果
            Utils.makeEventToast(getActivity().getApplicationContext(), errorMessage, false);
        }

    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 1;
        view.findViewById(androidx.media.R.id.info).setVisibility(View.GONE);
        getItem();

    }

    @Override
    public void onLoadMore() {
        page++;
        getItem();
    }

}
