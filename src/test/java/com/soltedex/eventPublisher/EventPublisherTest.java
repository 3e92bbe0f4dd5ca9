/*
 * Tests the publisher against the configured integration plan: headers added per channel, refused
 * input, receiver timeouts, gateway behaviour on a full queue, and the standalone test profile
 * that swaps in a mock gateway.
 */
package com.soltedex.eventPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.integration.Message;
import org.springframework.integration.channel.QueueChannel;
import org.springframework.integration.core.PollableChannel;

import com.soltedex.eventConsumer.EventReceiver;
import com.soltedex.eventPublisher.eventGateway.EventGateway;
import com.soltedex.eventPublisher.eventGateway.EventGatewayException;
import com.soltedex.eventPublisher.eventGateway.MockEventGateway;
import com.soltedex.eventPublisher.retry.HeaderStringToMapConverter;

public class EventPublisherTest {

	/**
	 * Sets the plan location once, before any test builds a publisher.
	 */
	@BeforeClass
	public static void usePlan() {
		System.setProperty("eventPublisher.cre-consolidated-integration-plan.location",
				"config/cre-consolidated-integration-plan.xml");
	}

	@Test
	public void publishesToEachChannelWithItsOwnHeaders() throws Exception {
		EventPublisher publisher = (EventPublisher) EventPublisherFactory.getEventPublisher();
		assertTrue(publisher.isInitialised());
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("source", "x");

		// The caller's headers are passed as an unmodifiable map, so the extra headers must be
		// added to each message rather than to this map.
		publisher.publish("hello", Collections.unmodifiableMap(headers), Arrays.asList("eventChannel", "recorderChannel"));

		for (String channel : Arrays.asList("eventChannel", "recorderChannel")) {
			Message<?> message = publisher.getApplicationContext().getBean(channel, PollableChannel.class).receive(1000);
			assertEquals("hello", message.getPayload());
			// Each message records its own channel, and its originalHeaders header is a string
			// that converts back into a map of the caller's headers plus originalChannel and
			// theuuid, but not originalHeaders itself.
			assertEquals(channel, message.getHeaders().get("originalChannel"));
			Map<String, String> original = HeaderStringToMapConverter.convertToMap((String) message.getHeaders().get("originalHeaders"));
			assertEquals("x", original.get("source"));
			assertEquals(channel, original.get("originalChannel"));
			assertEquals(message.getHeaders().get("theuuid"), original.get("theuuid"));
			assertFalse(original.containsKey("originalHeaders"));
		}
	}

	@Test
	public void receiverTellsWhetherAMessageCame() throws Exception {
		EventPublisher publisher = (EventPublisher) EventPublisherFactory.getEventPublisher();
		publisher.publish("hello", null, Collections.singletonList("eventChannel"));

		assertTrue(new EventReceiver("eventChannel", publisher.getApplicationContext(), 1000).received());
		// The first receiver took the only message, so a second receiver with a timeout of 10
		// finds none.
		assertFalse(new EventReceiver("eventChannel", publisher.getApplicationContext(), 10).received());
	}

	@Test(expected = EventPublisherException.class)
	public void emptyPayloadIsRefused() throws Exception {
		// An empty payload is expected to be refused with EventPublisherException.
		EventPublisherFactory.getEventPublisher().publish("", null, Collections.singletonList("eventChannel"));
	}

	@Test(expected = EventPublisherException.class)
	public void unknownChannelIsRefused() throws Exception {
		// A channel name absent from the plan is expected to be refused with
		// EventPublisherException.
		EventPublisherFactory.getEventPublisher().publish("hello", null, Collections.singletonList("noSuchChannel"));
	}

	@Test
	public void fullQueueGivesEventGatewayException() throws Exception {
		// A queue of capacity 1, sent to with a timeout of 0, is full after the first send, so the
		// second send cannot wait for room.
		QueueChannel channel = new QueueChannel(1);
		EventGateway gateway = new EventGateway();
		gateway.send("first", null, channel, 0);
		try {
			gateway.send("second", null, channel, 0);
			// Reached only if the second send did not throw; the catch then checks that the first
			// message is still queued.
			throw new AssertionError("a full queue took the message");
		} catch (EventGatewayException e) {
			assertEquals("first", channel.receive(0).getPayload());
		}
	}

	@Test
	public void standaloneTestProfileUsesMockGateway() throws Exception {
		// The profile property is set only while the publisher is built and is cleared in finally,
		// so other tests get the normal gateway.
		System.setProperty("eventPublisher.useStandalonetestProfile", "true");
		EventPublisher publisher;
		try {
			publisher = new EventPublisher();
		} finally {
			System.clearProperty("eventPublisher.useStandalonetestProfile");
		}
		MockEventGateway gateway = (MockEventGateway) publisher.getEventGateway();

		publisher.publish("hello", null, Collections.singletonList("recorderChannel"));

		assertTrue(gateway.isEventSent());
		Message<?> message = publisher.getApplicationContext().getBean("recorderChannel", PollableChannel.class).receive(1000);
		assertNotNull(message);
		// The mock gateway still delivers to the channel, but without a theuuid header.
		assertNull(message.getHeaders().get("theuuid"));
	}
}
