/*
 * Lets tests see what the program logged and what it stored. An appender on the root logger
 * records every event as its logger name and rendered message, and also copies ERROR and above
 * into errors. Static helpers run SQL and load the configuration. captureLog must be paired with
 * close, or the appender keeps collecting for later tests.
 */
package models.gp;

import gsim.util.GSimProperties;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Test support: captures log messages ("logger-name message") and errors, queries the local PostgreSQL
 * databases as gsim and reads the framework configuration of conf/conf.properties.
 */
public class Fixture extends AppenderSkeleton {

	/**
	 * Both lists are synchronized because events may be appended from other threads while the test
	 * reads them. messages(start) still locks the list around its loop, because iterating a
	 * synchronized list requires that lock.
	 */
	private List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public List<String> errors = Collections.synchronizedList(new ArrayList<String>());

	public static Fixture captureLog() {
		Fixture log = new Fixture();
		Logger.getRootLogger().addAppender(log);
		return log;
	}

	protected void append(LoggingEvent event) {
		messages.add(event.getLoggerName() + " " + event.getRenderedMessage());
		if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
			errors.add(event.getLoggerName() + " " + event.getRenderedMessage());
		}
	}

	public void close() {
		Logger.getRootLogger().removeAppender(this);
	}

	public boolean requiresLayout() {
		return false;
	}

	public List<String> messages(String start) {
		List<String> result = new ArrayList<String>();
		synchronized (messages) {
			for (String m : messages) {
				if (m.startsWith(start)) {
					result.add(m);
				}
			}
		}
		return result;
	}

	/**
	 * Executes the statements; answers the first column of the last one's first row.
	 */
	public static String sql(String db, String... statements) throws Exception {
		// All statements run on one Statement, so getResultSet refers to the last one. The answer
		// is null when that statement is an update or yields no rows.
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost/" + db, "gsim", "");
				Statement s = con.createStatement()) {
			for (String statement : statements) {
				s.execute(statement);
			}
			ResultSet res = s.getResultSet();
			return res != null && res.next() ? res.getString(1) : null;
		}
	}

	public static GSimProperties<String, Object> conf() throws Exception {
		Properties p = new Properties();
		p.load(new FileInputStream("conf/conf.properties"));
		GSimProperties<String, Object> conf = new GSimProperties<String, Object>();
		// Every value is copied in as a string.
		for (String key : p.stringPropertyNames()) {
			conf.put(key, p.getProperty(key));
		}
		return conf;
	}
}
