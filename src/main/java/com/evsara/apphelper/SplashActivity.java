package com.evsara.apphelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.evsara.snsutils.PackageType;
import com.evsara.snsutils.SNSConfigManager;
import com.evsara.snsutils.SNSNativeLibLoader;
import com.evsara.snsutils.SNSServerHelper;

/**
 * Launcher / loading screen. Runs the server start-up flow (status, remote save, items) and, when
 * SNSServerHelper reports it finished (SNSGameHelper.startMainActivity), starts the game activity.
 */
public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the first SNSGameHelper.getHelper() (its ctor reads the package type).
		PackageType.instance().initSession(this);
		AppBaseActivity.staticInit(this, getIntent().getData());
		Integer layout = AppBaseActivity.resourceId("R.layout.activity_splash");
		if(layout != null)
			setContentView(layout);

		// The game activity already runs: bring it back instead of starting a second one.
		AppBaseActivity game = AppBaseActivity.slotsCasino;
		if(AppBaseActivity.isrunning && game != null && !game.isFinishing() && !game.isDestroyed()) {
			Intent it = new Intent(this, game.getClass());
			it.putExtra("fromActivity", "logo");
			it.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(it);
			finish();
			return;
		}

		// A cold start that does not pass through AppActivity has not loaded the library yet.
		SNSNativeLibLoader.initNativeLib(this, "game", "libgame.so");

		SNSGameHelper.getHelper().setSplashActivity(this);
		SNSConfigManager.getConfigManager().setGameDataListener(SNSGameHelper.getHelper());
		SNSServerHelper.getHelper().setAppDelegate(SNSGameHelper.getHelper());
		SNSServerHelper.getHelper().setActivity(this);
		SNSServerHelper.getHelper().startGame();
	}

	/** Called by SNSGameHelper.startMainActivity once the start-up flow is done. */
	public void startGameScene() {
		if(AppBaseActivity.appclass == null) {
			Log.e(TAG, "no main activity class (meta-data MAIN_ACTIVITY_NAME)");
			finish();
			return;
		}
		Intent it = new Intent(this, AppBaseActivity.appclass);
		it.putExtra("fromActivity", "logo");
		it.setData(getIntent().getData());
		startActivity(it);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Integer id = AppBaseActivity.resourceId("R.menu.activity_splash");
		if(id != null)
			getMenuInflater().inflate(id, menu);
		return true;
	}
}
