/*
 * Lazily builds one Hibernate SessionFactory and returns that same instance to every caller.
 */
package models.gp.common;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {

	private static Logger logger = Logger.getLogger(HibernateUtil.class);

	private static SessionFactory sessionFactory;

	/**
	 * Synchronized so that concurrent first calls build only one factory; a failed build is logged
	 * and rethrown, and the next call tries again.
	 */
	public static synchronized SessionFactory getSessionFactory() {
		if (sessionFactory == null) {
			try {
				// reads hibernate.cfg.xml from the classpath
				sessionFactory = new Configuration().configure().buildSessionFactory();
			}
			catch (RuntimeException e) {
				logger.error("Error", e);
				throw e;
			}
		}
		return sessionFactory;
	}
}
