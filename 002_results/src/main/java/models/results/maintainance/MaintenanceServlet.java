/*
 * Runs an SQL script, loaded as a classpath resource named by the request, against the database
 * named by the request. It then writes an HTML page with either the run time or the escaped stack
 * trace of the failure, plus a Back link to the referrer. service times runScript, which executes
 * each line of the script through one statement on one connection; any exception ends the run and
 * becomes the page's problem text.
 */
package models.results.maintainance;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import models.results.common.DatabaseManagerPostgres;

/**
 * Runs an SQL script from the classpath against the given database.
 */
public class MaintenanceServlet extends HttpServlet
{
	private static final long	serialVersionUID	= 1L;

	public MaintenanceServlet()
	{
		super();
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException
	{
		String script = request.getParameter("script");
		String referrer = request.getParameter("referrer");
		String db = request.getParameter("db");

		long time = System.currentTimeMillis();
		boolean success = false;
		String problem = "";
		try
		{
			// runScript returns true whenever it finishes, so a failure shows up only as an
			// exception caught below.
			success = runScript(db, script);
		}
		catch (Exception e)
		{
			StringWriter w = new StringWriter();
			PrintWriter pw = new PrintWriter(w);
			e.printStackTrace(pw);
			// The trace is escaped before any markup is added, so the only HTML in the problem
			// text is the line breaks inserted next.
			problem = escapeHtml(w.toString());
			pw.close();
			problem = problem.replace("\r", "<br>&nbsp;&nbsp;&nbsp;");
		}
		// Elapsed milliseconds are shown as minutes, e.g. 90000 ms gives 90000 / 1000 / 60 = 1.5.
		time = System.currentTimeMillis() - time;

		response.getOutputStream().println("<html><body>");
		if (success)
			response.getOutputStream().println(
					"Script executed in " + time / 1000d / 60d + " minutes");
		else
			response.getOutputStream()
					.println(
							"Script  was not executed, problem: <p><code>" + problem + "</code>");
		response.getOutputStream().println("<p>");
		response.getOutputStream()
				.println("<a href=\"" + escapeHtml(referrer) + "\">Back</a>");
		response.getOutputStream().println("</body></html>");

	}

	private static String escapeHtml(String value)
	{
		if (value == null)
			return null;
		// The ampersand is replaced first; otherwise the entities produced by the later
		// replacements would have their ampersands escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private boolean runScript(String db, String scriptName) throws SQLException, IOException
	{
		System.out.println("running script " + scriptName + " on db " + db);
		boolean success = true;

		String line = "";
		try (InputStream in = MaintenanceServlet.class.getResourceAsStream(scriptName);
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				Connection con = DatabaseManagerPostgres.getInstance().getConnection(db, "gsim", "DB_PASSWORD");
				Statement s = con.createStatement())
		{
			// every non-empty line that is not an SQL comment is executed as one statement
			while ((line = r.readLine()) != null)
			{
				// Trimming lets indented "--" comment lines be recognised and skips lines holding
				// only whitespace.
				line = line.trim();
				if ((line.length() > 0) && !line.startsWith("--"))
				{
					System.out.println("Executing " + line);
					// Each SQL statement must fit on one line, since a statement spread over
					// several lines would be sent as separate fragments.
					s.execute(line);
				}
			}
		}

		return success;
	}

}
