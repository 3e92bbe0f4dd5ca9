/*
 * Stores Spring Integration messages in SQL Server by serializing each to bytes and passing them
 * to stored procedures: k_int_enqueueChanMsg writes one, k_int_dequeueChanMsg returns at most one
 * row for a group. Both calls are compiled in the constructor, so the JdbcTemplate and LobHandler
 * must be supplied there. Counting and deleting use plain SQL on k_int_ms_channel_msg. Every group
 * id is turned into a UUID string before it reaches the database, and the groups returned are
 * built from the id alone.
 */
package com.soltedex.eventPublisher.messageStore;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.serializer.support.DeserializingConverter;
import org.springframework.core.serializer.support.SerializingConverter;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.integration.Message;
import org.springframework.integration.store.AbstractMessageGroupStore;
import org.springframework.integration.store.MessageGroup;
import org.springframework.integration.store.SimpleMessageGroup;
import org.springframework.integration.util.UUIDConverter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.lob.LobHandler;

/**
 * JDBC message store for a Microsoft SQL Server. Persists serialized
 * {@link Message}s as binary (BLOB) values.
 *
 * <p>
 * Enqueues and dequeues messages through the stored procedures
 * k_int_enqueueChanMsg and k_int_dequeueChanMsg.
 */
public class MsSqlJdbcChannelMessageStore extends AbstractMessageGroupStore {

    final Logger logger = LoggerFactory.getLogger("eventPublisherLogger");

    private final JdbcTemplate jdbc;

    private final LobHandler lobHandler;

    private final SimpleJdbcCall pollMsgCall;

    private final SimpleJdbcCall addMsgCall;

    /**
     * Volatile so a converter swapped in by a setter after construction is seen by threads already
     * adding or polling.
     */
    private volatile DeserializingConverter deserializer;

    private volatile SerializingConverter serializer;

    /**
     * Reads column 1 of each row returned by k_int_dequeueChanMsg as BLOB bytes through
     * lobHandler; pollMessageFromGroup gets these as the list under "message_bytes".
     */
    private final RowMapper<byte[]> messageRowMapper = new RowMapper<byte[]>() {

        @Override
        public byte[] mapRow(ResultSet rs, int rowNum) throws SQLException {
            return lobHandler.getBlobAsBytes(rs, 1);
        }
    };

    /**
     * Constructor taking JdbcTemplate and LobHandler instances. This constructor
     * will initialize the default {@link DeserializingConverter} and
     * {@link SerializingConverter}.
     *
     * @param jdbc        the JdbcTemplate instance
     * @param lobHandler  the LobHandler instance
     */
    public MsSqlJdbcChannelMessageStore(JdbcTemplate jdbc, LobHandler lobHandler) {
        if (jdbc == null) {
            logger.error("JdbcTemplate cannot be null");
        }
        if (lobHandler == null) {
            logger.error("lobHandler cannot be null");
        }
        this.jdbc = jdbc;
        this.lobHandler = lobHandler;
        // The default converters use Java serialization, so message payloads and headers must be
        // Serializable unless other converters are set.
        this.deserializer = new DeserializingConverter();
        this.serializer = new SerializingConverter();

        // Parameters are declared in the order addMessageToGroup passes its arguments (message id,
        // group key, bytes); with metadata lookup off, execute binds them by this position.
        this.addMsgCall = compile(new SimpleJdbcCall(jdbc).withProcedureName("k_int_enqueueChanMsg")
                .withoutProcedureColumnMetaDataAccess()
                .declareParameters(new SqlParameter("messageId", Types.CHAR),
                        new SqlParameter("groupKey", Types.CHAR),
                        new SqlParameter("messageBytes", Types.BLOB)));

        // Only the group key goes in; the procedure's result set is mapped row by row into the
        // "message_bytes" entry of the output map.
        this.pollMsgCall = compile(new SimpleJdbcCall(jdbc).withProcedureName("k_int_dequeueChanMsg")
                .withoutProcedureColumnMetaDataAccess()
                .declareParameters(new SqlParameter("groupKey", Types.CHAR))
                .returningResultSet("message_bytes", this.messageRowMapper));
    }

