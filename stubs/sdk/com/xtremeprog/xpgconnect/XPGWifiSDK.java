// Stand-in for the vendor's IoT cloud-and-device SDK (no registry serves it): the cloud's accounts and
// bindings and a simulated set of appliances, all in memory. No SMS or mail is sent: every code is
// written to the log (tag XPGWifiSDK). Callbacks go to the listener set when a call was made, one at a
// time, on one background thread.
package com.xtremeprog.xpgconnect;

import android.content.Context;
import android.util.Log;

import com.velrotro.airmate.config.Configs;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Keeps one shared instance, made on the first sharedInstance call, with five simulated appliances
 * whose passcodes are random and which have no did until setDeviceWifi gives them one. Public
 * calls are synchronized on the instance and report through answer, which takes the listener
 * current at call time and queues the callback on the single daemon thread, so callbacks arrive in
 * the order they were queued. Tokens map to uids and last until userLogout drops all of that uid's
 * tokens, and a phone code or captcha is used up once it matches. Bindings are sets of dids per
 * uid, checked against a live token and, when one is given, the passcode. AirLink configuration
 * gives dids to every waiting appliance and SoftAP to the first only, and either then reports a
 * LAN discovery.
 */
public class XPGWifiSDK {

	public enum XPGWifiConfigureMode {
		XPGWifiConfigureModeSoftAP, XPGWifiConfigureModeAirLink
	}

	public enum XPGWifiGAgentType {
		XPGWifiGAgentTypeHF
	}

	public enum XPGWifiLogLevel {
		XPGWifiLogLevelAll
	}

	static final String TAG = "XPGWifiSDK";
	static final int ERROR_INVALID_INPUT = 1;
	static final int ERROR_USER_EXISTS = 2;
	static final int ERROR_USER_NOT_FOUND = 3;
	static final int ERROR_WRONG_PASSWORD = 4;
	static final int ERROR_WRONG_CODE = 5;
	static final int ERROR_INVALID_TOKEN = 6;
	static final int ERROR_DEVICE_NOT_FOUND = 7;
	static final int ERROR_WRONG_PASSCODE = 8;
	static final int ERROR_NOT_BOUND = 9;
	static final int ERROR_CONFIGURE_FAILED = 10;
	static final String FAN_PK = "5fa0c1d2e3f4a5b6c7d8e9f0a1b2c3d4";

