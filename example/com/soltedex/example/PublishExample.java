/*
 * Runs the publisher from the command line: the first argument is the payload and the rest are
 * channel names. It publishes the payload once to all those channels with a single "source"
 * header, then opens one receiver per channel and prints whether a message arrived. For example,
 * "hi a b" publishes "hi" to channels a and b and prints two lines.
 */
package com.soltedex.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.soltedex.eventConsumer.EventReceiver;
import com.soltedex.eventPublisher.EventPublisher;
import com.soltedex.eventPublisher.EventPublisherException;
import com.soltedex.eventPublisher.EventPublisherFactory;

/***************************************************************************************************
 * Publishes a payload to the named channels, then reads each channel once.
 * Arguments: <payload> <channel>...
 ***************************************************************************************************/
public class PublishExample {

	public static void main(String[] args) {
		// The plan location is set only when absent, so a -D value given on the command line takes
		// precedence.
		if (System.getProperty("eventPublisher.cre-consolidated-integration-plan.location") == null) {
			System.setProperty("eventPublisher.cre-consolidated-integration-plan.location",
					"config/cre-consolidated-integration-plan.xml");
		}
		// args[0] must exist; a payload with no further arguments gives an empty channel list.
		List<String> channels = Arrays.asList(args).subList(1, args.length);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("source", "PublishExample");

		try {
			EventPublisher publisher = (EventPublisher) EventPublisherFactory.getEventPublisher();
			publisher.publish(args[0], headers, channels);
			for (String channel : channels) {
				// Each receiver is built with a timeout of 1000, after publish has returned.
				EventReceiver receiver = new EventReceiver(channel, publisher.getApplicationContext(), 1000);
				System.out.println(channel + " received=" + receiver.received());
			}
		} catch (EventPublisherException e) {
			// A refused publish prints its message and ends the process with status 1.
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}
}
