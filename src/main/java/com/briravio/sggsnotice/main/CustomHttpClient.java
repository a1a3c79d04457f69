/*
 * Sends a form-encoded POST over HttpURLConnection and returns the response body as text. The form
 * is built first, then written, and the status is checked before the body is read. The connection
 * is released whether the call returns or throws.
 */
package com.briravio.sggsnotice.main;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class CustomHttpClient {
	/** Time to wait for the connection and for each read, in milliseconds */
	public static final int HTTP_TIMEOUT = 30 * 1000;

	/**
	 * Posts the pairs form-encoded to the url and returns the body of the response. A null value
	 * is sent empty. Throws when the server cannot be reached or does not answer 200 OK.
	 */
	public static String executeHttpPost(String url,
			ArrayList<NameValuePair> postParameters) throws Exception {
		// Each name and value is URL-encoded as UTF-8 and the pairs are joined with &. For the
		// pairs (a, "x y") and (b, null), the body is a=x+y&b=.
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : postParameters) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
			if (pair.getValue() != null)
				form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(HTTP_TIMEOUT);
			connection.setReadTimeout(HTTP_TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();

			// Any status other than 200, including other 2xx codes such as 204, ends in an
			// IOException that carries the code and the url.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);

			Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
			StringBuilder body = new StringBuilder();
			char[] buffer = new char[4096];
			// Reads in chunks of 4096 chars until the end of the stream. n is the count actually
			// read, so a short last chunk is appended exactly.
			for (int n; (n = in.read(buffer)) != -1;)
				body.append(buffer, 0, n);
			in.close();
			return body.toString();
		} finally {
			connection.disconnect();
		}
	}
}
