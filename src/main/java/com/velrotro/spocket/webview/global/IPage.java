/*
 * Contract for a named page that lists the events it handles.
 */
package com.velrotro.spocket.webview.global;

import java.util.List;

public interface IPage{
	String getPageBindName();
	List<IEvent> getPageEventList();
}
