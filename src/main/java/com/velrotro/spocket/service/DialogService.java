/*
 * Handler that appends " service" to the string form of a mailer's payload and resends the same
 * mailer through the send engine, so routing continues from the state the mailer already carries.
 */
package com.velrotro.spocket.service;

import com.velrotro.spocket.global.IHandle;
import com.velrotro.spocket.manager.XSendEngine;
import com.velrotro.spocket.xdata.XDataPackage;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;

public class DialogService implements IHandle {

	@Override
	public void receivedMail(XMailer message) {
		XDataPackage msg = message.getDataPackage();
		// The payload is replaced by a String, whatever type it had before, because its toString
		// result is what gets extended.
		msg.setData(msg.getData().toString()+" service");
		XSendEngine.getInstance().sendMessage(message);
	}

	@Override
	public XAddress getXAddress() {
		return XAddress.createAddressInfo(DialogService.class.getName());
	}

}
