/*
 * Holds app-wide settings read once from the manifest's meta-data through a lazily created
 * singleton. initSession fills the package type, keyword and shake flag on its first call, while
 * the type is still -1, and later calls change nothing; until then the getters return -1, an empty
 * keyword and 0. The PT_ constants name the known package type codes, but the value read is not
 * checked against them.
 */
package com.evsara.snsutils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageType {
	
	// single instance
	static PackageType s_instance = null;
	public static PackageType instance() {
		if(s_instance == null)
			s_instance = new PackageType();
		
		return s_instance;
	}
	
	public final static int PT_GOOGLE_EN_FACEBOOK = 1;
	public final static int PT_TOPGAME_CN_WEIXIN_ALIPAY = 2;
	public final static int PT_GOOGLE_TW_FACEBOOK = 3;
	public final static int PT_MM_CN_WEIXIN_MM = 4;
	public final static int PT_AMAZON_EN_FACEBOOK = 5;
	public final static int PT_MM_CN_WEIXIN_MM_ALIPAY = 6;
	public final static int PT_MAXIS_EN_FACEBOOK_MAXIS = 7;
	public final static int PT_CY_EN_FACEBOOK_CY = 8;
	public final static int PT_MM_CN_WEIXIN_MM_TUYOO = 9;
	public final static int PT_GOOGLE_KR_KAKAO = 10;
	public final static int PT_MOL_EN_FACEBOOK_MOL = 11;
	public final static int PT_GOOGLE_TH_FACEBOOK = 12;
	public final static int PT_PARBATFMT_EH_FACEBOOK = 13;
	public final static int PT_PARBATTHAI_EH_FACEBOOK = 14;
	public final static int PT_AMAZON_HD_EN_FACEBOOK = 15;
	public final static int PT_BAIDU_CN_WEIXIN_MM = 16;
	public final static int PT_QIHU_CN_WEIXIN_MM = 17;
	public final static int PT_UC_EN_FACEBOOK_GPAY = 18;
	public final static int PT_MIGU_CN_WEIXIN_MIGU = 19;
	public final static int PT_QIMIAO_CN_WEIXINPAY_ALIPAY = 20;
	public final static int PT_GOOGLE_EN_FACEBOOK_GOOGLE_UC = 22;
	
	/**
	 * Static and mutable: stays 0 unless the manifest sets SNS_DISABLE_GAME_LOADSAVE.
	 */
	public static int SNS_DISABLE_GAME_LOADSAVE = 0;
	
	
	private int current_package_type = -1;
	private String keyword = "";
	private int openShake;
	
	/**
	 * Returns the raw meta-data value for key, or null when the package is not found.
	 */
	public Object readManifestMeta(Context context, String key) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	

	public void initSession(Context c) {
		if(current_package_type == -1){
			// The int casts unbox an Integer, so PACKAGE_TYPE and OPEN_SHAKE must be present as
			// integer meta-data; a missing key yields null and the cast throws.
			current_package_type = (int)readManifestMeta(c, "PACKAGE_TYPE");
			keyword = (String)readManifestMeta(c, "APP_KEYWORD");
			openShake = (int)readManifestMeta(c, "OPEN_SHAKE");
			Object obj = (readManifestMeta(c, "SNS_DISABLE_GAME_LOADSAVE"));
			if(obj != null)
				SNS_DISABLE_GAME_LOADSAVE = (int)obj;
		}
	}
	
	public int getPackageType() {
		return current_package_type;
	}
	
	public String getPackageAppKeyword(){
		return keyword;
	}
	public int getOpenShake(){
		return openShake;
	}
}
