/*
 * Keeps a set of server-sent notices in three maps keyed by id: text and image notices, cross-game
 * entries, and entries still waiting for their image. These are cached on disk as one JSON array
 * and refreshed over HTTP. initSession creates the maps, reloads the cache, builds the sync URL
 * and requests the server list. Each received record goes through addNoticeToList, which sorts it
 * by its "type"; pending entries move to the shown maps once startLoadNoticeImage has downloaded
 * their image. Viewed state and image-done flags are kept in config key/value storage keyed by id,
 * ver and picVer, and noticeClicked writes the viewed state.
 */
package com.evsara.snsutils;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evsara.apphelper.SNSGameHelper;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopNoticeHelper extends SNSPluginBase {

	private static TopNoticeHelper _gTopNoticeHelper = null;

	/**
	 * Creates the single instance on first use and clears its fields via init; the maps stay null
	 * until initSession runs, so initSession must be called before any map is read.
	 */
	public static TopNoticeHelper helper() {
		if (_gTopNoticeHelper == null) {
			_gTopNoticeHelper = new TopNoticeHelper();
			_gTopNoticeHelper.init();
		}
		return _gTopNoticeHelper;
	}

	TopNoticeHelper() {
	}

	/**
	 * Set by initSession so that repeated calls neither recreate the maps nor start a second sync.
	 */
	private Boolean isInitialized;

	// 与服务器连接同步的连接
	String link;
	// 正在加载图片中的公告列表(dictionary)
	JSONObject pendingNoticeList;
	// 从Server下载的新版本跳转列表(dictionary)
	JSONObject crossGameList;
	// 从Server下载的新版本公告列表(dictionary)
	JSONObject noticeList;

	/**
	 * Base URL for image downloads, taken from the stored "noticeImageRoot" value and replaced
	 * when the server sends a usable imgRoot.
	 */
	String imgURLRoot;
	// 需要显示的新游戏个数
	int newCrossGameCount;

	/**
	 * Reset at the start of each download batch; the success callback compares these counts with
	 * the pending map to tell when the batch has finished.
	 */
	int failedLoadingImage;
	int succeededLoadingImage;

	/**
	 * Leaves isInitialized false so the next initSession call performs the full setup.
	 */
	public void init() {
		this.isInitialized = false;
		this.link = null;
		this.pendingNoticeList = null;
		this.crossGameList = null;
		this.noticeList = null;

		this.imgURLRoot = null;
		newCrossGameCount = 0;
	}

	// /////////////////////////////////////////////////////////
	private String getSyncLink() {

		SNSConfigManager gameConfig = SNSConfigManager.getConfigManager();

		// Uses the default host unless the user country is CN and kTopNoticeServerCN holds at
		// least 10 characters; a shorter or missing CN value falls back to the default host.
		String host = gameConfig.getSystemInfoValue("kTopNoticeServer");
		String userCountryCode = gameConfig.getUserCountryCode();
		if (userCountryCode.equals("CN")) {
			String CNHost = gameConfig.getSystemInfoValue("kTopNoticeServerCN");
			if (CNHost != null && CNHost.length() >= 10) {
				host = CNHost;
			}
		}

		return "http://" + host + "/syncNotice.php";
	}

	private void loadLocalNotice() {

		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		// The file holds the JSON array written by saveNoticeList; a missing file, unreadable text
		// or invalid JSON leaves the maps empty because exceptions are swallowed.
		String path = configManager.getDocumentRootPath() + "notice.plist";

		File file = new File(path);
		if (file.exists()) {
			try {

				String noticeJsonStr = SNSFileUtil.readTextFromFile(path);
				JSONArray notices = new JSONArray(noticeJsonStr);

				if (notices != null && notices.length() != 0) {

					// Reloaded records are filtered again, so notices viewed since the last save
					// are dropped and the cache is rewritten without them.
					addNoticeToList(notices, true);
					postNewCrossGameCountChangedNotification();
				}

			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * A notice is viewed only when the value stored under "notice_<id>" equals its "ver" as an
	 * integer. For example, stored "3" and ver "4" gives false, so an updated notice shows again.
	 * A non-numeric value throws NumberFormatException to the caller.
	 */
	public Boolean isNoticeViewed(JSONObject notice) {

		String noticeID = notice.optString("id");

		String key = "notice_" + noticeID;
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String oldVer = configManager.getNSDefaultValue(key);
		String newVer = notice.optString("ver");

		if (oldVer != null) {
			if (Integer.parseInt(newVer) == Integer.parseInt(oldVer)) {
				return true;
			}
		}
		return false;
	}

	public String getImageFilePath(JSONObject notice) {

		String ID = notice.optString("id");
		String picVer = notice.optString("picVer");

		// Builds the name "notice_<id>_<picVer>.png"; getName keeps only the part after the last
		// separator, so the file always lands directly in the image directory.
		String fileName = new File("notice_" + ID + "_" + picVer + ".png").getName();
		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String cachePath = configManager.getNoticeImagePath();
		return cachePath + fileName;
	}

	public Boolean isNoticeImageLoaded(JSONObject notice) {

		SNSConfigManager configManager = SNSConfigManager.getConfigManager();
		String ID = notice.optString("id");
		String picVer = notice.optString("picVer");

		// startLoadNoticeImage sets this flag to 1 after a download succeeds; an image file
		// without the flag counts as not loaded and is downloaded again.
		String fileKey = "top_notice_img_" + ID + "_" + picVer;

		String imgPath = getImageFilePath(notice);

		File file = new File(imgPath);
		if (!file.exists()) {
			return false;
		} else if (file.exists()
				&& configManager.getNSDefaultInt(fileKey) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Type 1 notices go straight into noticeList. Types 2 and 3 need an image: they go through
	 * addImageNotice when it is cached, otherwise into pendingNoticeList. Any other type is
	 * ignored. A later record with the same id overwrites the earlier one. An exception ends the
	 * loop and skips the save and the notification.
	 */
	private void addNoticeToList(JSONArray list, Boolean save) {

		try {
			int noticeAdded = 0;
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i) instanceof JSONObject) {
                    JSONObject notice = list.getJSONObject(i);
					String ID = notice.optString("id");
					int type = Integer.parseInt(notice.optString("type"));

					// Viewed type 1 and 2 notices are dropped, while type 3 entries stay listed
					// even after viewing.
					if (type == 1 || type == 2) {
						if (isNoticeViewed(notice)) {
							continue;
						}
					}

					if (type == 1) {
						noticeList.putOpt(ID, notice);
						noticeAdded++;
					} else if (type == 2 || type == 3) {

						if (isNoticeImageLoaded(notice)) {
							addImageNotice(notice);
						} else {
							pendingNoticeList.putOpt(ID, notice);
						}

						noticeAdded++;
					}
				}
			}

			// noticeAdded counts records placed in any map, so a batch made only of viewed or
			// unknown records causes no write.
			if (save && noticeAdded > 0) {
				saveNoticeList();
			}

			if (newCrossGameCount > 0) {
				postNewCrossGameCountChangedNotification();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Takes the first unviewed entry in the key order given by names() and hands its fields to the
	 * game callback. Nothing happens when the list is empty or every entry is viewed. A JSON error
	 * stops the search.
	 */
	public void addRestaurantNotice() {
		if (noticeList.length() > 0) {
			
			JSONArray aryNotice = noticeList.names();
			JSONObject oneNotice = null;
			
			for (int i = 0; i<aryNotice.length(); i++) {
				try {
					String name = aryNotice.getString(i);
					JSONObject objNotice = noticeList.optJSONObject(name);
					if (!isNoticeViewed(objNotice)) {
						oneNotice = objNotice;
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
			
            if (oneNotice == null) return;
			
			final String content = oneNotice.optString("content");
			final String datest = oneNotice.optString("datest");
			final String dateed = oneNotice.optString("dateed");
			final String id = oneNotice.optString("id");
			final String name = oneNotice.optString("name");
			
			// The game callback runs on the GL thread, not on the caller's thread.
			SNSGameHelper.getHelper().runOnGLThread(new Runnable() {
				public void run() {
					SNSGameHelper.getHelper().restaurantNoticeCallback(id, name, content, datest, dateed);
		        }
		    });
		}
	}
	
	/**
	 * Type 3 entries are always stored, but they add to newCrossGameCount only when they are
	 * unviewed and the entry they replace is absent or was viewed. For example, an old ver 2
	 * viewed with stored "2", replaced by ver 3, counts once; resending the same unviewed ver 3
	 * does not count again.
	 */
	private void addImageNotice(JSONObject notice) {

		try {

			int type = Integer.parseInt(notice.optString("type"));
			String ID = notice.optString("id");

			if (type == 2) {
				noticeList.putOpt(ID, notice);
			}
			if (type == 3) {
				if (!isNoticeViewed(notice)) {
					JSONObject oldNotice = crossGameList.optJSONObject(ID);
					if (oldNotice == null) {
						newCrossGameCount++;
					} else if (isNoticeViewed(oldNotice)) {
						newCrossGameCount++;
					}
				}
				crossGameList.putOpt(ID, notice);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Pending entries are written too, so after a restart loadLocalNotice sends them back to the
	 * pending map and their download is retried.
	 */
	private void saveNoticeList() {

		SNSConfigManager configManager = SNSConfigManager.getConfigManager();

		JSONArray list = new JSONArray();

		if (this.pendingNoticeList.length() > 0) {
			getArrayFromDict(list, this.pendingNoticeList);
		}

		if (this.noticeList.length() > 0) {
			getArrayFromDict(list, this.noticeList);
		}

		if (this.crossGameList.length() > 0) {
			getArrayFromDict(list, this.crossGameList);
		}

		String noticeFile = configManager.getDocumentRootPath() + "notice.plist";
		SNSFileUtil.writeTextToFile(noticeFile, list.toString());
	}

	private void getArrayFromDict(JSONArray arr, JSONObject dict) {
		Iterator<String> iter = dict.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			JSONObject value = dict.optJSONObject(key);
			arr.put(value);
		}
	}

	/**
	 * The maps must exist before loadLocalNotice, since addNoticeToList writes into them, and link
	 * must be set before syncNoticeList, which does nothing while it is null.
	 */
	public void initSession() {
        Log.i("pavel", "pavel tonotice initSession");

        if (!isInitialized) {
			isInitialized = true;
			pendingNoticeList = new JSONObject();
			crossGameList = new JSONObject();
			noticeList = new JSONObject();

			loadLocalNotice();
			link = getSyncLink();
			SNSConfigManager gameConfig = SNSConfigManager.getConfigManager();
			imgURLRoot = gameConfig.getNSDefaultValue("noticeImageRoot");
			syncNoticeList();
		}
	}

	/**
	 * Re-syncs on resume; the request is skipped until initSession has set link.
	 */
	private void onResumeFromBackground() {
		syncNoticeList();
	}

	/**
	 * Sends app, user, device, locale and version data, game resources 4 and 8 as level and pay,
	 * and the last stored noticeVer, which defaults to "0".
	 */
	private void syncNoticeList() {
		if (link != null) {
			
			final SNSConfigManager gameConfig = SNSConfigManager.getConfigManager();

			String subID = gameConfig.getSystemInfoValue("kSubAppID");
			if (subID == null) {
				subID = "0";
			}

			int level = 0;
			int pay = 0;

			if (gameConfig.getGameDataListener() != null) {
				level = gameConfig.getGameDataListener().getGameResource(4);
				pay = gameConfig.getGameDataListener().getGameResource(8);
			}

			String noticeVer = gameConfig.getNSDefaultValue("noticeVer");
			if (noticeVer == null) {
				noticeVer = "0";
			}

			RequestParams params = new RequestParams();
			params.put("appID", gameConfig.getTopAppID());
			params.put("uid", gameConfig.getCurrentUserID());
			params.put("device", SNSMiscUtil.getDeviceModel());
			params.put("osType", "2");
			params.put("country", SNSMiscUtil.getDeviceCountry());
			params.put("lang", gameConfig.getLanguageEnv());
			params.put("cVer", gameConfig.getPackageVersion());
			params.put("subID", subID);
			params.put("osVer", SNSMiscUtil.getOSVersion());
			params.put("package", gameConfig.getPackageID());
			params.put("level", String.format("%d", level));
			params.put("pay", String.format("%d", pay));
			params.put("noticeVer", noticeVer);
			params.put("test", SNSConfigManager.DEBUG_MODE.booleanValue() ? "1"
					: "0");

            Log.i("pavel", "pavel syncNoticeList = " + link + "?" + params.toString());

			SNSHttpHelper.get(link, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {

					if (content == null || content.length() == 0) {
						return;
					}

					try {
						JSONObject respDict = new JSONObject(content);
						int success = Integer.parseInt(respDict.optString("success"));
						JSONArray recsObj = respDict.optJSONArray("recs");

						// Even with no new records, downloads are started for entries left pending
						// from the local cache.
						if (success != 1 || recsObj == null || recsObj.length() == 0) {
							startLoadNoticeImage();
							return;
						}

						String imgRoot = respDict.optString("imgRoot");
						// A new imgRoot is accepted and persisted only when it is longer than 10
						// characters.
						if (imgRoot != null && imgRoot.length() > 10) {
							imgURLRoot = imgRoot;
							gameConfig.setNSDefaultValue( "noticeImageRoot",imgURLRoot);
						}

						gameConfig.setNSDefaultValue("noticeVer", respDict.optString("noticeVer"));
						addNoticeToList(respDict.optJSONArray("recs"), true);
						startLoadNoticeImage();
						postNewCrossGameCountChangedNotification();
					} catch (Exception e) {
						
					}
				}

				// Failures are ignored; nothing is retried until syncNoticeList is called again.
				@Override
				public void onFailure(Throwable error) {
				}
			});
		}
	}

	/**
	 * Returns the field directly, not a copy.
	 */
	public JSONObject getNoticeList() {
		return noticeList;
	}
	public JSONObject getCrossGameList() {
		return crossGameList;
	}


	private void showPopupNotice() {

	}

	/**
	 * Counts both text and image notices.
	 */
	public int getNoticeCount() {
		return noticeList.length();
	}

	/**
	 * Includes viewed cross-game entries; getCrossNewGameCount counts only new unviewed ones.
	 */
	public int getCrossGameCount() {
		return crossGameList.length();
	}

	public int getCrossNewGameCount() {
		return newCrossGameCount;
	}

	private void popupNoticeClosed() {

	}

	public void noticeClicked(JSONObject notice) {
		
		final SNSConfigManager gameConfig = SNSConfigManager.getConfigManager();

		int type = Integer.parseInt(notice.optString("type"));
		String noticeID = notice.optString("id");
		String key = "notice_" + noticeID;

		// Runs before the new ver is stored, because storing it would make isNoticeViewed true and
		// skip the decrement.
		if (type == 3 && newCrossGameCount > 0 && !isNoticeViewed(notice)) {
			this.newCrossGameCount--;
			postNewCrossGameCountChangedNotification();
		}

		// Rewards are granted only when nothing was ever stored under "notice_<id>", so a later
		// ver of the same notice grants nothing. A missing or non-numeric coin or gem value throws
		// NumberFormatException.
		String val = gameConfig.getNSDefaultValue(key);
		if (val == null || val.length() == 0) {

            final int coin = Integer.parseInt(notice.optString("coin"));
            final int gem = Integer.parseInt(notice.optString("gem"));

			if (coin > 0 || gem > 0) {
				gameConfig.getGameDataListener().runOnGLThread(new Runnable() {
                    public void run() {
                        gameConfig.getGameDataListener().addGameResource(1, coin);
                        gameConfig.getGameDataListener().addGameResource(2, gem);
                    }
                });
			}
		}

		String newVer = notice.optString("ver");
		gameConfig.setNSDefaultValue(key, newVer);

		// Text and image notices disappear once clicked and the cache is rewritten; cross-game
		// entries stay in crossGameList.
		if (type == 1 || type == 2) {
			noticeList.remove(noticeID);
			saveNoticeList();
			postNewCrossGameCountChangedNotification();
		}

		gameConfig.openURLByBrowser(notice.optString("url"));
	}

	private void showCrossGame() {

	}

	private void postNewCrossGameCountChangedNotification() {
		
		SNSConfigManager gameConfig = SNSConfigManager.getConfigManager();
		gameConfig.getGameDataListener().postNewCrossGameCountChangedNotification();
	}

	/**
	 * Each URL is imgURLRoot + picVer + "/" + id + "_general_hd.png". For example, picVer "5" and
	 * id "12" give imgURLRoot followed by "5/12_general_hd.png".
	 */
	private void startLoadNoticeImage() {
		if (this.pendingNoticeList.length() == 0) {
			return;
		}

		failedLoadingImage = 0;
		succeededLoadingImage = 0;

		JSONArray ary = pendingNoticeList.names();

		try {
			for (int i = 0; i < ary.length(); i++) {
				
				final String ID = ary.getString(i);
				
				final JSONObject notice = pendingNoticeList.optJSONObject(ID);
				if (notice == null)
					continue;

				String picVer = notice.optString("picVer");
				String link = this.imgURLRoot + picVer + "/" + ID
						+ "_general_hd.png";

				
				SNSFileUtil.downloadFile(link, getImageFilePath(notice), new SNSFBFuncCallback() {
					public void onFuncCompleted(Object result, Object userData) {
						
						// userData is parsed as an integer, and 0 counts as a failed download.
						int isSuccessful = Integer.parseInt((String)userData);
						
						if (isSuccessful == 0) {
							failedLoadingImage++;
							postNewCrossGameCountChangedNotification();
						} else {
							succeededLoadingImage++;
							addImageNotice(notice);

							pendingNoticeList.remove(ID);
							// Saves when every entry still pending has failed and at least one
							// succeeded. For example, of three pending entries, if one fails first
							// and the other two then succeed, after the second success the pending
							// length 1 equals failed 1, so the list is saved.
							if ((pendingNoticeList.length() == failedLoadingImage)
									&& succeededLoadingImage > 0) {
								saveNoticeList();
							}

							String notice_id = notice.optString("id");
							String notice_picVer = notice.optString("picVer");

							String fileKey = "top_notice_img_" + notice_id + "_" + notice_picVer;
							// Marks the image as done so that isNoticeImageLoaded routes this
							// notice straight to addImageNotice on later loads.
							SNSConfigManager.getConfigManager().setNSDefaultInt(fileKey, 1);
							postNewCrossGameCountChangedNotification();
						}
					}
				});
			}
		} catch (Exception e) {
		}

	}

}
