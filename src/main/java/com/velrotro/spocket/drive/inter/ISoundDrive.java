package com.velrotro.spocket.drive.inter;

import com.velrotro.spocket.global.IHandle;

public interface ISoundDrive extends IHandle {
	public void setSound(String pagePath);

	public void playSound();

	public void playSound(String pagePath);

	public void setIsOpen(boolean isOpen);
}
