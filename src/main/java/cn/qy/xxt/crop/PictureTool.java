/*
 * Picks a picture by camera or gallery, sends it to the crop screen and keeps the cropped result
 * as a bitmap. A caller starts takephoto (request 1) or getFromFile (request 2) from an Activity
 * and forwards onActivityResult to MakeResult; for 1 and 2, toWhichCrop opens CropImage with
 * request 3, and the request 3 result is decoded from crop.png in the cache directory into
 * bmpBitmap. The static PhotoName carries the file path from the first step to the crop step. Each
 * launcher casts its context to Activity.
 */
package cn.qy.xxt.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import config.UserConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/*
 * 
 * 头像相关
 */
public class PictureTool {
	/**
	 * Matched with endsWith in toWhichCrop, so any cut name ending in it selects NORMAL_ICON.
	 */
	public static final String NORMAL = "normal";// 普通图片

	/**
	 * Icon types choose the output size in cropPhoto; this one and free have no case there, so no
	 * size extras are sent for them.
	 */
	public static final int NORMAL_ICON = 0;

	public static final int PERSON_ICON = 1;// 个人头像

	public static final int COMPANY_ICON = 2;// 公司头像

	public static final int PRODUCT_ICON = 3;// 展品

	public static final int AD_ICON = 4;// 广告

	public static final int free = 5;

	/**
	 * Written by takephoto or a gallery pick and read by toWhichCrop when it opens the crop
	 * screen.
	 */
	public static String PhotoName = "";// 图片名称

	private static PictureTool model = null;

	private Context mContext;

	/**
	 * Same values as the request codes 1, 2 and 3 passed literally to startActivityForResult here.
	 */
	public static final int ONE = 1;

	public static final int TWO = 2;

	public static final int THREE = 3;

	/**
	 * Set on a request 3 result; decodeFile gives null for a missing or unreadable file, so it can
	 * stay null.
	 */
	private Bitmap bmpBitmap = null;

	public Bitmap getBmpBitmap() {
		return bmpBitmap;
	}

	public void setBmpBitmap(Bitmap bmpBitmap) {
		this.bmpBitmap = bmpBitmap;
	}

	private PictureTool(Context context) {
		this.mContext = context;
	}

	/**
	 * Only the first call's context is stored; the instance methods use the context they are
	 * given.
	 */
	public static PictureTool getInstance(Context context) {
		if (model == null) {
			model = new PictureTool(context);
		}
		return model;
	}

	public static void takephoto(Context context) {
		// 判断SD卡是否可用
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			Calendar c = Calendar.getInstance();

			int year_now = c.get(Calendar.YEAR);
			int month_now = c.get(Calendar.MONTH) + 1;
			int date_now = c.get(Calendar.DATE);
			int minute_now = c.get(Calendar.MINUTE);
			int hour_now = c.get(Calendar.HOUR);
			int second_now = c.get(Calendar.SECOND);

			String name = "";
			name = "uPhoto";
			// The fixed name means each photo replaces the previous uPhoto.jpg; the camera writes
			// to the EXTRA_OUTPUT file, so PhotoName already points at the photo when request 1
			// returns.
			PhotoName = new File(Environment.getExternalStorageDirectory(), "qy/" + name + ".jpg").getPath();
			Intent intent = new Intent();
			intent.setAction("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("path", PhotoName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "qy/" + name + ".jpg")));
			// 1048576 bytes is 1 MiB.
			intent.putExtra("android.intent.extra.sizeLimit", 1048576);
			intent.putExtra("android.intent.extra.screenOrientation", 2);
			
			((Activity) context).startActivityForResult(intent, 1);
		} else {
			Toast.makeText(context, "当前 SD 卡未挂载", Toast.LENGTH_SHORT).show();
		}

	}

	public static void getFromFile(Context context) {
		Intent intent = new Intent();

		intent.setType("image/*");
		// The chosen picture comes back as a URI with request 2, which MakeResult turns into a
		// file path.
		intent.setAction(Intent.ACTION_GET_CONTENT);

		((Activity) context).startActivityForResult(intent, 2);
		UserConfig.p(context, "getFromFile");
	}

