/*
 * Uploads text fields and files to a URL as one multipart/form-data POST and returns the server's
 * response text. execute accepts only a MultipartFormEntity and returns a fixed message string for
 * any other entity without connecting. postMultipartForm streams the body in chunked mode in a
 * fixed order: text fields, then fileMap files, then fileList files, then the closing boundary.
 * Only after that does it read the response. While files are written it reports per-file percent
 * progress to the entity's listener, and it reports 100 once the response has been read.
 */
package com.talvovan.http;

import com.util.ShowLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UpLoadVideo {
	// 连接超时时间
	private static int connectTimeout = 80 * 1000;
	// 读取超时时间
	private static int readTimeout = 150 * 1000;
	private static final String CHARSET = "utf-8";

	protected synchronized  static String execute(RequestEntity requestEntity) throws Exception {
		String url;
		if (requestEntity.getUrl().startsWith("http")) {
			url = requestEntity.getUrl();
		} else {
			url = requestEntity.getUrl();
		}
		String jsonResult;
		if (requestEntity instanceof MultipartFormEntity) {
			MultipartFormEntity multipartFormEntity = (MultipartFormEntity) requestEntity;
			jsonResult = postMultipartForm(url, multipartFormEntity);
		} else {
			jsonResult = "只支持复合表单";
		}
		return jsonResult;
	}

	/**
	 * Returns the response body, or null when any exception occurs, since every failure is caught
	 * and printed here. The output stream is closed and the connection disconnected on both paths.
	 */
	private synchronized static String postMultipartForm(String url,MultipartFormEntity multipartFormEntity) {
		ShowLog.showLog("上传地址", url);
		// A fresh random UUID per call serves as the boundary. Each part starts with "--" plus it
		// and CRLF, and the body ends with "--" + boundary + "--" + CRLF.
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识
												// 随机生成
		String PREFIX = "--";
		String LINEND = "\r\n";
		String MULTIPART_FROM_DATA = "multipart/form-data";

		String resultStr = null;
		HttpURLConnection conn = null;
		DataOutputStream outStream = null;
		try {
			conn = getHttpURLConnection(url);
			/* 允许Input、Output，不使用Cache */
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			/* 分块发送，大文件不整个缓存在内存里 */
			conn.setChunkedStreamingMode(0);
			/* 设置传送的method=POST */
			conn.setRequestMethod("POST");
			/* setRequestProperty */
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", CHARSET);
			/* 设置contentType */
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);
			//上传文件
			outStream = new DataOutputStream(conn.getOutputStream());
           // 1.上传请求参数，
			if (multipartFormEntity.getTextFields() != null) {
				// All text parts are built into one string and written in one call. A part for
				// field "name" with value 5 holds: "--" boundary CRLF, the Content-Disposition,
				// Content-Type and transfer-encoding header lines, a blank line, then "5" and
				// CRLF.
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, Object> entry : multipartFormEntity.getTextFields().entrySet()) {
						/* 输入参数内容 */
						sb.append(PREFIX);
						sb.append(BOUNDARY);
						sb.append(LINEND);
						sb.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + LINEND);
						sb.append("Content-Type: text/plain; charset=" + CHARSET
								+ LINEND);
						sb.append("Content-Transfer-Encoding: 8bit" + LINEND);
						sb.append(LINEND);
						sb.append(entry.getValue().toString());
						sb.append(LINEND);
				}
				ShowLog.showLog("参数=" + sb.toString());
				outStream.write(sb.toString().getBytes());
			}
			/* 设置FileMap */
			if (multipartFormEntity.getFileMap() != null) {
				ShowLog.showLog("!~~~~~~~~~图片不为空");
				for (Map.Entry<String, String> entry : multipartFormEntity.getFileMap().entrySet()) {
					ShowLog.showLog("!~~~~~~~~~图片不为空222");
					// Entries whose path is null or empty are skipped and send no part.
					if (entry!=null&&entry.getValue()!=null&&!entry.getValue().toString().equals("")) {
						ShowLog.showLog("!~~~~~~~~~图片不为空="+entry.getValue().toString());
						StringBuilder sb1 = new StringBuilder();
						// The part's filename is only the last path segment; the field name comes
						// from the map key.
						File file = new File(entry.getValue().toString());
						/* 输出资料头 */
						sb1.append(PREFIX);
						sb1.append(BOUNDARY);
						sb1.append(LINEND);
						sb1.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"; filename=\""
								+ file.getName() + "\"" + LINEND);

						sb1.append("Content-Type: application/octet-stream; charset="
								+ CHARSET + LINEND);

						sb1.append(LINEND);
						outStream.write(sb1.toString().getBytes());

						// 数据输入流,用于读取文件数据
						InputStream is = new FileInputStream(file);
						// 每次读取的字符串长度，如果为-1，代表全部读取完毕
						int len = 0;
						// 文件读取缓冲区
						byte[] buffer = new byte[512];
						// count restarts at zero for each file, so progress climbs from 0 for each
						// file rather than across the whole upload.
						int count = 0;
						// available() on the freshly opened stream is taken as the file's total
						// size.
						long size = is.available();
						while ((len = is.read(buffer)) != -1) {
							// 写入数据到流
							outStream.write(buffer, 0, len);
							count += len;
							// After 512 of 2048 bytes the fraction is 0.25, formatted "25%", so 25
							// is reported.
							Double fraction = (double) count / (double) size;
							NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
							String percentText = nf.format(fraction);
							int percent = Integer.parseInt(percentText.replace("%", ""));
							// Values of 95 and up are held back, so the listener sees 100 only
							// from the final call after the server has answered.
							if (multipartFormEntity != null
									&& multipartFormEntity.mOnHttpListener != null && percent < 95) {
								multipartFormEntity.mOnHttpListener.onProgressUpdate(percent);
							}
							// Flushing after each 512-byte write pushes data into the chunked
							// stream as it is read. A flush failure is printed and the loop goes
							// on.
							try {
								outStream.flush();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
						// 关闭流
						closeStream(is);
						// 资料结束符
						outStream.write(LINEND.getBytes());
					}
				}
			}
			/* 设置FileList */
			if (multipartFormEntity.getFileList() != null) {
				// Each path in a list becomes its own part, all under the same field name from the
				// map key. Apart from that, the part is built as for fileMap.
				for (Map.Entry<String, List<String>> entry : multipartFormEntity.getFileList().entrySet()) {
					for (String filePath:entry.getValue()) {
						// This checks the list itself, not filePath, so a null or empty path in
						// the list still reaches new File.
						if (entry!=null&&entry.getValue()!=null&&!entry.getValue().toString().equals("")) {
							StringBuilder sb1 = new StringBuilder();
							File file = new File(filePath.toString());

							/* 输出资料头 */
							sb1.append(PREFIX);
							sb1.append(BOUNDARY);
							sb1.append(LINEND);
							sb1.append("Content-Disposition: form-data; name=\""
									+ entry.getKey() + "\"; filename=\""
									+ file.getName() + "\"" + LINEND);

							sb1.append("Content-Type: application/octet-stream; charset="
									+ CHARSET + LINEND);
							sb1.append(LINEND);
							outStream.write(sb1.toString().getBytes());

							// 数据输入流,用于读取文件数据
							InputStream is = new FileInputStream(file);
							// 每次读取的字符串长度，如果为-1，代表全部读取完毕
							int len = 0;
							// 文件读取缓冲区
							byte[] buffer = new byte[512];
							int count = 0;
							long size = is.available();
							while ((len = is.read(buffer)) != -1) {
								// 写入数据到流
								outStream.write(buffer, 0, len);
								count += len;
								Double fraction = (double) count / (double) size;
								NumberFormat nf = NumberFormat.getPercentInstance(Locale.US);
								String percentText = nf
										.format(fraction);
								int percent = Integer.parseInt(percentText.replace("%",
										""));
								if (multipartFormEntity != null
										&& multipartFormEntity.mOnHttpListener != null && percent < 95) {
									multipartFormEntity.mOnHttpListener.onProgressUpdate(percent);
								}
								try {
									outStream.flush();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}
							// 关闭流
							closeStream(is);
							// 资料结束符
							outStream.write(LINEND.getBytes());
						}
					}
				}
			}
			// The closing boundary has "--" on both sides, which marks the body as complete.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			// getInputStream completes the request and waits for the response, which is read as
			// text with its lines joined.
			resultStr = read(conn.getInputStream());

			if (multipartFormEntity != null
					&& multipartFormEntity.mOnHttpListener != null) {
				multipartFormEntity.mOnHttpListener.onProgressUpdate(100);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(outStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resultStr;
	}

	/**
	 * Applies the connect and read timeouts declared above, as LoadVideo does.
	 */
	private static HttpURLConnection getHttpURLConnection(String strURL)
			throws IOException {
		URL url = new URL(strURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
	 * @throws IOException
	 */
	private static String read(InputStream inputStream) throws IOException {
		// Lines are read with terminators dropped and appended with no separator.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuffer s = new StringBuffer();
		String str = "";
		while ((str = reader.readLine()) != null) {
			s.append(str);
		}
		String jsonResult = s.toString();
		s.setLength(0);
		return jsonResult;
	}

	/**
	 * Same behavior as LoadVideo.closeStream, but private to this class.
	 */
	private static void closeStream(Object obj) {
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
