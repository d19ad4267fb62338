/*
 * Supplies the detail screen's data URL, built from the event id in the launching intent's EVENTID
 * extra.
 */
package com.prisalor.layout.views;

public class EventDetailActivity extends InfoDetailActivity {

	@Override
	protected String getDataUrl() {
		String eventDetailId = getIntent().getExtras().getString("EVENTID");
		return "http://www.appbuilder.example/iphone/event_detail.php?id=" + eventDetailId;
	}

}
