/*
 * Static helpers shared across the app: request endpoints and a refresh interval, statistics
 * setup, date strings, MD5 hashing and request signing, bitmap decoding and saving, file copying,
 * a running download-byte counter, and many string validators. The capitalised Check* methods
 * combine the lower-level check* predicates, show a short Toast when input fails and return
 * whether it passed. getsign sorts a URL's query parameters, joins their values, appends sign_sk
 * and hashes the result with md5tolower. The two decoding methods share one static options object,
 * so each resets inSampleSize before decoding.
 */
package config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tools.FileUtils;

public class UserConfig {
	// 常用变量
	public static String tokenValue = "";// token码
	/**
	 * Ends in '?' so callers can append "key=value&..." directly, while upLoadImageUrl is the same
	 * endpoint without it.
	 */
	public static String realIP = "http://api.school.example/api_mobile/api.action.php?";// 真实地址
	public static String upLoadImageUrl = "http://api.school.example/api_mobile/api.action.php";// 图片与语音上传地址
	public static String updateUrl = "http://api.school.example/mobile/checkupdate.php";// 更新检查地址
	/**
	 * 30 min × 60 s × 1000 ms = 1,800,000 milliseconds.
	 */
	public static long REGETTOKENTIME = 1800000;// 半个小时

	/**
	 * Shared by set_photo and set_bitmapphoto; both set inSampleSize to 1 on every call, so images
	 * always decode at full resolution.
	 */
	static BitmapFactory.Options options = new BitmapFactory.Options();
	// 签名
	private static String sign_sk = "YOUR_SIGN_KEY";

	/**
	 * Prefixes the runtime class name of object; callers passing "" therefore print
	 * "java.lang.String" before the message.
	 */
	public static void p(Object object, String string) {
		System.out.println(object.getClass().getName() + "学校通================"
				+ string);
	}

