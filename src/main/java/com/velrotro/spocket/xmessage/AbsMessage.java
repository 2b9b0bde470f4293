/*
 * Base mailbox that ignores received mail, addresses itself by its runtime class name, and returns
 * no subscription.
 */
package com.velrotro.spocket.xmessage;

public abstract class AbsMessage implements XMailBox{

	@Override
	public void receivedMail(XMailer message) {//do nothing
	}

	@Override
	public XAddress getXAddress() {
		return XAddress.createAddressInfo(getClass().getName());
	}

	@Override
	public XSubscribe getXSubscribe() {
		return null;
	}
}
