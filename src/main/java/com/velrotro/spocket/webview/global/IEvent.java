/*
 * Contract for a named event handler that turns string data into a string reply.
 */
package com.velrotro.spocket.webview.global;

public interface IEvent{
	String getEventBindName();
	String event(String data);
}
