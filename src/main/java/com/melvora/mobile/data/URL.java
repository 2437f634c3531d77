package com.melvora.mobile.data;

/**
 * A saved request URL. Equality is by url alone.
 */
public class URL {
	public String url;

	public boolean isEqualData(URL data) {
		return url.equals(data.url);
	}
}
