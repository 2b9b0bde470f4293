/*
 * Gives the drives the stored session: uid and token, the hidden pair, and the current device's
 * did and MAC, each read as "" when absent. Every access to the shared map and to the file runs
 * under the class lock, so a getter never sees a clean that is half done.
 */
package com.velrotro.airmate.drive.util.gizwits;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户和当前设备的信息管理类
 *
 * The values are kept in one static copy, loaded once from the preferences and written through
 * to them, so every instance sees the same session whichever context built it.
 */
public class SettingManager {

	private static final String SHARE_PREFERENCES = "set";
	private static final String UID = "uid";
	private static final String TOKEN = "token";
	private static final String HIDE_UID = "hideuid";
	private static final String HIDE_TOKEN = "hidetoken";
	private static final String DEVICE_DID = "did";
	private static final String DEVICE_MAC = "mac";
	/**
	 * These keys are loaded by the constructor and blanked by clean; getALL returns only four of
	 * them.
	 */
	private static final String[] KEYS = { UID, TOKEN, HIDE_UID, HIDE_TOKEN, DEVICE_DID, DEVICE_MAC };

	/**
	 * Null until the first constructor runs; after that one map is shared by every instance.
	 */
	private static Map<String, String> values;

	private SharedPreferences spf;

	public SettingManager(Context c) {
		spf = c.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE);
		// The null check runs under the lock, so two threads building instances at once still load
		// the map only once.
		synchronized (SettingManager.class) {
			if (values == null) {
				values = new HashMap<String, String>();
				for (String key : KEYS) {
					values.put(key, spf.getString(key, ""));
				}
			}
		}
	}

	private String get(String key) {
		synchronized (SettingManager.class) {
			String value = values.get(key);
			// A key that was never loaded or put reads as "" rather than null.
			return value == null ? "" : value;
		}
	}

	private void put(String key, String value) {
		synchronized (SettingManager.class) {
			// null is stored as "", so the map and the file hold the same value; commit writes the
			// file before returning.
			values.put(key, value == null ? "" : value);
			spf.edit().putString(key, values.get(key)).commit();
		}
	}

	/** 清除用户和设备的全部信息 */
	public void clean() {
		synchronized (SettingManager.class) {
			for (String key : KEYS) {
				values.put(key, "");
			}
			// clear() empties the whole preferences file, not only the keys in KEYS.
			spf.edit().clear().commit();
		}
	}

	/** uid, token, did and mac, each "" when unset */
	public Map<String, String> getALL() {
		Map<String, String> all = new HashMap<String, String>();
		all.put(UID, getUid());
		all.put(TOKEN, getToken());
		all.put(DEVICE_DID, get(DEVICE_DID));
		all.put(DEVICE_MAC, getDeviceMac());
		return all;
	}

	public String getUid() {
		return get(UID);
	}

	public void setUid(String uid) {
		put(UID, uid);
	}

	public String getToken() {
		return get(TOKEN);
	}

	public void setToken(String token) {
		put(TOKEN, token);
	}

	public String getHideUid() {
		return get(HIDE_UID);
	}

	public String getHideToken() {
		return get(HIDE_TOKEN);
	}

	public void setDeviceDid(String did) {
		put(DEVICE_DID, did);
	}

	public String getDeviceMac() {
		return get(DEVICE_MAC);
	}

	public void setDeviceMac(String mac) {
		put(DEVICE_MAC, mac);
	}
}
