package com.evsara.apphelper;

import android.app.Activity;
import android.os.Bundle;

/** Plain loading screen (only referenced as a field type in SNSGameHelper). */
public class SnsLoadingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layout = getResources().getIdentifier("activity_sns_loading", "layout", getPackageName());
		if(layout != 0)
			setContentView(layout);
	}
}
