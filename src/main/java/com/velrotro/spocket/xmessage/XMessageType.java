/*
 * Kinds of message a mailer can carry: request, response or callback.
 */
package com.velrotro.spocket.xmessage;

public enum XMessageType {
	Request,Response,Callback
}
