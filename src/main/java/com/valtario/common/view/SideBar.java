/*
 * Draws a vertical column of index entries and scrolls an attached ListView to the row of the
 * touched entry. init must run before drawing or touch, since both read the entry list. A
 * set...ListView method should bind the ListView whose adapter serves as the SectionIndexer. The
 * height is split into one equal slot per entry, used both to place text and to map touches.
 */
package com.valtario.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.valtario.common.adapter.ComListAdapter;
import com.valtario.common.adapter.EmpListCheckBoxAdapter;
import com.valtario.common.adapter.EmpsListAdapter;
import com.valtario.easysales.R;
import com.valtario.office.adapter.ContactsListAdapter;
import com.valtario.office.adapter.DocListAdapter;
import com.valtario.scm.adapter.GoodsTypeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * 类文件名：SideBar.java 
 * 功能描述：自定义的右侧字母索引排序的view（VIEW） 
 */
public class SideBar extends View {
	/**
	* 定义字母表的排序
	*/
	private List<String> strings;

	private ListView list;
	private SectionIndexer sectionIndexter = null;

	private int color = 0xff1f8ffc;// 原色

	/**
	 * 为SideBar设置显示字母表数组，初始化list
	 * 
	 * @param strings
	 */
	public void init(List<String> strings){
		this.strings = strings;
		// A null list becomes empty, so drawing and touch then do nothing instead of failing.
		if(this.strings == null){
			this.strings = new ArrayList<String>();
		}

		mbitmap = BitmapFactory.decodeResource(
				this.getResources(), R.drawable.scroll_bar_search_icon);
	}

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 为SideBar设置关联的ListView
	 * 
	 */
	public void setListView(ListView _list) {
		list = _list;
		// The adapter is cast to ComListAdapter, so a list with another adapter type throws
		// ClassCastException here.
		sectionIndexter = (ComListAdapter) _list
				.getAdapter();
	}

	/**
	 * 商品分类
	 */
	public void setGoodsTypeListView(ListView _list) {
		list = _list;
		sectionIndexter = (GoodsTypeListViewAdapter) _list
				.getAdapter();
	}


	/**
	 * 我的员工列表
	 * @param _list
	 */
	public void setEmpListView(ListView _list) {
		list = _list;
		sectionIndexter = (EmpListCheckBoxAdapter) _list
				.getAdapter();
	}

	/**
	 * 我的通讯录列表
	 * @param _list
	 */
	public void setContactsListView(ListView _list) {
		list = _list;
		sectionIndexter = (SectionIndexer) _list
				.getAdapter();
	}


	/**
	 * 员工列表
	 * @param _list
	 */
	public void setEmpsListView(ListView _list) {
		list = _list;
		sectionIndexter = (EmpsListAdapter) _list
				.getAdapter();
	}
	/**
	 * 文档列表
	 * @param _list
	 */
	public void setDocTypeListView(ListView _list) {
		list = _list;
		sectionIndexter = (DocListAdapter) _list
				.getAdapter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int y = (int) event.getY();
		if(strings.size() > 0){
			// Maps the touch to a slot by integer division: with a 520px height and 26 entries
			// each slot is 20px, so y=45 gives index 2; values past either end are clamped below.
			int index = y/(getMeasuredHeight()/strings.size());
			final int action = event.getAction();
			if (index >= strings.size()) {
				index = strings.size() - 1;
			} else if (index < 0) {
				index = 0;
			}
			if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE) {

				setBackgroundResource(R.drawable.scrollbar_bg);
				// Falls back to the list's own adapter when no setter supplied an indexer, which
				// needs list to be set.
				if (null == sectionIndexter) {
					sectionIndexter = (SectionIndexer) list
							.getAdapter();
				}
				// 该字母首次出现的位置
				String currty=strings.get(index);
				char currtyChar=currty.charAt(0);
				// The section passed is the character code of the entry's first character, so an
				// entry "A" asks for section 65; a result of -1 leaves the list where it is.
				int position = sectionIndexter.getPositionForSection((int) (currtyChar));
				if (position == -1) {
					return true;
				}
				list.setSelection(position - 1);
			}

			if (action == MotionEvent.ACTION_UP) {
				// Lifting the finger clears the highlight background set while pressing or
				// dragging.
				setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}

		}
		return true;
	}

	Bitmap  mbitmap;
    @Override
    protected void onDraw(Canvas canvas) {
        // 重新设置画笔颜色
        Paint paint = new Paint();
        paint.setColor(color);
        // 画笔的大小（字母的大小）
        paint.setTextSize(getResources().getDimension(R.dimen.sideBar_size));
        // 画笔属性，填充
        paint.setStyle(Paint.Style.FILL);
        // 画笔头的对齐方式，水平居中方式
        paint.setTextAlign(Paint.Align.CENTER);
        float widthCenter = getMeasuredWidth() / 2;
		if(strings.size() > 0){
			float height = getMeasuredHeight() / strings.size();
			for (int i = 0; i < strings.size(); i++) {
				// Each entry's baseline sits at the bottom of its slot: with 20px slots entry 0 is
				// drawn at y=20 and entry 2 at y=60, horizontally centered.
				canvas.drawText(strings.get(i), widthCenter,  (i+1) *height, paint);
			}
		}
        invalidate();
        super.onDraw(canvas);
    }
}
