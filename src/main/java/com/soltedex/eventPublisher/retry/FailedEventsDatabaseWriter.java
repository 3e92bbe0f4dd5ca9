/*
 * Persists a failed message as one row of EP_FAILED_MESSAGES through a JdbcTemplate built from the
 * supplied DataSource. recordFailedEvent turns three headers and the payload into text with
 * toString and binds them as the four parameters of a single insert.
 */
package com.soltedex.eventPublisher.retry;

import java.io.IOException;

import javax.sql.DataSource;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.Message;
import org.springframework.jdbc.core.JdbcTemplate;

public class FailedEventsDatabaseWriter {

	private JdbcTemplate jdbcTemplate;
	static final Logger logger = LoggerFactory.getLogger("eventPublisherLogger");
	private static final String tableName = "EP_FAILED_MESSAGES";
	
	public FailedEventsDatabaseWriter(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource); 
	}
	
	public void recordFailedEvent(Message<?> message) throws JsonGenerationException, JsonMappingException, IOException {
		
		// Each of theuuid, originalChannel and originalHeaders must be present: a missing header
		// makes get return null, and toString then throws NullPointerException before any row is
		// written.
		String messageUUID = message.getHeaders().get("theuuid").toString();
		String originalChannel = message.getHeaders().get("originalChannel").toString();
		String originalHeaders = message.getHeaders().get("originalHeaders").toString();
		String payload = message.getPayload().toString();
		
		jdbcTemplate.update("INSERT INTO " + tableName + " (MESSAGE_ID, ORIGINAL_CHANNEL, ORIGINAL_HEADERS, PAYLOAD)"
				+ " VALUES (?,?,?,?)", new Object[] {messageUUID, originalChannel, originalHeaders, payload});
	}
}
