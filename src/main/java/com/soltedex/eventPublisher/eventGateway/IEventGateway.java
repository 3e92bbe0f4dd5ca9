/*
 * Contract for sending a serializable payload with string headers to a MessageChannel, waiting at
 * most timeoutMillis milliseconds.
 */
package com.soltedex.eventPublisher.eventGateway;

import java.io.Serializable;
import java.util.Map;

import org.springframework.integration.MessageChannel;

public interface IEventGateway {

	public void send(Serializable payload, Map<String,String> headers, MessageChannel messageChannel, long timeoutMillis) throws EventGatewayException;
	
}
