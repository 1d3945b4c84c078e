/*
 * Fetches a URL with the default GET and returns the body as one string, using the connect timeout
 * from Constants.
 */
package uy.cymerel.entities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of a web service answer.
 */
public class HttpConnection {

	public String readUrl(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(Constants.connectionTimeOut);
		try {
			// readLine strips line ends, so a multi-line body is joined without newlines, which
			// JSON parsing tolerates; a non-success status makes getInputStream throw IOException.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null)
				builder.append(line);
			reader.close();
			return builder.toString();
		} finally {
			// Disconnect runs both on success and when reading throws.
			connection.disconnect();
		}
	}
}
