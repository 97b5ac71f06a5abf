package com.valtario.common.out_ine.adapter;

import android.content.Context;

import com.valtario.scm.adapter.OutboundOrderPartListAdapter;
import com.valtario.scm.bean.GoodsUnitModel;
import com.valtario.scm.bean.OutboundOrderPart;

import java.util.List;

/**
 * The lines of a server outbound order on OutboundDetailSettingActivity. The offline goods that
 * the lines were matched with already stand in each line's quantity and serial numbers.
 */
public class OutLineboundOrderPartListAdapter extends OutboundOrderPartListAdapter {

	public OutLineboundOrderPartListAdapter(Context mContext, List<OutboundOrderPart> listItems,
			String sign, List<GoodsUnitModel> outlineData) {
		super(mContext, listItems, sign);
	}
}
