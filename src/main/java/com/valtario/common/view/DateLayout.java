/*
 * Builds a labeled date field: it inflates date_layout into this layout, writes the given text
 * into the label, and hands its edit text to DatePickDialogUtil along with the context.
 */
package com.valtario.common.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtario.common.util.DatePickDialogUtil;
import com.valtario.easysales.R;

public class DateLayout extends LinearLayout {
	EditText editText;
	TextView textView;
	public DateLayout(Context context, AttributeSet attrs,String text) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.date_layout, this, true);
        textView = (TextView) findViewById(R.id.textview);
        editText = (EditText) findViewById(R.id.date);
        textView.setText(text);
        // The context must be an Activity, or this cast throws ClassCastException.
        new DatePickDialogUtil((Activity) context,editText);
	}

}
