/*
 * Holds one HTTP request: URL, parameter map and GET or POST. These are set together through the
 * constructor or one at a time through setters, and any field left unset stays null. The map is
 * kept as given, not copied.
 */
package com.velrotro.spocket.drive.http.model;

import java.util.Map;

public class HttpModel {

	public enum Method {
		GET, POST
	}

	private String url;
	private Map<String, String> params;
	private Method method;

	public HttpModel() {
	}

	public HttpModel(String url, Map<String, String> params, Method method) {
		this.url = url;
		this.params = params;
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}
}
