/*
 * Holds map events in a first-in, first-out linked-list queue; addEvent appends each one at the
 * tail.
 */
package com.misalix.arthur;

import java.util.LinkedList;
import java.util.Queue;

public class MapEventManager {
    Queue<MapEvent> events = new LinkedList<MapEvent>();

    public void addEvent(MapEvent me) {
        events.add(me);
    }

    public static MapEvent makeEvent() {
        return null;
    }
}
