package com.velrotro.airmate.drive.http.model;

import java.util.Map;

/**
 * The app's name for the framework's request model; HttpModel.Method is inherited.
 */
public class HttpModel extends com.velrotro.spocket.drive.http.model.HttpModel {

	public HttpModel() {
	}

	public HttpModel(String url, Map<String, String> params, Method method) {
		super(url, params, method);
	}
}
