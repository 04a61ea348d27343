// Stand-in for the school platform's server: reads a multipart/form-data body (the picture upload).
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Multipart {
	static class Part {
		String name, filename;
		byte[] data;
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** The boundary comes from the Content-Type header, e.g. multipart/form-data; boundary=xyz. */
	static String boundary(String contentType) {
		int i = contentType.indexOf("boundary=");
		String b = contentType.substring(i + 9).split(";")[0].trim();
		return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
	}

	static List<Part> parse(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<Part>();
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			Part part = new Part();
			Matcher m = NAME.matcher(head);
			part.name = m.find() ? m.group(1) : "";
			m = FILENAME.matcher(head);
			part.filename = m.find() ? m.group(1) : null;
			part.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			parts.add(part);
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
