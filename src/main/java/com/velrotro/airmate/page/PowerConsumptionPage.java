/*
 * Binds a page to the name powerConsumption and builds a new, empty event list on each request, so
 * the page registers but answers no calls from its view.
 */
package com.velrotro.airmate.page;

import com.velrotro.spocket.webview.global.IEvent;
import com.velrotro.spocket.webview.global.IPage;
import com.velrotro.spocket.xmessage.AbsMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 用电量Page: the view "powerConsumption" has no events.
 */
public class PowerConsumptionPage extends AbsMessage implements IPage {

	@Override
	public String getPageBindName() {
		return "powerConsumption";
	}

	@Override
	public List<IEvent> getPageEventList() {
		return new ArrayList<IEvent>();
	}
}
