/*
 * Loads a bitmap from the first URL argument on a background thread and puts it into the given
 * ImageView on the main thread. When built with a Context, it checks BitmapCache first and adds
 * new downloads to it. When built without one, it always downloads. If the download fails, the
 * view's bitmap is set to null.
 */
package com.tallevex.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.tallevex.tv.BitmapCache;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView bmImage;
	/**
	 * 1 marks the two-argument constructor and turns on the cache path.
	 */
	private int conContext = 0;
	private Context context;

	public DownloadImageTask(ImageView bmImage) {
		this.bmImage = bmImage;
	}

	public DownloadImageTask(ImageView bmImage, Context context) {
		this.bmImage = bmImage;
        this.context = context;
		conContext = 1;
	}

	protected Bitmap doInBackground(String... urls) {

		String urldisplay = urls[0];
		// The cache object is built on every call, with a null context when the one-argument
		// constructor was used.
		BitmapCache bitmapCache = new BitmapCache(context);

		Bitmap bitmap = null;
		if(conContext == 1){
			if (!bitmapCache.isBitmapInCache(urldisplay)) {
				try {
					InputStream in = new URL(urldisplay).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					bitmapCache.addBitmapToCache(urldisplay, bitmap);

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A cache hit skips the network entirely.
				bitmap = bitmapCache.getBitmapFromCache(urldisplay);
			}
		}else{
			try {
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	protected void onPostExecute(Bitmap result) {
		// Runs on the main thread. A null result clears the view's image.
		bmImage.setImageBitmap(result);
	}
}
