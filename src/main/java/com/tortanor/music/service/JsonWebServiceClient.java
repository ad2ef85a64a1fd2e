package com.tortanor.music.service;

import android.text.TextUtils;

import com.galbeto.music.util.Log;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * This abstract class is the base web service client type. Generally, the implementing client provides the
 * base URL for every request and uses methods in this class for the actual implementation.
 * 
 */
public abstract class JsonWebServiceClient extends WebServiceClient {

	private static final String TAG = JsonWebServiceClient.class.getSimpleName();

	/**
	 * This adds the key and the value as the <code>JSONStringer</code>'s next property.
	 * 
	 * @param stringer
	 *            JSON object containing the property.
	 * @param key
	 *            Key for the property.
	 * @param value
	 *            Value for the property.
	 * @throws JSONException
	 *             In case of invalid property or value.
	 */
	public static final void addProperty(JSONStringer stringer, String key, Object value) throws JSONException {
		// The stringer must be inside an open object, after object() and before endObject().
		// Otherwise key() throws JSONException.
		stringer.key(key).value(value);
	}

	/**
	 * This adds the key and the value as the <code>JSONStringer</code>'s next property.
	 * 
	 * @param stringer
	 *            JSON object containing the property.
	 * @param key
	 *            Key for the property.
	 * @param value
	 *            Value for the property.
	 * @throws JSONException
	 *             In case of invalid property or value.
	 */
	public static final void addProperty(JSONStringer stringer, String key, boolean value) throws JSONException {
		// The primitive overloads take boolean, double and long directly instead of routing them
		// through the Object overload.
		stringer.key(key).value(value);
	}

	/**
	 * This adds the key and the value as the <code>JSONStringer</code>'s next property.
	 * 
	 * @param stringer
	 *            JSON object containing the property.
	 * @param key
	 *            Key for the property.
	 * @param value
	 *            Value for the property.
	 * @throws JSONException
	 *             In case of invalid property or value.
	 */
	public static final void addProperty(JSONStringer stringer, String key, double value) throws JSONException {
		// A NaN or infinite value makes value() throw JSONException.
		stringer.key(key).value(value);
	}

	/**
	 * This adds the key and the value as the <code>JSONStringer</code>'s next property.
	 * 
	 * @param stringer
	 *            JSON object containing the property.
	 * @param key
	 *            Key for the property.
	 * @param value
	 *            Value for the property.
	 * @throws JSONException
	 *             In case of invalid property or value.
	 */
	public static final void addProperty(JSONStringer stringer, String key, long value) throws JSONException {
		stringer.key(key).value(value);
	}

	/**
	 * This method extracts the entity's content as string and creates a {@link JSONArray} from it.
	 * 
	 * @param entity
	 *            Entity with the content to decode.
	 * @return {@link JSONArray} build from the entity's content or <code>null</code> in case of no content.
	 */
	public static final JSONArray decodeEntityAsJSONArray(HttpEntity entity) {
		// A null or empty body and a body that fails to parse all return null, so the caller
		// cannot tell them apart. On a parse failure the whole body is logged.
		String response = decodeEntityAsString(entity);
		JSONArray responseArray = null;
		if (!TextUtils.isEmpty(response)) {
			try {
				responseArray = new JSONArray(response);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", response);
				e.printStackTrace();
			}
		}
		return responseArray;
	}

	/**
	 * This method extracts the entity's content as string and creates a {@link JSONObject} from it.
	 * 
	 * @param entity
	 *            Entity with the content to decode.
	 * @return {@link JSONObject} build from the entity's content or <code>null</code> in case of no content.
	 */
	public static final JSONObject decodeEntityAsJSONObject(HttpEntity entity) {
		// Same null rules as decodeEntityAsJSONArray, applied to a JSON object.
		String response = decodeEntityAsString(entity);
		JSONObject responseObject = null;
		if (!TextUtils.isEmpty(response)) {
			try {
				responseObject = new JSONObject(response);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", response);
				e.printStackTrace();
			}
		}
		return responseObject;
	}

	/**
	 * The literal text "null" is treated like an empty response, compared case-insensitively.
	 */
	private static final String NULL = "null";

	/**
	 * @param serverUrl
	 *            URL of the server for this service.
	 */
	public JsonWebServiceClient(String serverUrl) {
		super(serverUrl);
	}

