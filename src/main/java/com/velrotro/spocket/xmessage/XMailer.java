/*
 * Wraps a data package as a message of a given type, optionally tied to a web event, and tracks on
 * a stack the addresses that have handled it. A non-null creating mailbox becomes the source and
 * its address is pushed first, so a new mailer has a handle count of one, or zero when no mailbox
 * is given. handle pushes an address only if an equal one is absent, removeHandle drops it
 * wherever it sits in the stack, and popHandle takes the most recently pushed one.
 */
package com.velrotro.spocket.xmessage;

import com.velrotro.spocket.global.IHandle;
import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.xdata.XDataPackage;

import java.util.Stack;

public class XMailer {
		
	public static XMailer createMailer(
		XMessageType messageType,XDataPackage dataPackage,IHandle mailBox){
		return new XMailer(messageType, dataPackage, mailBox,null);
	}
	public static XMailer createMailer(
			XMessageType messageType,XDataPackage dataPackage,IHandle mailBox,IEvent webEvent){
		return new XMailer(messageType, dataPackage, mailBox,webEvent);
	}
	
	private XMessageType messageType;
	private XDataPackage dataPackage;
	private IEvent event;
	private long timeStamp;
	private Stack<XAddress> handleStack;
	/**
	 * Stays null until setId is called, since the constructor never assigns it.
	 */
	private String id;
	private IHandle source;
	public XMailer(XMessageType messageType,XDataPackage dataPackage,IHandle mailBox,IEvent webEvent){
		this.event=webEvent;
		this.messageType=messageType;
		this.handleStack = new Stack<XAddress>();
		this.dataPackage=dataPackage;
		this.timeStamp = System.currentTimeMillis();
		if(mailBox!=null){
			this.handleStack.add(mailBox.getXAddress());
		}
		this.source =mailBox;
	}
	public void handle(XAddress address) {
		// Stack.contains compares with equals, so this keeps each address on the stack at most
		// once.
		if(!handleStack.contains(address)){
			handleStack.push(address);
		}
	}
	public void removeHandle(XAddress address){
		if(handleStack.contains(address)){
			handleStack.remove(address);
		}
	}
	public XAddress popHandle(){
		// Throws EmptyStackException once no addresses remain, for example after popping the
		// single source address.
		return handleStack.pop();
	}
	
	public int getHandleCount(){
		return handleStack.size();
	}
	public XDataPackage getDataPackage() {
		return dataPackage;
	}
	public void setDataPackage(XDataPackage dataPackage) {
		this.dataPackage = dataPackage;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public XMessageType getMessageType() {
		return messageType;
	}
	public void setMessageType(XMessageType messageType) {
		this.messageType = messageType;
	}
	public IHandle getSource(){
		return source;
	}
	public IEvent getEvent(){
		return event;
	}
}
