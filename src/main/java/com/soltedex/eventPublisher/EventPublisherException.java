/*
 * Checked exception that publish throws for an empty payload or an unknown channel.
 */
package com.soltedex.eventPublisher;

public class EventPublisherException extends Exception {

	private static final long serialVersionUID = 3126478501853315871L;

	public EventPublisherException(String message) {
		super(message);
	}
	
}
