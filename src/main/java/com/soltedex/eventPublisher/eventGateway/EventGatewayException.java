/*
 * Checked exception for a message that could not be sent; its constructors are package-private, so
 * only this package creates it.
 */
package com.soltedex.eventPublisher.eventGateway;

public class EventGatewayException extends Exception {

	private static final long serialVersionUID = -5974691288256966536L;

	EventGatewayException() {
		super();
	}
	
	EventGatewayException(String message) {
		super(message);
	}
	
	EventGatewayException(Throwable cause) {
		super(cause);
	}
	
	EventGatewayException(String message, Throwable cause){
		super(message, cause);
	}
	
}
