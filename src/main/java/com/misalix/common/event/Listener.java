package com.misalix.common.event;

/**
 * Listener for one event type.
 */
public interface Listener {
	Class<? extends Event> getEventType();

	/** Listener of an event with no payload. */
	public static abstract class Listener0<T extends Event> implements Listener {
		/**
		 * Narrowed, so a Listener0 names only its own event type.
		 */
		public abstract Class<T> getEventType();
	}
}
