package com.soltedex.stubs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/***************************************************************************************************
 * Stand-in for the SQL Server and DB2 JDBC drivers, which cannot run here. A URL
 * <tt>jdbc:vendorsql:...</tt> opens <tt>jdbc:h2:...</tt> (give H2 a MODE=MSSQLServer or MODE=DB2),
 * and each statement prepared on it drops the vendor clauses that H2 cannot parse: OPTION (FAST n),
 * OPTIMIZE FOR n ROW(S) and the table hints after DELETE FROM table. Nothing else is changed.
 ***************************************************************************************************/
public class VendorSqlDriver implements Driver {

	private static final String PREFIX = "jdbc:vendorsql:";

	private final Driver h2 = new org.h2.Driver();

	static {
		try {
			DriverManager.registerDriver(new VendorSqlDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	static String dropVendorClauses(String sql) {
		return sql.replaceAll("(?i)\\s+OPTION\\s*\\(\\s*FAST\\s+\\d+\\s*\\)", "")
				.replaceAll("(?i)\\s+OPTIMIZE\\s+FOR\\s+\\d+\\s+ROWS?", "")
				.replaceAll("(?i)(DELETE\\s+FROM\\s+\\S+)\\s+WITH\\s*\\([^)]*\\)", "$1");
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		final Connection connection = h2.connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
		return (Connection) Proxy.newProxyInstance(VendorSqlDriver.class.getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					if (method.getName().startsWith("prepare")) {
						args[0] = dropVendorClauses((String) args[0]);
					}
					try {
						return method.invoke(connection, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
