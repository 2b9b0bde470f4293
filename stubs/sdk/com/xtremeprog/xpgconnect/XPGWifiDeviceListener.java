// Stand-in for the vendor's IoT cloud-and-device SDK (no registry serves it): a device's callbacks,
// each doing nothing until the app overrides it.
package com.xtremeprog.xpgconnect;

import java.util.concurrent.ConcurrentHashMap;

public class XPGWifiDeviceListener {

	public void didLogin(XPGWifiDevice device, int result) {
	}

	public void didQueryHardwareInfo(XPGWifiDevice device, int result,
			ConcurrentHashMap<String, String> hardwareInfo) {
	}

	public void didDeviceOnline(XPGWifiDevice device, boolean isOnline) {
	}

	public void didDisconnected(XPGWifiDevice device) {
	}

	public void didDisconnected(XPGWifiDevice device, int result) {
	}

	public void didReceiveData(XPGWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int result) {
	}
}
