package com.evsara.snsutils;

/** Told on the UI thread when a promotion popup image is ready. */
public interface SNSPopupWindowListener {
	void startPopupWindow();
}
