/*
 * Wraps a payload in a data package tagged with the HTTP handle type, so XHandleManager routes it
 * to the handlers registered for HTTP.
 */
package com.velrotro.spocket.drive.http.xdata;

import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.xdata.XDataPackage;

public class XHttpData extends XDataPackage {

	public XHttpData(XHandleType handleType, Object data) {
		super(XHandleType.HTTP, data);
	}

	public XHttpData(Object data) {
		super(XHandleType.HTTP, data);
	}
}
