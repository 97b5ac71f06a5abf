/*
 * Builds a styled dialog with an optional title, message, custom content view and up to two
 * buttons. The Builder collects text and listeners. create inflates prompt_dialog, hides the title
 * or message view when its text is null and wires each button; show calls create and then shows
 * the dialog. A click calls the button's listener with the dialog and the button constant, or
 * dismisses the dialog when no listener was given.
 */
package com.valtario.common.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtario.easysales.R;

/**
 * 提示对话框：标题、消息或自定义内容，确定与取消两个按钮。
 * 按钮只回调监听，是否关闭由监听自己决定。
 */
public class PromptDialog extends Dialog {

	public PromptDialog(Context context) {
		super(context, R.style.PromptDialog);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private View contentView;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The int overloads resolve a string resource through the builder's context and pass it to
		 * the CharSequence form.
		 */
		public Builder setTitle(int title) {
			return setTitle(context.getText(title));
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			return setMessage(context.getText(message));
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getText(text), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getText(text), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public PromptDialog create() {
			final PromptDialog dialog = new PromptDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.prompt_dialog, null);
			TextView titleTv = (TextView) layout.findViewById(R.id.prompt_title);
			titleTv.setText(title);
			// Only null hides the view (GONE); an empty string still leaves the view visible.
			titleTv.setVisibility(title == null ? View.GONE : View.VISIBLE);
			TextView messageTv = (TextView) layout.findViewById(R.id.prompt_message);
			messageTv.setText(message);
			messageTv.setVisibility(message == null ? View.GONE : View.VISIBLE);
			// The custom view goes into the prompt_content frame, independent of the title and
			// message views.
			if (contentView != null) {
				((FrameLayout) layout.findViewById(R.id.prompt_content)).addView(contentView);
			}
			setButton(dialog, (Button) layout.findViewById(R.id.prompt_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.prompt_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		public PromptDialog show() {
			PromptDialog dialog = create();
			dialog.show();
			return dialog;
		}

		private void setButton(final PromptDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// No text means no button: it is hidden and gets no click handler, so a listener
			// passed with null text is dropped.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, the dialog stays open unless the listener dismisses it;
					// without one, the click just closes it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
