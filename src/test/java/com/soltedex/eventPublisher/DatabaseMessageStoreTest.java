/*
 * Checks that each database message-store type keeps channel messages as table rows until they are
 * received. publisherOn builds a publisher from system properties, and the loop counts rows after
 * publishing to two channels and after each receive.
 */
package com.soltedex.eventPublisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

import com.soltedex.eventConsumer.EventReceiver;

public class DatabaseMessageStoreTest {

	private static EventPublisher publisherOn(String type, String mode) {
		System.setProperty("eventPublisher.cre-consolidated-integration-plan.location",
				"config/cre-consolidated-integration-plan.xml");
		System.setProperty(EventPublisher.SPRING_INTEGRATION_USE_DB_AS_MESSAGE_STORE_PROPERTY, "true");
		System.setProperty(EventPublisher.SPRING_INTEGRATION_MESSAGE_STORE_TYPE_PROPERTY, type);
		System.setProperty("eventPublisher.datasource.driverClassName", "com.soltedex.stubs.VendorSqlDriver");
		// The database name includes the type, so each type gets its own in-memory database;
		// DB_CLOSE_DELAY=-1 keeps it open between connections, and INIT runs the schema script.
		System.setProperty("eventPublisher.datasource.url", "jdbc:vendorsql:mem:store-" + type + ";MODE=" + mode
				+ ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'stubs/h2-schema.sql'");
		try {
			return new EventPublisher();
		} finally {
			System.clearProperty(EventPublisher.SPRING_INTEGRATION_USE_DB_AS_MESSAGE_STORE_PROPERTY);
			System.clearProperty(EventPublisher.SPRING_INTEGRATION_MESSAGE_STORE_TYPE_PROPERTY);
		}
	}

	@Test
	public void channelsAreKeptInTheStoreOfEachType() throws Exception {
		// Each row gives the store type, the database compatibility mode and the table that holds
		// queued channel messages.
		String[][] types = { { "mssql", "MSSQLServer", "INT_CHANNEL_MESSAGE" },
				{ "mssql-procedures", "MSSQLServer", "k_int_ms_channel_msg" }, { "db2", "DB2", "INT_CHANNEL_MESSAGE" } };
		for (String[] type : types) {
			EventPublisher publisher = publisherOn(type[0], type[1]);
			ApplicationContext context = publisher.getApplicationContext();
			JdbcTemplate jdbc = new JdbcTemplate(context.getBean("dataSource", DataSource.class));
			String count = "SELECT COUNT(*) FROM " + type[2];

			publisher.publish("hello", null, Arrays.asList("eventChannel", "recorderChannel"));
			// One publish to two channels leaves one row per channel, and each receive below
			// removes one row: 2, then 1, then 0.
			assertEquals(type[0], 2, jdbc.queryForInt(count));

			assertTrue(type[0], new EventReceiver("eventChannel", context, 1000).received());
			assertEquals(type[0], 1, jdbc.queryForInt(count));
			assertTrue(type[0], new EventReceiver("recorderChannel", context, 1000).received());
			assertEquals(type[0], 0, jdbc.queryForInt(count));
		}
	}
}
