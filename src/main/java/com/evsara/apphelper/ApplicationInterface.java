package com.evsara.apphelper;

import java.util.ArrayList;
import java.util.HashMap;

/** Per-app values and UI hooks of the game activity. */
public interface ApplicationInterface {
	String getAppScheme();
	String getAppKeyword();
	void showSelectorTemplet(String title, ArrayList<HashMap<String, Object>> itemslist);
}
