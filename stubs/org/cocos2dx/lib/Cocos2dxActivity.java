// Stand-in for the cocos2d-x engine's Java layer (Cocos2dxActivity): a plain Activity that holds the GL view; no native engine runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	protected FrameLayout mFrameLayout;
	private final Handler glHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Cocos2dxGLSurfaceView view = onCreateView();
		if (view != null)
			mFrameLayout.addView(view);
		setContentView(mFrameLayout);
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	// The stand-in has no GL thread: tasks run in order on the main thread.
	public void runOnGLThread(Runnable task) {
		glHandler.post(task);
	}

	public void showDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(Cocos2dxActivity.this).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
			}
		});
	}
}
