/*
 * Holds a device's did and MAC address; both stay null until set.
 */
package com.velrotro.airmate.drive.gizwits.model;

public class GizwitsDevice {

	private String did;
	private String mac;

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
