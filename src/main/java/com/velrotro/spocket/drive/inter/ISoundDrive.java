/*
 * Contract for a routed handler that selects a sound, plays it directly or by key, and can be
 * switched on or off.
 */
package com.velrotro.spocket.drive.inter;

import com.velrotro.spocket.global.IHandle;

public interface ISoundDrive extends IHandle {
	public void setSound(String sound);

	public void playSound();

	public void playSound(String key);

	public void setIsOpen(boolean isOpen);
}
