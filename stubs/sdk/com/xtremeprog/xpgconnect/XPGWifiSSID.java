// Stand-in for the vendor's IoT cloud-and-device SDK (no registry serves it): an access point that
// an appliance waiting for Wi-Fi configuration opens.
package com.xtremeprog.xpgconnect;

public class XPGWifiSSID {
	private final String ssid;
	private final int rssi;

	XPGWifiSSID(String ssid, int rssi) {
		this.ssid = ssid;
		this.rssi = rssi;
	}

	public String getSsid() {
		return ssid;
	}

	public int getRssi() {
		return rssi;
	}
}
