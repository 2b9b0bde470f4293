/*
 * Contract every routed endpoint implements: take delivery of a mailer and give the address that
 * XHandleManager records on messages it passes on.
 */
package com.velrotro.spocket.global;

import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;

public interface IHandle {
	public void receivedMail(XMailer message);

	public XAddress getXAddress();
}
