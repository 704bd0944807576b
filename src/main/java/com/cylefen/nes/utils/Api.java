/*
 * Sends form-encoded POST requests to the game server and parses the JSON replies into data
 * objects with fastjson. A static initializer builds one shared HTTP client with connect and read
 * timeouts, and a shared form parameter list holding a single "user" entry. That entry takes
 * ApplicationConstant.MOBILE_PHONE_IMEI as it stands when this class first loads, so the ID must
 * be set before then. Both request methods reuse the client and the list, and turn a non-200
 * status or any exception into NoNetServiceException.
 */
package com.cylefen.nes.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cylefen.nes.exception.NoNetServiceException;
import com.cylefen.nes.json.GameDetailData;
import com.cylefen.nes.json.RecommendData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class Api {

	/**
	 * Read once at class load from the nes.api.host system property; both URLs below are fixed
	 * from it at that moment.
	 */
	public final static String HOST = System.getProperty("nes.api.host", "http://games.example");
	public final static String GAME_DETAIL_URL = HOST + "/game/detail/";
	public final static String RECOMMEND_GAME_URL = HOST + "/game/gameList/query";
	private static final String TAG = "Api ";

	/**
	 * Shared by every request, so anything added here goes into the body of all later calls.
	 */
	private static List<NameValuePair> params = new ArrayList<NameValuePair>();
	private static HttpClient client;

	static {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, ApplicationConstant.CONNECT_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParams, ApplicationConstant.READ_TIME_OUT);
		client = new DefaultHttpClient(httpParams);
		params.add(new BasicNameValuePair("user",
				ApplicationConstant.MOBILE_PHONE_IMEI));
	}

	/**
	 * The ID is appended to the path, e.g. 42 gives HOST + "/game/detail/42", and the body carries
	 * only the user parameter.
	 */
	public static GameDetailData getGameDetailData(int gameID) throws NoNetServiceException {
		try {
			HttpPost httpPost = new HttpPost(GAME_DETAIL_URL + String.valueOf(gameID));
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpResponse httpResp = client.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResp.getEntity());
				return JSON.parseObject(result, GameDetailData.class);
			} else {
				throw new NoNetServiceException();
			}
		} catch (Exception e) {
			// This also catches the NoNetServiceException thrown for a non-200 status, logs it and
			// throws a fresh one, so callers never see the cause.
			Log.e(TAG, "download file failed!", e);
			throw new NoNetServiceException();
		}
	}

	/**
	 * Same flow as getGameDetailData, posted to the fixed list URL.
	 */
	public static RecommendData getRecommendData() throws NoNetServiceException {
		try {
			HttpPost httpPost = new HttpPost(RECOMMEND_GAME_URL);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entity);
			HttpResponse httpResp = client.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResp.getEntity());
				return JSON.parseObject(result, RecommendData.class);
			} else {
				throw new NoNetServiceException();
			}
		} catch (Exception e) {
			Log.e(TAG, "download file failed!", e);
			throw new NoNetServiceException();
		}
	}

}
