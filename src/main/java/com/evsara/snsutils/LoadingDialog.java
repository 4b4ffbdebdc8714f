package com.evsara.snsutils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/** Small modal "loading" dialog (layout view_loadingdialog when the app has it). */
public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		int layout = ctx.getResources().getIdentifier("view_loadingdialog", "layout", ctx.getPackageName());
		if(layout != 0)
			setContentView(layout);
	}
}
