/*
 * Tests the retry helpers with a message sent through the real EventGateway, so it carries the
 * headers that publishing adds. It covers the database writer for failed events, the header-string
 * converter and the retry log transformer.
 */
package com.soltedex.eventPublisher.retry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Map;

import org.junit.Test;
import org.springframework.integration.Message;
import org.springframework.integration.channel.QueueChannel;
import org.springframework.integration.support.MessageBuilder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.soltedex.eventPublisher.eventGateway.EventGateway;

public class RetryHelpersTest {

	/**
	 * The channel is named eventChannel, so the sent message's originalChannel header is
	 * eventChannel; send uses a timeout of 0 on an unbounded queue.
	 */
	private static Message<?> sentMessage() throws Exception {
		QueueChannel channel = new QueueChannel();
		channel.setBeanName("eventChannel");
		new EventGateway().send("hello", null, channel, 0);
		return channel.receive(0);
	}

	@Test
	public void failedEventIsRecordedOnlyWithItsHeaders() throws Exception {
		DriverManagerDataSource dataSource = new DriverManagerDataSource();
		dataSource.setDriverClassName("com.soltedex.stubs.VendorSqlDriver");
		dataSource.setUrl("jdbc:vendorsql:mem:failed;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/h2-schema.sql'");
		FailedEventsDatabaseWriter writer = new FailedEventsDatabaseWriter(dataSource);
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		Message<?> message = sentMessage();

		writer.recordFailedEvent(message);

		// The row's columns are filled from the message: MESSAGE_ID from theuuid,
		// ORIGINAL_CHANNEL, ORIGINAL_HEADERS and PAYLOAD.
		Map<String, Object> row = jdbc.queryForMap("SELECT * FROM EP_FAILED_MESSAGES");
		assertEquals(message.getHeaders().get("theuuid"), row.get("MESSAGE_ID"));
		assertEquals("eventChannel", row.get("ORIGINAL_CHANNEL"));
		assertEquals(message.getHeaders().get("originalHeaders"), row.get("ORIGINAL_HEADERS"));
		assertEquals("hello", row.get("PAYLOAD"));

		// A bare message has no theuuid header; a NullPointerException is tolerated here, and the
		// count below must still be 1.
		try {
			writer.recordFailedEvent(MessageBuilder.withPayload("no headers").build());
		} catch (NullPointerException e) {
			// a message without theuuid is not recorded
		}
		assertEquals(1, jdbc.queryForInt("SELECT COUNT(*) FROM EP_FAILED_MESSAGES"));
	}

	@Test
	public void textThatIsNotAJsonObjectGivesNoMap() {
		// Text that is not a JSON object yields null instead of an exception.
		assertNull(HeaderStringToMapConverter.convertToMap("not json"));
	}

	@Test
	public void retryLogHandsBackTheSameMessage() throws Exception {
		Message<?> message = sentMessage();
		// log must hand back the very same instance, not a copy.
		assertSame(message, new RetryLoggingTransformer().log(message));
	}
}
