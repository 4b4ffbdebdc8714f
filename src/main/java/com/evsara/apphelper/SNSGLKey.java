package com.evsara.apphelper;

/**
 * Google Play licensing/billing public keys by index (SNSGameHelper.getGoogleLicenseKey picks the
 * index). The keys come from the build's configuration and are not in the tree, so none is held
 * here: every lookup answers null.
 */
public class SNSGLKey {
	private static SNSGLKey s_instance;

	public static SNSGLKey getInstance() {
		if(s_instance == null)
			s_instance = new SNSGLKey();
		return s_instance;
	}

	public String getGoogleLicenseKey(int type) {
		return null;
	}
}
