/*
 * Gives callers the one EventPublisher instance through its interface; the instance and its Spring
 * context are created on the first call.
 */
package com.soltedex.eventPublisher;

/***************************************************************************************
 * Supplies the EventPublisher singleton.
 ***************************************************************************************/
public class EventPublisherFactory {

	public static IEventPublisher getEventPublisher() throws EventPublisherException {
		return  EventPublisher.getInstance();
	}
}
