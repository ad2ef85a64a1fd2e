/*
 * Appends name=value pairs to a base URL: the first pair gets '?', later ones '&'. Only values are
 * form-encoded. Names and the base go in raw.
 */
package com.tortanor.music.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a request URL: a base URL followed by encoded query parameters.
 */
public class WebServiceUrlBuilder {

	private final StringBuilder mUrl;
	private char mSeparator = '?';

	public WebServiceUrlBuilder(String baseUrl) {
		mUrl = new StringBuilder(baseUrl);
	}

	public WebServiceUrlBuilder appendParameter(String name, String value) {
		try {
			mUrl.append(mSeparator).append(name).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		mSeparator = '&';
		return this;
	}

	public String build() {
		return mUrl.toString();
	}
}
