/*
 * Shows a JSONArray of rows as a striped list, where each outer element is one row and is itself a
 * JSONArray of cell values. The constructor fixes the column count from the first row and reads
 * the screen width. getView inflates a row layout once per recycled view and adds one TextView per
 * column into its itemGroup. It caches those views in a holder stored as the view's tag, then on
 * every call refills the cells and sets the row background.
 */
package com.valtario.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtario.easysales.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class reportAdapter extends BaseAdapter {
	private Context mcontext;
	private JSONArray date;
	private int itemcount = 2;
	/**
	 * Static, so every constructor call overwrites it for all instances; it holds the display
	 * width in pixels once any adapter exists.
	 */
	private static int mscresnwidth =10;
	public reportAdapter(JSONArray date, Context mcontext) {
		this.mcontext = mcontext;
		// The column count comes from row 0 alone, so date must hold at least one row; rows with
		// fewer cells show blanks because optString yields "" for a missing index.
		itemcount = date.optJSONArray(0).length();
		this.date = date;
		mscresnwidth = ((WindowManager) mcontext
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		return date.length();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup group) {
		// Recycled views already hold itemcount TextViews, so the count must not change while this
		// adapter's rows are on screen.
		holder holder1 = null;
		JSONArray json = date.optJSONArray(i);
		if(view == null){
			holder1 = new holder();
			view = LayoutInflater.from(group.getContext()).inflate(
					 R.layout.suit_item, null);
			holder1.itemgroup = (ViewGroup)view.findViewById(R.id.itemGroup);
			LinearLayout.LayoutParams layparm =null;
			// Over three columns each cell gets a fixed 280 by 85 pixel size; otherwise the width
			// is split, e.g. 1080 / 3 = 360 by integer division (Math.round sees an int), minus 6
			// gives 354.
			if( itemcount>3){
				layparm = new LinearLayout.LayoutParams(280,85);
			}else{
			layparm = new LinearLayout.LayoutParams(Math.round(mscresnwidth/itemcount)-6,85);
			}
			holder1.textitem = new ArrayList<TextView>();
		for(int ii=0;ii<itemcount;ii++){
			TextView textview = new TextView(mcontext);
			textview.setTextColor(Color.parseColor("#000000"));
			holder1.textitem.add(textview);
			textview.setGravity(Gravity.CENTER);
			textview.setTextSize(11f);
			holder1.itemgroup.addView(textview,layparm);
		}
			view.setTag(holder1);
		}else{
			holder1 = (holder) view.getTag();
		}
		// Row 0 gets its own colour; after it, even rows and odd rows alternate between two other
		// colours.
		if(i==0){
			holder1.itemgroup.setBackgroundColor(Color.parseColor("#BCD2EE"));
		}else if(i%2==0){
			holder1.itemgroup.setBackgroundColor(Color.parseColor("#E0EEEE"));
		}else{holder1.itemgroup.setBackgroundColor(Color.parseColor("#ffffff"));
		}
	for(int ii=0;ii<itemcount;ii++){
		// Cells beyond this row's length come back as "" and are shown as a single space.
		String text = json.optString(ii);
		TextView tt = holder1.textitem.get(ii);
		tt.setText(isnull(text)?" ":text);
		holder1.textitem.get(ii).setBackgroundResource(R.drawable.driver);
	}
		return view;
	}

	class holder{
		ViewGroup itemgroup ;
		List<TextView> textitem;
	}
	/**
	 * Returns true for null, blank or whitespace text, or the text "null" in any case, e.g. " NULL
	 * " after trimming.
	 */
	private boolean isnull(String text){

		 if (text == null || text.trim().equals("")
		                    || text.trim().equalsIgnoreCase("null")) {
		                return true;
		            }
		 return false;
	}
}
