/*
 * Loads an image into an ImageView off the main thread. setImage shows the default image, tags the
 * view with the resolved path, fetches the image on a new thread and posts the result back through
 * a main-looper handler. The view's tag is the only shared state: the posted step compares it with
 * its own path and drops results that are out of date.
 */
package com.zy.jq.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageUtil {

	/**
	 * A main-looper handler, so results are applied on the UI thread whichever thread decoded
	 * them.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Shows defaultRes in imageView, then loads url on a worker thread and shows it, or failRes
	 * when it cannot be loaded. url is a server image name (under Constants.URLS + "UploadImage/"),
	 * a full http URL or a file: URI; null or "" leaves defaultRes. A later call on the same view
	 * wins over a load still running.
	 */
	public static void setImage(final ImageView imageView, String url, int defaultRes, final int failRes) {
		imageView.setImageResource(defaultRes);
		if (url == null || "".equals(url)) {
			imageView.setTag(null);
			return;
		}
		// For example, "a.jpg" becomes Constants.URLS + "UploadImage/a.jpg", while http and file:
		// paths are used as they are.
		final String path = url.startsWith("http") || url.startsWith("file:") ? url : Constants.URLS + "UploadImage/" + url;
		imageView.setTag(path);
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = path.startsWith("file:")
							? imageView.getContext().getContentResolver().openInputStream(Uri.parse(path))
							: new URL(path).openStream();
					// decodeStream returns null for data it cannot decode, which also leads to
					// failRes.
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						if (!path.equals(imageView.getTag())) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(failRes);
						}
					}
				});
			}
		}.start();
	}
}
