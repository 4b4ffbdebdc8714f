package com.evsara.snsutils;

import android.app.Dialog;
import android.content.Context;

/** Wait dialog of the feedback screen, which only asks isShowing() (its beginWait never shows it). */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
	}
}
