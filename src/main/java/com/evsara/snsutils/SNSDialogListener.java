package com.evsara.snsutils;

/** Button of SNSConfigManager.showAlertDialog: idx = 0-based index into its buttons. */
public interface SNSDialogListener {
	void onButtonClick(int idx);
}
