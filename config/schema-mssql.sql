-- SQL Server schema of the event publisher: the channel message store, the stored procedures of
-- MsSqlJdbcChannelMessageStore, and the failed events table.

CREATE TABLE INT_CHANNEL_MESSAGE (
	MESSAGE_ID CHAR(36) NOT NULL,
	GROUP_KEY CHAR(36) NOT NULL,
	CREATED_DATE BIGINT NOT NULL,
	MESSAGE_BYTES IMAGE,
	REGION VARCHAR(100) NOT NULL,
	CONSTRAINT INT_CHANNEL_MESSAGE_PK PRIMARY KEY (GROUP_KEY, MESSAGE_ID)
);
CREATE INDEX K_MSG_INDEX_GRPREG_IDX ON INT_CHANNEL_MESSAGE (GROUP_KEY, REGION);
GO

CREATE TABLE k_int_ms_channel_msg (
	message_id CHAR(36) NOT NULL PRIMARY KEY NONCLUSTERED,
	group_key CHAR(36) NOT NULL,
	created_date DATETIME2 NOT NULL,
	message_bytes VARBINARY(MAX)
);
CREATE CLUSTERED INDEX k_int_ms_channel_msg_grp_idx ON k_int_ms_channel_msg (group_key, created_date);
GO

CREATE PROCEDURE k_int_enqueueChanMsg @messageId CHAR(36), @groupKey CHAR(36), @messageBytes VARBINARY(MAX)
AS
	SET NOCOUNT ON;
	INSERT INTO k_int_ms_channel_msg (message_id, group_key, created_date, message_bytes)
	VALUES (@messageId, @groupKey, SYSDATETIME(), @messageBytes);
GO

-- Removes the group's oldest message and returns its bytes as a one-column result set.
CREATE PROCEDURE k_int_dequeueChanMsg @groupKey CHAR(36)
AS
	SET NOCOUNT ON;
	WITH oldest AS (
		SELECT TOP 1 message_bytes FROM k_int_ms_channel_msg WITH (ROWLOCK, UPDLOCK, READPAST)
		WHERE group_key = @groupKey ORDER BY created_date
	)
	DELETE FROM oldest OUTPUT deleted.message_bytes;
GO

CREATE TABLE EP_FAILED_MESSAGES (
	MESSAGE_ID VARCHAR(36) NOT NULL,
	ORIGINAL_CHANNEL VARCHAR(255),
	ORIGINAL_HEADERS NVARCHAR(MAX),
	PAYLOAD NVARCHAR(MAX)
);
GO
