/*
 * Builds a labeled text input with a scan icon: it inflates scantext_layout, finds its label, edit
 * text and scan image, and writes the given text into the label.
 */
package com.valtario.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtario.easysales.R;

public class ScanTextLayout extends LinearLayout {
	EditText editText;
	TextView textView;
	ImageView scan_iv;
	public ScanTextLayout(Context context, AttributeSet attrs,String text) {
		super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.scantext_layout, this, true);
        textView = (TextView) findViewById(R.id.textview);
        editText = (EditText) findViewById(R.id.editview);
        // The image is only looked up here; no click handling is attached to it in this class.
        scan_iv = (ImageView) findViewById(R.id.scan_iv);
        textView.setText(text);
	}

}
