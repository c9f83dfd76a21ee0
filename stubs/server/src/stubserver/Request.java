package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in web service (stubs/server): one parsed request. Parameters from the query
 * string, an application/x-www-form-urlencoded body and the text parts of a multipart/form-data
 * body all land in params; file parts land in files.
 */
public class Request {

	/** A file part of a multipart body. */
	public static class Upload {
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		public Upload(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, Upload> files = new LinkedHashMap<>();

	/** The parameter's value, trimmed; "" when it was not sent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** True when the parameter was sent (even empty). */
	public boolean has(String name) {
		return params.containsKey(name);
	}

	/** The uploaded file of that part, or null. Empty uploads count as none. */
	public Upload file(String name) {
		Upload u = files.get(name);
		return u == null || u.data.length == 0 ? null : u;
	}
}
