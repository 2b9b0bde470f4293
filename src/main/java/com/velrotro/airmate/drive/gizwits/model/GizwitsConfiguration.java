/*
 * Carries the SSID and password that ManualConfigurationPage sends with a manual configuration
 * request.
 */
package com.velrotro.airmate.drive.gizwits.model;

public class GizwitsConfiguration {

	private String ssid;
	private String password;

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