	/**
	 * This loads the specified URL, parses the result as {@link JSONObject} and returns it.
	 * 
	 * @param url
	 *            URL of the resource, which can be in string format.
	 * @return {@link JSONObject} with the returned data.
	 */
	protected final JSONObject getUrlAsJSONObject(String url) {
		String response = getUrlAsString(url);
		// Null, empty or "null" responses return null without parsing. Malformed JSON also returns
		// null after logging.
		if (!TextUtils.isEmpty(response) && !NULL.equalsIgnoreCase(response)) {
			try {
				return new JSONObject(response);
			} catch (JSONException e) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", response);
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "The returned JSON is \"%s\".", (response == NULL ? "<null>" : response));
		}
		return null;
	}

	/**
	 * This loads the specified URL, parses the result as {@link JSONArray} and returns it.
	 * 
	 * @param url
	 *            URL of the resource, which can be in string format.
	 * @return {@link JSONArray} with the returned data.
	 */
	protected final JSONArray getUrlAsJSONArray(String url) {
		String response = getUrlAsString(url);
		Log.d(TAG, "recommendation json string:" + response);
		JSONArray responseArray = null;
		// Unlike getUrlAsJSONObject, only a null response returns null here. Empty or "null" text
		// is replaced by "[]", so callers get an empty array with zero items.
		if (response == null) {
			return null;
		} else if ("".equals(response) || NULL.equalsIgnoreCase(response)) {
			Log.w(TAG, "The returned JSON is \"%s\".", (response == NULL ? "<null>" : response));
			response = "[]";
		}
		try {
			// Malformed text still yields null after logging.
			responseArray = new JSONArray(response);
		} catch (JSONException e) {
			Log.e(TAG, "Failed to parse string as JSON array.");
			Log.e(TAG, "Ordinary JSON: %s", response);
			e.printStackTrace();
		}
		return responseArray;
	}

	/**
	 * This loads the specified URL, parses the result as {@link JSONArray} and returns it.
	 * 
	 * @param urlBuilder
	 *            Builder for the URL, which can be any class extending from {@link WebServiceUrlBuilder}.
	 * @return {@link JSONArray} with the returned data.
	 */
	protected final JSONArray getUrlBuilderAsJSONArray(WebServiceUrlBuilder urlBuilder) {
		// A null builder is rejected up front with IllegalArgumentException instead of failing
		// later inside build().
		if (urlBuilder == null) {
			throw new IllegalArgumentException("Url builder must not be null");
		} else {
			return getUrlAsJSONArray(urlBuilder.build());
		}
	}

	/**
	 * Sends the {@link JSONStringer} object's string representation to a specified resource over HTTP POST method
	 * and returns whether the method was successful or not.
	 * 
	 * @param url
	 *            URL address of the resource.
	 * @param content
	 *            JSON content to post.
	 * @return <code>true</code> if the POST execution was successful and <code>false</code> otherwise.
	 */
	protected final boolean postContent(String url, JSONStringer content) {
		// Each JSON overload turns its content into text and hands it to the String overload. Null
		// content throws NullPointerException at toString().
		return postContent(url, content.toString());
	}

	/**
	 * Sends the {@link JSONArray} object's string representation to a specified resource over HTTP POST method and
	 * returns whether the method was successful or not.
	 * 
	 * @param url
	 *            URL address of the resource.
	 * @param object
	 *            JSON content to post.
	 * @return <code>true</code> if the POST execution was successful and <code>false</code> otherwise.
	 */
	protected final boolean postContent(String url, JSONArray object) {
		return postContent(url, object.toString());
	}

	/**
	 * Sends the {@link JSONObject} object's string representation to a specified resource over HTTP POST method and
	 * returns whether the method was successful or not.
	 * 
	 * @param url
	 *            URL address of the resource.
	 * @param object
	 *            JSON content to post.
	 * @return <code>true</code> if the POST execution was successful and <code>false</code> otherwise.
	 */
	protected final boolean postContent(String url, JSONObject object) {
		return postContent(url, object.toString());
	}

	/**
	 * Sends the specified map as a JSON object to a specified resource over HTTP POST method and returns
	 * whether the method was successful or not.
	 * 
	 * @param url
	 *            URL address of the resource.
	 * @param object
	 *            Data to post.
	 * @return <code>true</code> if the POST execution was successful and <code>false</code> otherwise.
	 */
	protected final boolean postContent(String url, Map<?, ?> object) {
		// The map is first wrapped in a JSONObject, so it is sent as a single JSON object.
		return postContent(url, new JSONObject(object));
	}

	/**
	 * Sends the {@link JSONStringer} object's string representation to a specified resource over HTTP POST method and
	 * returns the returned entity. The returned entity can be {@link #decodeEntityAsString(HttpEntity)} decoded to {@link String}.
	 * 
	 * @param url
	 *            URL address of the resource.
	 * @param content
	 *            JSON content to post.
	 * @return {@link HttpEntity} from the returned response.
	 */
	protected final HttpEntity postContentForEntity(String url, JSONStringer content) {
		// The entity-returning overloads follow the same pattern. The JSON is turned into text and
		// passed to the String overload, and the entity can then be read with
		// decodeEntityAsString.
		return postContentForEntity(url, content.toString());
	}

	/**
	 * Sends the {@link JSONObject} object's string representation to a specified resource over HTTP POST method and returns the returned entity. The returned
	 * entity can be {@link #decodeEntityAsString(HttpEntity)} decoded to {@link String}.
	 * 
	 * @param url
	 *            URL address of the resource.
	 * @param object
	 *            JSON content to post.
	 * @return {@link HttpEntity} from the returned response.
	 */
	protected final HttpEntity postContentForEntity(String url, JSONObject object) {
		return postContentForEntity(url, object.toString());
	}

	/**
	 * Sends the {@link JSONArray} object's string representation to a specified resource over HTTP POST method and returns the returned entity. The returned
	 * entity can be {@link #decodeEntityAsString(HttpEntity)} decoded to {@link String}.
	 * 
	 * @param url
	 *            URL address of the resource.
	 * @param array
	 *            JSON content to post.
	 * @return {@link HttpEntity} from the returned response.
	 */
	protected final HttpEntity postContentForEntity(String url, JSONArray array) {
		return postContentForEntity(url, array.toString());
	}

	/**
	 * Sends the specified map as a JSON object to a specified resource over HTTP POST method and returns the
	 * returned entity. The returned entity can be {@link #decodeEntityAsString(HttpEntity)} decoded to {@link String}.
	 * 
	 * @param url
	 *            URL address of the resource.
	 * @param object
	 *            Data to post.
	 * @return {@link HttpEntity} from the returned response.
	 */
	protected final HttpEntity postContentForEntity(String url, Map<?, ?> object) {
		// The map is wrapped in a JSONObject and passed through the JSONObject overload.
		return postContentForEntity(url, new JSONObject(object));
	}

}
