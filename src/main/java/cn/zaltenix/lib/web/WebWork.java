/*
 * Blocking helper that sends a URL-encoded form by HTTP POST and reads the whole reply as UTF-8
 * text into a WebResponse. Only an HTTP 200 sets NO_ERROR; any other code or an IOException leaves
 * the default ERROR state with a null result.
 */
package cn.zaltenix.lib.web;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;

import cn.zaltenix.lib.web.response.WebResponse;
import cn.zaltenix.lib.web.response.WebResponseState;

public class WebWork {
	// Form POST in UTF-8, on the caller's thread
	public static WebResponse requestTextByPost(String url, List<NameValuePair> params) {
		WebResponse response = new WebResponse();
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				// Example: pairs (c, getarticlelist) and (typeId, 0) give
				// c=getarticlelist&typeId=0.
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// With output enabled, HttpURLConnection sends the request as a POST.
			connection.setDoOutput(true);
			connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The \A delimiter makes next return the whole stream as one token; an empty body
				// gives "".
				Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
				response.result = scanner.hasNext() ? scanner.next() : "";
				scanner.close();
				response.state = WebResponseState.NO_ERROR;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}
}
