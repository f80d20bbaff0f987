/*
 * Fetches a URL by HTTP GET and returns either the body as one string or, in download mode, the
 * path of an .mp4 saved in the app's external cache folder. execute looks for a cached file named
 * from the URL's hash before any network call. get then opens a timed connection and picks a
 * reader by the entity's mode. The download reader reports percent progress to the entity's
 * listener after each chunk and stops when isLive is cleared. execute and get are synchronized on
 * the class, so requests through them run one at a time.
 */
package com.talvovan.http;

import android.util.Log;

import com.base.MyApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class LoadVideo {
	/**
	 * cacheFile 缓存的路径
	 */
	public static final String CACHE_FILENAME = MyApplication.getContext().getExternalCacheDir() + File.separator + "cache_video";
	private static final String LOG_HTTP_GET_ERROR = "com.imcore.common.http.GetError";
	// 连接超时时间
	private static int connectTimeout = 80 * 1000;
	// 读取超时时间
	private static int readTimeout = 150 * 1000;

	/**
	 * Apart from throwing on a network failure or a non-200 status, it returns one of four things:
	 * a cached or downloaded file path, the body text, "isOut" for a stopped download, or an empty
	 * string for a mode other than 0 or 1.
	 */
	protected synchronized static String execute(RequestEntity requestEntity) throws Exception {
		int mode = requestEntity.getMode();
		String url;
		if (requestEntity.getUrl().startsWith("http")) {
			url = requestEntity.getUrl();
		} else {
			url = requestEntity.getUrl();
		}
		if (mode == 1) {// 缓存模式
			// The key is the URL's String hashCode, which can be negative, so a name like
			// "-1234.mp4" is normal. read builds the same name, and the two must stay in step.
			File docFile = new File(CACHE_FILENAME + File.separator + url.hashCode() + ".mp4");
			// Only a download read to its end is renamed to this name, so a file that exists is
			// complete.
			if (docFile.exists()) {// 缓存存在直接返回
				Log.e("tag", "~~~~~~~~~本地缓存返回");
				return docFile.getPath();
			}
		}
		return get(url, mode, requestEntity);
	}

	// GET 请求
	private synchronized static String get(String url, int mode, RequestEntity requestEntity) throws Exception {
		return get(url, null, mode, requestEntity);
	}

	private static String read(InputStream is, String url, int max, RequestEntity requestEntity) throws IOException {
		int count = 0;
		// 初始化缓存文件夹
		File cacheFolder = new File(CACHE_FILENAME);
		if (!cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}

		String path = CACHE_FILENAME + File.separator + url.hashCode() + ".mp4";
		// The body goes to a temporary file that takes the cache name only once it is complete, so
		// a download that fails midway leaves no cached video behind.
		File videoFile = new File(path + ".tmp");
		FileOutputStream ops = new FileOutputStream(videoFile);

		BufferedOutputStream bufOut = new BufferedOutputStream(ops);
		// The body is copied in 256-byte reads, and progress and the stop check run once per read,
		// so clearing isLive takes effect only after the current chunk is written.
		byte[] b = new byte[256];
		while (true) {

			int len = is.read(b);

			if (len == -1) {
				break;
			}

			// count totals the bytes written so far. With max 2048, after 512 bytes the fraction
			// is 0.25 and 25 is reported.
			count += len;
			bufOut.write(b, 0, len);

			// max comes from getContentLength(), which is -1 when the length is unknown; then the
			// percent stays 0.
			Double fraction = max > 0 ? (double) count / (double) max : 0;
			NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
			String percentText = nf.format(fraction);
			bufOut.flush();
			// The percent text is formatted as in Locale.US, whatever the device's locale: 0.5 gives
			// "50%".
			int percent = Integer.parseInt(percentText.replace("%", ""));

			if (requestEntity != null && requestEntity.mOnHttpListener != null) {
				requestEntity.mOnHttpListener.onProgressUpdate(percent);
			}
			// 中断下载
			if (!requestEntity.isLive) {
				bufOut.flush();
				closeStream(bufOut);
				closeStream(is);
				// 删除未下载完的视频
				if (videoFile.exists()) {
					videoFile.delete();
				}
				return "isOut";
			}

		}

		bufOut.flush();

		closeStream(bufOut);
		closeStream(is);
		videoFile.renameTo(new File(path));
		return path;

	}

	private synchronized static String get(String url, Map<String, Object> params, int mode, RequestEntity requestEntity) throws Exception {
		String jsonResult = "";
		HttpURLConnection conn = null;
		InputStream is = null;
		try {

			conn = getHttpURLConnection(url);

			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 获取响应的输入流对象
				is = conn.getInputStream();

				// Any other mode reads nothing and returns the initial empty string.
				if (mode == 0) {
					jsonResult = read(is);
				} else if (mode == 1) {
					jsonResult = read(is, url, conn.getContentLength(), requestEntity);
				}
			} else {
				Log.e("Get", "未连接成功");
				throw new Exception("服务器未连接成功,ResponseCode:" + conn.getResponseCode());
			}

		} catch (MalformedURLException e) {
			Log.e(LOG_HTTP_GET_ERROR, e.getLocalizedMessage());
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			Log.e(LOG_HTTP_GET_ERROR, e.getLocalizedMessage());
			e.printStackTrace();
			throw e;
		} finally {
			// Runs on every path, including after an exception; the readers may already have
			// closed the stream.
			closeStream(is);
		}
		return jsonResult;
	}

	private static HttpURLConnection getHttpURLConnection(String strURL) throws IOException {
		URL url = new URL(strURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Both values are milliseconds: 80 s to connect, 150 s between reads.
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		return conn;
	}

	/**
	 * 得到返回的内容
	 *
	 * @param inputStream
	 *            结果流
	 * @return 流转换为的字符串结果
	 * @throws java.io.IOException
	 */
	private static String read(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuffer s = new StringBuffer();
		String str = "";
		// readLine drops line terminators, so a multi-line body comes back with its lines joined
		// with no separator.
		while ((str = reader.readLine()) != null) {
			s.append(str);
		}
		String jsonResult = s.toString();
		s.setLength(0);
		return jsonResult;
	}

	/**
	 * Closes the object if it is one of the four stream types, printing rather than throwing a
	 * close failure; null and any other type are ignored.
	 */
	public static void closeStream(Object obj) {
		if (obj != null && obj instanceof InputStream) {
			InputStream is = (InputStream) obj;
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof OutputStream) {
			OutputStream os = (OutputStream) obj;
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof Writer) {
			Writer writer = (Writer) obj;
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (obj != null && obj instanceof BufferedReader) {
			BufferedReader reader = (BufferedReader) obj;
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
