/*
 * Lazily created singleton whose sendMessage passes every mailer straight to XHandleManager's
 * static routing.
 */
package com.velrotro.spocket.manager;

import com.velrotro.spocket.xmessage.XMailer;

public class XSendEngine {

	private static XSendEngine instance;

	private XSendEngine() {
	}

	/**
	 * Created on first use; every later call returns the same instance.
	 */
	public static XSendEngine getInstance() {
		if (instance == null) {
			instance = new XSendEngine();
		}
		return instance;
	}

	public void sendMessage(XMailer message) {
		XHandleManager.sendMessage(message);
	}

	public void removeMessage(XMailer message) {
	}
}
