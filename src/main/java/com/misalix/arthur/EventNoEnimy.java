/*
 * A parameterless event with a shared instance in obj, typed by its own class.
 */
package com.misalix.arthur;

import com.misalix.common.event.Event;

public class EventNoEnimy extends Event.Event0 {

	public static EventNoEnimy obj = new EventNoEnimy();
	
	@Override
	public Class<? extends Event> getEventType() {
		return EventNoEnimy.class;
	}

}
