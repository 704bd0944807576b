/*
 * Refreshes the offline copy of the recommended game list. It fetches the list, downloads each
 * game's icon into the SD cache folder, points each element's icon field at that local file, and
 * saves the result as JSON through CacheUtil. The constructor creates the folder, so SD_CACHE_PATH
 * must be set before construction.
 */
package com.cylefen.nes.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cylefen.nes.json.RecommendData;
import com.cylefen.nes.json.RecommendDataElement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheThread implements Runnable {

	public final static String TAG = "CacheThread";

	public CacheThread() {
		File cacheDir = new File(ApplicationConstant.SD_CACHE_PATH);
		if (!cacheDir.exists()) {
			// mkdir creates only the last folder level, so the parent must already exist.
			cacheDir.mkdir();
		}
	}

	@Override
	public void run() {
		try {
			RecommendData resultData = Api.getRecommendData();
			List<RecommendDataElement> dataElements = new ArrayList<RecommendDataElement>();
			List<RecommendDataElement> elements = Api.getRecommendData().getData();
			for (RecommendDataElement el : elements) {
				String downloadUrl = el.getIcon();
				int gameID = el.getGameID();
				String iconName = gameID + "_icon" + ".png";
				// Plain concatenation, e.g. game 7 gives SD_CACHE_PATH + "7_icon.png", so the path
				// needs a trailing separator.
				String uri = ApplicationConstant.SD_CACHE_PATH + iconName;
				DownloadUtil.downloadImageFile(downloadUrl, uri);
				el.setIcon(uri);
				dataElements.add(el);
			}
			resultData.setData(dataElements);
			CacheUtil.setCacheData(JSON.toJSONString(resultData));
		} catch (Exception e) {
			// A failed icon download ends the run before setCacheData, leaving the earlier cache
			// file as it was.
			Log.e(TAG, "cache thread error!", e);
		}
	}

}
