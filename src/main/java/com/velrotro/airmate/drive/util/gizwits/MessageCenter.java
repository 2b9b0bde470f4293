/*
 * Wraps the Gizwits XPGWifiSDK behind one shared object. Account calls (register, login, logout,
 * password and verification-code requests), Wi-Fi provisioning, device listing and binding go
 * straight to the SDK, while device commands are written to a passed XPGWifiDevice. The SDK
 * reference is static and set in the constructor, so getInstance has to run before any other
 * method. Apart from the two getters, the methods return nothing, so no SDK outcome is seen here.
 * SettingManager is used only at logout, where its stored uid is read and then cleared.
 */
package com.velrotro.airmate.drive.util.gizwits;

import android.content.Context;

import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDK.XPGWifiConfigureMode;
import com.xtremeprog.xpgconnect.XPGWifiSDK.XPGWifiGAgentType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机智云模块
 *
 */
public class MessageCenter {

	private static XPGWifiSDK xpgWifiSDK;
	/**
	 * Created on the first getInstance call; the Context passed then is the one kept, and later
	 * Contexts are ignored.
	 */
	private static MessageCenter mCenter;
	private SettingManager mSettingManager;

	/**
	 * Private so that instances come only from getInstance; it also sets the static SDK field that
	 * every wrapper method reads.
	 */
	private MessageCenter(Context mContext) {
		mSettingManager = new SettingManager(mContext);
		xpgWifiSDK = XPGWifiSDK.sharedInstance();
	}

	public static MessageCenter getInstance(Context mContext) {
		if (mCenter == null) {
			mCenter = new MessageCenter(mContext);
		}
		return mCenter;
	}

