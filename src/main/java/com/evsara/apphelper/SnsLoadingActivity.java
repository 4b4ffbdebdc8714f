package com.evsara.apphelper;

import android.app.Activity;

/** Loading screen activity (only referenced as a field type in SNSGameHelper; nothing starts it). */
public class SnsLoadingActivity extends Activity {
}
