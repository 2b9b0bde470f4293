/*
 * Routes mailers between handlers that are registered in a static map keyed by handle type.
 * register installs an ordered handler list per type. sendMessage picks the list from the data
 * package's handle type, then chooses a handler from the message type and the mailer's handle
 * count. A Request moves forward through the list, a Response moves back or returns to the source,
 * and a Callback indexes from the end of the list or falls back to the first Webview handler.
 */
package com.velrotro.spocket.manager;

import com.velrotro.spocket.global.IHandle;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.xmessage.XMailer;
import com.velrotro.spocket.xmessage.XMessageType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XHandleManager {

	/**
	 * One list per type; a later register call for the same type replaces the whole list.
	 */
	private static Map<XHandleType, List<IHandle>> handleMap = new HashMap<XHandleType, List<IHandle>>();

	private XHandleManager() {
	}

	public static void register(XHandleType type, IHandle... handle) {
		// The list is fixed-size and keeps the argument order, and that order is the position the
		// handle counts index into.
		List<IHandle> handleList = Arrays.asList(handle);
		handleMap.put(type, handleList);
	}

	public static IHandle getDrive(XHandleType type) {
		List<IHandle> list = handleMap.get(type);
		if (list != null && list.size() > 0) {
			// The most recently listed handler is returned, not the first.
			return list.get(list.size() - 1);
		}
		return null;
	}

	public static void sendMessage(XMailer message) {
		// With nothing registered, the message is only printed and never delivered.
		if (handleMap != null && handleMap.size() > 0) {
			List<IHandle> handleList = handleMap.get(message.getDataPackage().getHandleType());
			if (handleList == null) {
				// A package whose handle type has no registered list is dropped silently.
				return;
			}
			IHandle handle = null;
			switch (message.getMessageType()) {
				case Request: {
					// The count is used one-based, so a count of 1 selects index 0, the first
					// handler in the list.
					handle = handleList.get(message.getHandleCount() - 1);
					message.handle(handle.getXAddress());
					handle.receivedMail(message);
				}
					break;
				case Response: {
					// A count of exactly 2 sends the reply to the mailer's source. Otherwise the
					// mailer is popped first, and the index is taken from the count as it stands
					// after popHandle.
					if (message.getHandleCount() - 2 == 0) {
						handle = message.getSource();
					} else {
						message.popHandle();
						handle = handleList.get(message.getHandleCount() - 2);
					}
					handle.receivedMail(message);
					
				}
					break;
				case Callback:
					// Counts from the end of the list. With 3 handlers, a count of 1 picks index 1
					// and a count of 2 picks index 0. A single-entry list, or a count of at least
					// the list size, falls back to the first Webview handler, so that type must be
					// registered.
					if (handleList.size() > 1 && handleList.size() > message.getHandleCount()) {
						handle = handleList.get(handleList.size() - message.getHandleCount() - 1);
						message.handle(handle.getXAddress());
						handle.receivedMail(message);
					} else {
						handle = handleMap.get(XHandleType.Webview).get(0);
						handle.receivedMail(message);
					}
					break;
			}
		} else {
			System.out.println(" handleMap is null ");
		}
	}
}