	/**
	 * Repeats the constructor's setup but catches any exception thrown by sharedInstance.
	 */
	private void init(Context mContext) {
		mSettingManager = new SettingManager(mContext);
		try {
			xpgWifiSDK = XPGWifiSDK.sharedInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public XPGWifiSDK getXPGWifiSDK() {
		return xpgWifiSDK;
	}

	/**
	 * The SDK call takes the password before the code, so the arguments are passed in a different
	 * order from this method's parameters.
	 */
	public void cRegisterPhoneUser(String phone, String code, String password) {
		xpgWifiSDK.registerUserByPhoneAndCode(phone, password, code);
	}

	public void cRegisterUserByEmail(String email, String password) {
		xpgWifiSDK.registerUserByEmail(email, password);
	}

	public void cUserLoginAnonymous() {
		xpgWifiSDK.userLoginAnonymous();
	}

	/**
	 * Logs out with the stored uid before clean() runs; calling clean() first would mean reading
	 * the uid after the settings are cleared.
	 */
	public void cLogout() {
		xpgWifiSDK.userLogout(mSettingManager.getUid());
		mSettingManager.clean();
	}

	public void cLogin(String name, String psw) {
		xpgWifiSDK.userLoginWithUserName(name, psw);
	}

	public void cChangeUserPasswordWithCode(String phone, String code,
			String password) {
		xpgWifiSDK.changeUserPasswordByCode(phone, code, password);
	}

	public void cGetCaptchaCode(String appSecret) {
		xpgWifiSDK.getCaptchaCode(appSecret);
	}

	public void cRequestSendPhoneSMSCode(String token, String captchaId,
			String captchaCode, String phone) {
		xpgWifiSDK.requestSendPhoneSMSCode(token, captchaId, captchaCode, phone);
	}

	public void cRequestSendVerifyCode(String phone) {
		xpgWifiSDK.requestSendVerifyCode(phone);
	}

	public void cChangePasswordByEmail(String email) {
		xpgWifiSDK.changeUserPasswordByEmail(email);
	}

	/**
	 * Starts AirLink provisioning with a null fourth argument, the value 60, and a type list that
	 * holds only the HF GAgent type.
	 */
	public void cSetAirLink(String ssid, String wifiPassword) {
		List<XPGWifiGAgentType> types = new ArrayList<XPGWifiGAgentType>();
		types.add(XPGWifiGAgentType.XPGWifiGAgentTypeHF);
		xpgWifiSDK.setDeviceWifi(ssid, wifiPassword,
				XPGWifiConfigureMode.XPGWifiConfigureModeAirLink, null, 60,
				types);
	}

	/**
	 * Works like cSetAirLink but uses SoftAP mode and passes "XPG-GAgent" where AirLink passes
	 * null.
	 */
	public void cSetSSID(String ssid, String wifiPassword) {
		List<XPGWifiGAgentType> types = new ArrayList<XPGWifiGAgentType>();
		types.add(XPGWifiGAgentType.XPGWifiGAgentTypeHF);
		xpgWifiSDK.setDeviceWifi(ssid, wifiPassword,
				XPGWifiConfigureMode.XPGWifiConfigureModeSoftAP, "XPG-GAgent",
				60, types);
	}

	/**
	 * Passes the uid and token, followed by eleven fixed product-key strings.
	 */
	public void cGetBoundDevices(String uid, String token) {
		xpgWifiSDK
				.getBoundDevices(
						uid,
						token,
						"YOUR_PRODUCT_KEY_1",
						"YOUR_PRODUCT_KEY_2",
						"YOUR_PRODUCT_KEY_3",
						"YOUR_PRODUCT_KEY_4",
						"YOUR_PRODUCT_KEY_5",
						"YOUR_PRODUCT_KEY_6",
						"YOUR_PRODUCT_KEY_7",
						"YOUR_PRODUCT_KEY_8",
						"YOUR_PRODUCT_KEY_9",
						"YOUR_PRODUCT_KEY_10",
						"YOUR_PRODUCT_KEY_11");
	}

	/**
	 * The last argument to bindDevice is always null here.
	 */
	public void cBindDevice(String uid, String token, String did,
			String wifiKey) {
		xpgWifiSDK.bindDevice(uid, token, did, wifiKey, null);
	}

	/**
	 * 发送消息
	 * @param xpgWifiDevice
	 * @param jsonsend
	 */
	public void cWrite(XPGWifiDevice xpgWifiDevice,JSONObject jsonsend) {
		// Logs the outgoing JSON text, then writes that same text to the device.
		System.out.println("cWrite=" + jsonsend.toString());
		xpgWifiDevice.write(jsonsend.toString());
	}

	/**
	 * 获取设备目前状态
	 * @param xpgWifiDevice
	 * @throws JSONException
	 */
	public void cGetStatus(XPGWifiDevice xpgWifiDevice) throws JSONException {
		// The status request is an object with only cmd set, written as {"cmd":2}.
		JSONObject json = new JSONObject();
		json.put("cmd", 2);
		xpgWifiDevice.write(json.toString());
	}

	/**
	 * 断开连接
	 * @param xpgWifiDevice
	 */
	public void cDisconnect(XPGWifiDevice xpgWifiDevice) {
		xpgWifiDevice.disconnect();
	}

	/**
	 * 获取密钥
	 * @param xpgWifiDevice
	 * @return
	 */
	public String cGetPasscode(XPGWifiDevice xpgWifiDevice) {
		return xpgWifiDevice.getPasscode();
	}

	/**
	 * 删除设备
	 * @param device
	 * @param uid
	 * @param token
	 */
	public void cUnbindDevice(XPGWifiDevice device, String uid, String token) {
		// Reads did and passcode from the device object itself instead of taking them as
		// parameters.
		xpgWifiSDK
				.unbindDevice(uid, token, device.getDid(), device.getPasscode());
	}

	public void cGetSSIDList() {
		xpgWifiSDK.getSSIDList();
	}

	public void cChangeUserPassword(String token, String oldPassword,
			String newPassword) {
		xpgWifiSDK.changeUserPassword(token, oldPassword, newPassword);
	}

}
