/*
 * Binds text views to date-time pickers, and can also open pickers directly. Each set variant
 * installs a click listener that later calls a private init, which builds a TimeSelector bounded
 * from 1978-01-30 00:00 to 2028-12-31 00:00 and seeds it from the view's current text. The chosen
 * time is then written back into the view, or handed to a caller-supplied handler. The one shared
 * instance from getinstent holds the colour set through setSelect_color, and that colour is
 * applied to every picker opened afterwards, week pickers included.
 */
package com.valtario.common.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valtario.easysales.R;

/*
* 时间选择控件使用工具
* */
public class TimePikerUnit {
    /**
     * Created on the first getinstent call and then reused, so a colour set by one caller carries
     * over to pickers opened by all later callers.
     */
    private static TimePikerUnit self;
    /**
     * -1 marks that no colour has been chosen; getSelectColor then substitutes
     * R.color.colorPrimary.
     */
    private int select_color=-1;
    public static TimePikerUnit getinstent(){
        if(self==null)
            self=new TimePikerUnit();
        return self;
    }

    /*
    *   普通选择器绑定时间选择器
    * */
    public void set(TextView view,final TimeSelector.MODE mode) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because the listener is only installed on the TextView passed to
                // set.
                init((TextView) v,mode,null);
            }
        });
    }
    /*
       *   列表使用情况添加
       * */
    public void set(TextView view,final TimeSelector.MODE mode,final String Format) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init((TextView) v,mode,Format);
            }
        });
    }
    public void set(TextView view,final Context context,final TimeSelector.MODE mode,final String Format) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init((TextView) v,context,mode,Format);
            }
        });
    }
    /*
    *   年 月 日 时 分 选择器绑定
    * */
    public void set(TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init((TextView)v, TimeSelector.MODE.YMDHM,null);
            }
        });
    }
    public void set_half_min(TextView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init((TextView)v, TimeSelector.MODE.YMDHM,"yyyy-MM-dd HH:mm:ss",true);
            }
        });
    }
    public void set_half_min(TextView view,final String format) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init((TextView)v, TimeSelector.MODE.YMDHM,format,true);
            }
        });
    }

    /*
    * 时间选择器使用初始化
    * */
    private void init(final TextView view,TimeSelector.MODE mode,String Format,Boolean... is_half_min) {
        TimeSelector timeSelector = new TimeSelector(view.getContext(), new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                view.setText(time);
            }
        }, "1978-01-30 00:00", "2028-12-31 00:00");
        // Half-minute mode turns on whenever any Boolean is passed, even Boolean.FALSE, because
        // only the array length is checked.
        if(is_half_min!=null&&is_half_min.length>0) timeSelector.setIshalf(true);
        timeSelector.setIsLoop(true);
        timeSelector.setCustomFmort(Format);
        timeSelector.setMode(mode);
        // Seeds the picker from the view's text, so after a pick the handler's setText makes that
        // value the starting point the next time the view is clicked.
        timeSelector.init(view.getText().toString());
        timeSelector.setColor(getSelectColor());
        timeSelector.show();
    }

    /**
     * Same steps as the init above, except that the picker is built from the given context rather
     * than the view's own.
     */
    private void init(final TextView view,Context context,TimeSelector.MODE mode,String Format,Boolean... is_half_min) {
        TimeSelector timeSelector = new TimeSelector(context, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                view.setText(time);
            }
        }, "1978-01-30 00:00", "2028-12-31 00:00");
        if(is_half_min!=null&&is_half_min.length>0) timeSelector.setIshalf(true);
        timeSelector.setIsLoop(true);
        timeSelector.setCustomFmort(Format);
        timeSelector.setMode(mode);
        timeSelector.init(view.getText().toString());
        timeSelector.setColor(getSelectColor());
        timeSelector.show();
    }
    public void show(TimeSelector.MODE mode,Context context,String Format,TimeSelector.ResultHandler callback,Boolean... is_half_min){
        TimeSelector timeSelector = new TimeSelector(context, callback , "1978-01-30 00:00", "2028-12-31 00:00");
        if(is_half_min!=null&&is_half_min.length>0) timeSelector.setIshalf(true);
        timeSelector.setIsLoop(true);
        timeSelector.setCustomFmort(Format);
        timeSelector.setMode(mode);
        // Starts from an empty string because no view is involved, and the result goes only to
        // callback.
        timeSelector.init("");
        timeSelector.setColor(getSelectColor());
        timeSelector.show();
    }
    /**
     * Week picker variant: same date bounds, looping and colour, but no format string or
     * half-minute option.
     */
    public void Weekshow(WeekSelector.MODE mode,Context context,WeekSelector.ResultHandler callback){
        WeekSelector weekSelector = new WeekSelector(context, callback , "1978-01-30 00:00", "2028-12-31 00:00");
        weekSelector.setIsLoop(true);
        weekSelector.setMode(mode);
        weekSelector.init("");
        weekSelector.setColor(getSelectColor());
        weekSelector.show();
    }
    public void set(TextView view, final TimeSelector.MODE mode, final String Format,final TimeSelector.ResultHandler callback) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolves to the four-argument init that takes a ResultHandler. The time goes
                // only to callback: the view's text seeds the picker but is never updated, and
                // half-minute mode is not available on this path.
                init((TextView) v,mode,Format,callback);
            }
        });
    }
    /*
  * 时间选择器使用初始化
  * */
    private void init(final TextView view,TimeSelector.MODE mode,String Format,TimeSelector.ResultHandler callback) {
        TimeSelector timeSelector = new TimeSelector(view.getContext(),callback, "1978-01-30 00:00", "2028-12-31 00:00");
        timeSelector.setIsLoop(true);
        timeSelector.setCustomFmort(Format);
        timeSelector.setMode(mode);
        timeSelector.init(view.getText().toString());
        timeSelector.setColor(getSelectColor());
        timeSelector.show();
    }
    public void setSelect_color(int select_color) {
        this.select_color = select_color;
    }
    /**
     * Example: after setSelect_color(5), every later picker gets 5; without that call, they get
     * R.color.colorPrimary.
     */
    private int getSelectColor() {
        return select_color != -1 ? select_color : R.color.colorPrimary;
    }
}
