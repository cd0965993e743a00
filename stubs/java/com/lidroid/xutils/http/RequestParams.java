// Stand-in for xUtils 2's RequestParams: a small working replacement written from this app's calls.
// It holds body fields and files, and writes them as a form (urlencoded) or, once a file is added, as multipart/form-data.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** In the order added: {name, String or File, mime type of a file}. */
	private final List<Object[]> parameters = new ArrayList<Object[]>();
	private boolean hasFile;

	public void addBodyParameter(String name, String value) {
		parameters.add(new Object[] { name, value, null });
	}

	public void addBodyParameter(String name, File file) {
		addBodyParameter(name, file, "application/octet-stream");
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		parameters.add(new Object[] { name, file, mimeType });
		hasFile = true;
	}

	/** The text fields as name=value&amp;..., URL-encoded in UTF-8. */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Object[] p : parameters) {
				if (p[1] instanceof String || p[1] == null) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode((String) p[0], "UTF-8")).append('=');
					if (p[1] != null) {
						sb.append(URLEncoder.encode((String) p[1], "UTF-8"));
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		return sb.toString();
	}

	/** Sets the content type on conn and writes the body. */
	public void writeBody(HttpURLConnection conn) throws IOException {
		if (!hasFile) {
			byte[] body = toQueryString().getBytes("UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return;
		}
		String boundary = "----xutils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setChunkedStreamingMode(8192);
		OutputStream out = conn.getOutputStream();
		for (Object[] p : parameters) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(p[0]).append('"');
			if (p[1] instanceof File) {
				File file = (File) p[1];
				head.append("; filename=\"").append(file.getName()).append("\"\r\n")
						.append("Content-Type: ").append(p[2]).append("\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				head.append("\r\n\r\n");
				if (p[1] != null) {
					head.append((String) p[1]);
				}
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
