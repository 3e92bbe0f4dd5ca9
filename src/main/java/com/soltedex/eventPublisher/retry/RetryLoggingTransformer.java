/*
 * Logs each retry of a message that failed to send, keyed by its theuuid header, and returns the
 * same message unchanged, so it can sit in a message flow as a pass-through step.
 */
package com.soltedex.eventPublisher.retry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.Message;

public class RetryLoggingTransformer {

	final static Logger logger = LoggerFactory.getLogger("eventPublisherLogger");

	public Message<?> log(Message<?> message) {
		
		// A missing theuuid header throws NullPointerException here, before anything is logged.
		String theUUIDstring = message.getHeaders().get("theuuid").toString();
		
		logger.warn("Message UUID: " + theUUIDstring + " -  A retry attempt is being performed for a failed to send message."); 
		logger.debug("Message UUID: "+ theUUIDstring + " -  Message headers are - " + message.getHeaders().toString());
		logger.debug("Message UUID: "+ theUUIDstring + " -  Message payload is of type " + message.getPayload().getClass().getName());
		logger.debug("Message UUID: "+ theUUIDstring + " -  Message payload as string is - " + message.getPayload().toString());

		return message;
	}
}
