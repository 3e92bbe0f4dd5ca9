-- Stand-in schema: the tables of config/schema-mssql.sql and config/schema-db2.sql in one H2 script
-- that loads in MODE=MSSQLServer and MODE=DB2, and the two SQL Server procedures as Java aliases.
CREATE TABLE IF NOT EXISTS INT_CHANNEL_MESSAGE (
	MESSAGE_ID CHAR(36) NOT NULL,
	GROUP_KEY CHAR(36) NOT NULL,
	CREATED_DATE BIGINT NOT NULL,
	MESSAGE_BYTES VARBINARY,
	REGION VARCHAR(100) NOT NULL,
	CONSTRAINT INT_CHANNEL_MESSAGE_PK PRIMARY KEY (GROUP_KEY, MESSAGE_ID)
);
CREATE INDEX IF NOT EXISTS K_MSG_INDEX_GRPREG_IDX ON INT_CHANNEL_MESSAGE (GROUP_KEY, REGION);

CREATE TABLE IF NOT EXISTS k_int_ms_channel_msg (
	message_id CHAR(36) NOT NULL PRIMARY KEY,
	group_key CHAR(36) NOT NULL,
	created_date TIMESTAMP NOT NULL,
	message_bytes VARBINARY
);
CREATE INDEX IF NOT EXISTS k_int_ms_channel_msg_grp_idx ON k_int_ms_channel_msg (group_key, created_date);

CREATE TABLE IF NOT EXISTS EP_FAILED_MESSAGES (
	MESSAGE_ID VARCHAR(36) NOT NULL,
	ORIGINAL_CHANNEL VARCHAR(255),
	ORIGINAL_HEADERS VARCHAR,
	PAYLOAD VARCHAR
);

CREATE ALIAS IF NOT EXISTS k_int_enqueueChanMsg FOR 'com.soltedex.stubs.MsSqlProcedures.enqueueChanMsg';
CREATE ALIAS IF NOT EXISTS k_int_dequeueChanMsg FOR 'com.soltedex.stubs.MsSqlProcedures.dequeueChanMsg';