	// 方便统计
	public static void initbaidu_foronCreat(Context context) {
		StatService.setAppKey("YOUR_BAIDU_APP_KEY");
		// 请指定app的渠道,RepleceWithYourChannel请替换为自定义的渠道。
		StatService.setAppChannel(context, "RepleceWithYourChannel", true);
		StatService.setOn(context, 1);
		StatService.setSessionTimeOut(1);
		StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 1,
				false);
		StatService.setDebugOn(true);
	}

	// 输出前天，昨天，今天的日期
	public static String getBYDay() {
		// 2 × 24 × 60 × 60 × 1000 = 172,800,000 fits in an int before being subtracted from the
		// long clock, and the result is formatted in the device's default time zone.
		Date date = new Date(System.currentTimeMillis() - 2 * 24 * 60 * 60
				* 1000);
		SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
		return formater.format(date);
	}

	public static String getYDay() {
		Date date = new Date(System.currentTimeMillis() - 1 * 24 * 60 * 60
				* 1000);
		SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
		return formater.format(date);
	}

	public static String getToday() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
		return formater.format(date);
	}

	public static void ShowToast(Context context, String str) {
		Toast.makeText(context, str, 2000).show();
	}

	/**
	 * 输出实体类的值，测试模式的输出
	 */
	public static <T> void pl_entity_value(T t) {
		// getDeclaredFields returns only this class's own fields, not inherited ones;
		// accessibility is never changed, so private fields raise IllegalAccessException and print
		// a stack trace, and a null value's toString lands in the generic catch.
		Field[] field = t.getClass().getDeclaredFields(); // 获取实体类的所有属性，返回Field数组
		for (int j = 0; j < field.length; j++) { // 遍历所有属性
			try {
				System.out.println("输出： " + field[j].getName() + ": "
						+ field[j].get(t).toString());
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * md5加密
	 */
	public static String md5(String source) {
		// Each digest byte is masked to 0–255 and ORed with 0x100 to force three hex digits, then
		// substring(1, 3) keeps the last two, preserving a leading zero: byte 0x0A gives "10a",
		// then "10A", then "0A". The result is 32 uppercase characters, or null if any exception
		// occurs, including a null source.
		StringBuffer sb = new StringBuffer(32);
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(source.getBytes("utf-8"));

			for (int i = 0; i < array.length; i++) {
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.toUpperCase().substring(1, 3));
			}
			s = sb.toString();
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * 小写的md5加密
	 */
	public static String md5tolower(String source) {
		StringBuffer sb = new StringBuffer(32);
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(source.getBytes("utf-8"));

			for (int i = 0; i < array.length; i++) {
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.toUpperCase().substring(1, 3));
			}
			// Same digest and formatting as md5, lowercased at the end; getsign relies on this
			// lowercase form.
			s = sb.toString().toLowerCase();
		} catch (Exception e) {
		}

		return s;
	}

	/*
	 * 修改请求数据的编码格式，utf-8或gbk
	 * 
	 * @param str
	 * 
	 * @param newCharset
	 * 
	 * @return
	 */
	public static String changeCharset(String str, String newCharset)
			throws UnsupportedEncodingException {
		// The string is encoded with the platform default charset and those bytes are decoded as
		// newCharset, so non-ASCII text changes whenever the two charsets differ; null input
		// returns null and an unknown charset throws.
		String s = null;
		if (str != null) {
			// 用默认字符编码解码字符串。
			byte[] bs = str.getBytes();
			// 用新的字符编码生成字符串

			s = new String(bs, newCharset);

		}
		return s;
	}

	public static Boolean isEmpty(String str) {
		// "0" also counts as empty, so isEmpty("0") returns true, as do null and "".
		if (str != null && !str.equals("") && !str.equals("0")) {
			return false;
		} else {
			return true;
		}
	}

	/******************* 工具区 ***********************/

	/**
	 * view to bitmap
	 * */
	public static Bitmap convertViewToBitmap(View view, int bitmapWidth,
			int bitmapHeight) {
		// ARGB_4444 uses 16 bits per pixel; width and height must be positive or createBitmap
		// throws, and any failure while drawing is swallowed, returning the blank bitmap.
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.ARGB_4444);
		System.out.println("xxx新建：" + bitmap.toString());
		try {
			view.draw(new Canvas(bitmap));
		} catch (Exception e) {
		}
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public static Drawable set_photo(String urlString) {
		BitmapDrawable editdrawable = null;
		Bitmap bitmap = null;
		options.inSampleSize = 1;
		// decodeFile returns null when the path can't be read or decoded, and that null is wrapped
		// as is.
		bitmap = BitmapFactory.decodeFile(urlString, options);
		editdrawable = new BitmapDrawable(bitmap);

		return editdrawable;
	}

	public static Bitmap set_bitmapphoto(String urlString) {
		Bitmap bitmap = null;
		options.inSampleSize = 1;
		bitmap = BitmapFactory.decodeFile(urlString, options);
		return bitmap;
	}

	/*********************************
	 * network request data model
	 *************************************/
	// add this model judge app how many size of flow that app use
	public static long downloadsize = 0;

	public static void downloadSumSize(int x) {
		// The total is kept in bytes; the log divides by 1024 with integer division, so 1536 bytes
		// shows as "1K".
		downloadsize = downloadsize + x;
		p("", "此次下载流量：" + x + "总下载流量： " + (downloadsize / 1024) + "K");
	}

	/**
	 * @return 当前时间
	 * **/
	@SuppressLint("SimpleDateFormat")
	public static Date getNowTime() {
		Date curDate = new Date(System.currentTimeMillis());// 获得当前时间
		p("", curDate.toLocaleString());
		return curDate;
	}

	public static long getNowTimeInt() {
		// The clock is read twice, so the logged and returned values can differ by a millisecond
		// or more.
		p("", System.currentTimeMillis() + "");
		return System.currentTimeMillis();
	}

	public static boolean checkhasnet(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which the null check turns
		// into false.
		return info != null && info.isAvailable();
	}

	/*************************************
	 * check string model
	 **********************************/

	    /**
	     * 是否是邮箱地址
	     * @param email
	     * @return
	     */
	    public static boolean checkEmail(String email) {
	        // Needs word characters, optionally joined by '-' or '.', then '@', a domain and a
	        // final dot plus letters: "a.b-c@x-y.com" matches, "a@localhost" does not; null
	        // returns false.
	        String regular = "^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
	        Pattern p = Pattern.compile(regular);
	        boolean flag = false;
	        if (email != null) {
	            Matcher m = p.matcher(email);
	            flag = m.matches();
	        }
	        return flag;
	    }
	
	/**
	 * 验证手机号码
	 * 
	 * @param :传入一个验证的字符串
	 *            :13XXXXXXXXX 15XXXXXXXXX 18XXXXXXXXXX
	 * @return ：输入验证是否通过,通过为true
	 */
	public static boolean checkPhone(String phoneNum) {
		// Accepts eleven digits beginning with 1 and then 3, 4, 5 or 8, or ten digits beginning
		// with 09; a null argument throws.
		Pattern pattern = Pattern
				.compile("^1[3|4|5|8][0-9]{9}$|(^09[0-9]{8}$)");// 正则表达式
		Matcher matcher = pattern.matcher(phoneNum);// 操作的字符串
		return matcher.matches();
	}

	/**
	 * 验证密码
	 * 
	 * @param 字符串只能是字母和数字
	 * @return：为数字和字母，则返回true
	 */
	public static boolean checkPwd(String pass) {
		// Requires at least one character, so an empty password fails; a null argument throws.
		String regEx = "^[A-Za-z0-9]+$";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(pass);
		return matcher.matches();
	}

	/**
	 * 验证网址
	 * 
	 * @param ：传入一个验证的字符串
	 * @return ：输入验证是否通过
	 */
	public static boolean checkNet(String url) {

		Pattern p = Pattern
				.compile("^([\\w-]+\\.)+[\\w-]+([\\w-./?%#&=]*)?$");
		Matcher m = p.matcher(url);

		if (m.matches()) {
			p("ceshi:", "checkNet: true");
			return true;
		} else {
			p("ceshi:", "checkNet: false");
			return false;
		}

	}

	// 拷贝数据
	public static long forChannel(File from, File target) throws Exception {
		/* 开始时间 */
		Date date_start = new Date();
		// Copies in chunks of at most 2 × 1024 × 1024 = 2,097,152 bytes, so a 5 MB file goes as 2
		// MB, 2 MB and 1 MB.
		int bufSize = 1024 * 1024 * 2;
		/* 定义FileInputStream和FileOutputStream分别用于打开源文件和目标文件的“通道” */
		FileInputStream fis = new FileInputStream(from);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(target);
			/* 获得FileInputStream和FileOutputStream的FileChannel分别用于读取和写入数据 */
			FileChannel fc = fis.getChannel();
			FileChannel foc = fos.getChannel();
			int len = bufSize;
			// read may fill less than len; the channel position advances by what was read, and the
			// loop simply repeats until the position reaches the size.
			while (fc.position() != fc.size()) {
				if ((fc.size() - fc.position()) < bufSize)

					len = (int) (fc.size() - fc.position());

				else

					len = bufSize;

				// 每次读取最多2MB并将其存储在byteBuffer直接缓冲里

				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(len);

				// 将byteBuffer里存储的内容写入到FileOutputStream里

				fc.read(byteBuffer);
				byteBuffer.flip();
				foc.write(byteBuffer);
				// force(false) pushes each chunk's content to storage before the next read, which
				// slows the copy that the returned millisecond count measures.
				foc.force(false);
			}
		} finally {
			/* 关闭通道，出错时也关 */
			fis.close();
			// fos stays null when its constructor threw; fis is still closed here because the try
			// began after it opened.
			if (fos != null)
				fos.close();
		}
		/* 结束时间 */
		Date date_end = new Date();
		/* 返回两个时间差 */
		return date_end.getTime() - date_start.getTime();
	}

	/********************* verify input ***********************/
	public static boolean CheckName(String con, Context context) {
		boolean is_do = false;
		// Rejects names that are empty or outside 2–20 characters, start with a symbol, contain a
		// listed symbol or start with a digit: "张三" passes, "3abc" fails. The empty and length
		// checks run first, so IsFirstChar and isNumeric never see an empty string.
		if (con.equals("") || !checkLength(con, 2, 20) || checkFirstIsChar(con)
				|| IsFirstChar(con) || checknofuhao(con) || isNumeric(con)) {
			Toast.makeText(context, "请输入2-20个字符，非符号或数字开头的姓名",
					Toast.LENGTH_SHORT).show();
		} else {
			is_do = true;
		}
		return is_do;
	}

	public static boolean CheckMail(String con, Context context) {
		boolean is_do = false;
		if (checkEmail(con)) {
			is_do = true;
		} else {
			Toast.makeText(context, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
			is_do = false;
		}
		return is_do;
	}

	/* 手机号码验证 */
	public static boolean CheckTel(String con, Context context) {
		boolean is_do = false;
		// Passes only 5–100 characters that are not all spaces and contain just digits and the
		// punctuation checkIsHomePhone allows, so "010-1234" passes; null throws.
		if (!checkLength(con, 5, 100) || checkOnlyHasSpacr(con)
				|| !checkIsHomePhone(con)) {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			is_do = false;
		} else {
			is_do = true;
		}
		return is_do;
	}

	/* 电话号码验证 */
	@SuppressLint("NewApi")
	public static boolean CheckPhone(String con, Context context) {
		// Same rules as CheckTel, except null or empty input returns true without a Toast, making
		// the field optional.
		boolean is_do = true;
		if (con == null || con.equals("")) {
			return true;
		}
		if (!checkLength(con, 5, 100) || checkOnlyHasSpacr(con)
				|| !checkIsHomePhone(con)) {
			Toast.makeText(context, "请输入正确的电话号码", Toast.LENGTH_SHORT).show();
			is_do = false;
		} else {
			is_do = true;
		}
		return is_do;
	}

	/* 传真号码验证 */
	public static boolean CheckFax(String con, Context context) {
		boolean is_do = false;
		if (!checkLength(con, 5, 100) || checkOnlyHasSpacr(con)
				|| !checkIsHomePhone(con)) {
			Toast.makeText(context, "请输入正确的传真号", Toast.LENGTH_SHORT).show();
			is_do = false;
		} else {
			is_do = true;
		}
		return is_do;
	}

	public static boolean CheckJob(String con, Context context) {
		boolean is_do = true;
		// checkOnlyHasSpacr is true for "", so empty input shows the Toast before the length check
		// is reached.
		if (checkOnlyHasSpacr(con) || !checkLength(con, 1, 50)) {
			Toast.makeText(context, "请输入1-50个字符的职务名称",
					Toast.LENGTH_SHORT).show();
			is_do = false;
		}
		return is_do;
	}

	public static boolean CheckCompany(String con, Context context) {
		boolean is_do = true;
		// Rejects strings of 1–80 characters that contain no Chinese character, letter, digit or
		// whitespace, for example "!!".
		if (!checkLength(con, 1, 80) || checkOnlyHasSpacr(con)
				|| checkIsAllChar(con)) {
			Toast.makeText(context, "请输入正确的企业名称", Toast.LENGTH_SHORT).show();
			is_do = false;
		}
		return is_do;
	}

	/* 网址验证 */
	public static boolean CheckCom_web(String con, Context context) {
		boolean is_do = false;
		if (checkNet(con) || checkHttpNet(con)) {
			is_do = true;
		} else {
			Toast.makeText(context, "您输入的网址格式不正确", Toast.LENGTH_SHORT).show();
			is_do = false;
		}

		return is_do;
	}

	/* 网址验证http://、https:// */
	public static boolean checkHttpNet(String url) {

		Pattern p = Pattern
				.compile("^https?://([\\w-]+\\.)+[\\w-]+([\\w-./?%#&=]*)?$");
		Matcher m = p.matcher(url);
		if (m.matches()) {
			p("ceshi:", "checkHttpNet: true");
			return true;
		} else {
			p("ceshi:", "checkHttpNet: false");
			return false;
		}

	}

	/* 公司地址验证，支持空验证 */
	@SuppressLint("NewApi")
	public static boolean CheckCom_adress(String con, Context context) {
		boolean is_do = true;
		if (con == null || con.equals("")) {
			return true;
		}
		// Empty input returns early, so the 0–1000 length bound only caps the maximum; all-symbol,
		// all-digit, all-space and checkIsNumAndChar matches are rejected.
		if (checkIsAllChar(con) || !checkLength(con, 0, 1000)
				|| isAllNumeric(con) || checkOnlyHasSpacr(con)
				|| checkIsNumAndChar(con)) {
			Toast.makeText(context, "请输入正确的地址信息", Toast.LENGTH_SHORT).show();
			is_do = false;
		}
		return is_do;
	}

	/* 传真号传真 */
	public static boolean checkfax(String phone) {
		// Optional "+86-"-style prefix, optional area code starting with 0, a 7–8 digit number and
		// an optional extension of three or more digits: "010-12345678-123" matches.
		Pattern p = Pattern
				.compile("^(([0\\+]\\d{2,3}-)?(0\\d{2,3})-)?(\\d{7,8})(-(\\d{3,}))?$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/* 价格验证 */
	public static boolean checkPrice(String price) {
		// The decimal part is required: "12.5" and "12.50" match, "12" and "12.505" don't.
		Pattern p = Pattern.compile("^[0-9]{1,8}([.][0-9]{1,2})$");
		Matcher m = p.matcher(price);
		return m.matches();
	}

	/* 是否包含汉字 */
	public static final boolean isChineseCharacter(String chineseStr) {
		char[] charArray = chineseStr.toCharArray();
		for (int i = 0; i < charArray.length; i++) {
			// Tests UTF-16 chars against the range 0x4E00–0x9FBB, so characters outside the basic
			// plane never count.
			if ((charArray[i] >= 0x4e00) && (charArray[i] <= 0x9fbb)) {
				return true;
			}
		}
		return false;
	}

	/* 不全是数字时为true */
	public static boolean checkIsAllNum(String phone) {
		// '_' and '-' become '?', and an all-digit string is erased entirely; lengths stay equal
		// only when it wasn't all digits: "123" gives false, "12a" true, and "" true.
		String tempphone = phone.replaceAll("_", "?");
		tempphone = tempphone.replaceAll("-", "?");

		tempphone = tempphone.replaceAll("^[0-9]+$", "");
		return (tempphone.length() == phone.length());
	}

	/* 是否不含字母、数字、汉字 */
	public static boolean checkIsAllChar(String phone) {
		String tempphone = phone.replaceAll("_", "?");
		tempphone = tempphone.replaceAll("-", "?");

		// Every character of the pattern is optional, so repeated matches delete each Chinese
		// character, letter, digit and whitespace; '_' and '-' were turned into '?' and survive.
		// Nothing deleted means none of those were present: "?!" and "" give true, "a!" false.
		tempphone = tempphone.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "");
		return (tempphone.length() == phone.length());

	}

	/* 是否数字和字母组合 */
	public static boolean checkIsNumAndChar(String phone) {
		String tempphone = phone.replaceAll("_", "?");
		tempphone = tempphone.replaceAll("-", "?");

		// isChar counts characters that are not Chinese, letters, digits or whitespace, and isnum
		// counts non-digits; they are equal and nonzero when every non-digit is such a symbol:
		// "12-34" gives 1 and 1, so true, while "12a" gives false.
		int isChar = tempphone.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length();
		int isnum = tempphone.replaceAll("[0-9]", "").length();
		return isnum != 0 && isChar != 0 && (isChar == isnum);
	}

	/* 第一个字符是否为字符(非数字 非字母 非汉字) */
	public static boolean IsFirstChar(String phone) {
		String tempphone = phone.replaceAll("_", "?");
		tempphone = tempphone.replaceAll("-", "?");

		// A string starting with '-' or '_' maps to '?' and returns true; an empty string makes
		// substring throw.
		String strphone = tempphone.substring(0, 1);
		return (strphone.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length() == 1);
	}

	/* 是否包含符号 */
	public static boolean checknofuhao(String phone) {
		// find() reports a listed ASCII or full-width symbol anywhere; ASCII '-' and '_' aren't
		// listed, so "Li-Ming" returns false.
		Pattern p = Pattern
				.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！~@#￥%……&*（）——+|{}【】‘；：”“’。，、？~]");
		Matcher m = p.matcher(phone);
		return m.find();

	}

	/* 整个字符串是否为单个非空白字符--[\S]表示不是空格 */
	public static boolean checkFirstIsChar(String phone) {
		// matches() must cover the whole string and substring(0) is the whole string, so only a
		// single non-whitespace character gives true: "A" yes, "AB" no.
		Pattern p = Pattern.compile("\\S");
		Matcher m = p.matcher(phone.substring(0));
		return m.matches();

	}

	/* 第一个字符是否为中文 */
	public static final boolean isFirstChineseCharacter(String chineseStr) {
		char[] charArray = chineseStr.toCharArray();

		// An empty string throws ArrayIndexOutOfBoundsException at index 0.
		if ((charArray[0] >= 0x4e00) && (charArray[0] <= 0x9fbb)) {

			return true;

		}

		return false;

	}

	/* 不能为空--不能包含空格 */
	public static boolean checkstring(String phone) {
		// Only the ASCII space counts; a tab passes.
		if (phone.equals("") || (phone.indexOf(' ') > -1)) {
			return false;
		}
		return true;
	}

	/* 看看是否只包含空格!只有空格为true */
	public static boolean checkOnlyHasSpacr(String phone) {

		// An empty string has no non-space character and returns true.
		for (int i = 0; i < phone.length(); i++) {
			if (phone.charAt(i) != ' ') {
				return false;
			}
		}
		return true;
	}

	/* 长度判断 */
	public static boolean checkLength(String str, int min, int max) {
		boolean res = true;

		// Both bounds are inclusive and length counts UTF-16 units, so "张三" has length 2.
		if (str.length() < min || str.length() > max) {
			res = false;
		}

		return res;
	}

	/* 是否只包含字母、数字、汉字 */
	public static boolean checkHasNoChar(String phone) {
		String tempphone = phone.replaceAll("_", "?");
		tempphone = tempphone.replaceAll("-", "?");

		// Because '_' and '-' become '?', they make this false: "ab 1" gives true, "a_b" false.
		return tempphone.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length() == 0;
	}

	/* 只包含字母、数字、汉字 */
	public static boolean checkOnlyHasCharAndSpace(String phone) {
		// 先去掉字母、数字、汉字

		int i = phone.replaceAll("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*", "").length();
		// 在去掉空格
		int j = phone.replaceAll(" ", "").length();
		int k = phone.length();
		// Only i decides the result; unlike checkHasNoChar, '-' and '_' aren't remapped, so the
		// pattern deletes them and "a_b" returns true.
		if (i == 0) {
			return true;
		} else {
			return false;
		}
	}

	/* 去除<br /> */
	public static String replaceBR(String filecontent) {
		if (filecontent == null) {
			return "";
		} else {
			// Only the exact text "<br />" is removed; "<br/>" and "<br>" stay.
			filecontent = filecontent.replaceAll("<br />", "");
			return filecontent;
		}

	}

	// check String
	public static boolean isNumeric(String charset) {
		// Looks only at the first character, so "1abc" is true; an empty string throws.
		if (Character.isDigit(charset.charAt(0))) {
			return true;
		}
		return false;
	}

	/* 是否全是数字 */
	public static boolean isAllNumeric(String charset) {
		// An empty string returns true.
		for (int i = 0; i < charset.length(); i++) {
			if (!Character.isDigit(charset.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/* 固定电话号验证 */
	public static boolean checkIsHomePhone(String str) {
		// Allows digits, space and - + . ( ) [ ] < > / |, so "+86 (10) 1234" passes and "1a"
		// fails.
		for (int i = 0; i < str.length(); i++) {
			// 空格只在电话验证方法中统一进行
			if (!Character.isDigit(str.charAt(i))
					&& (str.charAt(i) != '-' && str.charAt(i) != '+'
							&& str.charAt(i) != '.' && str.charAt(i) != '(' && str
								.charAt(i) != ')')
					&& str.charAt(i) != '['
					&& str.charAt(i) != ']'
					&& str.charAt(i) != '<'
					&& str.charAt(i) != '>'
					&& str.charAt(i) != '/'
					&& str.charAt(i) != '|'
					&& str.charAt(i) != ' ') {// 空格

				return false;
			}
		}
		return true;
	}

	/* 去掉空格 */
	public static String replacespace(String string) {
		// Only ASCII spaces are removed; tabs and full-width spaces stay.
		return string.replaceAll(" ", "");
	}

	/* 是否包含空格 */
	public static boolean hasSpace(String charset) {
		int index = charset.indexOf(" ");
		if (index == -1) {
			return false;
		} else {
			return true;
		}
	}

	/************************************
	 * used to picture
	 **************************************/
	/**
	 * @param filename
	 *            :要保存的路径名
	 * @param bmp
	 *            ：要保存的图片
	 */
	public static void BitmapToJpeg(String filename, Bitmap bmp) {

		// Creates the file through FileUtils when absent; an IOException there is printed and the
		// write is still attempted.
		FileUtils util = new FileUtils();
		if (!util.isFileExist(filename)) {
			try {
				util.creatSDFile(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File f = new File(filename);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			// The output is PNG whatever the file name says, and the quality value has no effect
			// on lossless PNG.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**************获取签名************************/
	/**
	 * @param 所有请求参数
	 *            :re_weibo.do?method=ask&userid=1&topicid=1&appid=15上等等，地址有?的
	 */
	public static String getsign(String http) {

		// get parameter
		String out = "";
		// get http everything
		String urls = http.substring(http.lastIndexOf("?") + 1, http.length());
		// get parameter
		String[] argsstrings = urls.split("&");
		// order
		String temp;
		// Bubble sort of whole "key=value" strings in UTF-16 order, so "a=2" comes before "ab=1"
		// because '=' sorts before 'b'.
		for (int i = 0; i < argsstrings.length; i++) {
			for (int j = 0; j < argsstrings.length - i - 1; j++) {
				if (argsstrings[j].compareTo(argsstrings[j + 1]) > 0) {
					temp = argsstrings[j];
					argsstrings[j] = argsstrings[j + 1];
					argsstrings[j + 1] = temp;
				}
			}
		}

		p(UserConfig.class, "out： " + argsstrings);

		// remain value

		for (int i = 0; i < argsstrings.length; i++) {

			// Only pairs splitting into exactly two parts contribute: "k=" and "k=a=b" are
			// skipped. For "x?method=ask&appid=15&userid=1", the sorted values give "15ask1".
			String[] tempstring = argsstrings[i].split("=");
			if (tempstring.length == 2) {
				out = out + tempstring[1];
			}

		}

		// The signing key is appended after the values and the whole string goes to md5tolower,
		// giving 32 lowercase hex characters.
		out = out + sign_sk;

		return md5tolower(out);

	}

}
