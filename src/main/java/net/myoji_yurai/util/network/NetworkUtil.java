package net.myoji_yurai.util.network;

import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * HTTP access to the server. Holds the body of the last answer.
 */
public class NetworkUtil {

	private String data;

	/**
	 * Sends a GET to url with params form-encoded (UTF-8) onto it, and keeps the answer's body.
	 */
	public void doGetHttp(String url, List<NameValuePair> params) throws Exception {
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url + URLEncodedUtils.format(params, "UTF-8")));
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
		}
		data = EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	public String getData() {
		return data;
	}
}
