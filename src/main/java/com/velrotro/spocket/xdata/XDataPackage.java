/*
 * Carries one payload with a handling type and an optional result, stamped at construction with a
 * random UUID id and the creation time in milliseconds. The public constructor chains to the
 * private one, so every package built through it, including subclass instances, gets both stamps.
 * Every field can still be overwritten afterward through the setters.
 */
package com.velrotro.spocket.xdata;

import com.velrotro.spocket.global.XHandleType;
import com.velrotro.spocket.xmessage.XResult;

import java.util.UUID;

public class XDataPackage {
	
	protected String id ;
	protected long timeStamp;
	protected XHandleType handleType;
	private Object data;
	/**
	 * Stays null until setResult is called; no constructor sets it.
	 */
	private XResult result;
	
	private XDataPackage(){
		this.id = UUID.randomUUID().toString();
		this.timeStamp = System.currentTimeMillis();
	}
	
	public XDataPackage(XHandleType handleType,Object data){
		// Chaining to the private constructor is what sets id and timeStamp here.
		this();
		this.handleType = handleType;
		this.data = data;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public XResult getResult() {
		return result;
	}
	public void setResult(XResult result) {
		this.result = result;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}

	public XHandleType getHandleType() {
		return handleType;
	}
	public void setHandleType(XHandleType handleType) {
		this.handleType = handleType;
	}
	
	
	
}
