package com.evsara.apphelper;

import android.app.ActivityManager;
import android.content.Context;

/** Memory figures for the game (bytes). */
public class memInfo {
	/** Memory still available to the system (ActivityManager.MemoryInfo.availMem). */
	public static long getmem_UNUSED(Context ctx) {
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if(am == null)
			return 0;
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/** Memory used by this process's Java heap. */
	public static long getmem_USED() {
		Runtime rt = Runtime.getRuntime();
		return rt.totalMemory() - rt.freeMemory();
	}
}
