/*
 * Data package for Gizwits messages that also carries an action type. Every constructor passes
 * XHandleType.Gizwits to XDataPackage; only the action-type constructor sets actionType, so the
 * other two leave it null until setActionType.
 */
package com.velrotro.airmate.drive.gizwits.xdata;

import com.velrotro.airmate.drive.gizwits.global.GizwitsActionType;
import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.xdata.XDataPackage;

public class XGizwitsData extends XDataPackage {

	public GizwitsActionType getActionType() {
		return actionType;
	}

	public void setActionType(GizwitsActionType actionType) {
		this.actionType = actionType;
	}

	public XGizwitsData(GizwitsActionType actionType, Object data) {
		super(XHandleType.Gizwits, data);
		this.actionType = actionType;
	}

	public XGizwitsData(XHandleType handleType, Object obj) {
		super(XHandleType.Gizwits, obj);
	}

	public XGizwitsData(Object data) {
		super(XHandleType.Gizwits, data);
	}

	private GizwitsActionType actionType;

}
