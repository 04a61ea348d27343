/*
 * Exposes every server call the app makes as a method that runs on an AsyncTask and reports back
 * through the caller's Handler. Most calls first run loginsyn() to refresh the token if it is
 * stale. They then build a query string on UserConfig.realIP, append a sign over that string, and
 * download the JSON reply. Some calls parse the reply into caller-owned lists or into the local
 * database through JsonUtils and MomeryModel. Each call ends by filling the task's Message with a
 * Bundle whose methodName, status and msg keys let one shared Handler tell the replies apart. The
 * instance is a singleton, and the static context is swapped on every getInstance call, so
 * dialogs, broadcasts and database access follow the most recent caller.
 */
package model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;

import cn.qy.ant.liao.GifView;
import cn.qy.xxt.MainActivityModel;
import cn.qy.xxt.R;

import config.UserConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tools.HttpDownloader;
import tools.JsonUtils;
import tools.SaveData_withPreferences;

import vo.Children;
import vo.Contacts;
import vo.LoginUser;
import vo.NoticeType;
import vo.NotifyDetail;
import vo.NotifyforSent;
import vo.ReceiveNoticetype;
import vo.User;
import vo.Yuandi;
import vo.group;

/**
 * 接口类 是平台一切操作的入口
 * 接口方法存在的常量是为了供收到handler的返回类来判断用的。
 *
 */
public class ConnectionModel {

	public HttpDownloader httpDownloader = new HttpDownloader();
	/**
	 * Built once from the context passed to the first getInstance call; it parses server JSON into
	 * the caller's lists and, for several calls, into locally stored rows that are read back right
	 * afterwards.
	 */
	private JsonUtils jsonutils;

	/**
	 * Replaced on every getInstance call and read from background threads, so the loading dialog,
	 * broadcasts and MomeryModel lookups always use the last context handed in, not the one that
	 * started the task.
	 */
	public static Context mContext;
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static ConnectionModel connectionmodel = null;

	/**
	 * Holds notify_lastupdatetime, the wall-clock milliseconds of the last successful notice
	 * download, which ishasNewNotice later sends to the server in seconds.
	 */
	SaveData_withPreferences saveData_withPreferences;
	/**
	 * Only the methods that assign their task here can be stopped by cancle(); tasks started with
	 * a bare new asy(...).execute() are never stored.
	 */
	private AsyncTask<String, String, String> yibu;

	/**
	 * Bundle key that every reply carries, so a Handler serving several calls can switch on the
	 * method name before reading the other keys.
	 */
	public static final String METHODNAME = "methodName";

	// 根据状态，判断接口是否完成
	public static final String STATUS = "status";
	// 返回的错误信息，错误会展示在msg上，通过msg来通知前端
	public static final String MSG = "msg";
	// 返回的当前获取数量
	public static final String COUNT = "count";

	// 页码
	public static final String PAGE = "page";

	// 总页数
	public static final String PAGECOUNT = "pagecount";

	/**
	 * Used as the msg value whenever a reply is null, empty, the literal "false", or JSON that
	 * lacks status or msg.
	 */
	public static final String ERROR_INFO = "当前网络不可用";
	/**
	 * The login replies use this text instead of ERROR_INFO for the same failure cases.
	 */
	public static final String ERROR_INFO_LOGIN = "当前网络不存在,请稍后重试";

	public static final String ERROR_SUCCESS = "获取成功";

	// 使用返回的resutl 错误信息来传递。
	public static final String ERROR = "msg";
	// 使用返回的resutl 信息来传递。
	public static final String RESULT = "result";
	// 错误信息中返回的状态
	// true—— 处理有错误，false——处理正常
	public static boolean ERROR_BOOL = false;
	// 真正显示的结果
	public static String ERROR_RESULT = ERROR_INFO;

	/**
	 * The first call fixes the context used by jsonutils and the preferences wrapper, while every
	 * call, including the first, overwrites mContext. For example, calling it from activity A and
	 * then from activity B makes later dialogs appear over B while the parser still holds A.
	 */
	public static ConnectionModel getInstance(Context context) {
		if (connectionmodel == null) {
			connectionmodel = new ConnectionModel(context);
		}
		mContext = context;
		return connectionmodel;
	}

	/**
	 * Returns the shared static context, which is the last one set by getInstance or setmContext.
	 */
	public Context getmContext() {
		return mContext;
	}

	/**
	 * Writes the static field, so it changes the context for every caller of the singleton, not
	 * just this one.
	 */
	public void setmContext(Activity mContext) {
		ConnectionModel.mContext = mContext;
	}

	/**
	 * Used only by newnotice, whose parameters are sent as a POST body through postSync.
	 */
	private FinalHttp finalHttp;

	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private ConnectionModel(Context context) {
		jsonutils = new JsonUtils(context);
		saveData_withPreferences = new SaveData_withPreferences(context);
		finalHttp = new FinalHttp();
	}

	/**
	 * 上传头像
	 * 
	 * @param uploadFile
	 * @param hasdialog
	 */
	@SuppressWarnings({ "resource", "deprecation" })
	public void upLoadImage(final String uploadFile, boolean hasdialog,
			Handler handler) {
		// Sends the file as a multipart POST with the action, tokenkey and filedata parts. It does
		// not call loginsyn, so the token in UserConfig.tokenValue is sent as it stands.
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				// A new client is made for each upload and its connection manager is shut down on
				// both paths below, so no connections outlive the task.
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.getParams().setParameter(
						CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

				HttpPost httppost = new HttpPost(UserConfig.upLoadImageUrl);
				UserConfig.p(this, UserConfig.upLoadImageUrl);
				UserConfig.p(this, "res:" + uploadFile);
				File file = new File(uploadFile);
				MultipartEntity mpEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE); // 文件传输
				ContentBody cbFile = new FileBody(file);
				// If building the part fails, the variable keeps null and the part is added as
				// null.
				ContentBody token = null;
				try {
					token = new StringBody(UserConfig.tokenValue);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				ContentBody action = null;
				try {
					action = new StringBody("uploadimage");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				mpEntity.addPart("action", action);
				mpEntity.addPart("tokenkey", token);
				mpEntity.addPart("filedata", cbFile);

				httppost.setEntity(mpEntity);
				HttpResponse response = null;
				String strResult = null;
				try {
					// Any ClientProtocolException or IOException is printed and leaves response
					// null, which selects the failure branch below.
					response = httpclient.execute(httppost);
					strResult = EntityUtils.toString(response.getEntity());// 从组装中获取字符串
					UserConfig.p(this, "strResult: " + strResult);// 打印json格式代码
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A missing response is reported by passing the literal "false", which
				// makemessage_hasstatuesanderror turns into status "0" with ERROR_INFO.
				if (response == null) {
					httpclient.getConnectionManager().shutdown();
					makemessage_hasstatuesanderror("upLoadImage", "false");
				} else {// 生成返回数据
					response.getEntity();
					httpclient.getConnectionManager().shutdown();
					UserConfig.p(this, "res： " + strResult);
					// On success the server's msg field is treated as the uploaded image's URL and
					// placed under the imageUrl key.
					makemessage_hasUploadImageUrl("upLoadImage", strResult);
				}
				return "";
			}
		}.execute();
	}

	/**
	 * 在没有登录的情况下找回密码,获取验证码
	 */
	public void getYzNoLogin(boolean hasdialog, Handler handler,
			final String phone) {
		// Step one of password recovery without a session: it sends forgetpwd with flag=1 and the
		// phone number, and passes the server's code back to the caller. The Message is built
		// inline instead of through a helper, so it carries an extra code key.
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				String status;
				String msg;
				String code;
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=forgetpwd")
						.append("&flag=").append("1").append("&mobile=")
						.append(phone);
				UserConfig.p(this, urlStr.toString());
				// getsign receives the URL exactly as built so far, so every parameter has to be
				// appended before this line or it is left out of the signed text.
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				JSONObject jsb = null;
				try {
					// If parsing or either field fails, status becomes "0". The code is then never
					// read, so jsb being null after a parse failure is never touched.
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
				// The code key is null unless status is "1"; when status is "1" but the field is
				// missing it becomes an empty string.
				code = null;
				if (status.equals("1")) {
					try {
						code = jsb.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
						code = "";
					}
				}
				message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(METHODNAME, "getYzNoLogin");
				bundle.putString(STATUS, status);
				bundle.putString(MSG, msg);
				bundle.putString("code", code);
				message.setData(bundle);
				return "";
			}
		}.execute("");
	}

