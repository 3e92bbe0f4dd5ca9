/*
 * Gives Spring Integration's JDBC channel message store DB2 poll queries, while the base class
 * keeps supplying all other statements. %PREFIX% stands for the store's table prefix and is
 * replaced before the query runs.
 */
package com.soltedex.eventPublisher.messageStore;

import org.springframework.integration.jdbc.store.channel.AbstractChannelMessageStoreQueryProvider;

/**
 * The DB2 specific implementation of {@link AbstractChannelMessageStoreQueryProvider}.
 */
public class DB2ChannelMessageStoreQueryProvider extends AbstractChannelMessageStoreQueryProvider {
	@Override
	public String getPollFromGroupExcludeIdsQuery() {
		// Selects the earliest created_date row in the group and region whose id is not in
		// :message_ids; FETCH FIRST ROW ONLY limits the result to a single row.
		return "SELECT %PREFIX%channel_message.message_id, %PREFIX%channel_message.message_bytes" +
				" FROM %PREFIX%channel_message" +
				" WHERE %PREFIX%channel_message.group_key = :group_key AND %PREFIX%channel_message.region = :region " +
				"AND %PREFIX%channel_message.message_id NOT IN (:message_ids)" +
				" ORDER BY created_date ASC FETCH FIRST ROW ONLY OPTIMIZE FOR 1 ROW";
	}

	@Override
	public String getPollFromGroupQuery() {
		return "SELECT %PREFIX%channel_message.message_id, %PREFIX%channel_message.message_bytes" +
				" FROM %PREFIX%channel_message" +
				" WHERE %PREFIX%channel_message.group_key = :group_key AND %PREFIX%channel_message.region = :region" +
				" ORDER BY created_date ASC FETCH FIRST ROW ONLY OPTIMIZE FOR 1 ROW";
	}

}
