/*
 * Plays short raw sound resources through one SoundPool of up to ten streams. Sounds are loaded by
 * name in the constructor and looked up by that same name later. Playback stays off until
 * setIsOpen(true) is called.
 */
package com.velrotro.spocket.drive;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

import com.velrotro.spocket.drive.inter.ISoundDrive;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;

import java.util.HashMap;
import java.util.Map;

public class SoundDrive implements ISoundDrive {

	private SoundPool pool = null;
	private Map<String, Integer> soundMap = null;
	private String soundName;
	private boolean isOpen = false;

	public SoundDrive(Context ctx, String[] sound) {
		pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundMap = new HashMap<String, Integer>();
		Resources res = ctx.getResources();
		String packageName = ctx.getPackageName();
		for (String s : sound) {
			// Each name is resolved as a raw resource in the app's package, and the map keeps the
			// pool's sound ID for that name.
			int resource = res.getIdentifier(s, "raw", packageName);
			int soundId = pool.load(ctx, resource, 0);
			soundMap.put(s, soundId);
		}
	}

	@Override
	public void receivedMail(XMailer message) {
	}

	@Override
	public XAddress getXAddress() {
		return null;
	}

	@Override
	public void playSound(String key) {
		if (isOpen) {
			// An unknown key gives a null map value, which fails when it is unboxed to int.
			pool.play(soundMap.get(key), 1, 1, 0, 0, 1);
		}
	}

	@Override
	public void setIsOpen(boolean open) {
		this.isOpen = open;
	}

	@Override
	public void setSound(String sound) {
		this.soundName = sound;
	}

	@Override
	public void playSound() {
		if (isOpen && soundName != null) {
			playSound(soundName);
		}
	}

}
