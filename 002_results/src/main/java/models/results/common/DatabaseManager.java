/*
 * Contract for opening a JDBC connection to a named database with credentials.
 */
package models.results.common;

import java.sql.Connection;

public interface DatabaseManager
{
    public Connection getConnection(String db, String user, String password);
}