	private static final ExecutorService CALLBACKS = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, TAG);
		t.setDaemon(true);
		return t;
	});
	private static XPGWifiSDK instance;

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String[]> users = new HashMap<String, String[]>(); // name -> {uid, password}
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> uid
	private final Map<String, String> phoneCodes = new HashMap<String, String>(); // phone -> last code
	private final Map<String, String[]> captchas = new HashMap<String, String[]>(); // id -> {token, code}
	private final Map<String, Set<String>> bindings = new HashMap<String, Set<String>>(); // uid -> dids
	private final List<XPGWifiDevice> appliances = new ArrayList<XPGWifiDevice>();
	private String anonymousUid;
	private XPGWifiSDKListener listener;

	private XPGWifiSDK() {
		String[][] kinds = { { Configs.AIR_DEVICE_PK, "Air purifier", "{}" },
				{ Configs.HUMIDIFIER_DEVICE_PK, "Humidifier", "{\"rw_word_x1\":20}" },
				{ Configs.HEATER_DEVICE_PK, "Heater", "{\"mode\":0,\"gear\":0}" },
				{ Configs.DEHUMIDIFIER_DEVICE_PK, "Dehumidifier", "{}" }, { FAN_PK, "Fan", "{}" } };
		for (int i = 0; i < kinds.length; i++) {
			try {
				JSONObject state = new JSONObject(kinds[i][2]).put("date_minutes", 0).put("date_status", 0);
				appliances.add(new XPGWifiDevice(this, "ACCF2300000" + (i + 1), kinds[i][0], kinds[i][1],
						randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZ", 10), state));
			} catch (org.json.JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static synchronized XPGWifiSDK sharedInstance() {
		if (instance == null) {
			instance = new XPGWifiSDK();
		}
		return instance;
	}

	/** Runs a callback on the callback thread; a null listener hears nothing. */
	static void post(Object listener, final Runnable call) {
		if (listener == null) {
			return;
		}
		CALLBACKS.execute(() -> {
			try {
				call.run();
			} catch (RuntimeException e) {
				Log.e(TAG, "listener failed", e);
			}
		});
	}

	private interface SDKCall {
		void to(XPGWifiSDKListener l);
	}

	private void answer(final SDKCall call) {
		final XPGWifiSDKListener l = listener;
		post(l, () -> call.to(l));
	}

	private String randomText(String alphabet, int length) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(alphabet.charAt(random.nextInt(alphabet.length())));
		}
		return text.toString();
	}

	private String newId() {
		return randomText("0123456789abcdef", 32);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Lists the appliances; those still waiting for Wi-Fi configuration can be found in the log. */
	public synchronized void startWithAppID(Context context, String appId) {
		for (XPGWifiDevice device : appliances) {
			if (device.isOnline()) {
				Log.i(TAG, "appliance " + device.getMacAddress() + " did " + device.getDid());
			} else {
				Log.i(TAG, "appliance " + device.getMacAddress() + " " + device.getProductKey() + " "
						+ device.getProductName() + " waiting");
			}
		}
	}

	/** Everything the stand-in does is logged already, whatever the level. */
	public void setLogLevel(XPGWifiLogLevel level, String fileName, boolean printDataLevel) {
	}

	public synchronized void setListener(XPGWifiSDKListener listener) {
		this.listener = listener;
	}

	// ---- accounts

	private synchronized void register(final String name, String password, int check) {
		final int error = check != 0 ? check
				: isEmpty(password) ? ERROR_INVALID_INPUT : users.containsKey(name) ? ERROR_USER_EXISTS : 0;
		final String uid = error == 0 ? newId() : "";
		final String token = error == 0 ? newId() : "";
		if (error == 0) {
			users.put(name, new String[] { uid, password });
			tokens.put(token, uid);
		}
		answer(l -> l.didRegisterUser(error, error == 0 ? "" : "register failed", uid, token));
	}

	public synchronized void registerUserByEmail(String email, String password) {
		register(email, password, isEmpty(email) || email.indexOf('@') < 1 ? ERROR_INVALID_INPUT : 0);
	}

	public synchronized void registerUserByPhoneAndCode(String phone, String password, String code) {
		int check = isEmpty(phone) || isEmpty(password) ? ERROR_INVALID_INPUT
				: users.containsKey(phone) ? ERROR_USER_EXISTS : useCode(phone, code) ? 0 : ERROR_WRONG_CODE;
		register(phone, password, check);
	}

	/** True when code is the last one sent to the phone; it is then used up. */
	private boolean useCode(String phone, String code) {
		if (isEmpty(code) || !code.equals(phoneCodes.get(phone))) {
			return false;
		}
		phoneCodes.remove(phone);
		return true;
	}

	private int sendPhoneCode(String phone) {
		if (isEmpty(phone)) {
			return ERROR_INVALID_INPUT;
		}
		String code = randomText("0123456789", 6);
		phoneCodes.put(phone, code);
		Log.i(TAG, "SMS code " + phone + " " + code);
		return 0;
	}

	public synchronized void requestSendVerifyCode(String phone) {
		final int error = sendPhoneCode(phone);
		answer(l -> l.didRequestSendVerifyCode(error, error == 0 ? "" : "no phone number"));
	}

	public synchronized void getCaptchaCode(String appSecret) {
		final String token = newId();
		final String captchaId = randomText("0123456789abcdef", 16);
		String code = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4);
		captchas.put(captchaId, new String[] { token, code });
		Log.i(TAG, "captcha " + captchaId + " " + code);
		answer(l -> l.didGetCaptchaCode(0, "", token, captchaId,
				"http://captcha.local/" + captchaId + ".png"));
	}

	public synchronized void requestSendPhoneSMSCode(String token, String captchaId, String captchaCode,
			String phone) {
		String[] captcha = captchaId == null ? null : captchas.get(captchaId);
		final int error;
		if (captcha == null || !captcha[0].equals(token) || !captcha[1].equalsIgnoreCase(captchaCode)) {
			error = ERROR_WRONG_CODE;
		} else {
			captchas.remove(captchaId);
			error = sendPhoneCode(phone);
		}
		answer(l -> l.didRequestSendPhoneSMSCode(error, error == 0 ? "" : "code not sent"));
	}

	public synchronized void userLoginWithUserName(String name, String password) {
		String[] user = name == null ? null : users.get(name);
		final int error = user == null ? ERROR_USER_NOT_FOUND
				: !user[1].equals(password) ? ERROR_WRONG_PASSWORD : 0;
		final String uid = error == 0 ? user[0] : "";
		final String token = error == 0 ? newId() : "";
		if (error == 0) {
			tokens.put(token, uid);
		}
		answer(l -> l.didUserLogin(error, error == ERROR_USER_NOT_FOUND ? "unknown user"
				: error == ERROR_WRONG_PASSWORD ? "wrong password" : "", uid, token));
	}

	/** The phone's own account without credentials: the same uid each time, a new token. */
	public synchronized void userLoginAnonymous() {
		if (anonymousUid == null) {
			anonymousUid = newId();
		}
		final String uid = anonymousUid;
		final String token = newId();
		tokens.put(token, uid);
		answer(l -> l.didUserLogin(0, "", uid, token));
	}

	public synchronized void userLogout(String uid) {
		tokens.values().removeIf(u -> u.equals(uid));
		answer(l -> l.didUserLogout(0, ""));
	}

	private String[] userOf(String uid) {
		for (String[] user : users.values()) {
			if (user[0].equals(uid)) {
				return user;
			}
		}
		return null;
	}

	private void answerPasswordChange(final int error) {
		answer(l -> l.didChangeUserPassword(error, error == 0 ? "" : "password not changed"));
	}

	public synchronized void changeUserPassword(String token, String oldPassword, String newPassword) {
		String uid = uidOfToken(token);
		String[] user = uid == null ? null : userOf(uid);
		int error = uid == null ? ERROR_INVALID_TOKEN : user == null ? ERROR_USER_NOT_FOUND
				: !user[1].equals(oldPassword) ? ERROR_WRONG_PASSWORD : isEmpty(newPassword) ? ERROR_INVALID_INPUT : 0;
		if (error == 0) {
			user[1] = newPassword;
		}
		answerPasswordChange(error);
	}

	public synchronized void changeUserPasswordByCode(String phone, String code, String newPassword) {
		String[] user = phone == null ? null : users.get(phone);
		int error = user == null ? ERROR_USER_NOT_FOUND : isEmpty(newPassword) ? ERROR_INVALID_INPUT
				: !useCode(phone, code) ? ERROR_WRONG_CODE : 0;
		if (error == 0) {
			user[1] = newPassword;
		}
		answerPasswordChange(error);
	}

	public synchronized void changeUserPasswordByEmail(String email) {
		int error = email != null && email.indexOf('@') > 0 && users.containsKey(email) ? 0 : ERROR_USER_NOT_FOUND;
		if (error == 0) {
			Log.i(TAG, "reset mail " + email);
		}
		answerPasswordChange(error);
	}

	/** The uid that a live token belongs to, or null. */
	public synchronized String uidOfToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	// ---- appliances

	public synchronized void setDeviceWifi(String ssid, String key, XPGWifiConfigureMode mode,
			String softApSSIDPrefix, int timeout, List<XPGWifiGAgentType> types) {
		final List<XPGWifiDevice> configured = new ArrayList<XPGWifiDevice>();
		if (!isEmpty(ssid)) {
			for (XPGWifiDevice device : appliances) {
				if (!device.isOnline() && (mode == XPGWifiConfigureMode.XPGWifiConfigureModeAirLink
						|| configured.isEmpty())) {
					device.setDid(randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 22));
					Log.i(TAG, "appliance " + device.getMacAddress() + " did " + device.getDid());
					configured.add(device);
				}
			}
		}
		if (configured.isEmpty()) {
			final int error = isEmpty(ssid) ? ERROR_INVALID_INPUT : ERROR_CONFIGURE_FAILED;
			answer(l -> l.didSetDeviceWifi(error, null));
			return;
		}
		for (final XPGWifiDevice device : configured) {
			answer(l -> l.didSetDeviceWifi(0, device));
		}
		discoverLan();
	}

	/** Reports the appliances online on the LAN to the listener, as the SDK does from time to time. */
	public synchronized void discoverLan() {
		final List<XPGWifiDevice> found = discover(null);
		answer(l -> l.didDiscovered(0, found));
	}

	public synchronized void getSSIDList() {
		final List<XPGWifiSSID> list = new ArrayList<XPGWifiSSID>();
		for (int i = 0; i < appliances.size(); i++) {
			XPGWifiDevice device = appliances.get(i);
			if (!device.isOnline()) {
				String mac = device.getMacAddress();
				list.add(new XPGWifiSSID("XPG-GAgent-" + mac.substring(mac.length() - 4), -40 - 5 * i));
			}
		}
		answer(l -> l.didGetSSIDList(0, list));
	}

	/** The devices bound to uid, then the others online on the LAN. */
	private List<XPGWifiDevice> discover(String uid) {
		Set<XPGWifiDevice> found = new LinkedHashSet<XPGWifiDevice>(getBoundDeviceList(uid));
		for (XPGWifiDevice device : appliances) {
			if (device.isOnline()) {
				found.add(device);
			}
		}
		return new ArrayList<XPGWifiDevice>(found);
	}

	/** The product keys are not used: every appliance the uid has, or the LAN holds, is reported. */
	public synchronized void getBoundDevices(String uid, String token, String... productKeys) {
		final List<XPGWifiDevice> found = discover(uid != null && uid.equals(uidOfToken(token)) ? uid : null);
		answer(l -> l.didDiscovered(0, found));
	}

	public synchronized List<XPGWifiDevice> getBoundDeviceList(String uid) {
		List<XPGWifiDevice> bound = new ArrayList<XPGWifiDevice>();
		for (XPGWifiDevice device : appliances) {
			if (isBound(uid, device.getDid())) {
				bound.add(device);
			}
		}
		return bound;
	}

	synchronized boolean isBound(String uid, String did) {
		Set<String> dids = uid == null ? null : bindings.get(uid);
		return dids != null && dids.contains(did);
	}

	public synchronized XPGWifiDevice findAppliance(String mac) {
		for (XPGWifiDevice device : appliances) {
			if (device.getMacAddress().equalsIgnoreCase(mac)) {
				return device;
			}
		}
		return null;
	}

	private int checkBinding(String uid, String token, String did, String passcode) {
		XPGWifiDevice device = null;
		for (XPGWifiDevice d : appliances) {
			if (!isEmpty(did) && d.getDid().equals(did)) {
				device = d;
			}
		}
		return uid == null || !uid.equals(uidOfToken(token)) ? ERROR_INVALID_TOKEN
				: device == null ? ERROR_DEVICE_NOT_FOUND
						: !isEmpty(passcode) && !passcode.equals(device.getPasscode()) ? ERROR_WRONG_PASSCODE : 0;
	}

	/** A null or empty passcode is not checked. */
	public synchronized void bindDevice(String uid, String token, final String did, String passcode,
			String remark) {
		final int error = checkBinding(uid, token, did, passcode);
		if (error == 0) {
			bindings.computeIfAbsent(uid, u -> new HashSet<String>()).add(did);
		}
		answer(l -> l.didBindDevice(error, error == 0 ? "" : "not bound", did));
	}

	public synchronized void unbindDevice(String uid, String token, final String did, String passcode) {
		int check = checkBinding(uid, token, did, passcode);
		final int error = check == 0 && !isBound(uid, did) ? ERROR_NOT_BOUND : check;
		if (error == 0) {
			bindings.get(uid).remove(did);
		}
		answer(l -> l.didUnbindDevice(error, error == 0 ? "" : "not unbound", did));
	}

	/** The product descriptions are built in, so there is nothing to fetch. */
	public void updateDeviceFromServer(String productKey) {
	}
}
