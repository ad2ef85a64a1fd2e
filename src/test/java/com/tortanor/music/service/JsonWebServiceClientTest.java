package com.tortanor.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Against a server on this machine: /ok answers its query text or the posted body, /fail answers
 * it with 500, other paths with 404.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonWebServiceClientTest {

	private HttpServer server;
	private String lastPosted;
	private final JsonWebServiceClient client = new JsonWebServiceClient("unused") {
	};

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			byte[] body = query != null ? query.getBytes(StandardCharsets.UTF_8) : exchange.getRequestBody().readAllBytes();
			lastPosted = new String(body, StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/ok") ? 200 : path.equals("/fail") ? 500 : 404,
					body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	private String body(String text) throws Exception {
		return url("/ok?" + URLEncoder.encode(text, "UTF-8"));
	}

	@Test
	public void getAsObjectGivesNullForFailedEmptyNullAndMalformedAnswers() throws Exception {
		assertNull(client.getUrlAsJSONObject(url("/missing")));
		assertNull(client.getUrlAsJSONObject(body("")));
		assertNull(client.getUrlAsJSONObject(body("NULL")));
		assertNull(client.getUrlAsJSONObject(body("{bad")));
		assertEquals(1, client.getUrlAsJSONObject(body("{\"a\":1}")).getInt("a"));
	}

	@Test
	public void getAsArrayGivesEmptyForEmptyAndNullButNullForFailedAndMalformed() throws Exception {
		assertNull(client.getUrlAsJSONArray(url("/missing")));
		assertEquals(0, client.getUrlAsJSONArray(body("")).length());
		assertEquals(0, client.getUrlAsJSONArray(body("null")).length());
		assertNull(client.getUrlAsJSONArray(body("[bad")));
		assertEquals(2, client.getUrlAsJSONArray(body("[1,2]")).length());
	}

	@Test(expected = IllegalArgumentException.class)
	public void getWithoutUrlBuilderIsRejected() {
		client.getUrlBuilderAsJSONArray(null);
	}

	@Test
	public void postSendsJsonAndTellsSuccessOrReturnsTheEntity() throws Exception {
		assertTrue(client.postContent(url("/ok"), Collections.singletonMap("k", "v")));
		assertEquals("{\"k\":\"v\"}", lastPosted);
		assertFalse(client.postContent(url("/fail"), new JSONObject()));
		assertFalse(client.postContent("http://localhost:1/", new JSONArray()));

		assertEquals(2, JsonWebServiceClient.decodeEntityAsJSONArray(
				client.postContentForEntity(url("/ok"), new JSONArray("[1,2]"))).length());
		assertEquals("v", JsonWebServiceClient.decodeEntityAsJSONObject(
				client.postContentForEntity(url("/ok"), Collections.singletonMap("k", "v"))).getString("k"));
		assertNull(JsonWebServiceClient.decodeEntityAsJSONObject(
				client.postContentForEntity(url("/ok"), new JSONArray("[1]"))));
		assertNull(WebServiceClient.decodeEntityAsString(null));
	}
}
