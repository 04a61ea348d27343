/*
 * Fetches a URL as text with HttpURLConnection and counts the bytes through
 * UserConfig.downloadSumSize. Callers must compare the answer with "false" to detect failure.
 */
package tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import config.UserConfig;

/**
 * 联网下载文本
 */
public class HttpDownloader {

	/**
	 * GETs the address and gives the body as UTF-8 text, or "false" on any failure (a status
	 * other than 200 too). Each body's size is added to UserConfig.downloadSumSize.
	 */
	public static String download(String urlStr) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(urlStr).openConnection();
			// A non-200 status returns before the body is read, so nothing is counted.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "false";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// Reads until the end of the stream, so the whole body is held in memory.
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			UserConfig.downloadSumSize(body.size());
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		} finally {
			// Runs on every path, including the early "false" returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
