package com.evsara.snsutils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Client of the remote data store (Facebook ranking) at kRemoteDataServiceRoot: POST auth.php / update.php / get.php.
 * The secret never travels after auth: update/get carry sig = MD5 of the fields joined by "-" and the secret.
 */
public class SNSRemoteDataHelper {
	private static SNSRemoteDataHelper s_helper;

	public static SNSRemoteDataHelper getHelper() {
		if (s_helper == null) {
			s_helper = new SNSRemoteDataHelper();
		}
		return s_helper;
	}

	private static String url(String root, String name) {
		return root.endsWith("/") ? root + name : root + "/" + name;
	}

	/** -> {"ret":0,"token","secret"} */
	public void createRemoteDataAuth(String uuid, String type, String extra, String key, String saveDataKey, String serviceRoot, boolean flag, AsyncHttpResponseHandler h) {
		RequestParams params = new RequestParams();
		params.put("uuid", uuid);
		params.put("type", type);
		params.put("extra", extra);
		params.put("key", key);
		params.put("saveDataKey", saveDataKey);
		params.put("flag", flag ? "1" : "0");
		SNSHttpHelper.post(url(serviceRoot, "auth.php"), params, h);
	}

	/** -> {"ret":0,"cas"} or {"ret":1002} (cas conflict) */
	public void updateRemoteData(String token, String data, String secret, String cas, String key, String serviceRoot, AsyncHttpResponseHandler h) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("key", key);
		params.put("data", data);
		params.put("cas", cas);
		params.put("sig", MD5Util.getMD5String(token + "-" + key + "-" + data + "-" + secret));
		SNSHttpHelper.post(url(serviceRoot, "update.php"), params, h);
	}

	/** -> {"ret":0,"entities":[{"uuid","type","data":[{"key","val"}]}]} */
	public void getRemoteData(String token, String type, String secret, String uuidsCsv, String extra, String keysCsv, String serviceRoot, AsyncHttpResponseHandler h) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("type", type);
		params.put("uuids", uuidsCsv);
		params.put("keys", keysCsv);
		params.put("extra", extra);
		params.put("sig", MD5Util.getMD5String(token + "-" + type + "-" + uuidsCsv + "-" + keysCsv + "-" + secret));
		SNSHttpHelper.post(url(serviceRoot, "get.php"), params, h);
	}
}
