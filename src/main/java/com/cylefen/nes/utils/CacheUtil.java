/*
 * Stores the recommended game list as one JSON file at CACHE_FILE_PATH. setCacheData overwrites
 * the file with the given text, and getCacheData reads it back and parses it into RecommendData.
 * Both log errors instead of throwing them.
 */
package com.cylefen.nes.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cylefen.nes.json.RecommendData;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CacheUtil {

	public final static String TAG = "CacheUtil";

	public static RecommendData getCacheData() {
		RecommendData cacheData = null;
		StringBuilder sb = new StringBuilder();
		try {
			File file = new File(ApplicationConstant.CACHE_FILE_PATH);
			InputStream is = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = null;
			// readLine drops line breaks, so the lines are joined with no separator; JSON needs
			// none between tokens.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			String result = sb.toString();
			if(result != null && !"".equals(result)){
				cacheData = JSON.parseObject(result, RecommendData.class);
			}
		} catch (Exception e) {
			Log.e(TAG, "read cache file failed!", e);
		}
		// Null when the file is missing, empty, unreadable or unparsable, so callers must check
		// for it.
		return cacheData;
	}

	public static void setCacheData(String json){
		try {
			File file = new File(ApplicationConstant.CACHE_FILE_PATH);
			BufferedOutputStream bs = new BufferedOutputStream(new FileOutputStream(file));
			// getBytes uses the default charset, which on Android is UTF-8 and matches the
			// decoding in getCacheData.
			bs.write(json.getBytes());
			bs.flush();
			bs.close();
		} catch (Exception e) {
			Log.e(TAG, "write cache file failed!", e);
		}
	}
	
}
