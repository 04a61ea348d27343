/*
 * Crops a picture file chosen by the caller. onCreate decodes the "filePath" extra at a reduced
 * size and shows it. save optionally cuts the centre to the asked ratio and scales it, then writes
 * the result to the cache folder and returns RESULT_OK. Any read or write failure shows a toast
 * and ends through cancel with RESULT_CANCELED, so the caller should read crop.png only on
 * RESULT_OK.
 */
package cn.qy.xxt.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.qy.xxt.R;

import config.UserConfig;

import java.io.File;
import java.io.FileOutputStream;

/**
 * PictureTool's crop screen. Shows the picture at "filePath"; 保存 cuts its centre to
 * aspectX:aspectY, scales it to outputX by outputY where given, and writes cache/crop.png.
 */
public class CropImage extends Activity {
	/**
	 * The largest side, in pixels, that the decoded picture may keep.
	 */
	private static final int MAX_SIDE = 1024;
	private String filePath;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		filePath = getIntent().getStringExtra("filePath");
		bitmap = decode(filePath);
		if (bitmap != null) {
			((ImageView) findViewById(R.id.crop_image)).setImageBitmap(bitmap);
		}
	}

	/** Decodes the file, halved until its longer side is at most MAX_SIDE. */
	private static Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 3000 by 2000 picture gives 3000 at sample 1, 1500 at 2 and 750 at 4, so
		// sample is 4 and the picture decodes at 750 by 500.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options, so the second decode is a real one with inJustDecodeBounds off.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		// Null when the file can't be decoded; onCreate and save both check for this.
		return BitmapFactory.decodeFile(path, options);
	}

	/** 保存 */
	public void save(View view) {
		if (bitmap == null) {
			UserConfig.ShowToast(this, "图片读取失败");
			cancel(view);
			return;
		}
		Bitmap out = bitmap;
		int aspectX = getIntent().getIntExtra("aspectX", 0);
		// Missing extras read as 0, which skips the crop.
		int aspectY = getIntent().getIntExtra("aspectY", 0);
		if (aspectX > 0 && aspectY > 0) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// The widest centre part with the asked ratio.
			int cw = w;
			// Example: 800 by 600 at 1:1 gives ch 800, which is more than 600, so both sides
			// become 600 and the cut starts at x 100, y 0.
			int ch = w * aspectY / aspectX;
			if (ch > h) {
				ch = h;
				cw = h * aspectX / aspectY;
			}
			// The integer divisions can give 0 for a very thin ratio, and createBitmap needs at
			// least 1.
			out = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
		}
		int outputX = getIntent().getIntExtra("outputX", 0);
		int outputY = getIntent().getIntExtra("outputY", 0);
		// Scaling ignores the ratio, so an outputX:outputY that differs from the picture's
		// stretches it.
		if (outputX > 0 && outputY > 0) {
			out = Bitmap.createScaledBitmap(out, outputX, outputY, true);
		}
		try {
			// The file name is the same each time, so each save replaces the previous crop.
			FileOutputStream fos = new FileOutputStream(new File(getCacheDir(), "crop.png"));
			out.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			UserConfig.ShowToast(this, "图片保存失败");
			cancel(view);
			return;
		}
		setResult(RESULT_OK);
		finish();
	}

	/** 取消 */
	public void cancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
