/*
 * Runs MaintenanceServlet through ServletCall with a script path, a database and a URL-encoded
 * referrer, and checks the HTML page it writes. On success the page reports the script as executed
 * and links Back to the decoded referrer, with & written as &amp;. For a missing script the page
 * shows the problem instead. The first test also reads the value 42 from the table its script
 * makes, then drops that table.
 */
package models.results.maintainance;

import static models.results.ServletCall.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import models.results.ServletCall;

import org.junit.Test;

public class MaintenanceServletTest
{
    @Test
    public void scriptFromTheClasspathRunsOnTheDatabase() throws Exception
    {
        try
        {
            String page = page("script=/junit002_maintenance.sql&db=gp&referrer=results.html%3Fmodel%3Dgp%26dim%3Dwait");
            assertTrue(page, page.contains("Script executed in "));
            assertTrue(page, page.contains("<a href=\"results.html?model=gp&amp;dim=wait\">Back</a>"));
            assertEquals("42", sql("gp", "SELECT id FROM junit002_maintenance"));
        }
        finally
        {
            sql("gp", "DROP TABLE IF EXISTS junit002_maintenance");
        }
    }

    @Test
    public void unknownScriptAnswersThePageWithTheProblem() throws Exception
    {
        String page = page("script=/no_such_script.sql&db=gp&referrer=index.html");
        assertTrue(page, page.contains("Script  was not executed, problem: <p><code>java."));
        assertTrue(page, page.contains("<a href=\"index.html\">Back</a>"));
    }

    private static String page(String query) throws Exception
    {
        return new ServletCall(new MaintenanceServlet(), query).body.toString("UTF-8");
    }
}
