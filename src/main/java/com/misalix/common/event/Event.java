package com.misalix.common.event;

/**
 * A typed event; getEventType names its class.
 */
public interface Event {
	/**
	 * Every event of one type returns the same class.
	 */
	Class<? extends Event> getEventType();

	/** Event with no payload. */
	public static abstract class Event0 implements Event {
	}
}
