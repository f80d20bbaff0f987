/*
 * A dialog using the library's dialog style and progress layout; the hint constructor fills the
 * message view and makes it visible.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import jallalix.lib.R;

// 加载中对话框
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.progress_layout);
	}

	public MyProgressDialog(Context context, String hint) {
		this(context);
		TextView message = (TextView) findViewById(R.id.progress_messageId);
		message.setText(hint);
		message.setVisibility(View.VISIBLE);
	}
}
