/*
 * Opens a MySQL connection whose host, port, database, user name and password come from row 1 of a
 * local SQLite file, config.db in the working directory; on first use, a bundled copy of that file
 * is put there. mysqlConnect reads that file through loadConfig only while all five connection
 * fields are still null. Otherwise it uses whatever values the setters stored. It can also refuse
 * an update session when the server clock is behind a reference table's last change. Both
 * connections and other session values sit in public static fields shared across the whole
 * program, and dbDisconnect closes the MySQL one.
 */
package com.lansarix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBConnection {

	/**
	 * Holds the connection most recently opened by mysqlConnect; each call replaces it, and
	 * dbDisconnect closes it.
	 */
	public static Connection conn = null;
	/**
	 * Opened by loadConfig and left open after the config row is read; a later loadConfig closes
	 * it before reopening.
	 */
	public static Connection sqliteConn = null;
	public static Statement st;
	public static PreparedStatement pst;
	public static ResultSet rs;
	public static String username;
	public static String errorMsg = "";
	public static String userpic;
	public static int userId;
	public static InetAddress ip;
	public static Socket notifSocket;
	public static Boolean alo;

	/**
	 * Resolved against user.dir, the directory the JVM was started from, so launching from another
	 * folder reads or creates a different config.db.
	 */
	private final static String dbFilePath = System.getProperty("user.dir") + "/config.db";
	private final static String sqliteConnString = "jdbc:sqlite:" + dbFilePath;

	/**
	 * All five start null, and mysqlConnect treats "all still null" as "configuration not loaded
	 * yet".
	 */
	private static String dbURL = null; // server address
	private static String dbPort = null; // port
	private static String dbName = null; // database
	private static String dbUsername = null; // user name
	private static String dbPass = null; // password

	/**
	 * Shared across calls; setProperty overwrites each key, so repeated connects replace values
	 * rather than add to them.
	 */
	private static Properties properties = new Properties();

	/**
	 * Returns a new MySQL connection, also stored in conn; with isUpdate true it additionally
	 * requires isValidSystemTime to pass. A missing driver or an SQLException is printed and
	 * rethrown, and a failed config load or a bad clock raises a plain Exception.
	 */
	public static Connection mysqlConnect(final boolean isUpdate) throws ClassNotFoundException, SQLException, Exception {

		try {

			Class.forName("com.mysql.jdbc.Driver");

		} catch (final ClassNotFoundException e) {
			System.out.println("Database driver not found.");
			e.printStackTrace();
			throw e;
		}

		try {
			// If any one field was set through a setter, loading is skipped, so the caller must
			// set the rest too; setProperty throws NullPointerException when the user name or
			// password is null.
			if (dbURL == null && dbPort == null && dbName == null && dbUsername == null && dbPass == null) {
				if (loadConfig()) {

					properties.setProperty("user", dbUsername);
					properties.setProperty("password", dbPass);
					properties.setProperty("useSSL", "false");
					properties.setProperty("autoReconnect", "true");
					// One reconnect attempt and a 3000 ms connect timeout keep a dead server from
					// stalling the caller for long.
					properties.setProperty("maxReconnects", "1");
					properties.setProperty("connectTimeout", "3000");
					properties.setProperty("sessionVariables", "sql_mode='NO_ENGINE_SUBSTITUTION'");
					// without this Connector/J adds STRICT_TRANS_TABLES to the sql_mode above
					properties.setProperty("jdbcCompliantTruncation", "false");

					conn = DriverManager.getConnection("jdbc:mysql://" + dbURL + ":" + dbPort + "/" + dbName, properties);

					// The clock check runs after the connection is stored in conn, so conn stays
					// open even when the exception is thrown.
					if (isUpdate) {
						if (conn != null) {
							if (!isValidSystemTime(conn)) {
								throw new Exception("Your Computer Clock is Wrong.");
							}
						}
					}

				} else {
					throw new Exception("Failed to Load Database Configuration");
				}
			} else {

				properties.setProperty("user", dbUsername);
				properties.setProperty("password", dbPass);
				properties.setProperty("useSSL", "false");
				properties.setProperty("autoReconnect", "true");
				properties.setProperty("maxReconnects", "1");
				properties.setProperty("connectTimeout", "3000");
				properties.setProperty("sessionVariables", "sql_mode='NO_ENGINE_SUBSTITUTION'");
				// without this Connector/J adds STRICT_TRANS_TABLES to the sql_mode above
				properties.setProperty("jdbcCompliantTruncation", "false");

				conn = DriverManager.getConnection("jdbc:mysql://" + dbURL + ":" + dbPort + "/" + dbName, properties);

				if (isUpdate) {
					if (conn != null) {
						if (!isValidSystemTime(conn)) {
							throw new Exception("Your Computer Clock is Wrong.");
						}
					}
				}
			}

		} catch (final SQLException e) {
			System.out.println("Connection Failed! Check output console" + e);
			e.printStackTrace();
			throw e;
		}

		return conn;
	}

	public static void dbDisconnect() throws SQLException {
		try {
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (final Exception e) {
			throw e;
		}
	}

	/**
	 * Asks the server whether its NOW() is at or after the last UPDATE_TIME of pms_db.dtr_tbl,
	 * falling back to CREATE_TIME when UPDATE_TIME is null. If that table is absent, the subquery
	 * yields NULL, IF treats it as false, and the result is 0, meaning invalid.
	 */
	private static boolean isValidSystemTime(final Connection conn) throws SQLException {
		boolean returnValue = true;
		ResultSet rs = null;
		PreparedStatement pst = null;

		pst = conn.prepareStatement(
				"SELECT IF(NOW() >= (SELECT IFNULL(UPDATE_TIME, CREATE_TIME) FROM information_schema.tables WHERE  TABLE_SCHEMA = 'pms_db' AND TABLE_NAME = 'dtr_tbl'), 1, 0) AS VALID_SYSTEM_TIME ");

		rs = pst.executeQuery();

		if (rs.next()) {
			returnValue = rs.getInt("VALID_SYSTEM_TIME") == 1 ? true : false;
		}

		if (rs != null) {
			rs.close();
		}
		if (pst != null) {
			pst.close();
		}

		return returnValue;
	}

	/**
	 * Returns a <code>boolean</code> indicating if load of configuration is
	 * successful or not
	 */
	public static boolean loadConfig() {

		boolean returnValue = false;

		try {
			final String dbFile = System.getProperty("user.dir") + "/config.db";
			Class.forName("org.sqlite.JDBC");
			// On first run, the bundled config.db is extracted and copied into the working
			// directory; later edits to that copy are kept.
			if (!new File(dbFile).exists()) {
				final String dbCache = ResourceManager.extract("/com/lansarix/resources/config.db");
				CopyFile(new File(dbCache), new File(dbFile));
			}

			if (new File(dbFile).exists()) {

				// Closing the previous handle lets repeated loads reuse a single SQLite
				// connection.
				if (sqliteConn != null) {
					sqliteConn.close();
				}

				sqliteConn = DriverManager.getConnection(sqliteConnString);
				ResultSet rs = null;
				PreparedStatement pst = null;

				pst = sqliteConn.prepareStatement("SELECT host, port, dbname, id, un, pwd, sp, info FROM config_tbl WHERE id=1");

				rs = pst.executeQuery();

				// No row with id 1 leaves the five fields unchanged and returns false.
				if (rs.next()) {

					dbURL = rs.getString("host"); // server address
					dbPort = rs.getString("port"); // port
					dbName = rs.getString("dbname"); // database
					dbUsername = rs.getString("un"); // user name
					dbPass = rs.getString("pwd"); // password

					returnValue = true;
				}

				if (rs != null) {
					rs.close();
				}
				if (pst != null) {
					pst.close();
				}
			}
		} catch (SQLException | ClassNotFoundException | NullPointerException ex) {
			Logger.getLogger(DBConnection.class.getName()).log(Level.SEVERE, null, ex);
			returnValue = false;
		} catch (final IOException ex) {
			Logger.getLogger(DBConnection.class.getName()).log(Level.SEVERE, null, ex);
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Copies <code>source</code> file to <code>dest</code> file
	 *
	 * @param source : Copy from this file
	 * @param dest   : Copy to this file
	 * @throws IOException If unable to read source file or write on dest file
	 */
	private static void CopyFile(final File source, final File dest) throws IOException {

		// Overwrites dest in 1024-byte chunks until read signals end of stream; both streams are
		// closed in finally even when a copy step throws.
		InputStream is = null;
		OutputStream os = null;
		try {

			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			final byte[] buffer = new byte[1024];
			int length;

			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}

		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}

	/**
	 * Setting any of these before mysqlConnect makes it skip config.db and use the stored values
	 * directly.
	 */
	public static void SetdbHost(final String value) {
		dbURL = value;
	}

	public static String dbHost() {
		return dbURL;
	}

	public static void SetdbPort(final String value) {
		dbPort = value;
	}

	public static String dbPort() {
		return dbPort;
	}

	public static void SetdbName(final String value) {
		dbName = value;
	}

	public static String dbName() {
		return dbName;
	}

	public static void SetdbUN(final String value) {
		dbUsername = value;
	}

	public static String dbUN() {
		return dbUsername;
	}

	/**
	 * Changing values after a connection exists has no effect on it; they apply at the next
	 * mysqlConnect.
	 */
	public static void SetdbPass(final String value) {
		dbPass = value;
	}

	public static String dbPass() {
		return dbPass;
	}

}
