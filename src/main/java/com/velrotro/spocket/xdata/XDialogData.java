/*
 * Data package fixed to the Dialog handling type, with a title string as its payload.
 */
package com.velrotro.spocket.xdata;

import com.velrotro.spocket.global.XHandleType;

public class XDialogData extends XDataPackage{
	
	private XDialogData(XHandleType handleType, Object data) {
		super(XHandleType.Dialog, data);
	}

	public XDialogData(String title){
		super(XHandleType.Dialog,title);
	}
}
