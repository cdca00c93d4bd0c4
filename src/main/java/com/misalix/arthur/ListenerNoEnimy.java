/*
 * Event listener bound to EventNoEnimy through the event type it reports.
 */
package com.misalix.arthur;

import com.misalix.common.event.Listener;

public class ListenerNoEnimy extends Listener.Listener0<EventNoEnimy> {
    @Override
    public Class<EventNoEnimy> getEventType() {
        return EventNoEnimy.class;
    }
}
