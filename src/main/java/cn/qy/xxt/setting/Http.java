/*
 * Blocking HTTP helpers on the Apache HttpClient: post and rpcpost send a map as a UTF-8 form
 * body, GET fetches a URL, and each returns the response body as a string. A new DefaultHttpClient
 * is created for every call. Outcomes are also written to the public error and httpcode fields,
 * which later calls overwrite, so read them right after the call they describe. An OnErrBack set
 * through SetOnErrBack is only called by post.
 */
package cn.qy.xxt.setting;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Http {

	public Boolean error;
	/**
	 * Only post writes this: 200 on success, the server's status otherwise; an exception leaves
	 * the previous value in place.
	 */
	public int httpcode=0;

	private OnErrBack errback;

	public String post(String url, Map<String, String> parmas) {
		String result;
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// A null or empty map gives an empty form body; pairs follow the map's iteration order.
		if (parmas != null && !parmas.isEmpty()) {
			for (Map.Entry<String, String> entry : parmas.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				error = true;
				httpcode = HttpStatus.SC_OK;
			} else {
				Log.i("tag",
						"httpResponse.getStatusLine().getStatusCode():"
								+ httpResponse.getStatusLine().getStatusCode());
				httpcode = httpResponse.getStatusLine().getStatusCode();
				error = true;
				result = "";
			}

		} catch (ClientProtocolException e) {
			error = true;
			if (errback != null) {
				errback.OnErr(e);
			}
			// String.valueOf turns a null exception message into the text "null", so callers still
			// get a non-null string.
			result = String.valueOf(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			error = true;
			if (errback != null) {
				errback.OnErr(e);
			}
			result = String.valueOf(e.getMessage());
		} catch (IOException e) {
			error = true;
			if (errback != null) {
				errback.OnErr(e);
			}
			result = String.valueOf(e.getMessage());
		}

		return result;
	}

	public String GET(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse;
		try {
			// A failed execute, a non-200 status or a failed body read all end in "", and only a
			// failed execute sets error to false.
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			error = false;
			return "";
		} catch (IOException e) {
			error = false;
			return "";
		}
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			try {
				return EntityUtils.toString(httpResponse.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * Sends the same request as post, but logs the URL, leaves httpcode unchanged and never calls
	 * the OnErrBack.
	 */
	public String rpcpost(String url, Map<String, String> parmas) {
		String result;
		Log.i("tag", "url:" + url);
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		if (parmas != null && !parmas.isEmpty()) {
			for (Map.Entry<String, String> entry : parmas.entrySet()) {
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
		}

		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(httpResponse.getEntity());
				error = true;
			} else {
				result = "";
				error = true;
				Log.i("tag",
						"状态失败:" + httpResponse.getStatusLine().getStatusCode());
			}

		} catch (ClientProtocolException e) {
			error = true;
			result = String.valueOf(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			error = true;
			result = String.valueOf(e.getMessage());
		} catch (IOException e) {
			error = true;
			result = String.valueOf(e.getMessage());
		}

		return result;
	}

	/**
	 * Replaces any earlier callback; passing null turns callbacks off, since post checks for null
	 * before calling.
	 */
	public void SetOnErrBack(OnErrBack ErrBack) {
		errback = ErrBack;
	}

	/** 请求出错之后回调接口 */
	public interface OnErrBack {
		/** 出错回调的函数 */
		public void OnErr(Exception err);
	}

}
