/*
 * Keeps string settings in a private SharedPreferences file and offers read, write, remove, clear
 * and a JSON dump of all entries; incoming mail is ignored.
 */
package com.velrotro.spocket.drive;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrotro.spocket.drive.inter.IConfigFileDrive;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;

import org.json.JSONObject;

import java.util.Map;

public class ConfigFileDrive implements IConfigFileDrive {

	private SharedPreferences preferences;

	public ConfigFileDrive(Context ctx) {
		// The settings live in one preferences file, so they survive a restart.
		preferences = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@Override
	public void receivedMail(XMailer message) {
	}

	@Override
	public XAddress getXAddress() {
		return XAddress.createAddressInfo(this.getClass().getName());
	}

	@Override
	public String getALL() {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
				// String.valueOf turns each stored value into text, so an int 1 stored by other
				// code appears as "1".
				json.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a put throws, the error is printed and the entries added so far are still returned.
		return json.toString();
	}

	@Override
	public String read(String key) {
		// A missing key reads as "".
		return preferences.getString(key, "");
	}

	@Override
	public boolean write(String key, String value) {
		// commit writes synchronously and returns false when the write fails; that flag is the
		// caller's result, as with remove and clear.
		return preferences.edit().putString(key, value).commit();
	}

	@Override
	public boolean remove(String key) {
		return preferences.edit().remove(key).commit();
	}

	@Override
	public boolean clear() {
		return preferences.edit().clear().commit();
	}

}
