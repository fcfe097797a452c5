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

/**
 * Fetches the first URL as a bitmap in the background and sets it on the ImageView on the UI
 * thread.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	ImageView bmImage;
	private int conContext = 0;
	private Context context;

	public DownloadImageTask(ImageView bmImage) {
		this.bmImage = bmImage;
	}

	public DownloadImageTask(ImageView bmImage, Context context) {
		this.bmImage = bmImage;
        this.context = context;
		// Only this constructor enables the cache path in doInBackground.
		conContext = 1;
	}

	protected Bitmap doInBackground(String... urls) {

		String urldisplay = urls[0];
		BitmapCache BCache = new BitmapCache(context);

		Bitmap mIcon11 = null;
		if(conContext == 1){
			if (!BCache.isBitmapInCache(urldisplay)) {
				try {
					InputStream in = new URL(urldisplay).openStream();
					mIcon11 = BitmapFactory.decodeStream(in);
					in.close();
					BCache.addBitmapToCache(urldisplay, mIcon11);

				} catch (Resources.NotFoundException e1) {
					e1.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A cache hit skips the network.
				mIcon11 = BCache.getBitmapFromCache(urldisplay);
			}
		}else{
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}
		// Any failure returns null, and setImageBitmap(null) then clears the image.
		return mIcon11;
	}

	protected void onPostExecute(Bitmap result) {
		bmImage.setImageBitmap(result);
	}
}
