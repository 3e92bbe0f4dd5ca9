/*
 * Looks up a PollableChannel bean by name in the given Spring context and polls it once, inside
 * the constructor, waiting up to the given timeout. If a message arrives, its payload and headers
 * are printed to standard output and received() reports true.
 */
package com.soltedex.eventConsumer;

import java.sql.Timestamp;

import org.springframework.context.ApplicationContext;
import org.springframework.integration.Message;
import org.springframework.integration.core.PollableChannel;

/***************************************************************************************************
 * 
 * Basic message receiver: polls the named channel once and logs the received message.
 *
 ***************************************************************************************************/
public class EventReceiver {

	private PollableChannel channel = null;
	private boolean received = false;

	public EventReceiver(String channelName,
			ApplicationContext context, long timeout) {
		channel = context.getBean(channelName,PollableChannel.class);
		// receive(timeout) returns null when nothing arrives in time, so received stays false and
		// nothing is printed.
		Message<?> message = channel.receive(timeout);
		if(message != null) {
			setReceived(true);
			logMessage(message);
		}
	}

	private void logMessage(Message<?> message) {
		if (message != null) {
			System.out.println("Message Payload:");
			System.out.println("- payload="+message.getPayload().toString());
			System.out.println("Message Headers: ");
			System.out.println("- UUID="+message.getHeaders().getId().toString());
			// The header timestamp is epoch milliseconds; wrapping it in a Timestamp prints it as
			// a date and time.
			Timestamp msgTimeStamp = new Timestamp(message.getHeaders().getTimestamp());
			System.out.println("- Timestamp="+msgTimeStamp.toString());
			System.out.println("- SequenceNumber="+message.getHeaders().getSequenceNumber().toString());
			setReceived(true);
		}
		else {
			setReceived(false);
		}
	}

	private void setReceived(boolean received) {
		this.received = received;
	}

	public boolean received() {
		return received;
	}
}
