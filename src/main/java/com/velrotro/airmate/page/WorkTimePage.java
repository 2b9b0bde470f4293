package com.velrotro.airmate.page;

import com.velrotro.spocket.webview.global.IEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 风扇定时Page: the fan's device timer, sent as AirWorkTimerPage sends the air purifier's, under
 * the event name the fan pages use.
 */
public class WorkTimePage extends AirWorkTimerPage {

	@Override
	public String getPageBindName() {
		return "workTime";
	}

	@Override
	public List<IEvent> getPageEventList() {
		List<IEvent> result = new ArrayList<IEvent>();
		for (final IEvent event : super.getPageEventList()) {
			result.add(new IEvent() {
				@Override
				public String getEventBindName() {
					return event.getEventBindName().toLowerCase();
				}

				@Override
				public String event(String data) {
					return event.event(data);
				}
			});
		}
		return result;
	}
}
