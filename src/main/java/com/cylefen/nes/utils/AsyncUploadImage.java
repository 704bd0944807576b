/*
 * Fetches one image over HTTP on a background thread. Back on the UI thread, it puts the image
 * into the ImageView that was given at construction.
 */
package com.cylefen.nes.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载远程图片到ImageView
 */
public class AsyncUploadImage extends AsyncTask<String, Void, Bitmap> {

	public final static String TAG = "AsyncUploadImage";

	private ImageView imageView;

	public AsyncUploadImage(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
			con.setConnectTimeout(ApplicationConstant.CONNECT_TIME_OUT);
			con.setReadTimeout(ApplicationConstant.READ_TIME_OUT);
			InputStream in = con.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "load image failed!", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

}
