// Stand-in for the vendor's IoT cloud-and-device SDK (no registry serves it): the SDK's callbacks,
// each doing nothing until the app overrides it.
package com.xtremeprog.xpgconnect;

import java.util.List;

/**
 * Every callback here has an empty body, so a result reaches the app only through a subclass that
 * overrides the method.
 */
public class XPGWifiSDKListener {

	public void didBindDevice(int error, String errorMessage, String did) {
	}

	public void didUnbindDevice(int error, String errorMessage, String did) {
	}

	public void didChangeUserPassword(int error, String errorMessage) {
	}

	public void didRequestSendVerifyCode(int error, String errorMessage) {
	}

	public void didRequestSendPhoneSMSCode(int result, String errorMessage) {
	}

	public void didDiscovered(int error, List<XPGWifiDevice> devicesList) {
	}

	public void didRegisterUser(int error, String errorMessage, String uid, String token) {
	}

	public void didUserLogin(int error, String errorMessage, String uid, String token) {
	}

	public void didUserLogout(int error, String errorMessage) {
	}

	public void didSetDeviceWifi(int error, XPGWifiDevice device) {
	}

	public void didGetSSIDList(int error, List<XPGWifiSSID> ssidInfoList) {
	}

	public void didGetCaptchaCode(int result, String errorMessage, String token, String captchaId,
			String captchaURL) {
	}
}