    /**
     * Provide a serializing converter to convert from a {@link Message} to an array of bytes
     *
     * @param serializingConverter the {@link SerializingConverter} to use.
     */
    public void setSerializingConverter(SerializingConverter serializingConverter) {
        if (serializingConverter == null) {
            logger.error("serializingConverter cannot be null");
        }
        this.serializer = serializingConverter;
    }

    /**
     * Provide a deserializing converter to convert from an array of bytes to a {@link Message}
     *
     * @param deserializingConverter the {@link DeserializingConverter} to use.
     */
    public void setDeserializingConverter(DeserializingConverter deserializingConverter) {
        if (deserializingConverter == null) {
            logger.error("deserializingConverter cannot be null");
        }
        this.deserializer = deserializingConverter;
    }

    public int getMessageCountForAllMessageGroups() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public int getMessageGroupCount() {
        throw new UnsupportedOperationException("Not implemented");
    }

    public void removeFromIdCache(String key) {
        // no id cache is kept
    }

    @Override
    public void setLastReleasedSequenceNumberForGroup(Object groupId, int sequenceNumber) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public void completeGroup(Object groupId) {
        throw new UnsupportedOperationException("Not implemented");
    }

    public Iterator<MessageGroup> iterator() {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int messageGroupSize(Object groupId) {
        // Counts rows directly under NOLOCK, so uncommitted inserts and deletes may be counted; a
        // null group id gives group_key = NULL, which matches no row and yields 0.
        return jdbc.queryForObject("SELECT COUNT(*) FROM k_int_ms_channel_msg WITH (NOLOCK) "
                + "WHERE group_key = ?", Integer.class, groupKey(groupId));
    }

    @Override
    public MessageGroup getMessageGroup(Object groupId) {
        // Builds a new group carrying only the id, without reading the table; the add and remove
        // methods return this.
        return new SimpleMessageGroup(groupId);
    }

    @Override
    public MessageGroup addMessageToGroup(Object groupId, Message<?> message) {
        // The message id's string form and the UUID group key go in as CHAR values, and the
        // serialized bytes are wrapped in SqlLobValue for the BLOB parameter.
        addMsgCall.execute(message.getHeaders().getId().toString(), groupKey(groupId),
                new SqlLobValue(serialize(message)));
        return getMessageGroup(groupId);
    }

    @Override
    public MessageGroup removeMessageFromGroup(Object key, Message<?> messageToRemove) {
        // A message not in the table affects no rows and raises no error.
        jdbc.update("DELETE FROM k_int_ms_channel_msg WHERE group_key = ? AND message_id = ?", groupKey(key),
                messageToRemove.getHeaders().getId().toString());
        return getMessageGroup(key);
    }

    @Override
    public void removeMessageGroup(Object groupId) {
        jdbc.update("DELETE FROM k_int_ms_channel_msg WHERE group_key = ?", groupKey(groupId));
    }

    @Override
    public Message<?> pollMessageFromGroup(Object groupId) {
        // No rows means the group is empty and null is returned, more than one row is rejected
        // with IncorrectResultSizeDataAccessException expecting 1, and a single row is
        // deserialized.
        Map<String, Object> result = pollMsgCall.execute(groupKey(groupId));
        @SuppressWarnings("unchecked") List<byte[]> rows = (List<byte[]>) result.get("message_bytes");
        if (null == rows || rows.isEmpty()){
            return null;
        }
        if (1 < rows.size()){
            throw new IncorrectResultSizeDataAccessException(1);
        }
        return deserialize(rows.get(0));
    }

    private String groupKey(Object key) {
        // UUIDConverter turns any key into a UUID, so the same id value maps to the same key
        // string on every call; null stays null.
        return key == null ? null : UUIDConverter.getUUID(key).toString();
    }


    private byte[] serialize(Message<?> message) {
        return this.serializer.convert(message);
    }

    private Message<?> deserialize(byte[] bytes) {
        return (Message<?>) this.deserializer.convert(bytes);
    }

    private static SimpleJdbcCall compile(SimpleJdbcCall call) {
        // Compiling here fixes and checks the call's configuration once, before any execute; the
        // call is returned so the constructor can assign it in one expression.
        call.compile();
        return call;
    }
}
