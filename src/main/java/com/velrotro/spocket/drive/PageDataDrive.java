/*
 * Page data driver that passes getData and setData straight to PageManager's static get and set by
 * key. It ignores received mail and returns no address.
 */
package com.velrotro.spocket.drive;

import com.velrotro.spocket.drive.inter.IPageDataDrive;
import com.velrotro.spocket.webview.PageManager;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;

public class PageDataDrive implements IPageDataDrive {

	@Override
	public void receivedMail(XMailer message) {
	}

	@Override
	public XAddress getXAddress() {
		return null;
	}

	@Override
	public String getData(String key) {
		return PageManager.get(key);
	}

	@Override
	public void setData(String key, String value) {
		PageManager.set(key, value);
	}
}
