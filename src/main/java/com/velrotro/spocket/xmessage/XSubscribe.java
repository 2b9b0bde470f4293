/*
 * Holds the handling types a mailbox subscribes to as a fixed-size list; passing a null array
 * leaves that list null.
 */
package com.velrotro.spocket.xmessage;

import com.velrotro.spocket.global.XHandleType;

import java.util.Arrays;
import java.util.List;

public class XSubscribe {

	private List<XHandleType> subList;

	public List<XHandleType> getSubList() {
		return subList;
	}

	public XSubscribe(XHandleType... xHandleTypes ){
		if(xHandleTypes!=null){
			this.subList = Arrays.asList(xHandleTypes);
		}
	}

}
