/*
 * Fetches a URL over HttpURLConnection and saves the response at a file path, using the connect
 * timeout from ApplicationConstant. downloadImageFile decodes the response as a bitmap and writes
 * it back out as PNG. downloadZipFile copies the raw bytes through a 1 KB buffer. Both log any
 * failure and rethrow it as NoNetServiceException.
 */
package com.cylefen.nes.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cylefen.nes.exception.NoNetServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

	public final static String TAG = "DownloadUtil";

	public static void downloadImageFile(String strUrl, String path) throws NoNetServiceException {
		File file = new File(path);
		try {
			URL url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(ApplicationConstant.CONNECT_TIME_OUT);
			con.setDoInput(true);
			con.connect();

			InputStream in = con.getInputStream();
			// decodeStream returns null for data it cannot decode; compress then throws, and the
			// catch turns that into NoNetServiceException.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			FileOutputStream out = new FileOutputStream(file.getPath());
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "download file failed!", e);
			throw new NoNetServiceException();
		}

	}

	public static void downloadZipFile(String strUrl, String path) throws NoNetServiceException {
		File file = new File(path);
		try {
			URL url = new URL(strUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(ApplicationConstant.CONNECT_TIME_OUT);

			con.connect();
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(file.getPath());
			byte[] buffer = new byte[1024];
			int numread;
			// read returns -1 at end of stream; this loop also stops on a read of 0.
			while ((numread = in.read(buffer)) > 0) {
				out.write(buffer, 0, numread);
			}
			out.flush();
			out.close();
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "download file failed!", e);
			throw new NoNetServiceException();
		}
	}

}