	/**
	 * 在没有登录的情况下找回密码，对验证码进行校验
	 */
	public void checkYzCode(boolean hasdialog, Handler handler,
			final String phone, final String code) {
		// Step two of recovery: it sends forgetpwd with flag=2, the phone and the typed code. The
		// reply's key value is returned for use by resetPwd.
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				String status;
				String msg;
				String key;
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=forgetpwd")
						.append("&flag=").append("2").append("&mobile=")
						.append(phone).append("&code=").append(code);
				UserConfig.p(this, urlStr.toString());
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				// All three fields are read in one try, so a reply missing only key still falls
				// back to status "0", ERROR_INFO and an empty key.
				try {
					JSONObject jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
					key = jsb.getString("key");
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
					key = "";
				}
				message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(METHODNAME, "checkYzCode");
				bundle.putString(STATUS, status);
				bundle.putString(MSG, msg);
				bundle.putString("key", key);
				message.setData(bundle);
				return "";
			}
		}.execute("");
	}

	/**
	 * 重置密码
	 * 
	 * @param hasdialog
	 * @param handler
	 * @param pwd
	 * @param key
	 * @param phone
	 */
	public void resetPwd(boolean hasdialog, Handler handler, final String pwd,
			final String key, final String phone) {
		// Final recovery step: it sends the key from checkYzCode together with the new password
		// and reports only status and msg.
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				String status;
				String msg;
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=forgetpwd")
						.append("&flag=").append("2").append("&mobile=")
						.append(phone).append("&key=").append(key)
						.append("&password=").append(pwd);
				// The password is appended to the URL as given, without encoding or hashing.
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					JSONObject jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
				message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(METHODNAME, "resetPwd");
				bundle.putString(STATUS, status);
				bundle.putString(MSG, msg);
				message.setData(bundle);
				return "";
			}
		}.execute("");
	}

	/**
	 * 发送邮件填写，如果没有tokenvalue 需要重新登录。
	 * 
	 * @param hasdialog
	 * @param handler
	 * @param loginUser
	 * @param email
	 */
	public void resetEmail(boolean hasdialog, Handler handler,
			final LoginUser loginUser, final String email) {
		// Binds an email to the logged-in account. loginsyn runs first, so the tokenkey appended
		// below is the refreshed one when the stored token has expired.
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				String status;
				String msg;

				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=sendemail")
						.append("&idtype=").append(loginUser.getIdtype())
						.append("&email=");
				try {
					// Encoded because an address can contain characters such as '+' or '@' that
					// would otherwise change the meaning of the query string.
					urlStr.append(URLEncoder.encode(email, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					JSONObject jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
				message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(METHODNAME, "resetEmail");
				bundle.putString(STATUS, status);
				bundle.putString(MSG, msg);
				message.setData(bundle);
				return "";
			}
		}.execute("");
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param hasdialog
	 * @param handler
	 * @param loginUser
	 *            , mobile
	 */
	public void resetPhone(boolean hasdialog, Handler handler,
			final LoginUser loginUser, final String mobile) {
		// Asks the server to send a verification code to the new mobile number. The code key is
		// filled only when status is "1", exactly as in getYzNoLogin.
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				String status;
				String msg;
				String code;
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=getyz")
						.append("&idtype=").append(loginUser.getIdtype())
						.append("&mobile=").append(mobile);
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				JSONObject jsb = null;
				try {
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
				code = null;
				if (status.equals("1")) {
					try {
						code = jsb.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
						code = "";
					}
				}
				message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(METHODNAME, "resetPhone");
				bundle.putString(STATUS, status);
				bundle.putString(MSG, msg);
				bundle.putString("code", code);
				message.setData(bundle);
				return "";
			}
		}.execute("");
	}

	/**
	 * 通过验证码提交手机号
	 * 
	 * @param hasdialog
	 * @param handler
	 * @param loginUser
	 * @param mobile
	 * @param code
	 *            the code typed in, which the server checks
	 */
	public void resetPhoneSubmit(boolean hasdialog, Handler handler,
			final LoginUser loginUser, final String mobile, final String code) {
		// Submits the new mobile number with the code the user typed in, and returns only status
		// and msg.
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				String status;
				String msg;
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=updateinfo")
						.append("&mobile=").append(mobile).append("&code=").append(code);
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					JSONObject jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
				message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString(METHODNAME, "resetPhoneSubmit");
				bundle.putString(STATUS, status);
				bundle.putString(MSG, msg);
				message.setData(bundle);
				return "";
			}
		}.execute("");
	}

	/**
	 * Fills modelList with notice categories on the background thread. With fromDbOnly set it
	 * reads only the local table. Otherwise it downloads, lets JsonUtils store the reply, and then
	 * reads the same table, so a failed download still shows the cached categories. Both paths
	 * report status "1"; success or failure is signalled only through ERROR_BOOL.
	 */
	public void getNoticeType(String subscribeClassName, boolean hasdialog,
			Handler handler, final LoginUser loginUser,
			final ArrayList<ReceiveNoticetype> modelList, final boolean fromDbOnly) {
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				// The caller's list is emptied on the worker thread, so the UI must not render it
				// while the task runs.
				modelList.clear();
				if (fromDbOnly) {
					getNotifyTypeFromDB(modelList, loginUser);
					makemessage_getNoticeTypeDBType("getNotifyTypeFromDB");
				} else {
					loginsyn();
					StringBuilder urlStr = new StringBuilder();
					urlStr.append(UserConfig.realIP).append("action=newsnotice")
							.append("&idtype=").append(loginUser.getIdtype());
					urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
					urlStr.append("&sign="
							+ UserConfig.getsign(urlStr.toString()));
					UserConfig.p(this, urlStr.toString());
					String jsonString = HttpDownloader.download(urlStr
							.toString());
					UserConfig.p(this, jsonString);
					// Only a reply other than the literal "false" moves notify_lastupdatetime
					// forward, so a failed fetch leaves the previous check time in place.
					if (!jsonString.equals("false")) {
						saveData_withPreferences.saveDatas_long(
								"notify_lastupdatetime",
								System.currentTimeMillis());
						ERROR_BOOL = false;
					} else {
						ERROR_BOOL = true;
					}
					// The reply is parsed even when it is "false", and the DB read that follows
					// always runs, so cached rows still reach the caller.
					jsonutils.parsejson_getNoticeType(jsonString, mContext,
							loginUser.getUid(), loginUser);
					getNotifyTypeFromDB(modelList, loginUser);
					makemessage_getNoticeTypeDBType("getNotifyTypeFromDB");
				}
				return "";
			}
		}.execute("");
	}

	/**
	 * Asks the server whether notices newer than the last successful fetch exist. If the reply is
	 * not valid JSON, no message is built, so the Handler receives nothing.
	 */
	public void ishasNewNotice(String subscribeClassName, boolean hasdialog,
			Handler handler, final LoginUser loginUser) {
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				String jsonString;
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=newstag")
						.append("&idtype=").append(loginUser.getIdtype());
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				// Stored time is in milliseconds but the server takes seconds, so it is divided by
				// 1000; for example 123456789 becomes 123456.
				urlStr.append("&tagtime=").append(
						saveData_withPreferences.getData_long(
								"notify_lastupdatetime") / 1000);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					JSONObject jsb = new JSONObject(jsonString);
					String status = jsb.getString(STATUS);
					makemessage_hasstatues("ishasNewNotice", status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return "";
			}
		}.execute("");
	}

	/**
	 * Loads this user's categories, newest first, keeping only those whose name appears on some
	 * row with hasDelete other than '0'. Rows that share a name are folded into one entry whose
	 * notifysid lists all their type ids. It then broadcasts CN.QY.XXT.NEW_NOTIFY with yn_notify
	 * set to "1" or "0" so the main screen can show or clear its marker. When the query returns
	 * nothing, neither the list nor the marker is touched.
	 */
	private void getNotifyTypeFromDB(ArrayList<ReceiveNoticetype> modelList,
			LoginUser loginUser) {
		ArrayList<ReceiveNoticetype> tempList = null;
		boolean show_red;
		show_red = false;
		// Every user value is passed through escapeSql because it sits inside single quotes in a
		// hand-built WHERE clause.
		tempList = (ArrayList<ReceiveNoticetype>) MomeryModel
				.getinstance(mContext)
				.getEntityListByWhere(
						ReceiveNoticetype.class,
						"userId = '"
								+ escapeSql(loginUser.getUid())
								+ "' and idtype = '"
								+ escapeSql(loginUser.getIdtype())
								+ "' and  "
								+ "vo_ReceiveNoticetype"
								+ ".["
								+ "noticetypeName"
								+ "] in (select noticetypeName from "
								+ "vo_ReceiveNoticetype"
								+ " where hasDelete<>'0' and userId = '"
								+ escapeSql(loginUser.getUid())
								+ "'"
								+ "  and idtype = '"
								+ escapeSql(loginUser.getIdtype())
								+ "') ", "newNoticMStime desc");
		if (tempList != null && tempList.size() != 0) {
			modelList.clear();
			int i = 0;
			boolean haschange;
			// 对于在DB中查出组合时间最靠前的菜单，不在做改变
			for (i = 0; i < tempList.size(); i++) {
				ReceiveNoticetype tempList_tempvo = tempList.get(i);
				// notifysid starts as the row's own type id, so a name with a single row carries
				// just that id.
				tempList_tempvo
						.setNotifysid(tempList_tempvo.getNoticetypeId());
				tempList_tempvo.toString();
				haschange = false;
				if (modelList.size() != 0) {
					for (int j = 0; j < modelList.size(); j++) {
						ReceiveNoticetype modelList_tempvo = modelList.get(j);
						if (modelList_tempvo.getNoticetypeName().equals(
								tempList_tempvo.getNoticetypeName())) {
							// 同名的菜单合并其通知类型id
							haschange = true;
							String oldid;
							String newid;
							if (Long.parseLong(modelList_tempvo
									.getNewNoticMStime()) > Long
									.parseLong(tempList_tempvo
											.getNewNoticMStime())) {
								oldid = modelList_tempvo.getNotifysid();
								newid = tempList_tempvo.getNotifysid();
								if (!idisexit(oldid, newid)) {
									modelList_tempvo
											.setNotifysid(oldid + "," + newid);
								}
							} else {
								oldid = modelList_tempvo.getNotifysid();
								newid = tempList_tempvo.getNotifysid();
								if (!idisexit(oldid, newid)) {
									// Reached when the list entry is not newer, for example with
									// equal times. The list slot and the local variable both
									// switch to the incoming row, and that row receives the joined
									// ids.
									modelList.set(j, modelList_tempvo = tempList_tempvo);
									modelList_tempvo
											.setNotifysid(oldid + "," + newid);
								}
							}
						}
					}
					// A row whose name matched nothing already in the list becomes a new entry.
					if (!haschange) {
						modelList.add(tempList.get(i));
					}
				} else {
					modelList.add(tempList.get(i));
				}
			}

			// 如果有未读的通知，广播通知显示未读标记
			for (i = 0; i < modelList.size(); i++) {
				if (modelList.get(i).getHasRead().equals("1")) {
					// 如果有未读的信息，能走一次就行了，能走走广播
					Intent intent = new Intent();
					intent.setAction("CN.QY.XXT.NEW_NOTIFY");
					MainActivityModel.getInstance(mContext).setYn_notify("1");
					mContext.sendBroadcast(intent);
					return;
				}
			}
			// show_red is never set to true, so this branch runs whenever the loop above finds no
			// match, which clears the marker.
			if (!show_red) {
				Intent intent = new Intent();
				intent.setAction("CN.QY.XXT.NEW_NOTIFY");
				MainActivityModel.getInstance(mContext).setYn_notify("0");
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Doubles single quotes so a value cannot close the SQL literal it is placed in, for example
	 * a'b becomes a''b. String.valueOf turns a null argument into the text null rather than
	 * throwing.
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Looks for ",newid" inside oldid, so only ids that follow a comma are found. For example,
	 * "3,5" with "5" gives true, while "35" with "5" gives false.
	 */
	public boolean idisexit(String oldid, String newid) {
		if (oldid.indexOf("," + newid) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * cancel(true) interrupts the task, and AsyncTask then skips onPostExecute, so neither the
	 * loading dialog is dismissed nor the Message is sent for that call.
	 */
	public void cancle() {
		yibu.cancel(true);
	}

	/**
	 * Fills modelList with up to ten notices for the given type ids. With mastGetDbdate set it
	 * reads only the local table; otherwise it downloads and stores first through
	 * getNoticeDetailsyc. Both paths report status "1", with ERROR_BOOL carrying the network
	 * outcome.
	 */
	public void getNoticeDetail(String subscribeClassName, boolean hasdialog,
			Handler handler, final LoginUser loginUser,
			final String noticetypeId,
			final ArrayList<NotifyDetail> modelList, final String posttime,
			final String page, final boolean mastGetDbdate, final int count,
			final int canadddelete) {
		yibu = new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				modelList.clear();
				if (mastGetDbdate) {
					UserConfig.p(this, "强制拿数据库中数据");
					getNotifyFromDB(posttime, noticetypeId, modelList,
							loginUser.getUid(), count, loginUser, canadddelete);
					makemessage_getNoticeDBType("getNoticeDBType");
				} else {
					getNoticeDetailsyc(handler, loginUser, noticetypeId,
							modelList, posttime, page, mastGetDbdate, count,
							canadddelete);
					makemessage_getNoticeDBType("getNoticeDBType");
				}
				return "";
			}
		}.execute("");
	}

	/**
	 * Runs synchronously on the calling thread, so it may only be called from a background thread
	 * such as doInBackground. It returns the oldest time that the parser reports for the
	 * downloaded notices.
	 */
	public long getNoticeDetailsyc(Handler handler,
			final LoginUser loginUser, final String noticetypeId,
			final ArrayList<NotifyDetail> modelList, final String posttime,
			final String page, final boolean mastGetDbdate, final int count,
			final int canadddelete) {
		String php_posttime = "";
		// posttime is in milliseconds while the server expects seconds, for example "1500" becomes
		// "1". An empty posttime sends an empty value, which is the path used when no cursor
		// exists.
		if (!posttime.equals(""))
			php_posttime = ((Long.parseLong(posttime)) / 1000) + "";
		loginsyn();
		StringBuilder urlStr = new StringBuilder();
		urlStr.append(UserConfig.realIP).append("action=getnotice")
				.append("&typeid=").append(noticetypeId).append("&idtype=")
				.append(loginUser.getIdtype()).append("&posttime=")
				.append(php_posttime).append("&page=").append(page);
		urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
		urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
		UserConfig.p(this, urlStr.toString());
		String jsonString = HttpDownloader.download(urlStr.toString());
		UserConfig.p(this, jsonString);
		// As in getNoticeType, only a reply other than "false" records the fetch time and clears
		// ERROR_BOOL; the local read below runs either way.
		if (!jsonString.equals("false")) {
			saveData_withPreferences.saveDatas_long(
					"notify_lastupdatetime",
					System.currentTimeMillis());
			ERROR_BOOL = false;
		} else {
			ERROR_BOOL = true;
		}
		long oldesttime = jsonutils.parsejson_getNoticeDetail(jsonString,
				loginUser.getUid(), loginUser);
		getNotifyFromDB(posttime, noticetypeId, modelList, loginUser.getUid(),
				count, loginUser, canadddelete);
		return oldesttime;
	}

	/**
	 * Reads the last ten matching notices in ascending MStime order. With a posttime it reads only
	 * rows older than that time, which lets the caller page backwards. Rows whose hasDelete equals
	 * canadddelete are left out.
	 */
	private void getNotifyFromDB(String posttime, String noticetypeid,
			ArrayList<NotifyDetail> modelList, String uid, int count,
			LoginUser loginUser, int canadddelete) {

		ArrayList<NotifyDetail> tempList = null;
		// Turns "3,5" into the fragment 3' or noticetypeid = '5, so that once wrapped in
		// noticetypeid = '...' it reads noticetypeid = '3' or noticetypeid = '5'. The surrounding
		// parentheses keep the user and idtype conditions applied to both ids.
		String[] noticetypeids = noticetypeid.split(",");
		String noticetypeid2 = escapeSql(noticetypeids[0]);
		for (int i = 1; i < noticetypeids.length; i++) {
			noticetypeid2 = noticetypeid2 + "'" + " or "
					+ "noticetypeid" + " = '" + escapeSql(noticetypeids[i]);
		}
		if (posttime != null && !posttime.equals("")) {
			String sql = "select count(*) from vo_NotifyDetail WHERE (noticetypeid"
					+ " = '" + noticetypeid2 + "') and userId='" + escapeSql(uid) + "'"
					+ " and hasDelete<>'" + canadddelete + "' and idtype = '"
					+ escapeSql(loginUser.getIdtype()) + "'" + " and "
					+ "MStime" + " <'" + escapeSql(posttime) + "'";
			// The count is taken first so that the query below can skip to the last ten rows.
			int total = MomeryModel.getinstance(mContext).getDb()
					.findDbModelBySQL(sql).getInt("count(*)");

			tempList = (ArrayList<NotifyDetail>) MomeryModel
					.getinstance(mContext)
					.getDb()
					.findAllByWhere(
							NotifyDetail.class,
							"MStime" + " <'" + escapeSql(posttime) + "' and ("
									+ "noticetypeid" + " = '"
									+ noticetypeid2 + "') and userId='" + escapeSql(uid)
									+ "'" + " and hasDelete<>'" + canadddelete
									+ "' and idtype = '" + escapeSql(loginUser.getIdtype())
									+ "'",
							"MStime" + " limit +" + (total - 10)
									+ ",10");
		} else {
			String sql = "select count(*) from vo_NotifyDetail WHERE (noticetypeid"
					+ " = '" + noticetypeid2 + "') and userId='" + escapeSql(uid) + "'"
					+ " and hasDelete<>'" + canadddelete + "' and idtype = '"
					+ escapeSql(loginUser.getIdtype()) + "'";
			int total = MomeryModel.getinstance(mContext).getDb()
					.findDbModelBySQL(sql).getInt("count(*)");
			tempList = (ArrayList<NotifyDetail>) MomeryModel
					.getinstance(mContext)
					.getDb()
					.findAllByWhere(
							NotifyDetail.class,
							"(" + "noticetypeid" + " = '"
									+ noticetypeid2 + "') and userId='" + escapeSql(uid)
									+ "'" + " and hasDelete<>'" + canadddelete
									+ "' and idtype = '" + escapeSql(loginUser.getIdtype())
									+ "'",
							"MStime" + " limit +" + (total - 10)
									+ ",10");
		}
		// modelList is replaced only when rows came back; otherwise it stays as the caller left
		// it, which after getNoticeDetail's clear() means empty.
		if (tempList != null && tempList.size() > 0) {
			modelList.clear();
			modelList.addAll(tempList);
			int i = 0;
			for (i = 0; i < modelList.size(); i++) {
				NotifyDetail notifyDetail = modelList.get(i);
				// Each shown row whose hasDelete is '0' is flipped to '1', so a later call with
				// canadddelete 1 no longer returns it.
				if (notifyDetail.getHasDelete().equals("0")) {
					MomeryModel
							.getinstance(mContext)
							.getDb()
							.findDbModelBySQL(
									"update vo_NotifyDetail set hasdelete = '1'"
											+ " where noticeid = '"
											+ escapeSql(notifyDetail.getNoticeid()) + "'");
				}
			}
		} else {
			UserConfig.p(this, "数据库中没有数据，弹出");
		}
	}

	/**********************************************************************************
	 * getpasswdbyNet(修改密码) 联网 oldpass： 老密码 newpass： 新密码,
	 * handler: handler
	 ***********************************************************************************/
	public void getpasswdbyNet(String subscribeClassName, final String oldpass,
			final String newpass, Handler handler, final LoginUser loginUser) {
		UserConfig.p(this, "正在执行");
		new asy(handler, true) {
			@Override
			protected String doInBackground(String... params) {

				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=changepwd")
						.append("&old_pwd=")
						.append(UserConfig.md5tolower(oldpass))
						.append("&new_pwd=")
						.append(UserConfig.md5tolower(newpass))
						.append("&idtype=").append(loginUser.getIdtype());
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_getpasswdbyNet("getpasswdbyNet", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * getphoneyzKey(获取手机验证码) 联网 handler: handler, mobile: mobile
	 ***********************************************************************************/
	public void getphoneyzKey(final String mobile, Handler handler) {
		UserConfig.p(this, "正在执行");
		new asy(handler, true) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=getyz")
						.append("&mobile=").append(mobile);
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_hasstatuesanderror("getphoneyzKey", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * sendemail(设置邮箱接口，包括了重设邮箱) 联网 handler: handler, mail: mail
	 ***********************************************************************************/
	public void sendemail(final String mail, Handler handler) {
		UserConfig.p(this, "正在执行");
		new asy(handler, true) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=sendemail")
						.append("&email=");
				try {
					urlStr.append(URLEncoder.encode(mail, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				UserConfig.p(this, urlStr.toString());
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_hasstatuesanderror("sendemail", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 获取联系人信息 联网 list: list, handler: handler
	 ***********************************************************************************/
	public void getcontact(final LoginUser loginUser, Handler handler,
			final ArrayList<Contacts> list, final boolean updatebynet,
			boolean hasdialog) {
		UserConfig.p(this, "正在执行");
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				list.clear();
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=getcontact")
						.append("&idtype=").append(loginUser.getIdtype());
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				UserConfig.p(this, urlStr.toString());
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				// ERROR_BOOL records only whether the raw reply was the literal "false"; a reply
				// that fails to parse still leaves it false.
				if (jsonString.equals("false")) {
					ERROR_BOOL = true;
				} else {
					ERROR_BOOL = false;
				}
				try {
					jsonutils.parsejsonTocontact(jsonString, list, loginUser);
				} catch (JSONException e) {
					UserConfig.p(this, "e： " + e.toString());
					e.printStackTrace();
				}
				if (list.size() == 0) {
					list.addAll(MomeryModel
							.getinstance(mContext)
							.getDb()
							.findAllByWhere(
									Contacts.class,
									"uid= '" + escapeSql(loginUser.getUid())
											+ "' and idtype= '"
											+ escapeSql(loginUser.getIdtype()) + "'"));
					if (list.size() != 0) {
						makemessage_hasstatues("getcontact", "1");
						return "";
					}
				}
				makemessage_hasstatuesanderror("getcontact", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 发通知 联网
	 ***********************************************************************************/
	public void newnotice(final String idtype, Handler handler,
			final NotifyforSent notifyforSent) {
		UserConfig.p(this, "正在执行");
		new asy(handler, true) {

			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("action", "newnotice");
				ajaxParams.put("idtype", idtype);
				ajaxParams.put("tokenkey", UserConfig.tokenValue);
				ajaxParams.put("content", notifyforSent.getContent());
				ajaxParams.put("userids", notifyforSent.getUserids());
				ajaxParams.put("title", notifyforSent.getTitle());
				ajaxParams.put("noticetype", notifyforSent.getNoticetype());
				ajaxParams.put("classid", notifyforSent.getClassids());

				// This string is only logged; the sign actually sent is computed from
				// ajaxParams.getParamString() on the next statement.
				String signstring = "?action=newnotice" + "&idtype=" + idtype
						+ "&tokenkey=" + UserConfig.tokenValue + "&content="
						+ notifyforSent.getContent() + "&userids="
						+ notifyforSent.getUserids() + "&title="
						+ notifyforSent.getTitle() + "&noticetype="
						+ notifyforSent.getNoticetype() + "&classid="
						+ notifyforSent.getClassids();
				UserConfig.p(this, signstring);
				// sign is put last so the parameter string it is computed from does not include
				// itself.
				ajaxParams.put("sign",
						UserConfig.getsign(ajaxParams.getParamString()));
				// POST:POST方式
				String jsonstring = (String) finalHttp.postSync(
						UserConfig.realIP, ajaxParams);
				UserConfig.p(this, jsonstring);
				makemessage_hasstatuesanderror("newnotice", jsonstring);
				return "";
			}

		}.execute();
	}

	/**********************************************************************************
	 * 获取用户信息 联网 updatebynet: 是否强制联网获取, handler: handler
	 ***********************************************************************************/
	public void getuserinfo(final String idtype, Handler handler,
			final LoginUser loginUser, boolean hasdialog, final boolean updatebynet) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {

				if (!updatebynet) {
					// 从本地查
					ArrayList<User> list = (ArrayList<User>) MomeryModel
							.getinstance(mContext)
							.getDb()
							.findAllByWhere(
									User.class,
									"uid = '" + escapeSql(loginUser.getUid())
											+ "' and idtype= '"
											+ escapeSql(loginUser.getIdtype()) + "'");
					if (list.size() != 0
							&& list.get(0).getName() != null
							&& !list.get(0).getName().equals(""))
						makemessage_hasstatues("getuserinfo", "1");
					else {
						loginsyn();
						StringBuilder urlStr = new StringBuilder();
						urlStr.append(UserConfig.realIP)
								.append("action=userinfo").append("&idtype=")
								.append(idtype);
						urlStr.append("&tokenkey=")
								.append(UserConfig.tokenValue);
						urlStr.append("&sign="
								+ UserConfig.getsign(urlStr.toString()));
						UserConfig.p(this, urlStr.toString());
						String jsonString = HttpDownloader.download(urlStr
								.toString());
						UserConfig.p(this, jsonString);
						try {
							jsonutils.parsejsonToUser(jsonString, mContext,
									loginUser);
						} catch (JSONException e) {
							UserConfig.p(this, "e： " + e.toString());
							e.printStackTrace();
						}
						makemessage_hasstatuesanderror("getuserinfo",
								jsonString);
					}
					return "";
				} else {
					loginsyn();
					StringBuilder urlStr = new StringBuilder();
					urlStr.append(UserConfig.realIP).append("action=userinfo")
							.append("&idtype=").append(idtype);
					urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
					urlStr.append("&sign="
							+ UserConfig.getsign(urlStr.toString()));
					UserConfig.p(this, urlStr.toString());
					String jsonString = HttpDownloader.download(urlStr
							.toString());
					UserConfig.p(this, jsonString);
					try {
						jsonutils.parsejsonToUser(jsonString, mContext,
								loginUser);
					} catch (JSONException e) {
						UserConfig.p(this, "e： " + e.toString());

						e.printStackTrace();
					}
					makemessage_hasstatuesanderror("getuserinfo", jsonString);
					return "";
				}
			}
		}.execute();
	}

	/**********************************************************************************
	 * 获取圆底信息 联网 list：圆底列表 handler: handler
	 * isMyself: "1":自己发的，0：所有同学的圆底
	 ***********************************************************************************/
	public void getYuandiList(final String idtype, Handler handler,
			final LoginUser loginUser, boolean hasdialog,
			final boolean updatebynet, final ArrayList<Yuandi> list,
			final String isMyself, final String stampid) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=getmessage")
						.append("&idtype=").append(idtype).append("&stampid=")
						.append(stampid);
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				if (isMyself.equals("1")) {
					urlStr.append("&self=").append(isMyself);
				}
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					jsonutils.parsejsonToYuandi(jsonString, mContext, list,
							stampid, isMyself, loginUser);
				} catch (Exception e) {
					System.out.println("e: " + e.toString());
					e.printStackTrace();
				}
				// Uses the overload that also reads page and pagecount, defaulting to "1" and "0"
				// when the reply cannot be parsed.
				makemessage_hasstatues("getYuandiList", "1", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 发圆底 联网 content: content， imgList: 图片列表
	 ***********************************************************************************/
	public void newmessage(Handler handler, final String content,
			final LoginUser loginUser, boolean hasdialog,
			final ArrayList<String> imgList) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				String pic = "";
				for (int i = 0; i < imgList.size(); i++) {
					if (i == 0) {
						pic = imgList.get(i);
					} else {
						pic = pic + "," + imgList.get(i);
					}
				}
				UserConfig.p(this, "pic==========" + pic);
				StringBuilder urlStr = new StringBuilder();

				urlStr.append(UserConfig.realIP).append("action=newmessage")
						.append("&idtype=").append(loginUser.getIdtype())
						.append("&tokenkey=").append(UserConfig.tokenValue)
						.append("&content=");
				String s = "";
				try {
					s = URLEncoder.encode(content, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlStr.append(s);
				urlStr.append("&pic=");
				try {
					// Encoding turns those commas into %2C, so they stay inside the pic value
					// instead of being read as separate parameters.
					urlStr.append(URLEncoder.encode(pic, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				UserConfig.p(this, urlStr.toString());
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_getmessage("newmessage", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 删除自己的某条留言 联网 messageid: messageid
	 ***********************************************************************************/
	public void deletemessage(Handler handler, final String messageid,
			final LoginUser loginUser, boolean hasdialog) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=deletemessage")
						.append("&idtype=").append(loginUser.getIdtype())
						.append("&tokenkey=").append(UserConfig.tokenValue)
						.append("&messageid=").append(messageid);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_getmessage_withmessage_id("deletemessage",
						jsonString, messageid);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 圆底 加留言 联网
	 ***********************************************************************************/
	public void addYuandiMessage(final String idtype, Handler handler,
			final LoginUser loginUser, boolean hasdialog,
			final boolean updatebynet, final String content, final String pic) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();

				urlStr.append(UserConfig.realIP).append("action=newmessage")
						.append("&idtype=").append(idtype).append("&tokenkey=")
						.append(UserConfig.tokenValue).append("&content=");
				try {
					urlStr.append(URLEncoder.encode(content, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlStr.append("&pic=");
				try {
					urlStr.append(URLEncoder.encode(pic, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_hasstatuesanderror("addYuandiMessage", jsonString);

				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 圆底 点赞 联网
	 ***********************************************************************************/
	public void addYuandiZan(final String idtype, Handler handler,
			final LoginUser loginUser, boolean hasdialog,
			final boolean updatebynet, final String messageid,
			final String actiontype) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=actionthumb")
						.append("&idtype=").append(idtype).append("&tokenkey=")
						.append(UserConfig.tokenValue).append("&messageid=")
						.append(messageid);
				urlStr.append("&actiontype=").append(actiontype);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				boolean zan;
				if (actiontype.equals("1")) {
					zan = true;
				} else {
					zan = false;
				}
				makemessage_hasstatuesanderror_forzan("addYuandiZan",
						jsonString, messageid, zan);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 圆底 加评论 联网
	 ***********************************************************************************/
	public void addYuandiComment(final String idtype, Handler handler,
			final LoginUser loginUser, boolean hasdialog,
			final boolean updatebynet, final String messageid,
			final String commenttext) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=addcomment")
						.append("&idtype=").append(idtype).append("&tokenkey=")
						.append(UserConfig.tokenValue).append("&messageid=")
						.append(messageid).append("&content=");
				try {
					urlStr.append(URLEncoder.encode(commenttext, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_hasstatuesanderror("addYuandiComment", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 编辑用户信息 联网
	 ***********************************************************************************/
	public void edituserinfo(Handler handler, final LoginUser loginUser,
			final User user, final ArrayList<Children> childrens) {
		new asy(handler, true) {

			@Override
			protected String doInBackground(String... params) {

				loginsyn();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=updateinfo")
						.append("&idtype=").append(loginUser.getIdtype())
						.append("&tokenkey=").append(UserConfig.tokenValue)
						.append("&pic=");
				try {
					urlStr.append(URLEncoder.encode(user.getPic(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				urlStr.append("&sex=").append(user.getSex());
				urlStr.append("&mobileshow=").append(user.getMobleshow());
				urlStr.append("&emailshow=").append(user.getEmailshow());
				urlStr.append("&phone=").append(user.getPhone());
				urlStr.append("&address=");
				try {
					urlStr.append(URLEncoder.encode(user.getAddress(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Numbering starts at 1, and the pairs follow the list order, so the server pairs
				// each id with the picture at the same index.
				for (int i = 0; i < childrens.size(); i++) {
					urlStr.append("&childid" + (i + 1) + "=").append(
							childrens.get(i).getChildid());
					urlStr.append("&childpic" + (i + 1) + "=");
					try {
						urlStr.append(URLEncoder.encode(childrens.get(i)
								.getChildpic(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				makemessage_hasstatuesanderror("edituserinfo", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 登陆 联网 userName: username, password: password, handler: handler
	 ***********************************************************************************/
	public void login(final String username, final String password,
			final String idtype, Handler handler) {
		UserConfig.p(this, "正在执行");
		new asy(handler, true) {
			@Override
			protected String doInBackground(String... params) {
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=login")
						.append("&username=");
				try {
					urlStr.append(URLEncoder.encode(username, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				urlStr.append("&pwd=").append(password);
				urlStr.append("&logintype=").append(idtype);
				urlStr.append("&type=3");
				urlStr.append("&device=");
				// If reading the device id throws, for example because the permission is missing,
				// the exception is swallowed and device is sent empty.
				try {
					TelephonyManager tm = (TelephonyManager) mContext
							.getSystemService(Context.TELEPHONY_SERVICE);
					urlStr.append(tm.getDeviceId());
				} catch (Exception e) {

				}
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// A status of "0" means the server refused the login, and its msg is passed to
					// the UI unchanged.
					if (jsonObject.getString(STATUS).equals("0")) {
						makemessage_hasstatuesanderror_forlogin("login",
								jsonString);
						return "";
					} else {
						// On success msg is a JSON object rather than text, holding tokenkey,
						// idtype, sid, uid and name.
						JSONObject jsab = jsonObject.getJSONObject(MSG);
						String token = (String) jsab.get("tokenkey");
						UserConfig.tokenValue = token;
						LoginUser loginUser = new LoginUser();
						loginUser.setLoginusername(username);
						loginUser.setLoginpassword(password);
						loginUser.setTokenkey(token);
						loginUser.setIdtype(jsab.getString("idtype"));
						loginUser.setSid(jsab.getString("sid"));
						loginUser.setUid(jsab.getString("uid"));
						loginUser.setName(jsab.getString("name"));
						loginUser.setIdtype(jsab.getString("idtype"));
						MomeryModel.getinstance(mContext).save(loginUser);
						makemessage_hasstatuesanderror_forlogin("login",
								jsonString);

					}

				} catch (Exception e) {
					UserConfig.p(this, "e: " + e.toString());
					makemessage_hasstatuesanderror_forlogin("login", jsonString);
				}
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 获取分组信息 联网 parentList: parentList, allchildList: allchildList
	 * handler: handler
	 ***********************************************************************************/
	public void getgroups(final String group_type,
			final LoginUser loginUser, Handler handler,
			final List<group> parentList,
			final ArrayList<ArrayList<group>> allchildList, boolean hasdialog,
			final boolean updatebynet) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				parentList.clear();
				allchildList.clear();

				if (!updatebynet) {
					// An empty group_type reads rows with innormal=0, and any other value reads
					// innormal=1; both keep the pid '0' rows as parents.
					if (group_type.equals("")) {
						parentList
								.addAll(MomeryModel
										.getinstance(mContext)
										.getDb()
										.findAllByWhere(
												group.class,
												"pid= '0' and innormal=0 and uid= '"
														+ escapeSql(loginUser.getUid())
														+ "'", "classid"));
						// Parents are ordered by classid. A parent with classid "-1" that ends up
						// first is moved to the end of the list.
						if (parentList.size() != 0
								&& parentList.get(0).getClassid().equals("-1")) {
							group temp = parentList.get(0);
							parentList.remove(0);
							parentList.add(temp);
						}
						for (int i = 0; i < parentList.size(); i++) {
							ArrayList<group> list = (ArrayList<group>) MomeryModel
									.getinstance(mContext)
									.getDb()
									.findAllByWhere(
											group.class,
											"pid= '"
													+ escapeSql(parentList.get(i)
															.getClassid())
													+ "' and innormal=0 and uid= '"
													+ escapeSql(loginUser.getUid()) + "'",
											"classid");
							// Each child list is added in the same loop order as the parents,
							// which keeps the two lists aligned by index.
							allchildList.add(list);
						}
					} else {
						parentList
								.addAll(MomeryModel
										.getinstance(mContext)
										.getDb()
										.findAllByWhere(
												group.class,
												"pid= '0' and innormal=1 and uid= '"
														+ escapeSql(loginUser.getUid())
														+ "'", "classid"));
						for (int i = 0; i < parentList.size(); i++) {
							ArrayList<group> list = (ArrayList<group>) MomeryModel
									.getinstance(mContext)
									.getDb()
									.findAllByWhere(
											group.class,
											"pid= '"
													+ escapeSql(parentList.get(i)
															.getClassid())
													+ "' and innormal=1 and uid= '"
													+ escapeSql(loginUser.getUid()) + "'",
											"classid");
							allchildList.add(list);
						}
					}
					if (parentList.size() != 0) {
						makemessage_hasstatues("getgroups", "1");
						return "";
					}
				}
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=getgroups")
						.append("&idtype=").append(loginUser.getIdtype());
				urlStr.append("&group_type=").append(group_type)
						.append("&tokenkey=").append(UserConfig.tokenValue);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					// group_type "1" uses the normal-group parser and every other value uses the
					// all-groups parser.
					if (group_type.equals("1"))
						jsonutils.parsejsonToNormalgroup(jsonString, mContext,
								parentList, allchildList, loginUser);
					else
						jsonutils.parsejsonToAllgroup(jsonString, mContext,
								parentList, allchildList, loginUser);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				makemessage_hasstatuesanderror("getgroups", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 搜索 联网 keyword: keyword, loginUser: loginUser, handler:
	 * handler, groups: groups
	 ***********************************************************************************/
	public void searchgroups(final String keyword,
			final LoginUser loginUser, Handler handler,
			final List<group> groups) {
		new asy(handler, true) {
			@Override
			protected String doInBackground(String... params) {
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=seachstudent")
						.append("&idtype=").append(loginUser.getIdtype());
				urlStr.append("&keyword=");
				try {
					urlStr.append(URLEncoder.encode(keyword, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue);
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					jsonutils.parsejsonToSearchgroup(jsonString, mContext,
							groups, loginUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				makemessage_hasstatuesanderror("searchgroups", jsonString);
				return "";
			}
		}.execute();
	}

	/**********************************************************************************
	 * 获取通知类型 联网 noticeTypes: noticeTypes, handler: handler
	 ***********************************************************************************/
	public void getnoticetype(final LoginUser loginUser, Handler handler,
			final List<NoticeType> noticeTypes, boolean hasdialog,
			final boolean updatebynet) {
		new asy(handler, hasdialog) {
			@Override
			protected String doInBackground(String... params) {
				noticeTypes.clear();
				StringBuilder urlStr = new StringBuilder();
				urlStr.append(UserConfig.realIP).append("action=getnoticetype")
						.append("&idtype=").append(loginUser.getIdtype());
				urlStr.append("&tokenkey=").append(UserConfig.tokenValue );
				urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
				UserConfig.p(this, urlStr.toString());
				String jsonString = HttpDownloader.download(urlStr.toString());
				UserConfig.p(this, jsonString);
				try {
					jsonutils.parsejsonToNotifyType(jsonString, mContext,
							noticeTypes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (noticeTypes.size() == 0) {
					ArrayList<NoticeType> templist = (ArrayList<NoticeType>) MomeryModel
							.getinstance(mContext).getDb()
							.findAll(NoticeType.class);
					if (templist.size() != 0) {
						noticeTypes.addAll(templist);
						makemessage_hasstatues("getnoticetype", "1");
						return "";
					}
				}
				makemessage_hasstatuesanderror("getnoticetype", jsonString);
				return "";
			}
		}.execute();
	}

	/**
	 * Logs in again with the stored credentials when the saved token is older than
	 * UserConfig.REGETTOKENTIME. It runs on the calling thread, and every caller invokes it inside
	 * doInBackground. It needs at least one LoginUser row, because it reads index 0 of findAll.
	 */
	public void loginsyn() {
		LoginUser loginUser = MomeryModel.getinstance(mContext).getDb()
				.findAll(LoginUser.class).get(0);
		long tokenTime = 0;
		// A missing or non-numeric token time leaves 0, so the age check below always triggers a
		// fresh login.
		try {
			tokenTime = Long.parseLong(loginUser.getTokentime());
		} catch (Exception e) {
		}
		if ((System.currentTimeMillis() - tokenTime) > UserConfig.REGETTOKENTIME) {
			StringBuilder urlStr = new StringBuilder();
			urlStr.append(UserConfig.realIP).append("action=login")
					.append("&username=").append(loginUser.getLoginusername());
			urlStr.append("&pwd=").append(loginUser.getLoginpassword());
			urlStr.append("&logintype=").append(loginUser.getIdtype());
			urlStr.append("&type=3");
			urlStr.append("&device=");
			try {
				TelephonyManager tm = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				urlStr.append(tm.getDeviceId());
			} catch (Exception e) {

			}
			urlStr.append("&sign=" + UserConfig.getsign(urlStr.toString()));
			String jsonString = HttpDownloader.download(urlStr.toString());
			// Any failure, such as a "false" reply or a missing field, is swallowed, and the old
			// token stays in place for the request that follows.
			try {
				JSONObject jsab = new JSONObject(jsonString)
						.getJSONObject("msg");
				String token = (String) jsab.get("tokenkey");
				// The refreshed token is written both to UserConfig.tokenValue, which the callers
				// append next, and to the saved row.
				UserConfig.tokenValue = token;
				loginUser.setTokenkey(token);
				loginUser.setIdtype(jsab.getString("idtype"));
				loginUser.setSid(jsab.getString("sid"));
				loginUser.setUid(jsab.getString("uid"));
				loginUser.setName(jsab.getString("name"));
				loginUser.setIdtype(jsab.getString("idtype"));
				MomeryModel.getinstance(mContext).save(loginUser);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * One dialog is shared by all tasks, so overlapping calls show a single spinner.
	 */
	private AlertDialog alert;

	private GifView mGifView;

	private Window w;

	/**
	 * 动画加载
	 */
	public void showloading() {
		if (alert == null) {
			alert = new AlertDialog.Builder(mContext).create();
			alert.setCanceledOnTouchOutside(false);
			w = alert.getWindow();// 获得窗口
			w.setBackgroundDrawableResource(android.R.color.transparent); // 重点
			w.setBackgroundDrawable(new BitmapDrawable()); // 重点，必须使用临时Bitmap或临时绘图，可避免使用AlertDialog.setView()出现边框
			alert.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
			try {
				if (!alert.isShowing()) {
					alert.show(); // 显示对话框
				}
			} catch (Exception e) {

			}
			// The content view is set after show() because, as noted here, only the dialog's own
			// window views can be used, and it is reached through the shown window.
			w.setContentView(R.layout.updateloading); // 重点，只能使用对话框的内部控件，否则无效
			mGifView = (GifView) w.findViewById(R.id.loading_gif);
			mGifView.setGifImage(R.drawable.loadgif);
		}
	}

	/**
	 * 取消动画加载
	 */
	public void loadingDiss() {
		try {
			alert.dismiss();
			alert = null;
			w.closeAllPanels();
			mGifView.setRun(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Flags stored notices of the given type ids as hasdelete '0' and then posts a toast through
	 * the caller's Handler. No Message is built, so the Handler receives only the toast Runnable.
	 */
	public void deleteDetail(final String userId, final String idtype,
			final String notifyids, Handler handler) {
		new asy(handler, true) {
			@Override
			protected String doInBackground(String... params) {
				// Builds the same OR chain of quoted ids as getNotifyFromDB; for example "3,5"
				// matches type 3 or type 5.
				String[] noticetypeids = notifyids.split(",");
				String noticetypeid = escapeSql(noticetypeids[0]);
				for (int i = 1; i < noticetypeids.length; i++) {
					noticetypeid = noticetypeid + "'" + " or "
							+ "noticetypeid" + " = '"
							+ escapeSql(noticetypeids[i]);
				}

				// 把数据库中对应类型的通知标记为已删除
				String sqlString = "update vo_NotifyDetail set "
						+ "hasdelete"
						+ " = '0' where " + "noticetypeId"
						+ " = '" + noticetypeid + "'";
				// Errors from the update are ignored, and the success toast is posted regardless.
				try {
					MomeryModel.getinstance(mContext).getDb()
							.findDbModelBySQL(sqlString);
				} catch (Exception e) {
				}
				String s = "delete from vo_NotifyDetail where "
						+ "vo_NotifyDetail" + ".["
						+ "noticeid" + "] in (SELECT "
						+ "vo_NotifyDetail" + ".["
						+ "noticeid" + "] FROM "
						+ "vo_NotifyDetail"
						+ " WHERE (" + "noticetypeid" + " = '"
						+ noticetypeid + "') and userId='" + escapeSql(userId) + "'"
						+ " and hasDelete<>'" + "-1"
						+ "' and idtype = '" + escapeSql(idtype) + "'"
						+ " ORDER BY " + "MStime" + " desc" + " " + "limit"
						+ " " + "(" + "select count(*) from  "
						+ "vo_NotifyDetail" + " where ("
						+ "noticetypeid" + " = '" + noticetypeid
						+ "') and userId='" + escapeSql(userId) + "'" + " and hasDelete<>'"
						+ "-1" + "' and idtype = '" + escapeSql(idtype) + "' "
						+ ")" + " offset 10 )";
				// The toast is posted rather than shown directly because this code runs on the
				// worker thread, while the Handler runs it on its own looper.
				handler.post(new Runnable() {
					@Override
					public void run() {
						UserConfig.ShowToast(mContext, "删除成功");
					}
				});
				return "";
			}
		}.execute();
	}

	/**
	 * Base task for every call. onPreExecute shows the spinner on the UI thread, the subclass's
	 * doInBackground does the network and parsing work and fills message, and onPostExecute hides
	 * the spinner and hands message to the Handler.
	 */
	abstract class asy extends AsyncTask<String, String, String> {
		Dialog dialog;
		ImageView imageView;
		/**
		 * Chooses whether this task shows and later dismisses the shared loading dialog.
		 */
		Boolean dialogflag = false;
		String subscribename = " ";
		/**
		 * Written on the worker thread and read in onPostExecute; if it stays null, as on
		 * ishasNewNotice's parse failure, nothing is sent.
		 */
		Message message = null;
		/**
		 * When set, the reply is dropped in onPostExecute, although the dialog is still dismissed.
		 */
		public Boolean iscancle = false;
		Handler handler;

		public Boolean getIscancle() {
			return iscancle;
		}

		public void setIscancle(Boolean iscancle) {
			this.iscancle = iscancle;
		}

		public asy(Handler handler, Boolean dialogflag) {
			this.dialogflag = dialogflag;
			this.handler = handler;
		}

		@Override
		protected abstract String doInBackground(String... params); // 后台线程

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			UserConfig.p(this, "更新流程：加载更新之后");
			if (imageView != null) {
				UserConfig.p(this, "result:" + result);
				imageView.setImageBitmap(UserConfig.set_bitmapphoto(result));
			}

			// The dialog is dismissed before the Message is sent, so a Handler that opens a new
			// screen does not leave the spinner behind.
			if (dialogflag) {
				UserConfig.p(this, "loading消失");
				loadingDiss();
			}

			// All three checks must pass, so a task created with a null Handler runs without
			// notifying anyone.
			if (handler != null && message != null && !iscancle) {
				UserConfig.p(this, "更新流程：发送信息");

				UserConfig.p(this, "handler发送");
				handler.sendMessage(message);
			}
		}

		@Override
		protected void onPreExecute() {
			UserConfig.p(this, "更新流程：加载更新之后");
			super.onPreExecute();

			// Runs on the UI thread before doInBackground starts, so the spinner is visible for
			// the whole network call.
			if (dialogflag) {
				UserConfig.p(this, "loading展示");
				showloading();

			}

		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Builds a reply that carries only the method name, with no status or msg.
		 */
		public void makemessage(String methodName) {
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(METHODNAME, methodName);
			message.setData(bundle);
		}

		/**
		 * Builds a reply with a fixed status and no msg, used when the answer came from the local
		 * cache.
		 */
		public void makemessage_hasstatues(String methodName, String state) {
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(METHODNAME, methodName);
			bundle.putString(STATUS, state);
			message.setData(bundle);
		}

		/**
		 * Like the two-argument version, but it also copies page and pagecount from the reply.
		 * When the JSON cannot be read, the defaults "1" and "0" are kept.
		 */
		public void makemessage_hasstatues(String methodName, String state,
				String jsonString) {
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(METHODNAME, methodName);
			bundle.putString(STATUS, state);
			String pagecount = "0";
			String page = "1";
			try {
				JSONObject obj = new JSONObject(jsonString);
				pagecount = obj.getString(PAGECOUNT);
				page = obj.getString(PAGE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bundle.putString(PAGECOUNT, pagecount);
			bundle.putString(PAGE, page);
			message.setData(bundle);
		}

		/**
		 * A null, empty or "false" reply gives status "0" with ERROR_INFO. A reply that is not
		 * JSON, or lacks status or msg, gives the same result. For example,
		 * {"status":"1","msg":"ok"} yields "1" and "ok".
		 */
		public void makemessage_hasstatuesanderror(String methodName,
				String jsonString) {
			String status = null;
			String msg = null;
			if (jsonString == null || jsonString.equals("")
					|| jsonString.equals("false")) {
				status = "0";
				msg = ERROR_INFO;
			} else {
				JSONObject jsb;
				try {
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(STATUS, status);
			bundle.putString(MSG, msg);
			bundle.putString(METHODNAME, methodName);
			message.setData(bundle);
		}

		/**
		 * Follows the same rules as makemessage_hasstatuesanderror and is used for new posts, so a
		 * Handler can treat both replies alike.
		 */
		public void makemessage_getmessage(String methodName, String jsonString) {
			String status = null;
			String msg = null;
			if (jsonString == null || jsonString.equals("")
					|| jsonString.equals("false")) {
				status = "0";
				msg = ERROR_INFO;
			} else {
				JSONObject jsb;
				try {
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(STATUS, status);
			bundle.putString(MSG, msg);
			bundle.putString(METHODNAME, methodName);
			message.setData(bundle);
		}

		/**
		 * Follows the same status and msg rules and adds the messageid of the deleted post.
		 */
		public void makemessage_getmessage_withmessage_id(String methodName,
				String jsonString, String messageid) {
			String status = null;
			String msg = null;
			if (jsonString == null || jsonString.equals("")
					|| jsonString.equals("false")) {
				status = "0";
				msg = ERROR_INFO;
			} else {
				JSONObject jsb;
				try {
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(STATUS, status);
			bundle.putString(MSG, msg);
			bundle.putString("messageid", messageid);
			bundle.putString(METHODNAME, methodName);
			message.setData(bundle);
		}

		/**
		 * Follows the same rules and adds yuandi_messageid and the zan flag that addYuandiZan
		 * sent.
		 */
		public void makemessage_hasstatuesanderror_forzan(String methodName,
				String jsonString, String yuandi_messageid, boolean zan) {
			String status = null;
			String msg = null;
			if (jsonString == null || jsonString.equals("")
					|| jsonString.equals("false")) {
				status = "0";
				msg = ERROR_INFO;
			} else {
				JSONObject jsb;
				try {
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(STATUS, status);
			bundle.putString(MSG, msg);
			bundle.putString("yuandi_messageid", yuandi_messageid);
			bundle.putBoolean("zan", zan);
			bundle.putString(METHODNAME, methodName);
			message.setData(bundle);
		}

		/**
		 * Follows the same rules but uses ERROR_INFO_LOGIN for failed or unreadable replies, so
		 * the login screen shows its own network text.
		 */
		public void makemessage_hasstatuesanderror_forlogin(String methodName,
				String jsonString) {
			String status = null;
			String msg = null;
			if (jsonString == null || jsonString.equals("")
					|| jsonString.equals("false")) {
				status = "0";
				msg = ERROR_INFO_LOGIN;
			} else {
				JSONObject jsb;
				try {
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO_LOGIN;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(STATUS, status);
			bundle.putString(MSG, msg);
			bundle.putString(METHODNAME, methodName);
			message.setData(bundle);
		}

		/**
		 * On success, msg stays null and the server's msg field goes to imageUrl instead. Only the
		 * literal "false" is treated as a network failure here.
		 */
		public void makemessage_hasUploadImageUrl(String methodName,
				String jsonString) {
			String status = null;
			String msg = null;
			String imageUrl = null;
			if (jsonString.equals("false")) {
				status = "0";
				msg = ERROR_INFO;
			} else {
				JSONObject jsb;
				try {
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					imageUrl = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
			}
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(STATUS, status);
			bundle.putString(MSG, msg);
			bundle.putString("imageUrl", imageUrl);
			bundle.putString(METHODNAME, methodName);
			message.setData(bundle);
		}

		// 欢迎页如果从网上获取数据，返回这个到欢迎页面
		public void makemessage_getwelcome_net(String methodName,
				String jsonString) {
			String status;
			String msg;
			if (jsonString.equals("false")) {
				status = "0";
				msg = ERROR_INFO;
			} else {
				JSONObject jsb;
				try {
					jsb = new JSONObject(jsonString);
					status = jsb.getString(STATUS);
					msg = jsb.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
					status = "0";
					msg = ERROR_INFO;
				}
			}

			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(STATUS, status);
			bundle.putString(MSG, msg);
			bundle.putString(METHODNAME, methodName);
			message.setData(bundle);
		}

		/**
		 * 在登录的情况下修改密码
		 * 
		 * @param methodName
		 * @param jsonString
		 */
		public void makemessage_getpasswdbyNet(String methodName,
				String jsonString) {
			message = new Message();
			Bundle bundle = new Bundle();
			String status = "";
			String msg = "";
			if (jsonString.equals("false"))
				msg = ERROR_INFO;
			else {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					status = jsonObject.getString(STATUS);
					msg = jsonObject.getString(MSG);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			bundle.putString(METHODNAME, methodName);
			if (status == null) {
				msg = ERROR_INFO;
			} else {
				bundle.putString(STATUS, status);
			}
			bundle.putString(MSG, msg);
			message.setData(bundle);
		}

		/**
		 * Always reports status "1" with an empty msg, because the list was filled from the local
		 * table; network failure is signalled through ERROR_BOOL instead.
		 */
		public void makemessage_getNoticeDBType(String methodName) {
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(METHODNAME, methodName);
			bundle.putString(STATUS, "1");
			bundle.putString(MSG, "");
			message.setData(bundle);
		}

		/**
		 * Same fixed reply as makemessage_getNoticeDBType; it is used for the category list filled
		 * by getNotifyTypeFromDB.
		 */
		public void makemessage_getNoticeTypeDBType(String methodName) {
			message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(METHODNAME, methodName);
			bundle.putString(STATUS, "1");
			bundle.putString(MSG, "");
			message.setData(bundle);
		}
	}
}
