/*
 * Opens JDBC connections to databases on an HSQLDB server at localhost. The static block loads the
 * driver class once. If loading fails, the error is only printed, so connection attempts fail
 * later instead. getInstance creates the one shared manager lazily, on first call.
 */
package models.results.common;

import java.sql.Connection;
import java.sql.DriverManager;

import org.apache.log4j.Logger;

public class DatabaseManagerHSQL implements DatabaseManager
{
    private static Logger logger = Logger.getLogger(DatabaseManagerHSQL.class);
    private static final String HOST = "localhost";
    private static DatabaseManagerHSQL manager;

    static
    { 
        try
        { 
            System.out.println("|||||||||||||||||||||||");
            Class.forName("org.hsqldb.jdbc.JDBCDriver" ); 
        }
        catch (Exception e)
        { 
            System.out.println("|||||||||||ERROR: failed to load HSQLDB JDBC driver.");
            e.printStackTrace();
        }
    }

    public static DatabaseManagerHSQL getInstance()
    {
        if (manager == null)
        {
            manager = new DatabaseManagerHSQL();
        }
        return manager;
    }
    
    public Connection getConnection(String db, String user, String password)
    {
        Connection con = null;

        try
        {
            // The db argument names the database on the server. The user and password arguments
            // are not passed on, and fixed credentials are used instead. Any failure is logged and
            // null is returned, so callers must handle a null connection.
            con = DriverManager.getConnection("jdbc:hsqldb:hsql://" + HOST + "/" + db, "sa", "");
        }
        catch (Exception e)
        {
            logger.error("Exception",e);
        }
        return con;
    }
}
