/*
 * Chooses one DatabaseManager when the class loads: HSQL only when the system property db equals
 * HSQL in any case, otherwise Postgres, including when db is unset. getInstance returns that
 * shared choice.
 */
package models.results.common;

public class DatabaseFactory
{
    private static DatabaseManager instance;
    
    static
    {
         String db = System.getProperty("db");
         
        System.out.println(">>>>>>DB>>>>>" + db);
         
        if (db == null || !db.equalsIgnoreCase("HSQL"))
        {
            instance = new DatabaseManagerPostgres();
        }
        else
        {
            instance = new DatabaseManagerHSQL();
        }        
    }
    
    public static DatabaseManager getInstance()
    {
        return instance;
    }
}
