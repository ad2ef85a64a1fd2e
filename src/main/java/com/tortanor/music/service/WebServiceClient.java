/*
 * Subclasses pass their own URLs to three request helpers, and all of them share one static pooled
 * client, so connections are reused across every instance. GET returns the body as text. POST
 * sends the content as JSON and reports either the status class or a buffered copy of the answer.
 * Every I/O failure is logged as a warning and turned into null or false, so callers never see an
 * exception and must check what comes back.
 */
package com.tortanor.music.service;

import com.galbeto.music.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Base web service client over HTTP: GET as text, POST of text content.
 */
public abstract class WebServiceClient {

	private static final String TAG = WebServiceClient.class.getSimpleName();
	private static final String CHARSET = "UTF-8";
	/**
	 * Plain HTTP only: Android's own org.apache.http.conn.ssl classes stand before HttpClient's,
	 * so HttpClient's SSL socket factory, which the default client builds, can't load there.
	 */
	private static final CloseableHttpClient HTTP_CLIENT = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder
					.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
			.build();

	/**
	 * Stored as given; subclasses build full request URLs from it themselves.
	 */
	private final String mServerUrl;

	/**
	 * @param serverUrl
	 *            URL of the server for this service.
	 */
	public WebServiceClient(String serverUrl) {
		mServerUrl = serverUrl;
	}

	protected String getServerUrl() {
		return mServerUrl;
	}

	/**
	 * @return the body of the answer, or null when the request fails or is not answered with 2xx.
	 */
	protected String getUrlAsString(String url) {
		try {
			// BasicResponseHandler throws HttpResponseException, an IOException, for any status of
			// 300 or above, so redirects and errors reach the catch and give null.
			return HTTP_CLIENT.execute(new HttpGet(url), new BasicResponseHandler());
		} catch (IOException e) {
			Log.w(TAG, "GET %s failed: %s", url, e);
			return null;
		}
	}

	/**
	 * @return true when the server answers the POST with 2xx.
	 */
	protected boolean postContent(String url, String content) {
		// try-with-resources closes the response on every path, including when the status is read
		// without touching the body.
		try (CloseableHttpResponse response = post(url, content)) {
			// Integer division keeps only the status class: 204/100 is 2, so true; 302/100 is 3,
			// so false.
			return response.getStatusLine().getStatusCode() / 100 == 2;
		} catch (IOException e) {
			Log.w(TAG, "POST %s failed: %s", url, e);
			return false;
		}
	}

	/**
	 * @return the answer's entity, read whole so it outlives the connection, or null when the
	 *         request fails.
	 */
	protected HttpEntity postContentForEntity(String url, String content) {
		try (CloseableHttpResponse response = post(url, content)) {
			HttpEntity entity = response.getEntity();
			// BufferedHttpEntity copies a streamed body into memory before the response closes at
			// the end of the try. Without the copy, the returned entity would read from a closed
			// stream.
			return entity == null ? null : new BufferedHttpEntity(entity);
		} catch (IOException e) {
			Log.w(TAG, "POST %s failed: %s", url, e);
			return null;
		}
	}

	/**
	 * The caller owns the returned response and must close it.
	 */
	private CloseableHttpResponse post(String url, String content) throws IOException {
		HttpPost post = new HttpPost(url);
		// APPLICATION_JSON carries the UTF-8 charset, so the content goes out as UTF-8 whatever
		// text it holds.
		post.setEntity(new StringEntity(content, ContentType.APPLICATION_JSON));
		return HTTP_CLIENT.execute(post);
	}

	/**
	 * @return the entity's text, or null for no entity or one that cannot be read.
	 */
	public static String decodeEntityAsString(HttpEntity entity) {
		if (entity == null) {
			return null;
		}
		try {
			// CHARSET is only the fallback for an entity whose content type names no charset.
			return EntityUtils.toString(entity, CHARSET);
		} catch (IOException e) {
			Log.w(TAG, "Failed to read entity: %s", e);
			return null;
		}
	}
}
