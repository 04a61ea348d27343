// Stand-in for afinal's FinalBitmap: loads a picture from an http(s) address or a file path into an ImageView.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {
	// the address each view shows last, so a late load for an older address is dropped (main thread only)
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private FinalBitmap() {
	}

	/**
	 * The context is ignored and each call makes a new instance, unlike afinal, which returns one
	 * shared instance.
	 */
	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String address) {
		display(imageView, address, 0, 0, null, null);
	}

	public void display(ImageView imageView, String address, Bitmap loadingBitmap, Bitmap failedBitmap) {
		display(imageView, address, 0, 0, loadingBitmap, failedBitmap);
	}

	// width and height > 0 scale the picture down to about that size
	public void display(final ImageView imageView, final String address, final int width,
			final int height, Bitmap loadingBitmap, final Bitmap failedBitmap) {
		wanted.put(imageView, address);
		if (address == null || address.length() == 0) {
			if (failedBitmap != null) {
				imageView.setImageBitmap(failedBitmap);
			}
			return;
		}
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(address, width, height);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!address.equals(wanted.get(imageView))) {
							return;
						}
						Bitmap shown = bitmap != null ? bitmap : failedBitmap;
						if (shown != null) {
							imageView.setImageBitmap(shown);
						}
					}
				});
			}
		});
	}

	/**
	 * Every display reads and decodes the bytes anew, with no memory or disk cache such as afinal
	 * keeps.
	 */
	private static Bitmap load(String address, int width, int height) {
		try {
			byte[] data = read(address);
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				while (options.outWidth / (sample * 2) >= width
						&& options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] read(String address) throws IOException {
		InputStream in;
		HttpURLConnection conn = null;
		if (address.startsWith("http://") || address.startsWith("https://")) {
			conn = (HttpURLConnection) new URL(address).openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				throw new IOException("HTTP " + code + " for " + address);
			}
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(address.startsWith("file://") ? address.substring(7) : address);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
