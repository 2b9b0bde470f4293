// Stand-in for the vendor's IoT cloud-and-device SDK (no registry serves it): one simulated appliance,
// its data points kept in memory. It answers the listener set when a call was made, on the SDK's
// callback thread.
package com.xtremeprog.xpgconnect;

import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XPGWifiDevice {
	private final XPGWifiSDK sdk;
	private final String mac;
	private final String productKey;
	private final String productName;
	private final String passcode;
	/** The data points, as the appliance holds them. */
	private final JSONObject state;
	/** The alarm the appliance raises, a JSON object string; null while there is none. */
	private String alters;
	private volatile String did = "";
	private volatile boolean connected;
	private volatile XPGWifiDeviceListener listener;

	XPGWifiDevice(XPGWifiSDK sdk, String mac, String productKey, String productName, String passcode,
			JSONObject state) {
		this.sdk = sdk;
		this.mac = mac;
		this.productKey = productKey;
		this.productName = productName;
		this.passcode = passcode;
		this.state = state;
	}

	public String getDid() {
		return did;
	}

	void setDid(String did) {
		this.did = did;
	}

	public String getMacAddress() {
		return mac;
	}

	public String getProductKey() {
		return productKey;
	}

	public String getProductName() {
		return productName;
	}

	public String getPasscode() {
		return passcode;
	}

	/** A configured appliance is on the LAN. */
	public boolean isOnline() {
		return !did.equals("");
	}

	public boolean isConnected() {
		return connected;
	}

	/** Nothing disables a simulated appliance. */
	public boolean isDisabled() {
		return false;
	}

	public boolean isBind(String uid) {
		return sdk.isBound(uid, did);
	}

	public void setListener(XPGWifiDeviceListener listener) {
		this.listener = listener;
	}

	public void login(String uid, String token) {
		final int result;
		synchronized (sdk) {
			if (uid == null || !uid.equals(sdk.uidOfToken(token))) {
				result = XPGWifiSDK.ERROR_INVALID_TOKEN;
			} else if (!isOnline() || !isBind(uid)) {
				result = XPGWifiSDK.ERROR_NOT_BOUND;
			} else {
				result = 0;
			}
			connected = result == 0;
		}
		final XPGWifiDeviceListener l = listener;
		XPGWifiSDK.post(l, () -> l.didLogin(this, result));
	}

	public void disconnect() {
		connected = false;
		final XPGWifiDeviceListener l = listener;
		XPGWifiSDK.post(l, () -> l.didDisconnected(this));
	}

	/**
	 * {"cmd":1,"entity0":{...}} sets data points, {"cmd":2} asks for them; both are answered with the
	 * whole state. Nothing reaches an appliance that is not connected.
	 */
	public void write(String json) {
		synchronized (sdk) {
			if (!connected) {
				return;
			}
			try {
				JSONObject command = new JSONObject(json);
				int cmd = command.optInt("cmd");
				if (cmd == 1) {
					merge(command.optJSONObject("entity0"));
				} else if (cmd != 2) {
					return;
				}
			} catch (JSONException e) {
				Log.w(XPGWifiSDK.TAG, "bad command to " + mac + ": " + json);
				return;
			}
			report();
		}
	}

	/**
	 * The appliance itself changes data points (entity0Json, may be null) and raises its alarm
	 * (altersJson), clears it ("{}") or leaves it (null); a connected app is told the new state.
	 */
	public void applianceChange(String entity0Json, String altersJson) {
		synchronized (sdk) {
			try {
				if (entity0Json != null) {
					merge(new JSONObject(entity0Json));
				}
				if (altersJson != null) {
					JSONObject alarm = new JSONObject(altersJson);
					alters = alarm.length() == 0 ? null : alarm.toString();
				}
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
			if (connected) {
				report();
			}
		}
	}

	private void merge(JSONObject entity) throws JSONException {
		if (entity == null) {
			return;
		}
		for (Iterator<String> keys = entity.keys(); keys.hasNext();) {
			String key = keys.next();
			state.put(key, entity.get(key));
		}
	}

	private void report() {
		final ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
		dataMap.put("data", "{\"cmd\":4,\"entity0\":" + state.toString() + "}");
		if (alters != null) {
			dataMap.put("alters", alters);
		}
		final XPGWifiDeviceListener l = listener;
		XPGWifiSDK.post(l, () -> l.didReceiveData(this, dataMap, 0));
	}
}
