package zm.life.style.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import zm.life.style.domain.MitiException;

public class HttpClient {
	private static final String CHARSET = "UTF-8";

	// GETs url with params (may be null) as the query string and returns the body. timeoutMs > 0
	// limits both connecting and reading. A timeout throws an Exception whose message is
	// MitiException.CONNECT_TIMEOUT_EXCEPTION; a status outside 2xx throws with the status.
	public String doGet(PostParameter[] params, String url, int timeoutMs) throws Exception {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + buildQuery(params, url)).openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			if (timeoutMs > 0) {
				conn.setConnectTimeout(timeoutMs);
				conn.setReadTimeout(timeoutMs);
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new Exception("HTTP status " + status + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return new String(out.toByteArray(), CHARSET);
			} finally {
				in.close();
			}
		} catch (SocketTimeoutException e) {
			throw new Exception(MitiException.CONNECT_TIMEOUT_EXCEPTION);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// "" without params, else "?a=1&b=2" (or "&..." when url already has a query). Null values
	// are sent empty.
	private static String buildQuery(PostParameter[] params, String url) throws Exception {
		if (params == null || params.length == 0) {
			return "";
		}
		StringBuilder query = new StringBuilder(url.indexOf('?') < 0 ? "?" : "&");
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				query.append('&');
			}
			String value = params[i].getValue();
			query.append(URLEncoder.encode(params[i].getName(), CHARSET)).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, CHARSET));
		}
		return query.toString();
	}
}
