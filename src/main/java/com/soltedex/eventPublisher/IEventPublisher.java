/*
 * Contract for publishing one payload with string headers to a list of named channels.
 */
package com.soltedex.eventPublisher;

import java.util.List;
import java.util.Map;

public interface IEventPublisher  {

	public void publish(String payload, Map<String, String> headers, List<String> channels) throws EventPublisherException;
		
	public boolean isInitialised();
	
}
