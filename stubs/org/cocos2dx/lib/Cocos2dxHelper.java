// Stand-in for the cocos2d-x engine's Cocos2dxHelper: only the device model query.
package org.cocos2dx.lib;

import android.os.Build;

public class Cocos2dxHelper {
	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
