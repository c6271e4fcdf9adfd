/* Stand-in for the gsim agent framework, written for this project from its callers (see README). */
package gsim.sim.engine.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections to PostgreSQL databases.
 */
public class DatabaseManagerPostgres {

	private static DatabaseManagerPostgres instance = new DatabaseManagerPostgres();

	public static DatabaseManagerPostgres getInstance() {
		return instance;
	}

	public Connection getConnection(String host, String db, String user, String password) throws SQLException {
		return DriverManager.getConnection("jdbc:postgresql://" + host + "/" + db, user, password);
	}

	public void releaseConnection(String host, Connection con) throws SQLException {
		con.close();
	}
}
