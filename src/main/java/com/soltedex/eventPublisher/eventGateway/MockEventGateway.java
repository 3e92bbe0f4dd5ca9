/*
 * Test gateway that builds the message from the caller's headers alone, adding no UUID or
 * original-header entries, sends it, and records that a send happened.
 */
package com.soltedex.eventPublisher.eventGateway;

import java.io.Serializable;
import java.util.Map;

import org.springframework.integration.Message;
import org.springframework.integration.MessageChannel;
import org.springframework.integration.support.MessageBuilder;

// Gateway for tests: sends without adding headers and records that an event was sent.
public class MockEventGateway extends EventGateway {

	private boolean eventSent = false;

	public boolean isEventSent() {
		return eventSent;
	}

	@Override
    public void send(Serializable payload, Map<String,String> headers, MessageChannel messageChannel, long timeoutMillis) 
    		throws EventGatewayException  {
		if (messageChannel == null) {
			throw new EventGatewayException("EventGateway cannot send(). MessageChannel is null.");
		}
		Message<Serializable> message = null;		
		// Null or empty headers give a message carrying only the payload and the headers the
		// builder adds itself.
		if((headers != null) && (!headers.isEmpty())) {
			message = MessageBuilder.withPayload(payload).copyHeadersIfAbsent(headers).build();
		} else {
			message = MessageBuilder.withPayload(payload).build();
		} 
		
		// The return value of send is not checked, so eventSent becomes true whether or not the
		// channel accepts the message.
		messageChannel.send(message, timeoutMillis);
		eventSent = true;    	
    }
}
