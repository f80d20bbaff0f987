/* Part of the stand-in for the app's backend server (see BackendServer): reading multipart uploads. */
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for the multipart/form-data bodies that the app's UpLoadVideo writes: text parts first,
 * then file parts (several may share one name, order kept), closed by "--boundary--". A body with
 * no part at all, only the closing delimiter, gives zero fields and zero files.
 */
final class Multipart {

	/** One uploaded file part. */
	static final class FilePart {
		final String name;
		final String filename;
		final byte[] bytes;

		FilePart(String name, String filename, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)(?:^|;)\\s*filename=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(\"[^\"]*\"|[^;\\s]+)");

	private Multipart() {
	}

	/** The boundary named in a Content-Type header, or null. "multipart/form-data;boundary=x" (no space) is accepted. */
	static String boundary(String contentType) {
		if (contentType == null) {
			return null;
		}
		Matcher m = BOUNDARY.matcher(contentType);
		if (!m.find()) {
			return null;
		}
		String b = m.group(1);
		if (b.startsWith("\"")) {
			b = b.substring(1, b.length() - 1);
		}
		return b;
	}

	/** Adds the text parts to fields (first value wins) and the file parts to files, in body order. */
	static void parse(byte[] body, String boundary, Map<String, String> fields, Map<String, List<FilePart>> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				return;
			}
			if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
				pos += 2;
			}
			int hEnd = indexOf(body, headerEnd, pos);
			if (hEnd < 0) {
				return;
			}
			String headers = new String(body, pos, hEnd - pos, StandardCharsets.UTF_8);
			int start = hEnd + headerEnd.length;
			int end = indexOf(body, nextDelim, start);
			int next = end < 0 ? -1 : end + 2;
			if (end < 0) {
				end = body.length;
			}
			byte[] content = new byte[end - start];
			System.arraycopy(body, start, content, 0, content.length);
			addPart(headers, content, fields, files);
			pos = next;
		}
	}

	private static void addPart(String headers, byte[] content, Map<String, String> fields, Map<String, List<FilePart>> files) {
		String disposition = null;
		for (String line : headers.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
				disposition = line.substring(colon + 1).trim();
			}
		}
		if (disposition == null) {
			return;
		}
		Matcher name = NAME.matcher(disposition);
		if (!name.find()) {
			return;
		}
		Matcher filename = FILENAME.matcher(disposition);
		if (filename.find()) {
			files.computeIfAbsent(name.group(1), k -> new ArrayList<>()).add(new FilePart(name.group(1), filename.group(1), content));
		} else {
			fields.putIfAbsent(name.group(1), new String(content, StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
