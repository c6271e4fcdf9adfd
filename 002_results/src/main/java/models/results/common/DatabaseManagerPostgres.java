/*
 * Opens JDBC connections to PostgreSQL databases on the local host. The driver is loaded once,
 * when the class initializes, and callers share one lazily created manager. Each call passes its
 * own database name and credentials.
 */
package models.results.common;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public class DatabaseManagerPostgres implements DatabaseManager
{
    private static Logger logger = Logger.getLogger(DatabaseManagerPostgres.class);
    private static final String HOST = "localhost";
    private static DatabaseManagerPostgres manager;

    static
    {
        try
        {
            // a servlet container may not register drivers of WEB-INF/lib by itself
            Class.forName("org.postgresql.Driver");
        }
        catch (Exception e)
        {
            // A failed load is only logged, so the class still initializes.
            logger.error("failed to load the PostgreSQL JDBC driver", e);
        }
    }

    public static DatabaseManagerPostgres getInstance()
    {
        if (manager == null)
        {
            manager = new DatabaseManagerPostgres();
        }
        return manager;
    }

    public Connection getConnection(String db, String user, String password)
    {
        Connection con = null;

        try
        {
            con = DriverManager.getConnection("jdbc:postgresql://" + HOST + "/" + db, user, password);
        }
        catch (Exception e)
        {
            // The failure is logged and swallowed, so the caller gets null and must check for it.
            logger.error("Exception", e);
        }
        return con;
    }
}
