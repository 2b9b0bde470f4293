package com.velrotro.airmate.drive.http.xdata;

import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.xdata.XDataPackage;

	/**
	 * Both constructors tag the package as HTTP; handleType is not used.
	 */
	public class XHttpData extends XDataPackage{
		public XHttpData(XHandleType handleType, Object data) {
			super(XHandleType.HTTP, data);
		}
		
		public XHttpData(Object data) {
			super(XHandleType.HTTP, data);
		}
		
		
	}
