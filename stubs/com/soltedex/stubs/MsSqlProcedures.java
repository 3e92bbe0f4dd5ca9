package com.soltedex.stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/***************************************************************************************************
 * Stand-in for the SQL Server stored procedures k_int_enqueueChanMsg and k_int_dequeueChanMsg
 * (config/schema-mssql.sql), as H2 Java aliases created by stubs/h2-schema.sql.
 ***************************************************************************************************/
public class MsSqlProcedures {

	public static void enqueueChanMsg(Connection connection, String messageId, String groupKey, byte[] messageBytes)
			throws SQLException {
		PreparedStatement insert = connection.prepareStatement("INSERT INTO k_int_ms_channel_msg"
				+ " (message_id, group_key, created_date, message_bytes) VALUES (?, ?, CURRENT_TIMESTAMP, ?)");
		insert.setString(1, messageId);
		insert.setString(2, groupKey);
		insert.setBytes(3, messageBytes);
		insert.executeUpdate();
	}

	/**
	 * Removes the group's oldest message and returns its bytes, in a one-column result set that is
	 * empty when the group has none. H2 also calls it while preparing the statement, on a
	 * connection whose URL is jdbc:columnlist:connection, to learn the columns: then nothing is
	 * removed.
	 */
	public static ResultSet dequeueChanMsg(Connection connection, String groupKey) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("message_bytes", Types.VARBINARY, Integer.MAX_VALUE, 0);
		if ("jdbc:columnlist:connection".equals(connection.getMetaData().getURL())) {
			return result;
		}
		// _ROWID_ keeps the order of arrival between messages of the same created_date.
		PreparedStatement oldest = connection.prepareStatement("SELECT message_id, message_bytes"
				+ " FROM k_int_ms_channel_msg WHERE group_key = ? ORDER BY created_date, _ROWID_ FETCH FIRST ROW ONLY");
		oldest.setString(1, groupKey);
		ResultSet row = oldest.executeQuery();
		if (row.next()) {
			PreparedStatement delete = connection.prepareStatement("DELETE FROM k_int_ms_channel_msg WHERE message_id = ?");
			delete.setString(1, row.getString(1));
			delete.executeUpdate();
			result.addRow(row.getBytes(2));
		}
		return result;
	}
}
