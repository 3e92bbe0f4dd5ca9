/*
 * Supplies SQL Server statements for Spring Integration's JDBC channel message store, overriding
 * the two counts, the delete and the two polls with table hints. The hints let concurrent pollers
 * skip rows other transactions hold locked instead of blocking on them.
 */
package com.soltedex.eventPublisher.messageStore;

import org.springframework.integration.jdbc.store.channel.AbstractChannelMessageStoreQueryProvider;

/**
 * The MsSQL specific implementation of {@link AbstractChannelMessageStoreQueryProvider}.
 * <p>
 * Uses index and locking hints for MsSQL.
 */
public class MsSqlChannelBackedMessageStoreQueryProvider extends AbstractChannelMessageStoreQueryProvider {

	@Override
	public String getCountAllMessagesInGroupQuery() {
		return "SELECT COUNT(message_id) FROM %PREFIX%channel_message " +
				"WITH (READPAST, NOWAIT, INDEX(K_MSG_INDEX_GRPREG_IDX)) WHERE group_key=? AND region=? ";
	}

	@Override
	public String getMessageCountForRegionQuery() {
		return "SELECT COUNT(message_id) FROM %PREFIX%channel_message WITH (READPAST, NOWAIT) WHERE region=?";
	}

	@Override
	public String getDeleteMessageQuery() {
		// With XLOCK and READPAST, a row already locked by another transaction is skipped, so this
		// delete can affect zero rows.
		return "DELETE FROM %PREFIX%channel_message WITH (ROWLOCK, XLOCK, READPAST) " +
				"WHERE message_id=? and group_key=? and region=?";
	}

	@Override
	public String getPollFromGroupExcludeIdsQuery() {
		// UPDLOCK keeps the chosen row locked until the transaction ends while READPAST lets other
		// pollers pass over it, so two pollers don't take the same oldest message; TOP 1 with FAST
		// 1 aims the plan at the first row.
		return "SELECT TOP 1 %PREFIX%channel_message.message_id, %PREFIX%channel_message.message_bytes" +
				" FROM %PREFIX%channel_message WITH (ROWLOCK, UPDLOCK, READPAST, NOWAIT)" +
				" WHERE %PREFIX%channel_message.group_key = :group_key AND %PREFIX%channel_message.region = :region " +
				"AND %PREFIX%channel_message.message_id NOT IN (:message_ids)" +
				" ORDER BY created_date ASC OPTION (FAST 1)";
	}

	@Override
	public String getPollFromGroupQuery() {
		return "SELECT TOP 1 %PREFIX%channel_message.message_id, %PREFIX%channel_message.message_bytes" +
				" FROM %PREFIX%channel_message WITH (ROWLOCK, UPDLOCK, READPAST, NOWAIT, " +
				"INDEX(K_MSG_INDEX_GRPREG_IDX))" +
				" WHERE %PREFIX%channel_message.group_key = :group_key AND %PREFIX%channel_message.region = :region" +
				" ORDER BY created_date ASC OPTION (FAST 1)";
	}
}