	/**
	 * Person, company and product crops are 500 by 500 and ads 720 by 288, while other types send
	 * no size; the file path goes both as the data URI and as the filePath extra, and circleCrop
	 * is passed as the string "true".
	 */
	public static void cropPhoto(Context context, String photoName, int type) {
		Intent intent = new Intent(context, CropImage.class);
		Bundle bundle = new Bundle();
		bundle.putString("circleCrop", true + "");
		switch (type) {
		case PERSON_ICON:
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 500);
			bundle.putInt("aspectX", 500);// 输出图片大小
			bundle.putInt("aspectY", 500);
			break;
		case COMPANY_ICON:
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 500);
			bundle.putInt("aspectX", 500);// 输出图片大小
			bundle.putInt("aspectY", 500);
			break;
		case PRODUCT_ICON:
			intent.putExtra("outputX", 500);
			intent.putExtra("outputY", 500);
			bundle.putInt("aspectX", 500);// 输出图片大小
			bundle.putInt("aspectY", 500);
			break;
		case AD_ICON:
			intent.putExtra("outputX", 720);
			intent.putExtra("outputY", 288);
			bundle.putInt("aspectX", 720);// 输出图片大小
			bundle.putInt("aspectY", 288);
		}
		File file = new File(photoName);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("filePath", photoName);
		intent.putExtras(bundle);

		((Activity) context).startActivityForResult(intent, 3);
	}
	/**
	 * Follows the same steps as the six-argument overload below; handler, str, cameratype and
	 * activity do not change the flow.
	 */
	public void MakeResult(Context context, int requestCode, Intent data, Handler myHandler, String str, String cut,String cameratype,String activity) {// 拍照后调用
		// 跳转到剪切图片界面 拍照
		if (requestCode == 1) {
			toWhichCrop(context, cut);
		} else if (requestCode == 3) {// 剪切后回调
										// Bitmap

			UserConfig.p(context, "执行");
			try {
				// The crop result is read from crop.png in the cache directory, not from the
				// returned intent.
				String picAddress = context.getCacheDir() + "/crop.png";
				bmpBitmap = BitmapFactory.decodeFile(context.getCacheDir() + "/crop.png");
				cut.equals("userhead");

			} catch (Exception e) {
				Toast.makeText(context, "设置头像失败", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 2) {
			// 裁剪图片
			Uri selectedImage;
			try {
				// When the result has no intent or no URI, the NullPointerException is caught, a
				// toast is shown and the method returns with PhotoName unchanged.
				selectedImage = data.getData();
				UserConfig.p(this, selectedImage.toString());

			} catch (Exception e2) {
				Toast.makeText(context, "没选择图片", 1000).show();
				return;
			}

			String picturePath = ""; // 图片地址
			Cursor cursor = null;
			try {
				// Asks the media store for the DATA column; a null cursor or an empty result
				// throws and falls to the catch below.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				String uri = selectedImage.toString();
				// A file URI gives its path; another picture is copied into the cache.
				if (uri.startsWith("file://")) {
					picturePath = selectedImage.getPath();
				} else {
					picturePath = copyToCache(context, selectedImage);
				}
				UserConfig.p(this, picturePath);
			}
			// A lookup that answers with no path copies the picture too.
			PhotoName = picturePath != null ? picturePath : copyToCache(context, selectedImage);
			toWhichCrop(context, cut);

		}

	}
	/**
	 * Six-argument form with the same steps; myHandler and str are not read.
	 */
	public void MakeResult(Context context, int requestCode, Intent data, Handler myHandler, String str, String cut) {// 拍照后调用
		// 跳转到剪切图片界面 拍照
		if (requestCode == 1) {
			toWhichCrop(context, cut);
		} else if (requestCode == 3) {// 剪切后回调
										// Bitmap

			UserConfig.p(context, "执行");
			try {
				String picAddress = context.getCacheDir() + "/crop.png";
				bmpBitmap = BitmapFactory.decodeFile(context.getCacheDir() + "/crop.png");
				cut.equals("userhead");

			} catch (Exception e) {
				Toast.makeText(context, "设置头像失败", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == 2) {
			// 裁剪图片
			Uri selectedImage;
			try {
				selectedImage = data.getData();
				UserConfig.p(this, selectedImage.toString());

			} catch (Exception e2) {
				Toast.makeText(context, "没选择图片", 1000).show();
				return;
			}

			String picturePath = ""; // 图片地址
			Cursor cursor = null;
			try {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
			} catch (Exception e) {
				if (cursor != null) {
					cursor.close();
				}
				String uri = selectedImage.toString();
				if (uri.startsWith("file://")) {
					picturePath = selectedImage.getPath();
				} else {
					picturePath = copyToCache(context, selectedImage);
				}
				UserConfig.p(this, picturePath);
			}
			PhotoName = picturePath != null ? picturePath : copyToCache(context, selectedImage);
			toWhichCrop(context, cut);

		}

	}

	/**
	 * Copies a picked picture that has no file path into cache/pick for the crop screen, which
	 * reads files; "" when it cannot be read.
	 */
	private static String copyToCache(Context context, Uri uri) {
		// The fixed name means each copy replaces the last one.
		File file = new File(context.getCacheDir(), "pick");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					out.write(buffer, 0, n);
				}
			} finally {
				// closed also when the copy fails
				in.close();
				if (out != null)
					out.close();
			}
			return file.getPath();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * A cut ending in "normal" starts a NORMAL_ICON crop; "userhead" and "companylogo" start 500
	 * by 500 crops and "free" one with no size; any other name starts none, and a null cut throws.
	 */
	private void toWhichCrop(Context context, String cut) {
		if (cut.endsWith(PictureTool.NORMAL)) {
			PictureTool.cropPhoto(context, PictureTool.PhotoName, PictureTool.NORMAL_ICON);

		}
		if (cut.equals("userhead")) {
			PictureTool.cropPhoto(context, PictureTool.PhotoName, PictureTool.PERSON_ICON);
		} else if (cut.equals("companylogo")) {
			PictureTool.cropPhoto(context, PictureTool.PhotoName, PictureTool.COMPANY_ICON);
		} else if (cut.equals("free")) {
			PictureTool.cropPhoto(context, PictureTool.PhotoName,PictureTool.free);
		}

	}

	/**
	 * 检测当前手机的内存是否够存放照片
	 * 
	 * @param size
	 *            图片尺寸
	 * @return 如果够存放返回true
	 * 
	 */
	public static boolean checkMemory(int size) {
		// Sizes above 1000 need 2 * 7004288 = 14008576 bytes.
		int shengyu = 0;
		// The else-if holds whenever the first test fails, so sizes of 1000 and below need 5048576
		// bytes.
		if (size > 1000) {
			shengyu = 2 * 7004288;
		} else if (size <= 1000) {
			shengyu = 5048576;
		}
		long maxmemory = Runtime.getRuntime().maxMemory();// 最大可用内存 jvm
																// -Xmx决定该值
		long totalmemory = Runtime.getRuntime().totalMemory();// 总的空间大小
		long freememory = Runtime.getRuntime().freeMemory();// 闲置空间
		Double dmax = new Double(maxmemory);
		Double dtotal = new Double(totalmemory);
		Double dfree = new Double(freememory);
		Double freerote = dfree / dtotal;
		Double totalrote = dtotal / dmax;

		boolean flag = true;
		// Headroom is what the heap may still grow by plus what is free inside it: with max
		// 67108864, total 33554432 and free 4194304 it is 37748736, above 14008576, so a size over
		// 1000 passes.
		if (maxmemory - totalmemory + freememory < shengyu) {
			flag = false;
		}

		return flag;
	}

}
